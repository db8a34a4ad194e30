// Stand-in for the Chainway SDK com.rscja.scanner.led.ScanLedManage: hands out the scan LED.
package com.rscja.scanner.led;

public class ScanLedManage {
    private static final ScanLedManage INSTANCE = new ScanLedManage();
    private final ScanLed scanLed = new ScanLed();

    private ScanLedManage() {
    }

    public static ScanLedManage getInstance() {
        return INSTANCE;
    }

    public ScanLed getScanLed() {
        return scanLed;
    }
}
