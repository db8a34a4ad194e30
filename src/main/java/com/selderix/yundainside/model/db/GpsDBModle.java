/*
 * Carries one GPS fix per row: the coordinates as doubles, the site, user, device and scan type as
 * strings, and an upload state. A newly built object starts with uploadStatus "0", so it reads as
 * not uploaded until its status is set to "1". The numeric fields stay 0 until their setters run.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsGPSInfoTable. recordTime is text (yyyy-MM-dd HH:mm:ss).
 */
public class GpsDBModle {

    /**
     * Row key; it stays 0 on a new object until setId is called.
     */
    private int id;
    private String siteId;
    private String userId;
    /**
     * Latitude, longitude and altitude read as 0.0 until set, so an unset coordinate cannot be
     * told apart from a real reading of 0.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    private String macAddress;
    private String recordTime;
    private String scantype;
    /**
     * "0" = not uploaded yet (the state TmsGpsTable.getNotUploadByType looks for), "1" = uploaded.
     */
    private String uploadStatus = "0";

    public GpsDBModle() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getScantype() {
        return scantype;
    }

    public void setScantype(String scantype) {
        this.scantype = scantype;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

}
