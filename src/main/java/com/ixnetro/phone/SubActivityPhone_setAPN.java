/*
 * Edits the APN option as one text row. setAPN decodes the stored bytes into an edit field, and
 * onPause encodes the field's text back to bytes and hands them to ee.optAPN. te must therefore be
 * created by setAPN before the activity pauses.
 */
package com.ixnetro.phone;

import android.os.Bundle;
import android.text.InputType;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityId;
import com.ixnetro.ActivityPhone;
import com.ixnetro.PTREditText;

public class SubActivityPhone_setAPN extends ActivityPhone {

    private PTREditText te;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_PHONE;
    }

    @Override
    protected RelativeLayout setAPN() {
        // The stored bytes are decoded with the platform default charset. trim() then strips
        // leading and trailing characters up to U+0020, including any NUL padding.
        final String stored = new String(ee.optAPN());
        te = new PTREditText(this,"01234567890123456789012345678901", InputType.TYPE_CLASS_TEXT);
        te.setText(stored.trim());
        return setThinWdgRow("APN", te);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The text is encoded with the default charset and passed on whole, so its length is not
        // limited here.
        byte[] in = te.getText().toString().getBytes();
        logMsg(String.format("APN: <%s>", new String(in)));
        ee.optAPN(in);
    }
}
