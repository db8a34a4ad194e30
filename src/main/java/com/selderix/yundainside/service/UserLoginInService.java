/*
 * On each start, pushes the login check-in event when the network is connected. With no network
 * the start does nothing, and the next check waits for the following start, which comes every 55
 * minutes when driven by UserLoginInServicePolling.
 */
package com.selderix.yundainside.service;

import android.content.Intent;
import android.os.IBinder;

import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.DeviceHelper;

/**
 *　登入检测接口轮询  服务
 */
public class UserLoginInService extends BaseService {
    public void onCreate() {
        super.onCreate();
        MyLog.log("[UserLoginInService]", "\u767b\u5165\u68c0\u6d4b\u63a5\u53e3\u8f6e\u8be2\u542f\u52a8...");
    }

    @Override
    public void onStart(Intent i, int startId) {
        super.onStart(i, startId);
        if (DeviceHelper.isNetworkConnected()) {
            // 登入检测上传接口
            pushEvent(YunDaEventCode.Http_UserCheckIN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.log("[UserLoginInService]", "\u767b\u5165\u68c0\u6d4b\u63a5\u53e3\u8f6e\u8be2\u505c\u6b62...");
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
