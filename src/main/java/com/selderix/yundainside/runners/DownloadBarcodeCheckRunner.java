/*
 * Runs the barcode check download through BarcodeCheckBLL. Any response status other than 1
 * becomes a DisplayException that carries the response message, which stops the event. Otherwise
 * the event is marked successful.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.BarcodeCheckBLL;
import com.selderix.yundainside.model.Response;

public class DownloadBarcodeCheckRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        BarcodeCheckBLL barcodeCheckBLL = new BarcodeCheckBLL();
        Response response = barcodeCheckBLL.download();
        if (response.getStatus() != 1) {
            throw new DisplayException(response.getMessage());
        }

        event.setSuccess(true);
    }

}
