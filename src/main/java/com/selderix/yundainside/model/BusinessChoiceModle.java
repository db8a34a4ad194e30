package com.selderix.yundainside.model;

/**
 * One selectable business: its display name and its scan type.
 */
public class BusinessChoiceModle {

    private String business;
    private int type;

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
