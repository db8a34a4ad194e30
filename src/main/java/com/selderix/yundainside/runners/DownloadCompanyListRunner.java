/*
 * Runs the company list download through CompListBLL. A response status other than 1 becomes a
 * DisplayException that carries the response message. Otherwise the event is marked successful.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.model.Response;

public class DownloadCompanyListRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {

        CompListBLL compListBLL = new CompListBLL();
        Response response = compListBLL.download();
        if (response.getStatus() != 1) {
            throw new DisplayException(response.getMessage());
        }

        event.setSuccess(true);
    }
}
