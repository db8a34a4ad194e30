/*
 * Carries a production line, chute and scan type for package checks and joins them into one
 * delimited string. The caller passes the operation name to the constructor, so one class serves
 * several operations. The version is fixed at 1.0, and identity comes from the login user.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

/**
 * 包件查询与再流向校验接口
 * 
 * 
 */
public class PkgNextCheckRequestModle extends BaseRequestModel {
	
	private String prod_line = "";
	private String chute = "";
	private String scanType = "";

	public PkgNextCheckRequestModle(String operation) {
		super();
		// The operation is not fixed here. Whatever the caller passes is used as it is.
		setOperation(operation);
		setVersion("1.0");
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM",""));
	}


	public String getProd_line() {
		return prod_line;
	}

	public void setProd_line(String prod_line) {
		this.prod_line = prod_line;
	}

	public String getChute() {
		return chute;
	}

	public void setChute(String chute) {
		this.chute = chute;
	}

	public String getScanType() {
		return scanType;
	}

	public void setScanType(String scanType) {
		this.scanType = scanType;
	}

	/**
	 * Joins the three fields in the order line, chute, scan type with </d><d> between them and no
	 * outer tags. For example, L1, C2, S gives L1</d><d>C2</d><d>S. Unset fields give empty
	 * segments.
	 */
	public String dataStr(){
        return new StringBuffer()
                                             .append(prod_line)
                                             .append("</d>")
                                             .append("<d>")
        						             .append(chute)
        						             .append("</d>")
                                             .append("<d>")
                                             .append(scanType)
                                             .toString();
	}
}
