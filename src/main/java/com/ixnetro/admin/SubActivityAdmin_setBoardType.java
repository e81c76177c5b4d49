/*
 * Builds the admin row for the board type as a MyNumberPicker labelled from the board_type string
 * array. It starts at the index returned by ee.boardType() and hands every change straight to
 * ee.boardType(newVal).
 */
package com.ixnetro.admin;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAdmin;
import com.ixnetro.ActivityId;
import com.ixnetro.MyNumberPicker;
import com.ixnetro.R;

/** administration Activity setting Board Type ----------------------------- **/
public class SubActivityAdmin_setBoardType extends ActivityAdmin {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_ADMIN;
    }

    @Override
    protected RelativeLayout setBoardType() {
        String[] boardTypes = getResources().getStringArray(R.array.board_type);
        MyNumberPicker np = new MyNumberPicker(this, boardTypes);
        np.setValue(ee.boardType());
        // The picker index is stored as is, so position i in board_type always corresponds to
        // stored value i.
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.boardType(newVal));
        return setWdgRow(getString(R.string.ADMIN_BOARD_TYPE), np);
    }

}
