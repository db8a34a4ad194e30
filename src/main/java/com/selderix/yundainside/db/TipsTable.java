/*
 * Reads and writes tmsTipsTable through the shared DBTool database. Each row maps to a TipsEntity
 * holding a type, three custom keys and a tips text. Bulk insert runs in one transaction, reads
 * trim every column, and failures are logged and turned into false, an empty list, null or -1.
 * Every method except getAll is synchronized on the instance.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.TipsEntity;

import java.util.ArrayList;
import java.util.List;

public class TipsTable {
	/**
	 * 批量插入标签数据
	 * 
	 * @param list
	 */
	public synchronized boolean insert(List<TipsEntity> list) {
		boolean ret = false;
		try {
			// All rows commit together or none do, because endTransaction in finally rolls back
			// unless setTransactionSuccessful was reached.
			DBTool.getDatabase().beginTransactionNonExclusive();
			// A null list still commits an empty transaction and returns true.
			if (list != null) {
				for (TipsEntity tipsEntity : list) {
					DBTool.getDatabase().execSQL(
							"insert into tmsTipsTable(type,custom_1,custom_2,custom_3,tips) values(?,?,?,?,?)",
							new Object[] { tipsEntity.getTyps(),
									tipsEntity.getCustom_1(),
									tipsEntity.getCustom_2(),
									tipsEntity.getCustom_3(),
									tipsEntity.getTips() });
				}
			}
			DBTool.getDatabase().setTransactionSuccessful();
			ret = true;
		} catch (Exception e) {
			MyLog.log("[tmsTipsTable.insert]", e.getMessage());
			ret = false;
		} finally {
			DBTool.getDatabase().endTransaction();
			if (list != null) {
				// The caller's list is emptied whether the insert succeeded or failed, so it
				// cannot be reused or retried afterward.
				list.clear();
			}
		}
		return ret;
	}

	/**
	 * 清空表
	 */
	public synchronized boolean deleteAll() {
		boolean ret = false;
		try {
			// No transaction is used, so the delete commits on its own.
			DBTool.getDatabase().execSQL("DELETE FROM tmsTipsTable");
			ret = true;
		} catch (Exception e) {
			MyLog.log("[tmsTipsTable.deleteAll]", e.getMessage());
		}
		return ret;
	}

	/**
	 * 读取全部标签
	 */
	public List<TipsEntity> getAll() {
		Cursor cursor = null;
		List<TipsEntity> list = new ArrayList<TipsEntity>();
		try {
			cursor = DBTool.getDatabase().rawQuery(
					"SELECT * FROM tmsTipsTable", null);
			// trim() throws on a NULL column value. The loop then stops, the error is logged, and
			// the rows read so far are returned.
			while (cursor.moveToNext()) {
				TipsEntity tipsEntity = new TipsEntity();
				tipsEntity.setTyps(cursor.getString(cursor
									.getColumnIndex("type")).trim());
				tipsEntity.setCustom_1(cursor.getString(cursor
									.getColumnIndex("custom_1")).trim());
				tipsEntity.setCustom_2(cursor.getString(cursor
									.getColumnIndex("custom_2")).trim());
				tipsEntity.setCustom_3(cursor.getString(cursor
									.getColumnIndex("custom_3")).trim());
				tipsEntity.setTips(cursor.getString(cursor.getColumnIndex("tips"))
						.trim());
				list.add(tipsEntity);
			}
		} catch (Exception e) {
			MyLog.log("[tmsTipsTable.getAll]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 根据类型读取标签
	 * 
	 * @param type
	 */
	public synchronized List<TipsEntity> getbyType(String type) {
		Cursor cursor = null;
		// A type with no matches yields an empty list, not null.
		List<TipsEntity> list = new ArrayList<TipsEntity>();
		try {
			 cursor = DBTool.getDatabase().rawQuery(
					"select * from tmsTipsTable where type = ?",
					new String[] { type });
			while (cursor.moveToNext()) {
				TipsEntity tipsEntity = new TipsEntity();
				tipsEntity.setTyps(cursor.getString(cursor
										.getColumnIndex("type")).trim());
				tipsEntity.setCustom_1(cursor.getString(cursor
										.getColumnIndex("custom_1")).trim());
				tipsEntity.setCustom_2(cursor.getString(cursor
										.getColumnIndex("custom_2")).trim());
				tipsEntity.setCustom_3(cursor.getString(cursor
										.getColumnIndex("custom_3")).trim());
				tipsEntity.setTips(cursor.getString(cursor.getColumnIndex("tips")).trim());
				list.add(tipsEntity);
			}
		} catch (Exception e) {
			MyLog.log("[tmsTipsTable.getbyType]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 根据类型及Custom_1,Custom_2,Custom_3读取标签
	 * 
	 * @param type
	 * @param custom1
	 * @param custom2
	 * @param custom3
	 */
	public synchronized TipsEntity getEntity(String type,String custom1,String custom2,String custom3) {
		Cursor cursor = null;
		TipsEntity tipsEntity = null;
		try {
			 cursor = DBTool.getDatabase().rawQuery(
					"select * from tmsTipsTable where type = ? and custom_1 = ? and custom_2 = ? and custom_3 = ?",
					new String[] { type,custom1,custom2,custom3 });
			// Only the first matching row is used, and null is returned when none match or the
			// query fails.
			if(cursor.moveToFirst()){
				tipsEntity = new TipsEntity();
				tipsEntity.setTyps(cursor.getString(cursor
										.getColumnIndex("type")).trim());
				tipsEntity.setCustom_1(cursor.getString(cursor
										.getColumnIndex("custom_1")).trim());
				tipsEntity.setCustom_2(cursor.getString(cursor
										.getColumnIndex("custom_2")).trim());
				tipsEntity.setCustom_3(cursor.getString(cursor
										.getColumnIndex("custom_3")).trim());
				tipsEntity.setTips(cursor.getString(cursor.getColumnIndex("tips")).trim());
			}
		} catch (Exception e) {
			MyLog.log("[tmsTipsTable.getbyType]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tipsEntity;
	}

	/**
	 * 查询记录数
	 */
	public synchronized int selectCount() {
		// The initial -1 separates a failed query from an empty table, which returns 0.
		int count = -1;
		Cursor cursor = null;
		try {
			cursor = DBTool.getDatabase().rawQuery(
					"select count(*) from tmsTipsTable ", null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			MyLog.log("[tmsTipsTable.selectCount]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
}
