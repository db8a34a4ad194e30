/*
 * Runs the RecordSiteBLL download and reports the outcome on the event. Status 1 sets success,
 * while any other value throws a DisplayException built from the response message, leaving success
 * unset.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.RecordSiteBLL;
import com.selderix.yundainside.model.Response;

/**
 * 功能描述：下载记录进出站
 */
public class DownloadRecordSiteRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        RecordSiteBLL recordSiteBll = new RecordSiteBLL();
        Response downLoadStatus = recordSiteBll.download();
        if (downLoadStatus.getStatus() != 1) {
            throw new DisplayException(downLoadStatus.getMessage());
        }
        event.setSuccess(true);
    }
}
