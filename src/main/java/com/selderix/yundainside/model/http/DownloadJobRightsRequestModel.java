/*
 * Builds the "getjobclsdtl" request for one job class given to the constructor. toxml writes the
 * usual header, then the job class inside <data><o><jobcls>.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

public class DownloadJobRightsRequestModel extends BaseRequestModel {

    private static final long serialVersionUID = 1L;
    
    /**
     * Set by the constructor and changeable through setJobcls until toxml runs.
     */
    private String jobcls;
    
    public String getJobcls() {
        return jobcls;
    }

    public void setJobcls(String jobcls) {
        this.jobcls = jobcls;
    }

    public DownloadJobRightsRequestModel(String jobcls) {
        super();
        setOperation("getjobclsdtl");
        setVersion("1.0");
        // Assigned directly, not through setJobcls; the result is the same because that setter
        // only stores the value.
        this.jobcls = jobcls;
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }
    
    @Override
    public String toxml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<req op=\"" + getOperation() + "\">");
        sb.append("<h>");
        sb.append("<ver>" + getVersion() + "</ver>");
        sb.append("<company>" + getcompany() + "</company>");
        sb.append("<user>" + getUserID() + "</user>");
        sb.append("<pass>" + Tool.get32MD5(getPassword()) + "</pass>");
        sb.append("<dev1>" + getDevice1() + "</dev1>");
        sb.append("<dev2>" + getDevice2() + "</dev2>");
        sb.append("</h>");
        sb.append("<data>");
        sb.append("<o>");
        // Concatenated without escaping; a null job class is written as the text "null".
        sb.append("<jobcls>" + jobcls + "</jobcls>");
        sb.append("</o>");
        sb.append("</data>");
        sb.append("</req>");
        return sb.toString();
    }
}
