/*
 * Holds one commercial-customer row: a site ID, a site name and a customer code. All three are
 * strings that start null and are filled only through the setters, because the only constructor
 * takes no arguments.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsMarketCompanyTable (市场部商业客户).
 */
public class MarketCompanyModel {

    private String siteID;
    private String siteName;
    private String clienteleCode;

    public MarketCompanyModel() {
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

    public String getClienteleCode() {
        return clienteleCode;
    }

    public void setClienteleCode(String clienteleCode) {
        this.clienteleCode = clienteleCode;
    }

}
