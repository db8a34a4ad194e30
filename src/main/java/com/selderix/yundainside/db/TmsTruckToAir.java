/*
 * Stores distributionCenter, airCode, state and udf rows in tmsTruckToAirTable and maps them to
 * TruckToAirDBModel objects. insert and deleteAll let SQL errors reach the caller. The readers log
 * the class and method name through MyLog and return null or -1 instead. Each reader locates
 * columns by name, so reads do not depend on column position.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.TruckToAirDBModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

public class TmsTruckToAir {
    public void insert(TruckToAirDBModel item) {
        // Runs outside any transaction and binds the four model values in the listed column order.
        DBTool.getDatabase().execSQL("insert into tmsTruckToAirTable (distributionCenter,airCode,state,udf) values(?,?,?,?)", new Object[]{item.getDistributionCenter(), item.getAirCode(), item.getState(), item.getUdf()});

    }

    /**
     * 删除表中所有数据
     */
    public void deleteAll() {
        DBTool.getDatabase().execSQL("DELETE FROM tmsTruckToAirTable");
    }

    /***
     * 按ID排序查询所有数据
     *
     * @return
     */
    public List<TruckToAirDBModel> getAllOrderById() {
        Cursor cursor = null;
        List<TruckToAirDBModel> list = new ArrayList<TruckToAirDBModel>();
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTruckToAirTable order by id", null);
            while (cursor.moveToNext()) {
                TruckToAirDBModel entry = new TruckToAirDBModel();
                entry.setDistributionCenter(cursor.getString(cursor.getColumnIndex("distributionCenter")));
                entry.setAirCode(cursor.getString(cursor.getColumnIndex("airCode")));
                entry.setState(cursor.getString(cursor.getColumnIndex("state")));
                entry.setUdf(cursor.getString(cursor.getColumnIndex("udf")));
                list.add(entry);
            }
            // An empty table gives an empty list, and null is returned only when the query or a
            // read fails.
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
     * 根据分拨中心查询
     *
     * @param distributionCenter
     * @return
     */
    public TruckToAirDBModel getModelByCenter(String distributionCenter) {
        TruckToAirDBModel entry = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM tmsTruckToAirTable where distributionCenter=?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{distributionCenter});
            // If several rows share the center, only the first one returned is mapped. No match
            // and a failure both give null.
            if (cursor.moveToFirst()) {
                entry = new TruckToAirDBModel();
                entry.setDistributionCenter(cursor.getString(cursor.getColumnIndex("distributionCenter")));
                entry.setAirCode(cursor.getString(cursor.getColumnIndex("airCode")));
                entry.setState(cursor.getString(cursor.getColumnIndex("state")));
                entry.setUdf(cursor.getString(cursor.getColumnIndex("udf")));
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    public int getCount() {
        Cursor cursor = null;
        // Stays -1 when the query throws, unlike an empty table, which gives 0.
        int count = -1;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(*) from tmsTruckToAirTable ", null);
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
}
