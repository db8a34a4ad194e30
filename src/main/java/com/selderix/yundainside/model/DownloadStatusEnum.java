package com.selderix.yundainside.model;

/**
 * Constant names are what name() and valueOf() use, so renaming one changes any stored text form.
 */
public enum DownloadStatusEnum {
    NONE,
    DOWNLOADING,//正在下载中
    DOWNLOADSUCCESS,//下载成功
    DOWNLOADFAILED//下载失败
}
