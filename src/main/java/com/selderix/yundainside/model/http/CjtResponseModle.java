package com.selderix.yundainside.model.http;

/**
 * XML reply read by BaseXmlParsing.getList1: the dta status fields of BaseResponseModel plus the
 * texts of the result and detail elements. result "0" means the check passed; detail is the text to
 * show.
 */
public class CjtResponseModle extends BaseResponseModel {

    private static final long serialVersionUID = 1L;

    private String result;
    private String detail;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
