/*
 * Launches AppActivity as Android would and checks that the launch sets Bridge.activity, shows the
 * GL surface view and asks native code for the country. It also prints a one-line summary of what
 * the app shows.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as Android runs it from the manifest; also the README's start command, which prints
 * what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchingTheAppSetsTheBridgeAndAsksForTheCountry() {

        // The list is static, so it is cleared first to leave only the calls made by this launch.
        ShadowBridge.calls.clear();
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);

        assertTrue(activity.getApplication() instanceof NinjaDashApplication);
        assertSame(activity, Bridge.activity);
        // The first child of the content view must be the activity's own GL surface view, and it
        // must be visible.
        View shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity.getGLSurfaceView(), shown);
        assertTrue(shown.isShown());
        assertEquals("[javaDidRequestCountryByIP()]", ShadowBridge.calls.toString());

        // Masking with 0xFFFFFF drops the alpha, so #%06X prints six hex digits of RGB. The cast
        // fails with ClassCastException unless the view's background is a ColorDrawable.
        System.out.printf("%s started %s; it shows %s in colour #%06X, %dx%d; native side asked: %s%n",
                activity.getApplication().getClass().getSimpleName(), activity.getClass().getSimpleName(),
                shown.getClass().getSimpleName(), ((ColorDrawable) shown.getBackground()).getColor() & 0xFFFFFF,
                shown.getWidth(), shown.getHeight(), ShadowBridge.calls);
    }
}
