/*
 * Edits phone number slot 1. setPhoneNr_01 gets the field for that slot from the inherited
 * execPhone. onPause writes the text back as bytes through ee.phoneNr, so the row must be built
 * before the activity pauses.
 */
package com.ixnetro.phone;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityPhone;
import com.ixnetro.PTREditText;

public class SubActivityPhone_setPhoneNr_01 extends ActivityPhone {
    /**
     * The same index goes to execPhone and to ee.phoneNr, so the text is loaded from and saved to
     * one slot.
     */
    private final int currNumber = 1;
    private PTREditText te;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_PHONE;
    }

    @Override
    protected RelativeLayout setPhoneNr_01() {
        te = execPhone(currNumber);
        return setThinWdgRow("Phone Nr", te);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String tev = te.getText().toString();
        // The text is encoded with the platform default charset; the bytes are logged and stored
        // unchanged.
        byte[] in = tev.getBytes();
        logMsg(String.format("Phone_01: <%s>", new String(in)));
        ee.phoneNr(currNumber,in);
    }

}
