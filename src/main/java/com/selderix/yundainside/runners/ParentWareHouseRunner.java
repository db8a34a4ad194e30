/*
 * Fetches warehouse data from the matter service's url_inTotalwareHouse path and validates the
 * ParentWareHouseResponseModle reply.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.model.ParentWareHouseResponseModle;
import com.selderix.yundainside.model.http.MatterRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;

public class ParentWareHouseRunner extends HttpMatterRunner<ParentWareHouseResponseModle> {

	@Override
	protected String onGetAddress() {
		return AppHelper.getMatterAddress() + Common.url_inTotalwareHouse;
	}

	@Override
	protected String onGetParams(Event event) {
		// The request takes no event parameters, because MatterRequestModle.getWarehouse builds
		// the whole body.
		return MatterRequestModle.getWarehouse();
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		super.onEventRun(event);

		ParentWareHouseResponseModle parentWareHouseResponseModle = (ParentWareHouseResponseModle) event.getReturnParamAtIndex(0);
		// A null model or a code other than "Y" throws DisplayException. Otherwise the model is
		// appended and success is set.
		if (null == parentWareHouseResponseModle) {
			throw new DisplayException("请求失败");
		}
		if (!parentWareHouseResponseModle.getCode().equals("Y")) {
			throw new DisplayException(parentWareHouseResponseModle.getMsg());
		}
		event.addReturnParam(parentWareHouseResponseModle);
		event.setSuccess(true);
	}

}
