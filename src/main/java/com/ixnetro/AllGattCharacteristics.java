package com.ixnetro;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Names of the standard GATT characteristics (Bluetooth SIG assigned numbers) that a BLE serial
 * module shows beside its own. Any other characteristic is "--": Ble_BT takes the first of those
 * as the board's serial line.
 */
class AllGattCharacteristics {
    private static AllGattCharacteristics singleInstance = null;
    private final HashMap<String, String> names = new HashMap<>();

    private AllGattCharacteristics() {
        // Generic Access
        add(0x2a00, "Device Name");
        add(0x2a01, "Appearance");
        add(0x2a02, "Peripheral Privacy Flag");
        add(0x2a03, "Reconnection Address");
        add(0x2a04, "Peripheral Preferred Connection Parameters");
        add(0x2aa6, "Central Address Resolution");
        // Generic Attribute
        add(0x2a05, "Service Changed");
        // Battery
        add(0x2a19, "Battery Level");
        // Device Information
        add(0x2a23, "System ID");
        add(0x2a24, "Model Number String");
        add(0x2a25, "Serial Number String");
        add(0x2a26, "Firmware Revision String");
        add(0x2a27, "Hardware Revision String");
        add(0x2a28, "Software Revision String");
        add(0x2a29, "Manufacturer Name String");
        add(0x2a2a, "IEEE 11073-20601 Regulatory Certification Data List");
        add(0x2a50, "PnP ID");
    }

    // 16-bit assigned numbers sit in the Bluetooth base UUID
    private void add(int uuid16, String name) {
        names.put(String.format(Locale.ROOT, "0000%04x-0000-1000-8000-00805f9b34fb", uuid16), name);
    }

    public static synchronized AllGattCharacteristics getInstance() {
        if (singleInstance == null)
            singleInstance = new AllGattCharacteristics();
        return singleInstance;
    }

    public String lookup_uuid(UUID uuid) {
        String name = names.get(uuid.toString());
        return name == null ? "--" : name;
    }
}
