/*
 * Offers the Shabbat blink time as a picker whose labels are Hex.formatTime of each
 * shabbat_blink_time entry. Hex.find_loc maps the stored ee.shabbatBlinkTime() back to a position
 * in that array. A change stores the chosen entry masked to its low four bits.
 */
package com.ixnetro.shabbat;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityShabbat;
import com.ixnetro.Hex;
import com.ixnetro.R;

public class SubActivityShabbat_ShabbatBlinkTime extends ActivityShabbat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_TIME;
    }

    @Override
    protected RelativeLayout setShabbatMainBlinkTime() {

        int[] shabbatblinkTime = getResources().getIntArray(R.array.shabbat_blink_time);
        int nrOptions = shabbatblinkTime.length;
        String[] t = new String[nrOptions];
        for(int i=0;i<nrOptions;i++) t[i] = Hex.formatTime(shabbatblinkTime[i]);

        final int mask = 0x0F;

        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(t);
        np.setMinValue(0);
        np.setMaxValue(nrOptions-1);
        np.setValue(Hex.find_loc(ee.shabbatBlinkTime(),shabbatblinkTime));
        np.setWrapSelectorWheel(false);
        // Only bits 0–3 of the entry are stored: an entry of 0x15 stores 5, so entries that differ
        // only above bit 3 save the same value.
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.shabbatBlinkTime(shabbatblinkTime[newVal] & mask));

        return setWdgRow(getString(R.string.SHABBAT_BLINK_TIME),np);
    }
}
