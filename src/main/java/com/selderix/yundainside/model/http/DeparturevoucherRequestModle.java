/*
 * Builds the "ckstate" request at version 1.0. The no-argument constructor takes the user and
 * password from Common.loginUser, while the second takes them from the caller.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

public class DeparturevoucherRequestModle extends BaseRequestModel {
    public DeparturevoucherRequestModle() {
        super();
        setOperation("ckstate");
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }

    /**
     * Company still comes from Common.loginUser, so that object must exist even when explicit
     * credentials are given.
     */
    public DeparturevoucherRequestModle(String uesrId,String password) {
        super();
        setOperation("ckstate");
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(uesrId);
        setPassword(password);
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }

}
