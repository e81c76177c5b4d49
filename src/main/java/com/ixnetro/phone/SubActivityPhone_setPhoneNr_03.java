/*
 * Edits phone number slot 3. setPhoneNr_03 gets the field from execPhone, and onPause writes its
 * text back as bytes through ee.phoneNr. The row must be built before the activity pauses.
 */
package com.ixnetro.phone;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityPhone;
import com.ixnetro.PTREditText;

public class SubActivityPhone_setPhoneNr_03 extends ActivityPhone {
    /**
     * The same index goes to execPhone and to ee.phoneNr, so the text is loaded from and saved to
     * one slot.
     */
    private final int currNumber = 3;
    private PTREditText te;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_PHONE;
    }

    @Override
    protected RelativeLayout setPhoneNr_03() {
        te = execPhone(currNumber);
        return setThinWdgRow("Phone Nr", te);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String tev = te.getText().toString();
        // The text is encoded with the platform default charset and stored without logging.
        byte[] in = tev.getBytes();
        ee.phoneNr(currNumber,in);
    }
}
