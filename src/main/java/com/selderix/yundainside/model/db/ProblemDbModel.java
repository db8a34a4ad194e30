package com.selderix.yundainside.model.db;

/**
 * A row of tmsProblemType (问题件): code = ProblemCode, name = ProblemDesc, type = ProblemType.
 */
public class ProblemDbModel {

    private String id;
    private String code;
    private String name;
    private String type;

    public ProblemDbModel() {
    }

    public ProblemDbModel(String code, String name, String type) {
        this.code = code;
        this.name = name;
        this.type = type;
    }

    /**
     * Takes a tmsProblemType row in column order: ID, ProblemCode, ProblemDesc, ProblemType.
     */
    public ProblemDbModel(String id, String code, String name, String type) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
