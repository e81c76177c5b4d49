/*
 * Shows the next start delay as a picker over the next_start_delay resource, which is loaded into
 * delays in onCreate. Entries are labelled with Hex.formatDecTime. The private getValue and
 * setValue read and write ee.nextStartDelayTime(). The row starts at the index Hex.find_loc finds
 * for the current value, and each change maps the new index back to its delays entry.
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

public class SubActivityTime_NextStartDelay extends ActivityAllTimes {
    // data
    private int[] delays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
        delays = getResources().getIntArray(R.array.next_start_delay);
    }

    // get section data value
    private int getValue() {
        // Called once per row build to position the picker.
        return ee.nextStartDelayTime();
    }

    // set section data value
    private void setValue(int val) {
        // Receives delays[newVal] from the listener, so only values from next_start_delay are
        // passed on.
        ee.nextStartDelayTime(val);
    }

    @Override
    protected RelativeLayout setNextStartDelayTime() {
        int len = delays.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            valN[i] = Hex.formatDecTime(delays[i]);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        // The picker holds positions, not delays: the current delay is turned into its position
        // here, and the listener does the reverse.
        np.setValue(Hex.find_loc(getValue(), delays));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> setValue(delays[newVal]));

        return setWdgRow(getString(R.string.NEXT_START_DELAY_TIME), np);
    }
}
