/*
 * Tests drive the ad calls on Bridge and check what Java reported back to native code, as the
 * strings ShadowBridge records. Each test starts a fresh AppActivity with caching off. It then
 * compares the recorded calls after the main looper has run. The shown ad is the latest
 * Robolectric dialog, so dismissing that dialog closes the ad.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Ads through Bridge; the native side's shadow reads what is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void start() {

        // The cache flag is static and nothing turns it off: each test starts without caching.
        ReflectionHelpers.setStaticField(AdMobAndroid.class, "IS_CACHE_ENABLED", false);
        // Launching sets Bridge.activity and records javaDidRequestCountryByIP. Clearing
        // afterwards keeps that call out of every ads assertion.
        Robolectric.setupActivity(AppActivity.class);
        ShadowBridge.calls.clear();
    }

    /**
     * Idles the main looper first so that callbacks posted there reach ShadowBridge. It then
     * returns the recorded calls and clears them, so each assertion sees only the calls made since
     * the previous one.
     */
    private String reported() {

        shadowOf(Looper.getMainLooper()).idle();
        String calls = ShadowBridge.calls.toString();
        ShadowBridge.calls.clear();
        return calls;
    }

    private void closeAd() {

        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void gdprCommitsTheConsent() {

        Bridge.admob_gdpr();
        assertEquals("true", Bridge.activity.getSharedPreferences(MetaData.PREFERENCES, Context.MODE_PRIVATE).getString("gdpr.consent", null));
    }

    @Test
    public void withCachingInitPreloadsBothAds() {

        // Caching is turned on before init. The first pair of queries answers false. Once
        // reported() has idled the looper, the same queries answer true for both ads.
        Bridge.admob_enable_cache();
        Bridge.admob_init();
        Bridge.admob_is_ad_ready("p1", "videoreward");
        Bridge.admob_is_ad_ready("p2", "interstitial");
        assertEquals("[javaAdMobDidAdIsReady(false, p1, videoreward), javaAdMobDidAdIsReady(false, p2, interstitial)]", reported());

        Bridge.admob_is_ad_ready("p1", "videoreward");
        Bridge.admob_is_ad_ready("p2", "interstitial");
        assertEquals("[javaAdMobDidAdIsReady(true, p1, videoreward), javaAdMobDidAdIsReady(true, p2, interstitial)]", reported());
        assertNull("a cached interstitial waits for show", ShadowDialog.getLatestDialog());
    }

    @Test
    public void rewardedVideoReportsLoadStartAndEnd() {

        Bridge.admob_init();
        Bridge.admob_cache_video("p1", "videoreward");
        assertEquals("[javaAdMobDidAdFinishedLoading(true, p1, videoreward)]", reported());
        Bridge.admob_show("p1", "videoreward");
        assertEquals("[javaAdMobDidAdStart(p1, videoreward)]", reported());
        // Advancing looper time by the video's whole length lets it play out. Closing then reports
        // result 0, while p2 below, closed without that wait, reports 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardedVideoAd.LENGTH_MILLIS));
        closeAd();
        assertEquals("[javaAdMobDidAdEnd(p1, videoreward, 0)]", reported());

        Bridge.admob_cache_video("p2", "videoreward");
        assertEquals("[javaAdMobDidAdFinishedLoading(true, p2, videoreward)]", reported());
        Bridge.admob_cache_video("p2", "videoreward");
        assertEquals("already loaded", "[javaAdMobDidAdFinishedLoading(true, p2, videoreward)]", reported());
        Bridge.admob_show("p2", "videoreward");
        assertEquals("[javaAdMobDidAdStart(p2, videoreward)]", reported());
        closeAd();
        assertEquals("[javaAdMobDidAdEnd(p2, videoreward, 1)]", reported());
    }

    @Test
    public void interstitialLoadsOnShowAndEndsWhenClosed() {

        Bridge.admob_init();
        // With caching off, show alone reports the start with no finished-loading call before it.
        // A close still reports result 0.
        Bridge.admob_show("p1", "interstitial");
        assertEquals("[javaAdMobDidAdStart(p1, interstitial)]", reported());
        closeAd();
        assertEquals("[javaAdMobDidAdEnd(p1, interstitial, 0)]", reported());
    }

    @Test
    public void unknownAdShowsNothing() {

        Bridge.admob_init();
        Bridge.admob_show("p1", "banner");
        assertEquals("[]", reported());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
