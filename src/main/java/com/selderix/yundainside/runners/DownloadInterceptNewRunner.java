/*
 * Downloads through InterceptNewBll using the string at parameter index 0, with the string at
 * index 1 choosing which download method runs. A response status other than 1 becomes a
 * DisplayException that carries the response message.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.model.Response;

/**
 * 下载拦截单
 */
public class DownloadInterceptNewRunner implements EventManager.OnEventRunner  {
    @Override
    public void onEventRun(Event event) throws Exception {
        String vIntercept = (String)event.getParamAtIndex(0);
        String type = (String)event.getParamAtIndex(1);
        InterceptNewBll interceptBll = new InterceptNewBll();
        Response response;
        // type must be non-null, since equals is called on it. The string 1 selects dowload9, and
        // any other value selects dowload.
        if(type.equals("1")){
             response = interceptBll.dowload9(vIntercept);
        }else {
             response = interceptBll.dowload(vIntercept);
        }
        if (response.getStatus() != 1) {
            throw new DisplayException(response.getMessage());
        }

        event.setSuccess(true);
    }
}
