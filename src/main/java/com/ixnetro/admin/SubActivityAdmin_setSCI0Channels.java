/*
 * Builds the admin row for the SCI0 channels option as a MyNumberPicker labelled from
 * sci0_options. It is set to the index from ee.channels() and hands each new index to
 * ee.channels(newVal).
 */
package com.ixnetro.admin;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAdmin;
import com.ixnetro.ActivityId;
import com.ixnetro.MyNumberPicker;
import com.ixnetro.R;

/** administration Activity setting SCI0 channels -------------------------- **/
public class SubActivityAdmin_setSCI0Channels extends ActivityAdmin {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_ADMIN;
    }

    @Override
    protected RelativeLayout setSCI0Channels() {
        String[] options = getResources().getStringArray(R.array.sci0_options);
        MyNumberPicker np = new MyNumberPicker(this, options);
        np.setValue(ee.channels());
        // Indices pass through unchanged, so the order of sci0_options fixes which stored value
        // each label stands for.
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.channels(newVal));
        return setWdgRow(getString(R.string.ADMIN_SCI0_CHANNELS), np);
    }
}
