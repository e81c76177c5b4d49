/*
 * Builds the config row for the main floor level as a NumberPicker over 0 to 15, with each label
 * showing its own position. It starts at ee.mainFloor() and passes every new position to
 * ee.mainFloor(newVal).
 */
package com.ixnetro.config;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityConfig;
import com.ixnetro.ActivityId;
import com.ixnetro.R;

import java.util.Locale;

/** Config activity setting the main floor level ---------------- **/
public class SubActivityConfig_MainFloor extends ActivityConfig {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_CONFIG;
    }

    @Override
    protected RelativeLayout setMainFloor() {
        String[] options = new String[16];
        // Label i is i padded to three characters, so choosing "  3" stores 3.
        for(int i=0; i<16; i++) options[i] = String.format(Locale.getDefault(), "%3d", i);
        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(options);
        np.setMinValue(0);
        np.setMaxValue(15);
        np.setValue(ee.mainFloor());
        np.setWrapSelectorWheel(false);
        // Focus is kept off the inner text field, so no keyboard appears and the floor is set by
        // scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.mainFloor(newVal));
        return setWdgRow(getString(R.string.CONFIG_MAIN_FLOOR), np);
    }
}
