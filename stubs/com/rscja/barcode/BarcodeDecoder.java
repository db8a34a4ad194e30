// Stand-in for the Chainway SDK com.rscja.barcode.BarcodeDecoder: base of the 2D soft decoders.
package com.rscja.barcode;

import com.rscja.deviceapi.entity.BarcodeEntity;

public abstract class BarcodeDecoder {
    private boolean open = false;

    public boolean isOpen() {
        return open;
    }

    protected void setOpen(boolean open) {
        this.open = open;
    }

    public interface DecodeCallback {
        void onDecodeComplete(BarcodeEntity barcodeEntity);
    }
}
