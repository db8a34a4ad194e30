/*
 * Does periodic work on each start and assumes one start per minute from CoreServicePolling. A
 * tick counter in Common paces scan-data uploads, and wall-clock checks pace two download events.
 * Common's upload and download status flags keep a new event from starting while one of the same
 * kind is running. Only the tick count advances when the network is down.
 */
package com.selderix.yundainside.service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.UploadStatusEnum;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;

import java.util.Calendar;
import java.util.Date;

/**
 *　数据上传 & 定时下载 服务
 */
public class CoreService extends BaseService {
    public void onCreate() {
        super.onCreate();
        MyLog.log("[CoreService]","\u6570\u636e\u4e0a\u4f20 & \u5b9a\u65f6\u4e0b\u8f7d\u670d\u52a1\u542f\u52a8...");
    }


    @Override
    public void onStart(Intent i, int startId) {
        //以此方式实现定时任务
        Common.timerCounter++;
        if (DeviceHelper.isNetworkConnected()) {
            //　间隔 N分钟 上传 & 手动启动上传
            int interval = Integer.parseInt(AppHelper.getPeriod());
            // Because && binds tighter than ||, a manual request fires even while an upload is
            // running. With a period of 5, uploads otherwise happen on ticks 5, 10, 15 and so on.
            if (Common.timerCounter % interval == 0 && Common.uploadStatus != UploadStatusEnum.UPLOADING ||
                    Common.isManualUpload) {
                MyLog.log("[CoreService]", "\u5f00\u59cb\u4e0a\u4f20\u626b\u63cf\u6570\u636e");
                // Cleared before pushing so that a manual request triggers one upload, not one
                // upload per tick.
                Common.isManualUpload=false;
                pushEvent(YunDaEventCode.Http_Upload_ScanData);
            }

            //定时下载 & 定时更新
            try{
                Date date2 = getTimingDownloadTime();
                long date1=new Date().getTime();
                long time2=date2.getTime();
                Log.d("[CoreService]", "\u5f53\u524d\u65f6\u95f4:" + date1 + ", \u4e0b\u8f7d\u65f6\u95f4:" + time2);
                // Fires only when the current time is within the minute that starts at today's
                // target time and no download is running.
                if (date1>=time2 && date1<time2+60*1000 && Common.downloadStatus!=DownloadStatusEnum.DOWNLOADING)
                {
                    MyLog.log("[CoreService]", "\u5b9a\u65f6\u4e0b\u8f7d\u6b20\u8d39\u516c\u53f8\u5217\u8868...");
                    pushEvent(YunDaEventCode.Http_Basedata_Upgrade_Timing);
                }

                // The value grows by 30 minutes from its old value rather than from now, so a
                // value far in the past fires on successive ticks until it passes the current
                // time. The 1 s slack lets a tick that arrives just early still count.
                if (date1 >= (Common.TimingUpgradeTime - 1000))
                {
                        Common.TimingUpgradeTime += 30 * 60 * 1000;

                    if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
                        MyLog.log("[CoreService]", "\u5b9a\u65f6\u66f4\u65b0\u6570\u636e...");
                        pushEvent(YunDaEventCode.Http_Basedata_Upgrade_Timing2);
                    }

                }
            }catch (Exception e){

            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.log("[CoreService]", "\u6570\u636e\u4e0a\u4f20 & \u5b9a\u65f6\u4e0b\u8f7d\u670d\u52a1\u505c\u6b62...");
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
    }

    // 获取定时下载的时间
    private Date getTimingDownloadTime() {
        //取当前日期
        Calendar calendar = Calendar.getInstance();

        // 由设备号末两位取附加分钟
        String deviceId = DeviceHelper.getDeviceId();
        int extraMinute = 0;
        try {
            extraMinute = Integer.parseInt(deviceId.substring(deviceId.length() - 2, deviceId.length()));
        } catch (Exception e) {
            MyLog.log("[CoreService]",e.getMessage());
        }
        // Example: an ID ending in 37 gives 37 % 30 = 7, minute 52, so 18:52. An ID ending in 83
        // gives 23, minute 68, so 19:08 through the branch below. An unparsable ending leaves 0,
        // so 18:45.
        int minute = 45 + (extraMinute % 30);// 45~74

        Date date;
        if (minute >= 60) {
            date = new Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 19, minute - 60, 0);

        } else {
            date = new Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 18, minute, 0);
        }

        return date;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


}
