/*
 * Builds the header-only request for the server time: op gettime, version 1.0, the logged-in
 * user's site, ID and password, the device ID and the value stored under Key_SIM. Common.loginUser
 * must be non-null when the request is constructed.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 同步服务器时间请求 (header only, toxml). Reply row0[0]: server time "yyyy-MM-dd HH:mm:ss".
 */
public class SyncTimeRequestModel extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    public SyncTimeRequestModel() {
        super();
        setOperation("gettime");
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }
}
