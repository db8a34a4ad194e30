// Stand-in for the printer SDK com.smart.io.BluetoothPort: Bluetooth port of a CPCL printer.
package com.smart.io;

import android.bluetooth.BluetoothAdapter;

public class BluetoothPort extends PortManager {
    private final String macAddress;

    public BluetoothPort(String macAddress) {
        this.macAddress = macAddress;
    }

    /** Connects when the address is a valid Bluetooth address. */
    @Override
    public boolean openPort() {
        connected = macAddress != null && BluetoothAdapter.checkBluetoothAddress(macAddress);
        return connected;
    }
}
