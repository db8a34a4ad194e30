/*
 * Synchronises seat bindings. onGetParams reads a list of scan records, an operation state and a
 * position from the event. It copies each record with scan type 89 and the logged-in site and
 * user, and encodes the copies for the bq scan endpoint, which HttpUserbindRunner calls.
 * onEventRun then stores the copies locally as Userbind records. They are marked uploaded when the
 * response code is 0, and marked not uploaded only when state is 4 and the upload failed or
 * returned null. State and position are appended as return parameters after the response.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.db.TmsScanData;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.UploadScanDataRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ScanType;
import com.yd.scan.api.proto.dto.ComResp;

import java.util.ArrayList;
import java.util.List;

//同步座体绑定
public class UserbindUpdataRunner extends HttpUserbindRunner {

    /**
     * These fields carry data from onGetParams to onEventRun on the same instance, so both calls
     * must belong to the same event.
     */
    private int state = 0;   //操作状态
    private List<ScanDataDbModel> modelList;  //数据
    private int position = 0;   //操作位置

    private List<ScanDataDbModel> dbModelListNew = new ArrayList<>();  //上传用的转换数据

    @Override
    protected String getAddress() {
        return AppHelper.getUploadAddress() + "/upload/scan/bq/v2";
    }

    private TmsScanData dal = new TmsScanData();

    @Override
    protected byte[] onGetParams(Event event) {
        modelList = (List<ScanDataDbModel>) event.getParamAtIndex(0);
        state = (int) event.getParamAtIndex(1);
        position = (int) event.getParamAtIndex(2);

        // The copy list is reused between runs, so it is emptied before new copies are added.
        dbModelListNew.clear();

        for (int i = 0; i < modelList.size(); i++) {
            ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
            scanDataDbModel.setScanType(89);   //特殊 定义为89
            scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
            scanDataDbModel.setScanUser(Common.loginUser.getUserID());
            scanDataDbModel.setBusinessMan(modelList.get(i).getBusinessMan());
            scanDataDbModel.setScanTime(modelList.get(i).getScanTime());
            scanDataDbModel.setWORKGRP(modelList.get(i).getWORKGRP());
            scanDataDbModel.setUdf_04(modelList.get(i).getUdf_04());

            dbModelListNew.add(scanDataDbModel);
        }

        if (state != 1) {  // 状态不为1时 业务员前加"-"
            // For example, business man "1234" is sent as "-1234" for any state other than 1.
            for (ScanDataDbModel scn : dbModelListNew) {
                String businessmanNew = "-" + scn.getBusinessMan();
                scn.setBusinessMan(businessmanNew);
            }
        }

        UploadScanDataRequestModel dataRequestModel = new UploadScanDataRequestModel(dbModelListNew, "4.0");
        return dataRequestModel.scanData();
    }

    @Override
    public void onEventRun(Event event) {
        super.onEventRun(event);
        // The response is read from return index 0 after super.onEventRun. A null value is handled
        // like a failed upload.
        ComResp.Response response = (ComResp.Response) event.getReturnParamAtIndex(0);
        if (response != null) {
            //返回结果0代表成功
            if (response.getCode() == 0) {

                for (ScanDataDbModel scn : dbModelListNew) {
                    scn.setScanType(ScanType.Userbind);
                    // Every stored copy takes the CMTID of the first input record. For an empty
                    // input this loop has no items, so get(0) is never reached.
                    scn.setCMTID(modelList.get(0).getCMTID());
                    scn.setUploadStatus(1);   //本地数据库 0代表未上传   1代表已上传

                    // Insert errors are ignored one row at a time, so a failing row does not stop
                    // the others from being saved.
                    try {
                        dal.insert(scn);
                    } catch (Exception e) {

                    }
                }
            } else {
                // Failed uploads are kept with uploadStatus 0 only for state 4. For any other
                // state nothing is written locally.
                if (state == 4) {
                    for (ScanDataDbModel scn : dbModelListNew) {
                        scn.setScanType(ScanType.Userbind);
                        scn.setCMTID(modelList.get(0).getCMTID());
                        scn.setUploadStatus(0);   //本地数据库 0代表未上传   1代表已上传

                        try {
                            dal.insert(scn);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        } else {
            if (state == 4) {
                for (ScanDataDbModel scn : dbModelListNew) {
                    scn.setScanType(ScanType.Userbind);
                    scn.setCMTID(modelList.get(0).getCMTID());
                    scn.setUploadStatus(0);   //本地数据库 0代表未上传   1代表已上传

                    try {
                        dal.insert(scn);
                    } catch (Exception e) {

                    }
                }
            }
        }
        event.addReturnParam(state);   //返回操作状态
        event.addReturnParam(position);   //返回操作位置

        event.setSuccess(true);
    }
}
