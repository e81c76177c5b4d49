package com.ixnetro;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs a BLE serial link as a thread: run connects GATT, idles until kill_thread, then
 * disconnects. GATT callbacks turn each event into a local broadcast, and UARTStatusChangeReceiver
 * handles it on the main thread. After service discovery, the first characteristic whose lookup
 * name is "--" is used both for notifications and for writes. Notification chunks are joined into
 * lines for commHandler, and writes go out in 20-byte chunks. SEARCH_OK goes to the constructor's
 * handler, and a disconnect goes to connectedHandler.
 */
class Ble_BT extends BTGeneric {

    /**
     * Descriptor UUID that enableTXNotification writes ENABLE_NOTIFICATION_VALUE to.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String ACTION_CONNECTED = "ACTION_CONNECTED";
    private static final String ACTION_DISCONNECTED = "ACTION_DISCONNECTED";
    private static final String ACTION_SERVICES_DISCOVERED = "ACTION_SERVICES_DISCOVERED";
    private static final String ACTION_DATA_AVAILABLE = "DATA_AVAILABLE";
    private static final String EXTRA_DATA = "EXTRA_DATA";
    private static final String ACTION_DATA_READ = "DATA_READ";
    private static final String UART_NOT_SUPPORTED = "UART_NOT_SUPPORTED";
    /**
     * Receives SEARCH_OK once notifications have been requested.
     */
    private final Handler handler;
    private final Lock lock;
    private final Context context;
    private BluetoothGatt mBluetoothGatt;
    private UUID RX_SERVICE_UUID = null;
    private UUID TX_CHAR_UUID = null;
    /**
     * Characteristic chosen during discovery. Writes need it set, so write must not run before
     * discovery succeeds.
     */
    private BluetoothGattCharacteristic rx_charx = null;
    /**
     * Non-null once notifications have been requested, which stops enableTXNotification from
     * repeating. disconnect clears it.
     */
    private BluetoothGattDescriptor gattDescriptor = null;
    private final BluetoothDevice device;
    private BluetoothGattService servx = null;
    private int handlerState;
    /**
     * Line receiver and its message code, always read and written under lock.
     */
    private Handler commHandler;
    /**
     * Bytes received since the last '\n', or null when none are pending. Only the receiver touches
     * it.
     */
    private byte[] message = null;
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case ACTION_CONNECTED:
                    break;

                // connectedHandler is set only by registerConnectedHandler, so a disconnect before
                // that is not reported.
                case ACTION_DISCONNECTED:
                    if (connectedHandler != null) {
                        connectedHandler.obtainMessage(
                                MainActivity.HANDLER_SEARCH_BT,
                                MainActivity.SEARCH_BT_BLE,
                                MainActivity.DEVICE_DISCONNECTED, null).sendToTarget();
                    }
                    break;

                case ACTION_SERVICES_DISCOVERED:
                    // Notifications are requested before SEARCH_OK is posted, so the listener
                    // hears of readiness only after the request is sent.
                    enableTXNotification();
                    handler.obtainMessage(
                            MainActivity.HANDLER_SEARCH_BT,
                            MainActivity.SEARCH_BT_BLE,
                            MainActivity.SEARCH_OK, null).sendToTarget();
                    break;

                case ACTION_DATA_AVAILABLE: {
                    byte[] m = intent.getByteArrayExtra(EXTRA_DATA);

                    // Chunks accumulate and each '\n' ends a line. Example: "OK" then "\n" becomes
                    // message "OK\n", and "OK" is posted with arg1 = 2; "A\nB" then "C\n" posts "A",
                    // then "BC".
                    if (message == null) {
                        message = m;
                    } else {
                        byte[] temp = new byte[message.length + m.length];
                        System.arraycopy(message, 0, temp, 0, message.length);
                        System.arraycopy(m, 0, temp, message.length, m.length);
                        message = temp;
                    }

                    int nl;
                    // ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of
                    // the '\n'.
                    while (message != null && (nl = new String(message, StandardCharsets.ISO_8859_1).indexOf('\n')) >= 0) {
                        StringBuilder printable = Hex.buildPrintable(message);

                        logMsg(String.format(Locale.getDefault(),
                                "%-12s: <%s>  (%d bytes) at line: %d",
                                "RCVD", printable.toString(), printable.length(),
                                Thread.currentThread().getStackTrace()[2].getLineNumber()));

                        // The lock stops setHandler from swapping handler and state while a line
                        // is posted.
                        lock.lock();

                        if (commHandler != null) {

                            // Drops the '\n'. A '\r' before it, if present, is kept.
                            byte[] buff = new byte[nl];
                            System.arraycopy(message, 0, buff, 0, nl);
                            commHandler.obtainMessage(handlerState,
                                    nl,
                                    -1,
                                    buff).sendToTarget();
                        }

                        lock.unlock();
                        // The line is dropped even with no commHandler, so lines arriving before
                        // setHandler are lost. What follows the '\n' starts the next line.
                        message = nl + 1 < message.length ? Arrays.copyOfRange(message, nl + 1, message.length) : null;
                    }
                    break;
                }
                case ACTION_DATA_READ:
                    logMsg(String.format(Locale.getDefault(),
                            "Data Read: <%s>  at line: %d",
                            new String(intent.getByteArrayExtra(EXTRA_DATA)),
                            Thread.currentThread().getStackTrace()[2].getLineNumber()));

                    break;

                case UART_NOT_SUPPORTED:
                    break;

            }
        }
    };
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                    // Service discovery starts as soon as the link connects, and its result
                    // arrives in onServicesDiscovered.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        broadcastUpdate(ACTION_CONNECTED);
                        mBluetoothGatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        broadcastUpdate(ACTION_DISCONNECTED);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // On failure nothing is broadcast, so the handler never gets SEARCH_OK for
                    // this connection.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        logMsg(String.format(Locale.getDefault(), "%s at line: %d",
                                "GATT FAILED",
                                Thread.currentThread().getStackTrace()[2].getLineNumber()));

                        return;
                    }


                    if (mBluetoothGatt != null) {
                        List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();

                        if (gattServices == null)
                            return;
                        if (gattServices.size() == 0)
                            return;

                        boolean found = false;

                        for (BluetoothGattService gattService : gattServices) {
                            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                            for (BluetoothGattCharacteristic charx : gattCharacteristics) {

                                AllGattCharacteristics allGattCharacteristics = AllGattCharacteristics.getInstance();

                                // The first match, in service order and then characteristic order,
                                // is taken, and both loops stop there.
                                String name = allGattCharacteristics.lookup_uuid(charx.getUuid());

                                if (name.equals("--")) {
                                    found = true;
                                    servx = gattService;
                                    rx_charx = charx;

                                    break;
                                }
                            }

                            if (found)
                                break;

                        }

                        // With no match nothing is broadcast, and the link stays up until
                        // kill_thread.
                        if (!found) {
                            logMsg("Shit, no UART");
                            return;
                        }

                        // These UUIDs let enableTXNotification look up the same service and
                        // characteristic again.
                        RX_SERVICE_UUID = servx.getUuid();
                        TX_CHAR_UUID = rx_charx.getUuid();
                    }

                    broadcastUpdate(ACTION_SERVICES_DISCOVERED);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        logMsg(String.format("CHARX READ + %s", characteristic.getUuid().toString()));
                        broadcastUpdate(ACTION_DATA_READ, characteristic);
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {

                    // Every notification is broadcast, and line assembly happens in the receiver.
                    broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic,
                                                  int status) {
                }
            };

    public Ble_BT(Context context, BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
        lock = new ReentrantLock();
        this.context = context;
        handlerState = -1;
        commHandler = null;
    }


    public void setHandler(Handler h, int state) {
        lock.lock();
        commHandler = h;
        handlerState = state;
        lock.unlock();
    }


    public void write(byte[] data) {
        writeRXCharacteristic(data);
    }


    public void run() {
        // done is reset so idle() waits until the next kill_thread. disconnect runs only after
        // idle() returns.
        done = false;
        connect(device);
        idle();
        disconnect();

        logMsg("Ble_BT croaking");
    }


    /**
     * The receiver sees only the actions listed here, so a new action must be added both here and
     * to the switch.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONNECTED);
        intentFilter.addAction(ACTION_DISCONNECTED);
        intentFilter.addAction(ACTION_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(ACTION_DATA_READ);
        intentFilter.addAction(UART_NOT_SUPPORTED);

        return intentFilter;
    }

    /**
     * Exceptions from unregistering are logged and ignored, so disconnect always completes.
     */
    private void unbindService() {
        try {
            logMsg("***************** UNREGISTER UART");
            LocalBroadcastManager.getInstance(context).unregisterReceiver(UARTStatusChangeReceiver);

        } catch (Exception ignored) {
            logMsg("failed to unbind");
        }

    }


    private void connect(BluetoothDevice device) {
        logMsg("***************** REGISTER UART");

        LocalBroadcastManager.getInstance(context).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
        // autoConnect is false, so a direct connection is attempted, and events go to
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
    }

    private void disconnect() {
        if (mBluetoothGatt == null) {
            logMsg("BluetoothAdapter not initialized");
            return;
        }
        // disconnect() then close() releases the GATT client, and the receiver is unregistered
        // after that.
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        unbindService();
        // Cleared so notifications are requested again on the next connection.
        gattDescriptor = null;

        logMsg(String.format(Locale.getDefault(), "%s at line: %d",
                "GATT FAILED",
                Thread.currentThread().getStackTrace()[2].getLineNumber()));

    }

    private void enableTXNotification() {
        if (gattDescriptor != null)
            return;

        if (mBluetoothGatt == null) {
            logMsg(String.format(Locale.getDefault(), "%s at line: %d",
                    UART_NOT_SUPPORTED,
                    Thread.currentThread().getStackTrace()[2].getLineNumber()));
            return;
        }

        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);

        if (RxService == null) {
            logMsg(String.format(Locale.getDefault(), "%s at line: %d",
                    UART_NOT_SUPPORTED,
                    Thread.currentThread().getStackTrace()[2].getLineNumber()));
            return;
        }

        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);

        if (TxChar == null) {
            logMsg(String.format(Locale.getDefault(), "%s at line: %d",
                    "TX characteristic not found",
                    Thread.currentThread().getStackTrace()[2].getLineNumber()));
            return;
        }

        logMsg(String.format(Locale.getDefault(), "%s at line: %d",
                "enableTXNotification",
                Thread.currentThread().getStackTrace()[2].getLineNumber()));

        // Turns on local delivery, and the descriptor write below asks the device to send
        // notifications.
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);
        gattDescriptor = TxChar.getDescriptor(CCCD);
        gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(gattDescriptor);
    }

    /**
     * Sends value in chunks of at most 20 bytes, since 20 fits the default ATT MTU of 23.
     * Example: 45 bytes go as 20, 20, 5.
     */
    private void writeRXCharacteristic(byte[] value) {

        int offset = 0;
        int remaining = value.length;

        // An empty array sends nothing.
        while (remaining > 0) {

            int sent = Math.min(remaining, 20);

            byte[] buff = new byte[sent];

            System.arraycopy(value, offset, buff, 0, sent);

            offset += sent;
            remaining -= sent;

            StringBuilder printable = Hex.buildPrintable(buff);

            logMsg(String.format(Locale.getDefault(), "%-12s: <%s>  --  at line: %d",
                    "SEND", printable.toString(),
                    Thread.currentThread().getStackTrace()[2].getLineNumber()));

            rx_charx.setValue(buff);

            boolean status = false;

            // Each chunk is retried until the stack accepts it, so this call does not return until
            // every chunk is queued.
            while (!status) {
                status = mBluetoothGatt.writeCharacteristic(rx_charx);

                if (!status) {
                    logMsg(String.format(Locale.getDefault(), "failed to write <%s>  -- at line: %d",
                            printable.toString(),
                            Thread.currentThread().getStackTrace()[2].getLineNumber()));
                }
            }

        }

    }


    private void broadcastUpdate(final String action, BluetoothGattCharacteristic characteristic) {

        final Intent intent = new Intent(action);

        final byte[] data = characteristic.getValue();
        // Zero-length values are not broadcast. The bytes are passed as they came.
        if (data.length > 0) {
            intent.putExtra(EXTRA_DATA, data);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }

    private void broadcastUpdate(final String action) {
        // State-only broadcast with no extras; the receiver reads only the action.
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    private void logMsg(String str) {
        if (MainActivity.DEBUG_OPT)
            Log.e(String.format("%-40s ", getClass().getCanonicalName()), str);
    }
}
