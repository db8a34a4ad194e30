/*
 * Stores and queries box scan records in the SQLite table tmsCloudchamberTable, reached through
 * DBTool.getDatabase() and keyed by bill code, box code and scan type. Rows carry a tempera flag
 * and an upload flag, and most filters match them as the strings "1" and "0". insert and
 * updateData write rows, the count-based checks report whether matching rows exist, the getters
 * map rows back into CloudchamberdbModle objects, and the delete methods remove rows by flags or
 * by age. Every method catches any exception, logs it through MyLog and falls back to false, an
 * empty or partial list, or zero, so a failed query looks like an empty result. Most methods are
 * synchronized on the instance; isExist, isExist1, isboxcodeNotUploadExist and isboxcodeExist are
 * not.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.CloudchamberdbModle;
import com.selderix.yundainside.util.DateUtil;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 车厢卸车温度数据库
 */

public class TmsCloudchamberTable {

    /**
     * 插入数据
     */
    public synchronized boolean insert(CloudchamberdbModle item) {
        // Stays false unless execSQL returns normally, so false means the row was not written.
        boolean flag = false;
        try {
            // The fifteen placeholders bind by position, so the column list and the getter array
            // must keep the same order; inserting a column in one but not the other shifts every
            // later value into the wrong column.
            DBTool.getDatabase().execSQL(
                    "insert into tmsCloudchamberTable(scanType,billCode,boxCode,"
                            + "acceptStation,gkNumber,totalNumber,scanNumber,checkBox,spare1,spare2,temperaTime,uploadTime,scanTime,tempera,upload)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{item.getScanType(), item.getBillCode(), item.getBoxCode(), item.getAcceptStation(),
                            item.getGkNumber(), item.getTotalNumber(), item.getScanNumber(),
                            item.getCheckBox(), item.getSpare1(), item.getSpare2(), item.getTemperaTime(),
                            item.getUploadTime(), item.getScanTime(), item.getTempera(), item.getUpload()});
            flag = true;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }
        return flag;
    }

    /**
     * 判断是表中是否都已经上传
     */
    public synchronized boolean isAllUpload() {
        // Returns true when no row has upload=0. An empty table gives a count of 0 and so also
        // returns true, while a query error returns false.
        boolean flag = false;
        Cursor cursor = null;
        try {
            // count(*) yields exactly one row, so the loop below runs once and leaves that single
            // count in count.
            cursor = DBTool.getDatabase().rawQuery("select count(*) from tmsCloudchamberTable where upload=0", null);
            int count = 0;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                flag = false;
            } else {
                flag = true;
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * 删除所有数据
     */
    public synchronized boolean deleteAll() {
        // Removes every row whatever its upload state, and returns true on success even when the
        // table was already empty.
        boolean flag = false;
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsCloudchamberTable");
            flag = true;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }
        return flag;
    }

    /**
     * 删除几天之前的已上传的数据
     */
    public synchronized boolean deleteForDay(int day) {
        // Removes only rows already marked uploaded whose scanTime falls before a cutoff that
        // DateUtil.diffDate derives from the current time and day.
        boolean flag = false;
        try {
            Date date = DateUtil.diffDate(new Date(), day);
            // The cutoff is compared to scanTime as text, which orders correctly only when
            // scanTime uses the same zero-padded pattern; for example "09:59:59" sorts before
            // "10:00:00" on the same day.
            String time = DateUtil.format(date, "yyyy-MM-dd HH:mm:ss");
            DBTool.getDatabase()
                    .execSQL("delete from tmsCloudchamberTable where upload = 1 and scanTime<'" + time + "'");
            flag = true;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }
        return flag;
    }

    /**
     * 根据运单号删除采集过温度且未上传的数据
     */
    public synchronized boolean deleteByBillcode(String billcode, String type) {
        // Deletes the bill's rows of the given scan type that have tempera "1" and upload "0",
        // leaving uploaded rows in place. Returns true even when no row matched.
        boolean flag = false;
        try {
            DBTool.getDatabase()
                    .execSQL("delete from tmsCloudchamberTable where billCode = ? and tempera=? and upload=? and scanType=?",
                            new String[]{billcode, "1", "0", type});
            flag = true;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }
        return flag;
    }


    /**
     * 根据运单号删除未勾选、采集过温度且未上传的数据
     */
    public synchronized boolean deleteByBillcodeAndcheck(String billcode, String type) {
        // Same as deleteByBillcode but also requires checkBox "0", so rows whose box was ticked
        // survive. checkBox is read back with getInt elsewhere but bound here as the string "0".
        boolean flag = false;
        try {
            DBTool.getDatabase()
                    .execSQL("delete from tmsCloudchamberTable where billCode = ? and checkBox=? and tempera=? and upload=? and scanType=?",
                            new String[]{billcode, "0", "1", "0", type});
            flag = true;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }
        return flag;
    }

    /**
     * 查看运单 采集过温度，是否未上传的存在
     */
    public boolean isExist(String billcode, String type) {
        // Counts rows with the same filter that deleteByBillcode and getByBillcode use, so a
        // caller can check for unsent temperature rows before reading or deleting them.
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(
                    "SELECT count(*) FROM tmsCloudchamberTable where billCode=? and tempera=? and upload=? and scanType=?",
                    new String[]{billcode, "1", "0", type});
            int count = 0;
            // Reads the single count(*) row; any count above zero makes the result true.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                flag = true;
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * 查看运单 未勾选且采集过温度，是否未上传的存在
     */
    public boolean isExist1(String billcode, String type) {
        // Same filter as deleteByBillcodeAndcheck: bill, scan type, checkBox "0", tempera "1",
        // upload "0".
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(
                    "SELECT count(*) FROM tmsCloudchamberTable where billCode=? and checkBox=? and tempera=? and upload=? and scanType=?",
                    new String[]{billcode, "0", "1", "0", type});
            int count = 0;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                flag = true;
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * 查看货品boxcode 是否采集过 并 未上传 的存在
     */
    public boolean isboxcodeNotUploadExist(String billcode, String boxcode, String type) {
        // Narrows isExist to one box within the bill, so the same bill can give true for one box
        // and false for another.
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(
                    "SELECT count(*) FROM tmsCloudchamberTable where billCode=? and boxCode=? and tempera=? and upload=? and scanType=?  ",
                    new String[]{billcode, boxcode, "1", "0", type});
            int count = 0;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * 查看货品boxcode 表中是否存在
     */
    public boolean isboxcodeExist(String billcode, String boxcode, String type) {
        // Drops the upload filter, so a box with tempera "1" counts whether or not it has been
        // uploaded. Rows without tempera "1" still do not count.
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(
                    "SELECT count(*) FROM tmsCloudchamberTable where billCode=? and boxCode=? and tempera=? and scanType=?",
                    new String[]{billcode, boxcode, "1", type});
            int count = 0;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * 根据扫描类型获取所有数据
     */
    public synchronized List<CloudchamberdbModle> getAll(String type) {
        // The loop below fills one model per row of the given scan type, in whatever order the
        // database returns them.
        Cursor cursor = null;
        CloudchamberdbModle bean = null;
        List<CloudchamberdbModle> list = new ArrayList<CloudchamberdbModle>();
        String sql = "SELECT * FROM tmsCloudchamberTable WHERE scanType=?";
        try {
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{type});
            while (cursor.moveToNext()) {
                bean = new CloudchamberdbModle();
                // Columns are looked up by name with getColumnIndex, so the mapping does not
                // depend on column order in the table. checkBox is the only column read as an int.
                bean.setScanType(cursor.getString(cursor.getColumnIndex("scanType")));
                bean.setBillCode(cursor.getString(cursor.getColumnIndex("billCode")));
                bean.setBoxCode(cursor.getString(cursor.getColumnIndex("boxCode")));
                bean.setAcceptStation(cursor.getString(cursor.getColumnIndex("acceptStation")));
                bean.setGkNumber(cursor.getString(cursor.getColumnIndex("gkNumber")));
                bean.setTotalNumber(cursor.getString(cursor.getColumnIndex("totalNumber")));
                bean.setScanNumber(cursor.getString(cursor.getColumnIndex("scanNumber")));
                bean.setCheckBox(cursor.getInt(cursor.getColumnIndex("checkBox")));
                bean.setSpare1(cursor.getString(cursor.getColumnIndex("spare1")));
                bean.setSpare2(cursor.getString(cursor.getColumnIndex("spare2")));
                bean.setTemperaTime(cursor.getString(cursor.getColumnIndex("temperaTime")));
                bean.setUploadTime(cursor.getString(cursor.getColumnIndex("uploadTime")));
                bean.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                bean.setTempera(cursor.getString(cursor.getColumnIndex("tempera")));
                bean.setUpload(cursor.getString(cursor.getColumnIndex("upload")));
                // If reading a later row throws, the catch logs it and the method still returns
                // the rows added so far.
                list.add(bean);
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据运单号获取已有温度但是未上传的数据
     */
    public synchronized List<CloudchamberdbModle> getByBillcode(String billcode, String type) {
        // Returns the rows that isExist counts for this bill and type: tempera "1" and upload "0".
        Cursor cursor = null;
        CloudchamberdbModle bean = null;
        List<CloudchamberdbModle> list = new ArrayList<CloudchamberdbModle>();
        try {
            cursor = DBTool.getDatabase().rawQuery(
                    "select * from tmsCloudchamberTable where billCode = ? and tempera=? and upload=? and scanType=?",
                    new String[]{billcode, "1", "0", type});
            while (cursor.moveToNext()) {
                bean = new CloudchamberdbModle();
                bean.setScanType(cursor.getString(cursor.getColumnIndex("scanType")));
                bean.setBillCode(cursor.getString(cursor.getColumnIndex("billCode")));
                bean.setBoxCode(cursor.getString(cursor.getColumnIndex("boxCode")));
                bean.setAcceptStation(cursor.getString(cursor.getColumnIndex("acceptStation")));
                bean.setGkNumber(cursor.getString(cursor.getColumnIndex("gkNumber")));
                bean.setTotalNumber(cursor.getString(cursor.getColumnIndex("totalNumber")));
                bean.setScanNumber(cursor.getString(cursor.getColumnIndex("scanNumber")));
                bean.setCheckBox(cursor.getInt(cursor.getColumnIndex("checkBox")));
                bean.setSpare1(cursor.getString(cursor.getColumnIndex("spare1")));
                bean.setSpare2(cursor.getString(cursor.getColumnIndex("spare2")));
                bean.setTemperaTime(cursor.getString(cursor.getColumnIndex("temperaTime")));
                bean.setUploadTime(cursor.getString(cursor.getColumnIndex("uploadTime")));
                bean.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                bean.setTempera(cursor.getString(cursor.getColumnIndex("tempera")));
                bean.setUpload(cursor.getString(cursor.getColumnIndex("upload")));
                list.add(bean);
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * 根据时间获取
     */
    public synchronized List<CloudchamberdbModle> getByTime(Date date, String type) {
        Cursor cursor = null;
        CloudchamberdbModle bean = null;
        List<CloudchamberdbModle> list = new ArrayList<CloudchamberdbModle>();
        // Builds a one-day window as text around the date's formatted day, with "24:00:00" as the
        // upper bound so that every time up to "23:59:59" compares as smaller.
        String time1 = DateUtil.formatDate(date) + " 00:00:00";
        String time2 = DateUtil.formatDate(date) + " 24:00:00";
        String sql = "";
        // The bounds use strict > and <, so a row stamped exactly "00:00:00" on that day is
        // excluded. Results are sorted by temperaTime. In the else branch every row of the type
        // comes back with no time window or ordering. SQLite matches column names regardless of
        // case, so ScanType refers to scanType.
        if (date != null) {
            sql = "select  * from tmsCloudchamberTable where ScanType=? and scanTime>'" + time1 + "' and scanTime<'"
                    + time2 + "' order by temperaTime";
        } else {
            sql = "select  * from tmsCloudchamberTable where ScanType=?";
        }
        try {
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{type});
            while (cursor.moveToNext()) {
                bean = new CloudchamberdbModle();
                bean.setScanType(cursor.getString(cursor.getColumnIndex("scanType")));
                bean.setBillCode(cursor.getString(cursor.getColumnIndex("billCode")));
                bean.setBoxCode(cursor.getString(cursor.getColumnIndex("boxCode")));
                bean.setAcceptStation(cursor.getString(cursor.getColumnIndex("acceptStation")));
                bean.setGkNumber(cursor.getString(cursor.getColumnIndex("gkNumber")));
                bean.setTotalNumber(cursor.getString(cursor.getColumnIndex("totalNumber")));
                bean.setScanNumber(cursor.getString(cursor.getColumnIndex("scanNumber")));
                bean.setCheckBox(cursor.getInt(cursor.getColumnIndex("checkBox")));
                bean.setSpare1(cursor.getString(cursor.getColumnIndex("spare1")));
                bean.setSpare2(cursor.getString(cursor.getColumnIndex("spare2")));
                bean.setTemperaTime(cursor.getString(cursor.getColumnIndex("temperaTime")));
                bean.setUploadTime(cursor.getString(cursor.getColumnIndex("uploadTime")));
                bean.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                bean.setTempera(cursor.getString(cursor.getColumnIndex("tempera")));
                bean.setUpload(cursor.getString(cursor.getColumnIndex("upload")));
                list.add(bean);
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * 根据时间date段获取
     */
    public synchronized List<CloudchamberdbModle> getByTimeslot(String date1, String date2, String type) {
        Cursor cursor = null;
        CloudchamberdbModle bean = null;
        List<CloudchamberdbModle> list = new ArrayList<CloudchamberdbModle>();
        String sql = "";
        // Unlike getByTime, both ends are inclusive and are bound as arguments. They compare as
        // text, so date1 and date2 must use the same pattern as scanTime, for example ending in
        // "23:59:59" to cover the end of a day.
        sql = "select  * from tmsCloudchamberTable where ScanType=? and scanTime>=? and scanTime<=? order by temperaTime";

        try {
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{type, date1, date2});
            while (cursor.moveToNext()) {
                bean = new CloudchamberdbModle();
                bean.setScanType(cursor.getString(cursor.getColumnIndex("scanType")));
                bean.setBillCode(cursor.getString(cursor.getColumnIndex("billCode")));
                bean.setBoxCode(cursor.getString(cursor.getColumnIndex("boxCode")));
                bean.setAcceptStation(cursor.getString(cursor.getColumnIndex("acceptStation")));
                bean.setGkNumber(cursor.getString(cursor.getColumnIndex("gkNumber")));
                bean.setTotalNumber(cursor.getString(cursor.getColumnIndex("totalNumber")));
                bean.setScanNumber(cursor.getString(cursor.getColumnIndex("scanNumber")));
                bean.setCheckBox(cursor.getInt(cursor.getColumnIndex("checkBox")));
                bean.setSpare1(cursor.getString(cursor.getColumnIndex("spare1")));
                bean.setSpare2(cursor.getString(cursor.getColumnIndex("spare2")));
                bean.setTemperaTime(cursor.getString(cursor.getColumnIndex("temperaTime")));
                bean.setUploadTime(cursor.getString(cursor.getColumnIndex("uploadTime")));
                bean.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                bean.setTempera(cursor.getString(cursor.getColumnIndex("tempera")));
                bean.setUpload(cursor.getString(cursor.getColumnIndex("upload")));
                list.add(bean);
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * 根据运单号、boxcode和扫描类型更新数据
     */
    public synchronized boolean updateData(CloudchamberdbModle cBean) {
        // Matches rows by billCode, boxCode and scanType. acceptStation, gkNumber and scanTime are
        // left unchanged, and a model with no matching row changes nothing yet still returns true.
        boolean flag = false;
        try {
            // Nine SET values come first, then three WHERE values, and the array must follow that
            // same order.
            DBTool.getDatabase().execSQL(
                    "UPDATE tmsCloudchamberTable SET totalNumber=?,scanNumber=?,checkBox=?,spare1=?,spare2=?,temperaTime=?,uploadTime=?,tempera=?,upload=? WHERE billCode = ? and boxCode=? and scanType=? ",
                    new Object[]{cBean.getTotalNumber(), cBean.getScanNumber(), cBean.getCheckBox(),
                            cBean.getSpare1(), cBean.getSpare2(), cBean.getTemperaTime(), cBean.getUploadTime(),
                            cBean.getTempera(), cBean.getUpload(), cBean.getBillCode(), cBean.getBoxCode(), cBean.getScanType()});
            flag = true;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        }
        return flag;
    }


    /**
     * 统计采集过温度但未上传数据的扫描件数之和，出错时返回0
     */
    public synchronized int getNotuploadCount() {
        // Adds up scanNumber over rows with tempera "1" and upload "0". Empty or null values are
        // skipped, so scanNumber values "3", "" and "5" give 8.
        int sum = 0;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("select * from tmsCloudchamberTable where tempera=? and upload=?", new String[]{"1", "0"});
            while (cursor.moveToNext()) {
                String scanNumber = cursor.getString(cursor.getColumnIndex("scanNumber"));
                if (!TextUtils.isEmpty(scanNumber)) {
                    // A non-numeric value, or one beyond int range, makes parseInt throw. The
                    // catch then resets sum to 0, discarding the partial total, so "3" and "x"
                    // give 0. Sums that pass int range wrap around.
                    sum = sum + Integer.parseInt(scanNumber);
                }
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            sum = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sum;
    }


    /**
     * 查看运单 未勾选且采集过温度的数据是否存在已上传的
     */
    public synchronized boolean isBillAllupload(String billcode, String type) {
        // Returns true when at least one row for the bill and scan type has checkBox "0", tempera
        // "1" and upload "1", meaning an unticked, temperature-recorded row has been uploaded. It
        // returns false when no such row exists or when the query fails.
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(
                    "SELECT count(*) FROM tmsCloudchamberTable where billCode=? and checkBox=? and tempera=? and scanType=? and upload=?",
                    new String[]{billcode, "0", "1", type, "1"});
            // Reads the single count(*) row; the catch leaves flag false.
            int count = 0;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                flag = true;
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }


}
