/*
 * Row holder with setters for the code and description only. problemType can be set only through
 * the three-argument constructor and has no getter here.
 */
package com.selderix.yundainside.model.db;

/**
 * A row of tmsAbsignInfo. problemType may be null (it is not stored by TmsAbnormalSign).
 */
public class AbnormalSignDBModel {

    private String problemCode;
    private String problemDesc;
    /**
     * Boxed Integer rather than int, so an absent type can be null instead of 0.
     */
    private Integer problemType;

    public AbnormalSignDBModel() {
    }

    public AbnormalSignDBModel(String problemCode, String problemDesc, Integer problemType) {
        this.problemCode = problemCode;
        this.problemDesc = problemDesc;
        this.problemType = problemType;
    }

    public String getProblemCode() {
        return problemCode;
    }

    public void setProblemCode(String problemCode) {
        this.problemCode = problemCode;
    }

    public String getProblemDesc() {
        return problemDesc;
    }

    public void setProblemDesc(String problemDesc) {
        this.problemDesc = problemDesc;
    }
}
