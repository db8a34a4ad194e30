/*
 * Runs the bill mark tips download through BillMarkTipsBll. A response status other than 1 becomes
 * a DisplayException that carries the response message. Otherwise the event is marked successful.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.BillMarkTipsBll;
import com.selderix.yundainside.model.Response;

public class DownloadBillmarkRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {
        BillMarkTipsBll billMarkTipsBll = new BillMarkTipsBll();
        Response response = billMarkTipsBll.download();
        if (response.getStatus() != 1) {
            throw new DisplayException(response.getMessage());
        }
        event.setSuccess(true);
    }
}
