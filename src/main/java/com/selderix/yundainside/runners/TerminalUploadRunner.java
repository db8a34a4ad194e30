/*
 * Posts one terminal bind or unbind record to the address from AppHelper.getGekoubindUploadAddress
 * and returns the parsed reply. The record's scan type picks the request builder. The type is then
 * rewritten on the caller's object to LoadingScan or TransferOutScan before serialization, so the
 * caller sees the changed type afterwards.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.TerminalResponseModle;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.TerminalUploadModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.ScanType;

public class TerminalUploadRunner implements EventManager.OnEventRunner {
	/**
	 * Rebuilt on each run that matches a handled type; it holds the builder for the last
	 * recognised scan type.
	 */
	private TerminalUploadModle modle=null;
	
	@Override
	public void onEventRun(Event event) throws Exception {
		ScanDataDbModel model=(ScanDataDbModel) event.getParamAtIndex(0);
		// Any scan type outside the four handled below leaves this empty, and the empty string is
		// still posted.
		String postData="";
		if(model.getScanType()==ScanType.TerminalLoadBind) {
			modle=new TerminalUploadModle("bdgk");
			model.setScanType(ScanType.LoadingScan);
			postData=modle.toBindJsonStr(model);
		} else if(model.getScanType()==ScanType.TerminalLoadUnbind) {
			modle=new TerminalUploadModle("jbgk");
			model.setScanType(ScanType.LoadingScan);
			postData=modle.toUnbindJsonStr(model);
		} else if(model.getScanType()==ScanType.TerminalTransferSendBind) {
			modle=new TerminalUploadModle("bdgk");
			model.setScanType(ScanType.TransferOutScan);
			postData=modle.toBindJsonStr(model);
		} else if(model.getScanType()==ScanType.TerminalTransferSendUnbind) {
			modle=new TerminalUploadModle("jbgk");
			model.setScanType(ScanType.TransferOutScan);
			postData=modle.toUnbindJsonStr(model);
		}
		MyLog.log("TerminalUploadRunner.json: ", postData);
		
		TerminalResponseModle response=null;
		if(DeviceHelper.isNetworkConnected()) {
			MyLog.log("末端绑定地址: ", AppHelper.getGekoubindUploadAddress());
			String responseJson=HttpUtil.jsonRequest2(AppHelper.getGekoubindUploadAddress(), postData);
			MyLog.log("响应报文: ", responseJson);
			// Empty, "-1" and "null" replies are treated as no reply, so the returned parameter
			// stays null while the event still reports success.
			if(!TextUtils.isEmpty(responseJson)&&!responseJson.equals("-1")&&!responseJson.equals("null")) {
				response=GsonTool.getJson(responseJson, TerminalResponseModle.class);
			}
		} else {
			throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
		}
		event.addReturnParam(response);
        event.setSuccess(true);
	}

}
