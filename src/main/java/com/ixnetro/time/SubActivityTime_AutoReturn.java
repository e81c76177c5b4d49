/*
 * Builds the auto return time row as a picker over the integers in the auto_return_time resource,
 * which is loaded once in onCreate. When the row is enabled, each entry gets a seconds or minutes
 * label. The picker starts at the index that Hex.find_loc returns for ee.autoReturnTime(). Each
 * change writes the array entry at the new index back through ee.autoReturnTime(int).
 */
package com.ixnetro.time;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAllTimes;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.PTRNumberPicker;
import com.ixnetro.R;

import java.util.Locale;

public class SubActivityTime_AutoReturn extends ActivityAllTimes {
    // data
    private int[] AUTO_RETURN_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
        AUTO_RETURN_TIME = getResources().getIntArray(R.array.auto_return_time);
    }

    @Override
    protected RelativeLayout setAutoReturnTime(boolean enab) {
        // A false flag skips the picker and returns the superclass row unchanged.
        if (!enab) {
            return super.setAutoReturnTime(false);
        }
        int len = AUTO_RETURN_TIME.length;
        String[] valN = new String[len];
        for (int i = 0; i < len; i++) {
            // Values below 60 are labelled as seconds and the rest as whole minutes by integer
            // division: 30 gives " 30 sec.", 90 gives "  1 min." and 150 gives "  2 min.", with
            // %3d padding the number to three characters.
            if (AUTO_RETURN_TIME[i] < 60) { 
                valN[i] = String.format(Locale.getDefault(), "%3d sec.", AUTO_RETURN_TIME[i]);
            } else {
                valN[i] = String.format(Locale.getDefault(), "%3d min.", AUTO_RETURN_TIME[i] / 60);
            }
        }
        PTRNumberPicker np = new PTRNumberPicker(this);
        np.setDisplayedValues(valN);
        np.setMinValue(0);
        np.setMaxValue(len - 1);
        np.setValue(Hex.find_loc(ee.autoReturnTime(), AUTO_RETURN_TIME));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal)
                -> ee.autoReturnTime(AUTO_RETURN_TIME[newVal]));

        return setWdgRow(getString(R.string.AUTO_RETURN_TIME), np);
    }
}
