/*
 * Read-only reply holder: the fields have no setters, so they are filled only by parsing, and data
 * stays null unless the reply filled it.
 */
package com.selderix.yundainside.model;

import java.util.List;

/**
 * Marketing company bind list reply.
 */
public class MarketCompanyResponse {

    private int code;
    private String msg;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Inside this class the name Data means this inner type. Each instance is tied to an enclosing
     * reply object.
     */
    public class Data {

        private String mcCode;
        private String mcName;
        private String clienteleCode;

        public String getMcCode() {
            return mcCode;
        }

        public String getMcName() {
            return mcName;
        }

        public String getClienteleCode() {
            return clienteleCode;
        }
    }
}
