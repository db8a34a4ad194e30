package com.selderix.yundainside.model.http;

/**
 * JSON reply of the device configuration issue call: code 200 means success, data.configInfo is
 * the address handed out for the requested interface type.
 */
public class ConfigControlResponse {

    private int code;
    private ResponseData data;

    public int getCode() {
        return code;
    }

    public ResponseData getData() {
        return data;
    }

    public class ResponseData {

        private String configInfo;

        public String getConfigInfo() {
            return configInfo;
        }
    }
}
