/*
 * Plain holder pairing a distribution center with an air code, a state and one extra text value.
 * No setter or constructor checks its input. The four-argument constructor leaves id null, the
 * five-argument one sets every field, and the no-argument constructor leaves all five null.
 */
package com.selderix.yundainside.model.db;

public class TruckToAirDBModel {

    private String id;
    private String distributionCenter;
    private String airCode;
    /**
     * State is kept as text, so it is compared as the strings "1" and "2" from the comment, not as
     * numbers.
     */
    private String state;//状态 1-启用；2-停用
    private String udf; //航空公司

    public TruckToAirDBModel() {
        super();
    }

    public TruckToAirDBModel(String distributionCenter, String airCode, String state, String udf) {
        super();
        this.distributionCenter = distributionCenter;
        this.airCode = airCode;
        this.state = state;
        this.udf = udf;
    }

    public TruckToAirDBModel(String id, String distributionCenter, String airCode, String state, String udf) {
        super();
        this.id = id;
        this.distributionCenter = distributionCenter;
        this.airCode = airCode;
        this.state = state;
        this.udf = udf;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistributionCenter() {
        return distributionCenter;
    }

    public void setDistributionCenter(String distributionCenter) {
        this.distributionCenter = distributionCenter;
    }

    public String getAirCode() {
        return airCode;
    }

    public void setAirCode(String airCode) {
        this.airCode = airCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUdf() {
        return udf;
    }

    public void setUdf(String udf) {
        this.udf = udf;
    }
}
