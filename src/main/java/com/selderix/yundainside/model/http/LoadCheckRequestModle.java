/*
 * Sets only the request header values: operation getzccheck and version 1.0, with identity and
 * device fields read from Common.loginUser and the Key_SIM preference when the object is
 * constructed.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 获取装车校验请求
 * 
 * 
 */
public class LoadCheckRequestModle extends BaseRequestModel {

	public LoadCheckRequestModle() {
		super();
		setOperation("getzccheck");
		setVersion("1.0");
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM",""));
	
	}
}
