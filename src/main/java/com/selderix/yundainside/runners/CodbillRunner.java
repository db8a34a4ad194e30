/*
 * Sends a COD sign-off mark for one waybill number, given as the event's first parameter, to the
 * production server and returns the parsed reply as a return parameter. The request body is built
 * from the logged-in user in Common.loginUser and the device ID, turned into JSON with toCodJson,
 * and posted to the mark endpoint. The event always ends as successful, so callers must treat a
 * null return parameter as failure or no network.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.http.BaseRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;

public class CodbillRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event)  throws Exception {
        ResultResponse result = null;
        String expCode = (String)event.getParamAtIndex(0);
        BaseRequestModel bodyObject = new BaseRequestModel();
        bodyObject.setCompany(Common.loginUser.getSiteID());
        bodyObject.setDevice1(DeviceHelper.getDeviceId());
        bodyObject.setPassword(Common.loginUser.getPassword());
        bodyObject.setUserID(Common.loginUser.getUserID());
        bodyObject.setVersion("V1.0");
        String codStr = bodyObject.toCodJson(expCode);
        MyLog.log("签收COD单号.json: ", codStr);
        if(DeviceHelper.isNetworkConnected()) {
            String address =  AppHelper.getnewProduceAddress()+"/ws/v1/mark";
            MyLog.log("签收COD单号地址: ", address);

            // The value -1 marks failure: if jsonRequest2 throws, the exception is swallowed, this
            // value stays, and the check below skips parsing.
            String reponseText = "-1";
            try{
                reponseText = HttpUtil.jsonRequest2(address,codStr);
            }
            catch (Exception ex) {
            }
            MyLog.log("响应报文: ", reponseText);
            // An empty reply, the -1 value and the literal text null all leave result as null.
            if(!TextUtils.isEmpty(reponseText) && !reponseText.equals("-1") && !reponseText.equals("null")) {
                result = GsonTool.getJson(reponseText, ResultResponse.class);
            }

        }
        event.addReturnParam(result);
        event.setSuccess(true);
    }
}
