/*
 * Downloads work types through HttpRunner by sending WorkTypeRequestModle's XML to the production
 * server. After super.onEventRun, the BaseResponseModel at return index 0 must be non-null and
 * have st equal to "ok". Otherwise the error code is turned into a message by ErrMessageTool,
 * logged and thrown.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.WorkTypeRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.ErrMessageTool;

/**
 * 工种类型下载
 */
public class WorkTypeRunner extends HttpRunner {

    @Override
    protected String onGetIP() {
        return AppHelper.getProduceServerIP();
    }

    @Override
    protected String onGetPort() {
        return AppHelper.getProduceServerPort();
    }

    @Override
    protected String onGetParams(Event event) {
        WorkTypeRequestModle requestModle = new WorkTypeRequestModle();
        return requestModle.toxml();
    }

    @Override
    public void onEventRun(Event event) throws Exception {
        super.onEventRun(event);

        BaseResponseModel responseModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
        if (responseModel == null) {
            throw new DisplayException("工种类型下载失败");
        }

        // Calling equals on the literal "ok" means a null st does not throw and is treated as a
        // failure.
        if (!"ok".equals(responseModel.getSt())) {
            String errorMessage = ErrMessageTool.getErrMessage(responseModel.getErrcode());
            MyLog.log("[download]", errorMessage);
            throw new DisplayException(errorMessage);
        }
        event.setSuccess(true);
    }
}
