/*
 * Checks a departure voucher against the production server with a gzip XML request and returns the
 * parsed response model. onGetParams builds the XML from the voucher number and type at parameter
 * indices 0 and 1. onEventRun sends it when the network is up, and xmlParsing turns the reply into
 * a BaseResponseModel.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.DeparturevoucherRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

public class DeparturevoucherCheckeRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {
        BaseResponseModel baseResponseModel = null;
        if (DeviceHelper.isNetworkConnected()) {
            String reponseText = HttpUtil.gzipRequest(onGetIP(), onGetPort(), onGetParams(event));
            MyLog.log("响应报文:", reponseText);
            // An empty reply or -1 skips parsing. The return parameter is therefore null when
            // offline, on request failure or on a parse failure, yet the event is still marked
            // successful.
            if (!TextUtils.isEmpty(reponseText) && !reponseText.equals("-1")) {
                baseResponseModel = xmlParsing(reponseText);
            }
        }
        event.addReturnParam(baseResponseModel);
        event.setSuccess(true);
    }
    /**
     * Any exception from BaseXmlParsing is swallowed and reported as null.
     */
    public BaseResponseModel xmlParsing(String xml) {
        try {
            BaseXmlParsing baseXmlParsing = new BaseXmlParsing();
            return baseXmlParsing.getList(xml);
        } catch (Exception e) {

        }
        return null;
    }
    protected String onGetIP() {
        return AppHelper.getProduceServerIP();
    }
    protected String onGetPort() {
        return AppHelper.getProduceServerPort();
    }

    protected String onGetParams(Event event) {

        String requestBody = "";
        DeparturevoucherRequestModle departurevoucherRequestModle = new DeparturevoucherRequestModle();
        String departNo =(String)event.getParamAtIndex(0);
        String departType =(String)event.getParamAtIndex(1);
        requestBody = departurevoucherRequestModle.toXml3(departNo,departType);
        MyLog.log("请求报文: ",requestBody );
        return requestBody;
    }



}
