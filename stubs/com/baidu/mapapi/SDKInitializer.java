// Stand-in for the Baidu map SDK com.baidu.mapapi.SDKInitializer: no map SDK here, nothing to set up.
package com.baidu.mapapi;

public class SDKInitializer {
    /** The stand-in location fixes carry the coordinates a test gave, in whatever system it chose. */
    public static void setCoordType(CoordType type) {
    }
}
