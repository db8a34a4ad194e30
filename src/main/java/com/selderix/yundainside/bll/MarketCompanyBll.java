/*
 * Downloads the marketing companies bound to the logged-in user's site from the production service
 * and replaces the contents of TmsMarketCompanyTable with them. download builds a JSON request
 * from Common.loginUser and the device id, posts it, and parses the reply with Gson. On code 0 it
 * saves the old rows, clears the table and inserts the new list, writing the old rows back if that
 * insert fails. The other methods wrap the table and turn exceptions into false, null or 0.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsMarketCompanyTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.MarketCompanyResponse;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.MarketCompanyModel;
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
 * @Description: 营销公司信息下载和存储
 */
public class MarketCompanyBll {
    private TmsMarketCompanyTable table;

    public MarketCompanyBll() {
        table = new TmsMarketCompanyTable();
    }

    /**
     * 下载营销公司
     */
    public Response download() {
        // Status 1 means success; -1 comes with a message.
        Response response = new Response();
        try {
            BaseRequestModel requestModel = new BaseRequestModel();
            // Common.loginUser must be set before this call; if it is null, the exception is
            // caught and reported as 系统内部错误.
            requestModel.setCompany(Common.loginUser.getSiteID());
            requestModel.setDevice1(DeviceHelper.getDeviceId());
            requestModel.setPassword(Common.loginUser.getPassword());
            requestModel.setUserID(Common.loginUser.getUserID());
            String json = requestModel.marketCompanyJson();
            MyLog.log("[download营销公司]", "请求报文:" + json);
            String data = HttpUtil.jsonRequest2(AppHelper.getnewProduceAddress() + "/ws/v1/marketingCompanyBindInfo", json);
            MyLog.log("[download]", "响应报文:" + data);
            MarketCompanyResponse marketCompanyResponse = GsonTool.getJson(data, MarketCompanyResponse.class);
            // Only a parsed reply with code 0 counts as success; any other code, or a reply that
            // fails to parse, goes to the else branch.
            if (marketCompanyResponse != null && marketCompanyResponse.getCode() == 0) {
                List<MarketCompanyResponse.Data> list = marketCompanyResponse.getData();
                // Clearing happens on every successful reply, so an empty or missing data list
                // leaves the table empty. The result of deleteAll is not checked; a failed insert
                // puts the previous companies back and sets status -1.
                List<MarketCompanyModel> oldModels = getAll();
                deleteAll(); //把原来的营销公司清空之后 插入最新的营销公司
                if (list != null && list.size() > 0) {
                    List<MarketCompanyModel> marketCompanyModels = new ArrayList<>();
                    for (MarketCompanyResponse.Data data1 : list) {
                        // Null entries in the reply are skipped, so the stored list may be shorter
                        // than the reply.
                        if (data1 == null) {
                            continue;
                        }
                        MarketCompanyModel model = new MarketCompanyModel();
                        // The reply's mcCode and mcName are stored as siteID and siteName, and
                        // clienteleCode is kept as it is.
                        model.setSiteID(data1.getMcCode());
                        model.setSiteName(data1.getMcName());
                        model.setClienteleCode(data1.getClienteleCode());
                        marketCompanyModels.add(model);
                    }
                    if (!insert(marketCompanyModels)) {
                        // 入库失败时恢复原来的营销公司
                        if (oldModels != null && oldModels.size() > 0) {
                            // The result of the restore is ignored; the status is -1 either way.
                            insert(oldModels);
                        }
                        response.setStatus(-1);
                        response.setMessage("保存营销公司失败");
                        return response;
                    }
                }
                response.setStatus(1);
            } else {
                response.setStatus(-1);
                // getMsg() + "" turns a null message into the text "null".
                response.setMessage(marketCompanyResponse == null ? "下载失败" :
                        marketCompanyResponse.getMsg() + "");
            }
        } catch (UnknownHostException e) {
            response.setStatus(-1);
            response.setMessage("无法连接到服务器");
            MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()), e.getMessage());
        } catch (Exception e) {
            response.setStatus(-1);
            response.setMessage("系统内部错误");
            MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()), e.getMessage());
        }
        return response;
    }

    /**
     * 入库
     *
     * @param models
     */
    public boolean insert(List<MarketCompanyModel> models) {
        boolean result = true;
        try {
            // Only an exception from table.insert makes this method return false.
            table.insert(models);
        } catch (Exception e) {
            result = false;
            MyLog.log("[insert]", e.getMessage());
        }
        return result;
    }

    /**
     * 删除所有的营销公司
     */
    public boolean deleteAll() {
        boolean result = true;
        try {
            table.deleteAll();
        } catch (Exception e) {
            result = false;
            MyLog.log("[deleteAll]", e.getMessage());
        }
        return result;
    }

    /**
     * 全部
     */
    public List<MarketCompanyModel> getAll() {
        // Returns null, not an empty list, when the query throws.
        List<MarketCompanyModel> list = null;
        try {
            list = table.getAll();
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
        }
        return list;
    }

    /**
     * 分页获取营销公司列表
     */
    public List<MarketCompanyModel> getAll(int pageIndex, int pageSize) {
        try {
            return table.getAll(pageIndex, pageSize);
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
            return null;
        }
    }

    /**
     * 获取营销公司总数
     */
    public int getCount() {
        // 0 is returned both for an empty table and for a failed query.
        try {
            return table.getCount();
        } catch (Exception e) {
            MyLog.log("[Count]", e.getMessage());
            return 0;
        }
    }


}
