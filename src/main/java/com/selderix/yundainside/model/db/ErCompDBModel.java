/*
 * Pairs a site ID with a flag string for one owing-site row. Both fields are plain mutable strings
 * with no checks, set either through the two-argument constructor or through the setters.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsOweCompanyList (欠款网点).
 */
public class ErCompDBModel {

    private String siteID;
    private String siteFlag;

    public ErCompDBModel() {
    }

    public ErCompDBModel(String siteID, String siteFlag) {
        this.siteID = siteID;
        this.siteFlag = siteFlag;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getSiteFlag() {
        return siteFlag;
    }

    public void setSiteFlag(String siteFlag) {
        this.siteFlag = siteFlag;
    }

}
