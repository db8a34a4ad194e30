// Stand-in for the Baidu location SDK com.baidu.location.LocationClientOption: settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
    private String coorType = "gcj02";
    private int scanSpan = 0;
    private boolean openGps = false;

    public LocationClientOption() {
    }

    /** Coordinate system of the fixes, e.g. "gcj02" or "bd09ll". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Interval between fixes in ms; 0 = one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
