/*
 * Admin settings screen for a device reached through MainActivity.btObj: it shows rows for values
 * held in the EEprom singleton and writes raw frames that reset device memory. onResume clears the
 * rows and rebuilds them through buildWidgets, and the SCI0 and SCI2 switches call onResume so
 * that the rows depending on them appear or disappear. Tapping a row with one of the SUB_ACTIVITY
 * ids opens a sub-activity. The reset buttons in onClick ask for confirmation and send 68-byte
 * frames, then reloadRuns registers a MyHandler whose reply is checked, cached as EEprom page 2
 * and followed by another rebuild.
 */
package com.ixnetro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnetro.admin.SubActivityAdmin_setBoardId;
import com.ixnetro.admin.SubActivityAdmin_setBoardType;
import com.ixnetro.admin.SubActivityAdmin_setMAP;
import com.ixnetro.admin.SubActivityAdmin_setSCI0Channels;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class ActivityAdmin extends AppCompatActivityLayer 
{
	/**
	 * One request code is shared by every sub-activity started from touchedText; the four
	 * constants below also serve as row ids, passed to setRow and compared with the tapped view's
	 * id.
	 */
	private final static int SUB_ACTIVITY_ADMIN_REQ = 4351;
	private final static int SUB_ACTIVITY_ADMIN_SCI0_CHANNELS = 4102;
	private final static int SUB_ACTIVITY_ADMIN_MAP = 4103;
	private final static int SUB_ACTIVITY_ADMIN_BOARD_ID = 4107;
	private final static int SUB_ACTIVITY_ADMIN_BOARD_TYPE = 4110;

	/**
	 * Bytes in one page as handled here. Outgoing frames are this size plus 4: a three-byte header
	 * at 0..2, the 64 payload bytes at 3..66 and a newline at 67.
	 */
	private final int ASCII_ENCODED_PAGESIZE = 64;

	protected final EEprom ee = EEprom.getInstance();
	/**
	 * Message what code that reloadRuns registers with btObj and that MyHandler checks before
	 * treating msg.obj as the reply bytes.
	 */
	private final int runHandlerState = 469061;
	private LinearLayout linearLayout;

	/**
	 * Holds the activity through a WeakReference so a pending message does not keep a finished
	 * activity reachable; messages that arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<ActivityAdmin> mActivity;
		MyHandler(ActivityAdmin activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ActivityAdmin activity = mActivity.get();
			if (activity != null)
			{
				if (msg.what == activity.runHandlerState)
				{
					activity.handleRunsReloaded((byte[])msg.obj);
				}
			}
		}
	}

	/**
	 * Detaches the handler first, then caches the reply as EEprom page 2 only when dataCheck
	 * accepts it. The rows are rebuilt either way, so the reset counter rows are read again from
	 * ee.getRuns.
	 */
	private void handleRunsReloaded(byte [] text)
	{
		MainActivity.btObj.setHandler(null,-1);
		// The stack frame at index 2 only supplies a line number for the log text; it has no
		// effect on the check.
		final StringBuilder sb = dataCheck(text,String.format(Locale.getDefault(), "at line %d ",Thread.currentThread().getStackTrace()[2].getLineNumber()));
		if(sb != null)
		{
			ee.setEEpromPage(2, text);
			ee.cacheEEpromPage(2);
		}
		linearLayout.removeAllViews();
		buildWidgets();
	}

	/**
	 * Returns a printable form of the bytes when they are exactly 64 long and null otherwise,
	 * logging null input or a wrong length together with msg. For example, a 63-byte reply is
	 * logged and rejected.
	 */
	private StringBuilder dataCheck(byte[] text, String msg)
	{
		if(text == null)
		{
			logMsg(String.format(Locale.getDefault(), "%-12s: <<%s>>  %s ", "ERROR", "text is null", msg));
			return null;
		}
		if( text.length != ASCII_ENCODED_PAGESIZE)
		{
			StringBuilder sb = Hex.buildPrintable(text);
			logMsg(String.format(Locale.getDefault(), "%-12s: %s <<%s>> %s", "ERROR", "missing length", sb.toString(), msg));
			return null;
		}

		return Hex.buildPrintable(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityName = ActivityAdmin.class.getCanonicalName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin);
		Toolbar toolbar = findViewById(R.id.toolbar_layout);
		toolbar.setTitle("Admin");
		setSupportActionBar(toolbar);
		ActionBar bar = getSupportActionBar();
		if ( bar != null ){
			bar.setDisplayHomeAsUpEnabled(true);
		}

		linearLayout = findViewById(R.id.linear_layout);

		idCaller = R.id.activity_admin;
	}

	/**
	 * Rows are added in this fixed order. The SCI0 channels row is present only while optSCI0 is
	 * nonzero, and the SMS and socket-update rows only while optSCI2 is nonzero.
	 */
	private void buildWidgets() {
		ArrayList<RelativeLayout> arrayList = new ArrayList<RelativeLayout>(32);
		arrayList.add(setBCP());
		arrayList.add(setSCI0());
		if (ee.optSCI0() != 0)
		{
			arrayList.add(setSCI0Channels());
		}
		arrayList.add(setSCI2());
		if (ee.optSCI2() != 0)
		{
			arrayList.add(setSMS());
			arrayList.add(setSockUpdate());
		}
		arrayList.add(setPrenotazione());
		arrayList.add(setMAP());
		arrayList.add(setBoardType());
		arrayList.add(setShabbatEnabled());
		arrayList.add(setBoardId());
		arrayList.add(setHardReset());
		arrayList.add(setSoftReset());

		for (RelativeLayout w : arrayList) {
			linearLayout.addView(w);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first is required because buildWidgets only appends; without it every resume or
		// switch toggle would duplicate all rows.
		linearLayout.removeAllViews();
		buildWidgets();
	}
	
    private RelativeLayout setBCP()
    {
    	NKSwitch sw = new NKSwitch(this,ee.bcpEnabled());
    	sw.setOnCheckedChangeListener((btnView,isOn) -> ee.bcpEnabled(isOn?1:0));
		return setWdgRow(getString(R.string.ADMIN_BCP), sw);
    }
    private RelativeLayout setSCI0()
    {
    	NKSwitch sw = new NKSwitch(this,ee.optSCI0());
    	sw.setOnCheckedChangeListener((btnView,isOn) ->
		{
			ee.optSCI0(isOn?1:0);
			// Rebuilds the screen so the channels row matches the new switch state.
			onResume();
		}
		);
		return setWdgRow(getString(R.string.ADMIN_SCI0), sw);
    }
    protected RelativeLayout setSCI0Channels()
    {
    	int val = ee.channels();
    	String[] listOfTitles = getResources().getStringArray(R.array.sci0_options);
    	// The stored channel value is used directly as an index into sci0_options, so it must lie
    	// within that array's bounds.
    	final String t = listOfTitles[val];
		String title = String.format(" - %s", getString(R.string.ADMIN_SCI0_CHANNELS));
    	return setRow(SUB_ACTIVITY_ADMIN_SCI0_CHANNELS,title,t,true);
    }    
    protected RelativeLayout setSCI2()
    {
    	NKSwitch sw = new NKSwitch(this, ee.optSCI2());
    	sw.setOnCheckedChangeListener((btnView, isOn) ->
			{
				ee.optSCI2(isOn?1:0);
				// Rebuilds the screen so the SMS and socket-update rows match the new switch
				// state.
				onResume();
			}
		);
		return setWdgRow("SCI2", sw);
    }	

    protected RelativeLayout setSMS()
    {
    	NKSwitch sw = new NKSwitch(this,ee.SMS());
    	sw.setOnCheckedChangeListener((btnView,isOn) -> ee.SMS(isOn?1:0));
		return setWdgRow(getString(R.string.ADMIN_SMS), sw);
    }	
    private RelativeLayout setSockUpdate()
    {
    	NKSwitch sw = new NKSwitch(this,ee.sockUpdate());
    	sw.setOnCheckedChangeListener((btnView,isOn)->ee.sockUpdate(isOn?1:0));
		return setWdgRow(getString(R.string.ADMIN_INTERNET), sw);
    }
    protected RelativeLayout setMAP()
    {
    	int[] listOfMAPVal = getResources().getIntArray(R.array.map_values);
    	
    	int map = ee.sigMap();
    	// Replaces the stored value with the map_values entry at the position Hex.find_loc
    	// returns, then writes it back so the EEprom and the shown value agree.
    	map = Hex.find_loc(map,listOfMAPVal);
    	map = listOfMAPVal[map];
    	ee.sigMap(map);

    	String sb = String.format(Locale.getDefault(), "%2d", map);
		return setRow(SUB_ACTIVITY_ADMIN_MAP,getString(R.string.ADMIN_MAP),sb, true);
    }
    protected RelativeLayout setPrenotazione()
    {
    	NKSwitch sw = new NKSwitch(this,ee.booking());
		sw.setOnCheckedChangeListener((btnView,isOn) -> ee.booking(isOn?1:0));
		return setWdgRow(getString(R.string.ADMIN_RESERVATION), sw);
    }  
    
    protected RelativeLayout setBoardId()
    {
    	String val = MainActivity.BoardId;
    	return setRow(SUB_ACTIVITY_ADMIN_BOARD_ID,getString(R.string.ADMIN_BOARD_ID),val, true);
    }    
    
    private RelativeLayout setHardReset()
    {
    	int val = 0;
    	byte[] buf = ee.getRuns();
    	// Combines the two values read at offsets 16 and 17 as high then low byte; values 1 and 2
    	// give 1*256+2 = 258.
    	for (int i = 0;i<2;i++) {
    		val = val * 256 + Hex.Num(buf,16+i);
    	}
    	return setRow(String.format(Locale.getDefault(), "%-32s","Hard Reset"),String.format(Locale.getDefault(), "%10d", val),false);
    }
    
    private RelativeLayout setSoftReset()
    {
    	int val = 0;
    	byte[] buf = ee.getRuns();
    	for (int i = 0;i<2;i++) {
    		// Same two-value combination as setHardReset, taken from offsets 18 and 19.
    		val = (val*256)+Hex.Num(buf,18+i);
    	}
    	return setRow(String.format(Locale.getDefault(), "%-32s","Soft Reset"), String.format(Locale.getDefault(),"%10d",val), false);
    }

	protected RelativeLayout setShabbatEnabled()
	{
		NKSwitch sw = new NKSwitch(this,ee.shabbatEnabled());
		sw.setOnCheckedChangeListener((btnView,isOn) -> ee.shabbatEnabled(isOn?1:0));
		return setWdgRow(getString(R.string.ADMIN_SHABBAT), sw);
	}

	protected RelativeLayout setBoardType()
	{
		String[] arr = getResources().getStringArray(R.array.board_type);
		int off = ee.boardType();
		// An out-of-range stored type falls back to index 0 and is written back; with three
		// board_type names, a stored 5 becomes 0.
		if(off >= arr.length)
			off = 0;
		ee.boardType(off);
		String s = arr[off];
		return setRow(SUB_ACTIVITY_ADMIN_BOARD_TYPE,getString(R.string.ADMIN_BOARD_TYPE),s,true);
	}
	
	@Override
	public void touchedText(View view)
	{
		// The tapped view's id selects the sub-activity, and any other id leaves intent null so
		// nothing starts. When the sub-activity closes, onResume runs again and rebuilds the rows.
		int therow = view.getId();
		Intent intent = null;
		
        if(therow==SUB_ACTIVITY_ADMIN_SCI0_CHANNELS)
        {
            intent = new Intent(this, SubActivityAdmin_setSCI0Channels.class);
        }
        else if(therow==SUB_ACTIVITY_ADMIN_MAP)
        {
            intent = new Intent(this, SubActivityAdmin_setMAP.class);
        }
		else if(therow==SUB_ACTIVITY_ADMIN_BOARD_ID)
		{
			intent = new Intent(this, SubActivityAdmin_setBoardId.class);
		}
		else if(therow==SUB_ACTIVITY_ADMIN_BOARD_TYPE)
		{
			intent = new Intent(this, SubActivityAdmin_setBoardType.class);
		}
		if (intent != null)
			startActivityForResult(intent, SUB_ACTIVITY_ADMIN_REQ);		
	}
	
	private void reloadRuns()
	{
		// A new handler is made for each reload; handleRunsReloaded unregisters it when the reply
		// arrives.
		ActivityAdmin.MyHandler handler = new ActivityAdmin.MyHandler(this);

		// Registers the handler before writing the request so the reply is routed to it.
		MainActivity.btObj.setHandler(handler,runHandlerState);
		MainActivity.btObj.write("R0240\r\n");
	}
	
	private void clearResetCount()
	{
		// getRuns must hold at least 64 bytes or arraycopy throws. Payload bytes 0..31 are kept
		// and bytes 32..63 are set to ASCII '0', which are frame positions 35..66.
		byte[] buf = ee.getRuns();
		byte[] txt = new byte[ASCII_ENCODED_PAGESIZE + 4];
		txt[0] = 'S';
		txt[1] = '0';
		txt[2] = '2';

		System.arraycopy(buf,0,txt,3,ASCII_ENCODED_PAGESIZE);
		for (int i = 32;i < ASCII_ENCODED_PAGESIZE;i++)
			txt[i + 3] = (byte)'0';
		txt[67] = '\n';
		MainActivity.btObj.write(txt);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_sent_message).setTitle(R.string.dialog_reset_reset_count_done);
		// Tapping OK re-reads the page so the rebuilt rows show the state after the write.
		builder.setNegativeButton(R.string.ok, (dialog, id) -> reloadRuns());

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void clearAllRuns()
	{
		byte[] buf = ee.getRuns();
		logMsg(String.format("ee_runs: <%s>", new String(buf)));
		byte[] txt = new byte[ASCII_ENCODED_PAGESIZE + 4];
		txt[0] = 'S';
		txt[1] = '0';
		txt[2] = '2';
		System.arraycopy(buf, 0, txt, 3, ASCII_ENCODED_PAGESIZE);
		txt[67] = '\n';
		logMsg(String.format("txt: <%s>", new String(txt)));

		// The opposite half to clearResetCount: payload bytes 0..31 become ASCII '0' while bytes
		// 32..63 keep their current values.
		for (int i = 0;i < 32;i++)
			txt[i + 3] = (byte)'0';
		txt[67] = '\n';
		MainActivity.btObj.write(txt);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_sent_message).setTitle(R.string.dialog_reset_runs_done);
		builder.setNegativeButton(R.string.ok, (dialog, id) -> reloadRuns());

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void resetEEprom()
	{
		// The dialog appears before the frames are sent, and its OK button only dismisses it
		// without a reload.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_sent_message).setTitle(R.string.dialog_eeprom_reset);
		builder.setNegativeButton(R.string.ok, (dialog, id) -> {});

		AlertDialog dialog = builder.create();
		dialog.show();

		/*
		 * Reset eeprom pagina per pagina
		 */
		byte[] txt = new byte[ASCII_ENCODED_PAGESIZE + 4];
		// Sends 16 frames, one for each index 0..15, with Hex.toHexAscii of the index as the third
		// header byte and all 64 payload bytes set to ASCII '0'. The same array is refilled and
		// written on each pass.
		for(int i=0; i<16; i++)
		{
			txt[0]='S';
			txt[1]='0';
			txt[2]= Hex.toHexAscii(i);
			for (int j=0; j<64;j++)
				txt[j+3]='0';
			txt[67]='\n';
			MainActivity.btObj.write(txt);
		}
	}
	
	public void onClick(View v)
	{			
		// Every action here sends data, so nothing is asked or sent while MainActivity.CONNECTED
		// is false.
		if(!MainActivity.CONNECTED)
		{
			MainActivity.showMsg(getApplicationContext(),"NON Connesso");
			return;
		}

		// Each reset button first asks for confirmation; only the positive button runs the action,
		// and cancel does nothing.
		if(v.getId()==R.id.reset_eeprom)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_yes_no_message).setTitle(R.string.dialog_reset_eeprom);
			builder.setPositiveButton(R.string.ok, (dialog, id) -> resetEEprom());
			builder.setNegativeButton(R.string.cancel, (dialog, id) -> {});


			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else if(v.getId()==R.id.reset_runs)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_yes_no_message).setTitle(R.string.dialog_reset_runs);
			builder.setPositiveButton(R.string.ok, (dialog, id) -> clearAllRuns());
			builder.setNegativeButton(R.string.cancel, (dialog, id) -> {});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else if(v.getId()==R.id.reset_reset_count)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_yes_no_message).setTitle(R.string.dialog_reset_reset_count);
			builder.setPositiveButton(R.string.ok, (dialog, id) -> clearResetCount());
			builder.setNegativeButton(R.string.cancel, (dialog, id) -> {});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
