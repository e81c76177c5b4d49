/*
 * Shows the door closing time as a picker over the close_door_time resource, which is loaded once
 * in onCreate into DOOR_TIME. Entries are labelled with Hex.formatTime. The starting position is
 * the index Hex.find_loc gives for ee.doorClosingTime(). Moving the picker stores the matching
 * array value through ee.doorClosingTime(int).
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

public class SubActivityTime_DoorClosing extends ActivityAllTimes {
    // data
    private int[] DOOR_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
        DOOR_TIME = getResources().getIntArray(R.array.close_door_time);
    }

    @Override
    protected RelativeLayout setDoorClosingTime() {
        int len = DOOR_TIME.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            valN[i] = Hex.formatTime(DOOR_TIME[i]);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        np.setValue(Hex.find_loc(ee.doorClosingTime(), DOOR_TIME));
        np.setWrapSelectorWheel(false);
        // The listener stores the array value, not the picker index, so the stored time is always
        // a close_door_time entry.
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> ee.doorClosingTime(DOOR_TIME[newVal]));

        return setWdgRow(getString(R.string.DOOR_CLOSING_TIME), np);
    }
}
