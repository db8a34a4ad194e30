/*
 * Template for gzip requests with XML replies. Subclasses give the server IP, port and request
 * body, and onEventRun checks the network and sends them via HttpUtil.gzipRequest. The
 * BaseXmlParsing result is appended as return slot 0. Subclasses that override onEventRun call
 * super first and then read slot 0; setting success is left to them.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

/***
 * 功能描述：HTTP事件执行模版
 */
public abstract class HttpRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        //获取网络连接状态
        if (!DeviceHelper.isNetworkConnected()) {
            //网络未打开
            throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
        }
        String response = HttpUtil.gzipRequest(onGetIP(), onGetPort(), onGetParams(event));
        MyLog.log("响应报文:", response);
        // An empty reply is raised as a server-response error, so the slot is filled only when
        // there is text to parse.
        if (TextUtils.isEmpty(response)) {
            throw new DisplayException(YunDaApplication.application.getString(R.string.Server_Response_Error));
        } else {
            event.addReturnParam(xmlParsing(response));
        }
    }

    protected abstract String onGetIP();

    protected abstract String onGetPort();

    protected abstract String onGetParams(Event event);

    /**
     * Parsing errors are not caught here; they propagate out of onEventRun to the event manager.
     */
    public BaseResponseModel xmlParsing(String XML) throws Exception {
        BaseXmlParsing baseXmlParsing = new BaseXmlParsing();
        return baseXmlParsing.getList(XML);
    }

}
