/*
 * Sends a check request for a production line and chute over HTTP and hands the parsed reply back
 * through the event. The event supplies line, chute, bill number and an Integer scan type at
 * indexes 0 to 3. The parsed BaseResponseModel, or null when there is no usable reply, is added as
 * a return parameter, and the event is marked successful whenever the network check passes.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.PkgNextCheckRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.ScanType;

public class PkgNextCheckRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {

		// Without a network the runner stops here with a DisplayException carrying the localized
		// not-connected text, so no request is built.
		if (!DeviceHelper.isNetworkConnected()) {
			throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
		}

		String ip = AppHelper.getpkgNextCheckAddress();
		String prod_line = (String) event.getParamAtIndex(0);
		String chute = (String) event.getParamAtIndex(1);
		String bill_num = (String) event.getParamAtIndex(2);
		int scanType = (Integer) event.getParamAtIndex(3);
		PkgNextCheckRequestModle requestModel = new PkgNextCheckRequestModle("assjbsm");
		requestModel.setProd_line(prod_line);
		requestModel.setChute(chute);
		// The two automatic scan types map to the wire codes "03" and "07"; any other type leaves
		// the scan type field unset on the request.
		if (scanType == ScanType.CollectPackageScanAuto) {
			requestModel.setScanType("03");
		} else if (scanType == ScanType.ArrivalCollectPackageAutoScan) {
			requestModel.setScanType("07");
		}
		String xml = requestModel.toxml2(requestModel.dataStr());
		MyLog.log("[PkgNextCheckRunner.xml]", xml);
		MyLog.log("[错集包地址：]", ip);

		BaseResponseModel model = null;
		// The first argument is fixed at 5 here, whereas the check runners read it from
		// AppHelper.getpkgcheckOvertime.
		String str = HttpUtil.doGetDelayTime(5, xml, ip);

		// A null reply or the literal "-1" skips parsing, so model stays null and the caller
		// receives null instead of an exception.
		if (str != null && !str.equals("-1")) {
			model = new BaseXmlParsing().getList(str);
		}

		MyLog.log("[PkgNextCheckRunner]", "响应报文:" + str);
		event.addReturnParam(model);
		event.setSuccess(true);

	}
}
