package com.selderix.yundainside.model;

/**
 * Terminal bind/unbind reply {st, res}: st "ok" and res "1" = done. Unlike BaseResponseModel, res
 * is kept as text.
 */
public class TerminalResponseModle {

    private String st;
    private String res;

    public String getSt() {
        return st;
    }

    public String getRes() {
        return res;
    }
}
