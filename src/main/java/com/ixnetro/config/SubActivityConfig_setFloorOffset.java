/*
 * Builds the config row for the floor offset as a MyNumberPicker with six fixed labels "0" to "5".
 * It starts at ee.floorOffset() and passes each new index to ee.floorOffset(newVal).
 */
package com.ixnetro.config;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixnetro.ActivityConfig;
import com.ixnetro.ActivityId;
import com.ixnetro.MyNumberPicker;
import com.ixnetro.R;

/** Config activity setting the floor offset ---------------- **/
public class SubActivityConfig_setFloorOffset extends ActivityConfig {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idCaller = ActivityId.SUB_ACTIVITY_CONFIG;
    }

    @Override
    protected RelativeLayout setFloorOffset() {
        // Each label equals its own position, so the stored index is the offset shown; a larger
        // offset needs the next number appended.
        String[] levels = {"0", "1", "2", "3", "4", "5"};
        MyNumberPicker np = new MyNumberPicker(this, levels);
        np.setValue(ee.floorOffset());
        np.setOnValueChangedListener((picker, oldVal, newVal) -> ee.floorOffset(newVal));
        return setWdgRow(getString(R.string.CONFIG_FLOOR_OFFSET), np);
    }
}
