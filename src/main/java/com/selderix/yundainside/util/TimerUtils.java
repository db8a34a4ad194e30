/*
 * Counts whole seconds on the Looper of the thread that constructs the object, by posting message
 * 1 to its own Handler every 1000 ms. start resets the count and arms the first tick. Each tick
 * increments currSec, reports it through onTimer, and then either re-posts itself or calls
 * onFinished when currSec reaches maxSec. stop sets maxSec to 0, so the next pending tick calls
 * onFinished with the current count and posts nothing further.
 */
package com.selderix.yundainside.util;

import android.os.Handler;
import android.os.Message;

public class TimerUtils {

    private ITimer iTimer;
    private int currSec;
    /** 秒 */
    private int maxSec;
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            if (maxSec == 0) {
                if (iTimer != null) {
                    iTimer.onFinished(currSec);
                }
                return false;
            }
            currSec++;
            if (iTimer != null) {
                iTimer.onTimer(currSec);
            }
            if (currSec == maxSec) {
                maxSec = 0;
                if (iTimer != null) {
                    iTimer.onFinished(currSec);
                }
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
            return false;
        }
    });

    /**
     * 开始计时
     * 
     * @param iSec 计时秒数
     * @param iTimer
     */
    public void start(int iSec, ITimer iTimer) {
        this.currSec = 0;
        this.maxSec = iSec;
        this.iTimer = iTimer;
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    public void stop() {
        this.maxSec = 0;
    }

    public interface ITimer {
        void onTimer(int iSec);

        void onFinished(int iSec);
    }
}
