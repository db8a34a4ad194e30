/*
 * Submits one automatic collect-package scan to the automatic packaging address and returns the
 * parsed reply through the event. Ten parameters are read by position: chute, big bag, bill, eco
 * bag, scan time, an Integer scan type, comment, production line, next site and area code. The
 * scan type picks the request variant and is then rewritten to a wire value. All fields are copied
 * onto the request, and the serialized XML is sent with a fixed delay value of 5.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.PkgcollAutomaticRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.ScanType;

public class PkgcollAutomaticRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {

		if (!DeviceHelper.isNetworkConnected()) {
			// No network means a DisplayException with the localized not-connected text before any
			// parameter is read.
			throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
		}

		String ip = AppHelper.getPkgAutomaticAddress();
		String gekouNum = (String) event.getParamAtIndex(0);
		String bigBagNum = (String) event.getParamAtIndex(1);
		String billNum = (String) event.getParamAtIndex(2);
		String ecobagNum = (String) event.getParamAtIndex(3);
		String sanTime = (String) event.getParamAtIndex(4);
		int scanType = (Integer) event.getParamAtIndex(5);
		String cmtInf = (String) event.getParamAtIndex(6);
		String prodLine = (String) event.getParamAtIndex(7);
		String nextSite = (String) event.getParamAtIndex(8);
		String areaCode = (String) event.getParamAtIndex(9);

		BaseResponseModel responseModel = null;
		PkgcollAutomaticRequestModle model = null;
		// Each branch both chooses the request type string and replaces scanType with the numeric
		// code sent to the server: CollectPackageScanAuto and EcobagPkgAuto both become 3,
		// ArrivalCollectPackageAutoScan becomes 7.
		if (scanType == ScanType.CollectPackageScanAuto) {
			model = new PkgcollAutomaticRequestModle("assjbsm");
			scanType = 3;
		} else if (scanType == ScanType.EcobagPkgAuto) {
			model = new PkgcollAutomaticRequestModle("asshbdjbsm");
			scanType = 3;
		} else if (scanType == ScanType.ArrivalCollectPackageAutoScan) {

			// For arrival scans the variant depends on whether an eco bag number was supplied: a
			// null or empty ecobagNum uses "assjbsm" like a plain collect scan, otherwise
			// "asshbdjbsm" like an eco bag scan.
			if (TextUtils.isEmpty(ecobagNum)) {
				model = new PkgcollAutomaticRequestModle("assjbsm");
			} else {
				model = new PkgcollAutomaticRequestModle("asshbdjbsm");
			}
			scanType = 7;
		}
		
		// Every field is set whatever the variant, so an empty eco bag number is still copied onto
		// the request.
		model.setGekouNum(gekouNum);
		model.setBigBagNum(bigBagNum);
		model.setBillNum(billNum);
		model.setScanTime(sanTime);
		model.setEcobagNum(ecobagNum);
		// The rewritten value, 3 or 7, is what gets serialized, not the ScanType constant passed
		// in.
		model.setScantype(scanType);
		model.setCmtInf(cmtInf);
		model.setProdLine(prodLine);
		model.setNextSite(nextSite);
		model.setAreaCode(areaCode);
		String xml = model.toxml2(model.dataStr());
		MyLog.log("[PkgcollAutomaticRunner.xml]", xml);
		MyLog.log("[自动集包地址：]", ip);

		String str = HttpUtil.doGetDelayTime(5, xml, ip);

		// A null or "-1" reply leaves responseModel null; the event is still marked successful, so
		// callers must check the returned model for null.
		if (str != null && !str.equals("-1")) {
			responseModel = new BaseXmlParsing().getList(str);
		}

		MyLog.log("[PkgcollAutomaticRunner]", "响应报文:" + str);
		event.addReturnParam(responseModel);
		event.setSuccess(true);

	}
}
