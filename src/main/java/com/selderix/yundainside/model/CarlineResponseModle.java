package com.selderix.yundainside.model;

/**
 * Car line reply: data is the next sites as one string "site|site|...".
 */
public class CarlineResponseModle {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
