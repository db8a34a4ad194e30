/*
 * Fills only the site, user, password and device identifiers from the current login user. Neither
 * operation nor version is set in this constructor.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 请求模型
 * 
 * 
 */
public class LoginOrOutRequest extends BaseRequestModel {

	public LoginOrOutRequest() {
		super();
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM",""));
	}

}
