/*
 * Uploads pending unbind records for team members in three passes. Each pass reads rows from
 * TmsTeamTable, turns them into scan-type 89 records whose BusinessMan is the member's number
 * prefixed with "-", and posts them to the upload address's /upload/scan/bq/v2 endpoint.
 * onEventRun runs the passes in a fixed order: schedule rows from onGetSchedulData, then
 * time-selected rows from onGetParams, then all remaining unbind rows from onGetParamsAll. Every
 * builder overwrites the shared teamList and scanDataList fields, so each response must be checked
 * before the next builder runs, because the success test compares the server's count with
 * scanDataList.size(). Rows of the CollectPackageScanAuto and ArrivalCollectPackageAutoScan types
 * are kept out of the payload. They are marked in the local table along with the batch, or on
 * their own when no upload is attempted.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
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

public class TeamUploadAllUnbindDataRunner implements EventManager.OnEventRunner {

    /**
     * One table instance is shared by every pass, and all reads and status updates go through it.
     */
    private TmsTeamTable table = new TmsTeamTable();
    /**
     * Holds the rows of the pass being built; each builder replaces it, and it is later handed to
     * UpdateUploadMsg, so it must still hold the batch that was just posted.
     */
    private List<TeamDBModle> teamList;
    /**
     * Automatic package-binding rows found by onGetParams or onGetParamsAll; these rows never
     * reach the payload.
     */
    private List<TeamDBModle> pkgAutoList = new ArrayList<>();
    /**
     * Records actually serialized for the current pass; its size is the number the server's res
     * count must match.
     */
    private List<ScanDataDbModel> scanDataList = new ArrayList<>();

    /**
     * Builds the payload for unbind rows chosen by getUnbindDataByTime. It returns null when the
     * query gives no rows or when every row is an automatic package-binding row, and onEventRun
     * then skips the request.
     */
    protected byte[] onGetParams() {
        teamList = table.getUnbindDataByTime();
        // Both lists keep their contents between calls on the same runner, so they are emptied
        // before refilling.
        scanDataList.clear();
        pkgAutoList.clear();

        // 查询出来用于提交扫描数据的信息.获取uploadScanDataRequestJson
        if (teamList != null && teamList.size() > 0) {
            for (int i = 0; i < teamList.size(); i++) {
                ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
                scanDataDbModel.setScanType(89);// 解绑
                scanDataDbModel.setScanSite(Common.loginUser.getSiteID());// 网点编号
                scanDataDbModel.setScanUser(Common.loginUser
                        .getUserID());// 工号
                // The same "-" prefix TeamUploadRunner adds in its unbind state; for user number
                // 1234 the sent value is "-1234".
                scanDataDbModel.setBusinessMan("-" + teamList.get(i).getUserNumber());// 人员工号
                scanDataDbModel.setWORKGRP(teamList.get(i).getTeamType());// 人员分组
                scanDataDbModel.setUdf_04(teamList.get(i).getSelectionNum());// 片区号
                scanDataDbModel.setUdf_05(getLine(teamList.get(i).getUDF_05()));// 线路号
                scanDataDbModel.setReasonCode(teamList.get(i).getJob_dtl());// 工作详情
                scanDataDbModel.setReasonMemo(teamList.get(i)
                        .getDepartureVoucher());// 发车单号
                scanDataDbModel.setSignComments(teamList.get(i)
                        .getUnloadPlace());// 卸货口
                scanDataDbModel.setPackageNo(teamList.get(i).getBagPkg());// 包单号
                scanDataDbModel.setScanBatch(teamList.get(i).getScanBatch());// 发车日期
                scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));// 扫描时间
                // TerminalSchedul rows carry a task type and send the next station as a truck line
                // when RegexTool.IsDirectionGroupNum accepts it, otherwise as the loading area.
                // Every other scan type sends it as the destination site.
                if (teamList.get(i).getScanType() == ScanType.TerminalSchedul) {
                    scanDataDbModel.setTransPerdCd(teamList.get(i).getShltCode());// 品质审核：装卸货任务类型
                    if (RegexTool.IsDirectionGroupNum(teamList.get(i)
                            .getNextStation())) {
                        scanDataDbModel.setTruckLineNo(teamList.get(i)
                                .getNextStation());
                    } else {
                        scanDataDbModel.setWORKGK(teamList.get(i)
                                .getNextStation());// 装卸货区域
                    }
                } else {
                    scanDataDbModel.setNextSiteID(teamList.get(i)
                            .getNextStation());// 异常录单：目的地网点
                }
                // Automatic package-binding rows still get a record built, but that record is
                // dropped and the row itself goes to pkgAutoList.
                if (teamList.get(i).getScanType() == ScanType.CollectPackageScanAuto
                        || teamList.get(i).getScanType() == ScanType.ArrivalCollectPackageAutoScan) {
                    pkgAutoList.add(teamList.get(i));// 包单和面单自动绑定队列
                } else {
                    scanDataList.add(scanDataDbModel);
                }
            }
        }
        // Serialized through UploadScanDataRequestModel with the same "4.0" argument as the other
        // builders; an empty list yields null instead of an empty payload.
        if (scanDataList != null && scanDataList.size() > 0) {
            UploadScanDataRequestModel uploadScanData = new UploadScanDataRequestModel(
                    scanDataList, "4.0");
            // 扫描数据发送到服务器的json数据
            return uploadScanData.scanData();
        }
        return null;
    }

    /**
     * Builds records the same way as onGetParams, but over every unbind row whose scan type is not
     * 89, and it rewrites the unbind-type flag in the table before building.
     */
    protected byte[] onGetParamsAll() {
        teamList = table.getAllUnbindDataExceptScanType(89);
        scanDataList.clear();
        pkgAutoList.clear();
        // 查询出来用于提交扫描数据的信息.获取uploadScanDataRequestJson
        if (teamList != null && teamList.size() > 0) {
            // Tracks scan types already handled, compared as strings, so each distinct type
            // triggers one findAllTeamByStatus query; rows of types 5, 5, 7 give two queries.
            List<String> typeList = new ArrayList<>();
            for (TeamDBModle t : teamList) {
                if (!typeList.contains(t.getScanType() + "")) {
                    typeList.add(t.getScanType() + "");
                    // For each type, the rows returned for arguments 1, 1 are reset to unbind type
                    // 0 before the fetched batch is set to 1.
                    List<TeamDBModle> list = table.findAllTeamByStatus(t.getScanType(), 1, 1);
                    if (list != null && list.size() > 0) {
                        table.UpdateUnbingType(list, 0);
                    }
                }
            }
            // Must follow the per-type resets; otherwise a batch row also returned by
            // findAllTeamByStatus would end with 0 instead of 1.
            table.UpdateUnbingType(teamList, 1);
            for (int i = 0; i < teamList.size(); i++) {
                ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
                scanDataDbModel.setScanType(89);// 解绑
                scanDataDbModel.setScanSite(Common.loginUser.getSiteID());// 网点编号
                scanDataDbModel.setScanUser(Common.loginUser
                        .getUserID());// 工号
                scanDataDbModel.setBusinessMan("-" + teamList.get(i).getUserNumber());// 人员工号
                scanDataDbModel.setWORKGRP(teamList.get(i).getTeamType());// 人员分组
                scanDataDbModel.setUdf_04(teamList.get(i).getSelectionNum());// 片区号
                scanDataDbModel.setUdf_05(getLine(teamList.get(i).getUDF_05()));// 线路号
                scanDataDbModel.setReasonCode(teamList.get(i).getJob_dtl());// 工作详情
                scanDataDbModel.setReasonMemo(teamList.get(i)
                        .getDepartureVoucher());// 发车单号
                scanDataDbModel.setSignComments(teamList.get(i)
                        .getUnloadPlace());// 卸货口
                scanDataDbModel.setPackageNo(teamList.get(i).getBagPkg());// 包单号
                scanDataDbModel.setScanBatch(teamList.get(i).getScanBatch());// 发车日期
                scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));// 扫描时间
                if (teamList.get(i).getScanType() == ScanType.TerminalSchedul) {
                    scanDataDbModel.setTransPerdCd(teamList.get(i).getShltCode());// 品质审核：装卸货任务类型
                    if (RegexTool.IsDirectionGroupNum(teamList.get(i)
                            .getNextStation())) {
                        scanDataDbModel.setTruckLineNo(teamList.get(i)
                                .getNextStation());
                    } else {
                        scanDataDbModel.setWORKGK(teamList.get(i)
                                .getNextStation());// 装卸货区域
                    }
                } else {
                    scanDataDbModel.setNextSiteID(teamList.get(i)
                            .getNextStation());// 异常录单：目的地网点
                }
                if (teamList.get(i).getScanType() == ScanType.CollectPackageScanAuto
                        || teamList.get(i).getScanType() == ScanType.ArrivalCollectPackageAutoScan) {
                    pkgAutoList.add(teamList.get(i));// 包单和面单自动绑定队列
                } else {
                    scanDataList.add(scanDataDbModel);
                }
            }

        }

        if (scanDataList != null && scanDataList.size() > 0) {
            UploadScanDataRequestModel uploadScanData = new UploadScanDataRequestModel(
                    scanDataList, "4.0");
            // 扫描数据发送到服务器的json数据
            return uploadScanData.scanData();
        }
        return null;
    }

    /**
     * Upper-cases the value, removes every "XT" and trims the result: "XT 12" gives "12". "xt12"
     * is left alone because contains is case-sensitive, and null or empty input is returned
     * unchanged.
     */
    public String getLine(String line) {
        String newline = line;
        if (!TextUtils.isEmpty(line) && line.contains("XT"))
            newline = line.toUpperCase().replace("XT", "").trim();
        return newline;
    }

    /**
     * Builds the payload for rows from getSchedulUnbindDataByTime(8989). Every row is mapped the
     * TerminalSchedul way, with no line number, no departure voucher and no automatic package
     * split, and pkgAutoList is not touched.
     */
    protected byte[] onGetSchedulData() {
        teamList = table.getSchedulUnbindDataByTime(8989);
        scanDataList.clear();
        // 查询出来用于提交扫描数据的信息.获取uploadScanDataRequestJson
        if (teamList != null && teamList.size() > 0) {

            for (int i = 0; i < teamList.size(); i++) {
                ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
                scanDataDbModel.setScanType(89);// 解绑
                scanDataDbModel.setScanSite(Common.loginUser.getSiteID());// 网点编号
                scanDataDbModel.setScanUser(Common.loginUser
                        .getUserID());// 工号
                scanDataDbModel.setBusinessMan("-" + teamList.get(i).getUserNumber());// 人员工号
                scanDataDbModel.setWORKGRP(teamList.get(i).getTeamType());// 人员分组
                scanDataDbModel.setUdf_04(teamList.get(i).getSelectionNum());// 片区号
                scanDataDbModel.setReasonCode(teamList.get(i).getJob_dtl());// 工作详情
                scanDataDbModel.setSignComments(teamList.get(i)
                        .getUnloadPlace());// 卸货口
                scanDataDbModel.setPackageNo(teamList.get(i).getBagPkg());// 包单号
                scanDataDbModel.setScanBatch(teamList.get(i).getScanBatch());// 发车日期
                scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));// 扫描时间
                // 品质审核：装卸货任务类型
                scanDataDbModel.setTransPerdCd(teamList.get(i).getShltCode());
                if (RegexTool.IsDirectionGroupNum(teamList.get(i)
                        .getNextStation())) {
                    scanDataDbModel.setTruckLineNo(teamList.get(i)
                            .getNextStation());
                } else {
                    scanDataDbModel.setWORKGK(teamList.get(i)
                            .getNextStation());// 装卸货区域
                }
                scanDataList.add(scanDataDbModel);
            }

        }

        if (scanDataList != null && scanDataList.size() > 0) {
            UploadScanDataRequestModel uploadScanData = new UploadScanDataRequestModel(
                    scanDataList, "4.0");

            return uploadScanData.scanData();
        }
        return null;
    }

    /**
     * Runs the three passes in order. A failed or miscounted response in the first pass is
     * ignored, while in the second and third it throws DisplayException, which also stops any
     * later pass. A null response in any pass only skips the marking step.
     */
    @Override
    public void onEventRun(Event event) throws Exception {
        byte[] params = onGetSchedulData();
        if (DeviceHelper.isNetworkConnected() && params != null) {
            ComResp.Response response = HttpUtil.request(AppHelper.getUploadAddress() + "/upload/scan/bq/v2", params);
            if (response != null) {
                MyLog.log("响应报文:", "" + response.toString());

                // Success needs code 0, a data body and res equal to scanDataList.size(); a
                // partial count leaves the schedule rows unmarked.
                if (response.getCode() == 0 && response.getData() != null && response.getData().getRes() == scanDataList.size()) {
                    table.UpdateUploadMsg(teamList, 1);
                    teamList.clear();
                }
            }
        }
        byte[] params1 = onGetParams();
        if (DeviceHelper.isNetworkConnected() && params1 != null) {
            ComResp.Response response = HttpUtil.request(AppHelper.getUploadAddress() + "/upload/scan/bq/v2", params1);

            if (response != null) {
                MyLog.log("响应报文:", "" + response.toString());

                if (response.getCode() == 0 && response.getData() != null && response.getData().getRes() == scanDataList.size()) {
                    // teamList here also holds the automatic package-binding rows, so a successful
                    // upload marks them together with the posted rows.
                    table.UpdateUploadMsg(teamList, 1);
                    event.setSuccess(true);
                } else {
                    throw new DisplayException("解绑失败");
                }
            }
        } else {
            // Reached when offline or when the pass produced no payload; the automatic
            // package-binding rows are then marked uploaded without any request.
            if (pkgAutoList.size() > 0) {
                table.UpdateUploadMsg(pkgAutoList, 1);// 将包单和面单自动绑定的直接更新为成功
            }
        }

        // Runs only if the second pass did not throw. onGetParamsAll rewrites the unbind-type
        // flags before the network check, so the flags change even when nothing is posted.
        byte[] params_all = onGetParamsAll();
        if (DeviceHelper.isNetworkConnected() && params_all != null) {
            ComResp.Response response = HttpUtil.request(AppHelper.getUploadAddress() + "/upload/scan/bq/v2", params_all);

            if (response != null) {
                MyLog.log("响应报文:", "" + response.toString());

                if (response.getCode() == 0 && response.getData() != null && response.getData().getRes() == scanDataList.size()) {
                    table.UpdateUploadMsg(teamList, 1);
                    event.setSuccess(true);
                } else {
                    throw new DisplayException("解绑失败");
                }
            }
        } else {
            if (pkgAutoList.size() > 0) {
                table.UpdateUploadMsg(pkgAutoList, 1);// 将包单和面单自动绑定的直接更新为成功
            }
        }
    }
}
