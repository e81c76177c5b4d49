/*
 * Shows the small delay at the end of opening as a picker over the open_end_delay resource, which
 * is loaded into endOpenDelays in onCreate. Entries are labelled with Hex.formatDecTime. The
 * private getValue, setValue and getTag supply the current value, the write-back and the row
 * label. The row starts at the index Hex.find_loc returns for the current value, and each change
 * stores the chosen array entry.
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

public class SubActivityTime_SmallDelayEndOpen extends ActivityAllTimes {
    // data
    private int[] endOpenDelays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
        endOpenDelays = getResources().getIntArray(R.array.open_end_delay);
    }

    // get section data value
    private int getValue() {
        // Read only while the row is built, to choose the starting index.
        return ee.smallDelayEndOpenTime();
    }

    // set section data value
    private void setValue(int val) {
        // Only the picker listener calls this, and it always passes an open_end_delay entry.
        ee.smallDelayEndOpenTime(val);
    }

    private String getTag() {
        // The label text passed with the picker to setWdgRow.
        return getString(R.string.SMALL_DELAY_END_OPEN_TIME);
    }

    @Override
    protected RelativeLayout setSmallDelayEndOpenTime() {
        int len = endOpenDelays.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            valN[i] = Hex.formatDecTime(endOpenDelays[i]);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        np.setValue(Hex.find_loc(getValue(), endOpenDelays));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> setValue(endOpenDelays[newVal]));

        return setWdgRow(getTag(), np);
    }
}
