/*
 * Tests the order of screens behind a left swipe. The Shabbat screen is skipped while
 * shabbatEnabled is 0, and the Admin and EEPROM screens are followed only in the Debug variant. It
 * also checks that choosing the menu entry of the screen already shown starts nothing.
 */
package com.ixnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The next screen of a left swipe, and the menu entry of the screen itself. */
@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {
    @Test
    public void leftSwipeSkipsShabbatWhenDisabledAndDebugScreensInRelease() {
        EEprom ee = EEprom.getInstance();
        // Admin and EEPROM exist only in the Debug variant (the release build has them hidden)
        boolean debug = RuntimeEnvironment.getApplication().getString(R.string.variant_id).equals("Debug");
        // With Shabbat off, the step after Runs skips the Shabbat screen.
        ee.shabbatEnabled(0);
        AppCompatActivityLayer runs = screen(ActivityRuns.class);
        // swipe reports whether the gesture was handled.
        assertTrue(AppDriver.swipe(runs, 300, 100));
        assertEquals(debug ? ActivityAdmin.class.getName() : ActivityErrs.class.getName(), next(runs));
        ee.shabbatEnabled(1);
        // Same screen instance: only the flag changed.
        assertTrue(AppDriver.swipe(runs, 300, 100));
        assertEquals(ActivityShabbat.class.getName(), next(runs));
        AppCompatActivityLayer status = screen(ActivityStatus.class);
        // From Status the swipe is handled only in Debug, where the EEPROM screen follows; in
        // release nothing is started.
        assertEquals(debug, AppDriver.swipe(status, 300, 100));
        assertEquals(debug ? ActivityEEprom.class.getName() : null, next(status));
    }

    @Test
    public void menuEntryOfTheCurrentScreenOpensNothing() {
        AppCompatActivityLayer runs = screen(ActivityRuns.class);
        // Choosing the entry of the screen already shown must start nothing.
        shadowOf(runs).clickMenuItem(R.id.activity_runs);
        assertNull(next(runs));
        shadowOf(runs).clickMenuItem(R.id.activity_errs);
        assertEquals(ActivityErrs.class.getName(), next(runs));
    }

    /**
     * Builds the screen through create, start and resume.
     */
    private static AppCompatActivityLayer screen(Class<? extends AppCompatActivityLayer> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Class name of the next started activity, or null; the intent is taken off the queue.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }
}
