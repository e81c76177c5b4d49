/*
 * Builds the configuration screen as a column of rows, rebuilt on every resume from the shared
 * EEprom instance. Rows for language, machine type, gong options and the numeric settings show the
 * stored value and, when tapped, open a sub-activity through touchedText. All of them share the
 * single request code SUB_ACTIVITY_CONFIG_REQ. Switch rows write their new state straight into ee
 * from their listener. The auto-return switch also rebuilds the list, because another row depends
 * on it.
 */
package com.ixnetro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnetro.config.SubActivityConfig_AutoReturnFloor;
import com.ixnetro.config.SubActivityConfig_ErrorsAllowed;
import com.ixnetro.config.SubActivityConfig_MainFloor;
import com.ixnetro.config.SubActivityConfig_TopFloor;
import com.ixnetro.config.SubActivityConfig_optGong;
import com.ixnetro.config.SubActivityConfig_setEngType;
import com.ixnetro.config.SubActivityConfig_setFloorOffset;
import com.ixnetro.config.SubActivityConfig_setLangType;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityConfig extends AppCompatActivityLayer {

	private static final int SUB_ACTIVITY_CONFIG_ENG_TYPE = 0x2001;
	private static final int SUB_ACTIVITY_CONFIG_TOP_FLOOR = 0x2002;
	private static final int SUB_ACTIVITY_CONFIG_MAIN_FLOOR = 0x2003;

	private static final int SUB_ACTIVITY_CONFIG_ERRORS_ALLOWED = 0x2005;
	private static final int SUB_ACTIVITY_CONFIG_FLOOR_OFFSET = 0x2006;
	private static final int SUB_ACTIVITY_CONFIG_LANG_TYPE = 0x2007;
	private static final int SUB_ACTIVITY_CONFIG_AUTO_RETURN_FLOOR = 0x2008;
	private static final int SUB_ACTIVITY_CONFIG_OPT_GONG = 0x2009;
	private static final int SUB_ACTIVITY_CONFIG_REQ = 0x21ff;

	protected final EEprom ee = EEprom.getInstance();

	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate here, unlike ActivityAllTimes, which assigns it afterwards.
		ActivityName = ActivityConfig.class.getCanonicalName();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_config);
		Toolbar toolbar = findViewById(R.id.toolbar_layout);
		toolbar.setTitle(getString(R.string.config));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {   // Enable the Up button
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		linearLayout = findViewById(R.id.config_linear_layout);

		idCaller = R.id.activity_config;
	}

	@Override
	protected void onResume() {
		super.onResume();

		logMsg("onResume");

		// Every resume rebuilds all rows, and the auto-return switch calls onResume directly, so
		// clearing first keeps rows from being added twice.
		linearLayout.removeAllViews();

		buildWidgets();
	}

	private void buildWidgets() {
		ArrayList<RelativeLayout> tl = new ArrayList<>(32);

		tl.add(setLangType());
		tl.add(setEngType());
		// The low-speed resistance switch is offered only for engType 1, and the floor offset row
		// below only when optSCI0 is non-zero.
		if (ee.engType() == 1) tl.add(setOptResPV());
		tl.add(setTopFloor());
		tl.add(setMainFloor());
		tl.add(setErrorsAllowed());

		if (ee.optSCI0() != 0) {
			tl.add(setFloorOffset());
		}

		tl.add(setOptHasAutoReturn());
		// The return floor row depends on hasAutoReturn, which setOptHasAutoReturn can change at
		// runtime.
		if (ee.hasAutoReturn() == 1) tl.add(setReturnFloor());

		tl.add(setOptHandicap());

		tl.add(setBusySensor());
		tl.add(setManOnBoard());
		tl.add(setFireProtection());

		tl.add(setIspSpeed());
		tl.add(setGongOptions());

		for (RelativeLayout nl : tl) {
			linearLayout.addView(nl);
		}

	}

	/**
	 * An out-of-range index falls back to 0 and is written back to ee, so the stored value is
	 * corrected as a side effect of drawing the screen. For example, a stored 5 with three names
	 * shows and stores 0. Values already in range are written back unchanged.
	 */
	protected RelativeLayout setLangType() {
		int index = ee.langType();
		String[] table = getResources().getStringArray(R.array.lang_type);

		if (index >= table.length || index < 0)
			index = 0;
		ee.langType(index);

		return setRow(SUB_ACTIVITY_CONFIG_LANG_TYPE, getString(R.string.CONFIG_LANG_TYPE), table[index], true);
	}

	protected RelativeLayout setEngType() {
		int index = ee.engType();
		String[] table = getResources().getStringArray(R.array.eng_type);
		if (index >= table.length || index < 0)
			index = 0;
		ee.engType(index);
		return setRow(SUB_ACTIVITY_CONFIG_ENG_TYPE, getString(R.string.CONFIG_ENG_TYPE), table[index], true);
	}

	protected RelativeLayout setTopFloor() {
		// Shown one higher than the stored value: a stored 7 displays as "  8". The main floor
		// below is shown as stored.
		String temp = String.format(Locale.getDefault(), "%3d", ee.topFloor() + 1);
		return setRow(SUB_ACTIVITY_CONFIG_TOP_FLOOR, getString(R.string.CONFIG_TOP_FLOOR), temp, true);
	}

	protected RelativeLayout setMainFloor() {
		String temp = String.format(Locale.getDefault(), "%3d", ee.mainFloor());
		return setRow(SUB_ACTIVITY_CONFIG_MAIN_FLOOR, getString(R.string.CONFIG_MAIN_FLOOR), temp, true);
	}

	protected RelativeLayout setErrorsAllowed() {
		String temp = String.format(Locale.getDefault(), "%3d", ee.errorsAllowed());
		return setRow(SUB_ACTIVITY_CONFIG_ERRORS_ALLOWED, getString(R.string.CONFIG_ERRORS_ALLOWED), temp, true);
	}

	protected RelativeLayout setFloorOffset() {
		String temp = String.format(Locale.getDefault(), "%3d", ee.floorOffset());
		return setRow(SUB_ACTIVITY_CONFIG_FLOOR_OFFSET, String.format("%s", getString(R.string.CONFIG_FLOOR_OFFSET)), temp, true);
	}

	private RelativeLayout setOptHasAutoReturn() {
		NKSwitch nks = new NKSwitch(this, ee.hasAutoReturn());
		// Calling onResume after storing the new flag rebuilds the list, so the return floor row
		// appears or disappears at once.
		nks.setOnCheckedChangeListener((compoundButton, isChecked) -> {
					ee.hasAutoReturn(isChecked ? 1 : 0);
					onResume();
				}
		);
		return setWdgRow(getString(R.string.SERVICE_HAS_AUTO_RETURN), nks);
	}

	protected RelativeLayout setReturnFloor() {
		String temp = String.format(Locale.getDefault(), "%3d", ee.autoReturnFloor());
		return setRow(SUB_ACTIVITY_CONFIG_AUTO_RETURN_FLOOR, getString(R.string.SERVICE_AUTO_RETURN_FLOOR), temp, true);
	}

	private RelativeLayout setOptResPV() {
		NKSwitch nks = new NKSwitch(this, ee.hasResForLowSpeed());
		nks.setOnCheckedChangeListener((compoundButton, isChecked) ->
				ee.hasResForLowSpeed(isChecked ? 1 : 0));
		return setWdgRow(getString(R.string.SERVICE_HAS_RES_FOR_LOW_SPEED), nks);
	}

	private RelativeLayout setOptHandicap() {
		NKSwitch nks = new NKSwitch(this, ee.handicapService());
		nks.setOnCheckedChangeListener((compoundButton, isChecked) ->
				ee.handicapService(isChecked ? 1 : 0));
		return setWdgRow(getString(R.string.SERVICE_HANDICAP), nks);
	}

	private RelativeLayout setBusySensor() {
		NKSwitch nks = new NKSwitch(this, ee.hasIKO());
		nks.setOnCheckedChangeListener((compoundButton, isChecked) ->
				ee.hasIKO(isChecked ? 1 : 0));
		return setWdgRow(getString(R.string.SERVICE_HAS_IKO), nks);
	}

	private RelativeLayout setManOnBoard() {
		NKSwitch nks = new NKSwitch(this, ee.manOnBoard());
		nks.setOnCheckedChangeListener((compoundButton, isChecked) ->
				ee.manOnBoard(isChecked ? 1 : 0));
		return setWdgRow(getString(R.string.SERVICE_MAN_ON_BOARD), nks);
	}

	private RelativeLayout setFireProtection() {
		NKSwitch nks = new NKSwitch(this, ee.fireProtection());
		nks.setOnCheckedChangeListener((compoundButton, isChecked) ->
				ee.fireProtection(isChecked ? 1 : 0));
		return setWdgRow(getString(R.string.SERVICE_FIRE_PROTECTION), nks);
	}

	private RelativeLayout setIspSpeed() {
		// Unlike the other switches, both the state passed in and the value written are inverted:
		// a stored ispSpeed of 1 builds the switch from 0, and checking it stores 0.
		NKSwitch nks = new NKSwitch(this, 1 - ee.ispSpeed());
		nks.setOnCheckedChangeListener((compoundButton, isChecked) ->
				ee.ispSpeed(isChecked ? 0 : 1));
		return setWdgRow(getString(R.string.SERVICE_ISP_SPEED), nks);
	}

	protected RelativeLayout setGongOptions() {
		int index = ee.optGong();
		String[] table = getResources().getStringArray(R.array.gong_options);
		// Only the upper bound is checked, and the fallback 0 is used for display but not written
		// back to ee, unlike setLangType and setEngType.
		if (index >= table.length) index = 0;
		return setRow(SUB_ACTIVITY_CONFIG_OPT_GONG, getString(R.string.SERVICE_OPT_GONG), table[index], true);
	}


	@Override
	public void touchedText(View view) {
		int id = view.getId();
		Intent i = null;

		if (id == SUB_ACTIVITY_CONFIG_LANG_TYPE) {
			i = new Intent(this, SubActivityConfig_setLangType.class);
		} else if (id == SUB_ACTIVITY_CONFIG_ENG_TYPE) {
			i = new Intent(this, SubActivityConfig_setEngType.class);
		} else if (id == SUB_ACTIVITY_CONFIG_TOP_FLOOR) {
			i = new Intent(this, SubActivityConfig_TopFloor.class);
		} else if (id == SUB_ACTIVITY_CONFIG_MAIN_FLOOR) {
			i = new Intent(this, SubActivityConfig_MainFloor.class);
		} else if (id == SUB_ACTIVITY_CONFIG_ERRORS_ALLOWED) {
			i = new Intent(this, SubActivityConfig_ErrorsAllowed.class);
		} else if (id == SUB_ACTIVITY_CONFIG_FLOOR_OFFSET) {
			i = new Intent(this, SubActivityConfig_setFloorOffset.class);
		} else if (id == SUB_ACTIVITY_CONFIG_AUTO_RETURN_FLOOR) {
			i = new Intent(this, SubActivityConfig_AutoReturnFloor.class);
		} else if (id == SUB_ACTIVITY_CONFIG_OPT_GONG) {
			i = new Intent(this, SubActivityConfig_optGong.class);
		}

		// Unlike ActivityAllTimes, every row uses the same request code, so the row id is not
		// passed back with the result.
		if (i != null) startActivityForResult(i, SUB_ACTIVITY_CONFIG_REQ);
	}

}
