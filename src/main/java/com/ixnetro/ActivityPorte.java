/*
 * Shows the door settings as a list of rows that is rebuilt from the EEprom singleton on every
 * resume. The door-type row always appears. The closed-door and engine switches appear only when
 * doorOption() is above zero. Per-floor selector rows appear only when two-door mode is 1 and
 * doorOption() is nonzero. Switch toggles write straight to EEprom, and the two-doors switch also
 * rebuilds the list. Tapping a row starts a sub-activity for a result; for floor rows, the floor
 * index goes through the static SELECTED field rather than the intent.
 */
package com.ixnetro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnetro.porte.SubActivityPorte_Selector;
import com.ixnetro.porte.SubActivityPorte_TipoPorte;
import com.ixnetro.porte.SubActivityPorte_motoreInserito;
import com.ixnetro.porte.SubActivityPorte_porteChiuse;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityPorte extends AppCompatActivityLayer {
    private LinearLayout lL;

    /**
     * These codes serve as row ids passed to setRow and are matched against the tapped view's id
     * in touchedText. Floor rows use SELECTOR plus the floor number, so SELECTOR must stay above
     * the other codes, because touchedText tests it last with >=.
     */
    private final static int SUB_ACTIVITY_PORTE_DOOR_CLOSED = 0x5003;
    private final static int SUB_ACTIVITY_PORTE_DOOR_ENGINE = 0x5004;
    private final static int SUB_ACTIVITY_PORTE_TIPOPORTE = 0x5002;
    private final static int SUB_ACTIVITY_PORTE_SELECTOR = 0x50F0;
    /**
     * Holds the floor index of the last tapped floor row, and is -1 until one is tapped; being
     * static, it is shared across instances and is never reset here.
     */
    protected static int SELECTED = -1;
    protected final EEprom ee = EEprom.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityName = ActivityPorte.class.getCanonicalName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_porte);
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setTitle(getString(R.string.doors));
        setSupportActionBar(toolbar);

        ActionBar actBar = getSupportActionBar();
        if (actBar != null) {
            actBar.setDisplayHomeAsUpEnabled(true);
        }

        lL = findViewById(R.id.doors_linear_layout);
        idCaller = R.id.activity_doors;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // buildWidgets only appends, so without clearing first every resume or two-doors toggle
        // would duplicate all rows.
        lL.removeAllViews();
        buildWidgets();
    }

    private void buildWidgets() {
        ArrayList<RelativeLayout> wlr = new ArrayList<>(32);
        wlr.add(setDoorType());
        // The switches need doorOption() above zero, while the floor rows below test only for
        // nonzero, so a negative option shows floor rows but no switches.
        if (ee.doorOption() > 0) {
            wlr.add(setOptPortaChiusa());
            wlr.add(setOptMotoreInserito());
        }
        wlr.add(setEmpty());
        wlr.add(setDoorMode());
        if (ee.optTwoDoors() == 1 && ee.doorOption() != 0) {
            // The bound is inclusive, so topFloor 3 adds four rows, for floors 0 to 3.
            for (int f = 0; f <= ee.topFloor(); f++) {
                wlr.add(selectDoorType(f));
            }
        }

        for (RelativeLayout wl : wlr) {
            lL.addView(wl);
        }
    }

    protected RelativeLayout setDoorType() {
        String str;
        String[] doorTypes = getResources().getStringArray(R.array.door_type_option);
        int dt = ee.doorOption();
        // An out-of-range stored option falls back to index 0; a value of 7 with a three-entry
        // array shows the first label instead of throwing.
        if (dt < 0 || dt >= doorTypes.length) dt = 0;
        str = doorTypes[dt];
        return setRow(SUB_ACTIVITY_PORTE_TIPOPORTE, getString(R.string.DOORS_TYPE), str, true);
    }

    protected RelativeLayout setOptPortaChiusa() {
        NKSwitch s = new NKSwitch(this, ee.closeDoor());
        s.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The value is written at once as 1 or 0 and the list is not rebuilt, because no other
            // row depends on it.
            ee.closeDoor(isChecked ? 1 : 0);
        });
        return setWdgRow(getString(R.string.SERVICE_DOOR_CLOSED), s);
    }

    protected RelativeLayout setOptMotoreInserito() {
        NKSwitch s = new NKSwitch(this, ee.doorEngine());
        s.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ee.doorEngine(isChecked ? 1 : 0);
        });
        return setWdgRow(getString(R.string.SERVICE_DOOR_ENGINE), s);
    }

    private RelativeLayout setEmpty() {
        // A spacer row with empty texts that is not marked clickable.
        return setRow("", "", false);
    }

    protected RelativeLayout setDoorMode() {
        NKSwitch s = new NKSwitch(this, ee.optTwoDoors());
        s.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ee.optTwoDoors(isChecked ? 1 : 0);
            // Calling onResume directly clears and rebuilds the list, so floor rows appear or
            // vanish as soon as the switch changes.
            onResume();
        });
        return setWdgRow(getString(R.string.DOORS_NR), s);
    }

    protected RelativeLayout selectDoorType(int floor) {
        String[] doorTypes = getResources().getStringArray(R.array.door_selector);
        String str;
        logMsg(String.format(Locale.getDefault(), "Floor [%d]  IND <%d>", floor, ee.indDoor(floor)));
        // An indDoor value of 1 overrides the stored door type with the fifth label. Otherwise
        // doorType() indexes the array directly, with no range check.
        if (ee.indDoor(floor) == 1) str = doorTypes[4];
        else {
            int type = ee.doorType(floor);
            str = doorTypes[type];
        }
        // Floor 2 gets row id 0x50F2 and a label with the floor number padded to two characters.
        return setRow(floor + SUB_ACTIVITY_PORTE_SELECTOR, String.format(Locale.getDefault(), "%s %2d", getString(R.string.FLOOR), floor), str, true);
    }

    @Override
    public void touchedText(View v) {
        Intent subintent = null;
        int code = v.getId();
        if (code == SUB_ACTIVITY_PORTE_DOOR_CLOSED) {
            subintent = new Intent(this, SubActivityPorte_porteChiuse.class);
        } else if (code == SUB_ACTIVITY_PORTE_DOOR_ENGINE) {
            subintent = new Intent(this, SubActivityPorte_motoreInserito.class);
        } else if (code == SUB_ACTIVITY_PORTE_TIPOPORTE) {
            subintent = new Intent(this, SubActivityPorte_TipoPorte.class);
        } else if (code >= SUB_ACTIVITY_PORTE_SELECTOR) {
            // Recovers the floor from the row id, so 0x50F3 minus 0x50F0 gives floor 3. The
            // request code is then collapsed to SELECTOR, so that all floor rows share one code.
            int f = code - SUB_ACTIVITY_PORTE_SELECTOR;
            subintent = new Intent(this, SubActivityPorte_Selector.class);
            SELECTED = f;
            code = SUB_ACTIVITY_PORTE_SELECTOR;
        }
        // An id matching no branch leaves subintent null, so nothing is launched.
        if (subintent != null) startActivityForResult(subintent, code);
    }
}
