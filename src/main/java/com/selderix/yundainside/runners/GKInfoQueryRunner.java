/*
 * Queries information for the value in parameter 0 from the query server and unpacks the first
 * result row onto the event. The inherited HttpRunner run sends the XML built from parameter 0 and
 * places the parsed model in return slot 0. This class then appends one of four things: four row
 * fields, an empty string, a translated error message or a format-mismatch text. The event is
 * marked successful in every branch, so callers must inspect the appended values.
 */
package com.selderix.yundainside.runners;

import android.util.Log;

import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.GKInfoQueryRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.ErrMessageTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：格口信息查询
 */
public class GKInfoQueryRunner extends HttpRunner {


    @Override
    protected String onGetIP() {
        String ipAddress = AppHelper.getQueryServerIP();/*获取IP地址*/
        return ipAddress;
    }

    @Override
    protected String onGetPort() {
        String port = AppHelper.getQueryServerPort();           /*获取端口*/
        return port;
    }

    @Override
    protected String onGetParams(Event event) {
        String parms = (String) event.getParamAtIndex(0);
        GKInfoQueryRequestModel model = new GKInfoQueryRequestModel();
        Log.e("GKInfoQuery","请求报文为:"+model.toxml2(parms));
        return model.toxml2(parms);
    }

    @Override
    public void onEventRun(Event event) throws Exception {
        // Throws before anything below runs if there is no network or the reply is empty.
        super.onEventRun(event);
        BaseResponseModel responseModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
        if(responseModel!=null){
            if("ok".equals(responseModel.getSt())){
                List<ArrayList<String>> vwclist = responseModel.getvWclist();
                // On success the first row must hold at least five columns. Columns 0, 1, 2 and 4
                // become return slots 1 to 4 in that order: express way, address, next address and
                // weight.
                if(vwclist.size()>0){
                    ArrayList<String> list = vwclist.get(0);
                    String expressWay = list.get(0);
                    String address = list.get(1);
                    String nextAddress = list.get(2);
                    String weight = list.get(4);
                    event.addReturnParam(expressWay);
                    event.addReturnParam(address);
                    event.addReturnParam(nextAddress);
                    event.addReturnParam(weight);
                    Log.e("GKInfoQuery","结果为:"+address+"----"+expressWay);
                }else{
                    // An empty result list adds one empty string, so the caller finds a single
                    // String at slot 1 instead of four values.
                    event.addReturnParam("");
                }
            }else {
                // Any status other than ok has its error code mapped to message text by
                // ErrMessageTool, and that text is returned at slot 1.
                String errcode = responseModel.getErrcode();
                String errMessage = ErrMessageTool.getErrMessage(errcode);
                MyLog.log("[download]", errMessage);
                event.addReturnParam(errMessage);
            }
        }else {
            // A null model at slot 0 gets a fixed format-mismatch message at slot 1.
            event.addReturnParam("服务器返回数据格式不符");
        }
        event.setSuccess(true);
    }
}
