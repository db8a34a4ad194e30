/*
 * Mutable row holder with seven text columns, each null until its setter runs. Five of its fields
 * share their names with the parts of the tips string "priority#type#tipsType#scanType#tips"
 * described in BillMarkResponse. custom_1 and custom_2 have no counterpart in that string.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsBillMarkTipsTable.
 */
public class BillMarkTipsDbModle {

    /**
     * priority is text, so ordering rows by it compares characters unless the caller parses it;
     * for example, "10" sorts before "9".
     */
    private String priority;
    private String type;
    private String tipsType;
    private String scanType;
    private String custom_1;
    private String custom_2;
    private String tips;

    public BillMarkTipsDbModle() {
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTipsType() {
        return tipsType;
    }

    public void setTipsType(String tipsType) {
        this.tipsType = tipsType;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getCustom_1() {
        return custom_1;
    }

    public void setCustom_1(String custom_1) {
        this.custom_1 = custom_1;
    }

    public String getCustom_2() {
        return custom_2;
    }

    public void setCustom_2(String custom_2) {
        this.custom_2 = custom_2;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

}
