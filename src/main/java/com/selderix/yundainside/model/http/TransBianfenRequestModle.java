package com.selderix.yundainside.model.http;

/**
 * 边分边扫 request, sent as the Gson form of its fields:
 * {mdDbctCode, empId, shipId, devId, type}. It is not a BaseRequestModel, so Gson sends no login
 * fields (and no plain password) with it.
 */
public class TransBianfenRequestModle {

    private String mdDbctCode;
    private String empId;
    private String shipId;
    private String devId;
    private String type;

    public void setMdDbctCode(String mdDbctCode) {
        this.mdDbctCode = mdDbctCode;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
