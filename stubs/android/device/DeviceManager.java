// Stand-in for the Urovo platform SDK android.device.DeviceManager: fixed device id, clock and key settings kept.
package android.device;

public class DeviceManager {
    /** Device id of this stand-in device. */
    public static final String DEVICE_ID = "STANDIN000000001";

    /** Last time handed to setCurrentTime (ms), 0 if none. */
    public static volatile long lastSetTime;
    public static volatile boolean homeKeyEnabled = true;
    public static volatile boolean statusBarEnabled = true;

    public DeviceManager() {
    }

    public String getDeviceId() {
        return DEVICE_ID;
    }

    /** Records the time; the system clock of the host is not changed. */
    public boolean setCurrentTime(long milliseconds) {
        lastSetTime = milliseconds;
        return true;
    }

    public boolean enableHomeKey(boolean enable) {
        homeKeyEnabled = enable;
        return true;
    }

    public boolean enableStatusBar(boolean enable) {
        statusBarEnabled = enable;
        return true;
    }
}
