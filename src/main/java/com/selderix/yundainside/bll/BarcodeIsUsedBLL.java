/*
 * Refreshes a local table of barcode numbers and their used state from the produce server, and
 * offers simple reads and a clear on that table. download() sends an XML request over a gzip HTTP
 * call and parses the reply with BaseXmlParsing. On an "ok" status it wipes the table through the
 * shared dao, then inserts the parsed rows. Every outcome is reported in a Response whose status
 * is 1 on success, or -1 with a message on failure.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsBarcodeIsUsed;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.BarcodeIsUsedDBModel;
import com.selderix.yundainside.model.http.BarcodeIsUsedRequestModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载单号是否使用数据
 */
public class BarcodeIsUsedBLL {
    /**
     * One DAO instance is shared by download and the accessor methods.
     */
    private TmsBarcodeIsUsed dao = new TmsBarcodeIsUsed();

    public Response download() {
        Response response = new Response();
        try {
            BarcodeIsUsedRequestModel requestModel = new BarcodeIsUsedRequestModel();
            String requestXmlString = requestModel.toxml();
            MyLog.log("[download]", "请求报文:" + requestXmlString);
            String responseXmlString = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(), requestXmlString);
            MyLog.log("[download]", "响应报文:" + responseXmlString);

            BaseXmlParsing xmlParsing = new BaseXmlParsing();
            BaseResponseModel responseModel = xmlParsing.getList(responseXmlString);
            // getSt() must equal "ok" for the reply to count as success; any other value takes the
            // error branch, whose message ErrMessageTool looks up from the error code.
            if (responseModel != null && "ok".equals(responseModel.getSt())) {
                // Only the first element of getvWclist is read. The table is not yet cleared at
                // this point, so a failure here is caught as "系统内部错误" and keeps the existing
                // rows.
                ArrayList<String> list = responseModel.getvWclist().get(0);
                // 清空重新插入
                dao.deleteAll();
                if (list != null && list.size() > 0) {
                    // The first string holds every record joined by "|", each record being
                    // code#state; for "A1#0|B2#1" two rows are inserted, (A1, 0) and (B2, 1).
                    String[] tmp = list.get(0).split("\\|");
                    String[] strArr;
                    for (String barCodeStr : tmp) {
                        strArr = barCodeStr.split("#");
                        // Records with fewer than two "#" fields, such as an empty piece, are
                        // skipped; fields past the second are ignored.
                        if (strArr.length >= 2) {
                            BarcodeIsUsedDBModel barcodeIsUsedDBModle = new BarcodeIsUsedDBModel();
                            barcodeIsUsedDBModle.setCode(strArr[0]);
                            barcodeIsUsedDBModle.setState(strArr[1]);
                            // Rows are inserted one at a time after the delete, so an exception
                            // partway leaves only the rows inserted so far and reports 系统内部错误.
                            dao.insert(barcodeIsUsedDBModle);
                        }
                    }
                }
                response.setStatus(1);
            } else {
                String errorStr = ErrMessageTool.getErrMessage(responseModel.getErrcode());
                MyLog.log("[download]", errorStr);
                response.setStatus(-1);
                response.setMessage(errorStr);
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
     * Unlike deleteAll, getCount and getAllOrderById pass DAO exceptions straight to the caller.
     */
    public int getCount() {
        return dao.getCount();
    }

    public List<BarcodeIsUsedDBModel> getAllOrderById() {
        return dao.getAllOrderById();
    }

    /**
     * Logs the cause and returns false instead of throwing.
     */
    public boolean deleteAll() {
        try {
            dao.deleteAll();
            return true;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            return false;
        }
    }
}
