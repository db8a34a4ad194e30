/*
 * Builds a signed JSON request for a departure certificate. The constructor sets version "V1.0"
 * and the logged-in user's header fields. toJsonStr signs the certificate with a fixed key and a
 * millisecond timestamp, and also sends the version.
 */
package com.selderix.yundainside.model.http;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.Tool;

import java.util.Date;

public class CarlineinfoRequest extends BaseRequestModel {

	public CarlineinfoRequest() {

		super();
		setVersion("V1.0");
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
	}

	public String toJsonStr(String departureCertificate) {
		try {
			// reqTime is the current time in milliseconds as decimal text, unlike the formatted
			// date-time that CarOnlineRequest uses.
			String reqTime = DateUtil.getMillis(new Date()) + "";
			String deviceId = getDevice1();
			String signature = "";
			// The signed text is certificate + key + reqTime; the same reqTime string is sent
			// below, so both stay in step.
			String sign = departureCertificate + "YOUR_CARLINE_SIGN_KEY" + reqTime;
			signature = Base64.encodeToString(Tool.get32MD5(sign).getBytes(),
					Base64.NO_WRAP);
			JsonObject jsrequest = new JsonObject();
			jsrequest.addProperty("company", getcompany());
			jsrequest.addProperty("user", getUserID());
			// The password goes through get32MD5 before it is sent.
			jsrequest.addProperty("password", Tool.get32MD5(getPassword()));
			jsrequest.addProperty("device", deviceId);
			jsrequest.addProperty("departureCertificate", departureCertificate);
			jsrequest.addProperty("signature", signature);
			jsrequest.addProperty("version", getVersion());
			jsrequest.addProperty("reqTime", reqTime);

			return GsonTool.getJsonStr(jsrequest);
		} catch (Exception e) {

		}

		// Reached only when an exception was swallowed; an empty result means the JSON could not
		// be built.
		return "";
	}
}
