/*
 * Read-only reply holder: code and msg describe the request, and data holds one row per work type.
 * All three row fields are text, profType included.
 */
package com.selderix.yundainside.model;

import java.util.List;

/**
 * Work type list reply: code, name and type of each work type.
 */
public class WorkTypeResponse {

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

    /**
     * Non-static inner row, so each instance is tied to an enclosing reply object.
     */
    public class ResponseData {

        private String profCode;
        private String profName;
        private String profType;

        public String getProfCode() {
            return profCode;
        }

        public String getProfName() {
            return profName;
        }

        public String getProfType() {
            return profType;
        }
    }
}
