/*
 * Starts file logging: a background thread deletes entries in LogFiles.logfile whose file name
 * date is more than LOG_DAY days old, while the calling thread configures MyLog for today's file.
 * The cleanup thread is not joined, so the logger may be set up before old files are gone.
 */
package com.selderix.yundainside.log;

import com.selderix.yundainside.util.DateUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    public static final boolean IS_SHOW_LOG = false;

    /**
     * Starts equal to IS_SHOW_LOG (false) but, unlike it, can be reassigned.
     */
    public static boolean isSD = IS_SHOW_LOG;

    //日志保留天数
    public static final long LOG_DAY = 10;

    public static final boolean LOG_IS_IN_MEMORY = false;


    public LogUtil() {

    }


    public void createLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(LogFiles.logfile);
                File[] paths = file.listFiles();

                // listFiles returns null when the directory is missing or is not a directory, so
                // there is nothing to clean.
                if (paths == null) {
                    return;
                } else {
                    for (int i = 0; i < paths.length; ++i) {
                        file = paths[i];
                        long diff = DateUtil.getMillis(new Date()) - getTimeByFormate(file.getName());
                        // Integer division drops partial days, so 10.9 days gives 10 and is kept;
                        // a file goes only once 11 whole days have passed, since the test is days
                        // > 10.
                        long days = diff / (1000 * 60 * 60 * 24);
                        if (days > LOG_DAY) {
                            file.delete();
                        }
                    }
                }
            }
        }).start();

        String path = LogFiles.logfile + MyLog.getLogName();
        MyLog mlog = new MyLog();
        mlog.createLog(path);
    }

    /**
     * Parses the text between the first and last underscore as yyyyMMdd and returns that day's
     * local midnight in millis, so a name shaped like "main_yyyyMMdd_Log.txt" yields its date; a
     * name without an underscore, or with an unparsable date, yields 0.
     */
    public long getTimeByFormate(String name) {
        long t = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int startIndex = name.indexOf("_");
        int endIndex = name.lastIndexOf("_");
        if (startIndex == -1) {
            return 0;
        }
        String time = name.substring(startIndex + 1, endIndex);
        try {
            t = sdf.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }

        return t;

    }

}
