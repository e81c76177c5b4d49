/*
 * Shows the door opening time as a picker over the open_door_time resource, which is cached in
 * DOOR_TIME by onCreate. Labels come from Hex.formatTime. The current ee.doorOpeningTime() value
 * is located in the array with Hex.find_loc to set the starting index. Each change writes
 * DOOR_TIME[newVal] back through ee.doorOpeningTime(int).
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

public class SubActivityTime_DoorOpening extends ActivityAllTimes {
    // data
    private int[] DOOR_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
        // This field shares its name with the closing screen but holds the open_door_time list,
        // not close_door_time.
        DOOR_TIME = getResources().getIntArray(R.array.open_door_time);
    }

    @Override
    protected RelativeLayout setDoorOpeningTime() {
        int len = DOOR_TIME.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            valN[i] = Hex.formatTime(DOOR_TIME[i]);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        np.setValue(Hex.find_loc(ee.doorOpeningTime(), DOOR_TIME));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> ee.doorOpeningTime(DOOR_TIME[newVal]));

        return setWdgRow(getString(R.string.DOOR_OPENING_TIME), np);
    }
}
