/*
 * Plain holder for one barcode rule: id, order type and length, section, check length and check
 * rule. All are kept as strings with no parsing or defaults, so each field is null until set.
 */
package com.selderix.yundainside.model.db;

public class BarcodeRuleModel {
    private String id;
    private String orderType; //业务编码
    /**
     * Kept as text, so any numeric use must parse it first.
     */
    private String orderLength;
    private String section;
    private String checkLength;
    private String checkRule;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderLength() {
        return orderLength;
    }

    public void setOrderLength(String orderLength) {
        this.orderLength = orderLength;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getCheckLength() {
        return checkLength;
    }

    public void setCheckLength(String checkLength) {
        this.checkLength = checkLength;
    }

    public String getCheckRule() {
        return checkRule;
    }

    public void setCheckRule(String checkRule) {
        this.checkRule = checkRule;
    }
}
