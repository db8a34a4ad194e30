/*
 * Runs the TipsBill download and marks the event successful when the returned status is 1. Any
 * other status is raised as a DisplayException whose text is the response message, leaving success
 * unset.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.model.Response;

/**
 * 功能描述：下载货站建议
 */
public class DownloadTipsRunner implements EventManager.OnEventRunner{

    @Override
    public void onEventRun(Event event) throws Exception {
        TipsBill tipsBill = new TipsBill();
        Response downLoadStatus = tipsBill.download();
        if (downLoadStatus.getStatus() != 1) {
            throw new DisplayException(downLoadStatus.getMessage());
        }
        event.setSuccess(true);
    }
}
