/*
 * Streams text from the controller into a scrolling log view. Start registers a MyHandler on
 * MainActivity.btObj and sends DBGSTART, while Stop removes the handler and sends DBGSTOP. Clear
 * stops and empties the view, and Send passes the log text to WhatsappInterface. One selector
 * button per floor, from 0 to the EEprom's top floor, sends that floor as '@' plus two hex digits.
 * Incoming byte arrays are shown as lines, except those starting with "AT".
 */
package com.ixnetro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ActivityLogger extends AppCompatActivityLayer implements View.OnClickListener {

    private final EEprom eeprom = EEprom.getInstance();

    private TextView tv;
    /**
     * Codes MyHandler uses to choose between handleObj and handleDebug; pushedButtonStart
     * registers only handlerState.
     */
    private final int handlerState = 2320;
    private final int handlerDebugState = 2321;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityName = ActivityLogger.class.getCanonicalName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logger);
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setTitle("Logger");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tv = findViewById(R.id.logger_text);
        tv.setMovementMethod(new ScrollingMovementMethod());
        // Touches go to the activity's onTouchEvent; when that returns false the TextView still
        // handles them, so scrolling keeps working.
        tv.setOnTouchListener((view, motionEvent) -> onTouchEvent(motionEvent));
        LinearLayout selectorPanel = findViewById(R.id.logger_selector_panel);
        final int topFloor = eeprom.topFloor();
        for (int i = 0; i <= topFloor; i++) {
            MySelectorButton b = new MySelectorButton(this);
            // The button id is the floor number that onClick sends to the controller.
            b.setId(i);
            selectorPanel.addView(b);
            b.setOnClickListener(this);
        }
        // Start btn
        Button startBtn = findViewById(R.id.start_btn);
        startBtn.setOnClickListener(view -> pushedButtonStart());
        // stop btn
        Button stopBtn = findViewById(R.id.stop_btn);
        stopBtn.setOnClickListener(view -> pushedButtonStop());
        // clear btn
        Button clearBtn = findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(view -> pushedButtonClear());
        // snd btn
        Button sendBtn = findViewById(R.id.snd_btn);
        sendBtn.setOnClickListener(view -> pushedButtonSend());
        idCaller = R.id.activity_logger;
    }

    @Override
    public void onClick(View v) {
        logMsg(String.format("Clicked %02x", v.getId()));
        if (MainActivity.btObj == null) return;
        // For example floor 10 is sent as "@0a" followed by a newline.
        MainActivity.btObj.write(String.format("@%02x\n", v.getId()));
    }

    /**
     * Weak reference so queued messages do not keep a closed logger alive; they are dropped once
     * it is collected.
     */
    static class MyHandler extends Handler {
        private final WeakReference<ActivityLogger> mActivity;
        MyHandler(ActivityLogger activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ActivityLogger activity = mActivity.get();
            if (activity != null) {
                if (msg.what == activity.handlerState) {
                    activity.handleObj((byte[]) msg.obj);
                } else if(msg.what == activity.handlerDebugState) {
                    activity.handleDebug((byte[]) msg.obj);
                }
            }
        }
    }

    private void showText(String s) {
        tv.append(s + "\r\n");
    }

    private void handleObj(byte[] obj) {
        if(obj == null) {
            showText("null text");
            return;
        }
        // Lines beginning with "AT" are skipped; arrays shorter than two bytes are still shown.
        if(obj.length >= 2 && obj[0] == (byte)'A' && obj[1] == (byte)'T') {
            return;
        }
        // Decodes with the platform's default charset.
        String s = new String(obj);
        showText(s);
    }

    private void handleDebug(byte[] obj) {
        if(obj == null) {
            showText("null text");
            return;
        }
        // Unlike handleObj, arrays under two bytes are dropped here too.
        if(obj.length < 2) {
            return;
        }
        if(obj[0] == (byte)'A' && obj[1] == (byte)'T') {
            return;
        }
        String s = new String(obj);
        showText(s);
    }

    private void pushedButtonStart() {
        if (MainActivity.btObj == null) return;
        showText("start ...");
        MyHandler myHandler = new MyHandler(this);
        MainActivity.btObj.setHandler(myHandler, handlerState);
        MainActivity.btObj.write("DBGSTART\n".getBytes());
    }

    private void pushedButtonStop() {
        if(MainActivity.btObj != null) {
            // Clearing the handler before DBGSTOP keeps further replies out of the view; "stop
            // ..." is shown even without a connection.
            MainActivity.btObj.setHandler(null, -1);
            MainActivity.btObj.write("DBGSTOP\n".getBytes());
        }
        showText("stop ...");
    }

    private void pushedButtonClear() {
        // Stops logging first so no new text arrives after the view is emptied.
        pushedButtonStop();
        tv.setText("");
    }

    private void pushedButtonSend() {
        showText("send ...");
        WhatsappInterface wsAppInterface = WhatsappInterface.getInstance();
        wsAppInterface.send(this, tv.getText());
    }
}
