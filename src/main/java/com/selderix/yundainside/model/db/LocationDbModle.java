/*
 * Holds one location row with all values as text, so any caller that needs numbers must parse
 * latitude, longitude and hightitude itself. udf can be set but has no getter, so it cannot be
 * read back through this class.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsLocationTable; values are kept as text (column highitude is hightitude here).
 */
public class LocationDbModle {

    private String latitude;
    private String longitude;
    private String hightitude;
    private String udf;

    public LocationDbModle() {
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getHightitude() {
        return hightitude;
    }

    public void setHightitude(String hightitude) {
        this.hightitude = hightitude;
    }

    public void setUdf(String udf) {
        this.udf = udf;
    }
}
