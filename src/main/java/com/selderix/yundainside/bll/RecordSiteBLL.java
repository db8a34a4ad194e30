/*
 * Downloads records from the recordingOutletsInfo JSON endpoint and replaces the contents of the
 * local TmsRecordSiteTable with them. download fills a BaseRequestModel from the logged-in user in
 * Common.loginUser and the device id. It posts the model with HttpUtil.jsonRequest2 and parses the
 * reply with GsonTool into a RecordResponse. A reply code of 0 triggers deleteAll followed by
 * insert. The remaining methods delegate to the shared table field and log exceptions, returning
 * false, null or 0.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsRecordSiteTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.RecordResponse;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.RecordDataEntry;
import com.selderix.yundainside.model.http.BaseRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.List;

/**
 * @see 备案网点下载
 */
public class RecordSiteBLL {
    private TmsRecordSiteTable table = new TmsRecordSiteTable() ;

    public RecordSiteBLL() {
    }

    public Response download() {
        Response response = new Response();
        try {
            BaseRequestModel model = new BaseRequestModel();
            // Common.loginUser must already be set; if it is null these calls throw and the
            // generic catch reports an internal error.
            model.setCompany(Common.loginUser.getSiteID());
            model.setDevice1(DeviceHelper.getDeviceId());
            model.setPassword(Common.loginUser.getPassword());
            model.setUserID(Common.loginUser.getUserID());
            String sendJson = model.checkRecordJson();
            MyLog.log("查询备案网点信息.json: ", sendJson);
            // The endpoint path is appended to the base address configured in
            // AppHelper.getnewProduceAddress.
            String postJson = HttpUtil.jsonRequest2(AppHelper.getnewProduceAddress() + "/ws/v1/recordingOutletsInfo", sendJson);
            MyLog.log("[download]", "响应报文:" + postJson);
            RecordResponse baseModel = GsonTool.getJson(postJson, RecordResponse.class);
            // Only code 0 counts as success; a null parse result is also sent to the failure
            // branch.
            if (baseModel != null && baseModel.getCode() == 0) {
                List<RecordDataEntry> list = baseModel.getData();
                // Short-circuit order matters: insert runs only after the clear returned true, and
                // either failure ends the download with status -1. No transaction is opened here
                // around the two calls.
                if (!deleteAll() || !insert(list)) {
                    response.setStatus(-1);
                    response.setMessage("系统内部错误");
                    return response;
                }
                response.setStatus(1);
                return response;
            } else {
                // A null parse result is reported with a fixed timeout text; otherwise the
                // server's msg is used, and the string concatenation turns a null msg into the
                // text "null".
                if (null == baseModel)
                    postJson = "超时";
                else
                    postJson = "" + baseModel.getMsg();
                MyLog.log("[download]", postJson);
                response.setStatus(-1);
                response.setMessage(postJson);
                return response;
            }
        } catch (UnknownHostException e) {
            response.setStatus(-1);
            response.setMessage("无法连接到服务器");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            return response;
        } catch (Exception e) {
            response.setStatus(-1);
            response.setMessage("系统内部错误");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            return response;
        }
    }

    /**
     * Hands the whole list to the table in one call. false means the table rolled back or the call
     * threw and was logged.
     */
    public boolean insert(List<RecordDataEntry> list) {
        try {
            return table.insert(list);
        } catch (Exception e) {
            MyLog.log("[insert]", e.getMessage());
            return false;
        }
    }

    public boolean deleteAll() {
        try {
            return table.deleteAll();
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
            return false;
        }
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<RecordDataEntry> getAll() {
        try {
            return table.getAll();
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
            return null;
        }
    }

    /**
     * A failed count is reported as 0.
     */
    public int getCount() {
        try {
            return table.selectCount();
        } catch (Exception e) {
            MyLog.log("[Count]", e.getMessage());
            return 0;
        }
    }
}
