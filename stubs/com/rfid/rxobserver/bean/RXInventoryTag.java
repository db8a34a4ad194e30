// Stand-in for the DT50 RFID module SDK com.rfid.rxobserver.bean.RXInventoryTag: one tag of an inventory round.
package com.rfid.rxobserver.bean;

public class RXInventoryTag {
    public String strEPC;

    public RXInventoryTag(String strEPC) {
        this.strEPC = strEPC;
    }

    /** End of an inventory round. */
    public static class RXInventoryTagEnd {
        public int mTagCount;

        public RXInventoryTagEnd(int tagCount) {
            this.mTagCount = tagCount;
        }
    }
}
