package com.selderix.yundainside.model;

/**
 * 图片上传状态
 */
public enum UploadStatusEnum {
    /** 默认值 */
    NONE,
    /** 上传中 */
    UPLOADING,
    /** 上传成功 */
    UPLOADSUCCESS,
    /** 上传失败 */
    UPLOADFAILED

}
