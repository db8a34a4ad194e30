/*
 * Downloads the company list from the production server page by page, stores it in the local
 * company table, and serves reads and a bulk delete through the same dao. download keeps one
 * request model across iterations and moves its start/end window forward after each page. Each
 * page is written inside one database transaction; any existing row with the same first field is
 * deleted before the new row is inserted. The loop ends on an empty reply, a non-ok status, a
 * write error or a short page, and only a short page saves the version and reports status 1.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.db.TmsCompList;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.DownloadCompanyListRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

// 封装跟公司有关的网络请求
public class CompListBLL {

    /**
     * Single table accessor shared by download and the read methods, so they all work on the same
     * local company table.
     */
    private TmsCompList dao = new TmsCompList();

    public Response download() {
        Response result = new Response();
        try {
            DownloadCompanyListRequestModel requestModel = new DownloadCompanyListRequestModel();
            while (true) {
                String xml = requestModel.toxml();
                MyLog.log("[download]", "请求报文:" + xml);

                // 接受xml
                String res = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(), xml);
                // The literal text "null" is treated like an empty body; both end the loop with
                // status -1 before any parsing or database write.
                if (res.isEmpty() || res.equals("null")) {
                    result.setStatus(-1);
                    result.setMessage("服务器返回为空");
                    break;
                }

                BaseXmlParsing parsing = new BaseXmlParsing();

                BaseResponseModel responseModel = parsing.getList(res);
                if ("ok".equals(responseModel.getSt())) {
                    String ver = responseModel.getVer();
                    List<ArrayList<String>> list = responseModel.getvWclist();
                    int n = list.size();
                    // One transaction per page: if an insert throws, the catch skips
                    // setTransactionSuccessful and breaks, and the finally still calls
                    // endTransaction before the loop is left.
                    DBTool.getDatabase().beginTransaction();
                    try {
                        for (int i = 0; i < n; i++) {
                            ArrayList<String> arrayList = list.get(i);
                            //如果当前部门已经存在  则删除原来的再添加
                            dao.deleteBySiteId(arrayList.get(0));
                            // Each row is read by position: index 0 is the site id used for the
                            // delete, and indices 1 and 2 fill the rest of the model; a row with
                            // fewer than three items throws and lands in the catch below.
                            dao.insert(new CompyDBModel(arrayList.get(0), arrayList.get(1), arrayList.get(2)));
                        }
                        DBTool.getDatabase().setTransactionSuccessful();
                    } catch (Exception e) {
                        MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
                        result.setStatus(-1);
                        result.setMessage("系统内部错误");
                        break;
                    } finally {
                        DBTool.getDatabase().endTransaction();
                    }

                    // Moves to the next 5000-row window: for example, an end of 5000 gives start
                    // 5001 and end 10000. The window is advanced before the stop check, so on the
                    // last page it moves but is no longer used.
                    requestModel.setStartNumber(requestModel.getEndNumber() + 1);
                    requestModel.setEndNumber(requestModel.getStartNumber() + 4999);
                    //判断  集合中的长度  5000条数据
                    if (n < 4999) {
                        //说明  已经输出完成了
                        //将版本记录一下，保存到  sharedPerference
                        Tool.writeToSharedPreferences("Key_CompanyVersion", ver);
                        // Only this exit reports success, and the version saved just above comes
                        // from the final page's response.
                        result.setStatus(1);
                        break;
                    }
                } else {
                    // The server's error code is turned into a readable message, which is both
                    // logged and returned.
                    String msg = ErrMessageTool.getErrMessage(responseModel.getErrcode());
                    MyLog.log("[download]", msg);
                    result.setStatus(-1);
                    result.setMessage(msg);
                    break;
                }

            }
        } catch (UnknownHostException e) {
            // A host lookup failure gets its own message; any other exception ends as a generic
            // internal error.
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

    public long getCount() {
        return dao.getCount();
    }

    /**
     * 获取所有
     */
    public List<CompyDBModel> getAll() {
        return dao.getAll();
    }

    /**
     * 分页获取所有
     *
     * @param start
     * @param limit
     */
    public List<CompyDBModel> getAll(int start, int limit) {
        return dao.getAll(start, limit);
    }


    /**
     * 根据  部门id  获取对象
     */
    public CompyDBModel findCompanyById(String siteId) {
        return dao.findCompanyById(siteId);
    }


    /**
     * Returns false instead of throwing when the dao fails; the failure is only logged.
     */
    public boolean deleteAll() {
        boolean flag = true;
        try {
            dao.deleteAll();
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            flag = false;
        }
        return flag;
    }
}
