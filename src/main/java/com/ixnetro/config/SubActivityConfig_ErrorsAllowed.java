/*
 * Builds the config row for the number of errors allowed as a plain NumberPicker over 0 to 15,
 * where each label is its own position. It starts at ee.errorsAllowed() and sends each scroll to
 * ee.errorsAllowed(newVal).
 */
package com.ixnetro.config;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityConfig;
import com.ixnetro.ActivityId;
import com.ixnetro.R;

import java.util.Locale;

/** Config activity setting the number of errors allowed ---------------- **/
public class SubActivityConfig_ErrorsAllowed extends ActivityConfig {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_CONFIG;
    }

    @Override
    protected RelativeLayout setErrorsAllowed() {
        String[] options = new String[16];
        // Labels are the positions padded to three characters, e.g. 12 shows as " 12", so the
        // stored count equals the shown count.
        for(int i=0; i<16; i++) options[i] = String.format(Locale.getDefault(), "%3d", i);
        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(options);
        np.setMinValue(0);
        np.setMaxValue(15);
        np.setValue(ee.errorsAllowed());
        np.setWrapSelectorWheel(false);
        // No typing into the picker; the count is picked by scrolling only.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.errorsAllowed(newVal));
        return setWdgRow(getString(R.string.CONFIG_ERRORS_ALLOWED), np);
    }
}
