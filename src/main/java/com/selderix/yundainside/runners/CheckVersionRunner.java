/*
 * Checks the server for a newer app version and records the outcome in shared Common fields.
 * HttpRunner sends the request using the IP, port and body given by the three overrides;
 * onGetParams expects event parameter 0 to be the request text and parameter 1 a Context. After
 * the base run, the reply at return index 0 is unpacked into a GunupdateResponseModle and its
 * version is compared with the installed one.
 */
package com.selderix.yundainside.runners;

import android.content.Context;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.GunupdateResponseModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.UpdateNewManager;

public class CheckVersionRunner extends HttpRunner {
    /**
     * Filled from event parameter 1 in onGetParams and set again by checkAppUpdate.
     */
    Context context = null;
    @Override
    protected String onGetIP() {
        return AppHelper.getProduceServerIP();
    }

    @Override
    protected String onGetPort() {
        return AppHelper.getProduceServerPort();
    }

    @Override
    protected String onGetParams(Event event) {
        context = (Context) event.getParamAtIndex(1);
        MyLog.log("升级请求报文", (String) event.getParamAtIndex(0));
        return (String) event.getParamAtIndex(0);
    }

    @Override
    public void onEventRun(Event ev) throws Exception {
        super.onEventRun(ev);

        GunupdateResponseModle model = new GunupdateResponseModle();
        // Reads the reply the base run left at return index 0; null ends in a DisplayException.
        BaseResponseModel baseResponseModel = (BaseResponseModel) ev.getReturnParamAtIndex(0);
        boolean isNeed2Update = false, isForce = false;

        if (baseResponseModel == null) {
            throw new DisplayException("检查更新失败");
        } else {
            if ("ok".equals(baseResponseModel.getSt())) {
                if((baseResponseModel.getvWclist()).size()>0){
                    // Only the first cell of the first row is used. It holds semicolon-separated
                    // key=value pairs that are read by position, not by key, in the order T, V, N,
                    // F, U, S; a segment "v=2.1" gives "2.1". Fewer than six segments, or a
                    // segment without '=', throws an index exception outside the try below.
                    String info = baseResponseModel.getvWclist().get(0).get(0);
                    String[] array = info.split(";");
                    model.setT(array[0].split("=")[1]);
                    model.setV(array[1].split("=")[1]);
                    model.setN(array[2].split("=")[1]);
                    model.setF(array[3].split("=")[1]);
                    model.setU(array[4].split("=")[1]);
                    model.setS(array[5].split("=")[1]);

                    try {
                        if (checkAppUpdate(context, model.getV())) {
                            isNeed2Update = true;
                        }
                        // Any S value other than "1", including null, marks the update as forced;
                        // S = "0" sets isForce even when no newer version exists.
                        if (!"1".equals(model.getS())) {
                            isForce = true;
                        }
                    } catch (Exception e) {
                        throw new DisplayException("检查更新失败");
                    }
                }

            } else {
                String errMessage = ErrMessageTool.getErrMessage(baseResponseModel.getErrcode());
                throw new DisplayException(errMessage);
            }
        }
        // Reached only after an "ok" reply; with an empty list both flags stay false and the
        // version fields come from an unfilled model.
        Common.isNeed2Update = isNeed2Update;
        Common.isUpdateForce = isForce;
        Common.REMOTE_VERSION = model.getV();
        Common.REMOTE_UPLOADURL = model.getupgradeURL();
        ev.setSuccess(true);
    }

    /**
     * 检查App是否应该升级
     */
    public boolean checkAppUpdate(Context context, String verString) {
        this.context = context;

        // True when the local version is lower than verString, compared part by part.
        return UpdateNewManager.compareVersions(AppHelper.getVersion(), verString) < 0;
    }
}
