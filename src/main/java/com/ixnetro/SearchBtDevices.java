/*
 * Activity that scans for nearby Bluetooth devices, lists them grouped by reported type and
 * connects to the one tapped. onCreate checks the adapter, then either asks the user to enable
 * Bluetooth or records bonded names and starts discovery. The receiver registered in onStart adds
 * each found device to a per-type map keyed by name and sets the action bar title while scanning.
 * Every change rebuilds the list, and each entry's TextView id is its index in ALLDEVS. A tap
 * creates a BLE or classic connection with a handler, and the search result it delivers finishes
 * the activity with RESULT_OK or RESULT_CANCELED.
 */
package com.ixnetro;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

@SuppressLint("MissingPermission")
public class SearchBtDevices extends  AppCompatActivity implements View.OnClickListener {

  @Override
  public void onClick(View v){
    // Stops the scan so found-device broadcasts do not keep rebuilding the list while connecting.
    adapter.cancelDiscovery();
    // listDevices assigns each view's id as its position in ALLDEVS, so the id indexes it
    // directly; e.g. the third listed device has id 2.
    int pos = v.getId();
    BluetoothDevice device = ALLDEVS.elementAt(pos);
    // The selection is kept by name, so the rebuilt list highlights every entry with that name in
    // yellow.
    MainActivity.SELECTED = device.getName();
    lL.removeAllViews();
    buildWidgets(); // Repaint widget list
    logMsg("SELECTED "+ MainActivity.SELECTED);
    updateConnectionState("Connecting to "+ MainActivity.SELECTED);
    BTGeneric btObj;

    // A name present in the BLE map picks Ble_BT. Classic, dual and unknown devices all fall back
    // to ClassicBT. Because the lookup is by name, a classic device sharing a BLE device's name
    // also takes the BLE path.
    if (BLEDEVS.get(MainActivity.SELECTED) != null) { // BLE Connection
      logMsg("Invoking BLE");
      MyHandler handler = new MyHandler(SearchBtDevices.this);
      btObj = new Ble_BT(SearchBtDevices.this,device,handler);
    } else { /// Bluetooth classic
      logMsg("Invoking ClassicBT");
      MyHandler handler = new MyHandler(SearchBtDevices.this);
      btObj = new ClassicBT(SearchBtDevices.this,device,handler);
    }
    btObj.start();
    // Stored in MainActivity so the connection outlives this activity after finish().
    MainActivity.btObj = btObj;
  }

  /**
   * Static, with a weak reference to the activity, so pending messages do not keep a finished
   * activity alive; a message that arrives after the activity is gone is dropped.
   */
  static class MyHandler extends Handler {
    private final WeakReference<SearchBtDevices> mActivity;

    MyHandler(SearchBtDevices activity) {
      mActivity = new WeakReference<SearchBtDevices>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      SearchBtDevices activity = mActivity.get();
      if (activity != null) {
        switch (msg.what) {
          // Only HANDLER_SEARCH_BT is handled; other codes are ignored.
          case MainActivity.HANDLER_SEARCH_BT:  // Search result
            activity.handleSearchResult(msg);
          break;
        }
      }
    }
  }

  /**
   * arg2 SEARCH_FAILED means the search failed. arg1 is the device type, SEARCH_BT_CLASSIC or
   * SEARCH_BT_BLE, and any other type cancels. Every path finishes the activity.
   */
  private void handleSearchResult(Message msg) {
    int tp = msg.arg1;
    int errno = msg.arg2;
    // Until this runs, DEBUG_OPT keeps its default true, so earlier messages are logged in every
    // variant.
    DEBUG_OPT = getString(R.string.variant_id).equals("Debug");

    if (errno == MainActivity.SEARCH_FAILED) { // Search failed
      quitActivity(RESULT_CANCELED);
      return;
    }

    if (tp == MainActivity.SEARCH_BT_CLASSIC) { // Classic device
      logMsg("SEARCH_BT_CLASSIC Ok!");
    } else if (tp == MainActivity.SEARCH_BT_BLE) { // BLE device
      logMsg("SEARCH_BT_BLE Ok!");
    } else {
      quitActivity(RESULT_CANCELED);
      return;
    }
    quitActivity(RESULT_OK);
  }

  /**
   * Matched in onActivityResult to recognise the reply to the enable-Bluetooth request.
   */
  private static final int REQUEST_ENABLE_BT = 1001;
  private static final String SCANNING = "Scanning ... ";
  /**
   * The action bar title doubles as scan state: BT_SELECT means idle, and the menu code compares
   * the title with it.
   */
  private static final String BT_SELECT = "Search BT";

  /**
   * Names of paired devices; listed devices whose names are not here are drawn grey.
   */
  private Set<String>  BONDEDDEVS;
  /**
   * Found devices by type, keyed by name; a later device with a name already present is ignored.
   */
  private HashMap<String,BluetoothDevice> CLASSICDEVS;
  private HashMap<String,BluetoothDevice> BLEDEVS;
  private HashMap<String,BluetoothDevice> DUALDEVS;
  private HashMap<String,BluetoothDevice> UNKNOWNDEVS;
  /**
   * Flat list in display order, recreated by buildWidgets; each entry's index equals its TextView
   * id.
   */
  private Vector<BluetoothDevice> ALLDEVS;
  private BluetoothAdapter adapter = null;
  private boolean DEBUG_OPT = true;
  private LinearLayout lL;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_bt_devices);

    BONDEDDEVS = new HashSet<>();
    CLASSICDEVS = new HashMap<>();
    BLEDEVS = new HashMap<>();
    DUALDEVS = new HashMap<>();
    UNKNOWNDEVS = new HashMap<>();
    // Stays null until the first buildWidgets call; onResume builds it before any entry can be
    // tapped.
    ALLDEVS = null;

    lL = findViewById(R.id.bt_search_linear_layout);

    Toolbar toolbar = findViewById(R.id.toolbar_layout);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(BT_SELECT);
    }

    adapter = BluetoothAdapter.getDefaultAdapter();

    if (adapter == null){
      MainActivity.showMsg(getApplicationContext(), "Bluetooth  not available");
      // Returns at once so no discovery starts; the activity is already finishing.
      quitActivity(RESULT_CANCELED);
      return;
    } else if (!adapter.isEnabled()) {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    } else {
      startDiscovery();
    }
  }

  @Override
  public void onStart(){
      super.onStart();
      // Register the BroadcastReceiver here, as onStop unregisters it, so a screen that comes
      // back still lists the devices found
      IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
      registerReceiver(receiver, filter);

      IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
      registerReceiver( receiver, filter1 );

      IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      registerReceiver( receiver, filter2 );
      logMsg(" ++++++++++++++++ Register receiver");
      logMsg("Activity started");
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem mnItem = menu.findItem(R.id.bt_icon);
    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null){
        CharSequence msg = actionBar.getTitle();

        if (msg != null) {
            // Full icon when idle; faded while the title shows scanning or a connection message.
            if (msg.equals(BT_SELECT)) {
                mnItem.setIcon(ContextCompat.getDrawable(this, R.drawable.update_small));
            } else {
                mnItem.setIcon(ContextCompat.getDrawable(this, R.drawable.update_faded));
            }
        }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.bt_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.bt_icon:
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null){
            CharSequence msg = actionBar.getTitle();

            if (msg == null)
                break;

            // Only the idle title restarts discovery; "Scanning ... " and "Connecting to ..." both
            // leave the tap ignored.
            if (!msg.equals(BT_SELECT))
                break;

            // Calls the adapter directly, so BONDEDDEVS keeps the names recorded by the first
            // startDiscovery.
            if (adapter != null) adapter.startDiscovery();
        }
      break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode,Intent data) {
    super.onActivityResult(requestCode,resultCode,data);
    // Any other outcome, including a refused enable request or another request code, shows a
    // message and cancels.
    if (resultCode == RESULT_OK && requestCode == REQUEST_ENABLE_BT)
      startDiscovery();
    else{
      MainActivity.showMsg(getApplicationContext(), "bluetooth not enabled");
      quitActivity(RESULT_CANCELED);
    }
  }

  private void notifyLeList(BluetoothDevice device){
    // Unnamed devices are skipped because every map is keyed by name.
    if (device.getName() == null) return;
    int btType = device.getType();

    if (btType == BluetoothDevice.DEVICE_TYPE_CLASSIC){
      if (CLASSICDEVS.get(device.getName()) == null)
        CLASSICDEVS.put(device.getName(),device);
    } else if (btType == BluetoothDevice.DEVICE_TYPE_LE){
      if (BLEDEVS.get(device.getName()) == null)
        BLEDEVS.put(device.getName(),device);
    } else if (btType == BluetoothDevice.DEVICE_TYPE_DUAL){
      if (DUALDEVS.get(device.getName()) == null)
        DUALDEVS.put(device.getName(),device);
    } else if (btType == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
      if (UNKNOWNDEVS.get(device.getName()) == null)
        UNKNOWNDEVS.put(device.getName(), device);
    }
    // Each found device clears and rebuilds the whole list.
    lL.removeAllViews();
    buildWidgets(); // Rebuild the list
  }

  private void listDevices(HashMap<String, BluetoothDevice> connHash,
                           String type)
  {
    TextView dev_type = new TextView(this);
    dev_type.setText(" " + String.format("%s", type));
    dev_type.setTextSize(24);
    lL.addView(dev_type);
    // Ids continue from earlier groups; e.g. if two classic devices took ids 0 and 1, the first
    // BLE device gets id 2.
    int cnt = ALLDEVS.size();

    for (Iterator<String> it = connHash.keySet().iterator(); it.hasNext(); ){
      BluetoothDevice device = connHash.get(it.next());
      if (device == null) continue;
      TextView dev_cno = new TextView(this);
      dev_cno.setOnClickListener(this);
      dev_cno.setText("    "+device.getName());
      dev_cno.setTextSize(24);

      if (device.getName().equals(MainActivity.SELECTED)) {
        dev_cno.setTextColor(Color.YELLOW);   // Highlight selected
      } else if (!BONDEDDEVS.contains(device.getName())){
        dev_cno.setTextColor(getResources().getColor(R.color.colorLightGrey));  // Not bonded
      } else {
        dev_cno.setTextColor(Color.WHITE);
      }

      // Adding to ALLDEVS and setting the id from the same cnt keeps view ids and vector positions
      // aligned.
      ALLDEVS.add(device);
      dev_cno.setId(cnt);
      lL.addView(dev_cno);

      TextView dev_type1 = new TextView(this);
      dev_type1.setText(String.format("%s%s", "    ", device.getAddress()));
      dev_type1.setTextSize(12);
      lL.addView(dev_type1);
      cnt++;
    }
  }

  private void buildWidgets(){
    // The group order here (Classic, BLE, DUAL, UNKNOWN) fixes display order and therefore every
    // view id.
    ALLDEVS = new Vector<>();

    if (!CLASSICDEVS.isEmpty())
      listDevices(CLASSICDEVS,"Classic");
    if (!BLEDEVS.isEmpty())
      listDevices(BLEDEVS,"BLE");
    if (!DUALDEVS.isEmpty())
      listDevices(DUALDEVS,"DUAL");
    if (!UNKNOWNDEVS.isEmpty())
      listDevices(UNKNOWNDEVS,"UNKNOWN");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clears old views first, since buildWidgets only appends.
    lL.removeAllViews();
    buildWidgets();
  }

  private void quitActivity(int returnCode) {
    Intent result = new Intent();
    setResult(returnCode, result);
    finish();
  }

  private void startDiscovery() {
    // Bonded names are recorded before the scan, so the first list already colors paired devices
    // white.
    Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

    for (BluetoothDevice elem : pairedDevices) {
        BONDEDDEVS.add(elem.getName());
    }
    adapter.startDiscovery();

  }

	private final BroadcastReceiver receiver = new BroadcastReceiver(){
    @Override
		public void onReceive( Context context, Intent intent ){
      String action = intent.getAction();

      if(BluetoothDevice.ACTION_FOUND.equals(action)){
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        notifyLeList(device);
      } else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
        updateConnectionState(SCANNING);
      } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
        updateConnectionState(BT_SELECT);
      }
			// Runs for every received action, so the refresh icon follows the title.
			invalidateOptionsMenu();
		}
	};

  @Override
  protected void onStop() {
    try {
      logMsg(" ++++++++++++++++ Unregister receiver");
      unregisterReceiver(receiver);
    } catch (Exception e) {
      // Receiver may not be registered
    }

    super.onStop();
  }

  private void updateConnectionState(String msg){
    ActionBar ab = getSupportActionBar();
    if (ab != null)
      ab.setTitle(msg);
    // Triggers onPrepareOptionsMenu so the refresh icon matches the new title.
    invalidateOptionsMenu();
  }

  private void logMsg(String msg){
    if (DEBUG_OPT) Log.e(getClass().getCanonicalName(), msg);
  }
}
