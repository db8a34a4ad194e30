// Stand-in for the Urovo platform SDK android.device.ScanManager: scanner power state and output mode.
package android.device;

public class ScanManager {
    private static volatile boolean scannerOn = false;

    public ScanManager() {
    }

    public boolean getScannerState() {
        return scannerOn;
    }

    public boolean openScanner() {
        scannerOn = true;
        return true;
    }

    public boolean switchOutputMode(int mode) {
        return true;
    }
}
