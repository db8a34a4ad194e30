/*
 * Builds the request body for automatic bag collection. The constructor stamps the header with the
 * given op code, version 1.0, the logged-in user's site, ID and password, the device ID and the
 * value stored under Key_SIM. The setters fill ten data cells, and dataStr joins them in a fixed
 * order into the text placed inside one wrapping d element. Common.loginUser must be non-null
 * before construction, because the constructor dereferences it directly.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 自动集包请求 ("assjbsm" / "asshbdjbsm"), sent with toxml2(dataStr()). The cells of the data row are,
 * in order: bill, gekou, big bag, scan time, ecobag, scan type, cmtInf, product line, next site,
 * area code.
 */
public class PkgcollAutomaticRequestModle extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    /**
     * Every string cell starts as "". An unset cell is therefore sent as an empty d element rather
     * than as the text null that StringBuffer would append for a null reference.
     */
    private String gekouNum = "";
    private String bigBagNum = "";
    private String billNum = "";
    private String scanTime = "";
    private String ecobagNum = "";
    /**
     * Because this is an int, an unset scan type is sent as 0.
     */
    private int scantype;
    private String cmtInf = "";
    private String prodLine = "";
    private String nextSite = "";
    private String areaCode = "";

    public PkgcollAutomaticRequestModle(String operation) {
        super();
        setOperation(operation);
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        // "" is passed as the default when reading Key_SIM.
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }

    public void setGekouNum(String gekouNum) {
        this.gekouNum = gekouNum;
    }

    public void setBigBagNum(String bigBagNum) {
        this.bigBagNum = bigBagNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public void setEcobagNum(String ecobagNum) {
        this.ecobagNum = ecobagNum;
    }

    public void setScantype(int scantype) {
        this.scantype = scantype;
    }

    public void setCmtInf(String cmtInf) {
        this.cmtInf = cmtInf;
    }

    public void setProdLine(String prodLine) {
        this.prodLine = prodLine;
    }

    public void setNextSite(String nextSite) {
        this.nextSite = nextSite;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * The inside of the single &lt;d&gt; that toxml2 wraps it in, so the cells are joined by
     * "&lt;/d&gt;&lt;d&gt;".
     */
    public String dataStr() {
        // The result has no leading d and no trailing close tag, because toxml2 adds the outer
        // pair. Example: with bill B1, gekou G2, scantype 0 and every other cell empty, the result
        // is B1</d><d>G2</d><d></d><d></d><d></d><d>0</d><d></d><d></d><d></d><d>, which holds ten
        // cells once it is wrapped.
        return new StringBuffer()
                .append(billNum)
                .append("</d>")
                .append("<d>")
                .append(gekouNum)
                .append("</d>")
                .append("<d>")
                .append(bigBagNum)
                .append("</d>")
                .append("<d>")
                .append(scanTime)
                .append("</d>")
                .append("<d>")
                .append(ecobagNum)
                .append("</d>")
                .append("<d>")
                .append(scantype)
                .append("</d>")
                .append("<d>")
                .append(cmtInf)
                .append("</d>")
                .append("<d>")
                .append(prodLine)
                .append("</d>")
                .append("<d>")
                .append(nextSite)
                .append("</d>")
                .append("<d>")
                .append(areaCode)
                .toString();
    }
}
