package com.selderix.yundainside.model.http;

import android.util.Base64;

import com.google.gson.Gson;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.Tool;

import java.util.Date;

/**
 * Signed JSON envelope for the upgrade server: {data: body, reqTime, signature}, where
 * signature = Base64(MD5(json(body) + key + reqTime)) as in WeightsyncRequestModle.
 */
public class SignRequestModle<T> {

    private T data;
    private String reqTime;
    private String signature;

    public SignRequestModle(T data) {
        this.data = data;
        this.reqTime = DateUtil.getMillis(new Date()) + "";
        String text = new Gson().toJson(data) + "YOUR_UPGRADE_SIGN_KEY" + reqTime;
        this.signature = Base64.encodeToString(Tool.get32MD5(text).getBytes(), Base64.NO_WRAP);
    }
}
