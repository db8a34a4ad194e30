/*
 * Reply holder whose per-row counts stay strings. A caller that sums or compares them must parse
 * each one and handle null or non-numeric text itself.
 */
package com.selderix.yundainside.model;

import java.util.List;

/**
 * Site count reply: counts kept as text (should load, loaded, not yet sent out).
 */
public class SiteTotalResponse {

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
     * Non-static inner row type. Its getters only return the stored text.
     */
    public class ResponseData {

        private String should_num;
        private String in_num;
        private String not_out_num;

        public String getShould_num() {
            return should_num;
        }

        public String getIn_num() {
            return in_num;
        }

        public String getNot_out_num() {
            return not_out_num;
        }
    }
}
