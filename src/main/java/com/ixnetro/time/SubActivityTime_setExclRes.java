/*
 * Shows the excl res time as a picker over the time_excl_res resource, which is loaded into
 * exclResTimes in onCreate. Entries are labelled with Hex.formatDecTime. The private getValue,
 * setValue and getTag wrap ee.exclResTime() and the row label. Hex.find_loc turns the current
 * value into the starting index, and the listener turns each new index back into its array value.
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

public class SubActivityTime_setExclRes extends ActivityAllTimes {
    // data
    private int[] exclResTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
        exclResTimes = getResources().getIntArray(R.array.time_excl_res);
    }

    // get section data value
    private int getValue() {
        // Read once per row build to choose the starting index.
        return ee.exclResTime();
    }

    // set section data value
    private void setValue(int val) {
        // Only the picker listener calls this, always with an entry from time_excl_res.
        ee.exclResTime(val);
    }

    private String getTag() {
        // The label text passed with the picker to setWdgRow.
        return getString(R.string.TIME_EXCL_RES);
    }

    @Override
    protected RelativeLayout setExclRes() {
        int len = exclResTimes.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            valN[i] = Hex.formatDecTime(exclResTimes[i]);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        np.setValue(Hex.find_loc(getValue(), exclResTimes));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> setValue(exclResTimes[newVal]));

        return setWdgRow(getTag(), np);
    }
}
