/*
 * Shows the admin row for the board ID as a numeric text field pre-filled from the static
 * MainActivity.BoardId. When the activity pauses, it copies the edited text back into that static.
 */
package com.ixnetro.admin;

import android.os.Bundle;
import android.text.InputType;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityAdmin;
import com.ixnetro.ActivityId;
import com.ixnetro.MainActivity;
import com.ixnetro.PTREditText;
import com.ixnetro.R;

/** administration Activity setting Board ID ------------------------------- **/
public class SubActivityAdmin_setBoardId extends ActivityAdmin {
    
    /**
     * Created in setBoardId and read again in onPause, so onPause sees whatever the user typed in
     * between.
     */
    private PTREditText te;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_ADMIN;
    }

    @Override
    protected RelativeLayout setBoardId() {
        te = new PTREditText(this, "AAAAmmxx", InputType.TYPE_CLASS_NUMBER, 16);
        te.setText(MainActivity.BoardId);
        return setThinWdgRow(getString(R.string.ADMIN_BOARD_ID), te);
    }
    
    @Override
    protected void onPause() {
        // String.valueOf turns the field's text into the String type that MainActivity.BoardId
        // holds; the copy is made before super.onPause runs.
        MainActivity.BoardId = String.valueOf(te.getText());
        super.onPause();
    }
}
