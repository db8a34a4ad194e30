/*
 * Posts a caller-prepared XML request, taken unchanged from the event's first parameter, to the
 * configured load check address with its own timeout. It returns the parsed BaseResponseModel.
 * Unlike the two Ljjssjy check runners, it logs any exception before continuing.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

public class LoadOnlineCheckRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) {
		// A null result covers no network, an empty or "-1" reply, and any exception. The event is
		// marked successful in every case.
		BaseResponseModel mdesAuths = null;
		try {
			if (DeviceHelper.isNetworkConnected()) {
				String urlAddress = AppHelper.getLoadCheckAddress();
				int iOverTime = AppHelper.getLoadCheckOverTime();
				String xml = (String) event.getParamAtIndex(0);

				MyLog.log("请求报文:", xml);
				MyLog.log("装车在线地址:", urlAddress);
				String responseXML = HttpUtil.doPostDelayTime(iOverTime, xml, urlAddress);

				MyLog.log("响应报文:", responseXML);
				if (!TextUtils.isEmpty(responseXML) && !responseXML.equals("-1")) {
					mdesAuths = xmlParsing(responseXML);
				}
			}
		} catch (Exception e) {
			MyLog.log("装车在线异常:", String.valueOf(e));
		}
		event.addReturnParam(mdesAuths);
		event.setSuccess(true);
	}

	public BaseResponseModel xmlParsing(String xml) {
		// Parse errors are caught here and return null, so onEventRun never receives an exception
		// from parsing.
		BaseResponseModel accreditItems = null;
		try {
			BaseXmlParsing accreditXml = new BaseXmlParsing();
			accreditItems = accreditXml.getList(xml);
		} catch (Exception e) {
		}
		return accreditItems;
	}

}
