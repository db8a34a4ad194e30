/*
 * Manages siteCode and udf pairs in tmsSiteIsDistributionTable as SiteIsDistributionDBModel
 * objects, with single and batch inserts, a full delete, full and paged reads, a count and an
 * existence check. The single insert and deleteAll pass SQL errors to the caller. The other
 * methods catch errors, log the class and method name through MyLog, and answer with null, -1 or
 * false instead. A batch insert clears the list it is given.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.SiteIsDistributionDBModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

public class TmsSiteIsDistribution {
    public void insert(SiteIsDistributionDBModel item) {
        // No transaction is opened here, so a loop of these calls commits each row on its own.
        DBTool.getDatabase().execSQL("insert into tmsSiteIsDistributionTable (siteCode,udf) values(?,?)", new Object[]{item.getSiteCode(), item.getUdf()});
    }

    public void insert(List<SiteIsDistributionDBModel> list) {
        try {
            // All rows share one transaction. An exception skips setTransactionSuccessful, so
            // endTransaction discards every row of the batch, and the caller learns of it only
            // through the log.
            DBTool.getDatabase().beginTransactionNonExclusive();
            if (list != null) {
                for (SiteIsDistributionDBModel entry : list) {
                    DBTool.getDatabase().execSQL("insert into tmsSiteIsDistributionTable (siteCode,udf) values(?,?)", new Object[]{entry.getSiteCode(), entry.getUdf()});
                }
            }
            DBTool.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            DBTool.getDatabase().endTransaction();
            if (list != null) {
                // The caller's list is emptied even after a rollback.
                list.clear();
            }
        }
    }

    /**
     * 删除表中所有数据
     */
    public void deleteAll() {
        DBTool.getDatabase().execSQL("DELETE FROM tmsSiteIsDistributionTable");
    }

    /***
     * 按ID排序查询所有网点
     *
     * @return
     */
    public List<SiteIsDistributionDBModel> getAllOrderById() {
        Cursor cursor = null;
        List<SiteIsDistributionDBModel> list = new ArrayList<SiteIsDistributionDBModel>();
        try {
            // Columns are named explicitly, so index 0 is siteCode and index 1 is udf regardless
            // of the table layout.
            cursor = DBTool.getDatabase().rawQuery("SELECT siteCode,udf FROM tmsSiteIsDistributionTable order by id", null);
            while (cursor.moveToNext()) {
                SiteIsDistributionDBModel entry = new SiteIsDistributionDBModel();
                entry.setSiteCode(cursor.getString(0));
                entry.setUdf(cursor.getString(1));
                list.add(entry);
            }
            // An empty table gives an empty list, and null signals only a failure.
            return list;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取 分页 数据
     *
     * @param pageIndex
     * @param pageSize
     * @return
     */
    public List<SiteIsDistributionDBModel> getAll(int pageIndex, int pageSize) {
        // The offset is a row count: pageIndex 0 with pageSize 50 gives the first 50 rows by id,
        // and the next page needs pageIndex 50.
        String sql = "SELECT siteCode,udf FROM tmsSiteIsDistributionTable order by id limit " + pageSize + " offset " + pageIndex;
        Cursor cursor = null;
        List<SiteIsDistributionDBModel> list = new ArrayList<SiteIsDistributionDBModel>();
        try {
            cursor = DBTool.getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                SiteIsDistributionDBModel entry = new SiteIsDistributionDBModel();
                entry.setSiteCode(cursor.getString(0));
                entry.setUdf(cursor.getString(1));
                list.add(entry);
            }
            return list;
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public int getCount() {
        Cursor cursor = null;
        // Stays -1 if the query throws, so callers can tell a failure from an empty table's 0.
        int count = -1;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(*) from tmsSiteIsDistributionTable ", null);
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
     * 是否存在
     *
     * @param siteCode
     * @return
     */
    public boolean isExist(String siteCode) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String sql = "select count(1) from tmsSiteIsDistributionTable where siteCode=?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{siteCode});
            int count = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            // Any count above zero reports true, including duplicates of the same siteCode, and a
            // failed query reports false.
            if (count > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            MyLog.log("[isScanned]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }
}
