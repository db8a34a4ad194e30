/*
 * Variant of the request template for JSON replies. It sends the subclass's IP, port and body with
 * HttpUtil.jsonRequest and uses Gson to build an object of the class given as T. The type argument
 * is read from the subclass's generic superclass at run time, so each concrete subclass must
 * extend HttpRunner1 with a concrete class as T. The parsed object becomes return slot 0, and
 * success is left unset.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.google.gson.Gson;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 功能描述：HTTP事件执行模版
 */
public abstract class HttpRunner1<T> implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        //获取网络连接状态
        if (!DeviceHelper.isNetworkConnected()) {
            //网络未打开
            throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
        }
        Class<T> entityClass = null;
        Type type = getClass().getGenericSuperclass();
        if (type != null) {
            ParameterizedType pt = (ParameterizedType) type;
            // For example, a subclass declared as extending HttpRunner1<Foo> yields Foo here; a
            // subclass whose type argument is not a plain class makes this cast fail.
            entityClass = (Class<T>) pt.getActualTypeArguments()[0];
        }
        // The type is resolved before the network call, so a bad declaration fails without sending
        // anything.
        String response = HttpUtil.jsonRequest(onGetIP(), onGetPort(), onGetParams(event));
        MyLog.log("响应报文:", response);
        // Empty text or the string -1 is a server-response error; nothing is added to the event in
        // that case.
        if (TextUtils.isEmpty(response) || response.equals("-1")) {
            throw new DisplayException(YunDaApplication.application.getString(R.string.Server_Response_Error));
        } else {
            Gson gson = new Gson();
            // A body that Gson cannot map to T throws from fromJson, and the slot is left empty.
            event.addReturnParam(gson.fromJson(response,entityClass));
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
