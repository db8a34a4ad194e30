/*
 * Posts an inbound-by-box request through HttpMatterRunner and turns the parsed
 * InstorageBoxResponseModle into a result. A null model throws a request-failed error, and a code
 * other than Y throws with the server message. Code Y adds the data and sets success.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.model.InstorageBoxResponseModle;
import com.selderix.yundainside.model.http.MatterRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;

/**
 * 功能描述：按箱入库Runner
 */
public class InstorageMatterByBoxRunner extends HttpMatterRunner<InstorageBoxResponseModle>{
    @Override
    protected String onGetAddress()
         {
        // The in-box path from Common is appended directly to the base address from AppHelper.
        return AppHelper.getMatterAddress()+ Common.url_inBox;
    }

    @Override
    protected String onGetParams(Event event) {
        String str = (String) event.getParamAtIndex(0);
        return MatterRequestModle.getInbyBox(str) ;

    }

    @Override
    public void onEventRun(Event event) throws Exception {
        // Throws first if there is no network or the reply is empty, null or -1.
        super.onEventRun(event);
        // Slot 0 holds the model parsed by jsonParsing, so the data appended below lands at slot
        // 1.
        InstorageBoxResponseModle intergerResponse = (InstorageBoxResponseModle) event.getReturnParamAtIndex(0);
        //返回异常
        if (intergerResponse == null) {
            throw new DisplayException("请求失败");
        } else if (!intergerResponse.getCode().equals("Y")) {

            String msg = intergerResponse.getMsg();
            throw new DisplayException(msg);
        } else {
            event.addReturnParam(intergerResponse.getData());
            event.setSuccess(true);
        }
    }
}
