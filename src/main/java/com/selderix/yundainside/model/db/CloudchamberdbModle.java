/*
 * Holds one scan record for a bill or box. It keeps the scan flow, bill and box codes, total and
 * scanned piece counts, an upload flag, a temperature with its upload time, and scan and upload
 * times. Every string field starts as an empty string, so getters return non-null values unless a
 * setter stores null. Counts and temperature are kept as text, and checkBox is the only int field.
 */
package com.selderix.yundainside.model.db;

public class CloudchamberdbModle {
    /** 扫描流程 */
    private String scanType="";
    /** 单号 */
    private String billCode="";
    /** 厢号 */
    private String boxCode="";
    /** 总件数 */
    private String totalNumber="";
    /** 已扫描件数 */
    private String scanNumber="";
    /** 选择的数据 */
    private int checkBox;
    /**备用一*/
    private String spare1="";
    /**备用二*/
    private  String spare2="";
    /**
     * Uncommented; starts as "0" rather than empty, the same default tempera uses, and is read
     * back as text through getUpload.
     */
    private String upload = "0";
    /**温度上传时间*/
    private String temperaTime="";
    /**条码上传时间*/
    private String uploadTime="";
    /**扫描时间*/
    private String scanTime="";
    /**温度值*/
    private String tempera="0";
    /** 揽收网点 */
    private String acceptStation="";
    /** 过客件单号的总流位 */
    private String gkNumber="";

    public String getAcceptStation() {
        return acceptStation;
    }

    public void setAcceptStation(String acceptStation) {
        this.acceptStation = acceptStation;
    }

    public String getGkNumber() {
        return gkNumber;
    }

    public void setGkNumber(String gkNumber) {
        this.gkNumber = gkNumber;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    /**
     * Piece counts are strings, so comparing them as numbers needs parsing first.
     */
    public String getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(String totalNumber) {
        this.totalNumber = totalNumber;
    }

    public String getScanNumber() {
        return scanNumber;
    }

    public void setScanNumber(String scanNumber) {
        this.scanNumber = scanNumber;
    }

    /**
     * Returns 0 for a new instance, since the int field has no initializer.
     */
    public int getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(int checkBox) {
        this.checkBox = checkBox;
    }

    public String getSpare1() {
        return spare1;
    }

    public void setSpare1(String spare1) {
        this.spare1 = spare1;
    }

    public String getSpare2() {
        return spare2;
    }

    public void setSpare2(String spare2) {
        this.spare2 = spare2;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getTemperaTime() {
        return temperaTime;
    }

    public void setTemperaTime(String temperaTime) {
        this.temperaTime = temperaTime;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    /**
     * The temperature stays a string that reads "0" until set, so callers that compute with it
     * must parse it.
     */
    public String getTempera() {
        return tempera;
    }

    public void setTempera(String tempera) {
        this.tempera = tempera;
    }
}
