/*
 * For the SELECTED door, replaces the default row with a picker. Its last position stands for the
 * indDoor flag and its other positions are doorType values. Every other door gets the superclass
 * row, and changes are written to EEprom as the picker moves.
 */
package com.ixnetro.porte;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityPorte;
import com.ixnetro.EEprom;
import com.ixnetro.R;

import java.util.Locale;

public class SubActivityPorte_Selector extends ActivityPorte {

    /**
     * Reads and writes here go to the EEprom returned by getInstance(), held in this field rather
     * than in the inherited ee.
     */
    private final EEprom ee = EEprom.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_PORTE;
    }

    @Override
    protected RelativeLayout selectDoorType(int door) {

        if(SELECTED != door) return super.selectDoorType(door);

        String[] doorSelector = getResources().getStringArray(R.array.door_selector);
        int nrOptions = doorSelector.length;
        NumberPicker np = new NumberPicker(this);
        np.setDisplayedValues(doorSelector);
        np.setMinValue(0);
        np.setMaxValue(nrOptions-1);
        // The flag takes priority over the stored type: with four labels and indDoor 1, the picker
        // shows position 3 whatever doorType holds.
        if( ee.indDoor(door) == 1 ) {
            np.setValue(nrOptions - 1);
        } else {
            // The stored doorType is used as the index directly, so it must lie between 0 and
            // nrOptions - 2.
            np.setValue(ee.doorType(door));
        }
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Choosing the last position only sets the flag and leaves doorType as it was. Any
            // other position clears the flag and stores the position as the type; for example,
            // position 1 stores doorType 1.
            if(newVal == nrOptions-1) {
                ee.indDoor(door,1);
            } else {
                ee.indDoor(door,0);
                ee.doorType(door, newVal);
            }
        });
        return setWdgRow(String.format(Locale.getDefault()," %s %2d", getString(R.string.FLOOR), door),np);
    }
}
