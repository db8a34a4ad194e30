/*
 * Keeps area code rows in tmsAreaCodeTable. It batch-inserts them in one transaction, clears the
 * table, reads all rows, looks up a name by code, and counts rows. Errors are logged, not thrown:
 * writes return false, while reads return an empty list, null or -1.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.AreaCodeData;

import java.util.ArrayList;
import java.util.List;

public class TmsAreaCodeTable {
	/**
	 * 批量插入
	 * 
	 * @param list
	 */
	public synchronized boolean insert(List<AreaCodeData> list) {
		boolean ret = false;
		try {
			// Rows commit together, and endTransaction in finally rolls all of them back if any
			// insert throws.
			DBTool.getDatabase().beginTransactionNonExclusive();
			if (list != null) {
				for (AreaCodeData areaCodeData : list) {
					DBTool.getDatabase().execSQL(
							"insert into tmsAreaCodeTable(areaCode,areaName,custom_1,custom_2,UDF) values(?,?,?,?,?)",
							new Object[] { areaCodeData.getArea_code(),
									areaCodeData.getArea_name(),
									areaCodeData.getCustom_1(),
									areaCodeData.getCustom_2(),
									areaCodeData.getUDF() });
				}
			}
			DBTool.getDatabase().setTransactionSuccessful();
			ret = true;
		} catch (Exception e) {
			MyLog.log("[TmsAreaCodeTable.insert]", e.getMessage());
			ret = false;
		} finally {
			DBTool.getDatabase().endTransaction();
			if (list != null) {
				// The passed list is always emptied in finally, after success or failure alike.
				list.clear();
			}
		}
		return ret;
	}

	/**
	 * 清空表
	 */
	public synchronized boolean deleteAll() {
		boolean flag = false;
		try {
			// The table is emptied outside any transaction, so a following insert is not atomic
			// with it.
			DBTool.getDatabase().execSQL("DELETE FROM tmsAreaCodeTable");
			flag = true;
		} catch (Exception e) {
			MyLog.log("[deleteAll]", e.getMessage());
		}
		return flag;
	}

	/**
	 * 读取全部区域编码
	 */
	public List<AreaCodeData> getAll() {
		Cursor cursor = null;
		List<AreaCodeData> list = new ArrayList<AreaCodeData>();
		try {
			cursor = DBTool.getDatabase().rawQuery(
					"SELECT * FROM tmsAreaCodeTable", null);
			while (cursor.moveToNext()) {
				AreaCodeData areaCodeData = new AreaCodeData();
				// Only UDF is trimmed, and the other columns are kept exactly as stored. A NULL
				// UDF throws, which ends the loop and returns the rows read so far.
				areaCodeData.setArea_code(cursor.getString(cursor
						.getColumnIndex("areaCode")));
				areaCodeData.setArea_name(cursor.getString(cursor
						.getColumnIndex("areaName")));
				areaCodeData.setCustom_1(cursor.getString(cursor
						.getColumnIndex("custom_1")));
				areaCodeData.setCustom_2(cursor.getString(cursor
						.getColumnIndex("custom_2")));
				areaCodeData.setUDF(cursor.getString(
						cursor.getColumnIndex("UDF")).trim());
				list.add(areaCodeData);
			}
		} catch (Exception e) {
			MyLog.log("[getAll]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 根据区域编码读取区域名称
	 * 
	 * @param areaCode
	 */
	public synchronized AreaCodeData getData(String areaCode) {
		Cursor cursor = null;
		AreaCodeData data = null;
		try {
			// Only areaName is selected, so the returned object has just its name set. With
			// duplicate codes, the first row wins, and null means no match or an error.
			cursor = DBTool.getDatabase().rawQuery(
					"select areaName from tmsAreaCodeTable where areaCode = ?",
					new String[] { areaCode });
			if (cursor.moveToFirst()) {
				data = new AreaCodeData();
				data.setArea_name(cursor.getString(cursor.getColumnIndex("areaName")));
			}
		} catch (Exception e) {
			MyLog.log("[getData]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 获得记录数
	 */
	public synchronized int selectCount() {
		Cursor cur = null;
		// The initial -1 marks a failed query, while 0 means an empty table.
		int count = -1;
		try {
			cur = DBTool.getDatabase().rawQuery(
					"select count(*) from tmsAreaCodeTable ", null);
			if (cur.moveToNext()) {
				count = cur.getInt(0);
			}
		} catch (Exception e) {
			MyLog.log("[selectCount]", e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return count;
	}
}
