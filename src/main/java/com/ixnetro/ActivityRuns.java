/*
 * Shows up and down run counters decoded from EEprom bytes, and lets the user clear or re-read
 * them over the shared Bluetooth object MainActivity.btObj. Clearing first asks for confirmation,
 * then sends a clear command, and re-reads once the user dismisses the sent notice. Re-reading
 * registers a MyHandler and writes a read request. The reply arrives as a message whose what
 * equals handlerState; it is stored as EEprom page 2, cached, and the list is rebuilt. The handler
 * is detached again in handleEErunsPage, so each request is matched with one handled reply.
 */
package com.ixnetro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class ActivityRuns extends AppCompatActivityLayer {
    private LinearLayout lL;

    /**
     * Tags messages for this screen's handler registration, and MyHandler ignores any other what
     * value.
     */
    private final int handlerState = 0x1188;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityName = ActivityRuns.class.getCanonicalName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runs);
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setTitle(getString(R.string.runs));
        setSupportActionBar(toolbar);

        ActionBar actBar = getSupportActionBar();
        if (actBar != null) {
            actBar.setDisplayHomeAsUpEnabled(true);
        }

        lL = findViewById(R.id.runs_linear_layout);
        Button button = findViewById(R.id.clear_runs_btn);
        button.setOnClickListener((View view) -> pushedClearRuns());
        button = findViewById(R.id.update_runs_btn);
        button.setOnClickListener((View view) -> pushedUpdateRuns());
        idCaller = R.id.activity_runs;
    }

    private void pushedClearRuns() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_yes_no_message).setTitle(R.string.dialog_clear_runs_title);
        // Only the positive button clears; the negative button just closes the dialog.
        builder.setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> clearRuns());
        builder.setNegativeButton(R.string.cancel, (DialogInterface dialog, int id) -> {
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void clearRuns() {
        // The command ends with CR LF and is turned into bytes with the platform default charset.
        final String msg = "CR\r\n";
        byte[] buffer = msg.getBytes();
        MainActivity.btObj.write(buffer);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_sent_message).setTitle(R.string.dialog_cleared_runs_title);
        // The reload runs only when this notice is dismissed, so the read request always follows
        // the clear command that has already been written.
        builder.setNegativeButton(R.string.ok, (DialogInterface dialog, int id) -> reloadRuns());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void pushedUpdateRuns() {
        reloadRuns();
    }

    private void buildWidgets() {
        EEprom ee = EEprom.getInstance();
        byte[] runs = ee.getRuns();
        ArrayList<RelativeLayout> wlr = new ArrayList<>(32);

        // Counter layout in runs: bytes 0-3 up total, 4-5 up since null, 6-9 down total, 10-11
        // down since null. Each counter is built most significant first, multiplying by 256 before
        // adding the next value.
        int UpTotRuns = 0;
        // For example, if Hex.Num gives 0, 1, 2, 3 for bytes 0 to 3, the total is
        // ((0*256+1)*256+2)*256+3 = 66051.
        for (int i = 0; i < 4; i++) {
            UpTotRuns = UpTotRuns * 256 + Hex.Num(runs, i);
        }
        int UpSinceNullRuns = 0;
        for (int i = 0; i < 2; i++) {
            UpSinceNullRuns = UpSinceNullRuns * 256 + Hex.Num(runs, i + 4);
        }
        int DownTotRuns = 0;
        for (int i = 0; i < 4; i++) {
            DownTotRuns = DownTotRuns * 256 + Hex.Num(runs, i + 6);
        }
        int DownSinceNullRuns = 0;
        for (int i = 0; i < 2; i++) {
            DownSinceNullRuns = DownSinceNullRuns * 256 + Hex.Num(runs, i + 10);
        }
        // A row labelled "-" with a null value acts as a separator between the up and down groups.
        wlr.add(setRow("-", null, false));
        wlr.add(setRow(getString(R.string.runs_up), null, false));
        // The label is indented by 10 spaces and padded to 32 characters, and the value is
        // right-aligned in 10 columns, so that all four counter values line up.
        wlr.add(setRow(String.format(Locale.getDefault(), "%10s%-32s", "", getString(R.string.TOTAL)), String.format(Locale.getDefault(), "%10d", UpTotRuns), false));
        wlr.add(setRow(String.format(Locale.getDefault(), "%10s%-32s", "", getString(R.string.SINCE_NULL)), String.format(Locale.getDefault(), "%10d", UpSinceNullRuns), false));
        wlr.add(setRow("-", null, false));
        wlr.add(setRow(getString(R.string.runs_down), null, false));
        wlr.add(setRow(String.format(Locale.getDefault(), "%10s%-32s", "", getString(R.string.TOTAL)), String.format(Locale.getDefault(), "%10d", DownTotRuns), false));
        wlr.add(setRow(String.format(Locale.getDefault(), "%10s%-32s", "", getString(R.string.SINCE_NULL)), String.format(Locale.getDefault(), "%10d", DownSinceNullRuns), false));
        for (RelativeLayout wl : wlr) {
            lL.addView(wl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // buildWidgets appends rows, so the list is cleared first to avoid duplicates on each
        // resume.
        lL.removeAllViews();
        buildWidgets();
    }

    private void handleEErunsPage(byte[] mbuf) {
        // Detaching before anything else means later messages no longer reach this activity. A
        // null buffer then leaves the screen as it was.
        MainActivity.btObj.setHandler(null, -1);
        if (mbuf == null) return;
        EEprom ee = EEprom.getInstance();
        ee.setEEpromPage(2, mbuf);
        ee.cacheEEpromPage(2);
        // The list is cleared and rebuilt from the EEprom singleton right after storing the page,
        // so the reply shows without waiting for a resume.
        lL.removeAllViews();
        buildWidgets();
    }

    private void reloadRuns() {
        // Any earlier registration is removed before the new handler is installed under
        // handlerState.
        MainActivity.btObj.setHandler(null, -1);
        MyHandler mHandler = new MyHandler(this);
        MainActivity.btObj.setHandler(mHandler, handlerState);
        final String msg = "R0240\r\n";
        MainActivity.btObj.write(msg);
    }

    static class MyHandler extends Handler {
        /**
         * A weak reference keeps a pending message from holding a finished activity; once the
         * activity is collected, get() returns null and the message is dropped.
         */
        private final WeakReference<ActivityRuns> mActivity;

        MyHandler(ActivityRuns activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActivityRuns activity = mActivity.get();
            if (activity != null) {
                if (msg.what == activity.handlerState) {
                    activity.handleEErunsPage((byte[]) msg.obj);
                }
            }
        }
    }
}
