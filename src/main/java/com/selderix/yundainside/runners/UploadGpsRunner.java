/*
 * Uploads stored GPS records that are not yet marked uploaded. Event parameter 0 selects the mode:
 * 0 sends every record tagged "0" in one request, and 1 sends the records tagged "1" one request
 * each. Records are marked "1" in TmsGpsTable only when the response code is 0 and the reported
 * count matches what was sent. Request errors are only logged, the mode is added as a return
 * parameter and the event is marked successful.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.db.TmsGpsTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.GpsDBModle;
import com.selderix.yundainside.model.http.GpsRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;
import com.yd.scan.api.proto.dto.ComResp;

import java.util.List;

/**
 * 上传GPS位置
 */

public class UploadGpsRunner implements EventManager.OnEventRunner {
    private TmsGpsTable table = new TmsGpsTable();

    @Override
    public void onEventRun(Event event) throws Exception {

        Integer type = (Integer) event.getParamAtIndex(0);
        GpsRequestModle model = new GpsRequestModle();

        String tag = "0";
        // Both pending lists are read on every run, but each list is sent only when type selects
        // it.
        List<GpsDBModle> gpsModles = table.getNotUploadByType(tag);

        // type is unboxed for the == 0 test, so a null parameter throws here before anything is
        // sent.
        if (type == 0 && DeviceHelper.isNetworkConnected() == true && (gpsModles != null && gpsModles.size() > 0)) {
            byte[] out = model.toAutoGPSData(gpsModles);
            String url = AppHelper.getUploadAddress() + "/upload/gps/bq/v2";
            try {
                ComResp.Response response = HttpUtil.request(url, out);
                // The whole batch is marked uploaded only when res equals the number of records
                // sent. A partial count leaves every record pending for a later run.
                if (response != null && response.getCode() == 0 && response.getData().getRes() == gpsModles.size()) {
                    table.updateUploadMsg(gpsModles, "1");
                }
                MyLog.log("[UploadGpsRunner]", "响应报文:" + (response == null ? "返回null" : response.toString()));
            } catch (Exception e) {
                MyLog.log("[UploadGpsRunner]", e.getMessage());
            }
        }

        String tag1 = "1";
        List<GpsDBModle> gpsModles1 = table.getNotUploadByType(tag1);
        if (type == 1 && DeviceHelper.isNetworkConnected() == true && (gpsModles1 != null && gpsModles1.size() > 0)) {
            // Each record gets its own request and try block, so one failed send does not stop the
            // rest. A single record counts as stored only when res is 1.
            for (GpsDBModle gpsModel : gpsModles1) {
                byte[] out = model.toAutoGPSData(gpsModel);
                String url = AppHelper.getUploadAddress() + "/upload/gps/bq/v2";
                try {
                    ComResp.Response response = HttpUtil.request(url, out);
                    if (response != null && response.getCode() == 0 && response.getData().getRes() == 1) {
                        table.updateUploadMsg(gpsModel, "1");
                    }

                    MyLog.log("[UploadGpsRunner]", "响应报文:" + (response == null ? "返回null" : response.toString()));
                } catch (Exception e) {
                    MyLog.log("[UploadGpsRunner]", e.getMessage());
                }
            }
        }

        event.addReturnParam(type);

        event.setSuccess(true);
    }
}
