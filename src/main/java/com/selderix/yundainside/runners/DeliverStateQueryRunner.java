/*
 * Queries the delivery status of one waybill number, given as the event's first parameter, against
 * the query server. The request XML comes from toxml2. super.onEventRun is called first, and this
 * class then reads return parameter 0 as the response model. That model is reduced to one string,
 * which is added as a further return parameter.
 */
package com.selderix.yundainside.runners;

import android.util.Log;

import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.DeliverQueryRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.ErrMessageTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 投进状态查询
 */
public class DeliverStateQueryRunner extends HttpRunner{
    @Override
    protected String onGetIP() {
        Log.e("mywjch", AppHelper.getQueryServerIP());
        return AppHelper.getQueryServerIP();
    }

    @Override
    protected String onGetPort() {
        return AppHelper.getQueryServerPort();
    }

    @Override
    protected String onGetParams(Event event) {
        DeliverQueryRequestModel deliverQueryRequestModel = new DeliverQueryRequestModel();
        String wclNo = (String)event.getParamAtIndex(0);
        Log.e("mywjch", "请求报文为:"+deliverQueryRequestModel.toxml2(wclNo));
        return deliverQueryRequestModel.toxml2(wclNo);
    }

    @Override
    public void onEventRun(Event event) throws Exception {
        super.onEventRun(event);


        BaseResponseModel baseResponseModel = (BaseResponseModel)event.getReturnParamAtIndex(0);
        if(baseResponseModel != null){
            // When st is ok, the status is the first column of the first row of the list. An empty
            // list yields an empty string.
            if("ok".equals(baseResponseModel.getSt())){
                List<ArrayList<String>> wclList = baseResponseModel.getvWclist();
                if(wclList.size() > 0){
                    ArrayList<String> childList = wclList.get(0);
                    String wclStatus = childList.get(0);  //获取状态
                    event.addReturnParam(wclStatus);
                    Log.e("mywjch","结果为:----"+ wclStatus);
                }else {
                    event.addReturnParam("");
                }

            }else{
                // Any other st is mapped from its error code to a message. That message is
                // returned in place of a status, so callers cannot tell a message from a status by
                // type alone.
                String message = ErrMessageTool.getErrMessage(baseResponseModel.getErrcode());
                MyLog.log("[download]",message);
                event.addReturnParam(message);
            }
        } else {
            event.addReturnParam("服务器返回数据格式不符");
        }

        event.setSuccess(true);
    }
}
