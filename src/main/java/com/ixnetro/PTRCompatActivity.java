/*
 * Base activity that logs lifecycle events and builds the shared options menu. Logging happens
 * only when the variant string equals "Debug". Subclasses set idCaller. onCreateOptionsMenu
 * inflates the menu only when idCaller appears in MainActivity.ACTIVITIES. onPrepareOptionsMenu
 * then sets connect and reload icons from MainActivity.CONNECTED on the main screen and hides them
 * on other screens. overflowMenu shows or hides the remaining items from EEprom settings and the
 * debug flag.
 */
package com.ixnetro;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class PTRCompatActivity extends AppCompatActivity {
  /**
   * Screen id checked against R.id.activity_main and MainActivity.ACTIVITIES to pick the menu; it
   * stays 0 unless assigned.
   */
  protected int idCaller;
  protected boolean DEBUG_OPT = true;
  protected final EEprom ee = EEprom.getInstance();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Replaces the default true, so logging and the debug-only menu items stay on only for the
    // "Debug" variant.
    DEBUG_OPT = getString(R.string.variant_id).equals("Debug");
    logMsg("Lifecycle::onCreate");
  }

  @Override
  protected void onPause() {
    super.onPause();
    logMsg("Lifecicle:onPause");
  }

  @Override
  protected void onStop() {
    super.onStop();
    logMsg("Lifecycle::onStop");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    logMsg("Lifecicle:onDestroy");
  }

  @Override
  protected void onResume() {
    super.onResume();
    logMsg("Lifecycle::onResume");
  }

  /**
   * Linear search that returns the index of idCaller, or ACTIVITIES.length when it is absent; e.g.
   * with three entries and no match it returns 3.
   */
  private int getPos(int idCaller) {
    int i;
    for (i=0;i < MainActivity.ACTIVITIES.length;i++) {
      if (MainActivity.ACTIVITIES[i] == idCaller) {
        break;
      }
    }
    return i;
  }

  private void overflowMenu(Menu menu) {
    MenuItem mn;

    if ((mn = menu.findItem(R.id.activity_shabbat)) != null)
      mn.setVisible(ee.shabbatEnabled() != 0);

    if ((mn = menu.findItem(R.id.activity_phone)) != null)
      mn.setVisible(ee.optSCI2() * ee.SMS() != 0);

    if ((mn = menu.findItem(R.id.activity_eeprom)) != null)
      mn.setVisible(DEBUG_OPT);

    if ((mn = menu.findItem(R.id.activity_admin)) != null)
      mn.setVisible(DEBUG_OPT);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem mn;

    if (idCaller == R.id.activity_main) {
        if (MainActivity.CONNECTED) {
            if ((mn = menu.findItem(R.id.connect_bt)) != null)
                mn.setIcon(ContextCompat.getDrawable(this,R.drawable.conn_is_closed_small));
            if ((mn = menu.findItem(R.id.reload_ee)) != null)
                mn.setIcon(ContextCompat.getDrawable(this,R.drawable.update_small));
        } else {
            if ((mn = menu.findItem(R.id.connect_bt)) != null)
                mn.setIcon(ContextCompat.getDrawable(this,R.drawable.conn_is_open_small));
            if ((mn = menu.findItem(R.id.reload_ee)) != null)
                mn.setIcon(ContextCompat.getDrawable(this,R.drawable.update_faded));
        }
    } else {
        // Screens other than main hide both items instead of switching their icons.
        if ((mn = menu.findItem(R.id.connect_bt)) != null)
            mn.setVisible(false);
        if ((mn = menu.findItem(R.id.reload_ee)) != null)
            mn.setVisible(false);
    }

    overflowMenu(menu);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Skips inflation for unknown screens but still returns true, so the menu is shown with no
    // items.
    if (getPos(idCaller) < MainActivity.ACTIVITIES.length) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.main, menu);
      MenuCompat.setGroupDividerEnabled(menu, true);
    }
    return true;
  }

  protected void logMsg(String msg){
    // Every debug message goes out at error level, tagged with the runtime subclass name.
    if (DEBUG_OPT) Log.e(getClass().getCanonicalName(),msg);
  }
}
