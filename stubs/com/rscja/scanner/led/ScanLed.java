// Stand-in for the Chainway SDK com.rscja.scanner.led.ScanLed: no LED here, so every call is a no-op.
package com.rscja.scanner.led;

import android.content.Context;

public class ScanLed {
    ScanLed() {
    }

    public void init(Context context) {
    }

    public void free() {
    }

    public void blink() {
    }
}
