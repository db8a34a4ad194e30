package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 新版本检查请求. The data row carries the installed version; the reply is empty when there is no
 * update, else row0 = [taskId, apkURL, verId, verName, force, "title#line#..."].
 */
public class SoftwareUpdateModelNew extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    public SoftwareUpdateModelNew() {
        super();
        setOperation("getnewversion");
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }

    public String toXml() {
        return toxml2(AppHelper.getVersion());
    }
}
