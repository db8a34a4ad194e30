/*
 * Persists login user profiles in tmsLoginUserProfile through DBTool's shared database. insert
 * adds a new profile, and updateUserInfo rewrites every other column of the row matching UserID,
 * so the caller must know which one applies. select and selectByUserId read profiles back, logging
 * query errors instead of throwing them. LastLoginTime is written from the model and read back as
 * a long.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.UserProfileDbModel;

import java.util.ArrayList;
import java.util.List;

public class TmsLoginUserTable {

    /**
     * Each bind value lines up by position with the column list, so reordering one side requires
     * reordering the other.
     */
    public void insert(UserProfileDbModel model) throws Exception {
        DBTool.getDatabase()
                .execSQL("insert into tmsLoginUserProfile(UserID,UserName,Password,SiteID,UserType,UserRight,GroupID,LastLoginTime) values(?,?,?,?,?,?,?,?)",
                        new Object[]{
                                model.getUserID(),
                                model.getUserName(),
                                model.getPassword(),
                                model.getSiteID(),
                                model.getUserType(),
                                model.getUserRight(),
                                model.getGroupID(),
                                model.getLastLoginTime()});

    }

    /**
     * UserID is bound last because it fills the WHERE placeholder. If no row has that UserID, the
     * statement changes nothing and raises no error, so a profile not yet stored must go through
     * insert instead.
     */
    public void updateUserInfo(UserProfileDbModel model) throws Exception {
        DBTool
                .getDatabase()
                .execSQL("UPDATE tmsLoginUserProfile SET UserName=?,Password=?,SiteID=?,UserType=?,UserRight=?,GroupID=?,LastLoginTime=? WHERE UserID=?",
                        new Object[]{
                                model.getUserName(),
                                model.getPassword(),
                                model.getSiteID(),
                                model.getUserType(),
                                model.getUserRight(),
                                model.getGroupID(),
                                model.getLastLoginTime(),
                                model.getUserID()
                        });
    }

    /**
     * Reads every stored profile, looking columns up by name. On a query error it logs and returns
     * whatever rows were collected before the failure, possibly an empty list, but never null.
     */
    public List<UserProfileDbModel> select() {
        List<UserProfileDbModel> models = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBTool
                    .getDatabase()
                    .rawQuery("SELECT UserID,UserName,Password,SiteID,UserType,UserRight,GroupID,LastLoginTime FROM tmsLoginUserProfile",
                            null);
            while (cursor.moveToNext()) {
                UserProfileDbModel model = new UserProfileDbModel();
                model.setUserID(cursor.getString(cursor.getColumnIndex("USERID")));
                model.setUserName(cursor.getString(cursor.getColumnIndex("USERNAME")));
                model.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
                model.setSiteID(cursor.getString(cursor.getColumnIndex("SiteID")));
                model.setUserType(cursor.getString(cursor.getColumnIndex("UserType")));
                model.setUserRight(cursor.getString(cursor.getColumnIndex("UserRight")));
                model.setGroupID(cursor.getString(cursor.getColumnIndex("GroupID")));
                model.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("LastLoginTime")));
                models.add(model);
            }
        } catch (Exception e) {
            MyLog.log("[select]", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return models;
    }

    /**
     * Reads the first profile with the given UserID using positional indexes 0 to 7, which follow
     * the order of the SELECT list. Returns null when no row matches or the query fails.
     */
    public UserProfileDbModel selectByUserId(String id) {
        UserProfileDbModel model = null;
        Cursor cursor = null;
        try {
            cursor = DBTool
                    .getDatabase()
                    .rawQuery(
                            "SELECT UserID,UserName,Password,SiteID,UserType,UserRight,GroupID,LastLoginTime FROM tmsLoginUserProfile WHERE UserID=?",
                            new String[]{id});
            if (cursor.moveToFirst()) {
                UserProfileDbModel userModel = new UserProfileDbModel();
                userModel.setUserID(cursor.getString(0));
                userModel.setUserName(cursor.getString(1));
                userModel.setPassword(cursor.getString(2));
                userModel.setSiteID(cursor.getString(3));
                userModel.setUserType(cursor.getString(4));
                userModel.setUserRight(cursor.getString(5));
                userModel.setGroupID(cursor.getString(6));
                userModel.setLastLoginTime(cursor.getLong(7));
                model = userModel;
            }
        } catch (Exception e) {
            MyLog.log("[selectByUser]", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Removes every stored profile; unlike the readers, errors here are not caught and reach the
     * caller.
     */
    public void deleteAll() {
        DBTool.getDatabase().execSQL("DELETE FROM tmsLoginUserProfile");
    }

}
