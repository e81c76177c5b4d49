/*
 * For the SELECTED floor, builds a picker over the shabbat_stop_selector labels whose position is
 * that floor's ee.stopAtShabbat value. Every other floor falls back to the superclass row. Each
 * change is written at once through ee.stopAtShabbat(floor, newVal).
 */
package com.ixnetro.shabbat;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityShabbat;
import com.ixnetro.R;

import java.util.Locale;

public class SubActivityShabbat_Selector extends ActivityShabbat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_SHABBAT;
    }

    @Override
    protected RelativeLayout selectShabbatStop(int floor) {

        if(SELECTED != floor) return super.selectShabbatStop(floor);

        String[] shabbatOption = getResources().getStringArray(R.array.shabbat_stop_selector);
        int options_nr = shabbatOption.length;
        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(shabbatOption);
        np.setMinValue(0);
        np.setMaxValue(options_nr-1);
        // The stored value becomes the index directly, so it must lie between 0 and options_nr -
        // 1.
        np.setValue(ee.stopAtShabbat(floor));
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.stopAtShabbat(floor,newVal));

        // The label pads the floor number to two characters, so floor 3 appears as " 3" after the
        // floor text.
        return setWdgRow(String.format(Locale.getDefault()," %s %2d", getString(R.string.FLOOR), floor),np);

    }
}
