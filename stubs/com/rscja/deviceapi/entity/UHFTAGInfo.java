// Stand-in for the Chainway SDK com.rscja.deviceapi.entity.UHFTAGInfo: one UHF tag read.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private String epc;

    public UHFTAGInfo(String epc) {
        this.epc = epc;
    }

    public String getEPC() {
        return epc;
    }
}
