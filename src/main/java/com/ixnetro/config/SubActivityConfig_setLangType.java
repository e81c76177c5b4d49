/*
 * Builds the config row for the language type from the lang_type string array. The index from
 * ee.langType() is bounded by the array length before being shown, the picker spans every label,
 * and each new position is passed to ee.langType(newVal).
 */
package com.ixnetro.config;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityConfig;
import com.ixnetro.ActivityId;
import com.ixnetro.R;

/** Config activity setting the language type ---------------- **/
public class SubActivityConfig_setLangType extends ActivityConfig {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_CONFIG;
    }

    @Override
    protected RelativeLayout setLangType() {
        int indice = ee.langType();
        String[] valori = getResources().getStringArray(R.array.lang_type);
        int nS = valori.length;
        // Falls back to the first language when the stored index does not fit, e.g. three labels
        // and a stored 3 gives position 0.
        if (indice >= nS) indice = 0;
        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(valori);
        np.setMinValue(0);
        np.setMaxValue(nS-1);
        np.setValue(indice);
        np.setWrapSelectorWheel(false);
        // Keeps the inner text field from taking focus, so the language changes by scrolling only.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.langType(newVal));
        return setWdgRow(getString(R.string.CONFIG_LANG_TYPE), np);
    }
}
