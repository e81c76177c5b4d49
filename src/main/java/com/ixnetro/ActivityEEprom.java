/*
 * Reads memory pages from the device on request and prints the raw replies in a scrolling text
 * view. Sixteen buttons with ids 0 to 15 stand for pages. A tap sends an "R" command for that page
 * through MainActivity.btObj and registers a MyHandler under handlerDebugState. Replies come back
 * as messages whose what is 0xb911 and are passed to handleDebug, which appends them in 16-byte
 * lines.
 */
package com.ixnetro;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ActivityEEprom extends AppCompatActivityLayer implements View.OnClickListener {
	private TextView tv;

	/**
	 * Must equal the literal case in MyHandler.handleMessage, or replies are dropped.
	 */
	private final int handlerDebugState = 0xb911;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityName = ActivityEEprom.class.getCanonicalName();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_eeprom);
		Toolbar toolbar = findViewById(R.id.toolbar_layout);
		toolbar.setTitle("EEprom");
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {   // Enable the Up button
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		tv = findViewById(R.id.eeprom_text);
		tv.setMovementMethod(new ScrollingMovementMethod());
		tv.setOnTouchListener((v, event) ->
				onTouchEvent(event)
		);

		final Resources r = getResources();
		float bH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, r.getDisplayMetrics());
		float cH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());

		LinearLayout dp = findViewById(R.id.eeprom_selector_panel);

		// The loop index becomes the button id, and onClick uses that id as the page number.
		for (int i = 0; i < 16; i++) {
			MySelectorButton msb = new MySelectorButton(this);
			msb.setId(i);
			dp.addView(msb);                            // ADD BUTTON TO PANEL
			msb.setOnClickListener(this);

			final ViewGroup.LayoutParams blp = msb.getLayoutParams();
			blp.height = (int) bH;
			blp.width = (int) cH;
			msb.setLayoutParams(blp);                 // INSERT IN LAYOUT


		}

		logMsg(String.format(Locale.getDefault(), "h=%d,w=%d", dp.getLayoutParams().width, dp.getLayoutParams().height));

		final Button clearText = findViewById(R.id.clear_btn);
		clearText.setOnClickListener(view -> {
			pushedButtonClear();
		});


		idCaller = R.id.activity_eeprom;
	}

	@Override
	public void onClick(View view) {
		// Without a connection object the tap does nothing, and no text is added.
		if (MainActivity.btObj == null) return;
		int id = view.getId();
		int code = 0x40;

		// pages 8 to 14 are read in smaller blocks
		if (id > 0x7 && id < 0xf) {
			// Pages 8 to 14 inclusive ask for 0x20 instead of 0x40. Page 9 sends "R0920", page 15
			// sends "R0f40", and page 3 sends "R0340", since both fields are two-digit hex.
			code = 0x20;
		}

		logMsg(String.format("R%02x%02x", id, code));

		final String s = String.format(Locale.getDefault(), "\n@PAGE %02d", id);
		showText(s);

		Handler mh = new MyHandler(this);
		// The handler is registered before the write so that the reply to this command reaches
		// this screen.
		MainActivity.btObj.setHandler(mh, handlerDebugState);
		MainActivity.btObj.write(String.format("R%02x%02x\n",
				view.getId(),
				code));
	}

	private void showText(String s) {
		tv.append(s + "\r\n");
	}

	static class MyHandler extends Handler {
		/**
		 * A weak reference lets the activity be released while a message is still queued. A
		 * message that arrives afterwards is ignored.
		 */
		private final WeakReference<ActivityEEprom> mActivity;

		MyHandler(ActivityEEprom activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityEEprom activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case 0xb911:
						byte[] ret = (byte[]) msg.obj;
						activity.handleDebug(ret);
						break;
				}
			}
		}
	}

	/**
	 * A null reply prints a marker line. Replies shorter than two bytes, or starting with bytes
	 * 0x41 0x54, are skipped without output.
	 */
	private void handleDebug(byte[] b) {
		if (b == null) {
			showText("null text");
			return;
		} else if (b.length < 2)
			return;
		else if (b[0] == 0x41 && b[1] == 0x54) {
			return;
		}

		final int L = 16;
		final int length = b.length;
		int lm = length;
		int pos = 0;

		// Splits the reply into lines of at most 16 bytes: 40 bytes become lines of 16, 16 and 8.
		// Each chunk is decoded with the platform default charset.
		while (lm > 0) {
			int curl = Math.min(lm, L);
			byte[] hb = new byte[curl];
			System.arraycopy(b, pos, hb, 0, curl);
			String s = new String(hb);
			showText(s);
			pos += curl;
			lm -= curl;
		}
	}

	private void pushedButtonClear() {
		tv.setText("");
	}
}
