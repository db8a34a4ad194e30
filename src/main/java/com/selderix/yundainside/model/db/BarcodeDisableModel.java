/*
 * Mutable row holder whose four columns are all text, including startNumber and endNumber.
 * Comparing them as strings orders by characters rather than numeric value, so "9" sorts after
 * "10".
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsBarcodeDisableTable (条形码停用).
 */
public class BarcodeDisableModel {

    private String startNumber;
    private String endNumber;
    private String status;
    private String udf;

    public BarcodeDisableModel() {
    }

    public String getStartNumber() {
        return startNumber;
    }

    public void setStartNumber(String startNumber) {
        this.startNumber = startNumber;
    }

    public String getEndNumber() {
        return endNumber;
    }

    public void setEndNumber(String endNumber) {
        this.endNumber = endNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUdf() {
        return udf;
    }

    public void setUdf(String udf) {
        this.udf = udf;
    }

}
