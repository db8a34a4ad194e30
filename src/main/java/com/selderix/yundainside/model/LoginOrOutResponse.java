package com.selderix.yundainside.model;

/**
 * Login/logout reply: code 0 = request handled; data.status 1 = login accepted, otherwise data.msg
 * tells why not.
 */
public class LoginOrOutResponse {

    private int code;
    private String msg;
    private ResponseData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResponseData getData() {
        return data;
    }

    public class ResponseData {

        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }
}
