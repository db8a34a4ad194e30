/*
 * Request for the getfbopgz operation, version 1.0, carrying the logged-in user's site, ID and
 * password, the device ID and the SIM value stored under Key_SIM, all read once when constructed.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

public class WorkTypeRequestModle extends BaseRequestModel {

	private static final long serialVersionUID = 1L;

	public WorkTypeRequestModle() {
		this.setOperation("getfbopgz");
		this.setVersion("1.0");
		this.setCompany(Common.loginUser.getSiteID());
		this.setUserID(Common.loginUser.getUserID());
		this.setPassword(Common.loginUser.getPassword());
		this.setDevice1(DeviceHelper.getDeviceId());
		this.setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
	}
}
