/*
 * Stores and reads user profile rows in the tmsUserProfile table through the shared database
 * returned by DBTool.getDatabase(), mapping the eight columns to and from UserProfileDbModel. The
 * single-row insert, the update and deleteAll let SQL failures reach the caller. The bulk insert
 * and most readers catch exceptions and log them through MyLog, then return false, an empty or
 * partial list, a blank model or null. Each reader that opens a cursor inside a try closes it in
 * finally.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields. Only the bulk insert is synchronized, and that lock belongs to each instance,
 * not to the table.
 */
public class TmsUsersProfile {
    /**
     * Runs outside any transaction of its own and lets a failure propagate. The argument array
     * follows the column list one to one, so adding a column means changing both.
     */
    public void insert(UserProfileDbModel u) throws Exception {
        DBTool.getDatabase().execSQL("insert into tmsUserProfile(UserID,UserName,Password,SiteID,UserType,UserRight,GroupID,LastLoginTime) values(?,?,?,?,?,?,?,?)",
                new Object[]{u.getUserID(),u.getUserName(),u.getPassword(),u.getSiteID(),u.getUserType(),u.getUserRight(),u.getGroupID(),u.getLastLoginTime()});
    }

    public synchronized boolean insert(List<UserProfileDbModel> list) {
        try {
            // setTransactionSuccessful is reached only after every row has been inserted, so
            // endTransaction in finally either commits the whole batch or rolls it all back. For
            // example, if the third of five rows fails, none of the five remain.
            DBTool.getDatabase().beginTransactionNonExclusive();
            // A null list still opens and commits an empty transaction, and the method returns
            // true.
            if (list != null) {
                for (UserProfileDbModel u : list) {
                    DBTool.getDatabase().execSQL("insert into tmsUserProfile(UserID,UserName,Password,SiteID,UserType,UserRight,GroupID,LastLoginTime) values(?,?,?,?,?,?,?,?)",
                            new Object[]{u.getUserID(),u.getUserName(),u.getPassword(),u.getSiteID(),u.getUserType(),u.getUserRight(),u.getGroupID(),u.getLastLoginTime()});
                }
            }
            DBTool.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            return false;
        } finally {
            // The finally block also runs after return false, so the transaction is always ended.
            // The caller's list is emptied whether the batch succeeded or not, so callers must not
            // rely on its contents afterwards.
            DBTool.getDatabase().endTransaction();
            if (list != null) {
                list.clear();
            }
        }

        return true;
    }

    /**
     * Matches on UserID and overwrites the other seven columns. If no row has that UserID, zero
     * rows change and no error is raised, so this never creates a row.
     */
    public void updateUserInfo(UserProfileDbModel u) throws Exception {
        DBTool.getDatabase().execSQL("UPDATE tmsUserProfile SET UserName=?,Password=?,SiteID=?,UserType=?,UserRight=?,GroupID=?,LastLoginTime=? WHERE UserID=?" ,new Object[]{
                u.getUserName(),u.getPassword(),u.getSiteID(),u.getUserType(),u.getUserRight(),u.getGroupID(),u.getLastLoginTime(),u.getUserID()});
    }

    /**
     * Returns all rows in no specified order. On failure the error is logged and the rows read so
     * far are returned, so an empty list can mean either an empty table or an error.
     */
    public List<UserProfileDbModel> select() {
        Cursor c = null;
        List<UserProfileDbModel> list = new ArrayList<UserProfileDbModel>();

        try {
            c = DBTool.getDatabase().rawQuery("SELECT UserID,UserName,Password,SiteID,UserType,UserRight,GroupID,LastLoginTime FROM tmsUserProfile",null);
            while (c.moveToNext()) {
                UserProfileDbModel userProfileDbModel = new UserProfileDbModel();
                userProfileDbModel.setUserID(c.getString(c.getColumnIndex("UserID")));
                userProfileDbModel.setUserName(c.getString(c.getColumnIndex("UserName")));
                userProfileDbModel.setPassword(c.getString(c.getColumnIndex("Password")));
                userProfileDbModel.setSiteID(c.getString(c.getColumnIndex("SiteID")));
                userProfileDbModel.setUserType(c.getString(c.getColumnIndex("UserType")));
                userProfileDbModel.setUserRight(c.getString(c.getColumnIndex("UserRight")));
                userProfileDbModel.setGroupID(c.getString(c.getColumnIndex("GroupID")));
                userProfileDbModel.setLastLoginTime(c.getLong(c.getColumnIndex("LastLoginTime")));
                list.add(userProfileDbModel);
            }
        } catch (Exception e) {
            MyLog.log("[select]",e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * 查询最新的一行数据
     */
    public UserProfileDbModel select2() {
        Cursor c = null;
        UserProfileDbModel userProfileDbModel = new UserProfileDbModel();
        try {
            // Descending LastLoginTime puts the most recent login first, and only that row is
            // read. If the table is empty or the query fails, the caller gets the blank model
            // created above rather than null, so absence must be detected from its fields.
            c = DBTool.getDatabase().rawQuery("SELECT UserID,UserName,Password,SiteID,UserType,UserRight,GroupID,LastLoginTime FROM tmsUserProfile order by LastLoginTime Desc", null);
            if (c.moveToNext()) {
                userProfileDbModel.setUserID(c.getString(c.getColumnIndex("UserID")));
                userProfileDbModel.setUserName(c.getString(c.getColumnIndex("UserName")));
                userProfileDbModel.setPassword(c.getString(c.getColumnIndex("Password")));
                userProfileDbModel.setSiteID(c.getString(c.getColumnIndex("SiteID")));
                userProfileDbModel.setUserType(c.getString(c.getColumnIndex("UserType")));
                userProfileDbModel.setUserRight(c.getString(c.getColumnIndex("UserRight")));
                userProfileDbModel.setGroupID(c.getString(c.getColumnIndex("GroupID")));
                userProfileDbModel.setLastLoginTime(c.getLong(c.getColumnIndex("LastLoginTime")));
            }
        } catch (Exception e) {
            MyLog.log("[select2]",e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return userProfileDbModel;
    }

    public UserProfileDbModel selectByUserId(String userId) {
        Cursor cursor = null;
        UserProfileDbModel userProfileDbModel = null;
        try {
            // Columns are read by position, which is valid only while the SELECT list keeps this
            // order (0 is UserID, 7 is LastLoginTime). Only the first match is used, and null is
            // returned when nothing matches or the query fails.
            cursor = DBTool.getDatabase().rawQuery("SELECT UserID,UserName,Password,SiteID,UserType,UserRight,GroupID,LastLoginTime FROM tmsUserProfile WHERE UserID=?", new String[]{userId});
            if (cursor.moveToFirst()) {
                UserProfileDbModel model = new UserProfileDbModel();
                model.setUserID(cursor.getString(0));
                model.setUserName(cursor.getString(1));
                model.setPassword(cursor.getString(2));
                model.setSiteID(cursor.getString(3));
                model.setUserType(cursor.getString(4));
                model.setUserRight(cursor.getString(5));
                model.setGroupID(cursor.getString(6));
                model.setLastLoginTime(cursor.getLong(7));
                userProfileDbModel = model;
            }
        } catch (Exception e) {
            MyLog.log("[selectByUser]",e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userProfileDbModel;
    }

    public void deleteAll(){
        DBTool.getDatabase().execSQL("DELETE FROM tmsUserProfile");
    }

    public UserProfileDbModel getNameById(String userId){
        Cursor c = null;
        UserProfileDbModel userProfile = null;
        try {
            // Only the name and the given id are filled in. With several matching rows each pass
            // replaces the model, so the last row wins, and null is returned when no row matches.
            c = DBTool.getDatabase().rawQuery("select * from tmsUserProfile where USERID = ?",new String[]{userId});
            while (c.moveToNext()) {
                userProfile = new UserProfileDbModel();
                String userName = c.getString(c.getColumnIndex("USERNAME"));
                userProfile.setUserName(userName);
                userProfile.setUserID(userId);
            }
        } catch (Exception e) {
            MyLog.log("[getNameById]",e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return userProfile;
    }

    /**
     * This method has no try/finally, so a query failure propagates to the caller. count(1) yields
     * one row, so count stays 0 only if that row cannot be read.
     */
    public int selectCount() {
        Cursor c = DBTool.getDatabase().rawQuery("select count(1) from tmsUserProfile ",null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public List<UserProfileDbModel> getAll(int num, int skipPage) {
        Cursor c = null;
        List<UserProfileDbModel> list = new ArrayList<UserProfileDbModel>();
        UserProfileDbModel userProfileDbModel = null;
        try {
            // num is the page size and skipPage is a row offset, not a page index. For example,
            // num=20 and skipPage=40 return rows 41 to 60 in UserID order, so a caller holding a
            // page index must multiply it by num first.
            String sql = "SELECT USERID,USERNAME FROM tmsUserProfile order by USERID limit " + num + " offset " + skipPage;
            c = DBTool.getDatabase().rawQuery(sql,null);
            while (c.moveToNext()) {
                userProfileDbModel = new UserProfileDbModel();
                userProfileDbModel.setUserID(c.getString(0));
                userProfileDbModel.setUserName(c.getString(1));
                list.add(userProfileDbModel);
            }
        } catch (Exception e) {
            MyLog.log("[getAll]",e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Same two-column mapping as the paged version but without LIMIT or OFFSET. Only UserID and
     * UserName are set on each model.
     */
    public List<UserProfileDbModel> getAll() {
        Cursor c = null;
        List<UserProfileDbModel> list = new ArrayList<UserProfileDbModel>();
        UserProfileDbModel userProfileDbModel = null;
        try {
            String sql = "SELECT USERID,USERNAME FROM tmsUserProfile order by USERID";
            c = DBTool.getDatabase().rawQuery(sql,null);
            while (c.moveToNext()) {
                userProfileDbModel = new UserProfileDbModel();
                userProfileDbModel.setUserID(c.getString(0));
                userProfileDbModel.setUserName(c.getString(1));
                list.add(userProfileDbModel);
            }
        } catch (Exception e) {
            MyLog.log("[getAll]",e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
}
