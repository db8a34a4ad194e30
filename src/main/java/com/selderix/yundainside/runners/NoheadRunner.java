/*
 * Queries the production server with a NoHeadRequestModle request and returns the first cell of
 * the reply as a string. onGetParams wraps the event's first parameter with toxml2 and logs it,
 * and the base HttpRunner sends it. onEventRun then checks status, rows and the cell.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.NoHeadRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.ErrMessageTool;

public class NoheadRunner extends HttpRunner {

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
		String vWclist = (String) event.getParamAtIndex(0);
		NoHeadRequestModle requestModle = new NoHeadRequestModle();
		String strParams = requestModle.toxml2(vWclist);
		MyLog.log("无头件片区绑定:", strParams);
		return strParams;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		super.onEventRun(event);

		BaseResponseModel acceptLoadResponseModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
		// A status other than "ok" throws with the message mapped from the error code.
		if (!"ok".equals(acceptLoadResponseModel.getSt())) {
			throw new DisplayException(ErrMessageTool.getErrMessage(acceptLoadResponseModel.getErrcode()));
		}

		// An empty row list and an empty first cell raise the same message. This means callers
		// only receive a non-empty string.
		if (acceptLoadResponseModel.getvWclist().size() <= 0) {
			throw new DisplayException("没有查询到绑定片区");
		}

		if (TextUtils.isEmpty(acceptLoadResponseModel.getvWclist().get(0).get(0))) {
			throw new DisplayException("没有查询到绑定片区");
		}

		event.addReturnParam(acceptLoadResponseModel.getvWclist().get(0).get(0));
		event.setSuccess(true);
	}

}
