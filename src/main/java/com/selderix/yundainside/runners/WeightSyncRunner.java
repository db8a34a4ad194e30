/*
 * Fetches synced weight data for a waybill. After a connectivity check, it posts
 * WeightsyncRequestModle's JSON for the waybill in event parameter 0 to the weightSync endpoint,
 * parses a ResultResponse and adds it as the return parameter. A request exception is swallowed
 * and handled like a "-1" reply, so both end in 请求失败. A parsed reply with a non-zero code raises
 * the server's own message.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.http.WeightsyncRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;

/**
 * 重量同步
 */
public class WeightSyncRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {

        if (DeviceHelper.isNetworkConnected() == false) {
            throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
        }

        WeightsyncRequestModle model = new WeightsyncRequestModle();

        String waybillNo = (String) event.getParamAtIndex(0);
        String url = AppHelper.getnewProduceAddress() + "/ws/v1/weightSync";
        String json = model.toJsonStr(waybillNo);
        MyLog.log("[重量获取]", json);
        MyLog.log("[重量地址：]", url);
        // Starting from "-1" means an exception in jsonRequest2 leaves a value that the check
        // below already treats as failure.
        String jsonStr = "-1";
        try {
            jsonStr = HttpUtil.jsonRequest2(url, json);
        } catch (Exception e) {

        }

        MyLog.log("[WeightSyncRunner]", "响应报文:" + jsonStr);
        ResultResponse resultResponse = null;
        if (jsonStr != null && !jsonStr.equals("-1") && !jsonStr.equals("null")) {
            resultResponse = GsonTool.getJson(jsonStr, ResultResponse.class);
        }

        if (resultResponse == null || resultResponse.getCode() != 0) {
            // A null msg becomes the text "null" through the "" prefix, so the exception never
            // gets a null message.
            throw new DisplayException(resultResponse == null ? "请求失败" : "" + resultResponse.getMsg());
        }
        event.addReturnParam(resultResponse);

        event.setSuccess(true);
    }
}
