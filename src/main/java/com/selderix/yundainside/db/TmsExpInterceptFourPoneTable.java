package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.ExpInterceptEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 四号点拦截（发件方）
 *
 */
public class TmsExpInterceptFourPoneTable {

    /**
     * 插入单条拦截记录
     *
     * @param model
     * @return 是否插入成功
     */
    public synchronized boolean insert(ExpInterceptEntity model) {
        // A single insert runs without a transaction; failure returns false instead of throwing.
        boolean flag = false;
        try {
            String sql = "insert into tmsExpInterceptFourPOneTable(billCode,type,UDF) values(?,?,?)";
            DBTool.getDatabase().execSQL(sql,
                    new Object[]{model.getBillCode(), model.getType(), model.getUDF()});
            flag = true;
        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptFourPOneTable.insert]", e.getMessage());
        }
        return flag;
    }

    /**
     * 批量插入到 tmsExpInterceptFourPOneTable表中，完成后清空传入的集合
     *
     * @param list
     */
    public synchronized boolean insert(List<ExpInterceptEntity> list) {
        boolean flag = false;
        try {
            // Starts in IMMEDIATE mode, so the write lock is taken before the first insert rather
            // than during it.
            DBTool.getDatabase().beginTransactionNonExclusive();
            String sql;
            if (list != null) {
                for (ExpInterceptEntity model : list) {
                    sql = "insert into tmsExpInterceptFourPOneTable(billCode,type,UDF) values(?,?,?)";
                    DBTool.getDatabase().execSQL(sql, new Object[]{model.getBillCode(), model.getType(),
                            model.getUDF()});
                }
            }
            DBTool.getDatabase().setTransactionSuccessful();
            // Set only after every row has been inserted; any failure skips it, endTransaction
            // rolls back the whole batch, and false is returned.
            flag = true;
        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptFourPOneTable.insert]", e.getMessage());
        } finally {
            DBTool.getDatabase().endTransaction();
            // Cleared whether the batch committed or rolled back, so the caller cannot resubmit
            // the same list.
            if (list != null) {
                list.clear();
            }
        }
        return flag;
    }

    /**
     * 删除表中的所有数据
     *
     * @return 是否删除成功
     */
    public synchronized boolean deleteAll() {
        boolean flag = false;
        try {
            String sql = "DELETE FROM tmsExpInterceptFourPOneTable";
            DBTool.getDatabase().execSQL(sql);
            flag = true;
        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptFourPOneTable.deleteAll]", e.getMessage());
        }

        return flag;
    }

    /**
     * 根据订单号删除
     *
     * @param code
     * @return 是否删除成功
     */
    public synchronized boolean deleteByCode(String code) {
        boolean flag = false;
        // Removes every row with this billCode. true means no exception was thrown, not that a row
        // was found.
        try {
            String sql = "DELETE FROM tmsExpInterceptFourPOneTable where billCode=?";
            DBTool.getDatabase().execSQL(sql, new String[]{code});
            flag = true;
        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptFourPOneTable.deleteAll]", e.getMessage());
        }

        return flag;
    }

    /**
     * 分页获取ExpInterceptEntity
     *
     * @param pageindex 偏移量
     * @param pageSize 要查询的行数
     * @return 查询失败时返回已读取的部分
     */
    public List<ExpInterceptEntity> getAll(int pageindex, int pageSize) {
        List<ExpInterceptEntity> list = new ArrayList<ExpInterceptEntity>();
        Cursor cursor = null;
        try {

            // pageindex is a row offset: with pageSize 50 the second page needs pageindex 50.
            // Ordering by id keeps pages stable.
            String sql = "SELECT * FROM tmsExpInterceptFourPOneTable order by id limit " + pageSize + " offset " + pageindex;
            cursor = DBTool.getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ExpInterceptEntity model = new ExpInterceptEntity();
                // Columns are looked up by name, so this mapping does not depend on the table's
                // column order.
                model.setBillCode(cursor.getString(cursor.getColumnIndex("billCode")));
                model.setType(cursor.getString(cursor.getColumnIndex("type")));
                String udf = cursor.getString(cursor.getColumnIndex("UDF"));
                // Both null and empty UDF become "", so callers never receive a null UDF.
                if (udf != null && !udf.equals("")) {
                    model.setUDF(udf);
                } else {
                    model.setUDF("");
                }
                list.add(model);
            }

        } catch (Exception e) {
            // This method does not return null on failure, unlike the other getAll methods. Rows
            // read before the error are returned, so a short list can mean either a failure or the
            // last page.
            MyLog.log("[tmsExpInterceptFourPOneTable.getAll]", e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据单号查询是否存在
     *
     * @param billCode 订单号
     * @return 是否存在，查询失败时为false
     */
    public synchronized static boolean isExist(String billCode) {
        // static synchronized locks on the class object, not an instance. It does not exclude
        // concurrent calls to the synchronized instance methods, which lock on this.
        boolean flag = false;
        int count = 0;
        Cursor cursor = null;
        try {
            String sql = "select count(*) from tmsExpInterceptFourPOneTable where billCode = ?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{billCode});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            // Any number of matching rows counts as existing. A query failure also gives false,
            // the same as "not found".
            if (count > 0) {
                flag = true;
            }

        } catch (Exception e) {
            flag = false;
            MyLog.log("[tmsExpInterceptFourPOneTable.isExist]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * 根据订单号查询订单
     *
     * @param billNo
     * @return 未找到或查询失败时为null
     */
    public synchronized ExpInterceptEntity getByBillNo(String billNo) {
        ExpInterceptEntity model = null;
        Cursor cursor = null;
        try {
            String sql = "select * from tmsExpInterceptFourPOneTable where billCode = ?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{billNo});
            // If billCode occurs more than once, only the first row returned is read.
            if (cursor.moveToFirst()) {

                model = new ExpInterceptEntity();
                model.setBillCode(cursor.getString(cursor.getColumnIndex("billCode")));
                model.setType(cursor.getString(cursor.getColumnIndex("type")));
                String udf = cursor.getString(cursor.getColumnIndex("UDF"));
                if (udf != null && !udf.equals("")) {
                    model.setUDF(udf);
                } else {
                    model.setUDF("");
                }
            }

        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptFourPOneTable.isExist]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * 查询tmsExpInterceptFourPOneTable 表记录数
     *
     * @return -1 查询失败
     */
    public synchronized int selectCount() {
        // count(*) on an empty table gives 0, so -1 remains only when the query throws.
        int count = -1;
        Cursor cursor = null;
        try {
            String sql = "select count(*) from tmsExpInterceptFourPOneTable ";
            cursor = DBTool.getDatabase().rawQuery(sql, null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }

        } catch (Exception e) {
            MyLog.log("[tmsExpInterceptFourPOneTable.selectCount]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

}
