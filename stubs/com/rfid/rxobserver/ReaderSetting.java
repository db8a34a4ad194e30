// Stand-in for the DT50 RFID module SDK com.rfid.rxobserver.ReaderSetting: the reader's settings, kept up to
// date by RFIDReaderHelper.
package com.rfid.rxobserver;

public class ReaderSetting {
    private static final ReaderSetting SETTING = new ReaderSetting();

    public byte btReadId = (byte) 0xFF;
    public byte[] btAryOutputPower;

    private ReaderSetting() {
    }

    /** The reader's one settings object. */
    public static ReaderSetting newInstance() {
        return SETTING;
    }
}
