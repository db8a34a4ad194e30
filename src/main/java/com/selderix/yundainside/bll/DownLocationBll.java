/*
 * Downloads location points from the server as JSON and replaces the local location table with
 * them, then offers insert, clear, read-all and count on that table. Each table method catches its
 * own exception and returns a fallback instead of throwing: false, null or 0.
 */
package com.selderix.yundainside.bll;

import android.text.TextUtils;

import com.selderix.yundainside.db.TmsLocationTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.db.LocationDbModle;
import com.selderix.yundainside.model.http.LocationModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.List;

/**
 * 定位同步
 */
public class DownLocationBll {

    /**
     * Table accessor shared by download and the wrapper methods.
     */
    private TmsLocationTable tms = new TmsLocationTable();

    public Response download() {
        Response result = new Response();
        try {
            LocationModle model = new LocationModle();
            String xml = model.toLocationJson();
            MyLog.log("[download]", "定位数据请求报文:" + xml);
            // Posted to /ws/v1/gprsPosition on the new production address; the reply is read as a
            // ResultResponse whose data field holds all points in one string.
            String res = HttpUtil.jsonRequest2(AppHelper.getnewProduceAddress() + "/ws/v1/gprsPosition", xml);

            MyLog.log("[download]", "响应报文:" + res);

            ResultResponse response = GsonTool.getJson(res, ResultResponse.class);
            if (response != null && response.getCode() == 0) {
                String data = response.getData();
                // The table is cleared as soon as the reply has code 0, before parsing, so a reply
                // with empty data leaves no points stored. Neither the clear's result nor any
                // insert's result is read, so status stays 1 even if a row fails.
                this.deleteAll();
                if (!TextUtils.isEmpty(data)) {
                    // 格式: 经度#纬度|经度#纬度...
                    String[] arry = data.split("\\|");
                    for (String s : arry) {
                        // With limit 2 only the first "#" splits: "120.1#30.2" gives longitude
                        // 120.1 and latitude 30.2, "120.1#30.2#x" keeps "30.2#x" as the latitude,
                        // and a point with no "#" is skipped.
                        String[] bs = s.split("#", 2);
                        LocationDbModle bdb = new LocationDbModle();
                        if (bs.length >= 2) {
                            bdb.setLongitude(bs[0]);
                            bdb.setLatitude(bs[1]);
                            this.insert(bdb);
                        }
                    }
                }
                return new Response(1);
            } else {
                // A reply that does not parse gives a fixed download-failed message; otherwise the
                // server text is used, which becomes "null" when it is absent.
                String msg = response == null ? "下载失败" : response.getMsg() + "";
                result.setStatus(-1);
                result.setMessage(msg);
            }
        } catch (UnknownHostException e) {
            result.setStatus(-1);
            result.setMessage("无法连接到服务器");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } catch (Exception e) {
            result.setStatus(-1);
            result.setMessage("系统内部错误");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }
        return result;
    }


    /**
     * 插入方法
     *
     * @param modle 单笔参数
     * @return 返回
     */
    public boolean insert(LocationDbModle modle) {
        boolean flag = true;
        try {
            tms.insert(modle);
        } catch (Exception e) {
            MyLog.log("[insert]", e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * 清结
     *
     * @return 返回
     */
    public boolean deleteAll() {
        boolean flag = true;
        try {
            tms.deleteAll();
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * 获取所有定位点
     *
     * @return 返回
     */
    public List<LocationDbModle> getAll() {
        // Returns null, not an empty list, when the read throws, so callers must check for null.
        List<LocationDbModle> mlist = null;
        try {
            mlist = tms.getAll();
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
        }
        return mlist;
    }


    /**
     * 取得定位点有条数
     *
     * @return 返回
     */
    public int Count() {
        // A failed count is logged and reported as 0, the same as an empty table.
        int count = 0;
        try {
            count = tms.getCount();
        } catch (Exception e) {
            MyLog.log("[Count]", e.getMessage());
        }
        return count;
    }
}
