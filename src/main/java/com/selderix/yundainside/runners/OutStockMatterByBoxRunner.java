/*
 * Looks up outbound data by box through the matter service and validates the
 * OutStockBoxResponseModle reply. The request is built from the event's first parameter with
 * MatterRequestModle.getOutByBox.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.model.OutStockBoxResponseModle;
import com.selderix.yundainside.model.http.MatterRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;

public class OutStockMatterByBoxRunner extends HttpMatterRunner<OutStockBoxResponseModle> {

	@Override
	protected String onGetAddress() {
		return AppHelper.getMatterAddress() + Common.url_outBox;
	}

	@Override
	protected String onGetParams(Event event) {
		String inBill = (String) event.getParamAtIndex(0);
		return MatterRequestModle.getOutByBox(inBill);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		super.onEventRun(event);

		OutStockBoxResponseModle outStockBoxResponseModle = (OutStockBoxResponseModle) event.getReturnParamAtIndex(0);
		// Null means the base call left no model at return index 0, and a code other than "Y"
		// throws with the server's message. Only an accepted reply is added again and marked
		// successful.
		if (null == outStockBoxResponseModle) {
			throw new DisplayException("请求失败");
		}
		if (!outStockBoxResponseModle.getCode().equals("Y")) {
			throw new DisplayException(outStockBoxResponseModle.getMsg());
		}
		event.addReturnParam(outStockBoxResponseModle);
		event.setSuccess(true);
	}

}
