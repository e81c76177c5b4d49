/*
 * Shows the busy car time as a picker over the busy_time resource. The array is read each time
 * setBusyCarTime runs, not in onCreate. Labels come from Hex.formatTime, and the starting index
 * comes from Hex.find_loc matching ee.stdBusyCar() against the array. Each change stores
 * BUSY_TIME[newVal] through ee.stdBusyCar(int).
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

public class SubActivityTime_BusyCar extends ActivityAllTimes {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
    }

    @Override
    protected RelativeLayout setBusyCarTime() {
        int[] BUSY_TIME = getResources().getIntArray(R.array.busy_time);
        int len = BUSY_TIME.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            valN[i] = Hex.formatTime(BUSY_TIME[i]);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        // Bounds 0..len-1 match valN one to one, so every index in range names both a label and a
        // BUSY_TIME entry.
        np.setMaxValue(len - 1);
        np.setValue(Hex.find_loc(ee.stdBusyCar(), BUSY_TIME));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> ee.stdBusyCar(BUSY_TIME[newVal]));

        return setWdgRow(getString(R.string.BUSY_CAR_TIME), np);
    }
}
