/*
 * Uploads an upgrade state to the production server through the HttpRunner2 hooks, with host and
 * port from AppHelper and an XML body built from the integer first event parameter, then records
 * "updateState" as 4.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.AppUpdateSubModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Tool;

public class AppUpgradleStateRunner extends HttpRunner2 {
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
        // The parameter is unboxed from an Object, so a null or non-Integer value throws before
        // any body is built.
        int state = (int) event.getParamAtIndex(0);
        AppUpdateSubModle modle = new AppUpdateSubModle();
        String body = modle.toErGunupdateXml(state);
        MyLog.log("升级状态上传请求报文", body);
        return body;
    }

    @Override
    public void onEventRun(Event event) throws Exception {
        super.onEventRun(event);
        // Reached only if super.onEventRun returns without throwing, so a failed run leaves the
        // stored state unchanged.
        Tool.writeToSharedPreferences("updateState", 4);
        event.setSuccess(true);
    }

}
