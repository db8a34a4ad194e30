/*
 * Downloads package-route data via PkgRouteBll and flags the event successful only when the status
 * is 1. Any other status throws a DisplayException carrying the response message, so the event
 * stays unmarked.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.PkgRouteBll;
import com.selderix.yundainside.model.Response;

/**
 * 功能描述: 集包路由信息下载
 */
public class DownloadPkgRouteRunner implements EventManager.OnEventRunner{

    @Override
    public void onEventRun(Event event) throws Exception {
        Response response = new PkgRouteBll().download();
        if (response.getStatus() != 1) {
            throw new DisplayException(response.getMessage());
        }
        event.setSuccess(true);
    }
}
