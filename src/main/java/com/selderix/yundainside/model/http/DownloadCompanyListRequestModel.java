/*
 * Builds the "getcompanylist" request with a row range. The constructor sets the range 0 to 4999
 * and reads the version from stored preferences. toxml writes that range into the root element's
 * attribute and sends only the header, with no data element.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

public class DownloadCompanyListRequestModel extends BaseRequestModel {

    private static final long serialVersionUID = 1L;
    
    /**
     * The start and end of the requested range; the setters accept any int without checking their
     * order.
     */
    private int startNumber;
    private int endNumber;
    
    public int getStartNumber() {
        return startNumber;
    }

    public void setStartNumber(int startNumber) {
        this.startNumber = startNumber;
    }

    public int getEndNumber() {
        return endNumber;
    }

    public void setEndNumber(int endNumber) {
        this.endNumber = endNumber;
    }

    public DownloadCompanyListRequestModel() {
        super();
        setOperation("getcompanylist");
        // The version is read from Key_CompanyVersion and falls back to "1.0" when nothing is
        // stored.
        setVersion(Tool.readFromSharedPreferences("Key_CompanyVersion", "1.0"));
        setStartNumber(0);
        // The default range covers 5000 rows, 0 through 4999; callers can change it with the
        // setters before toxml is called.
        setEndNumber(4999);
        
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }
    
    @Override
    public String toxml() {
        StringBuffer sb = new StringBuffer();
        // The range attribute is written as "start,end", for example range="0,4999" with the
        // defaults.
        sb.append("<req op=\"" + getOperation() + "\" range=\"" + getStartNumber() + "," + getEndNumber() + "\">");
        sb.append("<h>");
        sb.append("<ver>" + getVersion() + "</ver>");
        sb.append("<company>" + getcompany() + "</company>");
        sb.append("<user>" + getUserID() + "</user>");
        // The stored password is hashed here at serialization time, so setPassword takes the
        // unhashed value.
        sb.append("<pass>" + Tool.get32MD5(getPassword()) + "</pass>");
        sb.append("<dev1>" + getDevice1() + "</dev1>");
        sb.append("<dev2>" + getDevice2() + "</dev2>");
        sb.append("</h>");
        sb.append("</req>");
        return sb.toString();
    }
}
