/*
 * Runs the classic Bluetooth connect flow end to end against BoardHost. The cases are a bonded
 * board, a board that must pair first, refused pairing, refused connections, an unprogrammed
 * board, a search screen left and reopened, and a reload followed by a disconnect. assertReport
 * and accentedApn are shared with the BLE tests, which check the same log lines and page images.
 * icon reads which drawable a toolbar item was given, to tell the connected state from the
 * disconnected one.
 */
package com.ixnetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** Connect over classic Bluetooth, read the EEPROM, reload, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class ClassicConnectTest {

    /**
     * The main log must show RESULT_OK, the board's version, the page 0f check, the board id and
     * each listed page. The app's copy of those pages, plus page 15, must equal the board's bytes
     * exactly.
     */
    static void assertReport(MainActivity main, BoardHost board) {
        String log = AppDriver.log(main);
        assertTrue(log, log.contains("RESULT_OK"));
        assertTrue(log, log.contains("Version: " + Board.VERSION));
        assertTrue(log, log.contains("Page_0f OK"));
        assertTrue(log, log.contains("BoardId 20240601"));
        for (String page : new String[]{"00", "01", "02", "03", "04", "08", "09", "0a"})
            assertTrue(log, log.contains("Page_" + page + " OK"));
        for (int p : new int[]{0, 1, 2, 3, 4, 8, 9, 10, 15})
            assertArrayEquals(board.board.page(p), EEprom.getInstance().extractCurrentPage(p));
    }

    /** An APN holding "\u00e9" (UTF-8 C3 A9) at bytes 19-20, where BLE's first 20-byte chunk ends. */
    static void accentedApn(Board board) {
        board.eeprom[10 * 32 + 19] = (byte) 0xC3;
        board.eeprom[10 * 32 + 20] = (byte) 0xA9;
    }

    static int icon(Activity a, int item) {
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar_layout)).getMenu();
        // getCreatedFromResId gives the resource the icon drawable was loaded from, so it tells
        // which icon the item shows now.
        return shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void connectsToBondedBoardAndReadsEEprom() {
        BoardHost board = BoardHost.classic(true);
        accentedApn(board.board);
        MainActivity main = AppDriver.startMain();
        SearchBtDevices search = AppDriver.connect(main, board);
        // The device row marks the link type; a classic board shows ' Classic'.
        assertTrue(AppDriver.find(search.findViewById(R.id.bt_search_linear_layout), " Classic") != null);
        AppDriver.returnResult(main, search);
        BoardHost.idleUntil(() -> AppDriver.log(main).contains("Page_0a"));
        assertReport(main, board);
        assertTrue(MainActivity.CONNECTED);
        Toolbar toolbar = main.findViewById(R.id.toolbar_layout);
        toolbar.showOverflowMenu(); // as a user taps the overflow button, which prepares the menu again
        BoardHost.idleUntil(toolbar::isOverflowMenuShowing);
        Menu menu = toolbar.getMenu();
        // Both items must be visible once connected and the menu has been prepared again.
        assertTrue(menu.findItem(R.id.activity_shabbat).isVisible());
        assertTrue(menu.findItem(R.id.activity_phone).isVisible());
        assertEquals(R.drawable.conn_is_closed_small, icon(main, R.id.connect_bt));
        assertEquals(R.drawable.update_small, icon(main, R.id.reload_ee));
    }

    @Test
    public void bondsANewBoardFirst() {
        BoardHost board = BoardHost.classic(false);
        MainActivity main = AppDriver.startMain();
        SearchBtDevices search = AppDriver.connect(main, board);
        // The bond is accepted between the tap and the result, so the read then goes on as it does
        // for a bonded board.
        board.acceptPairing();
        AppDriver.returnResult(main, search);
        BoardHost.idleUntil(() -> AppDriver.log(main).contains("Page_0a"));
        assertReport(main, board);
    }

    @Test
    public void refusedPairingLeavesNoBondListener() {
        BoardHost board = BoardHost.classic(false);
        MainActivity main = AppDriver.startMain();
        AppDriver.connect(main, board);
        board.refusePairing();
        Intent bond = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // After a refused pairing, no receiver may remain for bond-state changes, and the board
        // must have received nothing.
        BoardHost.idleUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(bond));
        assertEquals(Collections.emptyList(), board.board.received);
    }

    @Test
    public void unprogrammedBoardIsReportedAndItsImageCached() {
        BoardHost board = BoardHost.classic(true);
        // Filling bytes 504 to 511, the last eight of page 15, with 0xFF is what the log then
        // reports as not programmed.
        Arrays.fill(board.board.eeprom, 15 * 32 + 24, 16 * 32, (byte) 0xFF);
        MainActivity main = AppDriver.startMain();
        AppDriver.returnResult(main, AppDriver.connect(main, board));
        BoardHost.idleUntil(() -> AppDriver.log(main).contains("EEprom not programmed"));
        assertTrue(MainActivity.CONNECTED);
        // The app stays connected and still caches page 15, held as hex ASCII, so its cached bytes
        // equal Board.toHex of the board's page.
        assertArrayEquals(Board.toHex(board.board.page(15)).getBytes(), EEprom.getInstance().extractEncodedCachedPage(15));
    }

    @Test
    public void searchScreenThatComesBackStillListsBoards() {
        BoardHost board = BoardHost.classic(true);
        ActivityController<SearchBtDevices> search = Robolectric.buildActivity(SearchBtDevices.class).setup();
        // The screen is stopped and restarted before discovery, so boards found afterwards must
        // still reach its list.
        search.pause().stop().restart().start().resume(); // the user left the screen and came back
        BoardHost.discover(board);
        assertTrue(AppDriver.find(search.get().findViewById(R.id.bt_search_linear_layout), "    " + BoardHost.NAME) != null);
    }

    @Test
    public void refusedConnectionCancels() throws Exception {
        BoardHost board = BoardHost.classic(true);
        board.refuseConnections();
        MainActivity main = AppDriver.startMain();
        SearchBtDevices search = AppDriver.connect(main, board);
        AppDriver.returnResult(main, search);
        // With connections refused, the search ends RESULT_CANCELED, MainActivity logs it and
        // stays disconnected, and the board gets no command.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertTrue(AppDriver.log(main).contains("RESULT_CANCELED"));
        assertFalse(MainActivity.CONNECTED);
        assertEquals(Collections.emptyList(), board.board.received);
    }

    @Test
    public void reloadsThenDisconnects() {
        BoardHost board = BoardHost.classic(true);
        MainActivity main = AppDriver.startMain();
        AppDriver.connectAndRead(main, board);
        // Queues a page-0 image whose first hex byte is 21 and the rest zero; after the reload,
        // topFloor reads 2 from it.
        board.board.answer("S00" + Board.toHex(new byte[32]).replaceFirst("^00", "21"));
        shadowOf(main).clickMenuItem(R.id.reload_ee);
        // Splitting on "Page_0a OK" gives three parts once that line appears twice, once for the
        // connect read and once for the reload.
        BoardHost.idleUntil(() -> AppDriver.log(main).split("Page_0a OK").length == 3);
        assertEquals(2, EEprom.getInstance().topFloor());
        // R0F40 is sent once per read, so a count of two means one connect read and one reload.
        assertEquals(2, board.board.received.stream().filter("R0F40"::equals).count());

        shadowOf(main).clickMenuItem(R.id.connect_bt);
        // Tapping the connect item while connected disconnects; the transport thread no longer
        // being alive marks the end.
        BoardHost.idleUntil(() -> !MainActivity.btObj.isAlive());
        assertFalse(MainActivity.CONNECTED);
        assertEquals(R.drawable.conn_is_open_small, icon(main, R.id.connect_bt));
        assertEquals(R.drawable.update_faded, icon(main, R.id.reload_ee));
        shadowOf(main).clickMenuItem(R.id.reload_ee); // not connected: nothing is read
        BoardHost.idleUntil(() -> true);
        // The count stays at two, so the reload tapped while disconnected sent nothing.
        assertEquals(2, board.board.received.stream().filter("R0F40"::equals).count());
    }
}
