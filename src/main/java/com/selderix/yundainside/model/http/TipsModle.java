/*
 * Builds the "gettips" header request from Common.loginUser and the device, so a user must be
 * logged in before construction or the reads of Common.loginUser fail.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 销售类提示信息下载请求 (header only, toxml). Reply row0[0]: "type#custom1#custom2#custom3#tips|...".
 */
public class TipsModle extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    public TipsModle() {
        super();
        setOperation("gettips");
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        // Device2 is the SIM value saved under Key_SIM, or an empty string when none was stored.
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }
}
