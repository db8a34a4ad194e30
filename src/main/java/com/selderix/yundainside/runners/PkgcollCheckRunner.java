/*
 * Checks a bill number against a site number at the package check address and returns the parsed
 * XML reply through the event. The request uses the no-argument PkgcollCheckRequestModle
 * serialized with dataStr. It is sent by GET with a delay value read from
 * AppHelper.getpkgcheckOvertime, the same setting PkgcollNewCheckRunner uses.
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

public class PkgcollCheckRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {

		// No network ends the run with a DisplayException before the request is built.
		if (!DeviceHelper.isNetworkConnected()) {
			throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
		}

		String ip = AppHelper.getPkgcheckAddress();

		String billNum = (String) event.getParamAtIndex(0);
		String sitNum = (String) event.getParamAtIndex(1);

		PkgcollCheckRequestModle model = new PkgcollCheckRequestModle();
		model.setBillNum(billNum);
		model.setSitNum(sitNum);

		String xml = model.toxml2(model.dataStr());
		MyLog.log("[PkgcollCheckRunner.xml]", xml);

		int overtime=AppHelper.getpkgcheckOvertime();
		
		// Unlike the two packaging runners, the delay value here comes from settings rather than
		// being fixed at 5.
		String str =HttpUtil.doGetDelayTime(overtime, xml, ip);

		BaseResponseModel model_re = null;
		// Null, empty and "-1" replies all leave model_re null and only other strings are parsed;
		// the event is still marked successful, so callers must check for a null return.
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
