package com.selderix.yundainside.model.http;

import com.selderix.yundainside.model.db.AreaCodeData;

import java.util.List;

/**
 * JSON reply of areaNameQuery: code 0 means success, data holds the area codes.
 */
public class AreaCodeModle {

    private int code;
    private String msg;
    private List<AreaCodeData> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<AreaCodeData> getData() {
        return data;
    }
}
