package com.selderix.yundainside.model;

import com.selderix.yundainside.model.db.RecordDataEntry;

import java.util.List;

/**
 * Recorded outlets reply; the entries are stored as they come.
 */
public class RecordResponse {

    private int code;
    private String msg;
    private List<RecordDataEntry> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<RecordDataEntry> getData() {
        return data;
    }
}
