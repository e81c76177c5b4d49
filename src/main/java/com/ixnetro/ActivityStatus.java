/*
 * Shows a scrolling text console for Bluetooth replies and diagnostic output. The debug button
 * registers a MyHandler under handlerDebugState, writes a debug command, and appends each reply
 * routed back to handleDebug. The EEprom button appends a status string from EEpacker. The send
 * button passes the whole console text to WhatsappInterface, and the clear button empties it.
 */
package com.ixnetro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ActivityStatus extends AppCompatActivityLayer {
    private TextView tv;
    private final EEprom ee = EEprom.getInstance();
    /**
     * These what codes pick the handler branch. Only handlerDebugState is registered in this
     * class.
     */
    private final int handlerState = 0x0910;
    private final int handlerDebugState = 0x0911;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityName = ActivityStatus.class.getCanonicalName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setTitle("Status");
        setSupportActionBar(toolbar);

        ActionBar actBar = getSupportActionBar();
        if (actBar != null) {
            actBar.setDisplayHomeAsUpEnabled(true);
        }

        tv = findViewById(R.id.status_text);
        // The movement method lets the TextView scroll, and touches are passed to the activity's
        // onTouchEvent, whose result is returned.
        tv.setMovementMethod(new ScrollingMovementMethod());
        tv.setOnTouchListener((View v, MotionEvent event) -> onTouchEvent(event));

        Button button = findViewById(R.id.clear_btn);
        button.setOnClickListener((View view) -> pushedButtonClear());
        button = findViewById(R.id.dbg_btn);
        button.setOnClickListener((View view) -> pushedButtonDebug());
        button = findViewById(R.id.eeprom_btn);
        button.setOnClickListener((View view) -> pushedButtonEEprom());
        button = findViewById(R.id.snd_btn);
        button.setOnClickListener((View view) -> pushedButtonSend());
        idCaller = R.id.activity_status;
    }

    private void showText(String str) {
        // Each entry ends with CR LF, so successive replies start on new lines.
        tv.append(str + "\r\n");
    }

    private void handleObj(byte[] mbuf) {
        String str;
        if (mbuf == null) {
            showText("null text");
            return;
        }
        // skip "AT" responses
        if (mbuf.length >= 2 && mbuf[0] == (byte) 'A' && mbuf[1] == (byte) 'T') return;
        // Bytes are decoded with the platform default charset.
        str = new String(mbuf);
        showText(str);
    }

    private void handleDebug(byte[] mbuf) {
        String str;
        if (mbuf == null) {
            showText("null text");
            return;
        }
        // Unlike handleObj, empty and one-byte buffers are dropped here rather than shown.
        if (mbuf.length < 2) return;
        if (mbuf[0] == (byte) 'A' && mbuf[1] == (byte) 'T') return;
        str = new String(mbuf);
        showText(str);
    }

    private void pushedButtonClear() {
        tv.setText("");
    }


    private void pushedButtonDebug() {
        // Without a Bluetooth object the button does nothing, not even the "Debug ..." line.
        if (MainActivity.btObj == null) return;
        final String msg = "DEBUG\n";
        showText("Debug ...");
        MyHandler mHandler = new MyHandler(this);
        // handleDebug never clears this registration, so it stays in place after the first reply.
        MainActivity.btObj.setHandler(mHandler, handlerDebugState);
        MainActivity.btObj.write(msg);
    }

    private void pushedButtonEEprom() {
        EEpacker ep = new EEpacker(this);
        String str = ep.getStatus();
        showText(str);
    }

    private void pushedButtonSend() {
        showText("send ...");
        WhatsappInterface wh = WhatsappInterface.getInstance();
        // The current console text is passed as is, including the "send ..." line just appended.
        wh.send(this, tv.getText());
    }

    static class MyHandler extends Handler {
        /**
         * A weak reference keeps a queued message from holding a finished activity; messages
         * arriving after collection are dropped.
         */
        private final WeakReference<ActivityStatus> mActivity;

        MyHandler(ActivityStatus activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActivityStatus activity = mActivity.get();
            if (activity != null) {
                if (msg.what == activity.handlerState) {
                    activity.handleObj((byte[]) msg.obj);
                } else if (msg.what == activity.handlerDebugState) {
                    activity.handleDebug((byte[]) msg.obj);
                }
            }
        }
    }
}
