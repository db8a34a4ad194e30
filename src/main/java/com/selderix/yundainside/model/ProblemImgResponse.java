package com.selderix.yundainside.model;

/**
 * Image upload reply: success true with errorCode 101 = accepted; otherwise errorMsg says why.
 */
public class ProblemImgResponse {

    private boolean success;
    private int errorCode;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
