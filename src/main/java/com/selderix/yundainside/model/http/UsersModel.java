/*
 * Request for the getusers operation, version 2.0, filled at construction from the logged-in user
 * in Common.loginUser and from the device identifiers, so loginUser must be set before one is
 * created.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

public class UsersModel extends BaseRequestModel {

	private static final long serialVersionUID = 1L;

	public UsersModel() {
		this.setOperation("getusers");
		this.setVersion("2.0");
		this.setCompany(Common.loginUser.getSiteID());
		this.setUserID(Common.loginUser.getUserID());
		this.setPassword(Common.loginUser.getPassword());
		this.setDevice1(DeviceHelper.getDeviceId());
		this.setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
	}
}
