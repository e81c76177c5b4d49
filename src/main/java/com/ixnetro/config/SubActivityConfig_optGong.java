/*
 * Builds the config row for the gong option from the gong_options string array. The index from
 * ee.optGong() is checked against the array length before use, the picker spans exactly the
 * array's positions, and each new position is passed to ee.optGong(newVal).
 */
package com.ixnetro.config;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityConfig;
import com.ixnetro.ActivityId;
import com.ixnetro.R;

/** Config activity setting the Gong option ---------------- **/
public class SubActivityConfig_optGong extends ActivityConfig {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_CONFIG;
    }

    @Override
    protected RelativeLayout setGongOptions() {
        int indice = ee.optGong();
        String[] valori = getResources().getStringArray(R.array.gong_options);
        int nS = valori.length;
        // An index past the end of gong_options falls back to 0; e.g. with three options, a stored
        // 5 starts the picker on the first one.
        if (indice >= nS) indice = 0;
        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(valori);
        np.setMinValue(0);
        np.setMaxValue(nS-1);
        np.setValue(indice);
        np.setWrapSelectorWheel(false);
        // Focus is blocked on the inner text field, so choices come only from scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.optGong(newVal));
        return setWdgRow(getString(R.string.SERVICE_OPT_GONG), np);
    }
}
