/*
 * Shows the closed-door option as a no/yes picker. It starts from ee.closeDoor() and writes each
 * new position back through ee.closeDoor while the picker moves, with nothing left to save on
 * pause.
 */
package com.ixnetro.porte;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityPorte;
import com.ixnetro.R;

public class SubActivityPorte_porteChiuse extends ActivityPorte {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_SERVIZI;
    }

    @Override
    protected RelativeLayout setOptPortaChiusa() {

        int currMode = ee.closeDoor();
        String[] no_yes = getResources().getStringArray(R.array.no_yes);
        int nrOptions = no_yes.length;
        // Only values at or above the label count are reset: with two labels, a stored 2 becomes 0
        // and a stored 1 is shown as is.
        if(currMode >= nrOptions) currMode = 0;

        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(no_yes);
        np.setMinValue(0);
        np.setMaxValue(nrOptions-1);
        np.setValue(currMode);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal) ->ee.closeDoor(newVal));
        return setWdgRow(getString(R.string.SERVICE_DOOR_CLOSED) ,np);
    }
}
