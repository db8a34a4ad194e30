// Stand-in for the Baidu location SDK com.baidu.location.BDLocation: one location fix.
package com.baidu.location;

public class BDLocation {
    /** GPS fix. */
    public static final int TypeGpsLocation = 61;
    /** Offline (cached) fix. */
    public static final int TypeOffLineLocation = 66;
    /** Offline fix failed. */
    public static final int TypeOffLineLocationFail = 67;
    /** Network fix. */
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    private double latitude;
    private double longitude;

    public BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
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
}
