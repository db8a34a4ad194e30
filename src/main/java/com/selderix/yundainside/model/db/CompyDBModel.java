/*
 * Holds one site row as plain strings. The four-argument constructor also fills id, while the
 * three-argument one leaves it null. Only siteID, siteName and siteType have getters and setters,
 * so id can be set only through the four-argument constructor and is never read back through this
 * class.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsSite (网点信息).
 */
public class CompyDBModel {

    private String id;
    private String siteID;
    private String siteName;
    private String siteType;

    public CompyDBModel() {
    }

    /**
     * Leaves id null; the three values go into the same fields as in the four-argument form.
     */
    public CompyDBModel(String siteID, String siteName, String siteType) {
        this.siteID = siteID;
        this.siteName = siteName;
        this.siteType = siteType;
    }

    /**
     * Takes a tmsSite row in column order: ID, SiteID, SiteName, SiteType.
     */
    public CompyDBModel(String id, String siteID, String siteName, String siteType) {
        this.id = id;
        this.siteID = siteID;
        this.siteName = siteName;
        this.siteType = siteType;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteType() {
        return siteType;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }
}
