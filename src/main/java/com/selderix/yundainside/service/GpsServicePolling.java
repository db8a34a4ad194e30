/*
 * Schedules a service through AlarmManager. startServiceAndRepeat sets a wake-up alarm that starts
 * the given service now and every 3 minutes, and stopService cancels that alarm and stops the
 * service. Request code 10 keeps its PendingIntent apart from those of the other polling classes.
 */
package com.selderix.yundainside.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class GpsServicePolling {
    public static final String GPS_SERVICE_ACTION = "com.selderix.yundainside.service.GpsService";
    private static AlarmManager manager;

    public static void startServiceAndRepeat(Context context,Class<?> cls) {
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        } else {
            // On later calls the previous alarm is cancelled and the service stopped first, so the
            // service restarts with a fresh schedule.
            stopService(context,cls);
        }
        Intent intent = new Intent(context, cls);
        intent.setAction(GPS_SERVICE_ACTION);
        PendingIntent pendingIntent = PendingIntent.getService(context, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3 * 60 * 1000, pendingIntent);

    }
    public static void stopService(Context context,Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setAction(GPS_SERVICE_ACTION);
        // 请求码须与启动时一致才能取消定时
        PendingIntent pendingIntent = PendingIntent.getService(context,10,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The alarm is cancelled and the service is stopped.
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        manager.cancel(pendingIntent);
        context.stopService(new Intent(context, cls));

    }
}
