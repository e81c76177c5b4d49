/*
 * Shows the controller's recent-errors list from the cached last-errors page, pairing each stored
 * error index with its name from EElast and rebuilding the rows whenever the screen resumes.
 */
package com.ixnetro;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

public class ActivityLastErrs extends AppCompatActivityLayer {

    private LinearLayout lastErrsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityName = ActivityLastErrs.class.getCanonicalName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_errs);
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setTitle(getString(R.string.last_errs));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        lastErrsLayout = findViewById(R.id.last_errs_linear_layout);
        idCaller = R.id.activity_last_errs;
    }

    private void buildWidgets() {
        RelativeLayout row;
        EElast eelast = EElast.getInstance(this);
        EEprom eeprom = EEprom.getInstance();
        ArrayList<RelativeLayout> layouts = new ArrayList<>(32);
        byte[] lastErrorsPage = eeprom.getLastErrors();
        Vector<Pair<String, Integer>> errors = eelast.getLastErrors();
        Pair<String,Integer> pair1;
        // A blank first row sits above the entries.
        row = setRow(" ", null, false);
        layouts.add(row);
        // The page holds at most 16 entries of two values each, the error index at 2*i and the run
        // number at 2*i+1; the loop stops at the first zero index or at an index past the end of
        // the name list.
        for(int i = 0; i < 16; ++i) {
            int error_index = Hex.Num(lastErrorsPage, 2 * i);
            if(error_index == 0)
                break;
            if(error_index >= errors.size()) {
                break;
            }
            int run_n = Hex.Num(lastErrorsPage, 2 * i + 1);
            pair1 = errors.elementAt(error_index);
            if(pair1.second != null) {
                // The label shows the code as two hex digits, e.g. 10 becomes [0a]; a run number
                // above 15 leaves the second column empty, otherwise 3 shows as the floor
                // abbreviation followed by "  3".
                row = setRow(
                        String.format("[%02x] %s", pair1.second, pair1.first),
                        run_n > 15 ? null : String.format(Locale.getDefault(),
                                "%s %3d", getString(R.string.floor_abbr), run_n),
                        false
                );
                layouts.add(row);
            }
        }
        for (RelativeLayout r : layouts) {
            lastErrsLayout.addView(r);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastErrsLayout.removeAllViews();
        buildWidgets();
    }
}
