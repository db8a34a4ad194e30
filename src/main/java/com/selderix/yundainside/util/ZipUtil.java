/*
 * Unzips a zip archive into a directory and gunzips a byte array into UTF-8 text, both copying
 * through 8192-byte buffers. Unzip reports every failure by logging and returning false, while
 * decompress lets an IOException reach the caller.
 */
package com.selderix.yundainside.util;

import com.selderix.yundainside.log.MyLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩包工具
 */
public class ZipUtil {

    /**
     * 把 zip 文件解压到 destDir(不存在时创建)，保留包内的目录结构，同名文件被覆盖。
     * 成功返回 true；文件不存在、格式错误或写入失败返回 false。
     */
    public static boolean Unzip(String zipPath, String destDir) {
        ZipInputStream zis = null;
        try {
            File dest = new File(destDir);
            if (!dest.exists() && !dest.mkdirs()) {
                return false;
            }
            // The trailing separator keeps a sibling such as /a/out2 from passing the prefix test
            // for /a/out; an entry named ../x resolves to /a/x and is skipped.
            String destPath = dest.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // Each getNextEntry positions the stream at that entry's data, so the inner read
            // returns -1 at the end of the entry, not the end of the archive.
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                // 只解压到目标目录之内
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                // An archive may list a file without a separate entry for its directory, so
                // missing parents are created here.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
                zis.closeEntry();
            }
            return true;
        } catch (Exception e) {
            MyLog.log("[ZipUtil.Unzip]", e.getMessage());
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    // 已读完
                }
            }
        }
    }

    /**
     * gzip 解压，结果按 UTF-8 转为文本。null 或空数组返回 ""。
     */
    public static String decompress(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            return "";
        }
        // The constructor reads the gzip header, so non-gzip data throws here, before the try,
        // when there is nothing to close yet.
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The text is decoded only once all bytes are collected, so a multibyte character
            // split across two reads is not broken.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
