/*
 * Shows the Shabbat settings as three timing rows plus one stop-selector row for each floor from 0
 * to topFloor, rebuilt from the EEprom singleton on each resume. Each timing row finds the stored
 * value in a resource integer array through Hex helpers and formats the entry found. Tapping a row
 * starts the matching sub-activity for a result. For floor rows, the floor index is placed in the
 * static SELECTED field and all floors share one request code.
 */
package com.ixnetro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnetro.shabbat.SubActivityShabbat_Selector;
import com.ixnetro.shabbat.SubActivityShabbat_ShabbatBlinkTime;
import com.ixnetro.shabbat.SubActivityShabbat_ShabbatBusy;
import com.ixnetro.shabbat.SubActivityShabbat_ShabbatMainBusy;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityShabbat extends AppCompatActivityLayer {
    private LinearLayout lL;

    /**
     * These codes are the row ids given to setRow and checked in touchedText. Floor rows use
     * SELECTOR plus the floor number, so SELECTOR must remain the highest code, because it is
     * matched last with >=.
     */
    private final static int SUB_ACTIVITY_SHABBAT_BUSY = 0x3001;
    private final static int SUB_ACTIVITY_SHABBAT_MAIN_BUSY = 0x3002;
    private final static int SUB_ACTIVITY_SHABBAT_BLINK_TIME = 0x3003;
    private final static int SUB_ACTIVITY_SHABBAT_SELECTOR = 0x30F0;
    /**
     * Floor index of the last tapped stop row, -1 until one is tapped; static, so shared across
     * instances and not reset here.
     */
    protected static int SELECTED = -1;
    protected final EEprom ee = EEprom.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityName = ActivityShabbat.class.getCanonicalName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shabbat);
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setTitle("Shabbat");
        setSupportActionBar(toolbar);

        ActionBar actBar = getSupportActionBar();
        if (actBar != null) {
            actBar.setDisplayHomeAsUpEnabled(true);
        }

        lL = findViewById(R.id.linear_layout);
        idCaller = R.id.activity_shabbat;
    }

    private void buildWidgets() {
        ArrayList<RelativeLayout> wlr = new ArrayList<>(32);
        wlr.add(setShabbatBusyTime());
        wlr.add(setShabbatMainBusyTime());
        wlr.add(setShabbatMainBlinkTime());
        // The upper bound is inclusive, so topFloor 5 yields six stop rows.
        for (int f = 0; f <= ee.topFloor(); f++) {
            wlr.add(selectShabbatStop(f));
        }

        for (RelativeLayout wl : wlr) {
            lL.addView(wl);
        }
    }

    protected RelativeLayout setShabbatBusyTime() {
        String str;
        int[] shabbatBusyTime = getResources().getIntArray(R.array.shabbat_busy_time);
        // The stored units and busy value are matched against shabbat_busy_time to get an index,
        // and that entry is formatted for display. The main busy row below uses the same array
        // with its own units and value.
        str = Hex.formatCompositeTime(shabbatBusyTime[Hex.find_composite_loc(ee.shabbatUnits(), ee.shabbatBusy(), shabbatBusyTime)]);
        return setRow(SUB_ACTIVITY_SHABBAT_BUSY, getString(R.string.SHABBAT_BUSY_CAR_TIME), str, true);
    }

    protected RelativeLayout setShabbatMainBusyTime() {
        String str;
        int[] shabbatBusyTime = getResources().getIntArray(R.array.shabbat_busy_time);
        str = Hex.formatCompositeTime(shabbatBusyTime[Hex.find_composite_loc(ee.shabbatMainUnits(), ee.shabbatMainBusy(), shabbatBusyTime)]);
        return setRow(SUB_ACTIVITY_SHABBAT_MAIN_BUSY, getString(R.string.SHABBAT_MAIN_BUSY_CAR_TIME), str, true);
    }

    protected RelativeLayout setShabbatMainBlinkTime() {
        String str;
        int[] shabbatBlinkTime = getResources().getIntArray(R.array.shabbat_blink_time);
        // The blink time uses the single-value find_loc and formatTime pair with its own array,
        // since no units value is involved.
        str = Hex.formatTime(shabbatBlinkTime[Hex.find_loc(ee.shabbatBlinkTime(), shabbatBlinkTime)]);
        return setRow(SUB_ACTIVITY_SHABBAT_BLINK_TIME, getString(R.string.SHABBAT_BLINK_TIME), str, true);
    }

    protected RelativeLayout selectShabbatStop(int floor) {
        String[] stopTypes = getResources().getStringArray(R.array.shabbat_stop_selector);
        String str;
        logMsg(String.format(Locale.getDefault(), "Floor [%d]  IND <%d>  at line %d",
                floor, ee.indDoor(floor),
                Thread.currentThread().getStackTrace()[2].getLineNumber()));

        // The stored stop setting indexes the label array directly, with no range check.
        str = stopTypes[ee.stopAtShabbat(floor)];

        // Floor 4 gets row id 0x30F4 and a label with the floor number padded to two characters.
        return setRow(floor + SUB_ACTIVITY_SHABBAT_SELECTOR, String.format(Locale.getDefault(), "%s %2d", getString(R.string.FLOOR), floor), str, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are only appended, so the list is cleared before each rebuild to avoid duplicates.
        lL.removeAllViews();
        buildWidgets();
    }

    @Override
    public void touchedText(View v) {
        Intent subintent = null;
        int code = v.getId();
        if (code == SUB_ACTIVITY_SHABBAT_BUSY) {
            subintent = new Intent(this, SubActivityShabbat_ShabbatBusy.class);
        } else if (code == SUB_ACTIVITY_SHABBAT_MAIN_BUSY) {
            subintent = new Intent(this, SubActivityShabbat_ShabbatMainBusy.class);
        } else if (code == SUB_ACTIVITY_SHABBAT_BLINK_TIME) {
            subintent = new Intent(this, SubActivityShabbat_ShabbatBlinkTime.class);
        } else if (code >= SUB_ACTIVITY_SHABBAT_SELECTOR) {
            subintent = new Intent(this, SubActivityShabbat_Selector.class);
            // Recovers the floor from the id, so 0x30F4 gives floor 4. The request code then
            // collapses to SELECTOR.
            SELECTED = code - SUB_ACTIVITY_SHABBAT_SELECTOR;
            code = SUB_ACTIVITY_SHABBAT_SELECTOR;
        }
        // Ids that match no branch launch nothing.
        if (subintent != null) startActivityForResult(subintent, code);
    }
}
