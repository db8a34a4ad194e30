// Stand-in for the DT50 RFID module SDK com.rfid.RFIDReaderHelper: commands to the reader. An inventory
// round reports the tags a test put in the field with setTagsInField.
package com.rfid;

import com.rfid.rxobserver.RXObserver;
import com.rfid.rxobserver.ReaderSetting;
import com.rfid.rxobserver.bean.RXInventoryTag;

import java.util.ArrayList;
import java.util.List;

public class RFIDReaderHelper {
    private static final RFIDReaderHelper DEFAULT = new RFIDReaderHelper();
    /** Command codes of the replies passed to onExeCMDStatus. */
    private static final byte CMD_SET_OUTPUT_POWER = 0x76;
    private static final byte CMD_GET_OUTPUT_POWER = 0x77;
    private static final byte STATUS_SUCCESS = 0x10;

    private final List<RXObserver> observers = new ArrayList<>();
    private final List<String> field = new ArrayList<>();
    private boolean started = false;
    /** Output power of the reader in dBm. */
    private byte outputPower = 30;

    private RFIDReaderHelper() {
    }

    public static RFIDReaderHelper getDefaultHelper() {
        return DEFAULT;
    }

    /** Test hook: the tags the next inventory round finds (each round takes them out). */
    public synchronized void setTagsInField(List<String> epcs) {
        field.clear();
        field.addAll(epcs);
    }

    public synchronized void registerObserver(RXObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unRegisterObserver(RXObserver observer) {
        observers.remove(observer);
    }

    public synchronized void startWith() {
        started = true;
    }

    /**
     * One inventory round: each tag waiting in the field goes to onInventoryTag, then the round
     * ends with onInventoryTagEnd. With no tags waiting the round finds nothing and reports nothing.
     */
    public int realTimeInventory(byte btReadId, byte btRepeat) {
        List<String> found;
        List<RXObserver> targets;
        synchronized (this) {
            if (!started || field.isEmpty()) {
                return 0;
            }
            found = new ArrayList<>(field);
            field.clear();
            targets = new ArrayList<>(observers);
        }
        for (RXObserver observer : targets) {
            for (String epc : found) {
                observer.deliverTag(new RXInventoryTag(epc));
            }
            observer.deliverTagEnd(new RXInventoryTag.RXInventoryTagEnd(found.size()));
        }
        return 0;
    }

    /** The reply updates ReaderSetting.btAryOutputPower, then reaches onExeCMDStatus. */
    public int getOutputPower(byte btReadId) {
        synchronized (this) {
            ReaderSetting.newInstance().btAryOutputPower = new byte[]{outputPower};
        }
        notifyCmdStatus(CMD_GET_OUTPUT_POWER);
        return 0;
    }

    public int setOutputPower(byte btReadId, byte btOutputPower) {
        synchronized (this) {
            outputPower = btOutputPower;
            ReaderSetting.newInstance().btAryOutputPower = new byte[]{outputPower};
        }
        notifyCmdStatus(CMD_SET_OUTPUT_POWER);
        return 0;
    }

    private void notifyCmdStatus(byte cmd) {
        List<RXObserver> targets;
        synchronized (this) {
            if (!started) {
                return;
            }
            targets = new ArrayList<>(observers);
        }
        for (RXObserver observer : targets) {
            observer.deliverCmdStatus(cmd, STATUS_SUCCESS);
        }
    }
}
