/*
 * Shows the gong time as a picker over the gong_times resource, which is loaded in onCreate.
 * Entries are labelled with Hex.formatDecTime. The private getValue and setValue wrap
 * ee.gongTime(), so setGongTime only deals with the array, the labels and the picker index.
 * Hex.find_loc turns the current value into the starting index, and the listener turns the chosen
 * index back into a value.
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

public class SubActivityTime_Gong extends ActivityAllTimes {
    // data
    private int[] gongTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
        gongTimes = getResources().getIntArray(R.array.gong_times);
    }

    // get section data value
    private int getValue() {
        // Read only while the row is built, to choose the starting index.
        return ee.gongTime();
    }

    // set section data value
    private void setValue(int val) {
        // Only the picker listener calls this, so the only values passed on to ee.gongTime(int)
        // are entries from gong_times.
        ee.gongTime(val);
    }

    @Override
    protected RelativeLayout setGongTime() {
        int len = gongTimes.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            valN[i] = Hex.formatDecTime(gongTimes[i]);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        np.setValue(Hex.find_loc(getValue(), gongTimes));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> setValue(gongTimes[newVal]));

        return setWdgRow(getString(R.string.GONG_TIME), np);
    }
}
