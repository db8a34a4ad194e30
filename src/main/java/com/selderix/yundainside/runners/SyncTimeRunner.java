/*
 * Sets the device clock from the server time. Sending and parsing are delegated to HttpRunner
 * through the IP, port and params hooks. onEventRun then reads the first cell of the first row of
 * the reply and passes it to DeviceHelper.setCurrentTime.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.SyncTimeRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class SyncTimeRunner extends HttpRunner {

	@Override
	protected String onGetIP() {
		return AppHelper.getProduceServerIP();
	}

	@Override
	protected String onGetPort() {
		return AppHelper.getProduceServerPort();
	}

	@Override
	protected String onGetParams(Event event) {

		// Parameter 0 must already be a SyncTimeRequestModel; its toxml() output is the whole
		// request body.
		SyncTimeRequestModel requestModel = (SyncTimeRequestModel) event.getParamAtIndex(0);
		return requestModel.toxml();
	}

	@Override
	public void onEventRun(Event event) throws Exception {

		super.onEventRun(event);

		// The cast relies on super.onEventRun having placed a BaseResponseModel at return index 0.
		BaseResponseModel baseResponseModel = (BaseResponseModel) event.getReturnParamAtIndex(0);

		List<ArrayList<String>> lists = baseResponseModel.getvWclist();
		// The first cell of the first row is the time string, converted to a long by
		// DateUtil.getLong before it is applied.
		long dateLong = DateUtil.getLong(lists.get(0).get(0));

		DeviceHelper.setCurrentTime(dateLong);
		
		event.setSuccess(true);
	}

}
