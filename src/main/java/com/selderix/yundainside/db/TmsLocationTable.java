/*
 * Keeps recorded latitude and longitude points in tmsLocationTable through DBTool's shared
 * database. insert appends a point, getAll reads every stored row back, getCount reports how many
 * there are, and deleteAll empties the table.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.LocationDbModle;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存位置信息表
 */

public class TmsLocationTable {

    public void insert(LocationDbModle locationDbModle) throws Exception {
        // Only latitude and longitude come from the model. highitude and udf are always written as
        // empty strings, so getAll reads them back empty for rows added here.
        DBTool.getDatabase().execSQL("insert into tmsLocationTable(latitude,longitude,highitude,udf) values(?,?,?,?)",
                new Object[]{
                        locationDbModle.getLatitude(),
                        locationDbModle.getLongitude(),
                        "",
                        ""});
    }

    public void deleteAll() {
        DBTool.getDatabase().execSQL("DELETE FROM tmsLocationTable");
    }

    /**
     * Builds one model per row and looks columns up by name. It returns an empty list for an empty
     * table but null if the query fails.
     */
    public List<LocationDbModle> getAll() {

        List<LocationDbModle> models = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsLocationTable", null);
            while (cursor.moveToNext()) {
                LocationDbModle model = new LocationDbModle();
                model.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                model.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                model.setHightitude(cursor.getString(cursor.getColumnIndex("highitude")));
                model.setUdf(cursor.getString(cursor.getColumnIndex("udf")));
                models.add(model);
            }
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return models;
    }

    /**
     * Returns the row count, or -1 when the query fails, so callers can tell a failure apart from
     * an empty table's 0.
     */
    public int getCount() {
        int count = -1;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(1) from tmsLocationTable ", null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            MyLog.log("[getCount]", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }
}
