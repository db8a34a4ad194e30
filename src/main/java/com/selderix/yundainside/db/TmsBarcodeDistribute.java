/*
 * Keeps ranges of assigned barcode numbers in one local table, each with a start and end number, a
 * start and end time and a udf value. Ranges are added one at a time or in a transactional batch.
 * For existence checks and deletion a range is identified by its exact pair of start and end
 * number, and ranges can also be searched for those containing a given barcode. Both inserts and
 * deleteByBarcode are synchronized on the instance, while deleteAll and the reads are not. Most
 * methods log errors and return a fallback value, but the single insert and deleteAll let
 * exceptions reach the caller.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.BarcodeDistributeDBModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地分配条码号码段对应的数据库操作
 */
public class TmsBarcodeDistribute {

	/**
	 * 新增某分配条码号段
	 * @param barcode
	 */
	public synchronized void insert(BarcodeDistributeDBModel barcode) {
		// This insert isn't wrapped in try, so an execSQL failure reaches the caller. Nothing here
		// rejects a pair that is already stored; isExist can check for one beforehand.
		DBTool.getDatabase().execSQL("insert into "
						+ "tmsBarcodeDistributeTable"
						+ " (" + "startNumber"
						+ "," + "endNumber"
						+ "," + "startTime"
						+ "," + "endTime"
						+ "," + "udf"
						+ ") values(?,?,?,?,?)",
				new Object[] { barcode.getStartNumber(),
						barcode.getEndNumber(),
						barcode.getStartTime(),
						barcode.getEndTime(),
						barcode.getUdf() });
	}

    /**
     * 批量插入分配条码号段, 完成后清空传入列表
     * @param barcodeList
     */
    public synchronized void insert(List<BarcodeDistributeDBModel> barcodeList) {
        try {
            // One transaction covers the batch. A throw in any insert skips
            // setTransactionSuccessful, and endTransaction then rolls back the whole batch.
            DBTool.getDatabase().beginTransactionNonExclusive();
            if (barcodeList != null) {
                for(BarcodeDistributeDBModel barcode : barcodeList){
                    DBTool.getDatabase().execSQL("insert into "
                                    + "tmsBarcodeDistributeTable"
                                    + " (" + "startNumber"
                                    + "," + "endNumber"
                                    + "," + "startTime"
                                    + "," + "endTime"
                                    + "," + "udf"
                                    + ") values(?,?,?,?,?)",
                            new Object[] { barcode.getStartNumber(),
                                    barcode.getEndNumber(),
                                    barcode.getStartTime(),
                                    barcode.getEndTime(),
                                    barcode.getUdf() });
                }
            }
            DBTool.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage()) ;
        } finally {
            DBTool.getDatabase().endTransaction();
            // The list is cleared even after a rollback, so the caller loses the batch either way.
            if (barcodeList != null) barcodeList.clear();
        }
    }

	/**
	 * 删除全部
	 */
	public void deleteAll() {
		// Errors are not caught here and reach the caller.
		DBTool.getDatabase().execSQL("DELETE FROM tmsBarcodeDistributeTable");
	}

	/**
	 * 全部分配条码号码段, 按 id 排序; 出错时返回 null
	 */
	public List<BarcodeDistributeDBModel> getAllOrderById() {
		Cursor cursor = null;
		List<BarcodeDistributeDBModel> allBarcode = new ArrayList<>();
		try {
			String sql = "SELECT * FROM tmsBarcodeDistributeTable order by id";
			cursor = DBTool.getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BarcodeDistributeDBModel barcode = new BarcodeDistributeDBModel();
				barcode.setStartNumber(cursor.getString(cursor.getColumnIndex("startNumber")));
				barcode.setEndNumber(cursor.getString(cursor.getColumnIndex("endNumber")));
				barcode.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				barcode.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
				barcode.setUdf(cursor.getString(cursor.getColumnIndex("udf")));
				allBarcode.add(barcode);
			}
			// Returning from try still closes the cursor in finally. Null comes back only after an
			// exception, and an empty table gives an empty list.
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
     * 分页获取分配条码号码段
     * @param offset 查询偏移量
     * @param limit 每页限制数
     */
	public List<BarcodeDistributeDBModel> getAll(int offset, int limit) {
		Cursor cursor = null;
		// Offset comes first. For example, getAll(0, 50) returns the first 50 ranges by id, and
		// getAll(50, 50) returns the next page.
		String sql = "SELECT * FROM tmsBarcodeDistributeTable order by id limit " + limit + " offset "+offset;
		List<BarcodeDistributeDBModel> allBarcode = new ArrayList<>();
		try {
			cursor = DBTool.getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BarcodeDistributeDBModel barcode = new BarcodeDistributeDBModel();
				barcode.setStartNumber(cursor.getString(cursor.getColumnIndex("startNumber")));
				barcode.setEndNumber(cursor.getString(cursor.getColumnIndex("endNumber")));
				barcode.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				barcode.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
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
	 * 号段起始时间的最大值
	 */
	public String getMaxStartTime() {
		Cursor cursor = null;
		// "" remains only when the query throws. On an empty table, max() still returns one row
		// whose value is NULL, so the result is null in that case.
		String maxDate = "";
		try {
			// max compares the stored values as they are, so for text the largest string wins.
			// That matches the latest time only when the stored format sorts in time order.
			String sql = "select max(startTime) from tmsBarcodeDistributeTable";
			cursor = DBTool.getDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				maxDate = cursor.getString(0);
			}
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage()) ;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return  maxDate;
	}

	/**
	 * 包含该条码的分配条码号码段
	 * @param barcode
	 */
	public List<BarcodeDistributeDBModel> getDataBetween(String barcode) {
        Cursor cursor = null;
        List<BarcodeDistributeDBModel> backList = new ArrayList<>();
		try {
			String sql = "SELECT * FROM tmsBarcodeDistributeTable"
					+" where ?>= startNumber and ?<=endNumber";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{barcode,barcode});
            while (cursor.moveToNext()) {
                BarcodeDistributeDBModel model = new BarcodeDistributeDBModel();
                model.setStartNumber(cursor.getString(cursor.getColumnIndex("startNumber")));
                model.setEndNumber(cursor.getString(cursor.getColumnIndex("endNumber")));
                model.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
                model.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
                model.setUdf(cursor.getString(cursor.getColumnIndex("udf")));
                backList.add(model);
            }
		} catch (Exception e) {
			MyLog.log("[TmsBarcodeDistribute.getDataBetween]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return  backList;
	}

    /**
     * 号码段是否已经存在
     * @param startNumber
     * @param endNumber
     * @return true：已存在；false：不存在；
     */
    public boolean isExist(String startNumber, String endNumber) {
		Cursor c = null;
		boolean isExist = false;
		int count = 0;
        try {
            String sql = "select count(1) from tmsBarcodeDistributeTable"
                    + " where startNumber=? and endNumber=?";
			c = DBTool.getDatabase().rawQuery(sql, new String[]{startNumber, endNumber});
            if (c.moveToNext()) {
                count = c.getInt(0);
            }
			// Any count above zero reports true, including a pair inserted twice. A failed query
			// falls through to false, the same as absent.
			if (count > 0) {
				isExist = true;
			}
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage()) ;
        } finally {
            if (c != null) {
                c.close();
            }
        }
		return isExist;
    }

	/**
	 * 删除某分配条码号段
	 * @param startNumber
	 * @param endNumber
	 * @return true：删除成功；false：出错
	 */
	public synchronized boolean deleteByBarcode(String startNumber, String endNumber) {
		// success stays true even when no row matched and turns false only when execSQL throws.
		// Every row with this exact pair is deleted, duplicates included.
		boolean success = true;
		String sql = "delete from tmsBarcodeDistributeTable"
				+ " where startNumber = ?"
				+ " and endNumber = ?";
		try {
			DBTool.getDatabase().execSQL(sql, new Object[]{startNumber, endNumber});
		} catch (Exception e) {
			success = false;
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage()) ;
		}
		return success;
	}

    /**
     * 获取分配条码号码段总数
     */
    public int getCount() {
        // -1 signals a failed query, while an empty table gives 0.
        int count = -1;
		Cursor c = null;
        try {
            c = DBTool.getDatabase().rawQuery("select count(*) from tmsBarcodeDistributeTable ", null);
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
