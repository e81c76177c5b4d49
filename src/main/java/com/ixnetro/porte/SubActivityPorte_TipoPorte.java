/*
 * Shows the door-type option as a picker over the door_type_option labels. It starts at
 * ee.doorOption() and stores each new position through ee.doorOption as soon as it changes. The
 * stored value is used directly as the picker index, so it must lie between 0 and the label count
 * minus one.
 */
package com.ixnetro.porte;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityPorte;
import com.ixnetro.R;

public class SubActivityPorte_TipoPorte extends ActivityPorte {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_PORTE;
    }

    @Override
    protected RelativeLayout setDoorType() {

        String[] doorTypeOption = getResources().getStringArray(R.array.door_type_option);
        int nrOptions = doorTypeOption.length;
        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(doorTypeOption);
        np.setMinValue(0);
        np.setMaxValue(nrOptions-1);
        np.setValue(ee.doorOption());
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.doorOption(newVal));
        return setWdgRow(getString(R.string.DOORS_TYPE),np);
    }
}
