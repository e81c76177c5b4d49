/*
 * Shows the KV running time as a picker over the kv_time resource, which is read on each call to
 * setKVTime. Labels come from Hex.formatTime. The start index comes from Hex.find_loc on
 * ee.kvRunningTime(). Each change stores KV_TIME[newVal] through ee.kvRunningTime(int).
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

public class SubActivityTime_KV extends ActivityAllTimes {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
    }

    @Override
    protected RelativeLayout setKVTime() {
        int[] KV_TIME = getResources().getIntArray(R.array.kv_time);
        int len = KV_TIME.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            valN[i] = Hex.formatTime(KV_TIME[i]);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        np.setValue(Hex.find_loc(ee.kvRunningTime(), KV_TIME));
        np.setWrapSelectorWheel(false);
        // The lambda captures the local KV_TIME, so later changes read the same array that was
        // used to build the labels.
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> ee.kvRunningTime(KV_TIME[newVal]));

        return setWdgRow(getString(R.string.KV_RUNNING_TIME), np);
    }
}
