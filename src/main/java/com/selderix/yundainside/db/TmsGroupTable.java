/*
 * Stores work groups in tmsGroupTable as ID, GroupID and GroupName and reads them back into
 * WorkGroupDBModel objects. Reads take columns by position 0, 1 and 2, so they depend on the
 * table's column order matching that constructor's argument order. No method catches exceptions.
 * Each read closes its cursor in a finally block and lets failures reach the caller.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.model.db.WorkGroupDBModel;

import java.util.LinkedList;
import java.util.List;

public class TmsGroupTable {

	public void insert(WorkGroupDBModel modle) throws Exception {
		String sql = "INSERT INTO tmsGroupTable(ID,GroupID,GroupName) VALUES (?,?,?)";
		DBTool.getDatabase().execSQL(
				sql,
				new String[] { modle.getID(), modle.getGroupID(),
						modle.getGroupName() });
	}

	public void deleteAll() {
		String sql = "DELETE FROM tmsGroupTable";
		DBTool.getDatabase().execSQL(sql);
	}

	/**
	 * Returns 0 when the count query yields no row.
	 */
	public long getCount() throws Exception {
		String sql = "SELECT COUNT(*) FROM tmsGroupTable";
		Cursor cursor = DBTool.getDatabase().rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
			return 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the first row with this GroupID, or null when none matches.
	 */
	public WorkGroupDBModel getModeById(String groupid) throws Exception {
		String sql = "SELECT * FROM tmsGroupTable where GroupID=?";
		Cursor cursor = DBTool.getDatabase().rawQuery(sql,
				new String[] { groupid });
		try {
			if (cursor.moveToFirst()) {
				return new WorkGroupDBModel(
						cursor.getString(0), cursor.getString(1),
						cursor.getString(2));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public List<WorkGroupDBModel> getAll2() throws Exception {
		List<WorkGroupDBModel> list = new LinkedList<WorkGroupDBModel>();
		// Returns only groups whose GroupID is at most 109 or equals 117, 118 or 120; the list is
		// empty when none match.
		String sql = "SELECT * FROM tmsGroupTable where GroupID <= 109 or GroupID = 118 or GroupID = 117 or GroupID = 120";
		Cursor cursor = DBTool.getDatabase().rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				WorkGroupDBModel modle = new WorkGroupDBModel(
						cursor.getString(0), cursor.getString(1),
						cursor.getString(2));
				list.add(modle);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

}
