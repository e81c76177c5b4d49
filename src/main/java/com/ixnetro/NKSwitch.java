/*
 * SwitchCompat tinted with the app's primary color, which can be set checked at creation.
 */
package com.ixnetro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;

public class NKSwitch extends SwitchCompat {
    public NKSwitch(Context context) {
        super(context);
        setSwitchColor();
    }

    public NKSwitch(Context context, int enabled) {
        super(context);
        setSwitchColor();
        // Only 1 checks the switch; 0 or any other value leaves it unchecked.
        setChecked(enabled == 1);
    }

    private void setSwitchColor() {
        int colorFlesh = getResources().getColor(R.color.colorPrimary);
        // White at alpha 77/255, about 30%.
        int colorThumb = Color.argb(77, 0xff, 0xff, 0xff);
        // The thumb is colorPrimary in both states; the track is solid white when checked and
        // translucent white otherwise.
        DrawableCompat.setTintList(getThumbDrawable(), new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{colorFlesh, colorFlesh}));
        DrawableCompat.setTintList(getTrackDrawable(), new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{Color.WHITE, colorThumb}));
    }
}
