/*
 * Runs one of two versioned package check queries, chosen by an Integer order parameter, against
 * the new check address. It fills the same PkgcollCheckRequestModle as PkgcollCheckRunner but with
 * a request type and version "2.0". The request is serialized with dataNewStr and sent by POST
 * rather than GET, using the configurable check delay.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.PkgcollCheckRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

public class PkgcollNewCheckRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {

		// No network ends the run with a DisplayException before any parameter is read.
		if (!DeviceHelper.isNetworkConnected()) {
			throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
		}

		String ip = AppHelper.getPkgChecNewAddress();
		String billNum = (String) event.getParamAtIndex(0);
		String sitNum = (String) event.getParamAtIndex(1);
		int order = (Integer) event.getParamAtIndex(2);

		PkgcollCheckRequestModle model = null;
		// Order 0 sends "getjbjy" and order 1 sends "getcjt"; any other value aborts with a
		// DisplayException before the network call.
		if (order == 0) {
			model = new PkgcollCheckRequestModle("getjbjy", "2.0");
		} else if (order == 1) {
			model = new PkgcollCheckRequestModle("getcjt", "2.0");
		} else {
			throw new DisplayException("未知请求");
		}

		model.setBillNum(billNum);
		model.setSitNum(sitNum);
		// dataNewStr is used here instead of dataStr, pairing with the two-argument constructor
		// above.
		String xml = model.toxml2(model.dataNewStr());
		MyLog.log("[PkgcollCheckRunner.xml]", xml);

		int overtime=AppHelper.getpkgcheckOvertime();

		String str=HttpUtil.doPostDelayTime(overtime,xml,ip);

		BaseResponseModel model_re = null;
		// Null, empty and "-1" replies leave model_re null; the event is marked successful
		// regardless, so the caller has to check the returned model.
		if (!TextUtils.isEmpty(str)) {
			if (!str.equals("-1")) {
				model_re = new BaseXmlParsing().getList(str);
			}
		}

		MyLog.log("[PkgcollCheckRunner]", "响应报文:" + str);
		event.addReturnParam(model_re);
		event.setSuccess(true);

	}
}
