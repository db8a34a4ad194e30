/*
 * Wraps one log4j Logger that is configured once, through LogConfigurator, to write to a given
 * file path. createLog must run before log, because log calls the static loger directly.
 */
package com.selderix.yundainside.log;

import com.selderix.yundainside.util.DateUtil;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MyLog {
    public static Logger loger;

    /**
     * A null message is replaced by fixed placeholder text; the line written at INFO level is
     * "Location:<loc>Message:<msg>" ending in "\r\n".
     */
    public static <T> void log(String loc, String msg) {
        if (msg == null) {
            msg = "没有描述具体信息!";
        }
        msg += "\r\n";
        loc = "Location:" + loc;
        msg = "Message:" + msg;
        loger.info(loc + msg);
    }

    public void createLog(String path) {
        // Only the first call configures logging; a later call with a different path, such as the
        // next day's file name, changes nothing.
        if (loger != null) {
            return;
        }

        LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(path);
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        // Each file rolls over at 3 MB with up to 7 backups, and immediate flush writes every
        // entry to disk as it is logged.
        logConfigurator.setMaxFileSize(1024 * 1024 * 3);
        logConfigurator.setMaxBackupSize(7);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.configure();
        loger = Logger.getLogger(path);

    }

    public static String getLogName() {
        // Yields "main_yyyyMMdd_Log.txt", whose date sits between underscores as
        // LogUtil.getTimeByFormate expects.
        return "main_" + DateUtil.formatDateByFormat(new Date(), "yyyyMMdd") + "_Log.txt";
    }

}
