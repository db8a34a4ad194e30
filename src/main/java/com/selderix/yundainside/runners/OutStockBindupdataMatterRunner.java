/*
 * Uploads a bind for an outbound bill. The bill number and sort tag come from the event's first
 * two parameters and are sent to the matter service's url_outUploadDataBind path. After the base
 * runner sends the request, onEventRun accepts only a non-null reply whose code is "Y".
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.model.http.BaseMatterResponseModle1;
import com.selderix.yundainside.model.http.MatterRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;

public class OutStockBindupdataMatterRunner extends HttpMatterRunner<BaseMatterResponseModle1> {

	@Override
	protected String onGetAddress() {
		return AppHelper.getMatterAddress() + Common.url_outUploadDataBind;
	}

	@Override
	protected String onGetParams(Event event) {
		String billsn = (String) event.getParamAtIndex(0);
		String sortTag = (String) event.getParamAtIndex(1);
		return MatterRequestModle.updataOutBind(billsn, sortTag);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		super.onEventRun(event);

		BaseMatterResponseModle1 baseMatterResponseModle1 = (BaseMatterResponseModle1) event.getReturnParamAtIndex(0);
		// Either failure throws DisplayException, so the event is never marked successful for a
		// rejected upload.
		if (null == baseMatterResponseModle1) {
			throw new DisplayException("请求失败");
		}
		if (!baseMatterResponseModle1.getCode().equals("Y")) {
			throw new DisplayException(baseMatterResponseModle1.getMsg());
		}
		event.addReturnParam(baseMatterResponseModle1);
		event.setSuccess(true);
	}

}
