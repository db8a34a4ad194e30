// Stand-in for the printer SDK com.printer.sdk.PrinterInstance: a Bluetooth printer that keeps every byte
// printed in PrinterInstance.written so a test can read what was printed.
package com.printer.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterInstance {
    /** Everything printed by any printer, one entry per printText, in the set charset. */
    public static final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());

    private final BluetoothDevice device;
    private String charsetName = "GBK";
    private volatile boolean connected = false;

    private PrinterInstance(BluetoothDevice device) {
        this.device = device;
    }

    public static PrinterInstance getPrinterInstance(BluetoothDevice device, Handler handler) {
        return new PrinterInstance(device);
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public boolean openConnection() {
        connected = device != null;
        return connected;
    }

    public void closeConnection() {
        connected = false;
    }

    /** 0 when connected and ready, -1 otherwise. */
    public int getCurrentStatus() {
        return connected ? 0 : -1;
    }

    public int printText(String text) {
        if (!connected) {
            return -1;
        }
        try {
            written.add(text.getBytes(charsetName));
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
        return 0;
    }
}
