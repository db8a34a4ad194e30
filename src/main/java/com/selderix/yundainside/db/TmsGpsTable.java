/*
 * Writes and reads GPS records in tmsGPSInfoTable and uses UploadStatus to track uploading. Rows
 * with status 0 are queried by scan type, then marked with a status the caller supplies, and rows
 * at status 1 can be purged. Unlike the intercept table helpers, these methods are not
 * synchronized. Every method except the query lets database exceptions reach the caller.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.GpsDBModle;

import java.util.ArrayList;
import java.util.List;

public class TmsGpsTable {

	/**
	 * 新增GPS记录
	 * 
	 * @param input
	 *            传值【SiteID,UserID,Latitude,Longitude
	 *            ,Altitude,macAddress,RecordTime,scantype,UploadStatus】
	 **/
	public void insert(GpsDBModle input) throws Exception {
		String sql = "insert into tmsGPSInfoTable(SiteID,UserID,Latitude,Longitude,Altitude,macAddress,RecordTime,scantype,UploadStatus) values(?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs = new Object[] { input.getSiteId(),
				input.getUserId(), input.getLatitude(), input.getLongitude(),
				input.getAltitude(), input.getMacAddress(),
				input.getRecordTime(), input.getScantype(),
				input.getUploadStatus() };
		// Any SQL failure propagates to the caller, since this method catches nothing.
		DBTool.getDatabase().execSQL(sql, bindArgs);
	}

	/**
	 * 删除所有表记录
	 */
	public void deleteAll() {
		String sql = "DELETE FROM tmsGPSInfoTable";
		DBTool.getDatabase().execSQL(sql);
	}

	/**
	 * 删除已上传记录
	 */
	public void deleteByStatus() {
		// Only rows whose UploadStatus is 1 are removed; rows at 0 or any other value remain.
		String sql = "DELETE FROM tmsGPSInfoTable WHERE UploadStatus=1";
		DBTool.getDatabase().execSQL(sql);
	}

	/**
	 * 查询指定扫描类型的未上传记录,出错时返回null
	 * 
	 * @param type
	 *            : 扫描类型
	 */
	public List<GpsDBModle> getNotUploadByType(String type) {
		List<GpsDBModle> list = new ArrayList<GpsDBModle>();
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM tmsGPSInfoTable WHERE UploadStatus=0 AND scantype = ?";

			cursor = DBTool.getDatabase().rawQuery(sql, new String[] { type });

			while (cursor.moveToNext()) {
				GpsDBModle record = new GpsDBModle();
				record.setId(cursor.getInt(cursor.getColumnIndex("ID")));
				record.setSiteId(cursor.getString(cursor
						.getColumnIndex("SiteID")));
				record.setUserId(cursor.getString(cursor
						.getColumnIndex("UserID")));
				record.setLatitude(cursor.getDouble(cursor
						.getColumnIndex("Latitude")));
				record.setLongitude(cursor.getDouble(cursor
						.getColumnIndex("Longitude")));
				record.setAltitude(cursor.getDouble(cursor
						.getColumnIndex("Altitude")));
				record.setMacAddress(cursor.getString(cursor
						.getColumnIndex("macAddress")));
				record.setRecordTime(cursor.getString(cursor
						.getColumnIndex("RecordTime")));
				record.setScantype(cursor.getString(cursor
						.getColumnIndex("scantype")));
				record.setUploadStatus(cursor.getString(cursor
						.getColumnIndex("UploadStatus")));

				list.add(record);
			}
			// The finally block closes the cursor after this return value is taken. An empty list
			// here means no matching rows, which is distinct from the null returned on error.
			return list;
		} catch (Exception e) {
			MyLog.log("[getNotUpload]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 更新多条记录的上传状态
	 */
	public void updateUploadMsg(List<GpsDBModle> list, String msg) {
		// Each update runs on its own with no transaction, so if one throws, the loop stops and
		// rows already updated keep the new status. Appending an empty string turns a null msg
		// into the text "null".
		for (GpsDBModle r : list) {
			String sql = "UPDATE tmsGPSInfoTable SET UploadStatus=? WHERE ID=?";
			DBTool.getDatabase().execSQL(sql,
					new String[] { msg + "", r.getId() + "" });
		}
	}

	/**
	 * 更新单条记录的上传状态
	 */
	public void updateUploadMsg(GpsDBModle r, String msg) {
		String sql = "UPDATE tmsGPSInfoTable SET UploadStatus=? WHERE ID=?";
		DBTool.getDatabase().execSQL(sql,
				new String[] { msg + "", r.getId() + "" });
	}
}
