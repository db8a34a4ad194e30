/*
 * Posts an eco-bag repair request and returns the parsed reply on the event. The caller's string
 * from parameter 0 is wrapped by EcobagRepairRequest.toxml2 and sent with HttpUtil.doPostDelayTime
 * to the address from AppHelper. Exceptions inside the try block are logged and swallowed. The
 * event is therefore marked successful regardless, and the caller must treat a null model as
 * failure.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;
import android.util.Log;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.EcobagRepairRequest;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.HttpUtil;

/**
 * 功能描述：环保袋维修模块
 */
public class EcobagRepairRunner implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        String params = (String) event.getParamAtIndex(0);      /*接收参数*/
        BaseResponseModel baseResponseModel = null;             /*声明响应报文Model*/
        try {
            EcobagRepairRequest requestModel = new EcobagRepairRequest();   /*声明请求报文Model*/
            String sendXml = requestModel.toxml2(params);        /*准备请求报文*/
            MyLog.log("环保袋维修: ", sendXml);
            String requestAddress = AppHelper.getEcobagRepairAddress(); /*请求地址*/
            String reponse = HttpUtil.doPostDelayTime(3, sendXml, requestAddress);/*发送请求*/
            MyLog.log("响应: ", reponse);
            // Empty text or -1 counts as no reply; the model then stays null.
            if (!TextUtils.isEmpty(reponse)&&!reponse.equals("-1")) { /*判断是否响应*/
                baseResponseModel = new BaseXmlParsing().getList(reponse);  /*响应报文Model*/

            }
        } catch (Exception e) {
            // Exceptions from building, sending or parsing stop here, so none reach the event
            // manager, and slot 0 then holds null.
            MyLog.log("环保袋维修异常: ", Log.getStackTraceString(e));
        }
        event.addReturnParam(baseResponseModel);                        /*由event接受返回参数*/
        event.setSuccess(true);
    }
}
