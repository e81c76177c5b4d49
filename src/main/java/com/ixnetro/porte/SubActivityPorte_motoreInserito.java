/*
 * Shows the door-engine option as a picker over the no_yes labels, starting at the stored
 * ee.doorEngine() value. That value is the index, so it must be between 0 and the label count
 * minus one, and every move of the wheel is stored back through ee.doorEngine immediately.
 */
package com.ixnetro.porte;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityPorte;
import com.ixnetro.R;

public class SubActivityPorte_motoreInserito extends ActivityPorte {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records SUB_ACTIVITY_SERVIZI as the caller id, the same value the closed-door screen
        // sets.
        idCaller = ActivityId.SUB_ACTIVITY_SERVIZI;
    }

    @Override
    protected RelativeLayout setOptMotoreInserito() {

        String[] no_yes = getResources().getStringArray(R.array.no_yes);
        int nrOptions = no_yes.length;
        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(no_yes);
        np.setMinValue(0);
        np.setMaxValue(nrOptions-1);
        np.setValue(ee.doorEngine());
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.doorEngine(newVal));
        return setWdgRow(getString(R.string.SERVICE_DOOR_ENGINE),np);
    }
}
