/*
 * Sends requests over HttpURLConnection with four kinds of body: gzip-compressed XML, plain UTF-8
 * text (JSON, XML or form data), gzip XML packed as uppercase hex in a GET query, and protobuf
 * bytes. Each public method builds a URL, opens a connection through open and writes the body with
 * write. It then reads the reply through readReply, or on a non-200 status drains the error body
 * through drain and returns the failure value. The connection is disconnected in a finally block
 * whatever the outcome.
 */
package com.selderix.yundainside.util;

import com.yd.scan.api.proto.dto.ComResp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP 请求工具。所有文本都是 UTF-8；返回 String 的方法在服务器回复非 200 时返回 "-1"，
 * 连接失败、超时等异常直接抛出，由调用方处理。超时单位为秒。
 */
public class HttpUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** 未指定时的超时时间(秒) */
    private static final int DEFAULT_TIMEOUT = 10;
    /**
     * Returned for any non-200 status, so callers tell a failure from a real reply by comparing
     * with this text.
     */
    private static final String FAIL = "-1";

    private static final String TYPE_XML = "text/xml; charset=UTF-8";
    private static final String TYPE_JSON = "application/json; charset=UTF-8";
    private static final String TYPE_FORM = "application/x-www-form-urlencoded";
    private static final String TYPE_PROTOBUF = "application/x-protobuf";

    /** 压缩的 XML 请求：POST http://ip:port/ws/ws.jsp */
    public static String gzipRequest(String ip, String port, String xml) throws Exception {
        return gzipRequest(wsUrl(ip, port), xml);
    }

    /** 压缩的 XML 请求，发送到完整地址 */
    public static String gzipRequest(String address, String xml) throws Exception {
        return gzipPost(address, xml, DEFAULT_TIMEOUT);
    }

    /** 查询服务器的压缩 XML 请求 */
    public static String gzipRequest2(String ip, String port, String xml) throws Exception {
        // Same address and request as gzipRequest(ip, port, xml).
        return gzipPost(wsUrl(ip, port), xml, DEFAULT_TIMEOUT);
    }

    /** JSON 请求：POST http://ip:port/json */
    public static String jsonRequest(String ip, String port, String json) throws Exception {
        return textPost("http://" + ip + ":" + port + "/json", json, TYPE_JSON, DEFAULT_TIMEOUT);
    }

    public static String jsonRequest2(String url, String json) throws Exception {
        return textPost(url, json, TYPE_JSON, DEFAULT_TIMEOUT);
    }

    public static String jsonRequest3(String url, String json, int timeout) throws Exception {
        return textPost(url, json, TYPE_JSON, timeout);
    }

    /**
     * Same request as jsonRequest3.
     */
    public static String jsonRequest4(String url, String json, int timeout) throws Exception {
        return textPost(url, json, TYPE_JSON, timeout);
    }

    /** 问题件图片上传(JSON 中带 Base64 图片) */
    public static String uploadProblemImgjsonRequest(String url, String json) throws Exception {
        return textPost(url, json, TYPE_JSON, DEFAULT_TIMEOUT);
    }

    /**
     * GET url?data=HEX，HEX 为 gzip(UTF-8 xml) 的大写十六进制文本。
     */
    public static String doGetDelayTime(int timeout, String xml, String url) throws Exception {
        // Hex digits need no URL escaping, so the compressed body can go straight into the query;
        // each byte takes two characters, which doubles its size.
        String hex = HexUtils.bytesToHexString(gzip(xml.getBytes(UTF8))).toUpperCase();
        // Uses & when the URL already has a query, so the existing parameters are kept.
        String address = url + (url.contains("?") ? "&" : "?") + "data=" + hex;
        HttpURLConnection conn = open(address, "GET", timeout);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                drain(conn);
                return FAIL;
            }
            return new String(readReply(conn), UTF8);
        } finally {
            // Runs on every path, including the failure return and thrown exceptions.
            conn.disconnect();
        }
    }

    /** POST 不压缩的 XML */
    public static String doPostDelayTime(int timeout, String xml, String url) throws Exception {
        return textPost(url, xml, TYPE_XML, timeout);
    }

    /** 云仓表单请求，返回 JSON */
    public static String cloudchamberPost(String form, String url) throws Exception {
        return textPost(url, form, TYPE_FORM, DEFAULT_TIMEOUT);
    }

    /** 物资表单请求，返回 JSON */
    public static String matterPost(String params, String address) throws Exception {
        return textPost(address, params, TYPE_FORM, DEFAULT_TIMEOUT);
    }

    /**
     * protobuf 请求，回复为 ComResp.Response；回复非 200 时返回 null。
     */
    public static ComResp.Response request(String url, byte[] data) throws Exception {
        HttpURLConnection conn = open(url, "POST", DEFAULT_TIMEOUT);
        try {
            conn.setRequestProperty("Content-Type", TYPE_PROTOBUF);
            write(conn, data);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                drain(conn);
                return null;
            }
            // The whole reply body, decompressed first if it is marked gzip, is parsed as one
            // message.
            return ComResp.Response.parseFrom(readReply(conn));
        } finally {
            conn.disconnect();
        }
    }

    private static String wsUrl(String ip, String port) {
        return "http://" + ip + ":" + port + "/ws/ws.jsp";
    }

    private static String gzipPost(String url, String xml, int timeout) throws Exception {
        HttpURLConnection conn = open(url, "POST", timeout);
        try {
            conn.setRequestProperty("Content-Type", TYPE_XML);
            // The request body is compressed below, and the server may answer compressed;
            // readReply undoes that when the reply says gzip.
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            // Writes the compressed bytes, not the XML text, so the length fixed in write matches
            // what is sent.
            write(conn, gzip(xml.getBytes(UTF8)));
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                drain(conn);
                return FAIL;
            }
            return new String(readReply(conn), UTF8);
        } finally {
            conn.disconnect();
        }
    }

    private static String textPost(String url, String body, String contentType, int timeout) throws Exception {
        HttpURLConnection conn = open(url, "POST", timeout);
        try {
            conn.setRequestProperty("Content-Type", contentType);
            write(conn, body.getBytes(UTF8));
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                drain(conn);
                return FAIL;
            }
            return new String(readReply(conn), UTF8);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, String method, int timeoutSec) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // The value is in seconds and applies to connecting and to each read separately; the
        // default 10 gives 10000 ms for each, so a slow call can take well over 10 s in all.
        conn.setConnectTimeout(timeoutSec * 1000);
        conn.setReadTimeout(timeoutSec * 1000);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        // Only POST sends a body, so output is enabled only then.
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
        }
        return conn;
    }

    private static void write(HttpURLConnection conn, byte[] body) throws IOException {
        // Declares the exact length up front, so the body streams with a Content-Length header
        // instead of being buffered; writing more or fewer bytes than body.length fails.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
            out.flush();
        } finally {
            out.close();
        }
    }

    /** 读取回复正文；回复声明 gzip 时先解压 */
    private static byte[] readReply(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            // Without this check, a gzip reply would be returned as compressed bytes decoded as
            // UTF-8 text.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            return readAll(in);
        } finally {
            in.close();
        }
    }

    /** 读掉错误回复，连接才能复用 */
    private static void drain(HttpURLConnection conn) {
        try {
            // getErrorStream is null when there is no error body, hence the check.
            InputStream err = conn.getErrorStream();
            if (err != null) {
                readAll(err);
                err.close();
            }
        } catch (IOException e) {
            // 错误正文不需要
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at the end of the stream, so the loop copies the whole body.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(data);
        // close writes the gzip trailer; reading bos before it would give an incomplete stream.
        gz.close();
        return bos.toByteArray();
    }
}
