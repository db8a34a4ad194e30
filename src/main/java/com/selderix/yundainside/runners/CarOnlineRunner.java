/*
 * Asks the production service whether the vehicle for a bill code is in transit. A JSON body from
 * CarOnlineRequest is posted to getnewProduceAddress plus the vehicleInTransitStatus path, and the
 * reply is parsed into a CarOnlineResponse with GsonTool. The event always gets one return value,
 * possibly null, and is marked successful, so callers must treat null as "no answer".
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.CarOnlineResponse;
import com.selderix.yundainside.model.http.CarOnlineRequest;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;

public class CarOnlineRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {
        String billcode = (String) event.getParamAtIndex(0);
        CarOnlineRequest carIscomeRequest = new CarOnlineRequest();
        String carIscomeJson = carIscomeRequest.toJsonStr(billcode);
        MyLog.log("汽车是否在途.json: ", carIscomeJson);

        CarOnlineResponse carIscomeResponse = null;
        // With no network no request is made and the returned value stays null.
        if (DeviceHelper.isNetworkConnected()) {    //网络通畅
            String urlH = AppHelper.getnewProduceAddress();
            String url = urlH + "/ws/v1/vehicleInTransitStatus";   //汽车是否在途
            MyLog.log("汽车是否在途地址: ", url);


            String response = "-1";
            // Any exception from the request is turned into the "-1" sentinel, so errors and
            // sentinel replies share the same no-result path.
            try {
                response = HttpUtil.jsonRequest2(url, carIscomeJson);

            } catch (Exception e) {
                response = "-1";
            }
            MyLog.log("响应报文: ", response);
            // An empty reply, "-1" or the literal text "null" is not parsed, which leaves
            // carIscomeResponse null.
            if (!TextUtils.isEmpty(response) && !response.equals("-1") && !response.equals("null"))
                carIscomeResponse = GsonTool.getJson(response, CarOnlineResponse.class);

        }
        event.addReturnParam(carIscomeResponse);
        event.setSuccess(true);
    }
}
