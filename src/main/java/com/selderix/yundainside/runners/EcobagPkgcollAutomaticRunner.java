/*
 * Sends one automatic bag-collection scan to the address from AppHelper and hands the parsed reply
 * back on the event. Five string parameters are copied into a request model and turned into a JSON
 * string. That string is then wrapped by toxml2 into the payload sent with
 * HttpUtil.doGetDelayTime. Once the request call returns, the event is marked successful, so
 * callers must check the returned model, which is null when there was no usable reply.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.EcobagPkgcollAutomaticRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

/**
 * 功能描述：环保袋自动集包
 */
public class EcobagPkgcollAutomaticRunner implements EventManager.OnEventRunner{
    @Override
    public void onEventRun(Event event) throws Exception {
        // Fails fast with a DisplayException when there is no network, before any parameter is
        // read.
        if (!DeviceHelper.isNetworkConnected()) {
            throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
        }

        String GETURL = AppHelper.getPkgAutomaticAddress();
        // Parameters 0 to 4 must all be strings in this order: slot number, big-bag number,
        // waybill, RFID code and scan time.
        String gekouNum = (String) event.getParamAtIndex(0);/*格口编号*/
        String bigBagNum = (String) event.getParamAtIndex(1);/*大包编号*/
        String billNum = (String) event.getParamAtIndex(2);/*面单*/
        String rfidCode=(String) event.getParamAtIndex(3);/*rfid*/
        String scanTime=(String) event.getParamAtIndex(4);/*扫描时间*/
        BaseResponseModel response = null;
        EcobagPkgcollAutomaticRequestModle modle = new EcobagPkgcollAutomaticRequestModle();/*创建请求参数的Model*/
        modle.setGekouNum(gekouNum);   /*格口编号*/
        modle.setBigBagNum(bigBagNum);/*大包编号*/
        modle.setBillNum(billNum);   /*查询单号*/
        modle.setRfidCode(rfidCode);
        modle.setScanTime(scanTime);
        String params = modle.dataStr();        /*将Model封装成JSON字符串*/
        // The JSON from dataStr is only the input to toxml2; what is logged and sent is the toxml2
        // output.
        String gzip = modle.toxml2(params);/*创建xmL，并将JOSN解析成压缩的Base16编码的字符串*/
        MyLog.log("[EcobagPkgcollAutomaticRunner.xml]",gzip);
        MyLog.log("[环保袋自动集包地址：]",GETURL);
        String result = HttpUtil.doGetDelayTime(5,gzip,GETURL);
        // A null reply or the text -1 is treated as no response, leaving response null instead of
        // throwing.
        if (result != null&&!result.equals("-1")) {
            response = new BaseXmlParsing().getList(result);
        }
        MyLog.log("[PkgcollAutomaticRunner]","响应报文:"+result);
        // Added even when null, so return slot 0 exists after every normal return.
        event.addReturnParam(response);
        event.setSuccess(true);
    }
}
