// Stand-in for the Chainway SDK com.rscja.utility.LogUtility: logging to android.util.Log.
package com.rscja.utility;

import android.util.Log;

public class LogUtility {
    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void myLogDebug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void myLogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void myLogErr(String tag, String msg) {
        Log.e(tag, msg);
    }
}
