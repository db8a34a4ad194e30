/*
 * Stores work-group rows from an already parsed BaseResponseModel in TmsGroupTable and reads them
 * back. download clears this table and the job-rights data through JobRightsBLL. It then inserts
 * one WorkGroupDBModel per row, built from the first two columns. Each wrapper method catches its
 * own exceptions and logs them. It returns false, 0 or null instead of throwing.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsGroupTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.WorkGroupDBModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.ErrMessageTool;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupTableBLL {
    private TmsGroupTable tms;

    public GroupTableBLL() {
        tms = new TmsGroupTable();
    }

    public Response download(BaseResponseModel baseResponseModel) {
        Response response = new Response();
        try {
            if ("ok".equals(baseResponseModel.getSt())) {
                // The boolean results of both deletes are ignored, so inserting goes ahead even if
                // clearing failed.
                deleteAll();
                // Job-rights data is cleared here but not refilled by this method.
                new JobRightsBLL().deleteAll();//删除所有

                //插入工作组表
                List<ArrayList<String>> list = baseResponseModel.getvWclist();
                // Rows are raw ArrayLists, hence the casts. A non-String cell throws
                // ClassCastException, and the outer catch returns -1 while rows stored so far
                // stay.
                for (ArrayList model : list) {
                    WorkGroupDBModel workGroupDBModel = new WorkGroupDBModel((String) model.get(0), (String) model.get(1));
                    // insert only logs its own failures, so status stays 1 even if some rows were
                    // not stored.
                    insert(workGroupDBModel);
                }

                response.setStatus(1);
            } else {
                String errMessage = ErrMessageTool.getErrMessage(baseResponseModel.getErrcode());
                MyLog.log("[download]", errMessage);
                response.setStatus(-1);
                response.setMessage(errMessage);
            }
        } catch (Exception e) {
            response.setStatus(-1);
            response.setMessage("系统内部错误");
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }
        return response;
    }

    public boolean insert(WorkGroupDBModel model) {
        try {
            tms.insert(model);
            return true;
        } catch (Exception e) {
            MyLog.log("[insert]", e.getMessage());
            return false;
        }
    }

    public boolean deleteAll() {
        try {
            tms.deleteAll();
            return true;
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
            return false;
        }
    }

    public long getCount() {
        // Stays 0 when the query throws, which reads the same as an empty table.
        long l = 0;
        try {
            l = tms.getCount();
        } catch (Exception e) {
            MyLog.log("[getGroupCount]", e.getMessage());
        }
        return l;
    }

    public WorkGroupDBModel getModelByID(String workid) {
        // Stays null when the lookup throws.
        WorkGroupDBModel workGroupDBModel = null;
        try {
            workGroupDBModel = tms.getModeById(workid);
        } catch (Exception e) {
            MyLog.log("[getModelByID]", e.getMessage());
        }
        return workGroupDBModel;
    }

    public List<WorkGroupDBModel> getAll2() {
        // Stays null, not an empty list, when the query throws.
        List<WorkGroupDBModel> list = null;
        try {
            list = tms.getAll2();
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
        }
        return list;
    }
}
