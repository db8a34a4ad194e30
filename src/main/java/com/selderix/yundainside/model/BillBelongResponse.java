package com.selderix.yundainside.model;

/**
 * Reply of the barcode belonging company check. Only parsed; no caller reads its fields.
 */
public class BillBelongResponse {

    private int code;
    private String msg;
}
