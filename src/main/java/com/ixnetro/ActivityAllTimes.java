/*
 * Builds the timer settings screen as a column of rows, rebuilt on every resume from values held
 * in the shared EEprom instance. Most rows look up the stored value in an integer resource table
 * through Hex.find_loc, format the matching entry and pass it to setRow together with one of the
 * SUB_ACTIVITY_TIME constants. Which rows appear depends on ee.doorOption(), ee.engType() and
 * ee.hasAutoReturn(). When a row is tapped, touchedText matches the view id against the same
 * constants and starts the matching sub-activity, using that id as the request code.
 */
package com.ixnetro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnetro.time.SubActivityTime_AutoReturn;
import com.ixnetro.time.SubActivityTime_BusyCar;
import com.ixnetro.time.SubActivityTime_DoorClosing;
import com.ixnetro.time.SubActivityTime_DoorOpening;
import com.ixnetro.time.SubActivityTime_Gong;
import com.ixnetro.time.SubActivityTime_KV;
import com.ixnetro.time.SubActivityTime_NextStartDelay;
import com.ixnetro.time.SubActivityTime_OleoAutoReturn;
import com.ixnetro.time.SubActivityTime_PV;
import com.ixnetro.time.SubActivityTime_SmallDelayEndOpen;
import com.ixnetro.time.SubActivityTime_SmallDelayStartOpen;
import com.ixnetro.time.SubActivityTime_setExclRes;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityAllTimes extends AppCompatActivityLayer {

	/**
	 * Each constant serves as both the row id given to setRow and the value touchedText compares
	 * view ids with, so the twelve values must stay distinct.
	 */
	private static final int SUB_ACTIVITY_TIME_KV_RUNNING = 0x7001;
	private static final int SUB_ACTIVITY_TIME_PV_RUNNING = 0x7002;
	private static final int SUB_ACTIVITY_TIME_BUSY_CAR = 0x7003;
	private static final int SUB_ACTIVITY_TIME_GONG = 0x7004;
	private static final int SUB_ACTIVITY_TIME_NEXT_START_DELAY = 0x7005;
	private static final int SUB_ACTIVITY_TIME_DOOR_OPENING = 0x7006;
	private static final int SUB_ACTIVITY_TIME_DOOR_CLOSING = 0x7007;
	private static final int SUB_ACTIVITY_TIME_SMALL_DELAY_START_OPEN = 0x7008;
	private static final int SUB_ACTIVITY_TIME_SMALL_DELAY_END_OPEN = 0x7009;
	private static final int SUB_ACTIVITY_TIME_AUTO_RETURN = 0x700a;
	private static final int SUB_ACTIVITY_TIME_OLEO_AUTO_RETURN = 0x700b;
	private static final int SUB_ACTIVITY_TIME_EXCL_RES = 0x700c;

	protected final EEprom ee = EEprom.getInstance();

	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ActivityName = ActivityAllTimes.class.getCanonicalName();

		setContentView(R.layout.activity_time);
		Toolbar toolbar = findViewById(R.id.toolbar_layout);
		toolbar.setTitle("Timers");
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {   // Enable the Up button
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		linearLayout = findViewById(R.id.time_linear_layout);

		idCaller = R.id.activity_time;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// buildWidgets adds every row again on each resume, including after a sub-activity
		// returns, so without this clear the rows would be duplicated.
		linearLayout.removeAllViews();    // IMPORTANT!!

		buildWidgets();
	}

	/**
	 * Rows are gathered in a list and added to the layout only at the end, so the order of the add
	 * calls below is the order shown on screen.
	 */
	private void buildWidgets() {
		boolean hasAutoReturn = ee.hasAutoReturn() == 1;

		ArrayList<RelativeLayout> tl = new ArrayList<>(32);

		tl.add(setKVTime());
		tl.add(setPVTime());
		tl.add(setBusyCarTime());
		tl.add(setGongTime());
		tl.add(setNextStartDelayTime());

		// Door timers appear only when doorOption is positive; at zero or below all four rows are
		// left out.
		if (ee.doorOption() > 0) {
			tl.add(setDoorOpeningTime());
			tl.add(setDoorClosingTime());
			tl.add(setSmallDelayStartOpenTime());
			tl.add(setSmallDelayEndOpenTime());
		}
		// The first matching branch wins. engType 0 with auto return gives a disabled "not
		// selected" row. Values below 3 (1, 2 or negative) with auto return give the editable row.
		// engType 3 gives the oleo row and 4 gives oleo plus exclusion, whatever hasAutoReturn is.
		// engType 5 with auto return gives the editable row. Any other engType with auto return
		// gives the disabled row, and without auto return no row is added (for example engType 2
		// with hasAutoReturn 0).
		if (hasAutoReturn && ee.engType() == 0) {
			tl.add(setAutoReturnTime(false));
		} else if (hasAutoReturn && ee.engType() < 3) {
			tl.add(setAutoReturnTime(true));
		} else if (ee.engType() == 3) {
			tl.add(setOleoAutoReturnTime());
		} else if (ee.engType() == 4) {
			tl.add(setOleoAutoReturnTime());
			tl.add(setExclRes());
		} else if (hasAutoReturn && ee.engType() == 5) {
			tl.add(setAutoReturnTime(true));
		} else if (hasAutoReturn) {
			tl.add(setAutoReturnTime(false));
		}


		for (RelativeLayout nl : tl)
			linearLayout.addView(nl);
	}
	
	/**
	 * Reads the stored time, snaps it to an entry of R.array.kv_time and shows that entry rather
	 * than the raw stored value. The methods that follow repeat this pattern with their own table
	 * and formatter.
	 */
	protected RelativeLayout setKVTime() {
		int[] table = getResources().getIntArray(R.array.kv_time);
		int pos = Hex.find_loc(ee.kvRunningTime(), table);
		String temp = Hex.formatTime(table[pos]);
		return setRow(SUB_ACTIVITY_TIME_KV_RUNNING, getString(R.string.KV_RUNNING_TIME), temp, true);
	}

	protected RelativeLayout setPVTime() {
		int[] table = getResources().getIntArray(R.array.pv_time);
		int pos = Hex.find_loc(ee.pvRunningTime(), table);
		String temp = Hex.formatTime(table[pos]);
		return setRow(SUB_ACTIVITY_TIME_PV_RUNNING, getString(R.string.PV_RUNNING_TIME), temp, true);
	}

	protected RelativeLayout setBusyCarTime() {
		int[] table = getResources().getIntArray(R.array.busy_time);
		int pos = Hex.find_loc(ee.stdBusyCar(), table);
		String temp = Hex.formatTime(table[pos]);
		return setRow(SUB_ACTIVITY_TIME_BUSY_CAR, getString(R.string.BUSY_CAR_TIME), temp, true);
	}

	protected RelativeLayout setGongTime() {
		int[] table = getResources().getIntArray(R.array.gong_times);
		int pos = Hex.find_loc(ee.gongTime(), table);
		// Gong, next-start delay, the two small delays and exclusion use formatDecTime, while the
		// remaining timers use formatTime.
		String temp = Hex.formatDecTime(table[pos]);
		return setRow(SUB_ACTIVITY_TIME_GONG, getString(R.string.GONG_TIME), temp, true);
	}

	protected RelativeLayout setNextStartDelayTime() {
		int[] table = getResources().getIntArray(R.array.next_start_delay);
		int pos = Hex.find_loc(ee.nextStartDelayTime(), table);
		String temp = Hex.formatDecTime(table[pos]);
		return setRow(SUB_ACTIVITY_TIME_NEXT_START_DELAY, getString(R.string.NEXT_START_DELAY_TIME), temp, true);
	}

	protected RelativeLayout setDoorOpeningTime() {
		int[] table = getResources().getIntArray(R.array.open_door_time);
		int pos = Hex.find_loc(ee.doorOpeningTime(), table);
		String temp = Hex.formatTime(table[pos]);
		return setRow(SUB_ACTIVITY_TIME_DOOR_OPENING, getString(R.string.DOOR_OPENING_TIME), temp, true);
	}

	protected RelativeLayout setDoorClosingTime() {
		int[] table = getResources().getIntArray(R.array.close_door_time);
		int pos = Hex.find_loc(ee.doorClosingTime(), table);
		String temp = Hex.formatTime(table[pos]);
		return setRow(SUB_ACTIVITY_TIME_DOOR_CLOSING, getString(R.string.DOOR_CLOSING_TIME), temp, true);
	}

	protected RelativeLayout setSmallDelayStartOpenTime() {
		int[] table = getResources().getIntArray(R.array.open_start_delay);
		int pos = Hex.find_loc(ee.smallDelayStartOpenTime(), table);
		String temp = Hex.formatDecTime(table[pos]);
		return setRow(SUB_ACTIVITY_TIME_SMALL_DELAY_START_OPEN, getString(R.string.SMALL_DELAY_START_OPEN_TIME), temp, true);
	}

	protected RelativeLayout setSmallDelayEndOpenTime() {
		int[] table = getResources().getIntArray(R.array.open_end_delay);
		int pos = Hex.find_loc(ee.smallDelayEndOpenTime(), table);
		String temp = Hex.formatDecTime(table[pos]);
		return setRow(SUB_ACTIVITY_TIME_SMALL_DELAY_END_OPEN, getString(R.string.SMALL_DELAY_END_OPEN_TIME), temp, true);
	}

	/**
	 * Returns the index of the last table entry not greater than val, or 0 when val is below every
	 * entry, which assumes the table is in ascending order. Example with {0, 5, 10}: val 7 counts
	 * 0 and 5, stops at 10, gives pos 2 and returns 1. val 12 gives pos 3 and returns 2. The
	 * caller reads table[pos], so the table must hold at least one entry.
	 */
	private int find_loc(int val, int[] table) {
		int pos = 0;
		for (int temp : table) {
			if (temp > val) break;
			pos++;
		}
		return (pos > 0) ? --pos : pos;
	}

	/**
	 * With enable false the row uses the setRow overload that takes no id, so touchedText has
	 * nothing to match and the row cannot open a sub-activity.
	 */
	protected RelativeLayout setAutoReturnTime(boolean enable) {
		int[] table = getResources().getIntArray(R.array.auto_return_time);
		if (!enable) {
			return setRow(getString(R.string.TIME_RETURN_DELAY), getString(R.string.NOT_SELECTED), true);
		} else {
			// This uses the class's own find_loc and not Hex.find_loc like the other rows.
			int pos = find_loc(ee.autoReturnTime(), table);
			String temp = Hex.formatTime(table[pos]);
			return setRow(SUB_ACTIVITY_TIME_AUTO_RETURN, getString(R.string.AUTO_RETURN_TIME), temp, true);
		}
	}

	protected RelativeLayout setOleoAutoReturnTime() {
		// Shown as the raw stored number without a table lookup, padded to three places: 5 becomes
		// "  5 min.".
		String temp = String.format(Locale.getDefault(), "%3d min.", ee.oleoAutoReturnTime());
		return setRow(SUB_ACTIVITY_TIME_OLEO_AUTO_RETURN, getString(R.string.OLEO_AUTO_RETURN_TIME), temp, true);
	}

	protected RelativeLayout setExclRes() {
		int[] table = getResources().getIntArray(R.array.time_excl_res);
		int pos = Hex.find_loc(ee.exclResTime(), table);
		String temp = Hex.formatDecTime(table[pos]);
		return setRow(SUB_ACTIVITY_TIME_EXCL_RES, getString(R.string.TIME_EXCL_RES), temp, true);
	}


	@Override
	public void touchedText(View view) {
		int id = view.getId();
		Intent i = null;

		if (id == SUB_ACTIVITY_TIME_KV_RUNNING) {
			i = new Intent(this, SubActivityTime_KV.class);
		} else if (id == SUB_ACTIVITY_TIME_PV_RUNNING) {
			i = new Intent(this, SubActivityTime_PV.class);
		} else if (id == SUB_ACTIVITY_TIME_BUSY_CAR) {
			i = new Intent(this, SubActivityTime_BusyCar.class);
		} else if (id == SUB_ACTIVITY_TIME_GONG) {
			i = new Intent(this, SubActivityTime_Gong.class);
		} else if (id == SUB_ACTIVITY_TIME_NEXT_START_DELAY) {
			i = new Intent(this, SubActivityTime_NextStartDelay.class);
		} else if (id == SUB_ACTIVITY_TIME_DOOR_OPENING) {
			i = new Intent(this, SubActivityTime_DoorOpening.class);
		} else if (id == SUB_ACTIVITY_TIME_DOOR_CLOSING) {
			i = new Intent(this, SubActivityTime_DoorClosing.class);
		} else if (id == SUB_ACTIVITY_TIME_SMALL_DELAY_START_OPEN) {
			i = new Intent(this, SubActivityTime_SmallDelayStartOpen.class);
		} else if (id == SUB_ACTIVITY_TIME_SMALL_DELAY_END_OPEN) {
			i = new Intent(this, SubActivityTime_SmallDelayEndOpen.class);
		} else if (id == SUB_ACTIVITY_TIME_AUTO_RETURN) {
			i = new Intent(this, SubActivityTime_AutoReturn.class);
		} else if (id == SUB_ACTIVITY_TIME_OLEO_AUTO_RETURN) {
			i = new Intent(this, SubActivityTime_OleoAutoReturn.class);
		} else if (id == SUB_ACTIVITY_TIME_EXCL_RES) {
			i = new Intent(this, SubActivityTime_setExclRes.class);
		}

		// The row id becomes the request code. Ids that match no constant leave i null, and
		// nothing is started.
		if (i != null) startActivityForResult(i, id);

	}
	
}
