/*
 * Lists each known controller error with its counter from the cached errors page, and lets the
 * user clear or re-read that page over the shared Bluetooth link in MainActivity.btObj. Clearing
 * builds a 64-byte page of '0' characters and frames it in shipPage_01 before writing it. The
 * confirmation dialog's OK then calls reloadErrs, which registers a MyHandler under
 * errHandlerState and sends a read request. The reply reaches handleErrsCleared, which checks it
 * is 64 bytes, stores it as EEprom page 1 and rebuilds the rows.
 */
package com.ixnetro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

public class ActivityErrs extends AppCompatActivityLayer {

    /**
     * Message code that reloadErrs registers with btObj and MyHandler compares against msg.what;
     * other codes are ignored.
     */
    private final int errHandlerState = 600133;

    private LinearLayout errorsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityName = ActivityErrs.class.getCanonicalName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errs);
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setTitle(getString(R.string.errs));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        errorsLayout = findViewById(R.id.errs_linear_layout);
        Button erase_errors_btn = findViewById(R.id.clear_err_btn);
        erase_errors_btn.setOnClickListener(view -> pushedClearErrors());
        Button reload_errors_btn = findViewById(R.id.reload_err_btn);
        reload_errors_btn.setOnClickListener(view -> reloadErrs());
        idCaller = R.id.activity_errs;
    }

    /**
     * Only the positive button writes the cleared page; Cancel does nothing.
     */
    private void pushedClearErrors() {
        AlertDialog.Builder alert_dialog_builder_01 = new AlertDialog.Builder(this);
        alert_dialog_builder_01.setMessage(R.string.dialog_yes_no_message)
                .setTitle(R.string.dialog_clear_errs_title);
        alert_dialog_builder_01.setPositiveButton(R.string.ok, (dialog, id) -> clearPage01());
        alert_dialog_builder_01.setNegativeButton(R.string.cancel, (dialog, id) -> {

        });
        AlertDialog alert_dialog_01 = alert_dialog_builder_01.create();
        alert_dialog_01.show();
    }

    private void clearPage01() {
        // Every byte is the ASCII character '0', not the value zero.
        byte clearedPage[] = new byte[64];
        for (int i = 0; i < 64; i++) {
            clearedPage[i] = '0';
        }
        shipPage_01(clearedPage);
    }

    /**
     * Holds the activity through a WeakReference so queued replies do not keep a finished activity
     * alive; messages arriving after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<ActivityErrs> mActivity;
        MyHandler(ActivityErrs activity) {
            mActivity = new WeakReference<ActivityErrs>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ActivityErrs activity = mActivity.get();
            if (activity != null) {
                if (msg.what == activity.errHandlerState) {
                    activity.handleErrsCleared((byte[]) msg.obj);
                }
            }
        }
    }

    private void buildWidgets() {
        RelativeLayout row;
        EEerrs eeerrs = EEerrs.getInstance(this);
        EEprom eeprom = EEprom.getInstance();
        // Each pair's second value is a position in this page read through Hex.Num; pairs whose
        // position is null get no row.
        byte[] errorsPage = eeprom.getErrors();
        Vector<Pair<String, Integer>> errors = eeerrs.getAllErrors();
        int error;
        ArrayList<RelativeLayout> layouts = new ArrayList<>(32);
        for (int i = 0; i < errors.size(); ++i) {
            Pair<String,Integer> pair1 = errors.elementAt(i);
            if (pair1.second != null) {
                error = Hex.Num(errorsPage, pair1.second);
                row = setRow(String.format(Locale.getDefault(), "%s", pair1.first),
                        String.format(Locale.getDefault(), "%d", error), false);
                layouts.add(row);
            }
        }
        for (RelativeLayout r : layouts) {
            errorsLayout.addView(r);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps rows from being duplicated each time the screen returns.
        errorsLayout.removeAllViews();
        buildWidgets();
    }

    private void shipPage_01(byte[] data_in) {
        // Bytes 0-2 are 'S', '0' and the hex digit for page 1, bytes 3-66 carry the page padded
        // with spaces, and 67-68 are CR LF; a 64-byte page fills 3-66 exactly, while a 10-byte
        // page is padded from 13 to 66.
        byte[] data_out = new byte[69];
        int length = data_in.length;
        // Longer input would overrun the data bytes, so nothing is written and no dialog appears.
        if(length > 64) return;
        int k = 0;
        data_out[k++] = (byte)'S'; // start sequence
        data_out[k++] = (byte)'0';
        data_out[k++] = Hex.toHexAscii(1);
        for(int i = 0; i < length; i++)
            data_out[k++] = data_in[i];
        for(int i = k; i < 67; i++)
            data_out[k++] = (byte)' ';
        data_out[67] = (byte)'\r';
        data_out[68] = (byte)'\n';
        MainActivity.btObj.write(data_out);
        AlertDialog.Builder alert_dialog_builder_01 = new AlertDialog.Builder(this);
        alert_dialog_builder_01.setMessage(R.string.dialog_sent_message)
                .setTitle(R.string.dialog_cleared_errs_title);
        // OK re-reads the page so the list shows what the device now holds.
        alert_dialog_builder_01.setNegativeButton(R.string.ok, (dialog, id) -> reloadErrs());
        AlertDialog alert_dialog_01 = alert_dialog_builder_01.create();
        alert_dialog_01.show();
    }

    /**
     * Logs and returns null when data is null or not exactly 64 bytes; otherwise returns the
     * printable form, which callers use only as a pass/fail signal.
     */
    private StringBuilder dataCheck(byte[] data, String message) {
        StringBuilder sb;
        if(data == null) {
            String msg = String.format(Locale.getDefault(),
                    "%-12s" + ": " + "<<%s>> " + " %s ",
                    "ERROR", "text is null", message);
            logMsg(msg);
            return null;
        }
        final int BYTES_PAGE = 64;
        if(data.length != BYTES_PAGE) {
            sb = Hex.buildPrintable(data);
            String msg = String.format(Locale.getDefault(),
                    "%-12s" + ": " + "%s <<%s>> " + "%s",
                    "ERROR",
                    "missing length",
                    sb.toString(),
                    message);
            logMsg(msg);
            return null;
        }
        sb = Hex.buildPrintable(data);
        return sb;
    }

    private void handleErrsCleared(byte[] obj) {
        // Detaches first so later incoming data is not routed here again.
        MainActivity.btObj.setHandler(null, -1);
        // This frame's line number only tags any error that dataCheck logs.
        final StackTraceElement t = Thread.currentThread().getStackTrace()[2];
        final String message = String.format(Locale.getDefault(), "at line %d ", t.getLineNumber());
        StringBuilder sb = dataCheck(obj, message);
        // A rejected reply leaves the cached page unchanged, but the rows are rebuilt either way.
        if(sb != null) {
            EEprom eeprom = EEprom.getInstance();
            eeprom.setEEpromPage(1, obj);
            eeprom.cacheEEpromPage(1);
        }
        errorsLayout.removeAllViews();
        buildWidgets();
    }

    /**
     * The handler is registered before the request is written so the reply is routed to
     * handleErrsCleared.
     */
    private void reloadErrs() {
        MyHandler myHandler = new MyHandler(this);
        MainActivity.btObj.setHandler(myHandler, errHandlerState);
        MainActivity.btObj.write("R0140\r\n");
    }
}
