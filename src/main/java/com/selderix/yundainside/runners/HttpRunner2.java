/*
 * Same request flow as HttpRunner, using HttpUtil.gzipRequest and BaseXmlParsing, except that an
 * empty reply does not throw. In that case return slot 0 holds an empty string instead of a
 * BaseResponseModel, so callers must check the type of slot 0 before casting. A missing network
 * connection still throws a DisplayException before anything is sent.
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
 * 功能描述：请求失败Runner执行模版
 */
public abstract class HttpRunner2 implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        //获取网络连接状态
        if (!DeviceHelper.isNetworkConnected()) {
            //网络未打开
            throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
        }
        String response = HttpUtil.gzipRequest(onGetIP(), onGetPort(), onGetParams(event));
        MyLog.log("响应报文:", response);
        //返回为空时返回空字符串
        if (TextUtils.isEmpty(response)) {
            // The slot is still filled, so callers reading index 0 find a value after every normal
            // return.
            event.addReturnParam("");
        } else {
            // Parse failures are not caught and propagate to the event manager.
            event.addReturnParam(xmlParsing(response));
        }

    }

    protected abstract String onGetIP();

    protected abstract String onGetPort();

    protected abstract String onGetParams(Event event);

    public BaseResponseModel xmlParsing(String XML) throws Exception {
        BaseXmlParsing baseXmlParsing = new BaseXmlParsing();
        return baseXmlParsing.getList(XML);
    }
}
