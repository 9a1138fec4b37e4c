/*
 * Checks Bridge calls that need no native answer, each on a fresh AppActivity. The checks cover
 * multitouch on the GL view, UUIDs, the device model, the build version and where the country code
 * comes from.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/**
 * Bridge's own jobs: multitouch, device facts and the country code.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Before
    public void start() {

        Robolectric.setupActivity(AppActivity.class);
    }

    @Test
    public void multitouchFollowsTheCall() {

        Bridge.set_multitouch_enabled(false);
        assertFalse(Bridge.activity.getGLSurfaceView().isMultipleTouchEnabled());

        Bridge.set_multitouch_enabled(true);
        assertTrue(Bridge.activity.getGLSurfaceView().isMultipleTouchEnabled());
    }

    @Test
    public void deviceFacts() {

        String uuid = Bridge.generate_uuid();
        // Parsing and printing again returns the same text only for a UUID in canonical lowercase
        // form. The next call must give a different one.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, Bridge.generate_uuid());
        assertEquals(Build.MODEL, Bridge.get_device_name());
        assertEquals("1.4.2", Bridge.get_build_version());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void countryCodeIsTheNetworkCountryElseTheLocaleCountry() {

        TelephonyManager telephony = (TelephonyManager) Bridge.activity.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setNetworkCountryIso("gb");
        // The network country is returned as the telephony service gives it, here lowercase "gb".
        assertEquals("gb", Bridge.get_country_code_by_locale());

        shadowOf(telephony).setNetworkCountryIso("");
        // An empty network country falls back to the locale country from the fr-rCA qualifier,
        // "CA". The two sources can therefore differ in case.
        assertEquals("CA", Bridge.get_country_code_by_locale());
    }
}
