/*
 * Stores job-rights rows from an already-parsed server reply into TmsJobRightsTable, and reads
 * them back by type, by group or by index. download makes no network call; it walks the reply rows
 * and inserts each one through insert. deleteAll is a separate call, so download adds rows to
 * whatever the table already holds.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsJobRightsTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.JobRightsDBModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.ErrMessageTool;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 到件相关权限
 */
public class JobRightsBLL {

    /**
     * Table access object created in the constructor and used by every method.
     */
    private TmsJobRightsTable tms;

    public JobRightsBLL() {
        tms = new TmsJobRightsTable();
    }

    /**
     * 下载并存入数据库
     *
     * @param response
     */
    public Response download(BaseResponseModel response, String rightType) {
        // Status 1 is set whenever st is "ok", even if some row inserts failed, because the result
        // of insert is not checked.
        Response myResponse = new Response();
        try {
            if ("ok".equals(response.getSt())) {
                List<ArrayList<String>> vWclist = response.getvWclist();
                if (vWclist != null && vWclist.size() > 0) {
                    if (rightType.equals("102") || rightType.equals("107")) {
                        // 102、107 类型的列表倒序后再入库
                        List<ArrayList<String>> vWclistTemp = new ArrayList<ArrayList<String>>();
                        for (int i = vWclist.size() - 1; i >= 0; i--) {
                            vWclistTemp.add(vWclist.get(i));
                        }
                        vWclist.clear();
                        vWclist.addAll(vWclistTemp);
                    }
                    JobRightsDBModel model = null;
                    for (ArrayList<String> item : vWclist) {
                        if (rightType.equals("109") &&
                                item.get(0).equals("89")) { // 109 类型跳过编号 89 的项
                            continue;
                        }
                        // Each row needs at least four fields; a shorter row throws, the catch
                        // reports 系统内部错误, and any rows inserted before it remain in the table.
                        model = new JobRightsDBModel(rightType, item.get(0), item.get(1), item.get(2), item.get(3));
                        insert(model);
                    }
                }
                myResponse.setStatus(1);
            } else {
                // A reply whose st is not "ok" stores nothing and returns the mapped error
                // message.
                String msg = ErrMessageTool.getErrMessage(response.getErrcode());
                MyLog.log("[download]", msg);
                myResponse.setStatus(-1);
                myResponse.setMessage(msg);
            }
        } catch (Exception e) {
            myResponse.setStatus(-1);
            myResponse.setMessage("系统内部错误");
            MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()), e.getMessage());
        }
        return myResponse;
    }

    /**
     * 入库
     *
     * @param jobRightsDBModel
     */
    public boolean insert(JobRightsDBModel jobRightsDBModel) {
        // Exceptions from the table become false and are logged.
        boolean result = true;
        try {
            tms.insert(jobRightsDBModel);
        } catch (Exception e) {
            result = false;
            MyLog.log("[insert]", e.getMessage());
        }
        return result;
    }

    /**
     * 清理数据
     */
    public boolean deleteAll() {
        boolean result = true;
        try {
            tms.deleteAll();
        } catch (Exception e) {
            result = false;
            MyLog.log("[deleteAll]", e.getMessage());
        }
        return result;
    }

    /**
     * 菜单类型总数
     */
    public long getGroupCount() {
        // Returns 0 when the query throws, so 0 can mean either no rows or a failure.
        long count = 0;
        try {
            count = tms.getGroupCount();
        } catch (Exception e) {
            MyLog.log("[getGroupCount]", e.getMessage());
        }
        return count;
    }

    /**
     * 按类型获取选项内容 状态集合
     *
     * @param jobRights
     */
    public List<JobRightsDBModel> getJobRights(String jobRights) {
        // Returns null when the query throws.
        List<JobRightsDBModel> list = null;
        try {
            list = tms.getJobRights(jobRights);
        } catch (Exception e) {
            MyLog.log("[getJobRights]", e.getMessage());
        }

        return list;
    }

    /**
     * 按分组和位置获取一项
     *
     * @param start
     */
    public JobRightsDBModel get(int count_div_4, int start) {
        // Unlike the other methods, both get overloads let table exceptions reach the caller.
        return tms.get(count_div_4, start);
    }

    /**
     * 按索引获取一项
     *
     * @param index
     */
    public JobRightsDBModel get(final int index) {
        return tms.get(index);
    }

}
