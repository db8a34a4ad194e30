/*
 * Builds the getaddrston request header in one of two ways. One uses the logged-in user's
 * credentials. The other uses a user ID and password passed in by the caller, while the site and
 * device identifiers still come from the login user and the Key_SIM preference.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

public class GKInfoQueryRequestModel extends BaseRequestModel {

	private static final long serialVersionUID = 1L;
	/**
	 * 登陆信息构造
	 */
	public GKInfoQueryRequestModel() {
		super();
		setOperation("getaddrston");
		setVersion("2.0");
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM",""));
		
	}
	/**
	 * 其他 信息构造
	 */
	public GKInfoQueryRequestModel(String userId, String password) {
		super();
		setOperation("getaddrston");
		setVersion("2.0");
		setCompany(Common.loginUser.getSiteID());
		// Unlike the no-argument constructor, the user and password come from the arguments. The
		// site ID is still read from Common.loginUser, so that field must be set even here.
		setUserID(userId);
		setPassword(password);
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM",""));
	
	}

}
