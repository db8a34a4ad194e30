/*
 * Fetches three device configuration values from the config-control server and confirms each one
 * back to it. Indices 7, 8 and 9 each pick a local address and send it in an issue request. Any
 * returned configInfo is stored in shared preferences under a key tied to that index. An
 * issueConfirm is then posted with status 1 when a value was stored, or 2 otherwise. One request
 * model, filled once from the logged-in user, is reused for all three indices. The event is marked
 * successful even when offline or when every request fails.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseRequestModel;
import com.selderix.yundainside.model.http.ConfigControlResponse;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.Tool;

public class ConfigControlRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {
        BaseRequestModel bodyObject = new BaseRequestModel();
        bodyObject.setCompany(Common.loginUser.getSiteID());
        bodyObject.setDevice1(DeviceHelper.getDeviceId());
        bodyObject.setPassword(Common.loginUser.getPassword());
        bodyObject.setUserID(Common.loginUser.getUserID());
        if (DeviceHelper.isNetworkConnected()) {
            // Each index runs inside its own try, so an exception on one index is swallowed and
            // the loop still goes on to the next.
            for (int i = 7; i < 10; i++) {
                try {
                    String address = "";
                    if (i == 7) {
                        address = AppHelper.getPkgAutomaticAddress();
                    } else if (i == 8) {
                        address = AppHelper.getpkgNextCheckAddress();
                    } else if (i == 9) {
                        address = AppHelper.getMatrixSystem();
                    }
                    String[] addrSep = address.split(":");
                    if (addrSep.length >= 2) {
                        address = addrSep[1].replaceAll("//", "");
                    }

                    String requestStr = bodyObject.configControlJson(i, address);
                    MyLog.log("配置总控请求.json: ", requestStr);

                    String request = AppHelper.getconfigControlAddress() + "/basic/sync/deviceConfig/issue";
                    MyLog.log("地址:", request);
                    String responseText = HttpUtil.jsonRequest3(request, requestStr, 10);
                    MyLog.log("响应报文: ", responseText);
                    ConfigControlResponse deviceItemStateResponse = GsonTool.getJson(responseText, ConfigControlResponse.class);

                    String requestStr2 = "";
                    // Only a reply with code 200, non-null data and a non-empty configInfo counts
                    // as applied. Any other reply is confirmed with status 2 and stores nothing.
                    if (deviceItemStateResponse != null &&
                            deviceItemStateResponse.getCode() == 200 &&
                            deviceItemStateResponse.getData() != null &&
                            !TextUtils.isEmpty(deviceItemStateResponse.getData().getConfigInfo())) {
                        String deviceAddress = deviceItemStateResponse.getData().getConfigInfo();
                        if (i == 7) {
                            Tool.writeToSharedPreferences("Key_PkgAutomatic", deviceAddress);
                        } else if (i == 8) {
                            Tool.writeToSharedPreferences("Key_pkgnextCheckAdddress", deviceAddress);
                        } else if (i == 9) {
                            Tool.writeToSharedPreferences("Key_MatrixSystem", deviceAddress);
                        }
                        //更新状态
                        requestStr2 = bodyObject.configControlConfirmJson(i, 1);
                    } else {
                        //更新状态
                        requestStr2 = bodyObject.configControlConfirmJson(i, 2);
                    }

                    // The confirm is sent whether or not a value was stored, so the server also
                    // learns of failures. An exception before this point skips the confirm for
                    // that index.
                    request = AppHelper.getconfigControlAddress() + "/basic/sync/deviceConfig/issueConfirm";
                    MyLog.log("配置总控状态请求.json: ", requestStr2);
                    responseText = HttpUtil.jsonRequest3(request, requestStr2, 10);
                    MyLog.log("响应报文: ", responseText);
                } catch (Exception ex) {

                }
            }

        }
        event.setSuccess(true);

    }
}
