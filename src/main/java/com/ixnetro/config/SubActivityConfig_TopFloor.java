/*
 * Builds the config row for the top floor as a NumberPicker over positions 0 to 15. It starts at
 * ee.topFloor() and passes each new position to ee.topFloor(newVal); only the labels are shifted
 * up by one.
 */
package com.ixnetro.config;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityConfig;
import com.ixnetro.ActivityId;
import com.ixnetro.R;

import java.util.Locale;

/** Config activity setting top floor ---------------- **/
public class SubActivityConfig_TopFloor extends ActivityConfig {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_CONFIG;
    }

    @Override
    protected RelativeLayout setTopFloor() {
        String[] options = new String[16];
        // displayed floors are 1-based, stored value is 0-based
        for(int i=0; i<16; i++) options[i] = String.format(Locale.getDefault(), "%3d", i+1);
        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(options);
        np.setMinValue(0);
        np.setMaxValue(15);
        // The stored value is used directly as the position, e.g. a stored 4 shows as "  5", and
        // choosing "  1" passes 0.
        np.setValue(ee.topFloor());
        np.setWrapSelectorWheel(false);
        // Blocking focus on the inner text field means the floor can only be changed by scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.topFloor(newVal));
        return setWdgRow(getString(R.string.CONFIG_TOP_FLOOR), np);
    }
}
