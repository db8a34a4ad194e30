package com.selderix.yundainside.bll;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.db.TmsGpsTable;
import com.selderix.yundainside.db.TmsScanData;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.GpsDBModle;
import com.selderix.yundainside.model.db.PerformanceStatisDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.GpsRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.yd.scan.api.proto.dto.ComResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Business layer over TmsScanData and TmsGpsTable. Most methods log DAL exceptions and turn them
 * into null, false or 0. It also drives the upload of scan records, images and GPS points.
 */
public class ScanDataBLL {
    private TmsScanData dal = new TmsScanData();
    private TmsGpsTable gpsTable = new TmsGpsTable();
    private Context context;

    /**
     * context may be null; every broadcast is then skipped.
     */
    public ScanDataBLL(Context context) {
        this.context = context;
    }

    /**
     * 插入数据
     *
     * @param model model
     */
    public boolean insert(ScanDataDbModel model) {
        try {
            // The broadcast follows the insert so the counts it carries include the new row.
            dal.insert(model);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log("[insert]", ex.getMessage());
            return false;
        }
    }

    /**
     * 插入数据
     *
     */
    public void insert(List<ScanDataDbModel> list) {
        try {
            // All rows go in one non-exclusive transaction. If any insert throws, it is never
            // marked successful, so endTransaction in finally rolls back every row. The broadcast
            // is sent only after a full success. Failures are only logged; nothing is returned to
            // the caller.
            DBTool.getDatabase().beginTransactionNonExclusive();
            for (ScanDataDbModel s : list) {
                dal.insert(s);
            }
            DBTool.getDatabase().setTransactionSuccessful();
            sendNotUploadCountChangedBroadcast();
        } catch (Exception ex) {
            MyLog.log("[insert]", ex.getMessage());
        } finally {
            DBTool.getDatabase().endTransaction();
        }
    }

    // 发送通知更新界面上“有多少条未上传”广播
    public void sendNotUploadCountChangedBroadcast() {
        // Nothing is sent without a context. The extras "number" and "imgNumber" carry the pending
        // record and image counts, each 0 when its query fails.
        if (context != null) {
            Intent broadCast = new Intent("com.selderix.yundainside.ShowNotUploadCountBroadCast");
            broadCast.putExtra("number", GetNotUploadCount());
            broadCast.putExtra("imgNumber", GetNotUploadImageCount());
            context.sendBroadcast(broadCast);
        }
    }


    /**
     * Query methods return null on failure, so callers must tell null apart from an empty list.
     */
    public List<ScanDataDbModel> getScannedData(String pkgNo) {
        try {
            return dal.getScannedData(pkgNo);
        } catch (Exception ex) {
            MyLog.log("[getScannedData]", ex.getMessage());
            return null;
        }
    }

    public List<ScanDataDbModel> getScannedData(int scanType, Date date) {
        try {
            return dal.getScannedData(scanType, date);
        } catch (Exception ex) {
            MyLog.log("[getScannedData]", ex.getMessage());
            return null;
        }
    }

    /**
     * 返回指定的网点的扫描数据
     *
     * @param scanType 扫描类型
     * @param siteId   网点id
     * @param date     日期
     */
    public List<ScanDataDbModel> getScannedData(int scanType, int siteId, Date date) {
        try {
            return dal.getScannedData(scanType, siteId, date);
        } catch (Exception ex) {
            MyLog.log("[getScannedData]", ex.getMessage());
            return null;
        }

    }

    /**
     * 返回指定日期的相应的扫描数据
     *
     * @param scanType  扫描类型
     * @param scanNo    编号
     * @param startTime 开始时间
     */
    public List<ScanDataDbModel> getScannedData1(int scanType, String scanNo, Date startTime) {
        try {
            return dal.getScannedData1(scanType, scanNo, startTime);
        } catch (Exception ex) {
            MyLog.log("[getScannedData]", ex.getMessage());
            return null;
        }

    }

    /**
     * 返回相应的扫描数据
     *
     * @param scanType 扫描类型
     * @param scanNo   编号
     */
    public List<ScanDataDbModel> getScannedData2(int scanType, String scanNo) {
        try {
            return dal.getScannedData2(scanType, scanNo);
        } catch (Exception ex) {
            MyLog.log("[getScannedData2]", ex.getMessage());
            return null;
        }
    }

    public List<ScanDataDbModel> getScannedData3(int scanType, String scanNo) {
        try {
            return dal.getScannedData3(scanType, scanNo);
        } catch (Exception ex) {
            MyLog.log("[getScannedData3]", ex.getMessage());
            return null;
        }
    }

    /**
     * 获取指定时间点内相应的扫描数据
     */
    public List<ScanDataDbModel> getTimeslotScannedData(int mode, int scanType, String beginTime, String endTime) {
        try {
            return dal.getTimeslotScannedData(mode, scanType, beginTime, endTime);
        } catch (Exception ex) {
            MyLog.log("[getScannedData]", ex.getMessage());
            return null;
        }
    }

    /**
     * 获取指定时间点内相应的环保袋扫描数据
     */
    public List<ScanDataDbModel> getTimeslotScannedData_ecobag(int scanType, String cmtid, String beginTime, String endTime) {
        try {
            return dal.getTimeslotScannedData_ecobag(scanType, cmtid, beginTime, endTime);
        } catch (Exception ex) {
            MyLog.log("[getScannedData]", ex.getMessage());
            return null;
        }
    }

    /**
     * 按扫描类型分组统计数据
     */
    public List<PerformanceStatisDBModel> getPerfomanceStatis(Date date) {
        // Scan type 64 is reported as one row per CMTID from the eco bag counts, not one row for
        // the type. Every other type gets one row with its scanned and uploaded counts. Returns
        // null when the counts map is null and an empty list when there are no groups. DAL
        // exceptions are not caught here.
        Map<Integer, Long> groupCounts = dal.getCountsGroupByScanType(date);
        List<PerformanceStatisDBModel> list = null;
        if (groupCounts != null) {
            list = new LinkedList<PerformanceStatisDBModel>();
            for (int scanType : groupCounts.keySet()) {
                if (scanType == ScanType.Ecobag) {
                    Map<String, Long> ecobagGroupCounts = dal.getEcoCountsGroupByScanType(date);
                    if (ecobagGroupCounts != null) {
                        for (String cmtid : ecobagGroupCounts.keySet()) {
                            long scan = ecobagGroupCounts.get(cmtid);
                            long upload = dal.getUploadCount(scanType, cmtid, date);
                            list.add(new PerformanceStatisDBModel(scanType, scan, upload, cmtid));
                        }
                    }
                } else {
                    long scan = groupCounts.get(scanType);
                    long upload = dal.getUploadCount(scanType, date);
                    list.add(new PerformanceStatisDBModel(scanType, scan, upload));
                }
            }
        }
        return list;
    }

    /**
     * 按扫描类型分组统计数据
     */
    public List<PerformanceStatisDBModel> getTimeslotPerfomanceStatis(String beginTime, String endTime) {
        // Same grouping as getPerfomanceStatis, over the begin and end time strings, using the
        // timeslot counts.
        Map<Integer, Long> groupCounts = dal.getTimeslotCountsGroupByScanType(beginTime, endTime);
        List<PerformanceStatisDBModel> list = null;
        if (groupCounts != null) {
            list = new LinkedList<PerformanceStatisDBModel>();
            for (int scanType : groupCounts.keySet()) {
                if (scanType == ScanType.Ecobag) {
                    Map<String, Long> ecobagGroupCounts = dal.getEcoTimeslotCountsGroupByScanType(beginTime, endTime);
                    if (ecobagGroupCounts != null) {
                        for (String cmtid : ecobagGroupCounts.keySet()) {
                            long scan = ecobagGroupCounts.get(cmtid);
                            long upload = dal.getEcoTimeslotUploadCount(scanType, cmtid, beginTime, endTime);
                            list.add(new PerformanceStatisDBModel(scanType, scan, upload, cmtid));
                        }
                    }
                } else {
                    long scan = groupCounts.get(scanType);
                    long upload = dal.getTimeslotUploadCount(scanType, beginTime, endTime);
                    list.add(new PerformanceStatisDBModel(scanType, scan, upload));
                }
            }
        }
        return list;
    }

    /**
     * 删除数据
     */
    public boolean delete() {
        try {
            // Unlike the keyed deletes, delete(), delete(int), deleteByNextsite and
            // deleteOverTimeByscantype send no count broadcast.
            dal.delete();
            return true;
        } catch (Exception ex) {
            MyLog.log("[delete]", ex.getMessage());
            return false;
        }
    }

    public boolean delete(int scanType) {
        try {
            dal.delete(scanType);
            return true;
        } catch (Exception ex) {
            MyLog.log("[delete]", ex.getMessage());
            return false;
        }
    }

    public boolean delete(int scanType, String pkgnoOrHawb) {
        try {
            dal.delete(scanType, pkgnoOrHawb);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log(ScanType.getScanTypeName(scanType), pkgnoOrHawb + "删除失败");
            MyLog.log("[delete]", ex.getMessage());
            return false;

        }
    }

    /**
     * 删除扫描数据
     */
    public boolean delete(int scanType, String pkgnoOrHabw, String scankeys) {
        try {
            dal.delete1(scanType, pkgnoOrHabw, scankeys);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log(ScanType.getScanTypeName(scanType), scankeys + "删除失败");
            MyLog.log("[delete]", ex.getMessage());
            return false;
        }
    }

    /**
     * 按环保袋号和CMTID删除扫描数据
     */
    public boolean deleteEcobag(int scanType, String cmtid, String eco_bag_no) {
        try {
            dal.deleteEcobag(scanType, cmtid, eco_bag_no);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log(ScanType.getScanTypeName(scanType), eco_bag_no + "删除失败");
            MyLog.log("[delete]", ex.getMessage());
            return false;
        }
    }

    /**
     * 按环保袋号、CMTID和所属网点删除扫描数据
     */
    public boolean deleteEcobagBySite(int scanType, String cmtid, String eco_bag_no, String destSiteId) {
        try {
            dal.deleteEcobagBySite(scanType, cmtid, eco_bag_no, destSiteId);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log(ScanType.getScanTypeName(scanType), eco_bag_no + "删除失败");
            MyLog.log("[delete]", ex.getMessage());
            return false;
        }
    }

    /**
     * 按环保袋号和CMTID删除扫描数据
     */
    public boolean deleteEcobagByCarvouch(int scanType, String cmtid, String eco_bag_no, String udf_06) {
        try {
            dal.deleteEcobagByCarvouch(scanType, cmtid, eco_bag_no, udf_06);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log(ScanType.getScanTypeName(scanType), eco_bag_no + "删除失败");
            MyLog.log("[delete]", ex.getMessage());
            return false;
        }
    }

    /**
     * 删除面单上的扫描数据
     */
    public boolean deleteByFacingSlip(int scanType, String hawb) {
        try {
            dal.deleteByFacingSlip(scanType, hawb);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log("[deleteByFacingSlip]", ex.getMessage());
            return false;
        }
    }

    public boolean deleteBySendCard(int scanType, String sendCard) {
        try {
            dal.deleteBySendCard(scanType, sendCard);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log("[deleteBySendCard]", ex.getMessage());
            return false;
        }
    }

    /**
     * 删除指定类型员工条码的数据
     */
    public boolean deleteByPersonId(int scanType, int workGk, String userID) {
        try {
            dal.deleteByPersonId(scanType, workGk, userID);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log("[deleteByPersonId]", ex.getMessage());
            return false;
        }
    }

    /**
     * 删除插卡接机下车扫描数据
     */
    public boolean deleteReversalWorkOrder(int scanType, int workGk, String userID, String ct) {
        try {
            dal.deleteReversalWorkOrder(scanType, workGk, userID, ct);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log("[deleteReversalWorkOrder]", ex.getMessage());
            return false;
        }
    }

    //删除返运车辆凭条
    public boolean deleteByCarVoucher(int scanType, String carVoucher) {
        try {
            dal.deleteByCarVoucher(scanType, carVoucher);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log("[deleteByCarVoucher]", ex.getMessage());
            return false;
        }
    }

    /**
     * 删除环保袋扫描数据
     */
    public boolean deleteEcobagInsdoc(int scanType, String pkgnoOrHawb) {
        try {
            dal.deleteEcobagInsdoc(scanType, pkgnoOrHawb);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log(ScanType.getScanTypeName(scanType), pkgnoOrHawb + "删除失败");
            MyLog.log("[deleteEcobagInsdoc]", ex.getMessage());
            return false;
        }
    }

    public boolean deleteByNextsite(int scanType, String scankey) {
        try {
            dal.deleteByNextSite(scanType, scankey);
            return true;
        } catch (Exception ex) {
            MyLog.log("[deleteByNextsite]", ex.getMessage());
            return false;
        }
    }

    public boolean deleteOverTimeByscantype(int scanType) {
        try {
            dal.deleteOverTimeByscantype(scanType);
            return true;
        } catch (Exception ex) {
            MyLog.log("[deleteOverTimeByscantype]", ex.getMessage());
            return false;
        }
    }

    public boolean deletePkg(int scanType, String keyKey) {
        try {
            dal.deletePkg(scanType, keyKey);
            sendNotUploadCountChangedBroadcast();
            return true;
        } catch (Exception ex) {
            MyLog.log(ScanType.getScanTypeName(scanType), keyKey + "删除失败");
            MyLog.log("[delete]", ex.getMessage());
            return false;
        }
    }

    /**
     * Returns 0 when the query throws, so a failure looks the same as nothing pending.
     */
    public int GetNotUploadCount() {
        try {
            return dal.GetNotUploadCount();
        } catch (Exception ex) {
            MyLog.log("[GetNotUploadCount]", ex.getMessage());
            return 0;
        }
    }

    /**
     * 获取指定扫描类型未上传的件数
     *
     * @param scanType 扫描类型
     */
    public int GetNotUploadCount(int scanType) {
        try {
            return dal.GetNotUploadCount(scanType);
        } catch (Exception ex) {
            MyLog.log("[GetNotUploadCount]", ex.getMessage());
            return 0;
        }
    }

    /**
     * 获取图片 全部的未上传条数
     */
    public int GetNotUploadImageCount() {
        try {
            return dal.GetNotUploadImageCount();
        } catch (Exception ex) {
            MyLog.log("[GetNotUploadImageCount]", ex.getMessage());
            return 0;
        }
    }

    /**
     * 更新上传结果
     */
    private boolean updateUploadMsg(List<ScanDataDbModel> list, int uploadstatus, String uploadtime, String message) {
        try {
            dal.UpdateUploadMsg(list, uploadstatus, uploadtime, message);
            return true;
        } catch (Exception ex) {
            MyLog.log("[UpdateUploadMsg]", ex.getMessage());
            return false;
        }
    }

    private boolean updateUploadMsg(ScanDataDbModel m, int uploadstatus, String uploadtime, String message) {
        try {
            dal.UpdateUploadMsg(m, uploadstatus, uploadtime, message);
            return true;
        } catch (Exception ex) {
            MyLog.log("[UpdateUploadMsg]", ex.getMessage());
            return false;
        }
    }

    /**
     * 上传图片结果更新
     */
    private boolean updateImageUploadMsg(ScanDataDbModel m, int uploadstatus, String uploadtime, String message) {
        try {
            dal.UpdateImageUploadMsg(m, uploadstatus, uploadtime, message);
            return true;
        } catch (Exception ex) {
            MyLog.log("[UpdateImageUploadMsg]", ex.getMessage());
            return false;
        }
    }

    /**
     * 获取未上传的信息的扫描类型
     *
     * @return 扫描类型集合
     */
    public List<Integer> GetNotUploadScanType() {
        try {
            return dal.GetNotUploadScanType();
        } catch (Exception ex) {
            MyLog.log("[GetNotUploadScanType]", ex.getMessage());
            return null;
        }
    }

    /**
     * 获取未上传的信息
     *
     * @param count 获取当前扫描类别的记录条数
     * @return 未上传的信息
     */
    public List<ScanDataDbModel> getNotUploadList(int scanType, int top, int count) {
        try {
            return dal.getNotUploadList(scanType, top, count);
        } catch (Exception ex) {
            MyLog.log("[getNotUploadList]", ex.getMessage());
            return null;
        }
    }

    /**
     * 获取未上传的图片信息
     *
     * @param imgType 图片类型
     * @param count   获取当前图片类别的记录条数
     * @return 图片信息
     */
    public List<ScanDataDbModel> getNotUploadImgList(int imgType, int count) {
        try {
            return dal.getNotUploadImgList(imgType, count);
        } catch (Exception ex) {
            MyLog.log("[getNotUploadList]", ex.getMessage());
            return null;
        }
    }

    /**
     * 获取指定包裹对应的网点信息
     *
     * @param scantype
     * @param pkgno
     */
    public String getSiteIDByPkgNo(int scantype, String pkgno) {
        try {
            return dal.getSiteIDByPkgNo(scantype, pkgno);
        } catch (Exception ex) {
            MyLog.log("[getSiteIDByPkgNo]", ex.getMessage());
            return null;
        }
    }

    /**
     * 获取指定包裹对应的网点信息
     *
     * @param scantype
     * @param cmtid
     */
    public String getSiteIDByEcobag(int scantype, String cmtid) {
        try {
            return dal.getSiteIDByEcobag(scantype, cmtid);
        } catch (Exception ex) {
            MyLog.log("[getSiteIDByEcobag]", ex.getMessage());
            return null;
        }
    }

    /**
     * 判断是否还有未上传的信息<br>
     *
     * @return 判断结果。true,有未上传的信息;false,所有信息均已上传
     */
    public boolean isUpload() {
        // Exceptions are not caught here, unlike in isUpload(int, String).
        return dal.isUpload();
    }

    /**
     * 判断包裹是否上传
     *
     * @param scanType
     * @param packageNo 单号
     */
    public boolean isUpload(int scanType, String packageNo) {
        try {
            return dal.isUpload(scanType, packageNo);
        } catch (Exception ex) {
            MyLog.log("[isUpload]", ex.getMessage());
            return false;
        }
    }

    /**
     * 判断扫描人员是否上传
     */
    public boolean isPersonUpload(int workGk, int surDSC, String userID) {
        return dal.isPersonUpload(workGk, surDSC, userID);
    }

    /**
     * 判断插卡接机下车数据是否已经上传
     */
    public boolean isReversalWorkOrderUpload(int workGk, int scanType, String userID, String ct) {
        return dal.isReversalWorkOrderUpload(workGk, scanType, userID, ct);
    }

    /**
     * 判断是否已经上传返运车辆凭单
     */
    public boolean isUploadCarVoucher(int scanType, String carVoucher) {
        return dal.isUploadCarVoucher(scanType, carVoucher);
    }

    /**
     * 判断运单是否已经上传凭条
     */
    public boolean isFacingSlipUpload(int scanType, String hawb) {
        return dal.isFacingSlipUpload(scanType, hawb);
    }

    /**
     * 判断包裹是否扫描过
     *
     * @param scanType
     * @param packageNo 单号
     * @return true/false true已经扫描过，false未扫描过
     */
    public boolean isScanned(int scanType, String packageNo) {
        try {
            // A non-zero repeat status allows duplicate scans, so this reports not scanned without
            // querying. The other duplicate checks that read getRepeatStatus follow the same rule.
            // A query error also reads as not scanned.
            if (AppHelper.getRepeatStatus() != 0) {
                return false;
            }
            return dal.isScanned(scanType, packageNo);
        } catch (Exception ex) {
            MyLog.log("[isScanned]", ex.getMessage());
            return false;
        }
    }

    public boolean isScanned1(int scanType, String packageNo) {
        try {
            // Checks the table whatever the repeat status setting is.
            return dal.isScanned(scanType, packageNo);
        } catch (Exception ex) {
            MyLog.log("[isScanned]", ex.getMessage());
            return false;
        }
    }

    /**
     * 判断包裹是否扫描过
     *
     * @param scanType
     * @param packageNo 单号
     * @return true/false true已经扫描过，false未扫描过
     */
    public boolean isScannedPkg(int scanType, String packageNo) {
        try {
            if (AppHelper.getRepeatStatus() != 0) {
                return false;
            }
            return dal.isScannedPkg(scanType, packageNo);
        } catch (Exception ex) {
            MyLog.log("[isScanned]", ex.getMessage());
            return false;
        }
    }

    /**
     * 判断环保袋包裹是否扫描过
     *
     * @param scanType
     * @param eco_bag_no 单号
     * @return true/false true已经扫描过，false未扫描过
     */
    public boolean isEcobagScanned(int scanType, String cmtid, String eco_bag_no) {
        try {
            if (AppHelper.getRepeatStatus() != 0) {
                return false;
            }
            return dal.isEcobagScanned(scanType, cmtid, eco_bag_no);
        } catch (Exception ex) {
            MyLog.log("[isScanned]", ex.getMessage());
            return false;
        }
    }

    /**
     * 判断环保袋包裹是否扫描过
     *
     * @param scanType
     * @param pkgno 环保袋
     * @return true/false true已经扫描过，false未扫描过
     */
    public boolean isEcobagScanned1(int scanType, String pkgno) {
        try {
            if (AppHelper.getRepeatStatus() != 0) {
                return false;
            }
            return dal.isEcobagScanned1(scanType, pkgno);
        } catch (Exception ex) {
            MyLog.log("[isScanned]", ex.getMessage());
            return false;
        }
    }

    public boolean isEcobagRegisterScanned(int scanType, String cmtid, String eco_bag_no, String pkgno) {
        try {
            if (AppHelper.getRepeatStatus() != 0) {
                return false;
            }
            return dal.isEcobagRegisterScanned(scanType, cmtid, eco_bag_no, pkgno);
        } catch (Exception ex) {
            MyLog.log("[isScanned]", ex.getMessage());
            return false;
        }
    }

    public boolean isEcobagArrivalInstorageScanned(int scanType, String cmtid, String eco_bag_no, String pkgno) {
        try {
            if (AppHelper.getRepeatStatus() != 0) {
                return false;
            }
            return dal.isEcobagArrivalInstorageScanned(scanType, cmtid, eco_bag_no, pkgno);
        } catch (Exception ex) {
            MyLog.log("[isScanned]", ex.getMessage());
            return false;
        }
    }

    /**
     * 判断插卡接机下车数据是否扫描过
     */
    public boolean isReversalWorkOrderScanned(int scanType, int workGk, String userID, String ct) {
        return dal.isReversalWorkOrderScanned(scanType, workGk, userID, ct);
    }

    /**
     * 判断面单上的运单号是否扫描过
     */
    public boolean isFacingSlipScanned(int scanType, String packageNO) {
        if (AppHelper.getRepeatStatus() != 0) {
            return false;
        }
        return dal.isFacingSlipScanned(scanType, packageNO);
    }

    /**
     * 判断员工条码是否已经扫描
     */
    public boolean isPersonScanned(int scanType, int workGk, String userID) {
        return dal.isPersonScanned(scanType, workGk, userID);
    }

    public boolean isGKNumScanned2(int scanType, int workGk, String userID) {
        return dal.isGKNumScanned2(scanType, workGk, userID);
    }

    /**
     * 判断返运车辆凭单是否扫描过
     */
    public boolean isCarVoucherScanned(int scanType, String pkgno) {
        if (AppHelper.getRepeatStatus() != 0) {
            return false;
        }
        return dal.isCarVoucherScanned(scanType, pkgno);
    }

    public boolean isBeidoustation(int scantype, String scankey) {
        return dal.isUnloadComplete(scantype, scankey);
    }

    /**
     * 根据包裹号获取数量
     */
    public int selectCountByPackageNo(String packageNo) {
        return dal.getCountByPackageNo(packageNo);
    }

    /**
     * 条件ScanType和NextSite获取最后一件包裹信息
     */
    public ScanDataDbModel getDataBySite(int scanType, String nextSite) {
        return dal.getDataBySite(scanType, nextSite);
    }

    /**
     * 条件ScanType和NextSite获取最后一件包裹信息
     */
    public ScanDataDbModel getDataBySite(int scanType, String cmtid, String nextSite) {
        return dal.getDataBySite(scanType, cmtid, nextSite);
    }

    /**
     * 指定类型的包裹是否存在
     */
    public boolean isTransferSiteExit(int scanType, String cmtid, String nextSite) {
        // A null or empty next site queries by scan type and CMTID only.
        if (TextUtils.isEmpty(nextSite)) {
            return dal.isExitByNextSite(scanType, cmtid);
        } else {
            return dal.isExitByNextSite(scanType, cmtid, nextSite);
        }

    }

    /**
     * 判断包裹是否扫描过是否扫描
     */
    public boolean isPackageExit(int scanType, String sacnkey, String scankeys) {
        return dal.isPackageExit(scanType, sacnkey, scankeys);
    }

    /**
     * 上传数据<br>
     * 按扫描类型依次上传未上传的记录；没有未上传的扫描记录时上传图片<br>
     *
     * @return 上传记录的结果状态
     */
    public Response upload() {
        /**
         * 一次提取一种类型的未上传记录进行上传
         */
        List<Integer> iNotUploadScanType = GetNotUploadScanType();
        int imageCount = GetNotUploadImageCount();//未上传的图片数量
        Response r = null;


        // Scan records come first. Images are sent from here only when no scan type is pending;
        // otherwise uploadDataByScanType sends them after each batch. A failed type is logged, and
        // the loop goes on to the next type.
        if (iNotUploadScanType != null && iNotUploadScanType.size() > 0) {
            for (Integer i : iNotUploadScanType) {
                MyLog.log("[Upload]", "开始上传扫描数据,扫描类型:[" + i + "]");
                r = uploadDataByScanType(i);
                if (r != null) {
                    if (r.getStatus() != 1) {
                        MyLog.log("[Upload]", "上传失败,扫描类型:[" + i + "]" + r.getMessage());
                    }
                }
            }
        } else if (imageCount > 0) {
            DataUploader uploader = new DataUploader();
            // In this path, types 95 and 2900 are limited to 30 records each, and types 1 and 18
            // to 20 each.
            List<ScanDataDbModel> nlist = getNotUploadImgList(95, 30);
            if (nlist != null && nlist.size() > 0) {
                for (int j = 0; j < nlist.size(); j++) {
                    r = uploader.uploadImg(nlist.get(j));
                    if (r.getStatus() == 1) {
                        updateImageUploadMsg(nlist.get(j), 1, DateUtil.getDateTime(new Date()), "");
                    } else {
                        updateImageUploadMsg(nlist.get(j), 0, DateUtil.getDateTime(new Date()), "" + r.getMessage());
                    }
                }
            }

            List<ScanDataDbModel> nlist_abnormalPart = getNotUploadImgList(2900, 30);
            if (nlist_abnormalPart != null && nlist_abnormalPart.size() > 0) {
                for (int j = 0; j < nlist_abnormalPart.size(); j++) {
                    r = uploader.uploadSpecialPartImg(nlist_abnormalPart.get(j));

                    if (r.getStatus() == 1) {
                        updateImageUploadMsg(nlist_abnormalPart.get(j), 1, DateUtil.getDateTime(new Date()), "");
                    } else {
                        updateImageUploadMsg(nlist_abnormalPart.get(j), 0, DateUtil.getDateTime(new Date()), "" + r.getMessage());
                    }
                }
            }

            List<ScanDataDbModel> nlist_procImg = getNotUploadImgList(1, 20);
            if (nlist_procImg != null && nlist_procImg.size() > 0) {
                for (int j = 0; j < nlist_procImg.size(); j++) {
                    r = uploader.uploadProblemImg(nlist_procImg.get(j));
                    if (r.getStatus() == 1) {
                        updateImageUploadMsg(nlist_procImg.get(j), 1, DateUtil.getDateTime(new Date()), "");
                    } else {
                        updateImageUploadMsg(nlist_procImg.get(j), 0, DateUtil.getDateTime(new Date()), "" + r.getMessage());
                    }
                }
            }

            List<ScanDataDbModel> nlist_outStatn = getNotUploadImgList(18, 20);
            if (nlist_outStatn != null && nlist_outStatn.size() > 0) {
                for (int j = 0; j < nlist_outStatn.size(); j++) {
                    r = uploader.uploadTransferoutImgData(nlist_outStatn.get(j));
                    if (r.getStatus() == 1) {
                        updateImageUploadMsg(nlist_outStatn.get(j), 1, DateUtil.getDateTime(new Date()), "");
                    } else {
                        updateImageUploadMsg(nlist_outStatn.get(j), 0, DateUtil.getDateTime(new Date()), "" + r.getMessage());
                    }
                }
            }
        }
        // GPS points are sent on every call, whatever the scan and image results were.
        upGps();
        // Returns the last response produced, from the last scan type or the last image. It is
        // null when nothing was sent.
        return r;
    }

    /**
     * 按扫描类别分批提取未上传记录进行上传
     *
     * @param scanType 扫描类别
     * @return 上传结果
     */
    public Response uploadDataByScanType(int scanType) {
        DataUploader uploader = new DataUploader();
        // The batch size comes from AppHelper.getThreshold() as a decimal string. A non-numeric
        // value throws NumberFormatException, which this method does not catch.
        int size = Integer.parseInt(AppHelper.getThreshold());
        Response r = null;
        int offset = 0;
        while (true) {
            List<ScanDataDbModel> list = getNotUploadList(scanType, offset, size);
            if (list == null || !(list.size() > 0)) {
                break;
            }
            int len = list.size();
            int ii = 0;
            for (ScanDataDbModel sk : list) {
                //扫描站点为空, 取当前的网点信息
                if (TextUtils.isEmpty(sk.getScanSite())) {
                    // An empty scan site is filled from the saved site number. At the same time,
                    // the logged-in user's site, ID and password are reloaded from shared
                    // preferences, with "" passed as the fallback for each key.
                    Common.loginUser.setSiteID(Tool.readFromSharedPreferences("Key_SiteNumber", ""));
                    Common.loginUser.setUserID(Tool.readFromSharedPreferences("Key_LoginStaffNum", ""));
                    Common.loginUser.setPassword(Tool.readFromSharedPreferences("Key_LoginPassword", ""));
                    sk.setScanSite(Tool.readFromSharedPreferences("Key_SiteNumber", ""));
                }
                // A scan time containing "00 00:00:00" or "0000" takes the scan time of the next
                // record in this batch, as that time stood before that record was itself checked.
                // The last record gets the current time instead. For example, in a batch of 3,
                // record 0 takes record 1's time and record 2 takes now.
                if (sk.getScanTime().contains("00 00:00:00") || sk.getScanTime().contains("0000")) {
                    if (ii < len - 1) {
                        sk.setScanTime(list.get(ii + 1).getScanTime());
                    } else {
                        sk.setScanTime(DateUtil.getDateTime(new Date()));
                    }
                }
                ii++;
            }

            switch (scanType) {
                case 1:
                    r = uploadKYDataSeparately(uploader, list, "/upload/problem/scan/v2");
                    break;
                case 3:
                case 301:
                case 303:
                case 304:
                case 3000:
                case 3001:
                    // These subtypes are sent as type 3. The matrix upload follows only for an
                    // original type 3, and only after the main upload succeeded.
                    if (scanType != ScanType.CollectPackageScan)
                        for (ScanDataDbModel model : list) {
                            model.setScanType(ScanType.CollectPackageScan);
                        }
                    r = uploader.uploadData(list, "/upload/scan/bq/v2");
                    if (r != null && r.getStatus() == 1 && scanType == ScanType.CollectPackageScan) {
                        uploader.uploadMatrix(list);
                    }
                    break;
                case 7:
                    // Type 7 uses the same endpoint and adds the matrix upload on success.
                    r = uploader.uploadData(list, "/upload/scan/bq/v2");
                    if (r != null && r.getStatus() == 1) {
                        uploader.uploadMatrix(list);
                    }
                    break;
                case 171:
                case 172:
                    for (ScanDataDbModel model : list) {
                        model.setScanType(ScanType.ArrivalInScan);
                    }
                    r = uploader.uploadData(list, "/upload/scan/bq/v2");
                    break;
                case 181:
                case 182:
                case 184:
                case 185:
                    for (ScanDataDbModel model : list) {
                        model.setScanType(ScanType.TransferOutScan);
                    }
                    r = uploader.uploadData(list, "/upload/scan/bq/v2");
                    break;
                case 961:
                case 962:
                case 963:
                case 966:
                    for (ScanDataDbModel model : list) {
                        model.setScanType(ScanType.UnloadingScan);
                    }
                    r = uploader.uploadData(list, "/upload/scan/bq/v2");
                    break;
                case 971:
                case 972:
                case 975:
                case 978:
                case 9785:
                    for (ScanDataDbModel model : list) {
                        //车牌号转码
                        String truckCode = model.getTruckNo();
                        // Plate numbers that match RegexTool.isCarLicense are converted with
                        // Tool.carLicenseToCode; any other value is sent unchanged. All these
                        // subtypes are sent as 97.
                        if (RegexTool.isCarLicense(truckCode)) {
                            model.setTruckNo(Tool.carLicenseToCode(truckCode));
                        }
                        model.setScanType(ScanType.LoadingScan);
                    }
                    r = uploader.uploadData(list, "/upload/scan/bq/v2");
                    break;
                case 9709:
                    for (ScanDataDbModel model : list) {
                        //车牌号转码
                        String truckCode = model.getTruckNo();
                        if (RegexTool.isCarLicense(truckCode)) {
                            model.setTruckNo(Tool.carLicenseToCode(truckCode));
                        }
                        model.setScanType(ScanType.LoadingScan);
                    }
                    // Unlike the other 97 subtypes, 9709 is split by KY bill and marks its own
                    // rows, so the marking switch below skips it.
                    r = uploadKYDataSeparately(uploader, list, "/upload/scan/bq/v2");
                    break;
                case 18:
                    for (ScanDataDbModel model : list) {
                        //车牌号转码
                        String truckCode = model.getTruckNo();
                        if (RegexTool.isCarLicense(truckCode)) {
                            model.setTruckNo(Tool.carLicenseToCode(truckCode));
                        }
                    }
                    // Type 18 keeps its type but gets the same plate conversion, then goes through
                    // the KY split.
                    r = uploadKYDataSeparately(uploader, list, "/upload/scan/bq/v2");
                    break;
                case 90:
                    for (ScanDataDbModel model : list) {
                        String udf05 = model.getUdf_05();
                        if (!TextUtils.isEmpty(udf05)) {
                            // Example: " xt123 " becomes "123". The value is upper-cased first, so
                            // a lower-case "xt" is removed too, and then trimmed. replace removes
                            // every "XT", not just a leading one.
                            model.setUdf_05(udf05.toUpperCase().replace("XT", "").trim());
                        }
                    }
                    r = uploadKYDataSeparately(uploader, list, "/upload/scan/bq/v2");
                    break;
                case 17:
                case 29:
                case 96:
                case 97:
                    r = uploadKYDataSeparately(uploader, list, "/upload/scan/bq/v2");
                    break;
                case 64:
                    for (ScanDataDbModel model : list) {
                        // getReasonCode() must be non-null here. Both instorage reason codes are
                        // sent as "6".
                        if (model.getReasonCode().equals(Common.ecobagArrivalInstorage)
                                || model.getReasonCode().equals(Common.ecobagBagInstorage)) {
                            model.setReasonCode("6");
                        }
                    }
                    r = uploader.uploadData(list, "/upload/scan/bq/v2");
                    break;
                case 302:
                case 701:
                    // Only the matrix upload is made for these types, and its result is not
                    // checked. A success response is built here, so the default branch below marks
                    // the whole batch uploaded.
                    uploader.uploadMatrix(list);
                    r = new Response();
                    r.setStatus(1);
                    r.setMessage("");
                    break;
                case 964:
                case 965:
                    for (ScanDataDbModel m : list) {
                        // An empty WORKGK defaults to "4" before the batch is sent as type 85
                        // through uploadScanDataVer1. A null WORKGK throws here.
                        if (m.getWORKGK().equals("")) {
                            m.setWORKGK("4");
                        }
                        m.setScanType(85);
                    }
                    r = uploader.uploadScanDataVer1(list);
                    break;
                case 973:
                case 974:
                case 9710:
                case 9711:
                case 9783:
                case 9784:
                    for (ScanDataDbModel model : list) {
                        // Same WORKGK default as above, but these subtypes are sent as type 84.
                        if (model.getWORKGK().equals("")) {
                            model.setWORKGK("4");
                        }
                        model.setScanType(84);

                    }
                    r = uploader.uploadScanDataVer1(list);
                    break;
                case 1101:
                    for (ScanDataDbModel model : list) {
                        // These records go to the problem endpoint as type 0. udf_05 is moved into
                        // the sign comments and then cleared.
                        model.setScanType(0);
                        if (!TextUtils.isEmpty(model.getUdf_05())) {
                            model.setSignComments(model.getUdf_05());
                            model.setUdf_05("");
                        }
                    }
                    r = uploader.uploadData(list, "/upload/problem/upload/v2");
                    break;
                case 1900:
                    for (ScanDataDbModel model : list) {
                        model.setScanType(19);
                    }
                    r = uploader.uploadData(list, "/upload/scan/bq/v2");
                    break;
                case 8901:
                    for (ScanDataDbModel model : list) {
                        model.setScanType(89);
                    }
                    r = uploader.uploadpkgTeam(list, "/upload/scan/bq/v2");
                    break;
                case 10001:
                    for (ScanDataDbModel model : list) {
                        // Each model is uploaded and marked on its own, so r ends up holding the
                        // last model's result.
                        r = uploader.uploadIsolationImg(model);
                        if (r.getStatus() == 1) {
                            updateUploadMsg(model, 1, DateUtil.getDateTime(new Date()), "");
                        } else {
                            updateUploadMsg(model, 0, DateUtil.getDateTime(new Date()), r.getMessage());
                        }
                    }
                    break;
                default:
                    // All remaining types use the default endpoint. 294 and 2900 are sent as 29,
                    // 889 as 89 with CMTID 0, and 144 as 44.
                    if (scanType == ScanType.TruckWeightScan_Complete) {
                        for (ScanDataDbModel model : list) {
                            model.setScanType(ScanType.TruckWeightScan);
                        }
                    }
                    if (scanType == ScanType.Userbind) {
                        for (ScanDataDbModel model : list) {
                            model.setScanType(89);
                            model.setCMTID(0);
                        }
                    }
                    if (scanType == ScanType.ArrivalInAirPickup) {
                        for (ScanDataDbModel model : list) {
                            model.setScanType(44);
                        }
                    }
                    if (scanType == ScanType.SpecialPart) {
                        for (ScanDataDbModel model : list) {
                            model.setScanType(29);
                        }
                    }
                    r = uploader.uploadData(list, "/upload/scan/bq/v2");
                    break;
            }

            // 更新上传标记（已在上面分别更新的类别除外）
            switch (scanType) {
                // This switch tests the original scanType, not the type written into the models.
                // So 171, 172, 181 and the other remapped subtypes fall to default and are marked
                // here. Only the listed types are skipped, because their upload paths mark their
                // own rows.
                case 97:
                case 9709:
                case 96:
                case 10001:
                case 18:
                case 17:
                case 29:
                case 90:
                case 1:
                    break;
                default:
                    if (r.getStatus() == 1) {
                        updateUploadMsg(list, 1, DateUtil.getDateTime(new Date()), "");
                    } else {
                        updateUploadMsg(list, 0, DateUtil.getDateTime(new Date()), r.getMessage());
                    }
                    break;
            }

            // 如有扫描图片，上传图片
            if (GetNotUploadImageCount() > 0) {
                //图片  上传
                List<ScanDataDbModel> nlist = getNotUploadImgList(95, 30);
                // Images are uploaded after every batch, not once per scan type. Per pass this
                // sends type 95 up to 30, 2900 up to 30, 1 up to 20 and 18 up to 30. A failed
                // image is marked with status 0 and its message; "" + getMessage() turns a null
                // message into "null".
                if (nlist != null && nlist.size() > 0) {
                    for (int j = 0; j < nlist.size(); j++) {
                        Response r1 = uploader.uploadImg(nlist.get(j));
                        if (r1.getStatus() == 1) {
                            updateImageUploadMsg(nlist.get(j), 1, DateUtil.getDateTime(new Date()), "");
                        } else {
                            updateImageUploadMsg(nlist.get(j), 0, DateUtil.getDateTime(new Date()), "" + r1.getMessage());
                        }
                    }
                }

                List<ScanDataDbModel> nlist_abnormalPart = getNotUploadImgList(2900, 30);
                if (nlist_abnormalPart != null && nlist_abnormalPart.size() > 0) {
                    for (int j = 0; j < nlist_abnormalPart.size(); j++) {
                        Response r1 = uploader.uploadSpecialPartImg(nlist_abnormalPart.get(j));
                        if (r1.getStatus() == 1) {
                            updateImageUploadMsg(nlist_abnormalPart.get(j), 1, DateUtil.getDateTime(new Date()), "");
                        } else {
                            updateImageUploadMsg(nlist_abnormalPart.get(j), 0, DateUtil.getDateTime(new Date()), "" + r1.getMessage());
                        }
                    }
                }

                //问题件图片
                List<ScanDataDbModel> nlist_procImg = getNotUploadImgList(1, 20);
                if (nlist_procImg != null && nlist_procImg.size() > 0) {
                    for (int j = 0; j < nlist_procImg.size(); j++) {
                        Response r1 = uploader.uploadProblemImg(nlist_procImg.get(j));
                        if (r1.getStatus() == 1) {
                            updateImageUploadMsg(nlist_procImg.get(j), 1, DateUtil.getDateTime(new Date()), "");
                        } else {
                            updateImageUploadMsg(nlist_procImg.get(j), 0, DateUtil.getDateTime(new Date()), "" + r1.getMessage());
                        }
                    }
                }

                List<ScanDataDbModel> nlist_outStatn = getNotUploadImgList(18, 30);
                if (nlist_outStatn != null && nlist_outStatn.size() > 0) {
                    for (int j = 0; j < nlist_outStatn.size(); j++) {
                        Response r1 = uploader.uploadTransferoutImgData(nlist_outStatn.get(j));
                        if (r1.getStatus() == 1) {
                            updateImageUploadMsg(nlist_outStatn.get(j), 1, DateUtil.getDateTime(new Date()), "");
                        } else {
                            updateImageUploadMsg(nlist_outStatn.get(j), 0, DateUtil.getDateTime(new Date()), "" + r1.getMessage());
                        }
                    }
                }
            }
            // 更新界面上“有多少条未上传”广播
            sendNotUploadCountChangedBroadcast();

            // 上传成功时已上传的记录不再被取出，失败时跳过本批
            if (r == null || r.getStatus() != 1) {
                // Successful batches leave the offset unchanged, because their rows are marked
                // uploaded and drop out of the next query. A failed batch is still not uploaded,
                // so the offset moves past it. For example, with size 50, a failure at offset 0
                // makes the next query start at 50. The loop ends only when a query returns null
                // or an empty list.
                offset = offset + size;
            }
        }
        return r;
    }

    /**
     * KY单号与其它单号分开上传，并分别更新上传结果
     *
     * @return 最后一次上传的结果
     */
    private Response uploadKYDataSeparately(DataUploader uploader, List<ScanDataDbModel> list, String url) {
        // Splits the batch on RegexTool.IsKYbill of the scan hawb. KY bills are sent first through
        // uploadKYData, and each part is marked on its own result. The returned response comes
        // from the non-KY part whenever that part is non-empty, and is null for an empty list.
        Response r = null;
        List<ScanDataDbModel> list_kydata = new ArrayList<>();
        List<ScanDataDbModel> list_norall_data = new ArrayList<>();
        for (ScanDataDbModel model : list) {
            String scanHawb = model.getScanHawb();
            if (RegexTool.IsKYbill(scanHawb)) {
                list_kydata.add(model);
            } else {
                list_norall_data.add(model);
            }
        }

        if (list_kydata.size() > 0) {
            r = uploader.uploadKYData(list_kydata);
            if (r.getStatus() == 1) {
                updateUploadMsg(list_kydata, 1, DateUtil.getDateTime(new Date()), "");
            } else {
                updateUploadMsg(list_kydata, 0, DateUtil.getDateTime(new Date()), r.getMessage());
            }
        }

        if (list_norall_data.size() > 0) {
            r = uploader.uploadData(list_norall_data, url);
            if (r.getStatus() == 1) {
                updateUploadMsg(list_norall_data, 1, DateUtil.getDateTime(new Date()), "");
            } else {
                updateUploadMsg(list_norall_data, 0, DateUtil.getDateTime(new Date()), r.getMessage());
            }
        }
        return r;
    }

    /**
     * 上传定位数据
     */
    public void upGps() {
        try {
            //上传定位
            GpsRequestModle model = new GpsRequestModle();
            String url = AppHelper.getUploadAddress() + "/upload/gps/bq/v2";
            // Type "0" points go in one request. They are marked only when the server code is 0
            // and the accepted count equals the list size. For example, 12 sent and 11 accepted
            // leaves all 12 unmarked for the next call.
            List<GpsDBModle> nlist = gpsTable.getNotUploadByType("0");
            if (nlist != null && nlist.size() > 0) {
                ComResp.Response r = HttpUtil.request(url, model.toAutoGPSData(nlist));
                if (r != null && r.getCode() == 0 && r.getData().getRes() == nlist.size()) {
                    gpsTable.updateUploadMsg(nlist, "1");
                }

                MyLog.log("[uploadDataNet]", "响应报文:" + (r == null ? "返回null" : r.toString()));
            }
            // Type "1" points are sent one request each, and each is marked when exactly one is
            // accepted.
            List<GpsDBModle> olist = gpsTable.getNotUploadByType("1");
            if (olist != null && olist.size() > 0) {
                for (GpsDBModle g : olist) {
                    ComResp.Response r2 = HttpUtil.request(url, model.toAutoGPSData(g));
                    if (r2 != null && r2.getCode() == 0 && r2.getData().getRes() == 1) {
                        gpsTable.updateUploadMsg(g, "1");
                    }
                    MyLog.log("[uploadDataNet]", "响应报文:" + (r2 == null ? "返回null" : r2.toString()));
                }
            }
        } catch (Exception e) {
            // Any exception, including a null getData(), is logged and ends the method. So type
            // "1" points are not sent when the type "0" request throws.
            MyLog.log("[uploadDataNet]", e.getMessage());
        }
    }
}
