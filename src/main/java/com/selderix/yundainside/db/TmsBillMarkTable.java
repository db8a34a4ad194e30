/*
 * Manages tmsBillMarkTipsTable, whose tip rows are looked up by type and scanType and carry a
 * priority, a tips type, two custom fields and the tip text. insert loads a batch in one
 * transaction and reports success as a boolean, and deleteAll clears the table. getAll reads every
 * row ordered by scanType, getMarkTips picks a single row for one type and scanType pair, and
 * selectCount returns the row count. Every method except getAll is synchronized on the instance,
 * and each read trims every string it loads.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.BillMarkTipsDbModle;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：TmsBillMarkTable运单标记提示表数据库操作类
 */
public class TmsBillMarkTable {

    /**
     * 功能描述：插入多条数据<br>
     *
     * @param list <br>
     */
    public synchronized boolean insert(List<BillMarkTipsDbModle> list) {
        try {
            DBTool.getDatabase().beginTransactionNonExclusive();
            String sql = "insert into tmsBillMarkTipsTable(" +
                    "priority," +
                    "type," +
                    "tipsType," +
                    "scanType," +
                    "custom_1," +
                    "custom_2," +
                    "tips" +
                    ") values(?,?,?,?,?,?,?)";
            // A null list is skipped, so the empty transaction still commits and the method
            // returns true.
            if (list != null) {
                for (BillMarkTipsDbModle model : list) {
                    DBTool.getDatabase().execSQL(sql, new Object[]{
                            model.getPriority(),
                            model.getType(),
                            model.getTipsType(),
                            model.getScanType(),
                            model.getCustom_1(),
                            model.getCustom_2(),
                            model.getTips()
                    });
                }
            }
            // Marks the batch for commit; if any insert throws first, endTransaction rolls back
            // every row of this call and false is returned.
            DBTool.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.log("[insert]", e.getMessage());
            return false;
        } finally {
            DBTool.getDatabase().endTransaction();
            if (list != null) {
                // The caller's list is emptied on success and on failure alike, so it cannot be
                // reused after the call.
                list.clear();
            }
        }
        return true;
    }

    /**
     * 功能描述：删除所有记录<br>
     */
    public synchronized boolean deleteAll() {
        try {
            String sql = "DELETE FROM tmsBillMarkTipsTable";
            DBTool.getDatabase().execSQL(sql);
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 功能描述：获取所有表内容<br>
     *
     * @return <br>
     */
    public List<BillMarkTipsDbModle> getAll() {
        List<BillMarkTipsDbModle> list = new ArrayList<>();
        Cursor cur = null;
        try {
            // Rows come back sorted by scanType, not in the order they were inserted.
            String sql = "SELECT * FROM tmsBillMarkTipsTable order by scanType";
            cur = DBTool.getDatabase().rawQuery(sql, null);
            while (cur.moveToNext()) {
                BillMarkTipsDbModle model = new BillMarkTipsDbModle();
                // Each value is trimmed, and a NULL column makes trim throw. That stops the loop,
                // so the list is returned with only the rows built before it.
                model.setPriority(cur.getString(cur.getColumnIndex("priority")).trim());
                model.setType(cur.getString(cur.getColumnIndex("type")).trim());
                model.setTipsType(cur.getString(cur.getColumnIndex("tipsType")).trim());
                model.setScanType(cur.getString(cur.getColumnIndex("scanType")).trim());
                model.setCustom_1(cur.getString(cur.getColumnIndex("custom_1")).trim());
                model.setCustom_2(cur.getString(cur.getColumnIndex("custom_2")).trim());
                model.setTips(cur.getString(cur.getColumnIndex("tips")).trim());
                list.add(model);
            }
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * 调用者: 获取单个type+scanType
     */
    public synchronized BillMarkTipsDbModle getMarkTips(String type, String scanType) {
        BillMarkTipsDbModle model = null;
        Cursor cur = null;
        try {
            // Of the rows matching both values, only the first by priority order is read.
            String sql = "select * from tmsBillMarkTipsTable where type = ? and scanType = ? ORDER BY priority limit 1";
            cur = DBTool.getDatabase().rawQuery(sql, new String[]{type, scanType});
            if (cur.moveToFirst()) {
                // The model is created before its fields are set, so if a NULL column makes trim
                // throw, a partly filled model is still returned. With no match or a failed query
                // the result is null.
                model = new BillMarkTipsDbModle();
                model.setPriority(cur.getString(cur.getColumnIndex("priority")).trim());
                model.setType(cur.getString(cur.getColumnIndex("type")).trim());
                model.setTipsType(cur.getString(cur.getColumnIndex("tipsType")).trim());
                model.setScanType(cur.getString(cur.getColumnIndex("scanType")).trim());
                model.setCustom_1(cur.getString(cur.getColumnIndex("custom_1")).trim());
                model.setCustom_2(cur.getString(cur.getColumnIndex("custom_2")).trim());
                model.setTips(cur.getString(cur.getColumnIndex("tips")).trim());
            }
        } catch (Exception e) {
            MyLog.log("[getbyType]", e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return model;
    }

    /**
     * 功能描述：获得数据表行数<br>
     */
    public synchronized int selectCount() {
        Cursor c = null;
        try {

            String sql = "select count(*) from tmsBillMarkTipsTable ";
            c = DBTool.getDatabase().rawQuery(sql, null);
            // count(*) returns one row, so -1 here or after a logged exception signals a failed
            // read, while an empty table gives 0.
            if (!c.moveToNext()) {
                return -1;
            }
            return c.getInt(0);
        } catch (Exception e) {
            MyLog.log("[selectCount]", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }
}
