/*
 * Sends a byte-array request to a subclass-supplied address and returns the ComResp.Response on
 * the event. Unlike the other templates it never throws: no network or a failed request both yield
 * null at return slot 0. Success is not set here.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;
import com.yd.scan.api.proto.dto.ComResp;

/**
 * 功能描述：用户身份绑定HttpRunner
 */
public abstract class HttpUserbindRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) {
        // Parameters are built before the network check, so onGetParams runs even when nothing is
        // sent.
        byte[] params = onGetParams(event);
        ComResp.Response response = null;
        //获取网络连接状态
        if (DeviceHelper.isNetworkConnected()) {
            try {
                response = HttpUtil.request(getAddress(), params);
                if (response != null) {
                    MyLog.log("响应报文:", response.toString());
                }
            } catch (Exception e) {
                // Exceptions are logged and dropped, and response stays null.
                MyLog.log("请求异常:", String.valueOf(e));
            }
        }
        event.addReturnParam(response);
    }

    protected abstract byte[] onGetParams(Event event);

    protected abstract String getAddress();
}
