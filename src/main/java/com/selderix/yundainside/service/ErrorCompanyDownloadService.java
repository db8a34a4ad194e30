/*
 * A started, unbindable service that logs when it is created and destroyed. Each start only prints
 * a line to standard output and does no download work itself.
 */
package com.selderix.yundainside.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selderix.yundainside.log.MyLog;

/**
 *  欠费公司列表 定时下载服务
 */
public class ErrorCompanyDownloadService extends Service {
    @Override
    public void onCreate() {
        MyLog.log("[ErrorCompanyDownloadService]", "\u6b20\u8d39\u516c\u53f8\u5217\u8868\u5b9a\u65f6\u4e0b\u8f7d\u670d\u52a1\u542f\u52a8...");
    }

    @Override
    public void onStart(Intent i, int startId) {
        // onStart is the deprecated start callback; it runs for each startService call or alarm
        // firing.
        System.out.print("\u6b20\u8d39\u516c\u53f8\u5217\u8868\u5b9a\u65f6\u4e0b\u8f7d\u670d\u52a1 \u6267\u884c");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.log("[ErrorCompanyDownloadService]", "\u6b20\u8d39\u516c\u53f8\u5217\u8868\u5b9a\u65f6\u4e0b\u8f7d\u670d\u52a1\u505c\u6b62...");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
