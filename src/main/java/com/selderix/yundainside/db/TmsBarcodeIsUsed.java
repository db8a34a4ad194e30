/*
 * Reads and writes rows of tmsBarcodeIsUsedTable, where each row holds a code, a state and a udf
 * value, through the shared database from DBTool. Rows are added one at a time with insert and
 * cleared together with deleteAll. They are read back in id order or as a count. The two boolean
 * checks count the rows for one code that have state 1 or state 0, and each method opens and
 * closes its own cursor, so nothing is kept between calls.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.BarcodeIsUsedDBModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * barcodeIsUsed表的增删改查操作
 * <p/>
 */
public class TmsBarcodeIsUsed {

    /**
     * 功能描述：插入单条数据<br>
     *
     * @param model <br>
     */
    public void insert(BarcodeIsUsedDBModel model) {
        // The model's values are bound in column order, and errors from execSQL are not caught
        // here, so they reach the caller.
        String sql = "insert into tmsBarcodeIsUsedTable (code,state,udf) values(?,?,?)";
        SQLiteDatabase db = DBTool.getDatabase();
        db.execSQL(sql, new Object[]{model.getCode(), model.getState(), model.getUdf()});
    }

    /**
     * 功能描述：删除所有记录<br>
     */
    public void deleteAll() {
        SQLiteDatabase db = DBTool.getDatabase();
        String sql = "DELETE FROM tmsBarcodeIsUsedTable";
        db.execSQL(sql);
    }

    /**
     * 功能描述：获取所有表内容<br>
     *
     * @return <br>
     */
    public List<BarcodeIsUsedDBModel> getAllOrderById() {
        // The result is an empty list when the table is empty, but null when the query fails, so
        // callers must handle both cases.
        Cursor cursor = null;
        List<BarcodeIsUsedDBModel> dataList = new ArrayList<>();
        try {
            SQLiteDatabase db = DBTool.getDatabase();
            String sql = "SELECT code,state,udf FROM tmsBarcodeIsUsedTable order by id";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                BarcodeIsUsedDBModel model = new BarcodeIsUsedDBModel();
                model.setCode(cursor.getString(0));
                model.setState(cursor.getString(1));
                model.setUdf(cursor.getString(2));
                dataList.add(model);
            }
            return dataList;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            // On any failure the error is logged and null is returned instead of the rows read so
            // far.
            return null;
        } finally {
            if (null != cursor) cursor.close();

        }
    }

    /**
     * 功能描述：获得数据表行数<br>
     *
     * @return <br>
     */
    public int getCount() {
        Cursor cursor = null;
        // -1 is left only when the read fails. count(*) always yields one row, so a readable empty
        // table gives 0, and three rows give 3.
        int count = -1;
        try {
            String sql = "select count(*) from tmsBarcodeIsUsedTable ";
            cursor = DBTool.getDatabase().rawQuery(sql, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 调用者：获取当前权限tmsBarcodeIsUsed表
     */
    public boolean getJurisdictionById(int textIntId) {
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBTool.getDatabase();
            // code is compared with the decimal text of textIntId (42 becomes "42"), and only rows
            // with state 1 are counted.
            String sql = "SELECT count(*) FROM tmsBarcodeIsUsedTable where code=? and state=1";
            cur = db.rawQuery(sql, new String[]{"" + textIntId});
            int result = 0;
            // count(*) yields a single row, so after the loop result holds that count.
            while (cur.moveToNext()) {
                result = cur.getInt(0);
            }
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            MyLog.log("[tmsFunctionTable.getAll]", e.getMessage());
            // A failed query counts as a match here, so the caller sees true on errors;
            // getJurisdictionById1 returns false in the same case.
            return true;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return false;
    }

    /**
     * 调用者：获取当前权限tmsBarcodeIsUsed表
     */
    public boolean getJurisdictionById1(int textIntId) {
        boolean result = false;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBTool.getDatabase();
            // This is the same lookup as getJurisdictionById but for state 0, and it stays false
            // when the query fails.
            String sql = "SELECT count(*) FROM tmsBarcodeIsUsedTable where code=? and state=0";
            cur = db.rawQuery(sql, new String[]{"" + textIntId});
            int result1 = 0;
            while (cur.moveToNext()) {
                result1 = cur.getInt(0);
            }
            if (result1 > 0) {
                result = true;
            }
        } catch (Exception e) {
            MyLog.log("[tmsFunctionTable.getAll]", e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }
}
