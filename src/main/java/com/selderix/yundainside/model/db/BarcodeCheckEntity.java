/*
 * Mutable row holder of three text columns. The no-argument constructor leaves each field null
 * until its setter runs.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsBarcodeCheckTable (条形码检核).
 */
public class BarcodeCheckEntity {

    private String code;
    private String name;
    /**
     * Only stored and returned; nothing in this class interprets it.
     */
    private String back;

    public BarcodeCheckEntity() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }

}
