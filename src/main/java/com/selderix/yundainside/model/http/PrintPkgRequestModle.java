/*
 * Builds the signed JSON bodies for the bag card reprint query and the print count upload. Both
 * methods start from header, which adds the company, the user, the MD5 of the password, the
 * device, a digest and reqTime, and then attach their own data. The digest text includes a
 * per-call signText, so each body's signature covers its own data values and the current reqTime.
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

/**
 * 包牌补打请求 (JSON): the bag card query (/makeUpBigBagCards) and the print count upload
 * (/makeUpBigBagStatus).
 */
public class PrintPkgRequestModle extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    public PrintPkgRequestModle() {
        super();
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }

    /**
     * {company, user, password, device, digest, reqTime, data: bag code}; "" on any exception.
     */
    public String toprintJsonStr(String code) {
        try {
            // The bag code is passed both as the signed text and as data, so the signed value and
            // the sent value are always the same string.
            JsonObject js2 = header(code);
            js2.addProperty("data", code);
            return GsonTool.getJsonStr(js2);
        } catch (Exception e) {
            // Any failure gives "", so callers must treat an empty body as "not built".
            return "";
        }
    }

    /**
     * {company, user, password, device, digest, reqTime, data: {elecBagFullId, printTimes}}; "" on
     * any exception.
     */
    public String toprintTimesJsonStr(String times, String elecBagFullId) {
        try {
            JsonObject data = new JsonObject();
            data.addProperty("elecBagFullId", elecBagFullId);
            data.addProperty("printTimes", times);
            // The signed text is the ID followed by the count, in that order: ID E1 with times 2
            // signs E12.
            JsonObject js2 = header(elecBagFullId + times);
            js2.add("data", data);
            return GsonTool.getJsonStr(js2);
        } catch (Exception e) {
            return "";
        }
    }

    private JsonObject header(String signText) {
        // reqTime is taken once and used both in the digest and in the body, so the two always
        // match.
        String reqTime = DateUtil.getDateTime(new Date());
        // NO_WRAP keeps line breaks out of the Base64 digest. The password enters the digest only
        // as its MD5, the same form that is sent in the password field.
        String signature = Base64.encodeToString(Tool.get32MD5(getcompany() + getUserID() + Tool.get32MD5(getPassword()) + signText + "YOUR_PRINT_PKG_SIGN_KEY" + reqTime).getBytes(), Base64.NO_WRAP);
        JsonObject js2 = new JsonObject();
        js2.addProperty("company", getcompany());
        js2.addProperty("user", getUserID());
        js2.addProperty("password", Tool.get32MD5(getPassword()));
        js2.addProperty("device", getDevice1());
        js2.addProperty("digest", signature);
        js2.addProperty("reqTime", reqTime);
        return js2;
    }
}
