/*
 * Holds one scanned material record: order number, material code and name, box, warehouse, bill
 * and scan time as strings, plus two int fields for scan type and upload state. No field has an
 * initializer, so strings read null and ints read 0 until set.
 */
package com.selderix.yundainside.model.db;

public class MatterDbModle {

    private String order_no; //订单号
    private String material_code; //物料编码
    private String material_title; //物料名称
    private String boxCode; //箱号
    /**
     * Uncommented int; stays 0 until setScanType is called.
     */
    private int ScanType;
    private int state; //是否上传
    private String wareHouse;  //仓库代码
    private String bill; //单号
    private String scanTime; //扫描时间

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getMaterial_code() {
        return material_code;
    }

    public void setMaterial_code(String material_code) {
        this.material_code = material_code;
    }

    public String getMaterial_title() {
        return material_title;
    }

    public void setMaterial_title(String material_title) {
        this.material_title = material_title;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public int getScanType() {
        return ScanType;
    }

    public void setScanType(int scanType) {
        ScanType = scanType;
    }

    /**
     * Returns an int rather than a boolean; the meaning of each value lies with the callers that
     * set it.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getWareHouse() {
        return wareHouse;
    }

    public void setWareHouse(String wareHouse) {
        this.wareHouse = wareHouse;
    }

    public String getBill() {
        return bill;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }
}
