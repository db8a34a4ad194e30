/*
 * Mutable parameter bag. The four-argument constructor sets param1 through parm3 and type but
 * leaves parm4 null, so a query that needs a list must call setParm4. parm3 has no setter, so it
 * can only come from that constructor.
 */
package com.selderix.yundainside.model;

import java.util.List;

/**
 * Parameters of one check request (CheckRunner): type selects the query, param1..parm4 are its
 * values (most queries use param1 only).
 */
public class ParamModle {

    private String param1;
    private String parm2;
    private String parm3;
    private List<String> parm4;
    private int type;

    /**
     * Leaves every text field null and type at 0.
     */
    public ParamModle() {
    }

    public ParamModle(String param1, String parm2, String parm3, int type) {
        this.param1 = param1;
        this.parm2 = parm2;
        this.parm3 = parm3;
        this.type = type;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParm2() {
        return parm2;
    }

    public void setParm2(String parm2) {
        this.parm2 = parm2;
    }

    public String getParm3() {
        return parm3;
    }

    public List<String> getParm4() {
        return parm4;
    }

    public void setParm4(List<String> parm4) {
        this.parm4 = parm4;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
