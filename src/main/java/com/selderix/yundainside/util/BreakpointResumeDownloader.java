/*
 * Downloads a URL into a file and, when part of the file is already on disk, asks only for the
 * rest with an HTTP Range request and appends it. doBreakpointResumeDownload chooses between
 * resuming, restarting and stopping from the response code. It then writes the body after the kept
 * bytes through a RandomAccessFile, reports progress on each read, and compares the final size
 * with the start offset plus Content-Length.
 */
package com.selderix.yundainside.util;

import com.selderix.yundainside.log.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点续传下载：目标文件已有一部分时，用 Range 请求只取剩下的部分并接在后面。
 */
public class BreakpointResumeDownloader {

    /** 下载成功 */
    public static final int RESULT_OK = 0;
    /** 服务器回复的状态码不可用 */
    public static final int RESULT_HTTP_ERROR = 1;
    /** 网络或文件读写出错 */
    public static final int RESULT_IO_ERROR = 2;
    /** 收到的长度与服务器声明的不一致 */
    public static final int RESULT_INCOMPLETE = 3;

    private static final int TIMEOUT = 10 * 1000;

    /** 下载进度回调，total 未知时为 -1 */
    public interface DownloadListener {
        void onProgress(long downloaded, long total);
    }

    /**
     * 把 url 下载到 dir/fileName(目录不存在时创建)。返回 0 表示成功，其他值见 RESULT_*。
     * listener 可以为 null。
     */
    public static int doBreakpointResumeDownload(String url, String dir, String fileName, DownloadListener listener) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return RESULT_IO_ERROR;
        }
        File file = new File(folder, fileName);
        // The current file length is the resume offset: 300000 bytes on disk sends
        // "bytes=300000-".
        long start = file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Identity encoding keeps Content-Length counting the same bytes that are written,
            // which the final size check relies on.
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // A 416 to a resume means the range starts at or past the end, which is taken as a
            // finished file.
            if (code == 416 && start > 0) {
                // 已下载完整
                return RESULT_OK;
            }
            // A 200 reply carries the whole file, so start becomes 0 and setLength below drops the
            // old partial bytes.
            if (code == HttpURLConnection.HTTP_OK) {
                // 服务器不支持续传，从头下载
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                MyLog.log("[BreakpointResumeDownloader]", "HTTP " + code + " " + url);
                return RESULT_HTTP_ERROR;
            }
            long length = conn.getContentLength();
            // For a 206 reply Content-Length covers only the rest: start 300000 plus length 700000
            // gives a total of 1000000.
            long total = length < 0 ? -1 : start + length;
            raf = new RandomAccessFile(file, "rw");
            raf.setLength(start);
            raf.seek(start);
            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            long downloaded = start;
            int len;
            while ((len = in.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                downloaded += len;
                if (listener != null) {
                    listener.onProgress(downloaded, total);
                }
            }
            // With an unknown length (total -1) the check is skipped; a short stream keeps its
            // bytes on disk, so the next call resumes from them.
            if (total >= 0 && downloaded != total) {
                return RESULT_INCOMPLETE;
            }
            return RESULT_OK;
        } catch (IOException e) {
            MyLog.log("[BreakpointResumeDownloader]", e.getMessage());
            return RESULT_IO_ERROR;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                // 关闭失败不影响结果
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
