/*
 * Looks up an outbound bill by bill number through the matter service and validates the
 * OutStockBillResponseModle reply.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.model.OutStockBillResponseModle;
import com.selderix.yundainside.model.http.MatterRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;

public class OutStockMatterByBillRunner extends HttpMatterRunner<OutStockBillResponseModle> {

	@Override
	protected String onGetAddress() {
		return AppHelper.getMatterAddress() + Common.url_outBill;
	}

	@Override
	protected String onGetParams(Event event) {
		// The bill number is the event's first parameter, and it must be a String or the cast
		// fails.
		String inBill = (String) event.getParamAtIndex(0);
		return MatterRequestModle.getOutByBill(inBill);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		super.onEventRun(event);

		OutStockBillResponseModle outStockBillResponseModle = (OutStockBillResponseModle) event.getReturnParamAtIndex(0);
		// A null model or a code other than "Y" throws DisplayException with a fixed message or
		// the server's message. Otherwise the model is appended and success is set.
		if (null == outStockBillResponseModle) {
			throw new DisplayException("请求失败");
		}
		if (!outStockBillResponseModle.getCode().equals("Y")) {
			throw new DisplayException(outStockBillResponseModle.getMsg());
		}
		event.addReturnParam(outStockBillResponseModle);
		event.setSuccess(true);
	}

}
