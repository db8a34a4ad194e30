/*
 * Downloads big-package routing data for the logged-in user's site and replaces the contents of
 * TmsPkgRouteTable with it. It follows the same request, clear and restore sequence as the
 * marketing company download, but against the routingInfoSearch endpoint. Each reply entry becomes
 * one row holding a station and a route. Unlike the marketing company insert, insert here returns
 * the table's own boolean result, so a false return without an exception also triggers the
 * restore.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsPkgRouteTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.PkgRouteResponse;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.PkgRouteDbModel;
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
 * @Description: 大包路由信息下载和存储
 */
public class PkgRouteBll {
    private TmsPkgRouteTable table;

    public PkgRouteBll() {
        table = new TmsPkgRouteTable();
    }

    /**
     * 下载大包路由信息
     */
    public Response download() {
        Response response = new Response();
        try {
            BaseRequestModel requestModel = new BaseRequestModel();
            // Fields from Common.loginUser and the device id form the request; a missing login
            // user throws, and the call ends as 系统内部错误.
            requestModel.setCompany(Common.loginUser.getSiteID());
            requestModel.setDevice1(DeviceHelper.getDeviceId());
            requestModel.setPassword(Common.loginUser.getPassword());
            requestModel.setUserID(Common.loginUser.getUserID());
            String json = requestModel.pkgRouteJson();
            MyLog.log("[download大包路由]", "请求报文:" + json);
            String data = HttpUtil.jsonRequest2(AppHelper.getnewProduceAddress() + "/ws/v1/routingInfoSearch", json);
            MyLog.log("[download]", "响应报文:" + data);
            PkgRouteResponse marketCompanyResponse = GsonTool.getJson(data, PkgRouteResponse.class);
            // Code 0 is the only success code; a null parse result or any other code gives -1,
            // with the reply's msg or 下载失败.
            if (marketCompanyResponse != null && marketCompanyResponse.getCode() == 0) {
                List<PkgRouteResponse.RouteData> list = marketCompanyResponse.getData();
                // Same clear-then-insert as for marketing companies. An empty data list on success
                // leaves the table empty. If the insert fails, the previous routes are written back.
                List<PkgRouteDbModel> oldRoutes = getAll();
                deleteAll(); //把原来的大包路由清空之后 插入最新的大包路由
                if (list != null && list.size() > 0) {
                    List<PkgRouteDbModel> pkgRouteDbModels = new ArrayList<>();
                    for (PkgRouteResponse.RouteData data1 : list) {
                        if (data1 == null) {
                            continue;
                        }
                        PkgRouteDbModel model = new PkgRouteDbModel();
                        // jbCode becomes station and routes becomes route; the two custom columns
                        // are filled with empty strings rather than left null.
                        model.setStation(data1.getJbCode());
                        model.setRoute(data1.getRoutes());
                        model.setCustom_1("");
                        model.setCustom_2("");
                        pkgRouteDbModels.add(model);
                    }
                    if (!insert(pkgRouteDbModels)) {
                        if (oldRoutes != null && oldRoutes.size() > 0) {
                            // The result of the restore is not checked; the response is -1 with
                            // 下载失败 either way.
                            insert(oldRoutes);
                        }
                        response.setStatus(-1);
                        response.setMessage("下载失败");
                        return response;
                    }
                }
                response.setStatus(1);
            } else {
                response.setStatus(-1);
                // A null msg becomes the text "null" through the string concatenation.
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
    public boolean insert(List<PkgRouteDbModel> models) {
        boolean result = true;
        try {
            // The whole list goes to the table in one call; false means it was rolled back.
            result = table.insert(models);
        } catch (Exception e) {
            result = false;
            MyLog.log("[insert]", e.getMessage());
        }
        return result;
    }

    /**
     * 删除所有的大包路由
     */
    public boolean deleteAll() {
        // Only an exception makes this return false.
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
    public List<PkgRouteDbModel> getAll() {
        // null on failure; download checks for null before restoring.
        List<PkgRouteDbModel> list = null;
        try {
            list = table.getAll();
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
        }
        return list;
    }

    /**
     * 获取总计数据数
     */
    public int getCount() {
        // Returns 0 both for an empty table and for a failed count.
        try {
            return table.selectCount();
        } catch (Exception e) {
            MyLog.log("[Count]", e.getMessage());
            return 0;
        }
    }


}
