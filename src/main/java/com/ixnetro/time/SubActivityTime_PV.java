/*
 * Shows the PV running time as a picker over the pv_time resource, which is read each time
 * setPVTime runs. Labels come from Hex.formatTime. The start index is found by Hex.find_loc from
 * ee.pvRunningTime(). Each change stores PV_TIME[newVal] back through ee.pvRunningTime(int).
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

public class SubActivityTime_PV extends ActivityAllTimes {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
    }

    @Override
    protected RelativeLayout setPVTime() {
        int[] PV_TIME = getResources().getIntArray(R.array.pv_time);
        int len = PV_TIME.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            valN[i] = Hex.formatTime(PV_TIME[i]);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        // The array passed to Hex.find_loc is the same one used for the labels, so the starting
        // index lines up with its label.
        np.setValue(Hex.find_loc(ee.pvRunningTime(), PV_TIME));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> ee.pvRunningTime(PV_TIME[newVal]));

        return setWdgRow(getString(R.string.PV_RUNNING_TIME), np);
    }
}
