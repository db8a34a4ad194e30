/*
 * Read-only reply holder filled by parsing. The routes of a station arrive as one string per
 * entry, not as a list, so any splitting is left to the caller.
 */
package com.selderix.yundainside.model;

import java.util.List;

/**
 * Big package route list reply: the routes of each station (jbCode).
 */
public class PkgRouteResponse {

    private int code;
    private String msg;
    private List<RouteData> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<RouteData> getData() {
        return data;
    }

    public class RouteData {

        private String jbCode;
        private String routes;

        public String getJbCode() {
            return jbCode;
        }

        public String getRoutes() {
            return routes;
        }
    }
}
