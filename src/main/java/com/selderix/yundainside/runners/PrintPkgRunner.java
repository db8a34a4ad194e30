/*
 * Reprints a big-bag card: it fetches the print data as JSON, prints it on the device connection
 * passed in, and then reports the new print count back to the server. Each failure along the way
 * replaces the result with a fresh PrintPkgResponseModle whose code is -1 and whose message names
 * the failed step. The caller therefore receives a non-null model, the event is marked successful
 * once the network check passes, and outcomes are told apart by code.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.PrintPkgResponseModle;
import com.selderix.yundainside.model.http.PrintPkgRequestModle;
import com.selderix.yundainside.print.DeviceConnFactoryManager;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;

public class PrintPkgRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		
		if (!DeviceHelper.isNetworkConnected()) {
			throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
		}

		PrintPkgRequestModle model = new PrintPkgRequestModle();
		// Parameter 0 is the content sent to the card endpoint, and parameter 1 is the printer
		// connection used further down.
		String context=(String) event.getParamAtIndex(0);
		DeviceConnFactoryManager manager=(DeviceConnFactoryManager) event.getParamAtIndex(1);
		String urlApi = AppHelper.getPrintPkgAddress();
		
		String url = urlApi + "/makeUpBigBagCards";
		String str = model.toprintJsonStr(context);
		MyLog.log("[打印报文]", str);
		MyLog.log("[打印地址：]", url);

		String str2 = "-1";
		// Any exception from the request is swallowed, leaving str2 at "-1", which the check below
		// treats the same as no reply.
		try {
			str2 = HttpUtil.jsonRequest2(url, str);
		} catch (Exception e) {
		}

		MyLog.log("[PkgcollAutomaticRunner]", "响应报文:" + str2);
		PrintPkgResponseModle printPkgResponseModle = null;
		// A body of the literal string "null" is also skipped, so such a reply leaves the model
		// null and falls to the fetch-failure branch.
		if (str2 != null && !str2.equals("-1") && !str2.equals("null")) {
			printPkgResponseModle = GsonTool.getJson(str2, PrintPkgResponseModle.class);
		}

		// The fetch counts as usable only with code 1000 and non-null data; the upload step below
		// instead expects code 0.
		if (printPkgResponseModle != null && printPkgResponseModle.getCode() == 1000 && printPkgResponseModle.getData()!=null) {
			// A reprint is allowed only while getPrintTimes() is 0; any positive count ends with
			// the limit message and nothing is printed.
			if(printPkgResponseModle.getData().getPrintTimes()>0) {//打印次数超限制
				printPkgResponseModle=new PrintPkgResponseModle();
				printPkgResponseModle.setCode(-1);
				printPkgResponseModle.setMsg("补打次数超限制");
			}else {
				// 打印报文
				int res=manager.print(printPkgResponseModle.getData());
				// A print result of 0 means success and is the only path that reports back to the
				// server.
				if (res == 0) {
					// 打印成功上传打印成功信息

					String urlUp = AppHelper.getPrintPkgAddress() + "/makeUpBigBagStatus";// 打印信息上传
					// The count sent is the fetched count plus one, so a card fetched with 0 is
					// reported as "1", together with its full bag id.
					String str_up = model.toprintTimesJsonStr((printPkgResponseModle.getData().getPrintTimes() +1)+"",
							printPkgResponseModle.getData().getElecBagFullId());
					MyLog.log("[打印次数报文]", str_up);
					MyLog.log("[打印次数地址：]", urlUp);

					String s = "-1";
					try {
						s = HttpUtil.jsonRequest2(urlUp, str_up);
					} catch (Exception e) {
					}

					MyLog.log("[PkgcollAutomaticRunner]", "响应报文:" + s);
					if (s != null && !s.equals("-1") && !s.equals("null")) {
						printPkgResponseModle = GsonTool.getJson(s, PrintPkgResponseModle.class);
					}
					// When the upload reply parses with code 0 it replaces the print data as the
					// returned model. A missing reply keeps the fetched model, whose code 1000 is
					// not 0, so that case is also turned into the upload failure.
					if (printPkgResponseModle==null||printPkgResponseModle.getCode()!=0) {
						printPkgResponseModle = new PrintPkgResponseModle();
						printPkgResponseModle.setCode(-1);
						printPkgResponseModle.setMsg("上传打印次数失败");
					} 
				}else {
					printPkgResponseModle=new PrintPkgResponseModle();
					printPkgResponseModle.setCode(-1);
					printPkgResponseModle.setMsg("打印失败");
				}
			}
		}else {
			printPkgResponseModle=new PrintPkgResponseModle();
			printPkgResponseModle.setCode(-1);
			printPkgResponseModle.setMsg("获取打印信息失败");
		}
        
        event.addReturnParam(printPkgResponseModle);
		event.setSuccess(true);
	}
}
