/*
 * Looks up the next site for a shipment while sorting and scanning. It checks connectivity first,
 * builds a request from the logged-in user and the shipment id in event parameter 0, posts it as
 * JSON and returns the branch code from the response. Any of these raises a DisplayException, so
 * the event ends before setSuccess is reached: no network, a failed request, a reply code other
 * than 200, or a reply without msg.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.MsgDetial;
import com.selderix.yundainside.model.NextSiteResult;
import com.selderix.yundainside.model.http.TransBianfenRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.Tool;

/**
 * 边分边扫
 */

public class TransBianfenRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {

        if (DeviceHelper.isNetworkConnected() == false) {
            throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
        }

        String shipId = (String) event.getParamAtIndex(0);

        TransBianfenRequestModle model = new TransBianfenRequestModle();
        // The site ID goes through Tool.get32MD5 before it is sent, so the server receives the
        // hashed value and never the plain site ID.
        model.setMdDbctCode(Tool.get32MD5(Common.loginUser.getSiteID()));
        model.setEmpId(Common.loginUser.getUserID());
        model.setShipId(shipId);
        model.setDevId(DeviceHelper.getDeviceId());
        model.setType("2");

        String url = AppHelper.getTransBianfenAddress();
        String json = GsonTool.getStringJson(model);
        MyLog.log("[边分边扫]", json);
        MyLog.log("[地址：]", url);
        String jsonStr = HttpUtil.jsonRequest2(url, json);

        MyLog.log("[TransBianfenRunner]", "响应报文:" + jsonStr);
        String devicode = "";
        NextSiteResult bfResponse = null;
        // jsonRequest2 counts as failed when it returns null or the literal strings "-1" or
        // "null". All three skip parsing and end in the 请求失败 exception.
        if (jsonStr != null && !jsonStr.equals("-1") && !jsonStr.equals("null")) {
            bfResponse = GsonTool.getJson(jsonStr, NextSiteResult.class);
            // Only code 200 is accepted. A body that Gson cannot map and that comes back as null
            // gets the same 无信息 message as a non-200 code.
            if (bfResponse == null || bfResponse.getCode() != 200) {
                throw new DisplayException("无信息");
            }

            MsgDetial md = bfResponse.getMsg();
            if (md == null) {
                throw new DisplayException("无信息");
            }

            devicode = md.getBrchCode();
        } else {
            throw new DisplayException("请求失败");
        }

        // Return param 0 is the next site (branch code), which may still be null if msg carries none.
        event.addReturnParam(devicode);

        event.setSuccess(true);
    }
}
