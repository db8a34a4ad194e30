package com.selderix.yundainside.model;

import java.util.List;

/**
 * Shift list reply: each entry is one shift with its start and end time and its shift code.
 */
public class ShiftResponse {

    private int code;
    private String msg;
    private List<ResponseData> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResponseData> getData() {
        return data;
    }

    public class ResponseData {

        private String startTime;
        private String endTime;
        private String shtlCode;

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getShtlCode() {
            return shtlCode;
        }
    }
}
