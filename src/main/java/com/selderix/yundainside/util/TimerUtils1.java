/*
 * Keeps a single java.util.Timer that runs a given task every 30 seconds, starting after the first
 * 30. getInstance cancels any running timer before it returns, so a following startTimer replaces
 * the earlier schedule instead of adding a second one.
 */
package com.selderix.yundainside.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils1 {

    private Timer timer;
       private static TimerUtils1 timerUtils;

    private TimerUtils1(){
        //单例模式
    }

    /**
     * 获取单例，并停止正在运行的计时
     * @return
     */
    public static TimerUtils1 getInstance(){
        if(timerUtils==null){
            timerUtils=new TimerUtils1();
        }
        timerUtils.stopTimer();
        return timerUtils;
    }

    /**
     * 开始计时
     *
     */
    public void startTimer(TimerTask task) {
        // A new Timer is created on each start because a cancelled Timer cannot schedule tasks
        // again.
        timer= new Timer();
        timer.schedule(task, 30000, 30000);
    }

    public    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
