/*
 * Keeps a list of site values in tmsRecordSiteTable, with a batch insert, a full delete, full and
 * paged reads into RecordDataEntry objects, an existence check and a count. Failures are caught
 * and logged here, and callers see them only as false, -1 or a shorter list. The insert,
 * deleteAll, isExist and selectCount methods are synchronized on the table object, while the two
 * reads are not.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.RecordDataEntry;

import java.util.ArrayList;
import java.util.List;

public class TmsRecordSiteTable {
    public synchronized boolean insert(List<RecordDataEntry> list) {
        boolean bRes = true;
        try {
            // The batch runs in one transaction. setTransactionSuccessful is reached only after
            // every insert, so a failing row makes endTransaction roll back all rows and the
            // method returns false.
            DBTool.getDatabase().beginTransactionNonExclusive();
            if (list != null) {
                for (RecordDataEntry tmsEntrySorting : list) {
                    // Only the entry's filing site is stored; type, the three custom columns and
                    // UDF are always written as empty strings.
                    DBTool.getDatabase().execSQL("insert into tmsRecordSiteTable(site,type,custom_1,custom_2,custom_3,UDF) values(?,?,?,?,?,?)", new Object[]{tmsEntrySorting.getFilingWd(), "", "", "", "", ""});
                }
            }
            DBTool.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.log("[tmsRecordSiteTable.insert]", e.getMessage());
            bRes = false;
        } finally {
            DBTool.getDatabase().endTransaction();
            if (list != null) {
                // The caller's list is emptied whether or not the insert succeeded, so it cannot
                // be reused afterwards.
                list.clear();
            }
        }
        return bRes;
    }

    public synchronized boolean deleteAll() {
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsRecordSiteTable");
        } catch (Exception e) {
            MyLog.log("[tmsRecordSiteTable.deleteAll]", e.getMessage());
            return false;
        }
        return true;
    }

    /***
     * 查询所有挂号网点
     *
     * @return
     */
    public List<RecordDataEntry> getAll() {
        Cursor cursor = null;
        List<RecordDataEntry> list = new ArrayList<RecordDataEntry>();
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsRecordSiteTable order by id", null);
            while (cursor.moveToNext()) {
                RecordDataEntry entry = new RecordDataEntry();
                // The site column is looked up by name, so this read does not depend on column
                // order, and only site is copied into each entry.
                entry.setFilingWd(cursor.getString(cursor.getColumnIndex("site")));
                list.add(entry);
            }
        } catch (Exception e) {
            MyLog.log("[tmsRecordSiteTable.getAll]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // On a query failure the rows read so far are returned, never null.
        return list;
    }

    /***
     * 查询所有挂号网点
     *
     * @return
     */
    public List<RecordDataEntry> getAll(int pageIndex, int pageSize) {
        Cursor cursor = null;
        List<RecordDataEntry> list = new ArrayList<RecordDataEntry>();
        try {
            // pageIndex is used directly as a row offset, not a page number, so pageIndex 20 with
            // pageSize 10 returns rows 21 to 30 in id order.
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsRecordSiteTable order by id limit " + pageSize + " offset " + pageIndex, null);
            while (cursor.moveToNext()) {
                RecordDataEntry entry = new RecordDataEntry();
                entry.setFilingWd(cursor.getString(cursor.getColumnIndex("site")));
                list.add(entry);
            }
        } catch (Exception e) {
            MyLog.log("[tmsRecordSiteTable.getAll]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 判断挂号网点是否存在
     *
     * @param site
     * @return 是否存在
     */
    public synchronized boolean isExist(String site) {
        boolean isExist = false;
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(*) from tmsRecordSiteTable where site = ?", new String[]{site});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            MyLog.log("[tmsRecordSiteTable.isExist]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A failed query leaves count at 0, so errors are reported as the site not existing.
        if (count > 0) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 查询挂号网点总数
     *
     * @return 数量
     */
    public synchronized int selectCount() {
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(*) from tmsRecordSiteTable", null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            MyLog.log("[tmsRecordSiteTable.selectCount]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query fails or yields no row, so -1 separates an error from an empty
        // table's 0.
        return -1;
    }
}
