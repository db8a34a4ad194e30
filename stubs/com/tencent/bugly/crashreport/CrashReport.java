// Stand-in for the Tencent Bugly SDK com.tencent.bugly.crashreport.CrashReport: no crash reporting here.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void setUserId(String userId) {
    }
}
