package com.selderix.yundainside.model.http;

/**
 * 升级任务查询 body ("gettask"), wrapped in a SignRequestModle and sent as JSON. Public fields with
 * no accessors, like UpgradeNewResponseModle; the caller fills them (pass is already MD5).
 */
public class UpgradeNewRequestModle {
    public String op;
    public String ver;
    public String company;
    public String user;
    public String pass;
    public String dev1;
    public String type;
}
