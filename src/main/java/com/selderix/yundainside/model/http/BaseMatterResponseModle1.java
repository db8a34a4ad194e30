package com.selderix.yundainside.model.http;

/**
 * Reply of the materials server for uploads, which carry no data: code "Y" means success, msg is
 * the server's text.
 */
public class BaseMatterResponseModle1 {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
