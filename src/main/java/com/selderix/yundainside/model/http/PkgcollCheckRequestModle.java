/*
 * Builds the online collection-check request. The constructors fill the header from
 * Common.loginUser and the device, and dataStr joins the bill and site cells for toxml2 to wrap.
 * The no-argument constructor defaults to op getjbcheck with version 1.0, and the two-argument one
 * lets callers choose both the op and the version.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 集包联网校验请求, sent with toxml2(dataStr()) (GET, op "getjbcheck") or toxml2(dataNewStr())
 * (POST, "getjbjy"/"getcjt"). Both data rows are [bill, site].
 */
public class PkgcollCheckRequestModle extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    private String billNum = "";
    private String sitNum = "";

    public PkgcollCheckRequestModle() {
        this("getjbcheck", "1.0");
    }

    public PkgcollCheckRequestModle(String operation, String version) {
        super();
        setOperation(operation);
        setVersion(version);
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public void setSitNum(String sitNum) {
        this.sitNum = sitNum;
    }

    public String dataStr() {
        // Example: bill 123 and site 456 give 123</d><d>456; toxml2's outer d pair then completes
        // both cells. Unset fields stay "", so they give empty cells.
        return new StringBuffer()
                .append(billNum)
                .append("</d>")
                .append("<d>")
                .append(sitNum)
                .toString();
    }

    public String dataNewStr() {
        // Returns exactly the same row as dataStr.
        return dataStr();
    }
}
