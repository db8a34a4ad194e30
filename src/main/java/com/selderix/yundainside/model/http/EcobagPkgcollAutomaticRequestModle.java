/*
 * Holds the data for one automatic package-collection scan and turns it into a delimited string.
 * The constructor fills the operation, version, and login and device identity. The setters fill
 * five scan fields, and dataStr joins them. Every field starts as an empty string, so a field that
 * is never set gives an empty segment instead of null.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

public class EcobagPkgcollAutomaticRequestModle extends BaseRequestModel {

    private String gekouNum = "";
    private String bigBagNum = "";
    private String billNum = "";
    private String RfidCode = "";
    private String scanTime = "";

    /**
     * Reads Common.loginUser while the object is being built, so that field must be non-null by
     * then. Device2 comes from the Key_SIM shared preference.
     */
    public EcobagPkgcollAutomaticRequestModle() {
        super();
        setOperation("asshbdjbsm");
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM",""));
    }

    public String getGekouNum() {
        return gekouNum;
    }

    public void setGekouNum(String gekouNum) {
        this.gekouNum = gekouNum;
    }

    public String getBigBagNum() {
        return bigBagNum;
    }

    public void setBigBagNum(String bigBagNum) {
        this.bigBagNum = bigBagNum;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public String getRfidCode() {
        return RfidCode;
    }

    public void setRfidCode(String rfidCode) {
        RfidCode = rfidCode;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    /**
     * Joins the fields in the order bill, gekou, bag, scan time, RFID, which is not the order they
     * are declared in. It puts </d><d> between them but no outer tags. For example, A, B, C, T, R
     * gives A</d><d>B</d><d>C</d><d>T</d><d>R.
     */
    public String dataStr(){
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
                .append(RfidCode)
                .toString();
    }
}
