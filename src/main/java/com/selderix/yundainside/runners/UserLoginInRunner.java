/*
 * Checks login status by posting LoginOrOutRequest's JSON to the bqLogin endpoint and validating
 * the reply at two levels. The outer code must be 0 with data present, and data's status must be
 * 1. Each failure throws a DisplayException with the matching message, so setSuccess runs only for
 * a fully valid reply.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.LoginOrOutResponse;
import com.selderix.yundainside.model.http.LoginOrOutRequest;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;

public class UserLoginInRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {

        LoginOrOutRequest model = new LoginOrOutRequest();

        String json = model.toLoginOrOutJson();
        String url = AppHelper.getUploadAddress() + "/query/bqLogin/v1";

        MyLog.log("[检测登陆状态]", json);
        MyLog.log("[地址：]", url);
        String jsonStr = HttpUtil.jsonRequest2(url, json);
        MyLog.log("[响应：]", jsonStr);
        LoginOrOutResponse lResponse = null;
        // Null, "-1" and "null" replies skip parsing and end in the 登入失败 error below.
        if (jsonStr != null && !jsonStr.equals("-1") && !jsonStr.equals("null")) {
            lResponse = GsonTool.getJson(jsonStr, LoginOrOutResponse.class);
        }

        if (lResponse == null) {
            throw new DisplayException("登入失败");
        }

        if (lResponse.getCode() != 0 || lResponse.getData() == null) {
            // Prefixing "" turns a null message into the text "null", so the exception always gets
            // a string.
            throw new DisplayException("" + lResponse.getMsg());
        } else {
            if (lResponse.getData().getStatus() != 1) {
                throw new DisplayException("" + lResponse.getData().getMsg());
            }
        }

        event.setSuccess(true);
    }
}
