/*
 * Builds the config row for the engine type from the eng_type string array. The stored index from
 * ee.engType() is bounded by the array length, the picker covers positions 0 to nS-1, and each
 * change goes to ee.engType(newVal).
 */
package com.ixnetro.config;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityConfig;
import com.ixnetro.ActivityId;
import com.ixnetro.R;

/** Config activity setting the engine type ---------------- **/
public class SubActivityConfig_setEngType extends ActivityConfig {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_CONFIG;
    }

    @Override
    protected RelativeLayout setEngType() {
        int indice = ee.engType();
        String[] valori = getResources().getStringArray(R.array.eng_type);
        int nS = valori.length;
        // A stored index at or beyond nS starts the picker at 0; e.g. four labels and a stored 4
        // shows the first label.
        if (indice >= nS) indice = 0;
        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(valori);
        np.setMinValue(0);
        np.setMaxValue(nS-1);
        np.setValue(indice);
        np.setWrapSelectorWheel(false);
        // No keyboard entry; the type is picked by scrolling only.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.engType(newVal));
        return setWdgRow(getString(R.string.CONFIG_ENG_TYPE), np);
    }
}
