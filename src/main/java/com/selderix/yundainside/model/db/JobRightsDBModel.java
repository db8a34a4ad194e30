/*
 * Holds one permission row that links a group ID to a scan type, its display name and the CMT_ID /
 * CMT_NAME pair, all as strings. The six-argument constructor takes the full row including id, and
 * the five-argument one leaves id null. id has no getter or setter, so only the six-argument
 * constructor can set it; the other five fields are readable and writable.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsJobRightsTable (权限).
 */
public class JobRightsDBModel {

    private String id;
    private String groupID;
    private String scanType;
    private String scanTypeName;
    private String CMT_ID;
    private String CMT_NAME;

    public JobRightsDBModel() {
    }

    /**
     * Leaves id null; the remaining five values follow the same column order as the six-argument
     * form without ID.
     */
    public JobRightsDBModel(String groupID, String scanType, String scanTypeName, String CMT_ID, String CMT_NAME) {
        this.groupID = groupID;
        this.scanType = scanType;
        this.scanTypeName = scanTypeName;
        this.CMT_ID = CMT_ID;
        this.CMT_NAME = CMT_NAME;
    }

    /**
     * Takes a tmsJobRightsTable row in column order: ID, GroupID, ScanType, ScanTypeName, CMT_ID, CMT_NAME.
     */
    public JobRightsDBModel(String id, String groupID, String scanType, String scanTypeName, String CMT_ID, String CMT_NAME) {
        this.id = id;
        this.groupID = groupID;
        this.scanType = scanType;
        this.scanTypeName = scanTypeName;
        this.CMT_ID = CMT_ID;
        this.CMT_NAME = CMT_NAME;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getScanTypeName() {
        return scanTypeName;
    }

    public void setScanTypeName(String scanTypeName) {
        this.scanTypeName = scanTypeName;
    }

    public String getCMT_ID() {
        return CMT_ID;
    }

    public void setCMT_ID(String CMT_ID) {
        this.CMT_ID = CMT_ID;
    }

    public String getCMT_NAME() {
        return CMT_NAME;
    }

    public void setCMT_NAME(String CMT_NAME) {
        this.CMT_NAME = CMT_NAME;
    }
}
