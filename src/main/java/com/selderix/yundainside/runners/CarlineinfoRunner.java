/*
 * Looks up the next-level destination for a bill code. It posts the CarlineinfoRequest JSON to the
 * carLineInfo path under getnewProduceAddress and parses the reply into a CarlineResponseModle.
 * The event is always marked successful with exactly one return value, which is null when offline,
 * on error, or on an unusable reply.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.CarlineResponseModle;
import com.selderix.yundainside.model.http.CarlineinfoRequest;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;

public class CarlineinfoRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {
        String billcode = (String) event.getParamAtIndex(0);
        CarlineinfoRequest carlineinfoRequest = new CarlineinfoRequest();
        String carlineinfoJson = carlineinfoRequest.toJsonStr(billcode);
        MyLog.log("获取下级地.json: ", carlineinfoJson);

        CarlineResponseModle carlineResponseModle = null;
        // When offline the request is skipped entirely and the null model is returned as the
        // result.
        if (DeviceHelper.isNetworkConnected()) {    //网络通畅
            String urlH = AppHelper.getnewProduceAddress();
            String url = urlH + "/ws/v1/carLineInfo";   //获取下级地
            MyLog.log("获取下级地地址: ", url);

            String response = "-1";
            // A thrown request error becomes "-1", the same value used when no reply is received,
            // so both end without parsing.
            try {
                response = HttpUtil.jsonRequest2(url, carlineinfoJson);

            } catch (Exception e) {
                response = "-1";
            }


            MyLog.log("响应报文: ", response);
            // Only a non-empty reply that is neither "-1" nor the text "null" reaches GsonTool;
            // anything else keeps the result null.
            if (!TextUtils.isEmpty(response) && !response.equals("-1") && !response.equals("null"))
                carlineResponseModle = GsonTool.getJson(response, CarlineResponseModle.class);
        }
        event.addReturnParam(carlineResponseModle);
        event.setSuccess(true);
    }
}
