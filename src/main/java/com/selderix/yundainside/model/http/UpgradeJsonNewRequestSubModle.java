package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

import java.util.Date;

/**
 * 升级状态上传 body ("subrecord"), wrapped in a SignRequestModle and sent as JSON. Carries the task
 * saved by the last upgrade check (taskId/verId/verName in shared preferences), the current time
 * and the state (2 = not upgraded yet, 3 = upgraded).
 */
public class UpgradeJsonNewRequestSubModle {
    public String op;
    public String ver;
    public String company;
    public String user;
    public String pass;
    public String dev1;
    public String type;
    public String taskId;
    public String verId;
    public String verName;
    public String time;
    public String state;

    public UpgradeJsonNewRequestSubModle(String state) {
        this.op = "subrecord";
        this.ver = AppHelper.getVersion();
        this.company = Common.loginUser.getSiteID();
        this.user = Common.loginUser.getUserID();
        this.pass = Tool.get32MD5(Common.loginUser.getPassword());
        this.dev1 = DeviceHelper.getDeviceId();
        this.type = "2";
        this.taskId = Tool.readFromSharedPreferences("taskId", "");
        this.verId = Tool.readFromSharedPreferences("verId", "");
        this.verName = Tool.readFromSharedPreferences("verName", "");
        this.time = DateUtil.getDateTime(new Date());
        this.state = state;
    }
}
