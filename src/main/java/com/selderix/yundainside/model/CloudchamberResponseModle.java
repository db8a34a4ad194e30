/*
 * Plain holder for a response with public code, msg and an int num; toString prints all three.
 */
package com.selderix.yundainside.model;

public class CloudchamberResponseModle {
    public int code;
    public String msg;
    public int num;


    @Override
    public String toString() {
        return "CloudchamberResponseModle{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", num=" + num +
                '}';
    }
}
