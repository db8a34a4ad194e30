/*
 * Runs the abnormal-sign download through AbnormalSignBLL. Any response status other than 1
 * becomes a DisplayException that carries the response message, which stops the event. Otherwise
 * the event is marked successful.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.AbnormalSignBLL;
import com.selderix.yundainside.model.Response;

public class DownloadAbnormalSignRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        AbnormalSignBLL AbnormalSignBLL = new AbnormalSignBLL();
        Response response = AbnormalSignBLL.download();
        if (response.getStatus() != 1) {
            throw new DisplayException(response.getMessage());
        }

        event.setSuccess(true);
    }
}
