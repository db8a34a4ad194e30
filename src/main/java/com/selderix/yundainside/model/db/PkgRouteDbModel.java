/*
 * Holds one package-route row that pairs a station with a route string, plus the two extra columns
 * custom_1 and custom_2. All four are strings that start null and are set only through setters,
 * because the sole constructor takes no arguments.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsPkgRouteTable (包件路由).
 */
public class PkgRouteDbModel {

    private String station;
    private String route;
    private String custom_1;
    private String custom_2;

    public PkgRouteDbModel() {
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getCustom_1() {
        return custom_1;
    }

    public void setCustom_1(String custom_1) {
        this.custom_1 = custom_1;
    }

    public String getCustom_2() {
        return custom_2;
    }

    public void setCustom_2(String custom_2) {
        this.custom_2 = custom_2;
    }

}
