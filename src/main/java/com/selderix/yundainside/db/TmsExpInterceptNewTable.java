/*
 * Stores intercept records in tmsExpInterceptNewTable, where each row is in practice keyed by the
 * pair of bill code and UDF. Batch insert replaces any row with the same pair inside one
 * transaction. The read, delete and count methods filter on UDF, so each UDF value behaves as its
 * own partition; only isExist looks at bill code across all UDF values. Most methods are
 * synchronized on the instance, but isExist is static and locks the class object, so it does not
 * exclude the others. Failures are logged through MyLog and come back as false, null, a partial
 * list or -1 rather than as exceptions.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;

import java.util.ArrayList;
import java.util.List;

public class TmsExpInterceptNewTable {

    /**
     * Runs every delete and insert in one transaction. If any statement throws,
     * setTransactionSuccessful is skipped, endTransaction rolls the whole batch back, and the
     * method returns false. A null list commits an empty transaction and returns true. The
     * caller's list is emptied on every path, success or failure, so it cannot be reused after the
     * call.
     */
    public synchronized boolean insert(List<ExpInterceptNewEntity> list) {
        boolean flag = true;
        try {
            DBTool.getDatabase().beginTransactionNonExclusive();
            if (list != null) {
                for (ExpInterceptNewEntity item : list) {
                    // A record replaces the row held under the same bill code and UDF.
                    DBTool.getDatabase().execSQL("DELETE FROM tmsExpInterceptNewTable WHERE billCode=? AND UDF=?",
                            new Object[] { item.getBillCode(), item.getUDF() });
                    // Each item's delete runs before its insert, so two items in one list with the
                    // same bill code and UDF leave only the later one.
                    DBTool.getDatabase().execSQL(
                            "insert into tmsExpInterceptNewTable(billCode,type,custom_1,custom_2,custom_3,UDF) values(?,?,?,?,?,?)",
                            new Object[] { item.getBillCode(), item.getType(), item.getCustom_1(), item.getCustom_2(),item.getCustom_3(),item.getUDF() });
                }
            }
            DBTool.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptNewTable.insert]", e.getMessage());
        } finally {
            DBTool.getDatabase().endTransaction();
            if (list != null) {
                list.clear();
            }
        }
        return flag;
    }

    /**
     * Removes only the rows of the given UDF; rows under other UDF values stay.
     */
    public synchronized boolean deleteAll(String UDF) {
        boolean flag = true;
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsExpInterceptNewTable WHERE UDF =?",
                new  String[]{UDF});
        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptNewTable.deleteAll]", e.getMessage());
        }
        return flag;
    }

    /**
     * Both columns must match, so the same bill code stored under another UDF is kept.
     */
    public synchronized boolean deleteByCode(String billCode, String UDF) {
        boolean flag = true;
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsExpInterceptNewTable where billCode=? AND UDF=?",
                    new String[] { billCode, UDF });
        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptNewTable.deleteAll]", e.getMessage());
        }
        return flag;
    }

    /**
     * Pages through one UDF's rows in id order, so repeated calls with size 10 and offsets 0, 10
     * and 20 return disjoint pages; for example, offset 20 with size 10 yields the 21st to 30th
     * rows. Size and offset are ints concatenated into the SQL, while UDF is bound as an argument.
     * If reading fails midway, the rows read so far are returned.
     */
    public List<ExpInterceptNewEntity> getAll(int offset, int size, String UDF) {
        List<ExpInterceptNewEntity> list = new ArrayList<ExpInterceptNewEntity>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(
                    "SELECT * FROM tmsExpInterceptNewTable WHERE UDF=? order by id" + " limit " + size + " offset " + offset,
                    new String[]{UDF});
            while (cursor.moveToNext()) {
                ExpInterceptNewEntity item = new ExpInterceptNewEntity();
                item.setBillCode(cursor.getString(cursor.getColumnIndex("billCode")));
                item.setType(cursor.getString(cursor.getColumnIndex("type")));
                item.setCustom_1(cursor.getString(cursor.getColumnIndex("custom_1")));
                item.setCustom_2(cursor.getString(cursor.getColumnIndex("custom_2")));
                item.setCustom_3(cursor.getString(cursor.getColumnIndex("custom_3")));
                String udf = cursor.getString(cursor.getColumnIndex("UDF"));
                // A null or empty UDF column comes back as an empty string, so callers never get
                // null from this field.
                if (udf != null && !udf.equals("")) {
                    item.setUDF(udf);
                } else {
                    item.setUDF("");
                }
                list.add(item);
            }
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptNewTable.getAll]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Counts rows with this bill code under any UDF, so it returns true if any partition holds the
     * code. Any error yields false.
     */
    public static synchronized boolean isExist(String no) {
        boolean res = false;
        Cursor cursor = null;
        int countNum = 0;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(*) from tmsExpInterceptNewTable where billCode = ?", new String[] { no });
            if (cursor.moveToFirst()) {
                countNum = cursor.getInt(0);
            }
            if (countNum > 0) {
                res = true;
            } else {
                res = false;
            }
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptNewTable.isExist]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Returns the first row that matches both bill code and UDF, with every text field trimmed, or
     * null when none matches. Because trim is called directly on each column value, a NULL in any
     * column throws; the catch logs it and the method also returns null.
     */
    public synchronized ExpInterceptNewEntity getByBillNo(String no, String udf) {
        ExpInterceptNewEntity item = null;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("select * from tmsExpInterceptNewTable where billCode = ? and UDF=?", new String[] { no, udf});
            if (cursor.moveToFirst()) {
                // only handed out once every field has been read
                ExpInterceptNewEntity result = new ExpInterceptNewEntity();
                result.setBillCode(
                        cursor.getString(cursor.getColumnIndex("billCode")).trim());
                result.setType(cursor.getString(cursor.getColumnIndex("type")).trim());
                result.setCustom_1(cursor.getString(cursor.getColumnIndex("custom_1")).trim());
                result.setCustom_2(cursor.getString(cursor.getColumnIndex("custom_2")).trim());
                result.setCustom_3(cursor.getString(cursor.getColumnIndex("custom_3")).trim());
                String udfResult = cursor.getString(cursor.getColumnIndex("UDF")).trim();
                if (udfResult != null && !udfResult.equals("")) {
                    result.setUDF(udfResult);
                } else {
                    result.setUDF("");
                }
                item = result;
            }
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptNewTable.isExist]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Returns the number of rows for the UDF: 0 when there are none, and -1 only when the query
     * fails. This lets callers tell an empty partition from an error.
     */
    public synchronized int selectCount( String UDF ) {
        Cursor cursor= null;

        try {
            cursor= DBTool.getDatabase().rawQuery("select count(*) from tmsExpInterceptNewTable WHERE UDF=?",
                    new String[]{UDF});
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptNewTable.selectCount]", e.getMessage());
        } finally {
            if( null != cursor ){
                cursor.close();
            }
        }

        return -1;
    }
}
