/*
 * Reports an upgrade state to the upgrade server. The integer in event parameter 0 is sent as text
 * inside a signed UpgradeJsonNewRequestSubModle through HttpRunner1. Whatever the outcome,
 * exceptions are printed, updateStateNew is set to 4 and the event is marked successful.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.google.gson.Gson;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.SignRequestModle;
import com.selderix.yundainside.model.http.UpgradeJsonNewRequestSubModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Tool;

//升级状态上传
public class UpgradeStateNewRunner extends HttpRunner1<Object> {

    @Override
    protected String onGetIP() {
        return AppHelper.getUpgradeNewServerIP();
    }

    @Override
    protected String onGetPort() {
        return AppHelper.getUpgradeNewServerPort();
    }

    @Override
    protected String onGetParams(Event event) {
        // Parameter 0 is unboxed here. A null value throws NullPointerException and a non-Integer
        // throws ClassCastException, before any JSON is built.
        int state = (int) event.getParamAtIndex(0);
        UpgradeJsonNewRequestSubModle model = new UpgradeJsonNewRequestSubModle(state + "");

        MyLog.log("body: ", new Gson().toJson(model));
        SignRequestModle signRequestModle = new SignRequestModle<>(model);
        String json = new Gson().toJson(signRequestModle);
        MyLog.log("升级状态上传: ", json);

        return json;
    }

    @Override
    public void onEventRun(Event event) {

        try {
            super.onEventRun(event);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This write runs even when the request failed. The stored state therefore moves from 2 to
        // 4 regardless of the server reply.
        Tool.writeToSharedPreferences("updateStateNew", 4);

        event.setSuccess(true);
    }
}
