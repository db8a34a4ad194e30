/*
 * Starts location updates through the application's shared LocationService at most once every 30
 * minutes, however often the service is started, and stops them when the service is destroyed. The
 * next allowed time is kept in the static Common.TimeGps, so it persists across service instances
 * within the process.
 */
package com.selderix.yundainside.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.LocationClientOption;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.LocationService;

import java.util.Date;

public class GpsService  extends Service{
    public GpsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public void onCreate() {
        super.onCreate();
        MyLog.log("[GpsService]", "\u542f\u52a8GPS\u5b9a\u4f4d...");
    }

    @Override
    public void onStart(Intent i, int startId) {
        super.onStart(i, startId);
        long LastGpsTime = DateUtil.getMillis(new Date()); //millisecond
        if  (LastGpsTime >= Common.TimeGps)
        {
            // Example: a start at 10:00 sets the next time to 10:30. With GpsServicePolling's
            // 3-minute alarm, the starts from 10:03 to 10:27 do nothing.
            Common.TimeGps = LastGpsTime + 30*60*1000;
            MyLog.log("[GpsService]", "\u5f00\u59cbGPS\u5b9a\u4f4d...");
            LocationService mLocationService = YunDaApplication.application.locationService;
            //设置定位参数
            LocationClientOption mOption = mLocationService.getDefaultLocationClientOption();
            mLocationService.setLocationOption(mOption);
            YunDaApplication.application.locationService.start();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.log("[GpsService]", "\u5173\u95edGPS\u5b9a\u4f4d...");
        YunDaApplication.application.locationService.stop();
    }
}
