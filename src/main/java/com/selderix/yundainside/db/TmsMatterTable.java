/*
 * Stores scanned material records in tmsMatterTable and reads them back by box, by time window and
 * by day, and derives per-scan-type totals from them. Rows enter through insert and leave through
 * the delete methods, and each reader maps every row into a MatterDbModle field by field. The
 * statistics methods first count rows grouped by ScanType for a window. Then, for each type found,
 * they run a second count limited to state 1 and pair both numbers in a PerformanceStatisDBModel.
 * Time filters compare scanTime as text, so stored times must use the yyyy-MM-dd HH:mm:ss layout
 * for the ranges to select the intended rows.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.MatterDbModle;
import com.selderix.yundainside.model.db.PerformanceStatisDBModel;
import com.selderix.yundainside.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All database access goes through DBTool.getDatabase(), and the synchronized methods serialize on
 * this instance.
 */
public class TmsMatterTable {

    /**
     * Writes the whole list in one transaction. If any row fails, endTransaction runs without
     * setTransactionSuccessful, so none of the rows are kept and false is returned. A null list
     * commits an empty transaction and returns true.
     */
    public synchronized boolean insert(List<MatterDbModle> datas) {
        boolean result = true;
        try {
            DBTool.getDatabase().beginTransactionNonExclusive();

            if (datas != null)
                for (MatterDbModle data : datas) {
                    DBTool.getDatabase().execSQL(
                            "insert into tmsMatterTable(ScanType,orderNo,bill,materialCode,materialTitle,boxCode,wareHouse,state,scanTime) values(?,?,?,?,?,?,?,?,?)",
                            new Object[]{data.getScanType(), data.getOrder_no(), data.getBill(), data.getMaterial_code(), data.getMaterial_title(), data.getBoxCode(), data.getWareHouse(), data.getState(), data.getScanTime()});
                }

            DBTool.getDatabase().setTransactionSuccessful();

        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptTable.insert]", e.getMessage());
            result = false;
        } finally {
            // Runs on both success and failure, so the transaction opened above is always closed.
            DBTool.getDatabase().endTransaction();
        }

        return result;
    }

    public synchronized boolean deleteAll() {
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsMatterTable");
            return true;
        } catch (Exception e) {
            MyLog.log("[tmsMatterTable.deleteAll]", e.getMessage());
            return false;
        }
    }

    /**
     * Removes every row matching the scan type, order and state together. It returns true even
     * when nothing matched, because execSQL reports no affected-row count.
     */
    public synchronized boolean deleteByOrder(String order, int state, int scanType) {
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsMatterTable where ScanType=? and orderNo=? and state=?", new Object[]{scanType, order, state});
            return true;
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptTable.deleteAll]", e.getMessage());
            return false;
        }
    }

    /**
     * Same as deleteByOrder, narrowed further to one boxCode.
     */
    public synchronized boolean deleteByBoxCode(String order, String boxCode, int state, int scanType) {
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsMatterTable where ScanType=? and boxCode=? and orderNo=? and state=?", new Object[]{scanType, boxCode, order, state});
            return true;
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptTable.deleteAll]", e.getMessage());
            return false;
        }
    }

    /**
     * Purges rows whose Scantime sorts before a cutoff computed by DateUtil.diffDate from the
     * current time and preDate. The cutoff is formatted with seconds so that the text comparison
     * lines up field by field with stored times. Failures are swallowed and nothing is reported to
     * the caller.
     */
    public void delete(int preDate) {
        try {
            Date date = new Date();
            Date preday = DateUtil.diffDate(date, preDate);
            String temp = DateUtil.format(preday, "yyyy-MM-dd HH:mm:ss");
            DBTool.getDatabase().execSQL("delete from tmsMatterTable where Scantime<'" + temp + "'");
        } catch (Exception e) {

        }
    }

    /**
     * Returns all rows of one box in the given scan type and state. On an error, the rows read so
     * far are returned, possibly none. The list is never null, and the cursor is closed in
     * finally.
     */
    public synchronized List<MatterDbModle> getByBox(int scanType, String boxCode, int state) {
        List<MatterDbModle> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM tmsMatterTable WHERE ScanType=? and boxCode= ? AND state = ?";
            // Numeric arguments are turned into strings because rawQuery only accepts String
            // selection arguments.
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scanType + "", boxCode, state + ""});
            while (cursor.moveToNext()) {
                MatterDbModle order = new MatterDbModle();
                order.setState(cursor.getInt(cursor.getColumnIndex("state")));
                order.setWareHouse(cursor.getString(cursor.getColumnIndex("wareHouse")));
                order.setMaterial_code(cursor.getString(cursor.getColumnIndex("materialCode")));
                order.setMaterial_title(cursor.getString(cursor.getColumnIndex("materialTitle")));
                order.setBoxCode(cursor.getString(cursor.getColumnIndex("boxCode")));
                order.setOrder_no(cursor.getString(cursor.getColumnIndex("orderNo")));
                order.setScanType(cursor.getInt(cursor.getColumnIndex("ScanType")));
                order.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                order.setBill(cursor.getString(cursor.getColumnIndex("bill")));
                result.add(order);
            }
        } catch (Exception e) {
            MyLog.log("[tmsMatterTable.getByBox]", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * starttime and endtime are inclusive bounds compared as text against scanTime, and the rows
     * come back oldest first because of the order by clause.
     */
    public synchronized List<MatterDbModle> getByTimeslot(int scanType, String starttime, String endtime) {
        List<MatterDbModle> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select  * from tmsMatterTable where ScanType=? and scanTime>=? and scanTime<=? order by scanTime";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scanType + "", starttime, endtime});

            while (cursor.moveToNext()) {
                MatterDbModle order = new MatterDbModle();
                order.setState(cursor.getInt(cursor.getColumnIndex("state")));
                order.setWareHouse(cursor.getString(cursor.getColumnIndex("wareHouse")));
                order.setMaterial_code(cursor.getString(cursor.getColumnIndex("materialCode")));
                order.setMaterial_title(cursor.getString(cursor.getColumnIndex("materialTitle")));
                order.setBoxCode(cursor.getString(cursor.getColumnIndex("boxCode")));
                order.setOrder_no(cursor.getString(cursor.getColumnIndex("orderNo")));
                order.setScanType(cursor.getInt(cursor.getColumnIndex("ScanType")));
                order.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                order.setBill(cursor.getString(cursor.getColumnIndex("bill")));
                result.add(order);
            }
        } catch (Exception e) {
            MyLog.log("[tmsMatterTable.getByBox]", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public synchronized List<MatterDbModle> getByTime(int scanType, Date date) {
        List<MatterDbModle> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The day is bracketed from 00:00:00 to 24:00:00. Because the bounds are compared as
            // text, 24:00:00 sorts after every 23:xx:xx time of the same date, so the whole day,
            // including its last second, is included.
            String startTime = DateUtil.formatDate(date) + " 00:00:00";
            String endTime = DateUtil.formatDate(date) + " 24:00:00";
            String sql = "select  * from tmsMatterTable where ScanType=? and scanTime>='" + startTime + "' and scanTime<='" + endTime + "' order by scanTime";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scanType + ""});

            while (cursor.moveToNext()) {
                MatterDbModle order = new MatterDbModle();
                order.setState(cursor.getInt(cursor.getColumnIndex("state")));
                order.setWareHouse(cursor.getString(cursor.getColumnIndex("wareHouse")));
                order.setMaterial_code(cursor.getString(cursor.getColumnIndex("materialCode")));
                order.setMaterial_title(cursor.getString(cursor.getColumnIndex("materialTitle")));
                order.setBoxCode(cursor.getString(cursor.getColumnIndex("boxCode")));
                order.setOrder_no(cursor.getString(cursor.getColumnIndex("orderNo")));
                order.setScanType(cursor.getInt(cursor.getColumnIndex("ScanType")));
                order.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                order.setBill(cursor.getString(cursor.getColumnIndex("bill")));
                result.add(order);
            }
        } catch (Exception e) {
            MyLog.log("[tmsMatterTable.getByBox]", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Counts all rows per ScanType for one calendar day, using 00:00:00 and 23:59:59 as inclusive
     * text bounds. It returns an empty map when no rows fall in the day and null when the query
     * fails, and getPerfomanceStatis relies on null to tell the two apart.
     */
    public Map<Integer, Long> getCountsGroupByScanType(Date currentDate) {
        Map<Integer, Long> result = new HashMap<>();
        Cursor cursor = null;
        try {

            String startTime = DateUtil.formatDate(currentDate) + " 00:00:00";
            String endTime = DateUtil.formatDate(currentDate) + " 23:59:59";
            String sql = "SELECT ScanType, Count(1) as ScanedCount FROM tmsMatterTable  WHERE (ScanTime >= ? and ScanTime <= ?) GROUP BY ScanType";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{startTime, endTime});
            while (cursor.moveToNext()) {
                // Columns are read by position following the SELECT order: 0 is ScanType and 1 is
                // the count.
                Integer key = cursor.getInt(0);
                Long value = cursor.getLong(1);

                result.put(key, value);
            }
        } catch (Exception e) {
            MyLog.log("[getCountsGroupByScanType]", e.getMessage());
            result = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Same grouping as getCountsGroupByScanType but over caller-supplied inclusive bounds, with
     * the same empty-map and null results.
     */
    public Map<Integer, Long> getTimeslotCountsGroupByScanType(String startTime, String endTime) {
        Map<Integer, Long> result = new HashMap<>();
        Cursor cursor = null;
        try {


            String sql = "SELECT ScanType, Count(1) as ScanedCount FROM tmsMatterTable  WHERE (ScanTime >= ? and ScanTime <= ?) GROUP BY ScanType";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{startTime, endTime});
            while (cursor.moveToNext()) {
                Integer key = cursor.getInt(0);
                Long value = cursor.getLong(1);

                result.put(key, value);
            }
        } catch (Exception e) {
            MyLog.log("[getCountsGroupByScanType]", e.getMessage());
            result = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Builds one statistics entry per scan type seen on the given day, pairing the total row count
     * with the count of rows in state 1. It returns null only if the grouped count fails. Each
     * type costs one extra query, and a failed per-type query gives an upload count of -1 instead
     * of dropping the entry. Entry order follows HashMap iteration, not scan type.
     */
    public List<PerformanceStatisDBModel> getPerfomanceStatis(Date currentDate) {
        List<PerformanceStatisDBModel> result = null;

        Map<Integer, Long> counts = getCountsGroupByScanType(currentDate);
        if (counts != null) {
            result = new LinkedList<>();

            for (Integer key : counts.keySet()) {
                Long allCount = counts.get(key);
                long uploadCount = getUploadCount(key, currentDate);

                PerformanceStatisDBModel model = new PerformanceStatisDBModel(key, allCount, uploadCount);
                result.add(model);
            }
        }
        return result;
    }

    /**
     * Time-window counterpart of getPerfomanceStatis, with the same null and -1 handling.
     */
    public List<PerformanceStatisDBModel> getTimeslotPerfomanceStatis(String startTime, String endTime) {
        List<PerformanceStatisDBModel> result = null;

        Map<Integer, Long> counts = getTimeslotCountsGroupByScanType(startTime, endTime);
        if (counts != null) {
            result = new LinkedList<>();

            for (Integer key : counts.keySet()) {
                Long allCount = counts.get(key);
                long uploadCount = getTimeslotUploadCount(key, startTime, endTime);

                PerformanceStatisDBModel model = new PerformanceStatisDBModel(key, allCount, uploadCount);
                result.add(model);
            }
        }
        return result;
    }

    /**
     * Counts rows of one scan type on the given day whose state is 1, and returns -1 if the query
     * throws. COUNT without GROUP BY yields exactly one row, so moveToFirst normally succeeds and
     * the result is 0 when nothing matches.
     */
    public long getUploadCount(int scanType, Date date) {
        long result = -1;
        Cursor cursor = null;
        try {
            String startTime = DateUtil.formatDate(date) + " 00:00:00";
            String endTime = DateUtil.formatDate(date) + " 23:59:59";
            String sql = "SELECT Count(1) FROM tmsMatterTable WHERE ScanType = ?  AND ScanTime >= ? and ScanTime <= ? AND state = 1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scanType), startTime, endTime});

            if (cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
        } catch (Exception e) {
            MyLog.log("[getUploadCount]", e.getMessage());
            result = -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Same count as getUploadCount, over explicit inclusive time bounds instead of a whole day.
     */
    public long getTimeslotUploadCount(int scanType, String startTime, String endTime) {
        long result = -1;
        Cursor cursor = null;
        try {


            String sql = "SELECT Count(1) FROM tmsMatterTable WHERE ScanType = ?  AND ScanTime >= ? and ScanTime <= ? AND state = 1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scanType), startTime, endTime});

            if (cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
        } catch (Exception e) {
            MyLog.log("[getUploadCount]", e.getMessage());
            result = -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * True when at least one row matches all four keys. A query error is logged and reported as
     * false, the same result as no match.
     */
    public synchronized boolean isExist(int scanType, String orderCode, String boxCode, int state) {
        boolean result = false;
        int mCount = 0;

        Cursor cursor = null;
        try {
            String strSql = "select count(*) from tmsMatterTable where ScanType = ? AND orderNo=? AND boxCode=? AND state=?";
            cursor = DBTool.getDatabase().rawQuery(strSql, new String[]{scanType + "", orderCode, boxCode, state + ""});
            if (cursor.moveToFirst()) {
                mCount = cursor.getInt(0);
            }
            if (mCount > 0)
                result = true;
        } catch (Exception e) {
            result = false;
            MyLog.log("[isExist]", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
}
