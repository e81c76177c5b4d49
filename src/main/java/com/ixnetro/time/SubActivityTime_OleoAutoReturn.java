/*
 * Shows the oleo auto return time as a picker with a fixed list of 15 entries labelled 1 to 15
 * minutes, built without any resource array. The stored value is a minute count, and picker index
 * i stands for i + 1 minutes. The current ee.oleoAutoReturnTime() is turned into an index, and
 * out-of-range values are clamped to the last entry. Each change writes newVal + 1 back.
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

import java.util.Locale;

public class SubActivityTime_OleoAutoReturn extends ActivityAllTimes {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
    }

    @Override
    protected RelativeLayout setOleoAutoReturnTime() {
        int len = 15;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            // Labels run from "  1 min." at index 0 to " 15 min." at index 14.
            valN[i] = String.format(Locale.getDefault(), "%3d min.", i + 1);
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        int val = ee.oleoAutoReturnTime() - 1; // stored as minutes, the index is one less
        // A stored value outside 1..15 selects the last entry, 15 min.
        if (val < 0 || val >= len) {
             // For example, a stored 0 gives index -1 and a stored 20 gives 19, and both are moved
             // to 14.
             val = len - 1;
        }
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        np.setValue(val);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> ee.oleoAutoReturnTime(newVal + 1));

        return setWdgRow(getString(R.string.OLEO_AUTO_RETURN_TIME), np);
    }
}
