package com.selderix.yundainside.model;

import java.util.List;

/**
 * Waybill marking reply: the marking codes of the bill, its two-tier branch code and its
 * first-level branch (strt_dbct_cd).
 */
public class BillMarkNewResponse {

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

        private List<String> markingData;
        private String twoTierBranchCode;
        private String strt_dbct_cd;

        public List<String> getMarkingData() {
            return markingData;
        }

        public String getTwoTierBranchCode() {
            return twoTierBranchCode;
        }

        public String getStrt_dbct_cd() {
            return strt_dbct_cd;
        }
    }
}
