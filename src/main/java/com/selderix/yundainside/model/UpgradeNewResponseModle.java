/*
 * Holds an upgrade response with public status, code and msg strings and a nested Result of
 * version and task fields. All fields are public and assigned directly, since there are no
 * setters. Both toString methods quote each string field. When data is null, string concatenation
 * prints data=null, and a null field appears as 'null'.
 */
package com.selderix.yundainside.model;

/**
 * 升级返回 实体
 */

public class UpgradeNewResponseModle {
    public String status;
    public String code;
    public String msg;
    public Result data;

    @Override
    public String toString() {
        return "UpgradeNewResponseModle{" +
                "status='" + status + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Inner class declared without static, so creating it directly needs an enclosing
     * UpgradeNewResponseModle.
     */
    public class Result {
        public String time;
        public String taskId;
        public String path;
        public String verId;
        public String ver;
        public String verInfo;
        public String flag;

        @Override
        public String toString() {
            return "Result{" +
                    "time='" + time + '\'' +
                    ", taskId='" + taskId + '\'' +
                    ", path='" + path + '\'' +
                    ", verId='" + verId + '\'' +
                    ", ver='" + ver + '\'' +
                    ", verInfo='" + verInfo + '\'' +
                    ", flag='" + flag + '\'' +
                    '}';
        }
    }
}
