/*
 * Sends one caller-chosen batch of team bind or unbind records, all as scan type 89, to
 * /upload/scan/bq/v2 and then updates the local team table to match. onEventRun first calls
 * onGetParams, which reads the four event parameters into fields and builds dbModelListNew and the
 * payload; the later success check and table updates rely on those fields. When state is 0 and
 * bindData holds area numbers, an area unbind check is posted to another service first, and its
 * outcome is only logged. On success the response, state and type are returned in that order, and
 * every failure path throws DisplayException.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.http.BaseRequestModel;
import com.selderix.yundainside.model.http.UploadScanDataRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.yd.scan.api.proto.dto.ComResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 录单
 */
public class TeamUploadRunner implements EventManager.OnEventRunner {
    /**
     * The caller's rows from event parameter 0; the first row's scan type decides both the payload
     * format and the table update.
     */
    private List<TeamDBModle> dbModelList;
    private int state = 0;//0发车   1收车
    /**
     * Taken from event parameter 2 and only passed back to the caller.
     */
    private int type = 0;
    /**
     * Records built from dbModelList, reused across runs and cleared in onGetParams; its size is
     * the count the server must confirm.
     */
    private List<ScanDataDbModel> dbModelListNew;
    private TmsTeamTable tmsTeamTable;
    /**
     * Area numbers from event parameter 3, sent to the area unbind check only when state is 0.
     */
    private List<String> bindData;

    public TeamUploadRunner() {
        dbModelListNew = new ArrayList<ScanDataDbModel>();
        tmsTeamTable = new TmsTeamTable();
    }

    /**
     * Expects parameters in the order rows, state, type, area list. A wrong type fails the casts,
     * and an empty row list makes get(0) below throw IndexOutOfBoundsException.
     */
    protected byte[] onGetParams(Event event) {
        dbModelList = (List<TeamDBModle>) event.getParamAtIndex(0);
        state = (int) event.getParamAtIndex(1);
        type = (int) event.getParamAtIndex(2);
        bindData = (List<String>) event.getParamAtIndex(3);
        dbModelListNew.clear();
        for (int i = 0; i < dbModelList.size(); i++) {
            ScanDataDbModel entity = new ScanDataDbModel();
            entity.setScanType(89);//全部发送为绑定解绑89
            entity.setScanSite(Common.loginUser.getSiteID());// 网点编号
            entity.setScanUser(Common.loginUser.getUserID());// 工号
            // The plain user number is sent here; the unbind "-" prefix is added below once all
            // records exist.
            entity.setBusinessMan(dbModelList.get(i).getUserNumber());// 人员工号
            entity.setWORKGRP(dbModelList.get(i).getTeamType());// 人员分组
            entity.setUdf_04(dbModelList.get(i).getSelectionNum());// 片区号
            entity.setUdf_05(getLine(dbModelList.get(i).getUDF_05()));// 线路号
            entity.setReasonCode(dbModelList.get(i).getJob_dtl());// 工作详情
            entity.setReasonMemo(dbModelList.get(i).getDepartureVoucher());// 发车单号
            entity.setSignComments(dbModelList.get(i).getUnloadPlace());// 卸货口
            entity.setPackageNo(dbModelList.get(i).getBagPkg());// 包单号
            entity.setScanBatch(dbModelList.get(i).getScanBatch());// 发车日期
            entity.setScanTime(DateUtil.getDateTime(new Date()));// 扫描时间
            if (dbModelList.get(i).getScanType() == ScanType.TerminalSchedul) {
                entity.setTransPerdCd(dbModelList.get(i).getShltCode());// 任务类型
                if (RegexTool.IsDirectionGroupNum(dbModelList.get(i).getNextStation()))
                    entity.setTruckLineNo(dbModelList.get(i).getNextStation());//线路
                else
                    entity.setWORKGK(dbModelList.get(i).getNextStation());// 装卸货区域
            } else {
                entity.setNextSiteID(dbModelList.get(i).getNextStation());// 目的地网点
            }
            dbModelListNew.add(entity);
        }

        // User number 1234 is sent as "-1234" when state is 1; state 0 leaves it as it is.
        if (state == 1) {//解绑
            for (ScanDataDbModel model : dbModelListNew) {
                model.setBusinessMan("-" + model.getBusinessMan());
            }
        }
        // 查询出来用于提交扫描数据的信息.获取uploadScanDataRequestJson
        UploadScanDataRequestModel uploadScanData = new UploadScanDataRequestModel(dbModelListNew, "4.0");
        // 扫描数据发送到服务器的json数据
        byte[] postData;
        // Only the first row is checked, so the whole batch is serialized with pkgAutoTeamData
        // when that row is an automatic package-binding row, and with scanData otherwise.
        if (dbModelList.get(0).getScanType() == ScanType.CollectPackageScanAuto || dbModelList.get(0).getScanType() == ScanType.ArrivalCollectPackageAutoScan)
            postData = uploadScanData.pkgAutoTeamData();
        else
            postData = uploadScanData.scanData();

        return postData;
    }

    /**
     * Same as TeamUploadAllUnbindDataRunner.getLine: "XT 12" becomes "12", while null, empty or
     * lower-case "xt" input is returned unchanged.
     */
    public String getLine(String line) {
        String newline = line;
        if (!TextUtils.isEmpty(line) && line.contains("XT"))
            newline = line.toUpperCase().replace("XT", "").trim();
        return newline;
    }

    @Override
    public void onEventRun(Event event) throws Exception {
        byte[] postData = onGetParams(event);
        if (DeviceHelper.isNetworkConnected() && postData != null) {
            // 状态为0发车时,先向服务器提交片区解绑核对
            if (state == 0 && bindData != null && bindData.size() > 0) {
                // The check's response is logged but not inspected, and any exception is caught,
                // so a failed check never blocks the upload below.
                try {
                    BaseRequestModel requestModel = new BaseRequestModel();// 请求对象
                    requestModel.setCompany(Common.loginUser.getSiteID());// 公司编码
                    requestModel.setDevice1(DeviceHelper.getDeviceId());// 设备IMEI
                    requestModel.setPassword(Common.loginUser.getPassword());// 用户密码
                    requestModel.setUserID(Common.loginUser.getUserID());// 登录用户名
                    // 提交片区解绑信息给服务器
                    String request = AppHelper.getnewProduceAddress() + "/ws/v1/czyAreaUnBind";
                    String parameter = requestModel.sectionNumUnbindCheckJson(bindData);
                    MyLog.log("解绑片区.json: ", parameter);
                    String responseJson = HttpUtil.jsonRequest3(request, parameter, 5);
                    MyLog.log("响应.json: ", responseJson);
                } catch (Exception e) {
                    MyLog.log("响应.json: ", "" + e.getMessage());
                }
            }
            ComResp.Response response = HttpUtil.request(AppHelper.getUploadAddress() + "/upload/scan/bq/v2", postData);
            if (response != null) {
                MyLog.log("响应报文:", "" + response.toString());
                // The server's res count must equal the number of records sent; anything less
                // counts as failure and throws.
                if(response.getCode()==0&& response.getData()!=null&&response.getData().getRes()==dbModelListNew.size()){
                    if (state == 0) {
                        // When state is 0, automatic package-binding batches need no table write.
                        // TerminalSchedul rows are updated in place with status 0, and other rows
                        // are inserted.
                        if (dbModelList.get(0).getScanType() != ScanType.CollectPackageScanAuto && dbModelList.get(0).getScanType() != ScanType.ArrivalCollectPackageAutoScan) {
                            if (dbModelList.get(0).getScanType() == ScanType.TerminalSchedul) {
                                for (TeamDBModle db : dbModelList) {
                                    db.setStatus(0);
                                }
                                tmsTeamTable.UpdateUploadMsg(dbModelList, 0);
                            } else {
                                // 提交成功,将数据转移到已发车表里面
                               tmsTeamTable.insert(dbModelList);
                            }
                        }
                    } else {
                        // Any state other than 0 is treated as collection: status 1 is set on the
                        // caller's objects and on the stored rows.
                        for (TeamDBModle db : dbModelList) {
                            db.setStatus(1);
                        }
                        // 提交成功,更新为已收车
                        tmsTeamTable.UpdateUploadMsg(dbModelList, 1);
                    }
                    // The return order is response, state, type, and callers read them by index.
                    event.addReturnParam(response);
                    event.addReturnParam(state);// 回传发车状态
                    event.addReturnParam(type);
                    event.setSuccess(true);
                }else {
                    throw new DisplayException("绑定/解绑失败");
                }
            } else {
                // A null response throws the server-error message, which differs from the
                // bind/unbind failure above.
                throw new DisplayException(YunDaApplication.application.getString(R.string.Server_Response_Error));
            }
        } else {
            // 无网络,直接抛异常
            throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
        }
    }

}
