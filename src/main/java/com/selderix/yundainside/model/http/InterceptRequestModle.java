/*
 * Builds the header for getljjxx requests. One constructor uses version 1.0 and the other takes
 * the version from the caller. Both take site, user, password and device identifiers from
 * Common.loginUser and the Key_SIM preference.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 获取拦截接口扫描请求
 * 
 * 
 */
public class InterceptRequestModle extends BaseRequestModel {

	public InterceptRequestModle() {
		super();
		setOperation("getljjxx");
		setVersion("1.0");
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
	}

	/**
	 * 其他登陆信息构造
	 */
	public InterceptRequestModle(String version) {
		super();
		setOperation("getljjxx");
		// The only difference from the no-argument constructor is that the caller supplies the
		// version.
		setVersion(version);
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));

	}
}
