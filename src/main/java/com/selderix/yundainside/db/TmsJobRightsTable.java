/*
 * Stores and reads job-rights rows in tmsJobRightsTable through the shared database from DBTool.
 * insert writes rows one at a time, and deleteAll clears them. Readers look rows up by group, by
 * scan type, or by scan type plus CMT_ID. The count and list readers let database errors reach the
 * caller, while both get overloads log the error and return null.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.JobRightsDBModel;

import java.util.LinkedList;
import java.util.List;

public class TmsJobRightsTable {

    public void insert(JobRightsDBModel jobRightsDBModel) throws Exception {
        DBTool.getDatabase().execSQL("INSERT INTO tmsJobRightsTable(GroupID,ScanType,ScanTypeName,CMT_ID,CMT_NAME) VALUES (?,?,?,?,?)",
                new String[]{
                        jobRightsDBModel.getGroupID(),
                        jobRightsDBModel.getScanType(),
                        jobRightsDBModel.getScanTypeName(),
                        jobRightsDBModel.getCMT_ID(),
                        jobRightsDBModel.getCMT_NAME()
                });

    }

    public void deleteAll() throws Exception {
        DBTool.getDatabase().execSQL("DELETE FROM tmsJobRightsTable");
    }

    /**
     * Counts distinct group IDs. The GROUP BY yields one row per groupid, and the loop counts
     * those rows while ignoring the per-group COUNT column. With groups 101, 101 and 104 stored,
     * the result is 2; an empty table gives 0.
     */
    public long getGroupCount() throws Exception {
        Cursor cursor = DBTool.getDatabase().rawQuery("SELECT groupid,COUNT(groupid) FROM tmsJobRightsTable GROUP BY groupid", null);
        int count = 0;
        while (cursor.moveToNext()) {
            count++;
        }
        cursor.close();
        return count;
    }

    /**
     * Returns the group's rows in ID order, or an empty list for an unknown group. Each model's
     * GroupID is copied from the argument rather than read from the cursor.
     */
    public synchronized List<JobRightsDBModel> getJobRights(String groupID) throws Exception {
        Cursor cursor = DBTool.getDatabase().rawQuery("SELECT ScanType,ScanTypeName,CMT_ID,CMT_NAME FROM tmsJobRightsTable"
                + " WHERE GroupID=? order by ID ", new String[]{groupID});
        List<JobRightsDBModel> materialTypes = new LinkedList<>();
        while (cursor.moveToNext()) {
            JobRightsDBModel jobRights = new JobRightsDBModel();
            jobRights.setGroupID(groupID);
            jobRights.setScanType(cursor.getString(0));
            jobRights.setScanTypeName(cursor.getString(1));
            jobRights.setCMT_ID(cursor.getString(2));
            jobRights.setCMT_NAME(cursor.getString(3));
            // The null check keeps a row with no ScanType from throwing before the group/type
            // filter is applied.
            if (groupID.equals("104") && jobRights.getScanType() != null && jobRights.getScanType().equals("97")) {//组104不返回扫描类型97
                continue;
            }
            materialTypes.add(jobRights);
        }
        cursor.close();
        return materialTypes;
    }


    /**
     * Binds both ints as plain decimal strings and takes only the first matching row. It maps all
     * six selected columns into the constructor in the table's column order, and returns null when
     * nothing matches or the query fails.
     */
    public JobRightsDBModel get(int scanType, int cmtId) {
        JobRightsDBModel model = null;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsJobRightsTable WHERE ScanType= ? and CMT_ID = ?", new String[]{String.valueOf(scanType), String.valueOf(cmtId)});
            if (cursor.moveToFirst()) {
                model = new JobRightsDBModel(cursor.getString(0), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),  cursor.getString(5));
            }
        } catch (Exception e) {
            MyLog.log("JobRightsDBModel", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Matches on scan type alone, so when several rows share it, the first row returned wins.
     */
    public JobRightsDBModel get(int scanType) {
        JobRightsDBModel model = null;
        Cursor cursor = null;
        try {
            // Single-digit scan types are zero-padded to two characters, so 5 is looked up as "05"
            // while 12 stays "12".
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsJobRightsTable WHERE ScanType= ?", new String[]{scanType < 10 ? ("0" + scanType) : String.valueOf(scanType)});
            if (cursor.moveToFirst()) {
                model = new JobRightsDBModel(cursor.getString(0), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),  cursor.getString(5));
            }
        } catch (Exception e) {
            MyLog.log("JobRightsDBModel", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

}
