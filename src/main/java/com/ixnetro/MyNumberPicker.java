/*
 * NumberPicker that shows a fixed list of strings instead of numbers.
 */
package com.ixnetro;

import android.content.Context;
import android.widget.NumberPicker;

public class MyNumberPicker extends NumberPicker {
    /**
     * Count of displayed values; stays 0 with the plain constructor.
     */
    private int SIZE = 0;

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, String[] values) {
        super(context);
        SIZE = values.length;
        setDisplayedValues(values);
        setMinValue(0);
        setMaxValue(SIZE - 1);
        setWrapSelectorWheel(false);
        // now avoid numbers to show up
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void setValue(int newVal) {
        // Out-of-range values fall back to the first entry: with 3 values, -1 or 4 become 0.
        if (newVal < 0 || newVal > SIZE) newVal = 0;
        super.setValue(newVal);
    }
}
