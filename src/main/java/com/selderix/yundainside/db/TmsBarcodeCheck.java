/*
 * Stores and reads rows of a local table, each holding a code, a name and a back value, through
 * the shared database handle from DBTool. The writes and the count take this instance's lock,
 * while the reads do not. Failures are logged through MyLog and turned into a return value instead
 * of being thrown: false for writes, and for reads a possibly partial list, null, "0" or -1.
 * Callers must check those values to notice an error.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.BarcodeCheckEntity;

import java.util.ArrayList;
import java.util.List;

public class TmsBarcodeCheck {

	/**
	 * Fields are bound as parameters rather than joined into the SQL text. The method returns
	 * false only when execSQL throws, after logging the message.
	 */
	public synchronized boolean insert(BarcodeCheckEntity baInfo) {
		try {
			DBTool.getDatabase().execSQL("insert into tmsBarcodeCheckTable("
					+ "code,name,back) values"
					+ "(?,?,?)", new Object[] { baInfo.getCode(), baInfo.getName(), baInfo.getBack() });
			return true;
		} catch (Exception e) {
			MyLog.log("[TmsBarcodeCheck.insert]", e.getMessage());
			return false;
		}
	}

	/**
	 * Removes every row. A true result means the statement ran, not that any row existed.
	 */
	public synchronized boolean deleteAll() {
		try {
			DBTool.getDatabase().execSQL("DELETE FROM tmsBarcodeCheckTable");
			return true;
		} catch (Exception e) {
			MyLog.log("[TmsBarcodeOpen.deleteAll]", e.getMessage());
			return false;
		}
	}

    /**
     * 批量获取有效号码
     * @param limit 每页限制数
     * @param offset 查询偏移量
     */
	public List<BarcodeCheckEntity> getAll(int limit, int offset) {
		Cursor cursor = null;
		List<BarcodeCheckEntity> backList = new ArrayList<>();
		try {
			// Ordering by id keeps pages stable between calls. For example, getAll(20, 40) skips
			// the first 40 rows by id and returns up to the next 20, so stepping offset by limit
			// walks the table without gaps or repeats while the table is unchanged.
			String sql = "SELECT code,name,back FROM tmsBarcodeCheckTable order by id limit " + limit + " offset "+offset;
			cursor = DBTool.getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BarcodeCheckEntity checkentity = new BarcodeCheckEntity();
				checkentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				checkentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				checkentity.setBack(cursor.getString(cursor.getColumnIndex("back")));
				backList.add(checkentity);
			}
		} catch (Exception e) {
			MyLog.log("[TmsBarcodeOpen.getAll]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A query error leaves whatever rows were read before it, possibly none, so an empty list
		// doesn't tell "no rows" apart from a failure.
		return backList;
	}

    /**
     * 获取有效号码
     */
	public List<BarcodeCheckEntity> getAll2() {
		Cursor cursor = null;
		List<BarcodeCheckEntity> backList = new ArrayList<>();
		try {
			// With no ORDER BY, row order is whatever SQLite yields and shouldn't be relied on.
			String sql = "SELECT code,name,back FROM tmsBarcodeCheckTable";
			cursor = DBTool.getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BarcodeCheckEntity checkentity = new BarcodeCheckEntity();
				checkentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				checkentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				checkentity.setBack(cursor.getString(cursor.getColumnIndex("back")));
				backList.add(checkentity);
			}
		} catch (Exception e) {
			MyLog.log("[TmsBarcodeOpen.getAll2]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return backList;
	}

    /**
     * 根据条码, 获取有效号码 entity
     * @param barcode
     */
	public BarcodeCheckEntity getEntityByBarcode(String barcode) {
		Cursor cursor = null;
		BarcodeCheckEntity checkentity = null;
		try {
			String sql = "SELECT code,name,back"
					+ " FROM tmsBarcodeCheckTable"
					+ " where code = ?";
			cursor = DBTool.getDatabase().rawQuery(sql, new String[]{barcode});
			// If several rows share the code, only the first is used. The result is null when none
			// matches or when the query fails.
			if(cursor.moveToFirst()){
				checkentity = new BarcodeCheckEntity();
				checkentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				checkentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				checkentity.setBack(cursor.getString(cursor.getColumnIndex("back")));
			}
		} catch (Exception e) {
			MyLog.log("[TmsBarcodeOpen.getAllByBarcode]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return  checkentity;
	}

    /**
     * 根据条码, 获取状态
     * @param barcode
     */
	public String getStateByBarcode(String barcode) {
		Cursor cursor = null;
		// "0" is returned both when no row has this code and when the query fails. A row whose
		// back column is NULL yields null instead.
		String state = "0";
		try {
			String sql = "SELECT back"
					+ " FROM tmsBarcodeCheckTable"
					+ " where code = ?";
			cursor = DBTool.getDatabase().rawQuery(sql, new String[]{barcode});
			if(cursor.moveToFirst()){
                state = cursor.getString(cursor.getColumnIndex("back"));
			}
		} catch (Exception e) {
			MyLog.log("[TmsBarcodeOpen.getStateByBarcode]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return  state;
	}

    /**
     * 获取有效号码总数
     */
    public synchronized int getCount() {
        // -1 marks a failed query, so it can't be confused with an empty table, which gives 0.
        int count = -1;
        Cursor c = null;
        try {
            c = DBTool.getDatabase().rawQuery("select count(*) from tmsBarcodeCheckTable ", null);
            if (c.moveToNext()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            MyLog.log("[TmsBarcodeOpen.selectCount]", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
}
