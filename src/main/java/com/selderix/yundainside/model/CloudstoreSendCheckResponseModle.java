/*
 * Plain holder for a response with public fields; num is kept as a String, and the four code and
 * name fields start as "", so they stay non-null unless set to null. toString prints all seven
 * fields, quoting each string.
 */
package com.selderix.yundainside.model;

public class CloudstoreSendCheckResponseModle {

    public int code;
    public String msg;
    public String num;
    public String bill_code = "";

    public String company_code = "";
    /**
     * 承运商名称
     */
    public String company_title = "";
    public String center_window = "";

    public CloudstoreSendCheckResponseModle() {
    }

    @Override
    public String toString() {
        return "CloudstoreSendCheckResponseModle{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", num='" + num + '\'' +
                ", bill_code='" + bill_code + '\'' +
                ", company_code='" + company_code + '\'' +
                ", company_title='" + company_title + '\'' +
                ", center_window='" + center_window + '\'' +
                '}';
    }
}
