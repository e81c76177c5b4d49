/*
 * Main screen of the app: it asks for the location permission, lets the user connect to a device
 * picked in SearchBtDevices, reads the board EEPROM with a background EEpromReader and writes
 * configuration pages back. Reader results and connection events arrive as Messages on MyHandler.
 * MyHandler forwards them to handleEEpromReader or handleBTStatusConnection on the thread that
 * created it. The static CONNECTED flag and btObj are shared connection state, read by the menu
 * icons, the send button and showText. Sending is a chain of confirmation dialogs: each OK starts
 * the next page, from page 0x00 to page 0x0f, and disabled optional pages are skipped.
 */
package com.ixnetro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("Convert2Diamond")
public class MainActivity extends PTRCompatActivity {
    // status
    public static final int SEARCH_OK = 0x80;
    /**
     * SEARCH_OK above is the only arg2 value that handleEEpromReader accepts as a successful read;
     * any other value, this one included, closes the connection.
     */
    public static final int SEARCH_FAILED = 0x81;
    public static final int SEARCH_BT_CLASSIC = 0x83;
    public static final int SEARCH_BT_BLE = 0x84;
    /**
     * PROG_OK and VERS_OK sit above the 16 page bits (0x10000 and 0x20000), so they share one arg1
     * bitmask with the page flags without overlapping.
     */
    public static final int PROG_OK = 0x10000;
    public static final int VERS_OK = 0x20000;
    /**
     * Value of arg2 in a HANDLER_SEARCH_BT message that handleBTStatusConnection treats as a lost
     * connection.
     */
    public static final int DEVICE_DISCONNECTED = 133;
    //
    // direzioni
    public static final int NO_DIR = 0x1000;
    /**
     * Directions passed to MenuPlayer.itemSelected; only DIR_LEFT and DIR_RIGHT choose an
     * animation, while NO_DIR and the others keep the default transition.
     */
    public static final int DIR_LEFT = 0x1001;
    public static final int DIR_RIGHT = 0x1002;
    public static final int DIR_UP = 0x1004;  // non implementato
    public static final int DIR_DOWN = 0x1008;  // non implementato

    public static final int HANDLER_SEARCH_BT = 0x82;
    /**
     * Copied into the last 16 bytes of page 0x0f by deliverPage15.
     */
    public static final String PROGRAMMED = "0001020304050607";
    /**
     * Initial value of BoardId; while BoardId still equals it, no board id has been read and
     * deliverPage15 uses the boardId field instead.
     */
    private static final String BOARDID = "YYYYMMnn";
    /**
     * Page flags in arg1 put each page at the bit equal to its number: page 0x0a is bit 10 = 0x400
     * and page 0x0f is bit 15 = 0x8000.
     */
    public static final int PAGE_00_OK = 0x00000001;
    public static final int PAGE_01_OK = 0x00000002;
    public static final int PAGE_02_OK = 0x00000004;
    public static final int PAGE_03_OK = 0x00000008;
    public static final int PAGE_04_OK = 0x00000010;
    public static final int PAGE_08_OK = 0x00000100;
    public static final int PAGE_09_OK = 0x00000200;
    public static final int PAGE_0a_OK = 0x00000400;
    public static final int PAGE_0f_OK = 0x00008000;
    /**
     * Menu item ids of the screens, in the order given by the index comments.
     */
    public static final int[] ACTIVITIES = {
            R.id.activity_main,    //  0
            R.id.activity_config,  // 1
            R.id.activity_doors,
            R.id.activity_time,
            R.id.activity_phone,    // 4
            R.id.activity_runs,
            R.id.activity_shabbat,
            R.id.activity_admin,
            R.id.activity_errs,
            R.id.activity_last_errs, // 9
            R.id.activity_logger,
            R.id.activity_status, // 11
            R.id.activity_eeprom, // 12
    };
    /**
     * Message.what for EEpromReader results; MyHandler routes it to handleEEpromReader.
     */
    private static final int HANDLER_EEPROM_READER = 0x86;
    /**
     * Static link object; onActivityResult and shipPage use it without a null check, so it has to
     * be set before a device result arrives.
     */
    public static BTGeneric btObj = null;
    public static boolean CONNECTED; // to tell the world!
    /**
     * Overwritten in onCreate from the variant_id string; overflowMenu uses it to show or hide the
     * eeprom and admin items.
     */
    public static boolean DEBUG_OPT = true; // include or exclude admin, defined as a build variant
    /**
     * Shown in brackets on every showText line while CONNECTED.
     */
    public static String SELECTED;
    /**
     * Replaced by the "BoardId" entry when a read reports PROG_OK; deliverPage15 copies 8 bytes of
     * it into page 0x0f.
     */
    public static String BoardId = BOARDID;
    public final EEprom ee = EEprom.getInstance();
    private final int versionCode = Build.VERSION.SDK_INT;
    /**
     * Fallback id for page 0x0f; it must be at least 8 bytes long because deliverPage15 copies 8
     * bytes from it.
     */
    private String boardId = "20000401";
    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the exact string "Debug" turns the debug-only items on; any other variant name
        // hides them.
        DEBUG_OPT = getString(R.string.variant_id).equals("Debug");
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setTitle(getText(R.string.app_name));
        setSupportActionBar(toolbar);
        tv = findViewById(R.id.sliding_text);
        tv.setMovementMethod(new ScrollingMovementMethod());
        tv.setTextSize(12); // smaller text
        // A new main screen starts disconnected, so the menu first shows the connect icon.
        CONNECTED = false;
        // we ask the permissions needed by the app
        int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            // When the system reports that a rationale should be shown, a toast appears and the
            // permission is asked for again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "rationale permission OK", Toast.LENGTH_SHORT).show();
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                Toast.makeText(this, "The permission to access BT was NOT granted", Toast.LENGTH_SHORT).show();
                // Below API 23 no runtime request is made here, and the permission depends on the
                // install-time grant.
                if (versionCode >= Build.VERSION_CODES.M)  // we need to declare the permission in the manifest
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } else {
            Toast.makeText(this, "permission already granted", Toast.LENGTH_SHORT).show();
        }
        showText(String.format(Locale.getDefault(), "%s: %d", "API Version", versionCode));
        showText(String.format(Locale.getDefault(), "%s", getString(R.string.banner_id)));
        whatsappInstalledOrNot();
        // idCaller is inherited; it is set to this screen's own menu id.
        idCaller = R.id.activity_main;
    }

    /**
     * Handles HANDLER_SEARCH_BT messages; only arg2 == DEVICE_DISCONNECTED (133) does anything,
     * closing the link and redrawing the menu so the connect icon returns. Other values are
     * ignored.
     */
    private void handleBTStatusConnection(Message mStatus) {
        switch (mStatus.arg2) {
            case DEVICE_DISCONNECTED:
                showText("DISCONNECTED");
                logMsg("handleBTStatusConnection: disconnected");
                closeConn();
                invalidateOptionsMenu();
                break;
            default:
        }
    }

    /**
     * Reports one EEpromReader result: obj maps "Version", "BoardId", "Page00" and so on to
     * strings, arg1 is a bitmask of VERS_OK, PROG_OK and PAGE_xx_OK, and arg2 is the read status.
     * With arg1 = PROG_OK | PAGE_00_OK = 0x10001 it prints the board id, "Page_00 OK" and "not
     * collected" for pages 01 to 0a. Without PROG_OK a single "not programmed" line replaces all
     * page lines.
     */
    private void handleEEpromReader(Message mStatus) {
        HashMap<String, String> strParams = (HashMap<String, String>) mStatus.obj;
        int intParams = mStatus.arg1;
        if ((intParams & VERS_OK) != 0) showText(String.format("%s: %s", "Version", strParams.get("Version")));
        // Page 0x0f is reported before, and independently of, PROG_OK.
        if ((intParams & PAGE_0f_OK) != 0) {
            showText(String.format("%s", "Page_0f OK"));
        } else {
            showText(String.format("%s", "Page_0f not collected"));
        }
        if ((intParams & PROG_OK) != 0) {
            // Replaces the shared BoardId that deliverPage15 later writes into page 0x0f.
            BoardId = strParams.get("BoardId");
            showText(String.format(Locale.getDefault(), "%s %s", "BoardId", strParams.get("BoardId")));
            // ----------------------------------------------------------------
            if ((intParams & PAGE_00_OK) != 0) {
                String str = strParams.get("Page00");
                // For pages 00 to 09, a set flag with a missing map entry prints nothing; only
                // page 0a reports that case as empty.
                if (str != null) {
                    showText(String.format("%s", "Page_00 OK"));
                }
            } else {
                showText(String.format("%s", "Page_00 not collected"));
            }
            // ----------------------------------------------------------------
            if ((intParams & PAGE_01_OK) != 0) {
                String str = strParams.get("Page01");
                if (str != null) {
                    showText(String.format("%s", "Page_01 OK"));
                }
            } else {
                showText(String.format("%s", "Page_01 not collected"));
            }
            // ----------------------------------------------------------------
            if ((intParams & PAGE_02_OK) != 0) {
                String str = strParams.get("Page02");
                if (str != null) {
                    showText(String.format("%s", "Page_02 OK"));
                }
            } else {
                showText(String.format("%s", "Page_02 not collected"));
            }
            // ----------------------------------------------------------------
            if ((intParams & PAGE_03_OK) != 0) {
                String str = strParams.get("Page03");
                if (str != null) {
                    showText(String.format("%s", "Page_03 OK"));
                }
            } else {
                showText(String.format("%s", "Page_03 not collected"));
            }
            // ----------------------------------------------------------------
            if ((intParams & PAGE_04_OK) != 0) {
                String str = strParams.get("Page04");
                if (str != null) {
                    showText(String.format("%s", "Page_04 OK"));
                }
            } else {
                showText(String.format("%s", "Page_04 not collected"));
            }
            // ----------------------------------------------------------------
            if ((intParams & PAGE_08_OK) != 0) {
                String str = strParams.get("Page08");
                if (str != null) {
                    showText(String.format("%s", "Page_08 OK"));
                }
            } else {
                showText(String.format("%s", "Page_08 not collected"));
            }
            // ----------------------------------------------------------------
            if ((intParams & PAGE_09_OK) != 0) {
                String str = strParams.get("Page09");
                if (str != null) {
                    showText(String.format("%s", "Page_09 OK"));
                }
            } else {
                showText(String.format("%s", "Page_09 not collected"));
            }
            // ----------------------------------------------------------------
            if ((intParams & PAGE_0a_OK) != 0) {
                String str = strParams.get("Page0a");
                if (str != null) {
                    showText(String.format("%s", "Page_0a OK"));
                } else {
                    showText("Page_0a is empty");
                }
            } else {
                showText(String.format("%s", "Page_0a not collected"));
            }
        } else {
            showText(String.format(Locale.getDefault(), "EEprom %s", getString(R.string.not_programmed)));
        }
        //
        if (mStatus.arg2 == SEARCH_OK) {
            ee.cacheEEprom();
        } else {
            showText(String.format("%s", "Error while reading EEPROM"));
            closeConn();
            invalidateOptionsMenu();
        }
    }

    /**
     * Hides optional screens: shabbat when shabbatEnabled() is zero, and phone when optSCI2()
     * times SMS() is zero, so a zero in either hides it. The same tests make deliverPage04 and
     * deliverPage08/09/0a skip their pages.
     */
    private void overflowMenu(Menu menu) {
        MenuItem itemShabbat = menu.findItem(R.id.activity_shabbat);
        MenuItem itemPhone = menu.findItem(R.id.activity_phone);
        //
        itemShabbat.setVisible(ee.shabbatEnabled() != 0);
        itemPhone.setVisible((ee.optSCI2() * ee.SMS()) != 0);
        //
        MenuItem itemEEprom = menu.findItem(R.id.activity_eeprom);
        itemEEprom.setVisible(DEBUG_OPT);
        itemEEprom = menu.findItem(R.id.activity_admin);
        itemEEprom.setVisible(DEBUG_OPT);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is being created or has been invalidated.
        logMsg(String.format(Locale.getDefault(), "onPrepareOption. SHABBAT_ENABLED %d", ee.shabbatEnabled()));
        // findItem returns null when the menu lacks the item, hence the null checks below.
        MenuItem itemConnect = menu.findItem(R.id.connect_bt);
        MenuItem itemReload = menu.findItem(R.id.reload_ee);
        //
        if (CONNECTED) {
            if (itemConnect != null)
                itemConnect.setIcon(ContextCompat.getDrawable(this, R.drawable.conn_is_closed_small));
            if (itemReload != null)
                itemReload.setIcon(ContextCompat.getDrawable(this, R.drawable.update_small));
        } else {
            if (itemConnect != null)
                itemConnect.setIcon(ContextCompat.getDrawable(this, R.drawable.conn_is_open_small));
            if (itemReload != null)
                itemReload.setIcon(ContextCompat.getDrawable(this, R.drawable.update_faded));
        }
        overflowMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is registered with btObj before EEpromReader starts, so both connection
        // events and read results reach this activity.
        if (requestCode == ActivityId.SEARCH_BT_DEVICE) {
            // The user picked a device from the devices list (SearchBtDevices)
            if (resultCode == Activity.RESULT_OK) {
                showText(String.format(Locale.getDefault(), "%s", "RESULT_OK"));
                logMsg(String.format(Locale.getDefault(), "%s", "RESULT_OK"));
                CONNECTED = true;
                invalidateOptionsMenu();
                MyHandler handler = new MyHandler(this);
                btObj.registerConnectedHandler(handler);
                new EEpromReader(btObj, handler, HANDLER_EEPROM_READER).start();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showText("@ RESULT_CANCELED: ");
                logMsg("@ RESULT_CANCELED: ");
                // closeConn clears CONNECTED and stops btObj's thread if btObj exists.
                closeConn();
            }
        }
    }

    /**
     * Clears the flag first, so showText and the menu stop treating the link as live, then stops
     * btObj's thread; with no btObj it only clears the flag.
     */
    private void closeConn() {
        CONNECTED = false;
        if (btObj != null) {
            logMsg("closeConn:kill_thread");
            btObj.kill_thread();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same item toggles: it disconnects when connected, otherwise it opens the device
        // picker, whose result comes back in onActivityResult.
        if (item.getItemId() == R.id.connect_bt) {
            if (CONNECTED) { // if connected -> disconnect
                logMsg("selectItem: DISCONNECT");
                closeConn();
            } else {
                Intent intent;
                intent = new Intent(this, SearchBtDevices.class);
                startActivityForResult(intent, ActivityId.SEARCH_BT_DEVICE);
            }
            // Redraws at once; after a pick, onActivityResult redraws again once CONNECTED is set.
            invalidateOptionsMenu();
        } else if (item.getItemId() == R.id.reload_ee) {
            // Reload starts a fresh EEpromReader with a new handler; without a link it does
            // nothing and returns false.
            if (CONNECTED) {
                MyHandler handler = new MyHandler(this);
                new EEpromReader(btObj, handler, HANDLER_EEPROM_READER).start();
            } else return false;
        } else {
            // -1 matches no menu id, so MenuPlayer never refuses the chosen screen as being this
            // one.
            MenuPlayer menuPlayer = new MenuPlayer(this, -1);
            menuPlayer.itemSelected(item.getItemId(), NO_DIR);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logMsg("onDestroy: Croaking");
        // Stops the link when the main screen is destroyed.
        closeConn();
    }

    /**
     * Handles both main-screen buttons; each acts only after OK in a confirmation dialog.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.main_clear_text_btn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_yes_no_message).setTitle(R.string.dialog_clear_screen);
            builder.setPositiveButton(R.string.ok,
                    (dialog, which) -> clear_text());
            builder.setNegativeButton(R.string.cancel,
                    (dialog, which) -> {
                    });
            //
            builder.create().show();
            return;
        }
        if (view.getId() == R.id.ee_update) {
            if (CONNECTED) {
                VerifyConf verifica = new VerifyConf(this);
                // Sending starts only when VerifyConf.exec() returns true; an OK then begins the
                // page chain at deliverPage00.
                if (verifica.exec()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.dialog_yes_no_message).setTitle(R.string.dialog_send_data);
                    builder.setPositiveButton(R.string.ok,
                            (dialog, which) -> deliverPage00());
                    builder.setNegativeButton(R.string.cancel,
                            (dialog, which) -> {
                            });
                    //
                    builder.create().show();
                }
            } else {
                showMsg(getApplicationContext(), getString(R.string.not_connected));
            }
        }
    }

    /**
     * Writes a page only when Hex.arrayDiffer finds it different from the cached copy, and returns
     * the dialog title at index nPage of page_sent or page_not_modified. Each array therefore
     * needs entries up to index 15. The frame is 'S', '0', Hex.toHexAscii(nPage), the payload and
     * a newline, so a 64-byte page 15 becomes a 68-byte write.
     */
    private String shipPage(int nPage, byte[] buf) {
        String[] result = getResources().getStringArray(R.array.page_not_modified);
        byte[] cached_buf = ee.extractEncodedCachedPage(nPage);
        logMsg(String.format(Locale.getDefault(), "PAGE %02x -- old: %s (%d)", nPage, new String(cached_buf), cached_buf.length));
        logMsg(String.format(Locale.getDefault(), "PAGE %02x -- buf: %s (%d)", nPage, new String(buf), buf.length));
        String msg;
        if (Hex.arrayDiffer(cached_buf, buf)) {
            msg = String.format("PAGE %02x -- differ", nPage);
            byte[] stringWrite = new byte[buf.length + 4];
            stringWrite[0] = (byte) 'S';
            stringWrite[1] = (byte) '0';
            stringWrite[2] = Hex.toHexAscii(nPage);
            System.arraycopy(buf, 0, stringWrite, 3, buf.length);
            stringWrite[buf.length + 3] = 0x0a; // should add an \n before sending !
            btObj.write(stringWrite);
            // Refreshes the cached page after a write.
            ee.cacheEEpromPage(nPage);
            result = getResources().getStringArray(R.array.page_sent);
        } else {
            msg = String.format("PAGE %02x -- do NOT differ", nPage);
        }
        logMsg(msg);
        return result[nPage];
    }

    /**
     * Builds page 0x0f as 64 bytes: 40 ASCII '0' bytes, the 8-byte board id at 40..47 and
     * PROGRAMMED at 48..63. It is the last step of the chain, and its OK ends it. The page is
     * stored and cached here whether or not shipPage wrote it.
     */
    private void deliverPage15() {
        byte[] buf = new byte[64];
        for (int i = 0; i < 40; i++) buf[i] = 0x30;
        // BoardId still equal to its initial value means no id came from the board, so the local
        // boardId is used.
        if (BoardId.equals(BOARDID)) {
            for (int i = 40; i < 48; i++) buf[i] = boardId.getBytes()[i - 40];
        } else {
            for (int i = 40; i < 48; i++) buf[i] = BoardId.getBytes()[i - 40];
        }
        for (int i = 48; i < 64; i++) buf[i] = PROGRAMMED.getBytes()[i - 48];
        byte[] cached_buf = ee.extractEncodedCachedPage(15);
        logMsg(String.format(Locale.getDefault(), "Main deliver PAGE 15 -- old: %s (%d)", new String(cached_buf), cached_buf.length));
        String sentPageTitle = shipPage(15, buf);
        ee.setEEpromPage(15, buf);
        ee.cacheEEpromPage(15);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_sent_message).setTitle(sentPageTitle);
        builder.setNegativeButton(R.string.ok,
                (dialog, which) -> {
                });
        //
        builder.create().show();
    }

    /**
     * First page of the chain. Pages 0x00 and 0x04 go through Hex.hexAsciiEncoded with 32 before
     * shipping, while 0x08, 0x09 and 0x0a are sent as extracted. OK moves on to deliverPage04.
     */
    private void deliverPage00() {
        String sentPageTitle = shipPage(0, Hex.hexAsciiEncoded(ee.extractCurrentPage(0), 32));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_sent_message).setTitle(sentPageTitle);
        builder.setNegativeButton(R.string.ok,
                (dialog, which) -> deliverPage04());
        //
        builder.create().show();
    }

    private void deliverPage04() {
        // With shabbat off, no dialog is shown and the chain continues at page 0x08.
        if (ee.shabbatEnabled() == 0) { // skip shabbat page
            deliverPage08();
            return;
        }
        String sentPageTitle = shipPage(4, Hex.hexAsciiEncoded(ee.extractCurrentPage(4), 32));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_sent_message).setTitle(sentPageTitle);
        builder.setNegativeButton(R.string.ok,
                (dialog, which) -> deliverPage08());
        builder.create().show();
    }

    private void deliverPage0a() {
        // Same gate as the phone menu item; when it is zero, page 0x0a is skipped and the chain
        // ends at page 0x0f.
        if ((ee.optSCI2() * ee.SMS()) == 0) { // skip delivering sms page if phone number is disabled
            deliverPage15();
            return;
        }
        String sentPageTitle = shipPage(0x0a, ee.extractCurrentPage(0x0a));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_sent_message).setTitle(sentPageTitle);
        builder.setNegativeButton(R.string.ok,
                (dialog, which) -> deliverPage15());
        //
        builder.create().show();
    }

    private void deliverPage09() {
        // When the phone gate is zero, the chain jumps straight to page 0x0f.
        if ((ee.optSCI2() * ee.SMS()) == 0) { // skip sms page if phone number is disabled
            deliverPage15();
            return;
        }
        String sentPageTitle = shipPage(0x09, ee.extractCurrentPage(0x09));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_sent_message).setTitle(sentPageTitle);
        builder.setNegativeButton(R.string.ok,
                (dialog, which) -> deliverPage0a());
        //
        builder.create().show();
    }

    private void deliverPage08() {
        // A zero gate falls through to deliverPage09, which fails the same test and jumps to page
        // 0x0f, so pages 08, 09 and 0a are skipped together.
        if ((ee.optSCI2() * ee.SMS()) == 0) {
            deliverPage09();
            return;
        }
        String sentPageTitle = shipPage(0x08, ee.extractCurrentPage(0x08));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_sent_message).setTitle(sentPageTitle);
        builder.setNegativeButton(R.string.ok,
                (dialog, which) -> deliverPage09());
        //
        builder.create().show();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the named package is absent, and that
     * selects the "NOT Installed" line.
     */
    private void whatsappInstalledOrNot() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            showText("WhatsApp Installed");
        } catch (PackageManager.NameNotFoundException e) {
            showText("WhatsApp NOT Installed");
        }
    }

    /**
     * Static and needing only a Context; prefixes the text with "@: " and shows it for the long
     * duration.
     */
    public static void showMsg(Context wc, String msg) {
        Toast.makeText(wc, "@: " + msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Appends one line stamped with HH:mm:ss to the scrolling view, in the form "HH:mm:ss
     * [SELECTED] - text" while CONNECTED and without the brackets otherwise; each line ends with
     * \r\n.
     */
    private void showText(String field) {
        String timeStamp = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        String textToShow;
        if (!CONNECTED)
            textToShow = String.format(Locale.getDefault(), "%s - %s\r\n", timeStamp, field);
        else
            textToShow = String.format(Locale.getDefault(), "%s [%s] - %s\r\n", timeStamp, SELECTED, field);

        tv.append(textToShow);
    }

    private void clear_text() {
        tv.setText("");
    }

    /**
     * Holds the activity weakly so that a pending message does not keep a finished activity in
     * memory; once the activity is collected, messages are dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if (activity != null) {
                // Routes by what; any other what value is ignored.
                if (msg.what == HANDLER_EEPROM_READER) {
                    activity.handleEEpromReader(msg);
                } else if (msg.what == HANDLER_SEARCH_BT) {
                    activity.handleBTStatusConnection(msg);
                }
            }
        }
    }

}
