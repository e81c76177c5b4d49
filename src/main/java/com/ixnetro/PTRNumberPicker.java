/*
 * A NumberPicker that, when built from code, paints its background with the app's primary light
 * color.
 */
package com.ixnetro;

import android.content.Context;
import android.widget.NumberPicker;

public class PTRNumberPicker extends NumberPicker {

    public PTRNumberPicker(Context context) {
        super(context);

        this.setBackgroundColor(this.getResources().getColor(R.color.colorPrimaryLight));
    }
}
