package com.ixnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: connect over BLE through Ble_BT, read the EEPROM, lose the link. */
@RunWith(RobolectricTestRunner.class)
public class BleConnectTest {
    @Test
    public void connectsToBleBoardAndReadsEEprom() {
        BoardHost ble = BoardHost.ble();
        BoardHost classic = BoardHost.classic(true);
        MainActivity main = AppDriver.startMain();
        SearchBtDevices search = AppDriver.connect(main, ble, classic);
        assertTrue(AppDriver.find(search.findViewById(R.id.bt_search_linear_layout), " BLE") != null);
        assertTrue(MainActivity.btObj instanceof Ble_BT);
        AppDriver.returnResult(main, search);
        BoardHost.idleUntil(() -> AppDriver.log(main).contains("Page_0a"));
        // the 64-character page replies came in 20-byte notifications and were rebuilt whole
        ClassicConnectTest.assertReport(main, ble);
        assertTrue(classic.board.received.isEmpty());
    }

    @Test
    public void droppedLinkShowsDisconnected() {
        BoardHost ble = BoardHost.ble();
        MainActivity main = AppDriver.startMain();
        AppDriver.connectAndRead(main, ble);
        ble.dropLink();
        BoardHost.idleUntil(() -> AppDriver.log(main).contains("DISCONNECTED"));
        assertFalse(MainActivity.CONNECTED);
        assertEquals(R.drawable.conn_is_open_small, ClassicConnectTest.icon(main, R.id.connect_bt));
    }
}
