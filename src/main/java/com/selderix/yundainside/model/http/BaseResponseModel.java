/*
 * Holds the parsed reply: a result code kept as text, a table of rows of strings, and the header
 * values ver, st, op, time and errcode.
 */
package com.selderix.yundainside.model.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseResponseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty string, so getRes throws NumberFormatException until setRes stores
     * numeric text; for example "0" gives 0 and "-1" gives -1.
     */
    private String res = "";
    /**
     * Null until setvWclist is called; each inner list is one row of string cells.
     */
    private List<ArrayList<String>> vWclist;

    public int getRes() {
        // Parses on every call rather than caching, so non-numeric or null text fails here and not
        // in setRes.
        return Integer.parseInt(res);
    }

    public void setRes(String res) {
        this.res = res;
    }

    public List<ArrayList<String>> getvWclist() {
        return vWclist;
    }

    public void setvWclist(List<ArrayList<String>> vWclist) {
        this.vWclist = vWclist;
    }

    private String ver;
    private String st;
    private String op;
    private String time;
    private String errcode;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }


}
