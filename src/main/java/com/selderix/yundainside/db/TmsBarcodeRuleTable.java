/*
 * Stores and reads barcode rule rows in tmsBarcodeRuleTable, each giving an order type, an order
 * length, a section, a check length and a check rule. getInstance hands out a lazily created
 * shared instance, whose write and count methods are synchronized on that instance. Bulk loads go
 * through insert inside one transaction, and deleteAll empties the table. The two read methods
 * build models either for one orderLength or for all rows, both in id order. Read and count
 * failures are logged and answered with a partial list or -1, while insert failures are rethrown.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.BarcodeRuleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 条码规则表数据库操作类
 */
public class TmsBarcodeRuleTable {

    /**
     * Created on the first call of getInstance and returned by every later call.
     */
    private static TmsBarcodeRuleTable table;

    /**
     * 功能描述：获取单例对象<br>
     *
     * @return <br>
     */
    public static TmsBarcodeRuleTable getInstance() {
        if (table == null) {
            table = new TmsBarcodeRuleTable();
        }
        return table;
    }

    /**
     * 功能描述：插入多条数据<br>
     *
     * @param list <br>
     */
    public synchronized void insert(List<BarcodeRuleModel> list) {
        // Failures, including a null list, are logged and passed on to the caller.
        try {
            // A non-exclusive transaction lets readers continue while the rows are written, and
            // the whole batch commits together or not at all.
            DBTool.getDatabase().beginTransactionNonExclusive();
            String sql = "insert into tmsBarcodeRuleTable(" +
                    "orderType," +
                    "orderLength," +
                    "section," +
                    "checkLength," +
                    "checkRule" +
                    ") values(?,?,?,?,?)";
            for (BarcodeRuleModel model : list) {
                DBTool.getDatabase().execSQL(sql, new Object[]{
                        model.getOrderType(),
                        model.getOrderLength(),
                        model.getSection(),
                        model.getCheckLength(),
                        model.getCheckRule()
                });
            }
            // Without this mark, endTransaction in the finally block rolls back every row inserted
            // in this call.
            DBTool.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.log("[insert]", e.getMessage());
            throw e;
        } finally {
            DBTool.getDatabase().endTransaction();
            if (list != null) {
                // The caller's list is emptied after every call, whether or not the insert
                // succeeded, so callers must not reuse it.
                list.clear();
            }
        }
    }

    /**
     * 功能描述：删除所有记录<br>
     */
    public synchronized boolean deleteAll() {
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsBarcodeRuleTable");
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
            // false means the DELETE did not run, so the table still holds its earlier rules.
            return false;
        }
        return true;
    }

    /**
     * 调用者：根据长度获取规则
     */
    public List<BarcodeRuleModel> getAll(String len) {
        List<BarcodeRuleModel> list = new ArrayList<>();
        Cursor cur = null;
        try {
            // len is bound as text against orderLength, so passing "12" returns only the rules
            // whose orderLength is "12".
            String sql = "SELECT * FROM tmsBarcodeRuleTable WHERE orderLength = ? order by id";
            cur = DBTool.getDatabase().rawQuery(sql, new String[]{len});
            while (cur.moveToNext()) {
                // Columns are found by name, so the column order of SELECT * does not matter. A
                // missing column makes getString fail, which ends the loop and returns the rows
                // built before it.
                BarcodeRuleModel model = new BarcodeRuleModel();
                //条码类型
                model.setOrderType(cur.getString(cur.getColumnIndex("orderType")));
                //条码长度
                model.setOrderLength(cur.getString(cur.getColumnIndex("orderLength")));
                //截取范围
                model.setSection(cur.getString(cur.getColumnIndex("section")));
                // 校验截取范围长度
                model.setCheckLength(cur.getString(cur.getColumnIndex("checkLength")));
                //校验截取规则
                model.setCheckRule(cur.getString(cur.getColumnIndex("checkRule")));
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
     * 调用者：获取所有
     */
    public List<BarcodeRuleModel> getAll2() {
        // This uses the same mapping as getAll but without the length filter, and on failure it
        // returns the rows read before the error.
        List<BarcodeRuleModel> list = new ArrayList<>();
        Cursor cur = null;
        try {
            String sql = "SELECT * FROM tmsBarcodeRuleTable order by id";
            cur = DBTool.getDatabase().rawQuery(sql, null);
            while (cur.moveToNext()) {
                BarcodeRuleModel model = new BarcodeRuleModel();
                //条码类型
                model.setOrderType(cur.getString(cur.getColumnIndex("orderType")));
                //条码长度
                model.setOrderLength(cur.getString(cur.getColumnIndex("orderLength")));
                //截取范围
                model.setSection(cur.getString(cur.getColumnIndex("section")));
                // 校验截取范围长度
                model.setCheckLength(cur.getString(cur.getColumnIndex("checkLength")));
                //校验截取规则
                model.setCheckRule(cur.getString(cur.getColumnIndex("checkRule")));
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
     * 功能描述：获得数据表行数<br>
     */
    public synchronized int getCount() {
        Cursor c = null;
        try {
            String sql = "select count(*) from tmsBarcodeRuleTable ";
            c = DBTool.getDatabase().rawQuery(sql, null);
            // count(*) always gives one row, so -1 here or after a logged exception means the
            // count could not be read, while an empty table gives 0.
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
