/*
 * Schedules a service through AlarmManager with request code 1. startServiceAndRepeat sets a
 * wake-up alarm that fires now and every 55 minutes, cancelling any earlier schedule first, and
 * stopService cancels the alarm and stops the service.
 */
package com.selderix.yundainside.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 循环登入接口
 */
public class UserLoginInServicePolling {
    public static final String USERLOGININ_SERVICE_ACTION = "com.selderix.yundainside.service.UserLoginInService";
    private static AlarmManager manager;

    public static void startServiceAndRepeat(Context context,Class<?> cls) {
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        } else {
            stopService(context,cls);
        }
        Intent intent = new Intent(context, cls);
        intent.setAction(USERLOGININ_SERVICE_ACTION);
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 55 * 60 * 1000, pendingIntent);

    }
    public static void stopService(Context context,Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setAction(USERLOGININ_SERVICE_ACTION);
        PendingIntent pendingIntent = PendingIntent.getService(context,1,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // If no manager is cached yet, a local one is fetched for this call without being stored.
        // The null check skips cancelling when none is available, and the service is stopped
        // either way.
        AlarmManager alarmManager = manager != null ? manager : (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        context.stopService(new Intent(context, cls));

    }
}
