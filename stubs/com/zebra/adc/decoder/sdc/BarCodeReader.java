// Stand-in for the Zebra SDC com.zebra.adc.decoder.sdc.BarCodeReader (camera decoder). There is no decoder
// hardware here: open() gives no reader and the licence check always refuses.
package com.zebra.adc.decoder.sdc;

import android.content.Context;

public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface ErrorCallback {
        void onError(int error, BarCodeReader reader);
    }

    private BarCodeReader() {
    }

    /** No decoder is attached, so no reader can be opened. */
    public static BarCodeReader open(int readerId, Context context) {
        return null;
    }

    public static void initializeLicenseManager(String key, Context context) {
    }

    /** Licence checks stay in force: there is never a valid licence. */
    public static boolean isThereAValidLicense(Context context) {
        return false;
    }

    /** The request is refused; no licence server is contacted. */
    public static void sendLicenseRequestToLicenseManager(Context context) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
    }

    public void setErrorCallback(ErrorCallback callback) {
    }

    public int getNumProperty(int propNum) {
        return 0;
    }

    public void setPreviewSize(int width, int height) {
    }

    public int setParameter(int paramNum, int paramVal) {
        return -1;
    }

    public int getNumParameter(int paramNum) {
        return -1;
    }

    public void startDecode() {
    }

    public int startHandsFreeDecode(int mode) {
        return -1;
    }

    public void stopDecode() {
    }

    public void sendImageData(byte[] data) {
    }

    public void release() {
    }
}
