/*
 * Runs the location-route download through DownLocationBll and marks the event successful only
 * when the returned status is 1. The HttpRunner hooks supply the produce server address and port,
 * and a fresh LocationModle serialised to JSON as the request body.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.bll.DownLocationBll;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.http.LocationModle;
import com.selderix.yundainside.util.AppHelper;

/**
 * 功能描述: 下载大揽件线路
 */
public class DownloadLocationRunner extends HttpRunner {
    /**
     * 服务器IP
     */
    @Override
    protected String onGetIP() {
        return AppHelper.getProduceServerIP();
    }

    /**
     * 服务器端口
     */
    @Override
    protected String onGetPort() {
        return AppHelper.getProduceServerPort();
    }

    /**
     * EventParam
     */
    @Override
    protected String onGetParams(Event event) {
        // A new, unfilled model is serialised, so the request body does not depend on anything
        // carried by the event.
        LocationModle locationModle = new LocationModle();
        return locationModle.toLocationJson();
    }

    @Override
    public void onEventRun(Event event) throws Exception {
        DownLocationBll bll = new DownLocationBll();
        Response response = bll.download();
        // Status 1 is the only success value; when the exception is thrown the event is left
        // unmarked.
        if (response.getStatus() != 1) {
            throw new DisplayException(response.getMessage());
        }
        event.setSuccess(true);
    }
}
