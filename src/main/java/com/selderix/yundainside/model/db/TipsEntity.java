/*
 * Holds one sales tip row: the tip text in tips, its type in typs, and the three extra strings
 * custom_1 to custom_3. Every field starts null and is filled through setters, because the only
 * constructor takes no arguments. Nothing here checks or links the values.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsTipsTable (销售类提示信息); typs holds the column type.
 */
public class TipsEntity {

    private String typs;
    private String custom_1;
    private String custom_2;
    private String custom_3;
    private String tips;

    public TipsEntity() {
    }

    public String getTyps() {
        return typs;
    }

    public void setTyps(String typs) {
        this.typs = typs;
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

    public String getCustom_3() {
        return custom_3;
    }

    public void setCustom_3(String custom_3) {
        this.custom_3 = custom_3;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

}
