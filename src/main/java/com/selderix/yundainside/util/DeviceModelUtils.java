/*
 * Tells device models apart by comparing Build.MODEL, or the first five characters of Build.ID,
 * with fixed names, ignoring case. Each check returns false, or "" for getDeviceType, when reading
 * fails, and logs through MyLog.
 */
package com.selderix.yundainside.util;

import android.os.Build;

import com.selderix.yundainside.log.MyLog;

public class DeviceModelUtils {

    public static boolean isU2() {
        return ("SQ46").equalsIgnoreCase(Build.MODEL) || "U2".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isI6310() {
        try {
            // substring throws if Build.ID is shorter than five characters; the catch logs it and
            // the method returns false.
            String VERSION_FLAG = Build.ID.substring(0, 5);
            if ("SQ52T".equalsIgnoreCase(VERSION_FLAG)) {
                return true;
            }
        } catch (Exception e) {
            MyLog.log("版本号获取","失败");
        }
        return false;
    }

    public static String getDeviceType() {
        try {
            // Returns the same five-character prefix that isI6310 checks.
            return Build.ID.substring(0, 5);
        } catch (Exception e) {
            MyLog.log("版本号获取","失败");
        }
        return "";
    }

    public static boolean isSq38() {
        try {
            if ("SQ38".equalsIgnoreCase(Build.MODEL) || "i6210".equalsIgnoreCase(Build.MODEL))
                return true;
        } catch (Exception e) {
            MyLog.log("设备型号","获取失败");
        }
        return false;
    }

    public static boolean isDT50(){
        try {
            String model = Build.MODEL;
            // This is a contains test on the upper-cased model, so a name holding any of the three
            // tokens anywhere matches.
            if(model.toUpperCase().contains("DT50") || model.toUpperCase().contains("M9") || model.toUpperCase().contains("M7PRO"))
                return true;
        } catch (Exception e) {
            MyLog.log("版本号获取","失败");
        }
        return false;
    }

}
