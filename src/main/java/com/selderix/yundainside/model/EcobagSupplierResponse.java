/*
 * Holds one parsed supplier list reply. There are only getters, so code, msg and data keep their
 * defaults (0, null, null) unless the fields are filled directly.
 */
package com.selderix.yundainside.model;

import java.util.List;

/**
 * Recycle bag supplier list reply: code and name of each supplier.
 */
public class EcobagSupplierResponse {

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
     * This is an inner class, not a static one, so each supplier row is tied to an enclosing reply
     * object.
     */
    public class ResponseData {

        private String supplyCode;
        private String supplyName;

        public String getSupplyCode() {
            return supplyCode;
        }

        public String getSupplyName() {
            return supplyName;
        }
    }
}
