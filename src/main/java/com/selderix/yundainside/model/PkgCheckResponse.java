package com.selderix.yundainside.model;

/**
 * Big package check reply: data.dataStatus "true" = the package label is already used,
 * data.bagType "true" = C type bag.
 */
public class PkgCheckResponse {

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

        private String dataStatus;
        private String bagType;

        public String getDataStatus() {
            return dataStatus;
        }

        public String getBagType() {
            return bagType;
        }
    }
}
