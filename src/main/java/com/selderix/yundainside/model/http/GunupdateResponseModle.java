package com.selderix.yundainside.model.http;

/**
 * Version row of the old update check, "t=..;v=..;n=..;f=..;u=..;s=..": V is the remote version,
 * U the download address and S the optional flag ("1" = not forced).
 */
public class GunupdateResponseModle {

    private String T;
    private String V;
    private String N;
    private String F;
    private String U;
    private String S;

    public void setT(String t) {
        T = t;
    }

    public String getV() {
        return V;
    }

    public void setV(String v) {
        V = v;
    }

    public void setN(String n) {
        N = n;
    }

    public void setF(String f) {
        F = f;
    }

    public void setU(String u) {
        U = u;
    }

    public String getS() {
        return S;
    }

    public void setS(String s) {
        S = s;
    }

    public String getupgradeURL() {
        return U;
    }
}
