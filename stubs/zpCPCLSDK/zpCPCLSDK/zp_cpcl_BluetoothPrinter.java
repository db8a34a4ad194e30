// Stand-in for the printer SDK zpCPCLSDK.zpCPCLSDK.zp_cpcl_BluetoothPrinter: a CPCL Bluetooth printer that
// keeps every byte written to it in zp_cpcl_BluetoothPrinter.written so a test can read what was printed.
package zpCPCLSDK.zpCPCLSDK;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class zp_cpcl_BluetoothPrinter {
    /** Everything written to any printer, one entry per Write. */
    public static final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());

    private volatile boolean connected = false;
    /** Status read by the last printerStatus(): 0 ready, -1 not connected. */
    private int status = -1;

    public zp_cpcl_BluetoothPrinter(Context context) {
    }

    /** Connects when the address is a valid Bluetooth address. */
    public boolean connect(String macAddress) {
        connected = macAddress != null && BluetoothAdapter.checkBluetoothAddress(macAddress);
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    /** Reads the printer status; GetStatus() returns it. */
    public void printerStatus() {
        status = connected ? 0 : -1;
    }

    public int GetStatus() {
        return status;
    }

    public boolean Write(byte[] data) {
        if (!connected) {
            return false;
        }
        written.add(data.clone());
        return true;
    }
}
