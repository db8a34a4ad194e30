/*
 * Computes the distance in metres between two latitude/longitude points on a spherical earth.
 */
package com.selderix.yundainside.util;

/**
 * GPS 距离计算
 */
public class GpsUtil {

    /** 地球平均半径(米) */
    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * 两个经纬度坐标(度)之间的球面距离(米)，haversine 公式。
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Points one degree of latitude apart come out at about 111.2 km, which is 6371008.8 ×
        // π/180 metres.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS * c;
    }
}
