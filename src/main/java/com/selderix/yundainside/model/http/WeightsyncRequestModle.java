/*
 * Builds the JSON body for a weight-sync request. The constructor copies the logged-in user's
 * site, ID and password and the device identifiers once. toJsonStr then adds a departure
 * certificate, a millisecond timestamp and a signature over both.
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

public class WeightsyncRequestModle extends BaseRequestModel {

	public WeightsyncRequestModle() {
		this.setVersion("V1.0");
		this.setCompany(Common.loginUser.getSiteID());
		this.setUserID(Common.loginUser.getUserID());
		this.setPassword(Common.loginUser.getPassword());
		this.setDevice1(DeviceHelper.getDeviceId());
		this.setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
	}

	public String toJsonStr(String departureCertificate) {
		try {
			// One timestamp feeds both the signature and the reqTime field, so the two always
			// carry the same value.
			String reqtime = DateUtil.getMillis(new Date())+"";

			// signature = Base64(MD5(certificate + key + request time))
			String signature = departureCertificate + "YOUR_SIGNING_KEY" + reqtime;
			String sendata = Tool.get32MD5(signature);
			sendata = Base64.encodeToString(sendata.getBytes(), Base64.NO_WRAP);
			JsonObject jo = new JsonObject();
			jo.addProperty("company", this.getcompany());
			jo.addProperty("user", this.getUserID());
			// The password is sent only as its MD5 hash, never as the stored value.
			jo.addProperty("password", Tool.get32MD5(this.getPassword()));
			jo.addProperty("device", this.getDevice1());
			jo.addProperty("departureCertificate",departureCertificate);
			jo.addProperty("signature", sendata);
			jo.addProperty("version", this.getVersion());
			jo.addProperty("reqTime", reqtime);
			return GsonTool.getJsonStr(jo);
		} catch (Exception e) {
			return "";
		}

	}
}
