/*
 * Keeps a station-to-route lookup in tmsPkgRouteTable. insert loads rows in one transaction,
 * getRoute finds the row for a station, getAll lists every row and selectCount reports how many
 * are stored. Every text column is trimmed on read, so padding stored by insert comes back without
 * surrounding spaces.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.PkgRouteDbModel;

import java.util.ArrayList;
import java.util.List;

public class TmsPkgRouteTable {

    /**
     * Inserts all rows in one transaction, which is rolled back on any failure. The caller's list
     * is emptied in finally whether or not the insert succeeded, so it cannot be reused for a
     * retry afterwards.
     */
    public synchronized boolean insert(List<PkgRouteDbModel> datas) {
        boolean result = true;
        try {
            DBTool.getDatabase().beginTransactionNonExclusive();

            if (datas != null)
                for (PkgRouteDbModel data : datas) {
                    DBTool.getDatabase().execSQL(
                            "insert into tmsPkgRouteTable(station,route,custom_1,custom_2) values(?,?,?,?)",
                            new Object[]{data.getStation(), data.getRoute(), data.getCustom_1(), data.getCustom_2()});
                }

            DBTool.getDatabase().setTransactionSuccessful();

        } catch (Exception e) {
            MyLog.log("[insert]", e.getMessage());
            result = false;
        } finally {
            DBTool.getDatabase().endTransaction();
            if (datas != null)
                datas.clear();
        }

        return result;
    }

    /**
     * Empties the table; true only means the statement did not throw.
     */
    public synchronized boolean deleteAll() {
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsPkgRouteTable");
            return true;
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
            return false;
        }
    }

    /**
     * Each string column is trimmed, so a null value throws inside the loop. The exception is
     * logged and the rows read before it are returned.
     */
    public List<PkgRouteDbModel> getAll() {
        List<PkgRouteDbModel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM tmsPkgRouteTable";
            cursor = DBTool.getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                PkgRouteDbModel item = new PkgRouteDbModel();
                item.setStation(cursor.getString(cursor.getColumnIndex("station")).trim());
                item.setRoute(cursor.getString(cursor.getColumnIndex("route")).trim());
                item.setCustom_1(cursor.getString(cursor.getColumnIndex("custom_1")).trim());
                item.setCustom_2(cursor.getString(cursor.getColumnIndex("custom_2")).trim());
                result.add(item);
            }
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Matches the station text exactly and returns only the first matching row. The result is null
     * when no row matches or the read fails.
     */
    public synchronized PkgRouteDbModel getRoute(String site) {
        PkgRouteDbModel result = null;
        Cursor cursor = null;
        try {
            String sql = "select * from tmsPkgRouteTable where station = ?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{site});
            if (cursor.moveToFirst()) {
                result = new PkgRouteDbModel();
                result.setStation(cursor.getString(cursor.getColumnIndex("station")).trim());
                result.setRoute(cursor.getString(cursor.getColumnIndex("route")).trim());
                result.setCustom_1(cursor.getString(cursor.getColumnIndex("custom_1")).trim());
                result.setCustom_2(cursor.getString(cursor.getColumnIndex("custom_2")).trim());
            }
        } catch (Exception e) {
            MyLog.log("[getbyType]", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Returns the count straight from inside try, and finally still closes the cursor. A result of
     * -1 means the query failed.
     */
    public synchronized int selectCount() {
        int result = -1;

        Cursor cursor = null;
        try {
            String strSql = "select count(*) from tmsPkgRouteTable ";
            cursor = DBTool.getDatabase().rawQuery(strSql, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
            MyLog.log("[selectCount]", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
}
