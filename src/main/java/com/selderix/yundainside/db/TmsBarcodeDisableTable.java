/*
 * Keeps ranges of unusable barcode numbers in one local table, each range a start and end number
 * with a status and a udf value. Bulk loading goes through a single transaction; afterwards
 * callers can page through the ranges by id, count them, or ask which ranges contain a given
 * barcode. Lookups report failure in different ways: null from the full and paged listings, an
 * empty list from the containment query, and -1 from the count. deleteAll is the one method that
 * lets an error reach the caller.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.BarcodeDisableModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地不可用条码号码段对应的数据库操作
 */
public class TmsBarcodeDisableTable {

	/**
	 * 批量新增不可用条码号段, 完成后清空传入列表
	 * @param barcodeList
	 */
	public synchronized void insert(List<BarcodeDisableModel> barcodeList) {
		try {
			// All inserts share one transaction. If any of them throws, setTransactionSuccessful
			// is skipped and endTransaction rolls back every row of this batch. A null list
			// commits an empty transaction.
			DBTool.getDatabase().beginTransactionNonExclusive();
			if (barcodeList != null) {
				for(BarcodeDisableModel barcode : barcodeList){
					DBTool.getDatabase().execSQL("insert into "
									+ "tmsBarcodeDisableTable"
									+ " (" + "startNumber"
									+ "," + "endNumber"
									+ "," + "status"
									+ "," + "udf"
									+ ") values(?,?,?,?)",
							new Object[] { barcode.getStartNumber(),
									barcode.getEndNumber(),
									barcode.getStatus(),
									barcode.getUdf() });
				}
			}
			DBTool.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage()) ;
		} finally {
			DBTool.getDatabase().endTransaction();
			// The caller's list is emptied whether or not the batch was committed, so it can't be
			// reused to retry after a failure.
			if (barcodeList != null) barcodeList.clear();
		}
	}

	/**
	 * 删除全部
	 */
	public void deleteAll() {
		// Unlike the other methods, an error here is neither caught nor logged and propagates to
		// the caller.
		DBTool.getDatabase().execSQL("DELETE FROM tmsBarcodeDisableTable");
	}

	/**
	 * 全部不可用条码号码段, 按 id 排序; 出错时返回 null
	 */
	public List<BarcodeDisableModel> getAllOrderById() {
		Cursor cursor = null;
		List<BarcodeDisableModel> allBarcode = new ArrayList<>();
		try {
			String sql = "SELECT * FROM tmsBarcodeDisableTable order by id";
			cursor = DBTool.getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BarcodeDisableModel barcode = new BarcodeDisableModel();
				barcode.setStartNumber(cursor.getString(cursor.getColumnIndex("startNumber")));
				barcode.setEndNumber(cursor.getString(cursor.getColumnIndex("endNumber")));
				barcode.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				barcode.setUdf(cursor.getString(cursor.getColumnIndex("udf")));
				allBarcode.add(barcode);
			}
			// Returning inside try still runs finally, so the cursor is closed. The null at the
			// end is reached only after an exception, which lets callers tell a failure from an
			// empty table.
			return allBarcode;
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage()) ;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

    /**
     * 分页获取不可用条码号码段
     * @param offset 查询偏移量
     * @param limit 每页限制数
     */
	public List<BarcodeDisableModel> getAll(int offset, int limit) {
		Cursor cursor = null;
		// Arguments come offset first, the reverse of TmsBarcodeCheck.getAll(limit, offset). For
		// example, getAll(40, 20) skips the first 40 ranges by id and returns up to 20.
		String sql = "SELECT * FROM tmsBarcodeDisableTable order by id limit " + limit + " offset "+offset;
		List<BarcodeDisableModel> allBarcode = new ArrayList<>();
		try {
			cursor = DBTool.getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BarcodeDisableModel barcode = new BarcodeDisableModel();
				barcode.setStartNumber(cursor.getString(cursor.getColumnIndex("startNumber")));
				barcode.setEndNumber(cursor.getString(cursor.getColumnIndex("endNumber")));
				barcode.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				barcode.setUdf(cursor.getString(cursor.getColumnIndex("udf")));
				allBarcode.add(barcode);
			}
			return allBarcode;
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage()) ;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 包含该条码的不可用条码号码段
	 * @param barcode
	 */
	public List<BarcodeDisableModel> getDataBetween(String barcode) {
		Cursor cursor = null;
		List<BarcodeDisableModel> backList = new ArrayList<>();
		try {
			String sql = "SELECT * FROM tmsBarcodeDisableTable"
					+" where ?>= startNumber and ?<=endNumber";
			cursor = DBTool.getDatabase().rawQuery(sql, new String[]{barcode,barcode});
			while (cursor.moveToNext()) {
				BarcodeDisableModel model = new BarcodeDisableModel();
				model.setStartNumber(cursor.getString(cursor.getColumnIndex("startNumber")));
				model.setEndNumber(cursor.getString(cursor.getColumnIndex("endNumber")));
				model.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				model.setUdf(cursor.getString(cursor.getColumnIndex("udf")));
				backList.add(model);
			}
		} catch (Exception e) {
			MyLog.log("[TmsBarcodeDisable.getDataBetween]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return  backList;
	}

    /**
     * 获取不可用条码号码段总数
     */
    public int getCount() {
        // -1 means the query failed, while an empty table gives 0.
        int count = -1;
		Cursor c = null;
        try {
            c = DBTool.getDatabase().rawQuery("select count(*) from tmsBarcodeDisableTable ", null);
            if (c.moveToNext()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage()) ;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
}
