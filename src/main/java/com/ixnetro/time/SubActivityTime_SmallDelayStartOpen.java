/*
 * Shows the small delay at the start of opening as a picker over the open_start_delay resource,
 * which is cached in startOpenDelays by onCreate. Labels come from Hex.formatDecTime. The private
 * getValue, setValue and getTag wrap ee.smallDelayStartOpenTime() and the row label. The current
 * value is turned into a starting index with Hex.find_loc, and each change stores the array entry
 * at the new index.
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

public class SubActivityTime_SmallDelayStartOpen extends ActivityAllTimes {
    // data
    private int[] startOpenDelays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
        startOpenDelays = getResources().getIntArray(R.array.open_start_delay);
    }

    // get section data value
    private int getValue() {
        // Used once, when the row is built, to position the picker.
        return ee.smallDelayStartOpenTime();
    }

    // set section data value
    private void setValue(int val) {
        // Fed only from the listener with startOpenDelays[newVal], so the value passed on is
        // always from open_start_delay.
        ee.smallDelayStartOpenTime(val);
    }

    private String getTag() {
        // The label text passed with the picker to setWdgRow.
        return getString(R.string.SMALL_DELAY_START_OPEN_TIME);
    }

    @Override
    protected RelativeLayout setSmallDelayStartOpenTime() {
        int len = startOpenDelays.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            valN[i] = Hex.formatDecTime(startOpenDelays[i]);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        np.setValue(Hex.find_loc(getValue(), startOpenDelays));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> setValue(startOpenDelays[newVal]));

        return setWdgRow(getTag(), np);
    }
}
