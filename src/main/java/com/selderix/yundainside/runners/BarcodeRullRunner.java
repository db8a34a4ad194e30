/*
 * Downloads barcode rules through BarcodeRuleBLL and mirrors the outcome in the shared
 * Common.downloadStatus. The status is DOWNLOADING during the call, then DOWNLOADSUCCESS or
 * DOWNLOADFAILED.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.BarcodeRuleBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.util.Common;

public class BarcodeRullRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {
        Common.downloadStatus = DownloadStatusEnum.DOWNLOADING;
        BarcodeRuleBLL barcodeRuleBLL = new BarcodeRuleBLL();
        Response res = barcodeRuleBLL.download();
        // Status 1 means success. Any other status records the failure and throws a
        // DisplayException with the server message, so setSuccess is never reached.
        if (res.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            throw new DisplayException(res.getMessage());
        }
        Common.downloadStatus = DownloadStatusEnum.DOWNLOADSUCCESS;
        event.setSuccess(true);
    }
}
