package com.selderix.yundainside.model;

/**
 * Result of a BLL call: status 1 = ok, -1 = failed (other values as the caller sets them); message
 * carries the text to show on failure. status reads 0 until set.
 */
public class Response {

    private int status;
    private String message;

    public Response() {
    }

    public Response(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
