/*
 * Stores problem code and description pairs in tmsAbsignInfo. insert and deleteAll let database
 * exceptions reach the caller. The read methods catch and log errors, returning null for lists or
 * -1 for the count.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.AbnormalSignDBModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

public class TmsAbnormalSign {
	/**
	 * 插入
	 * 
	 * @param model
	 */
	public void insert(AbnormalSignDBModel model) {
		// There is no transaction here, so each call commits on its own, and a batch caller must
		// open its own transaction.
		DBTool.getDatabase().execSQL(
				"insert into tmsAbsignInfo (ProblemCode,ProblemDesc) values(?,?)",
				new Object[] { model.getProblemCode(), model.getProblemDesc() });
	}

	/**
	 * 删除所有
	 */
	public void deleteAll() {
		DBTool.getDatabase().execSQL("DELETE FROM tmsAbsignInfo");
	}

	/**
	 * 按id排序获取所有记录
	 */
	public List<AbnormalSignDBModel> getAllOrderById() {
		Cursor cursor = null;
		List<AbnormalSignDBModel> listData = new ArrayList<AbnormalSignDBModel>();
		try {
			// Columns are selected in a fixed order, so index 0 is the code and index 1 is the
			// description.
			cursor = DBTool.getDatabase().rawQuery(
					"SELECT ProblemCode,ProblemDesc FROM tmsAbsignInfo order by id", null);
			while (cursor.moveToNext()) {
				AbnormalSignDBModel model = new AbnormalSignDBModel();
				model.setProblemCode(cursor.getString(0));
				model.setProblemDesc(cursor.getString(1));
				listData.add(model);
			}
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()),
					e.getMessage());
			// On failure the method returns null rather than a partial list, so callers must tell
			// null (error) apart from empty (no rows).
			listData = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listData;
	}
	
	/**
	 * 获取所有记录
	 */
	public List<AbnormalSignDBModel> getAll() {
		Cursor cursor = null;
		List<AbnormalSignDBModel> listData = new ArrayList<AbnormalSignDBModel>();
		try {
			// Without ORDER BY, the row order is whatever SQLite returns, unlike getAllOrderById.
			cursor = DBTool.getDatabase().rawQuery(
					"SELECT ProblemCode,ProblemDesc FROM tmsAbsignInfo", null);
			while (cursor.moveToNext()) {
				AbnormalSignDBModel model = new AbnormalSignDBModel();
				model.setProblemCode(cursor.getString(0));
				model.setProblemDesc(cursor.getString(1));
				listData.add(model);
			}
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()),
					e.getMessage());
			listData = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listData;
	}

	/**
	 * 获取记录数
	 */
	public int getCount() {
		Cursor cursor = null;
		// The initial -1 marks a failed query, while 0 means the table is empty.
		int num = -1;
		try {
			cursor = DBTool.getDatabase().rawQuery(
					"select count(*) from tmsAbsignInfo ", null);
			if (cursor.moveToNext()) {
				num = cursor.getInt(0);
			}
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()),
					e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return num;
	}
}
