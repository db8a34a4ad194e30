/*
 * Carries one user's profile as a plain holder: the IDs, credentials, site, type, rights and group
 * as strings, and the last login time as a long. There are no checks. Every field starts null or 0
 * and is filled through setters.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsUserProfile / tmsLoginUserProfile; also the logged-in user (Common.loginUser).
 * lastLoginTime is in milliseconds; jobPosition (岗位) is not stored in the tables.
 */
public class UserProfileDbModel {

    private String userID;
    private String userName;
    /**
     * Request constructors copy this value through getPassword. PrintPkgRequestModle sends its MD5
     * instead of the value itself.
     */
    private String password;
    /**
     * Request constructors such as ProblemModel copy this value into the company field of the
     * request header.
     */
    private String siteID;
    private String userType;
    private String userRight;
    private String groupID;
    /**
     * Stays 0 on a new object until a login time is set.
     */
    private long lastLoginTime;
    private String jobPosition;

    public UserProfileDbModel() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserRight() {
        return userRight;
    }

    public void setUserRight(String userRight) {
        this.userRight = userRight;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

}
