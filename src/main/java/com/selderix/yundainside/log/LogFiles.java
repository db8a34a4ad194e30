/*
 * Builds the external-storage paths used for logging, creating each directory on demand, and
 * offers file helpers for reading a file into a string, reporting free space and touching a file's
 * modification time. The static logfile path is fixed once at class load from
 * AppHelper.getSDPath(), while getDirectory, getTLLog and getMainLog build their paths from this
 * class's own getSDPath each time they are called. getFileContent always runs authorityDeal on the
 * file before reading it, and that chmod call blocks until the process ends.
 */
package com.selderix.yundainside.log;

import android.os.Environment;
import android.os.StatFs;

import com.selderix.yundainside.util.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LogFiles {
    /**
     * Divisor in freeSpaceOnSd that turns a byte count into whole megabytes.
     */
    private static final int MB = 1024 * 1024;

    /**
     * Set once by the static block below; LogUtil lists files under it and appends
     * MyLog.getLogName() to it, which is why the path ends with a slash.
     */
    public static String logfile;
    public static final String SD_PATH = "yundainside";
    public static final String TL_LOG = "tl";
    public static final String MAIN_LOG = "main";//主日志
    static {
        logfile = AppHelper.getSDPath() + "/yundainside/";
    }


    /**
     * Creates the logfile directory and any missing parents, then starts chmod on it without
     * waiting for the process to finish, unlike authorityDeal; any exception from exec is dropped.
     */
    public void createFile() {

        File file = new File(logfile);
        if (!file.exists()) {
            file.mkdirs();
        }
        String cmd = "chmod 777 " + file.getAbsolutePath();
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
        }
    }

    /**
     * 获取sd卡路径
     *
     * @return String
     */
    public static String getSDPath() {
        File sdDir = null;
        // Only a MEDIA_MOUNTED state yields the storage root; in every other state the method
        // returns an empty string, so the directory getters below build paths that start at
        // "/yundainside".
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }

        if (sdDir != null) {
            return sdDir.toString();
        }
        return "";
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and decodes it with the platform
     * default charset; a missing file makes the FileInputStream constructor throw.
     */
    public static String getFileContent(String filename) throws IOException {
        File file = new File(filename);
        String filePath = file.getAbsolutePath();
        authorityDeal(filePath);
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];

        try {
            while (true) {
                int n = fis.read(b);
                if (n == -1) {
                    break;
                }

                // Only the first n bytes are written, because the last read may fill just part of
                // the buffer; a 2500-byte file is read as 1024, 1024 and 452 bytes.
                bos.write(b, 0, n);
            }
        } finally {
            // Closing in finally releases the file even when a read throws; the in-memory stream
            // needs no close.
            fis.close();
        }

        byte[] bytes = bos.toByteArray();
        return new String(bytes);
    }


    /**
     * Runs chmod and blocks until it exits; an IOException is dropped, an interrupt restores the
     * thread's interrupt flag for callers, and the process is destroyed in every case.
     */
    public static void authorityDeal(String filePath) {
        String cmd = "chmod 777 " + filePath;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(cmd);
            p.waitFor();
        } catch (IOException e) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

    }


    // 检测SD卡是剩余容量
    public static int freeSpaceOnSd() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Multiplying as doubles keeps the block count times block size from overflowing int; 1000
        // blocks of 4096 bytes give 4,096,000 / 1,048,576 ≈ 3.9, which the cast truncates to 3.
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
        return (int) sdFreeMB;
    }

    /**
     * Creates the app folder under the storage root if absent, on every call; the result of mkdirs
     * is not checked.
     */
    public static String getDirectory() {
        String dir = getSDPath() + "/" + SD_PATH;
        File directory = new File(dir);
        if (!directory.exists())
            directory.mkdirs();
        return dir;
    }

    public static String getTLLog() {
        // mkdirs also creates the intermediate "log" folder, giving "<root>/yundainside/log/tl".
        String dir = getDirectory() + "/log/" + TL_LOG;
        File directory = new File(dir);
        if (!directory.exists())
            directory.mkdirs();

        return dir;
    }

    public static String getMainLog() {
        String dir = getDirectory() + "/log/" + MAIN_LOG;
        File directory = new File(dir);
        if (!directory.exists())
            directory.mkdirs();

        return dir;
    }

    /**
     * 更新文件修改时间
     */
    public static void updateFileTime(String filePath) {
        // Sets the modification time to now; a path that does not exist is not created.
        File userFile = new File(filePath);
        userFile.setLastModified(System.currentTimeMillis());
    }
}
