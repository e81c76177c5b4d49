/*
 * Builds the admin row for the reservation option as a MyNumberPicker labelled from the no_yes
 * string array. It starts at ee.booking() and passes each newly selected index to
 * ee.booking(newVal).
 */
package com.ixnetro.admin;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAdmin;
import com.ixnetro.ActivityId;
import com.ixnetro.MyNumberPicker;
import com.ixnetro.R;

/** administration Activity setting option Reservation code ---------------- **/
public class SubActivityAdmin_setPrenotazione extends ActivityAdmin {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_ADMIN;
    }

    @Override
    protected RelativeLayout setPrenotazione() {
        String[] noYes = getResources().getStringArray(R.array.no_yes);
        MyNumberPicker np = new MyNumberPicker(this, noYes);
        np.setValue(ee.booking());
        // The index is stored unchanged, so reordering no_yes changes what every stored value
        // means.
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.booking(newVal));
        return setWdgRow(getString(R.string.ADMIN_RESERVATION), np);
    }
}
