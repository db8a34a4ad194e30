/*
 * Declares native entry points for scanner control: init and deinit, illumination, aimer,
 * low-power mode and feeding preview frames with their width and height.
 */
package com.zebra.adc.decoder.sdc;

public class CwScanner {
    public native void init();

    public native void deinit();

    public native void illumEnable(int enable);

    public native void aimerEnable(boolean enable);

    public native void onPreviewFrame(byte[] data, int imgWidth, int imgHeight);

    public native void lowpowerMode(boolean enable);



}
