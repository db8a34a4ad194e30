/*
 * Fetches work-group data in two stages. First, the inherited HttpRunner run sends the event's
 * first parameter to the produce server and parses the XML reply. Then GroupTableBLL processes
 * that parsed model, and success is set only when it returns status 1.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.bll.GroupTableBLL;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;

/**
 * 功能描述：下载作业群组接口
 */
public class DownloadWorkGroupRunner extends HttpRunner {
    GroupTableBLL bill = new GroupTableBLL();

    @Override
    public void onEventRun(Event event) throws Exception {
        super.onEventRun(event);
        // Return slot 0 holds the model added by the superclass run. A missing network or an empty
        // reply throws inside super, so this line is reached only after a non-empty reply.
        BaseResponseModel downLoadStatus = (BaseResponseModel) event.getReturnParamAtIndex(0);
        Response status = bill.download(downLoadStatus);
        if (status.getStatus() != 1) {
            throw new DisplayException(status.getMessage());
        }
        event.setSuccess(true);
    }

    @Override
    protected String onGetIP() {
        return AppHelper.getProduceServerIP();
    }

    @Override
    protected String onGetPort() {
        return AppHelper.getProduceServerPort();
    }

    @Override
    protected String onGetParams(Event event) {
        // The caller must pass the ready request string as parameter 0; it is returned as the
        // request body without change.
        return (String) event.getParamAtIndex(0);
    }
}
