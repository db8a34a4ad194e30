// Stand-in for the Chainway SDK com.rscja.deviceapi.entity.BarcodeEntity: one decode result.
package com.rscja.deviceapi.entity;

/**
 * Only setters exist in this stub, unlike the SDK class, which also has getters such as
 * getBarcodeData.
 */
public class BarcodeEntity {
    private int resultCode;
    private int decodeTime;
    private String barcodeData;
    private byte[] barcodeBytesData;
    private int barcodeSymbology;

    public BarcodeEntity() {
    }

    public BarcodeEntity(int resultCode, int decodeTime) {
        this.resultCode = resultCode;
        this.decodeTime = decodeTime;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setDecodeTime(int decodeTime) {
        this.decodeTime = decodeTime;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public void setBarcodeBytesData(byte[] barcodeBytesData) {
        this.barcodeBytesData = barcodeBytesData;
    }

    public void setBarcodeSymbology(int barcodeSymbology) {
        this.barcodeSymbology = barcodeSymbology;
    }
}
