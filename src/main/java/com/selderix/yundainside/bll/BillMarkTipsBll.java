/*
 * Downloads the prompt texts for marked waybills and stores them in a local table, replacing what
 * was there, with wrappers that read, count and clear that table. download() builds the request
 * from Common.loginUser and the device id and posts it to the hintLanguageSearch path. On code 0
 * it parses each returned string into a BillMarkTipsDbModle and stores them with one batch insert.
 * The wrappers turn table exceptions into false, null or 0 after logging them, and download relies
 * on a false from insert to report a failed store.
 */
package com.selderix.yundainside.bll;

import android.text.TextUtils;

import com.selderix.yundainside.db.TmsBillMarkTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.BillMarkResponse;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.BillMarkTipsDbModle;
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

public class BillMarkTipsBll {

    private TmsBillMarkTable table = new TmsBillMarkTable();

    public Response download() {
        Response response = new Response();
        try {
            BaseRequestModel requestModel = new BaseRequestModel();
            requestModel.setCompany(Common.loginUser.getSiteID());
            requestModel.setDevice1(DeviceHelper.getDeviceId());
            requestModel.setPassword(Common.loginUser.getPassword());
            requestModel.setUserID(Common.loginUser.getUserID());
            String requestJsonString = requestModel.waybillMarkingTipsJson();
            MyLog.log("[download打标件提示语]", "请求报文:" + requestJsonString);
            String responseJsonString = HttpUtil.jsonRequest2(AppHelper.getUploadAddress() + "/query/hintLanguageSearch/v1", requestJsonString);
            MyLog.log("[download]", "响应报文:" + responseJsonString);

            BillMarkResponse responseModel = GsonTool.getJson(responseJsonString, BillMarkResponse.class);
            if (responseModel != null && responseModel.getCode() == 0) {
                List<String> list = responseModel.getData();

                // 清空重新插入
                deleteAll();
                if (list != null && list.size() > 0) {
                    List<BillMarkTipsDbModle> modleList = new ArrayList<>();
                    for (String data : list) {
                        if(TextUtils.isEmpty(data))
                            continue;
                        // Each entry is priority#type#tipsType#scanType#tips; for "1#2#3#4#请注意"
                        // the fields become priority 1, type 2, tipsType 3, scanType 4 and tips
                        // 请注意.
                        String[] tmp = data.split("#");
                        // Entries with fewer than five fields are skipped; anything after the
                        // fifth field is dropped, including text after a further "#" inside the
                        // tips.
                        if(tmp.length<5) continue;
                        BillMarkTipsDbModle modle = new BillMarkTipsDbModle();
                        modle.setPriority(tmp[0]);
                        modle.setType(tmp[1]);
                        modle.setTipsType(tmp[2]);
                        modle.setScanType(tmp[3]);
                        // The server does not send the two custom columns, so they are stored as
                        // empty strings.
                        modle.setCustom_1("");
                        modle.setCustom_2("");
                        modle.setTips(tmp[4]);
                        modleList.add(modle);
                    }
                    // A false from insert ends the call early with status -1, and the table has
                    // already been cleared by then.
                    if (!insert(modleList)) {
                        response.setStatus(-1);
                        response.setMessage("系统内部错误");
                        return response;
                    }
                }
                response.setStatus(1);
            } else {
                response.setStatus(-1);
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
     * Returns the table's own result, or false when it throws.
     */
    public boolean insert(List<BillMarkTipsDbModle> list) {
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
     * Returns null on error.
     */
    public List<BillMarkTipsDbModle> getAll() {
        try {
            return table.getAll();
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
            return null;
        }
    }

    /**
     * A failure reads as 0, the same as an empty table.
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
