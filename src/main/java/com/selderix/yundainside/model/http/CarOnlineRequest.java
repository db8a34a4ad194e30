/*
 * Builds a signed JSON request for a vehicle number. The constructor fills the inherited header
 * fields with version "V1.0" and sets no operation. toJsonStr combines the data with a fixed key
 * and the request time into a digest and sends that same time as reqTime.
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

public class CarOnlineRequest extends BaseRequestModel {

	public CarOnlineRequest() {
		super();
		setVersion("V1.0");
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
	}

	public String toJsonStr(String carOnlineNum) {

		try {
			// The time is read once and used both in the digest and as reqTime, so both carry the
			// same value.
			String regTime = DateUtil.getDateTime(new Date());
			String deviceIdV1 = getDevice1();
			String digest = "";

			String keyV1 = "YOUR_CAR_ONLINE_KEY";
			// The digest input is the data, then the fixed key, then the time, in that order;
			// changing the order changes the digest.
			String resVal = carOnlineNum + keyV1 + regTime;
			// The hash text from get32MD5 is converted to bytes and then Base64-encoded with
			// NO_WRAP, so the result has no line breaks.
			byte[] md5val = Tool.get32MD5(resVal).getBytes();
			digest = Base64.encodeToString(md5val, Base64.NO_WRAP);
			JsonObject jsrequest = new JsonObject();
			jsrequest.addProperty("company", getcompany());
			jsrequest.addProperty("user", getUserID());
			jsrequest.addProperty("password",
					Tool.get32MD5(getPassword()));
			jsrequest.addProperty("device", deviceIdV1);
			jsrequest.addProperty("data", carOnlineNum);
			jsrequest.addProperty("digest", digest);
			jsrequest.addProperty("reqTime", regTime);

			return GsonTool.getJsonStr(jsrequest);
		} catch (Exception e) {
		}
		// Any exception inside the try gives an empty string instead of JSON, so callers must
		// treat "" as a failed build.
		return "";
	}
}
