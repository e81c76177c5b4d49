package com.ixnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Connect over BLE through Ble_BT, read the EEPROM, lose the link. */
@RunWith(RobolectricTestRunner.class)
public class BleConnectTest {
    @Test
    public void connectsToBleBoardAndReadsEEprom() {
        BoardHost ble = BoardHost.ble();
        ClassicConnectTest.accentedApn(ble.board);
        BoardHost classic = BoardHost.classic(true);
        MainActivity main = AppDriver.startMain();
        SearchBtDevices search = AppDriver.connect(main, ble, classic);
        assertTrue(AppDriver.find(search.findViewById(R.id.bt_search_linear_layout), " BLE") != null);
        assertTrue(MainActivity.btObj instanceof Ble_BT);
        AppDriver.returnResult(main, search);
        BoardHost.idleUntil(() -> AppDriver.log(main).contains("Page_0a"));
        // the 64-character page replies came in 20-byte notifications and were rebuilt whole, and
        // the APN's "\u00e9" came through byte for byte though its two bytes came in two of them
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
        // the transport thread ends and frees its GATT client
        BluetoothGatt gatt = shadowOf(ble.device).getBluetoothGatts().get(0);
        BoardHost.idleUntil(() -> shadowOf(gatt).isClosed());
    }

    @Test
    public void linesSharingANotificationComeApart() {
        BoardHost ble = BoardHost.ble();
        MainActivity main = AppDriver.startMain();
        AppDriver.connectAndRead(main, ble);
        List<String> lines = new ArrayList<>();
        MainActivity.btObj.setHandler(new Handler(Looper.getMainLooper(),
                m -> lines.add(new String((byte[]) m.obj, StandardCharsets.ISO_8859_1))), 5);
        ble.send("RUN UP 00 -> 02\nRUN UP 02 -> 03\n"); // the first 20 bytes end inside the second line
        BoardHost.idleUntil(() -> lines.size() == 2);
        assertEquals(Arrays.asList("RUN UP 00 -> 02", "RUN UP 02 -> 03"), lines);
    }
}
