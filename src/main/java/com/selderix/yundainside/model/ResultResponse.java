package com.selderix.yundainside.model;

/**
 * Generic JSON reply {code, msg, data} whose data is a plain string (e.g. "true", "1", a weight or
 * "lng#lat|..."). getMessage() reads the same msg as getMsg().
 */
public class ResultResponse {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
