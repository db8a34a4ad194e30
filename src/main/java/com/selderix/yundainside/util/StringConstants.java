/*
 * Holds fixed Chinese message texts that are shown to the user for connection, download, upload
 * and login outcomes and for common exception types. The class has only public static final String
 * fields and no methods, so callers read the fields directly. Because each value is a compile-time
 * constant, Java inlines it into every class that references it, and changing a text only takes
 * effect in classes that are rebuilt. Some entries share the same wording, such as the two timeout
 * texts.
 */
package com.selderix.yundainside.util;

/**
 * @file : 公用tip资源
 */
public class StringConstants {
    // 连接超时
    public static final String CONNECET_TIMEOUT = "连接超时";
    // buffer流被关闭,需要重试
    public static final String WEBSERVICE_BUFFER_CLOSED = "buffer流被关闭,请重试";
    // webservice 返回415错误
    public static final String WEBSERVICE_415 = "出现415错误,请检查后台是否添加fastinfoset...";
    // 连接异常
    public static final String CONNECT_EXCEPTION = "网络连接错误";

    // 属性文件中ip或者port为空
    public static final String IP_ISNOT_NULL = "IP地址不能为空!";
    /**
     * Kept separate from IP_ISNOT_NULL so that a blank port and a blank address can each be
     * reported on their own.
     */
    public static final String PORT_ISNOT_NULL = "端口不能为空!";

    // 连接提示
    public static final String CONNECT_SUCCESS = "连接成功!";
    /**
     * The failure counterpart of CONNECT_SUCCESS for the same connection check.
     */
    public static final String CONNECT_FAILED = "连接失败!";
    // 下载
    public static final String DOWNLOADING_GOODS_INFO = "正在下载基础资料";
    /**
     * Sits in the download group, but its text reports a save rather than a download.
     */
    public static final String SAVE_SUCCESS = "保存成功";

    public static final String DOWNLOAD_FAILED = "下载失败";
    public static final String DOWNLOAD_SUCCESS = "下载成功";
    /**
     * A shorter in-progress text than DOWNLOADING_GOODS_INFO, which also names what is being
     * fetched.
     */
    public static final String DOWNING = "正在下载...";
    // 上传
    public static final String UPLOADING = "正在上传...";
    public static final String UPLOAD_FAILED = "上传失败!";
    public static final String UPLOAD_SUCCESS = "上传成功!";

    // 登录
    public static final String LOGIN_SUCCESS = "登录成功";
    public static final String LOGIN_FAILED = "登录失败";
    public static final String LOGIN_USER_ID_NULL = "用户编码不能为空";
    /**
     * A generic text with no cause attached, unlike the exception-specific messages that follow.
     */
    public static final String SYSTEM_ERROR = "系统错误";

    // socket连接异常
    public static final String SOCKET_EXCEPTION = "socket连接异常";
    // socket连接超时异常
    public static final String SOCKET_TIME_OUT_EXCEPTION = "连接超时";
    // 空指针异常
    public static final String NULL_POINT_EXCEPTION = "空指针异常";
    // IO异常
    public static final String IO_EXCEPTION = "请求失败,请重新尝试!";
    // 参数异常
    public static final String ILLEGAL_ARGUMENT_EXCEPTION = "参数错误";
    // URL格式异常
    public static final String MALFORMED_URL_EXCEPTION = "URL格式不正确";

    // 连接错误:无法识别的服务主机
    public static final String NET_UN_KOWN_HOST = "无法识别的服务主机";
    // 解析异常
    public static final String PARSE_EXCEPTION = "解析结果异常";

    // json 处理异常
    public static final String JSON_DEAL_EXCEPTION = "json处理异常";
    // 未连接到服务器
    public static final String CANNOT_CONNECT_SERVER = "无法连接到服务器";

    // 请先设置服务器地址
    public static final String SET_SERVICE_URL_FIRST = "请先设置服务器地址";
    // 网络未连接
    public static final String NETWORK_NOT_CONNECT = "网络没有连接";

    // 仓库编号为空
    public static final String ORGARNIZATION_NULL = "请先设置仓库编号";

}
