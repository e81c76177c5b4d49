/*
 * Offers the main Shabbat busy time with the same packed entries as the busy-time screen, since
 * both read R.array.shabbat_busy_time. Here the fields are ee.shabbatMainUnits() and
 * ee.shabbatMainBusy(). Hex.find_composite_loc picks the starting position and logs it, and each
 * change writes both fields at once.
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

public class SubActivityShabbat_ShabbatMainBusy extends ActivityShabbat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
    }

    @Override
    protected RelativeLayout setShabbatMainBusyTime() {

        int[] shabbatBusyTime = getResources().getIntArray(R.array.shabbat_busy_time);
        int nrOptions = shabbatBusyTime.length;
        String[] t = new String[nrOptions];
        for(int i=0;i<nrOptions;i++) t[i] = Hex.formatCompositeTime(shabbatBusyTime[i]);

        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(t);
        np.setMinValue(0);
        np.setMaxValue(nrOptions-1);
        // Units and busy are matched as a pair, so both must agree with a single entry's bit 7 and
        // bits 0–6.
        int loc = Hex.find_composite_loc(ee.shabbatMainUnits(), ee.shabbatMainBusy(),shabbatBusyTime);
        logMsg(String.format(Locale.getDefault(),"UNITS=%d, BUSY=%d, loc=%d", ee.shabbatMainUnits(), ee.shabbatMainBusy(), loc) );
        np.setValue(loc);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Bit 7 of the entry goes to the units field and bits 0–6 to the busy count: the entry
            // 0x05 stores units 0 and busy 5, and 0x85 stores units 1 and busy 5.
            ee.shabbatMainUnits((shabbatBusyTime[newVal] >> 7) & 1);
            ee.shabbatMainBusy(shabbatBusyTime[newVal] & 127);
        });

        return setWdgRow(getString(R.string.SHABBAT_MAIN_BUSY_CAR_TIME),np);
    }
}
