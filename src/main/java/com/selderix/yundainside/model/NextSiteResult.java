/*
 * Wraps an integer result code, 0 when unset, and a MsgDetial detail that is null until setMsg
 * supplies it.
 */
package com.selderix.yundainside.model;

/**
 * 派件下级网点获取首段码（电子面单）返回值
 */

public class NextSiteResult {
    private int code;
    private MsgDetial msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public MsgDetial getMsg() {
        return msg;
    }

    public void setMsg(MsgDetial msg) {
        this.msg = msg;
    }
}
