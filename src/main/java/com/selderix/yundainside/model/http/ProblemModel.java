/*
 * Builds the problem-type download request, which sends only the header: op getproblem, version
 * 1.0, the logged-in user's site, ID and password, the device ID and the value stored under
 * Key_SIM. Common.loginUser must be non-null when the request is constructed.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 问题件类型下载请求 (header only, toxml). Reply rows: [ID, ProblemCode, ProblemDesc, ProblemType].
 */
public class ProblemModel extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    public ProblemModel() {
        super();
        setOperation("getproblem");
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }
}
