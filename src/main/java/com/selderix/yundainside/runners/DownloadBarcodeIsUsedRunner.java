/*
 * Downloads barcode-usage data through BarcodeIsUsedBLL and tracks progress in the shared
 * Common.downloadStatus. DOWNLOADING is set and progress 0 is reported before the call. A response
 * status other than 1 sets DOWNLOADFAILED and throws a DisplayException with the response message.
 * Otherwise the status becomes DOWNLOADSUCCESS and the event succeeds.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.BarcodeIsUsedBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.util.Common;

public class DownloadBarcodeIsUsedRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        Common.downloadStatus = DownloadStatusEnum.DOWNLOADING;
        AndroidEventManager.getInstance().notifyEventProgress(event, 0);
        BarcodeIsUsedBLL barcodeDistributeBLL = new BarcodeIsUsedBLL();
        // If download() itself throws, Common.downloadStatus stays at DOWNLOADING.
        Response response = barcodeDistributeBLL.download();
        if (response.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            throw new DisplayException(response.getMessage());
        }
        Common.downloadStatus = DownloadStatusEnum.DOWNLOADSUCCESS;
        event.setSuccess(true);
    }

}
