// Stand-in for the Gprinter SDK com.gprinter.io.BluetoothPort: a Bluetooth printer port that keeps every byte
// written to it in BluetoothPort.written so a test can read what was printed.
package com.gprinter.io;

import android.bluetooth.BluetoothAdapter;

import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class BluetoothPort {
    /** Everything written to any port, one entry per write. */
    public static final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());

    private final String macAddress;
    private final CallbackListener callbackListener;
    private final Command command;
    private volatile boolean open = false;

    public BluetoothPort(String macAddress, CallbackListener callbackListener, Command command) {
        this.macAddress = macAddress;
        this.callbackListener = callbackListener;
        this.command = command;
    }

    /** Connects; the result goes to the listener (onSuccess, or onFailure for an invalid address). */
    public void openPort() {
        callbackListener.onConnecting();
        if (macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            open = false;
            callbackListener.onFailure();
            return;
        }
        open = true;
        callbackListener.onSuccess(command);
    }

    public void closePort() {
        open = false;
    }

    /** 0 when the printer is ready. */
    public int getPrinterStatus(Command command) throws IOException {
        if (!open) {
            throw new IOException("port not open");
        }
        return 0;
    }

    public boolean writeDataImmediately(Vector<Byte> data) throws IOException {
        if (!open) {
            throw new IOException("port not open");
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        written.add(bytes);
        return true;
    }
}
