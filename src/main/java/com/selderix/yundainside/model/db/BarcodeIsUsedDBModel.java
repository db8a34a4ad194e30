/*
 * Mutable row holder of three text columns, each null until its setter runs. state is kept as
 * text, so a caller must compare it as a string, not as a number or boolean.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsBarcodeIsUsedTable.
 */
public class BarcodeIsUsedDBModel {

    private String code;
    private String state;
    private String udf;

    public BarcodeIsUsedDBModel() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUdf() {
        return udf;
    }

    public void setUdf(String udf) {
        this.udf = udf;
    }

}
