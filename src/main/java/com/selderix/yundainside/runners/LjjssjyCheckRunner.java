/*
 * Posts a version "1.0" XML check request to the configured check address and returns the parsed
 * BaseResponseModel. The request is built from the event's first parameter. onGetParams builds the
 * body, HttpUtil posts it with the configured timeout, and xmlParsing turns a non-empty reply into
 * the model.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.LjjssjyRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

public class LjjssjyCheckRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) {
		// The result stays null when the network is down, when the reply is empty or the literal
		// "-1", or when any step throws. The event is still marked successful in all of these
		// cases, so callers must test the returned value for null.
		BaseResponseModel mdesAuths = null;
		try {
			if (DeviceHelper.isNetworkConnected()) {
				String urlAddress = AppHelper.getCjtCheckAddress();
				String xml = onGetParams(event);
				int iOverTime = AppHelper.getCjtCheckOvertime();

				MyLog.log("请求报文:", xml);
				MyLog.log("城际通地址:", urlAddress);

				String responseXML = HttpUtil.doPostDelayTime(iOverTime, xml, urlAddress);
				MyLog.log("响应报文:", responseXML);

				if (!TextUtils.isEmpty(responseXML) && !responseXML.equals("-1")) {
					mdesAuths = xmlParsing(responseXML);
				}
			}
		} catch (Exception e) {
		}
		event.addReturnParam(mdesAuths);
		event.setSuccess(true);
	}

	protected String onGetParams(Event event) {
		String vWClist = (String) event.getParamAtIndex(0);
		// The version string "1.0" is the only request difference from LjjssjyCheckRunner2. The
		// list string from the event goes through toxml7.
		LjjssjyRequestModle requestModle = new LjjssjyRequestModle("1.0");
		return requestModle.toxml7(vWClist);
	}

	public BaseResponseModel xmlParsing(String xml) throws Exception {
		BaseXmlParsing baseXmlParsing = new BaseXmlParsing();
		return baseXmlParsing.getList(xml);
	}

}
