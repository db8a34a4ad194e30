/*
 * Posts the logout JSON from LoginOrOutRequest to the bqLogout endpoint and logs the reply. The
 * reply is not inspected, so the event is marked successful whenever jsonRequest2 returns without
 * throwing.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.LoginOrOutRequest;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.HttpUtil;

public class UserLoginOutRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {

        LoginOrOutRequest model = new LoginOrOutRequest();
        String json = model.toLoginOrOutJson();
        String url = AppHelper.getUploadAddress() + "/query/bqLogout/v1";

        MyLog.log("[退出登陆]", json);
        MyLog.log("[地址：]", url);
        String jsonStr = HttpUtil.jsonRequest2(url, json);
        MyLog.log("[响应：]", jsonStr);
        event.setSuccess(true);
    }
}
