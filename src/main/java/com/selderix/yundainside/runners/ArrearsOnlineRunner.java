/*
 * Asks the production server, through the HttpRunner hooks, for arrears data on the logged-in
 * user's site. The XML body is built from the site ID, and the response found at return index 0 is
 * added again as the result before the event is marked successful.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.ArrearsOnlineModle;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.wp.tool.ClassUtil;

public class ArrearsOnlineRunner extends HttpRunner {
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
        ArrearsOnlineModle modle = new ArrearsOnlineModle();
        // Common.loginUser must be set before this runner runs, otherwise getSiteID cannot be
        // called and a NullPointerException is thrown.
        String body = modle.toxml2(Common.loginUser.getSiteID());
        MyLog.log(ClassUtil.getClassName(getClass()), body);
        return body;
    }

    @Override
    public void onEventRun(Event event) throws Exception {
        super.onEventRun(event);
        // Expects return index 0 to hold a BaseResponseModel once super.onEventRun has finished;
        // any other type there fails the cast.
        BaseResponseModel response = (BaseResponseModel) event.getReturnParamAtIndex(0);
        event.addReturnParam(response);     //执行结果
        event.setSuccess(true);    //接口请求成功
    }
}
