/*
 * Passes the string given as the event's first parameter to InterceptFourPoneBll.download. A
 * response status other than 1 becomes a DisplayException that carries the response message, which
 * stops the event. Otherwise the event is marked successful.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.model.Response;

/**
 * 下载4.1拦截单
 */
public class DownloadInterceptFourPointOneRunner implements EventManager.OnEventRunner  {
    @Override
    public void onEventRun(Event event) throws Exception {
        String vIntercept = (String)event.getParamAtIndex(0);
        InterceptFourPoneBll interceptBll = new InterceptFourPoneBll();
        Response response = interceptBll.download(vIntercept);
        if (response.getStatus() != 1) {
            throw new DisplayException(response.getMessage());
        }

        event.setSuccess(true);
    }
}
