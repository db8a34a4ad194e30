/*
 * Holds one site code and an extra udf string from the site-is-station table. Both start null and
 * are filled through the setters.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsSiteIsDistributionTable (网点是否站点).
 */
public class SiteIsDistributionDBModel {

    private String siteCode;
    private String udf;

    public SiteIsDistributionDBModel() {
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getUdf() {
        return udf;
    }

    public void setUdf(String udf) {
        this.udf = udf;
    }

}
