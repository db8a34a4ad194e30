/*
 * Uploads inbound data for a bill to the matter service and checks the reply. onGetParams reads
 * three positional event parameters: the bill number, a list of records and an image path. It
 * passes them to MatterRequestModle.updataInstorage, and the base runner sends the result.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.model.http.BaseMatterResponseModle1;
import com.selderix.yundainside.model.http.MatterRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;

import java.util.List;

public class MatterUpdataInRunner extends HttpMatterRunner<BaseMatterResponseModle1> {

	@Override
	protected String onGetAddress() {
		return AppHelper.getMatterAddress() + Common.url_inUploadData;
	}

	@Override
	protected String onGetParams(Event event) {
		String billsn = (String) event.getParamAtIndex(0);
		// The list is raw, and its element type is whatever updataInstorage expects.
		List instorageDbModleList = (List) event.getParamAtIndex(1);
		String imagePath = (String) event.getParamAtIndex(2);
		return MatterRequestModle.updataInstorage(billsn, instorageDbModleList, imagePath);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		super.onEventRun(event);

		BaseMatterResponseModle1 instorageBillResponseModle = (BaseMatterResponseModle1) event.getReturnParamAtIndex(0);
		// A null model or a code other than "Y" throws DisplayException. Only an accepted reply is
		// added again and marked successful.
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
