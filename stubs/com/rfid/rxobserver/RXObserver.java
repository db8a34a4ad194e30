// Stand-in for the DT50 RFID module SDK com.rfid.rxobserver.RXObserver: receives the reader's replies.
package com.rfid.rxobserver;

import com.rfid.rxobserver.bean.RXInventoryTag;

public class RXObserver {

    protected void onInventoryTag(RXInventoryTag tag) {
    }

    protected void onInventoryTagEnd(RXInventoryTag.RXInventoryTagEnd tagEnd) {
    }

    protected void onExeCMDStatus(byte cmd, byte status) {
    }

    /** Called by the reader helper to hand a reply to this observer. */
    public final void deliverTag(RXInventoryTag tag) {
        onInventoryTag(tag);
    }

    public final void deliverTagEnd(RXInventoryTag.RXInventoryTagEnd tagEnd) {
        onInventoryTagEnd(tagEnd);
    }

    public final void deliverCmdStatus(byte cmd, byte status) {
        onExeCMDStatus(cmd, status);
    }
}
