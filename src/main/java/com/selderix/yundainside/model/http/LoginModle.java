/*
 * Builds the getright request header at version 2.0. The caller can use the logged-in user's
 * credentials or pass a user and key explicitly. The device identifiers come from DeviceHelper and
 * the Key_SIM preference in both cases.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 登陆请求类
 * 
 */
public class LoginModle extends BaseRequestModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 登陆信息构造
	 */
	public LoginModle() {
		super();
		setOperation("getright");
		setVersion("2.0");
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM",""));
		
	}
	/**
	 * 其他登陆信息构造
	 */
	public LoginModle(String user, String key) {
		super();
		setOperation("getright");
		setVersion("2.0");
		setCompany(Common.loginUser.getSiteID());
		// The user and key come from the arguments, but the site is still read from
		// Common.loginUser, so that field must be non-null here too.
		setUserID(user);
		setPassword(key);
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM",""));
	
	}

}
