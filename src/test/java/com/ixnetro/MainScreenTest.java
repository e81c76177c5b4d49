/*
 * Robolectric tests of the main screen. At start the app shows its toolbar title and writes the
 * API level, banner id and WhatsApp status to its log, and it asks for fine location. The menu,
 * swipes and Up move between screens. Menu visibility depends on flags in the shared EEprom
 * singleton and on the build variant, so the test sets the flags before starting the activity.
 */
package com.ixnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The start and moving between screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void startShowsBannerAndAsksForLocation() {
        // Starts the main activity through the shared test driver.
        MainActivity main = AppDriver.startMain();
        assertEquals("Lift Config", ((Toolbar) main.findViewById(R.id.toolbar_layout)).getTitle().toString());
        String log = AppDriver.log(main);
        // The log line must name the SDK level that Robolectric runs with.
        assertTrue(log, log.contains("API Version: " + Build.VERSION.SDK_INT));
        assertTrue(log, log.contains(main.getString(R.string.banner_id)));
        // No package named com.whatsapp is installed yet in the shadow package manager.
        assertTrue(log, log.contains("WhatsApp NOT Installed"));
        // The permission request made at start must include fine location.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // denied once before: the system asks for a rationale, and the app still asks again
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // A fresh start after the rationale flag is set must still ask for fine location.
        assertTrue(Arrays.asList(shadowOf(AppDriver.startMain()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Installing a package with that name changes the log line on the next start.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        assertTrue(AppDriver.log(AppDriver.startMain()).contains("WhatsApp Installed"));
    }

    @Test
    public void menuSwipesAndUpMoveBetweenScreens() {
        // Set on the shared singleton before start so that all ten entries checked below, Shabbat
        // among them, are visible.
        EEprom ee = EEprom.getInstance();
        ee.shabbatEnabled(1);
        ee.optSCI2(1);
        ee.SMS(1);
        MainActivity main = AppDriver.startMain();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_layout)).getMenu();
        // Insertion order keeps the clicks in the order listed.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.activity_config, ActivityConfig.class);
        screens.put(R.id.activity_doors, ActivityPorte.class);
        screens.put(R.id.activity_time, ActivityAllTimes.class);
        screens.put(R.id.activity_phone, ActivityPhone.class);
        screens.put(R.id.activity_runs, ActivityRuns.class);
        screens.put(R.id.activity_shabbat, ActivityShabbat.class);
        screens.put(R.id.activity_errs, ActivityErrs.class);
        screens.put(R.id.activity_last_errs, ActivityLastErrs.class);
        screens.put(R.id.activity_logger, ActivityLogger.class);
        screens.put(R.id.activity_status, ActivityStatus.class);
        for (Map.Entry<Integer, Class<?>> s : screens.entrySet()) {
            MenuItem item = menu.findItem(s.getKey());
            assertTrue(item.getTitle().toString(), item.isVisible());
            // Each click should start exactly its screen. getNextStartedActivity takes the intent
            // off the queue, so each pass sees only its own.
            shadowOf(main).clickMenuItem(s.getKey());
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(s.getValue().getName(), started.getComponent().getClassName());
        }
        // Admin and EEPROM only in the Debug variant (mvn -Pdebug)
        boolean debug = main.getString(R.string.variant_id).equals("Debug");
        assertEquals(debug, menu.findItem(R.id.activity_admin).isVisible());
        assertEquals(debug, menu.findItem(R.id.activity_eeprom).isVisible());
        if (debug) {
            shadowOf(main).clickMenuItem(R.id.activity_admin);
            assertEquals(ActivityAdmin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            shadowOf(main).clickMenuItem(R.id.activity_eeprom);
            assertEquals(ActivityEEprom.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The Shabbat entry hides after the flag is cleared and the menu is rebuilt.
        ee.shabbatEnabled(0);
        main.invalidateOptionsMenu();
        // The menu is rebuilt on the looper, so the test idles until the entry is hidden.
        BoardHost.idleUntil(() -> !menu.findItem(R.id.activity_shabbat).isVisible());

        ActivityConfig config = Robolectric.buildActivity(ActivityConfig.class).setup().get();
        // Movement from x 500 to 100.
        AppDriver.swipe(config, 500, 100); // left: the next screen
        assertEquals(ActivityPorte.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        AppDriver.swipe(config, 100, 500); // right: back
        // A right swipe finishes the screen instead of starting one.
        assertTrue(config.isFinishing());

        // Up: AppCompat navigates to the manifest's parent (Robolectric does not carry out navigateUpTo)
        ActivityRuns runs = Robolectric.buildActivity(ActivityRuns.class).setup().get();
        // Runs shows the Up arrow.
        assertTrue((runs.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The parent intent comes from the manifest and names MainActivity.
        assertEquals(MainActivity.class.getName(), runs.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
