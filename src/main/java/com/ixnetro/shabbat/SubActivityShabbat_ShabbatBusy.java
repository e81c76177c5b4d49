/*
 * Offers the Shabbat busy time as a picker over the shabbat_busy_time entries, each packing a
 * units flag in bit 7 and a count in bits 0–6. Hex.find_composite_loc turns the stored
 * ee.shabbatUnits() and ee.shabbatBusy() into a position, which is logged. A change splits the
 * chosen entry back into both fields.
 */
package com.ixnetro.shabbat;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityShabbat;
import com.ixnetro.Hex;
import com.ixnetro.R;

import java.util.Locale;

public class SubActivityShabbat_ShabbatBusy extends ActivityShabbat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
    }

    @Override
    protected RelativeLayout setShabbatBusyTime() {

        int[] shabbatBusyTime = getResources().getIntArray(R.array.shabbat_busy_time);
        int nrOptions = shabbatBusyTime.length;
        String[] t = new String[nrOptions];
        for(int i=0;i<nrOptions;i++) t[i] = Hex.formatCompositeTime(shabbatBusyTime[i]);

        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(t);
        np.setMinValue(0);
        np.setMaxValue(nrOptions-1);
        // The pair is looked up together, so units and busy both have to match the same entry's
        // bits.
        int loc = Hex.find_composite_loc(ee.shabbatUnits(), ee.shabbatBusy(),shabbatBusyTime);
        logMsg(String.format(Locale.getDefault(),"UNITS=%d, BUSY=%d, loc=%d", ee.shabbatUnits(), ee.shabbatBusy(), loc) );
        np.setValue(loc);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // The entry 0x8C (140) stores units 1 and busy 12; bits above bit 7 are dropped by the
            // masks. Both fields are written on every change.
            ee.shabbatUnits((shabbatBusyTime[newVal] >> 7) & 1);
            ee.shabbatBusy(shabbatBusyTime[newVal] & 127);
        });

        return setWdgRow(getString(R.string.SHABBAT_BUSY_CAR_TIME),np);
    }
}
