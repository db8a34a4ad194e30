/*
 * Runs the SiteIsDistributionBLL download while publishing its state through the shared static
 * Common.downloadStatus field. The field is set to DOWNLOADING before the call, then to
 * DOWNLOADSUCCESS or DOWNLOADFAILED by the status check. A status other than 1 throws a
 * DisplayException with the response message.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.SiteIsDistributionBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.util.Common;

public class DownloadSiteIsDistributionRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        // Set before the request, so code reading this static field during the call sees the
        // running state.
        Common.downloadStatus = DownloadStatusEnum.DOWNLOADING;
        // download progress
        AndroidEventManager.getInstance().notifyEventProgress(event, 0);
        SiteIsDistributionBLL siteIsDistributionBLL = new SiteIsDistributionBLL();
        Response downLoadStatus = siteIsDistributionBLL.download();
        if (downLoadStatus.getStatus() != 1) {
            // Set before throwing, so the shared state does not remain DOWNLOADING after a non-1
            // status.
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            throw new DisplayException(downLoadStatus.getMessage());
        }
        Common.downloadStatus = DownloadStatusEnum.DOWNLOADSUCCESS;
        event.setSuccess(true);
    }
}
