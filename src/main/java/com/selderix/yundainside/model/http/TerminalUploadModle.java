package com.selderix.yundainside.model.http;

import com.google.gson.JsonObject;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.Tool;

/**
 * 末端格口绑定 ("bdgk") / 解绑 ("jbgk") upload (JSON): {op, ver, company, user, pass, dev1, dev2, data}.
 * The record fields are taken from the scan record the way the bind screens fill it: departure
 * certificate in ReasonMemo, gekou in WORKGK, load place in SignComments, line in Udf_05.
 */
public class TerminalUploadModle extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    public TerminalUploadModle(String operation) {
        super();
        setOperation(operation);
        setVersion("1.0");
        setCompany(Common.loginUser.getSiteID());
        setUserID(Common.loginUser.getUserID());
        setPassword(Common.loginUser.getPassword());
        setDevice1(DeviceHelper.getDeviceId());
        setDevice2(Tool.readFromSharedPreferences("Key_SIM", ""));
    }

    /**
     * data: {scanType, departCert, gekou, nextSite, loadPlace, line, scanSite, scanUser, workGroup,
     * scanTime}.
     */
    public String toBindJsonStr(ScanDataDbModel model) {
        JsonObject data = record(model);
        data.addProperty("departCert", model.getReasonMemo());
        data.addProperty("nextSite", model.getNextSiteID());
        data.addProperty("loadPlace", model.getSignComments());
        return wrap(data);
    }

    /**
     * data: {scanType, gekou, line, scanSite, scanUser, workGroup, scanTime}.
     */
    public String toUnbindJsonStr(ScanDataDbModel model) {
        return wrap(record(model));
    }

    private JsonObject record(ScanDataDbModel model) {
        JsonObject data = new JsonObject();
        data.addProperty("scanType", String.valueOf(model.getScanType()));
        data.addProperty("gekou", model.getWORKGK());
        data.addProperty("line", model.getUdf_05());
        data.addProperty("scanSite", model.getScanSite());
        data.addProperty("scanUser", model.getScanUser());
        data.addProperty("workGroup", model.getWORKGRP());
        data.addProperty("scanTime", model.getScanTime());
        return data;
    }

    private String wrap(JsonObject data) {
        JsonObject js = new JsonObject();
        js.addProperty("op", getOperation());
        js.addProperty("ver", getVersion());
        js.addProperty("company", getcompany());
        js.addProperty("user", getUserID());
        js.addProperty("pass", Tool.get32MD5(getPassword()));
        js.addProperty("dev1", getDevice1());
        js.addProperty("dev2", getDevice2());
        js.add("data", data);
        return GsonTool.getJsonStr(js);
    }
}
