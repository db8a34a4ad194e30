package com.selderix.yundainside.db;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.DateUtil;

import java.util.Date;

public class TmsScanDataSchedule {
    /**
     * 拷贝扫描数据
     *
     * @param inputSaveDay
     */
    public void copyData(int inputSaveDay) {
        try {
            // Scantime is compared as text, so rows are copied only when stored times sort like
            // the formatted cutoff. A failure is logged; the purge that follows still runs.
            String update = "insert into tmsScanDataSchedule select * from TmsScanData where Scantime<'"
                    + DateUtil.format(DateUtil.diffDate(new Date(), inputSaveDay)) + "'";
            DBTool.getDatabase().execSQL(update);
        } catch (Exception e) {
            MyLog.log("[copyData]", e.getMessage());
        }
    }

    /**
     * 删除排班扫描数据
     *
     * @param inputSaveDay
     */
    public void deleteByDatas(int inputSaveDay) {
        try {
            // The cutoff is formatted with an explicit pattern and compared as text.
            String nowDate = DateUtil.format(DateUtil.diffDate(new Date(), inputSaveDay), "yyyy-MM-dd HH:mm:ss");
            String update = "delete from tmsScanDataSchedule where Scantime<'" + nowDate + "'";
            DBTool.getDatabase().execSQL(update);
        } catch (Exception e) {
        }
    }
}
