/*
 * Generic base for JSON requests. Subclasses supply the address and the request body, and
 * onEventRun posts them with HttpUtil.matterPost. jsonParsing then turns the reply into the
 * subclass's type argument through GsonTool. The parsed object is added as return slot 0, and
 * setting success is left to the subclass.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;

import java.lang.reflect.ParameterizedType;

/**
 * 功能描述：请求报文Runner
 */
public abstract class HttpMatterRunner<T> implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        if (!DeviceHelper.isNetworkConnected()) {
            throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
        }
        // onGetParams is evaluated again for the log line below, so it should return the same text
        // on repeated calls.
        String response = HttpUtil.matterPost(onGetParams(event), onGetAddress());
        MyLog.log("请求报文", onGetParams(event));
        MyLog.log("响应报文:", response);
        // Empty text, the literal null and -1 are all treated as a failed call and raised before
        // parsing.
        if (TextUtils.isEmpty(response) || response.equals("null") || response.equals("-1")) {
            throw new DisplayException(YunDaApplication.application.getString(R.string.Server_Response_Error));
        }
        event.addReturnParam(jsonParsing(response));

    }

    /**
     * 按泛型类型解析JSON响应
     */
    public T jsonParsing(String result) {
        // Reads T from the direct generic superclass, so a subclass must extend this class with a
        // concrete type, as in HttpMatterRunner<InstorageBoxResponseModle>; otherwise the cast to
        // ParameterizedType or Class fails.
        return GsonTool.getJson(result, (Class<T>) ((ParameterizedType) (getClass()
                .getGenericSuperclass())).getActualTypeArguments()[0]);
    }

    /**
     * 获取请求地址
     */
    protected abstract String onGetAddress();

    /**
     * 获取请求参数
     */
    protected abstract String onGetParams(Event event);


}
