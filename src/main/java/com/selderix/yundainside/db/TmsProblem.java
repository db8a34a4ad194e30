/*
 * Stores problem-type rows in the tmsProblemType table and reads them back as ProblemDbModel
 * objects, going through the database returned by DBTool.getDatabase() in every method. insert,
 * deleteAll and selectCount let SQL errors reach the caller. The three readers catch errors, log
 * them through MyLog and return null. A refill is a deleteAll followed by one insert per item, and
 * nothing here groups those calls into a transaction.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.ProblemDbModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

public class TmsProblem {
    public void insert(ProblemDbModel item) throws Exception {
        // Binds id, code, name and type to the ID, ProblemCode, ProblemDesc and ProblemType
        // columns in that order, and the readers below depend on this layout.
        DBTool.getDatabase().execSQL("insert into tmsProblemType(ID,ProblemCode,ProblemDesc,ProblemType) values(?,?,?,?)", new Object[]{item.getId(),item.getCode(),item.getName(),item.getType()});

    }

    public void deleteAll() throws Exception {
        DBTool.getDatabase().execSQL("DELETE FROM tmsProblemType");
    }

    public List<ProblemDbModel> getAll() {
        Cursor cursor = null;
        List<ProblemDbModel> list = new ArrayList<ProblemDbModel>();
        try {
            // Only three columns are read, so the returned models carry no ID, and rows come back
            // in ID order.
            cursor = DBTool.getDatabase().rawQuery("SELECT ProblemCode,ProblemDesc,ProblemType FROM tmsProblemType order by ID", null);
            while (cursor.moveToNext()) {
                ProblemDbModel problemDbModel = new ProblemDbModel();
                problemDbModel.setCode(cursor.getString(0));
                problemDbModel.setName(cursor.getString(1));
                problemDbModel.setType(cursor.getString(2));
                list.add(problemDbModel);
            }
            // An empty table gives an empty list, and null is returned only when the query or a
            // read throws.
            return list;
        } catch (Exception e) {
            MyLog.log("[getAllOrderByProblemCode]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public List<ProblemDbModel> getAllByProblemType(String ProblemType) {
        Cursor cursor = null;
        List<ProblemDbModel> list = new ArrayList<ProblemDbModel>();
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsProblemType WHERE ProblemType = ?", new String[]{ProblemType});

            while (cursor.moveToNext()) {
                // SELECT * is read by position, so the four values reach the constructor in the
                // table's column order: ID, ProblemCode, ProblemDesc, ProblemType.
                ProblemDbModel entry = new ProblemDbModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                list.add(entry);
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询问题类型总数
     *
     * @return 问题类型总数
     * @throws Exception
     */
    public int selectCount() throws Exception {
        String selectSql = "select count(1) from tmsProblemType ";
        Cursor cursor = DBTool.getDatabase().rawQuery(selectSql, null);
        int count = 0;
        if (cursor != null) {
            // A count query yields one row; if none is read, the method reports 0.
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        }
        cursor.close();
        return count;
    }

    public ProblemDbModel getModelByCode(String ProblemCode) {
        Cursor cursor = null;
        ProblemDbModel entry = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsProblemType WHERE ProblemCode = ?", new String[]{ProblemCode});
            // If several rows share the code, only the first is used. No match returns null, the
            // same as a failed query.
            if (cursor.moveToFirst()) {
                entry = new ProblemDbModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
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
}
