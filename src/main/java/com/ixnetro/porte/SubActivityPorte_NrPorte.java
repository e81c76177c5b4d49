/*
 * Shows the door-count option as a picker over the door_nr_options labels. It starts at the stored
 * ee.optTwoDoors() index and writes each new position straight back through ee.optTwoDoors, with
 * no separate save when the activity pauses.
 */
package com.ixnetro.porte;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityPorte;
import com.ixnetro.R;

public class SubActivityPorte_NrPorte extends ActivityPorte {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_PORTE;
    }

    @Override
    protected RelativeLayout setDoorMode() {

        String[] doorNrOptions = getResources().getStringArray(R.array.door_nr_options);
        int nrOptions = doorNrOptions.length;
        int currMode = ee.optTwoDoors();
        // An out-of-range stored value falls back to the first option: with three labels, a stored
        // 5 or -1 shows position 0.
        if((currMode < 0) || (currMode >= nrOptions)) currMode = 0;

        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(doorNrOptions);
        np.setMinValue(0);
        np.setMaxValue(nrOptions-1);
        np.setValue(currMode);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.optTwoDoors(newVal));
        return setWdgRow(getString(R.string.DOORS_NR),np);
    }
}
