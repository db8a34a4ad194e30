/*
 * Fetches an inbound bill by dispatch number from the matter service and checks the reply. The
 * base HttpMatterRunner sends the request built from onGetAddress and onGetParams. onEventRun then
 * validates the parsed InstorageBillResponseModle and adds it again as a return value.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.model.InstorageBillResponseModle;
import com.selderix.yundainside.model.http.MatterRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;

public class InstorageMatterByDispatchRunner extends HttpMatterRunner<InstorageBillResponseModle> {

	@Override
	protected String onGetAddress() {
		return AppHelper.getMatterAddress() + Common.url_inDispatch;
	}

	@Override
	protected String onGetParams(Event event) {
		// The dispatch number is the event's first parameter, and it must be a String or the cast
		// fails.
		String inBill = (String) event.getParamAtIndex(0);
		return MatterRequestModle.getInByDispatch(inBill);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		super.onEventRun(event);

		InstorageBillResponseModle instorageBillResponseModle = (InstorageBillResponseModle) event.getReturnParamAtIndex(0);
		// A null model means the base call left no parsed reply at return index 0. A code other
		// than "Y" throws DisplayException with the server's own message, so success is set only
		// for an accepted reply.
		if (null == instorageBillResponseModle) {
			throw new DisplayException("请求失败");
		}
		if (!instorageBillResponseModle.getCode().equals("Y")) {
			throw new DisplayException(instorageBillResponseModle.getMsg());
		}
		event.addReturnParam(instorageBillResponseModle);
		event.setSuccess(true);
	}

}
