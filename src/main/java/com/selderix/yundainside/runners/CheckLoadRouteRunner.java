/*
 * Checks the load route for a load code by posting an XML body to the address from
 * getloadRouteAddress and parsing the XML reply into a BaseResponseModel. The event is marked
 * successful with one return value, which is null when offline, on a "-1" or empty reply, or when
 * parsing fails. An exception from the HTTP call itself is not caught and leaves onEventRun.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.LoadRouteRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

public class CheckLoadRouteRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {
        BaseResponseModel modle_base = null;
        if (DeviceHelper.isNetworkConnected()) {
            String address = AppHelper.getloadRouteAddress();
            String loadCode = (String) event.getParamAtIndex(0);
            // A code starting with "9" sends type "1", and any other code sends "0". For example,
            // "9123" gives "1" and "1234" gives "0". A null code throws here.
            String type = loadCode.startsWith("9") ? "1" : "0";
            LoadRouteRequestModle modle = new LoadRouteRequestModle();
            String body = modle.toxml8(loadCode, type);
            MyLog.log("装车路由请求报文: ", body);

            // The first argument is the configured value from getLoadCheckOverTime.
            String response = HttpUtil.doPostDelayTime(AppHelper.getLoadCheckOverTime(), body, address);
            MyLog.log("响应报文:", response);
            if (!TextUtils.isEmpty(response) && !response.equals("-1"))
                modle_base = xmlParsing(response);
        }

        event.addReturnParam(modle_base);     //执行结果
        event.setSuccess(true);    //接口请求成功
    }

    /**
     * Any parsing exception is swallowed and null is returned, so malformed XML yields a null
     * result instead of failing the event.
     */
    public BaseResponseModel xmlParsing(String xml) {
        BaseResponseModel modle = null;
        try {
            BaseXmlParsing xmlParsing = new BaseXmlParsing();
            modle = xmlParsing.getList(xml);

        } catch (Exception e) {
            modle = null;
        }
        return modle;
    }
}
