// Stand-in for the PK30 measuring-device library speedata.com.blelib.base.BaseBleApplication: no BLE link
// here, so the link calls only keep their state.
package speedata.com.blelib.base;

import android.app.Application;

public class BaseBleApplication extends Application {
    /** True after wantDisconnectBle(): the next disconnect was asked for. */
    public boolean wantDisconnect = false;

    public void bindServiceAndRegisterReceiver(String address, String name) {
        wantDisconnect = false;
    }

    public void wantDisconnectBle() {
        wantDisconnect = true;
    }

    public void disconnect() {
    }

    public void writeCharacteristic6(String hex) {
    }
}
