package com.selderix.yundainside.model;

import java.util.List;

/**
 * Reply whose data is a list of strings (marking codes, or tips "priority#type#tipsType#scanType#tips").
 */
public class BillMarkResponse {

    private int code;
    private String msg;
    private List<String> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getData() {
        return data;
    }
}
