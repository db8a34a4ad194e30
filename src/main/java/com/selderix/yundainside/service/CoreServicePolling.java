/*
 * Schedules a service through AlarmManager. startServiceAndRepeat installs a wake-up alarm that
 * starts the given service now and then every minute, stopService cancels that alarm and stops the
 * service, and startService starts it once without an alarm. The AlarmManager is cached in a
 * static field.
 */
package com.selderix.yundainside.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 循环启动 后台服务
 */
public class CoreServicePolling {
    public static final String CORE_SERVICE_ACTION = "com.selderix.yundainside.service.CoreService";
    private static AlarmManager manager;

    public static void startServiceAndRepeat(Context context,Class<?> cls) {
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        } else {
            // A non-null manager means an earlier schedule may exist, so it is cancelled and the
            // service stopped before rescheduling.
            stopService(context,cls);
        }
        Intent intent = new Intent(context, cls);
        intent.setAction(CORE_SERVICE_ACTION);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, pendingIntent);

    }

    public static void startService(Context context,Class<?> cls) {
        Intent intent = new Intent(context,cls);
        intent.setAction(CORE_SERVICE_ACTION);
        context.startService(intent);
    }
    public static void stopService(Context context,Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setAction(CORE_SERVICE_ACTION);
        // The alarm is only cancelled if this PendingIntent matches the scheduled one, so the
        // class, the action and request code 0 must equal those used when starting.
        PendingIntent pendingIntent = PendingIntent.getService(context,0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        manager.cancel(pendingIntent);
        context.stopService(new Intent(context, cls));

    }
}
