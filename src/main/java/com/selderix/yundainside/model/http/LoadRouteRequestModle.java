/*
 * Sets only the request header values: operation getroute and version 1.0, with identity and
 * device fields read from Common.loginUser and the Key_SIM preference when the object is
 * constructed.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 
 * 操作员所装车所属的线路
 * 
 */
public class LoadRouteRequestModle extends BaseRequestModel {

	public LoadRouteRequestModle() {
		super();
		setOperation("getroute");
		setVersion("1.0");
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM",""));
	
	}
}
