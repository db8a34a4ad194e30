/*
 * Runs the misclass check. It wraps the event's XML and sign parameters with
 * MisclassCheckRequestModle.toXml5 and sends them by HTTP GET using the configured address and
 * timeout. It returns the parsed BaseResponseModel.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.MisclassCheckRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

public class MisclassCheckRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) {
		// The result stays null when the network is down, on any exception, or when the reply is
		// null, the string "null" or "-1". Success is set in every case.
		BaseResponseModel mdesAuths = null;
		try {
			if (DeviceHelper.isNetworkConnected()) {
				MisclassCheckRequestModle requestModle = new MisclassCheckRequestModle();
				String urlAddress = AppHelper.getMisclassCheckAddress();
				int iOverTime = AppHelper.getMisclassCheckOverTime();
				String xml = (String) event.getParamAtIndex(0);
				String sign = (String) event.getParamAtIndex(1);
				xml = requestModle.toXml5(xml, sign);

				MyLog.log("[MisclassCheckRunner.xml]", xml);
				MyLog.log("[错分校验地址]", urlAddress);

				// This runner sends with doGetDelayTime, whereas the other check runners here
				// post.
				String responseXML = HttpUtil.doGetDelayTime(iOverTime, xml, urlAddress);
				if (null != responseXML && !responseXML.equals("null") && !responseXML.equals("-1")) {
					mdesAuths = new BaseXmlParsing().getList(responseXML);
				}
				// The response is logged after parsing, so a parse exception skips this line and
				// the catch logs the error instead.
				MyLog.log("[MisclassCheckRunner]", "响应报文:" + responseXML);
			}
		} catch (Exception e) {
			MyLog.log("[MisclassCheckRunner]", "错误:" + e.getMessage());
		}

		event.addReturnParam(mdesAuths);
		event.setSuccess(true);
	}

}
