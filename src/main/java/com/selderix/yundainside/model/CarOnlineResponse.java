package com.selderix.yundainside.model;

/**
 * Vehicle in transit reply: data.result "1" = the car is on the road.
 */
public class CarOnlineResponse {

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

        private String result;

        public String getResult() {
            return result;
        }
    }
}
