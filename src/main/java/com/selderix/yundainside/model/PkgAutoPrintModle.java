/*
 * Groups eight string fields: a package code and type, a code type, and start and end sites, each
 * with a code and a name. Only the end site also carries an abbreviation. Every accessor stores or
 * returns its field as given, with no validation, so anything unset reads back as null and any
 * field can be set in any order.
 */
package com.selderix.yundainside.model;

/**
 * 自动下载打印
 */
public class PkgAutoPrintModle {

    /**
     * 下载包号
     */
    private String pkgCode;

    /**
     * 包类型
     */
    private String pkgType;

    /**
     * 码类型
     */
    private String codeType;


    /**
     * 目的地站点执行码
     */
    private String endSite;

    /**
     * 目的地站点名称简称
     */
    private String endSiteAbbreviation;

    /**
     * 目的地站点名称
     */
    private String endSiteName;


    /**
     * 原寄地站点执行码
     */
    private String startSite;

    /**
     * 原寄地站点名称
     */
    private String startSiteName;

    /**
     * The start-site accessors come first even though those fields are declared last; member order
     * has no effect.
     */
    public String getStartSite() {
        return startSite;
    }

    public void setStartSite(String startSite) {
        this.startSite = startSite;
    }

    public String getStartSiteName() {
        return startSiteName;
    }

    public void setStartSiteName(String startSiteName) {
        this.startSiteName = startSiteName;
    }

    /**
     * endSite, endSiteName and endSiteAbbreviation are each set separately, and nothing derives
     * the abbreviation from the full name.
     */
    public String getEndSite() {
        return endSite;
    }

    public void setEndSite(String endSite) {
        this.endSite = endSite;
    }

    public String getEndSiteName() {
        return endSiteName;
    }

    public void setEndSiteName(String endSiteName) {
        this.endSiteName = endSiteName;
    }

    public String getEndSiteAbbreviation() {
        return endSiteAbbreviation;
    }

    public void setEndSiteAbbreviation(String endSiteAbbreviation) {
        this.endSiteAbbreviation = endSiteAbbreviation;
    }

    /**
     * pkgType and codeType are free text; no set of allowed values is checked here.
     */
    public String getPkgType() {
        return pkgType;
    }

    public void setPkgType(String pkgType) {
        this.pkgType = pkgType;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getPkgCode() {
        return pkgCode;
    }

    public void setPkgCode(String pkgCode) {
        this.pkgCode = pkgCode;
    }
}
