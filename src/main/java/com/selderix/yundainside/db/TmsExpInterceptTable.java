/*
 * Keeps intercept records in tmsExpInterceptTable with bill code, type and UDF. Unlike the
 * UDF-scoped table, its queries, deletes and counts run over the whole table and match on bill
 * code alone. Records are added one at a time or as a transactional batch using plain inserts, so
 * the same bill code can be stored more than once. Instance methods are synchronized on the
 * object, while isExist is synchronized on the class. Errors are logged through MyLog and turned
 * into false, null, a partial list or -1.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.ExpInterceptEntity;

import java.util.ArrayList;
import java.util.List;

public class TmsExpInterceptTable {

    /**
     * Single insert outside any transaction; if the statement throws, nothing is written and false
     * is returned.
     */
    public synchronized boolean insert(ExpInterceptEntity ent) {
        try {
            DBTool.getDatabase()
                    .execSQL("insert into tmsExpInterceptTable(billCode,type,UDF) values(?,?,?)",
                            new Object[]{ent.getBillCode(), ent.getType(), ent.getUDF()});
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptTable.insert]", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Batch form: all inserts commit together, or if any throws, endTransaction rolls them all
     * back and false is returned. Nothing is deleted first, so a bill code already present gains
     * another row. The caller's list is cleared on every path, and a null list returns true.
     */
    public synchronized boolean insert(List<ExpInterceptEntity> list) {
        boolean flag = true;
        try {
            DBTool.getDatabase().beginTransactionNonExclusive();
            if (list != null) {
                for (ExpInterceptEntity item : list) {
                    DBTool.getDatabase().execSQL(
                            "insert into tmsExpInterceptTable(billCode,type,UDF) values(?,?,?)",
                            new Object[] { item.getBillCode(), item.getType(),item.getUDF() });
                }
            }
            DBTool.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptTable.insert]", e.getMessage());
        } finally {
            DBTool.getDatabase().endTransaction();
            if (list != null) {
                list.clear();
            }
        }
        return flag;
    }

    /**
     * Empties the table for every UDF value.
     */
    public synchronized boolean deleteAll() {
        boolean flag = true;
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsExpInterceptTable");
        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptTable.deleteAll]", e.getMessage());
        }
        return flag;
    }

    /**
     * Deletes every row with the bill code, including duplicates from repeated inserts and rows
     * under any UDF.
     */
    public synchronized boolean deleteByCode(String billCode) {
        boolean flag = true;
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsExpInterceptTable where billCode=?",
                    new String[] { billCode });
        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptTable.deleteAll]", e.getMessage());
        }
        return flag;
    }

    /**
     * Pages in id order over the whole table, with size and offset concatenated as numbers. For
     * example, offset 0 with size 50 returns the first 50 rows, and offset 50 returns the next 50.
     * A null or empty UDF comes back as an empty string, and on a read error the rows gathered so
     * far are returned.
     */
    public List<ExpInterceptEntity> getAll( int offset, int size) {
        List<ExpInterceptEntity> list = new ArrayList<ExpInterceptEntity>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(
                    "SELECT * FROM tmsExpInterceptTable order by id" + " limit " + size + " offset " + offset,
                    null);
            while (cursor.moveToNext()) {
                ExpInterceptEntity item = new ExpInterceptEntity();
                item.setBillCode(cursor.getString(cursor.getColumnIndex("billCode")));
                item.setType(cursor.getString(cursor.getColumnIndex("type")));
                String udfString = cursor.getString(cursor.getColumnIndex("UDF"));
                if (udfString != null && !udfString.equals("")) {
                    item.setUDF(udfString);
                } else {
                    item.setUDF("");
                }
                list.add(item);
            }
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptTable.getAll]", e.getMessage());
        } finally {
            if( null != cursor ){
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns true when at least one row has the bill code. The return inside the catch still runs
     * the finally block, so the cursor is closed before false is returned.
     */
    public static synchronized boolean isExist(String no) {
        boolean res = false;
        Cursor cursor = null;
        int countNum = 0;
        try {
            cursor = DBTool.getDatabase().rawQuery(
                    "select count(*) from tmsExpInterceptTable where billCode = ?",
                    new String[] { no });
            if (cursor.moveToFirst()) {
                countNum = cursor.getInt(0);
            }
            if (countNum > 0) {
                res = true;
            } else {
                res = false;
            }
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptTable.isExist]", e.getMessage());
            return false;
        } finally {
            if( null != cursor ){
                cursor.close();
            }
        }
        return res;
    }

    /**
     * When the bill code occurs in several rows, only the first row the query yields is returned;
     * no match or an error gives null. Fields are not trimmed here, so NULL columns stay null,
     * except UDF, which becomes an empty string.
     */
    public synchronized ExpInterceptEntity getByBillNo( String no) {
        ExpInterceptEntity item = null;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(
                    "select * from tmsExpInterceptTable where billCode = ?", new String[] { no });
            if (cursor.moveToFirst()) {
                // only handed out once every field has been read
                ExpInterceptEntity result = new ExpInterceptEntity();
                result.setBillCode(cursor.getString(cursor.getColumnIndex("billCode")));
                result.setType(cursor.getString(cursor.getColumnIndex("type")));

                String udfString = cursor.getString(cursor.getColumnIndex("UDF"));
                if (udfString != null && !udfString.equals("")) {
                    result.setUDF(udfString);
                } else {
                    result.setUDF("");
                }
                item = result;
            }
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptTable.isExist]", e.getMessage());
        } finally {
            if( null != cursor ){
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Returns the row count, 0 for an empty table, and -1 only when the query throws.
     */
    public synchronized int selectCount() {
        Cursor cursor= null;
        try {
            cursor= DBTool.getDatabase().rawQuery("select count(*) from tmsExpInterceptTable ",
                                 null);

            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptTable.selectCount]", e.getMessage());
        } finally {
            if( null != cursor ){
                cursor.close();
            }
        }

        return -1;
    }

}
