// Stand-in for the Chainway SDK com.rscja.deviceapi.interfaces.ScanBTCallback (Bluetooth device scan).
package com.rscja.deviceapi.interfaces;

import android.bluetooth.BluetoothDevice;

public interface ScanBTCallback {
    void getDevices(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes);
}
