/*
 * Builds the admin row that chooses the current map from the map_values integer array. The picker
 * works on array positions rather than values: labels are the formatted values, the start position
 * comes from Hex.find_loc on ee.sigMap(), and onValueChange turns the chosen position back into a
 * value.
 */
package com.ixnetro.admin;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAdmin;
import com.ixnetro.ActivityId;
import com.ixnetro.Hex;
import com.ixnetro.R;

import java.util.Locale;

/** administration Activity setting current map ---------------------------- **/
public class SubActivityAdmin_setMAP extends ActivityAdmin implements NumberPicker.OnValueChangeListener {

    /**
     * Loaded in onCreate; setMAP and onValueChange both index into it, so they rely on onCreate
     * having run first.
     */
    private int[] MAP_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_ADMIN;
        MAP_TYPE = getResources().getIntArray(R.array.map_values);
    }

    @Override
    protected RelativeLayout setMAP() {
        int nM = MAP_TYPE.length;
        String[] mapTypes = new String[nM];
        for(int i=0; i<nM; i++) {
            // %2d pads to two characters, e.g. 5 becomes " 5" and 12 stays "12".
            mapTypes[i] = String.format(Locale.getDefault(), "%2d", MAP_TYPE[i]);
        }
        NumberPicker mapChoose = new NumberPicker(this);
        mapChoose.setDisplayedValues(mapTypes);
        mapChoose.setMinValue(0);
        // The range 0..nM-1 gives exactly one position per label.
        mapChoose.setMaxValue(nM-1);
        mapChoose.setValue(Hex.find_loc(ee.sigMap(), MAP_TYPE));
        mapChoose.setWrapSelectorWheel(false);
        mapChoose.setOnValueChangedListener(this);
        return setWdgRow(getString(R.string.ADMIN_MAP), mapChoose);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        logMsg(String.format(Locale.getDefault(), "newVal: %d", newVal));
        // Maps the position back to the value: with map_values {4, 8, 12}, newVal 2 passes 12.
        ee.sigMap(MAP_TYPE[newVal]);
    }
}
