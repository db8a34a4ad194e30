/*
 * Builds the "gettrucktoair" header request, filling company, user and password from
 * Common.loginUser, which must be set first, and device fields from DeviceHelper.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 汽飞专线下载请求 (header only, toxml). Reply row0[0]: "center#airCode#state|...".
 */
public class TruckToAirRequestModel extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    public TruckToAirRequestModel() {
        super();
        setOperation("gettrucktoair");
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        // Without a saved Key_SIM value, device2 is sent as an empty string.
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }
}
