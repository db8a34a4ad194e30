// Stand-in for the Chainway SDK com.rscja.deviceapi.RFIDWithUHFBLE: a Bluetooth UHF reader whose flash
// holds the tags a test stored with setTagsInFlash.
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFBLE {
    private static final RFIDWithUHFBLE INSTANCE = new RFIDWithUHFBLE();
    /** Largest number of tags one getTagDataFromFlash call hands out. */
    private static final int BATCH = 20;

    private final List<UHFTAGInfo> flash = new ArrayList<>();
    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private volatile KeyEventCallback keyEventCallback;

    private RFIDWithUHFBLE() {
    }

    public static RFIDWithUHFBLE getInstance() {
        return INSTANCE;
    }

    /** Test hook: replaces the tags stored in the reader's flash by these EPCs. */
    public synchronized void setTagsInFlash(List<String> epcs) {
        flash.clear();
        for (String epc : epcs) {
            flash.add(new UHFTAGInfo(epc));
        }
    }

    public boolean init(Context context) {
        return true;
    }

    public boolean free() {
        disconnect();
        return true;
    }

    public void startScanBTDevices(ScanBTCallback callback) {
    }

    public void stopScanBTDevices() {
    }

    public void connect(String mac, ConnectionStatusCallback<Object> callback) {
        status = ConnectionStatus.CONNECTED;
        if (callback != null) {
            callback.getStatus(ConnectionStatus.CONNECTED, mac);
        }
    }

    public void disconnect() {
        status = ConnectionStatus.DISCONNECTED;
    }

    /** Number of tags still in flash; -1 when not connected. */
    public synchronized int getAllTagTotalFromFlash() {
        if (status != ConnectionStatus.CONNECTED) {
            return -1;
        }
        return flash.size();
    }

    /** Takes the next batch of tags out of flash; an empty list once flash is empty, null when not connected. */
    public synchronized List<UHFTAGInfo> getTagDataFromFlash() {
        if (status != ConnectionStatus.CONNECTED) {
            return null;
        }
        List<UHFTAGInfo> batch = new ArrayList<>();
        while (!flash.isEmpty() && batch.size() < BATCH) {
            batch.add(flash.remove(0));
        }
        return batch;
    }

    public void setKeyEventCallback(KeyEventCallback callback) {
        keyEventCallback = callback;
    }

    /** Test hook: presses and releases the reader's trigger key. */
    public void pressTriggerKey(int keycode) {
        if (keyEventCallback != null) {
            keyEventCallback.onKeyDown(keycode);
            keyEventCallback.onKeyUp(keycode);
        }
    }
}
