/*
 * Downloads waybill number rules from the upload server as JSON and replaces the local rule table
 * with them, alongside thin wrappers over that table. download() fills a BaseRequestModel from
 * Common.loginUser and the device id, then posts it to the waybillRuleCheckSearch path. It parses
 * the reply with Gson and, when code is 0, clears the table and inserts one BarcodeRuleModel per
 * entry. The wrapper methods catch and log table errors and return false, null or 0 in their
 * place.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsBarcodeRuleTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.BarcodeRuleResponse;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.BarcodeRuleModel;
import com.selderix.yundainside.model.http.BaseRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载单号规则
 */
public class BarcodeRuleBLL {
    private TmsBarcodeRuleTable table = new TmsBarcodeRuleTable();

    public Response download() {
        Response response = new Response();
        try {
            BaseRequestModel requestModel = new BaseRequestModel();
            // Common.loginUser must be set before download is called, because these calls read it
            // directly.
            requestModel.setCompany(Common.loginUser.getSiteID());
            requestModel.setDevice1(DeviceHelper.getDeviceId());
            requestModel.setPassword(Common.loginUser.getPassword());
            requestModel.setUserID(Common.loginUser.getUserID());
            String requestJsonString = requestModel.barcodeRuleJson();
            MyLog.log("[download单号规则]", "请求报文:" + requestJsonString);
            String responseJsonString = HttpUtil.jsonRequest2(AppHelper.getUploadAddress() + "/query/waybillRuleCheckSearch/v1", requestJsonString);
            MyLog.log("[download]", "响应报文:" + responseJsonString);

            BarcodeRuleResponse responseModel = GsonTool.getJson(responseJsonString, BarcodeRuleResponse.class);
            // A code of 0 means success; any other code, or a reply Gson could not map, ends in
            // status -1.
            if (responseModel != null && responseModel.getCode() == 0) {
                List<BarcodeRuleResponse.Response> list = responseModel.getData();

                // 清空重新插入
                deleteAll();
                if (list != null && list.size() > 0) {
                    List<BarcodeRuleModel> modelList = new ArrayList<>();
                    for (BarcodeRuleResponse.Response data : list) {
                        // Null entries from the JSON array are skipped rather than stored.
                        if (data == null)
                            continue;
                        BarcodeRuleModel model = new BarcodeRuleModel();
                        model.setCheckRule(data.getCheck_rule());
                        model.setSection(data.getSection());
                        model.setCheckLength(data.getCheck_length());
                        model.setOrderLength(data.getOrder_length());
                        model.setOrderType(data.getOrder_type());
                        modelList.add(model);
                    }
                    // Calls the table directly rather than this.insert, so an insert failure is
                    // not swallowed and reaches the catch below as 系统内部错误; a null or empty list
                    // leaves the table empty but still reports success.
                    table.insert(modelList);
                }
                response.setStatus(1);
            } else {
                response.setStatus(-1);
                // With a parsed reply the server's msg is shown; the + "" turns a null msg into
                // the text "null".
                response.setMessage(responseModel == null ? "下载失败" : responseModel.getMsg() + "");
            }
        } catch (UnknownHostException e) {
            response.setStatus(-1);
            response.setMessage("无法连接到服务器");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } catch (Exception e) {
            response.setStatus(-1);
            response.setMessage("系统内部错误");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }
        return response;
    }

    /**
     * Exceptions are logged and dropped, so the caller cannot tell whether the rows were stored.
     */
    public void insert(List<BarcodeRuleModel> list) {
        try {
            table.insert(list);
        } catch (Exception e) {
            MyLog.log("[insert]", e.getMessage());
        }
    }

    public boolean deleteAll() {
        try {
            table.deleteAll();
            return true;
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
            return false;
        }
    }

    /**
     * Returns null on error, so callers must check for null as well as an empty list.
     */
    public List<BarcodeRuleModel> getAll() {
        try {
            return table.getAll2();
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
            return null;
        }
    }

    /**
     * A failure reads as a count of 0, the same as an empty table.
     */
    public int getCount() {
        try {
            return table.getCount();
        } catch (Exception e) {
            MyLog.log("[Count]", e.getMessage());
            return 0;
        }
    }

}
