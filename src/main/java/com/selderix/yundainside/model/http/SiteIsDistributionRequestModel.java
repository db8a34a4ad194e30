/*
 * Builds the header-only request that downloads the sites counted as stations: op
 * getsitedistribution, version 1.0, the logged-in user's site, ID and password, the device ID and
 * the value stored under Key_SIM. Common.loginUser must be non-null when the request is
 * constructed.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 网点是否站点下载请求 (header only, toxml). Reply row0[0]: "site|site|...".
 */
public class SiteIsDistributionRequestModel extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    public SiteIsDistributionRequestModel() {
        super();
        setOperation("getsitedistribution");
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }
}
