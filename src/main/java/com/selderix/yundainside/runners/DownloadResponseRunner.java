/*
 * Chooses a download by the integer type passed as the event's first parameter and runs it. It
 * then echoes that type back as a return parameter so the caller can tell which download finished.
 * Only type 0 (Branch) is mapped, to MarketCompanyBll.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.MarketCompanyBll;
import com.selderix.yundainside.model.Response;

/**
 * 功能描述:下载 市场物流类
 */
public class DownloadResponseRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        final Response response;
        // Parameter 0 must be an Integer: a value of another type throws ClassCastException, and a
        // null throws NullPointerException when unboxed.
        final int DownloadType = (Integer) event.getParamAtIndex(0);
        switch (DownloadType) {
             case Branch:
                MarketCompanyBll marketCompanyBll = new MarketCompanyBll();
                response = marketCompanyBll.download();
                break;
            default:
                response = null;
                break;
        }
        if (response.getStatus() != 1) {
            throw new DisplayException(response.getMessage());
        }
        // The type is added only after a status of 1, so callers see it only on success.
        event.addReturnParam(DownloadType);
        event.setSuccess(true);
    }

    /**
     * 分部
     */
    private final static int Branch = 0;
}
