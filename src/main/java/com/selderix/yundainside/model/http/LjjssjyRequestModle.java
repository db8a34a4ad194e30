/*
 * Builds the getljjssjy request header. The caller must supply the version, since there is no
 * default constructor. Identity and device fields come from Common.loginUser and the Key_SIM
 * preference.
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
public class LjjssjyRequestModle extends BaseRequestModel {


	/**
	 * 其他登陆信息构造
	 */
	public LjjssjyRequestModle(String version) {
		super();
		setOperation("getljjssjy");
		setVersion(version);
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));

	}
}
