package com.selderix.yundainside.model;

import java.util.List;

/**
 * Operator/area bind check reply: bindState true = the area is already bound; workmanlist holds
 * the operators of the existing binding.
 */
public class UserBindStateResponse {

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

        private boolean bindState;
        private List<String> workmanlist;

        public boolean isBindState() {
            return bindState;
        }

        public List<String> getWorkmanlist() {
            return workmanlist;
        }
    }
}
