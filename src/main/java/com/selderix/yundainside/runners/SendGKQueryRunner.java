/*
 * Sends a chute query as a gzip request to the query server and returns a single string through
 * the event. onGetParams wraps parameter 0 into the request XML, and xmlParsing reduces the XML
 * reply to one value.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;
import android.util.Log;

import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.GKInfoQueryRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 格口查询
 */
public class SendGKQueryRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) {

		// The result stays "-1" when there is no network or when the request or parsing throws.
		// The event is marked successful in every case, so callers must compare against "-1".
		String result = "-1";// 网络故障

		if (DeviceHelper.isNetworkConnected()) {// 有网络

			try {

				result = HttpUtil.gzipRequest2(AppHelper.getQueryServerIP(),AppHelper.getQueryServerPort(), onGetParams(event));
				// A null or empty reply is passed back unchanged without parsing.
				if (!TextUtils.isEmpty(result)) {
					result = xmlParsing(result);
				}
			} catch (Exception e) {
				MyLog.log("[SendGKQueryRunner]", e.getMessage());
				result = "-1";
			}
		}

		event.addReturnParam(result);
		event.setSuccess(true);
	}

	private String onGetParams(Event event) {
		String params = (String) event.getParamAtIndex(0);
		GKInfoQueryRequestModel requestModel = new GKInfoQueryRequestModel();

		return requestModel.toxml2(params);

	}

	/**
	 * Returns the second column of the first row of the reply list, for example "b" for a first
	 * row of [a, b]. It returns an empty string when parsing fails, the status is not "ok", or the
	 * list has no rows.
	 */
	public String xmlParsing(String result) {
		BaseResponseModel bRM = null;
		// 用BaseXmlParsing解析Xml
		try {
			// A parse exception is swallowed and leaves bRM null, which falls through to the empty
			// result.
			bRM = new BaseXmlParsing().getList(result);
		} catch (Exception e) {
		}

		String list_val = "";

		if (bRM != null) {
			if ("ok".equals(bRM.getSt())) {// 请求返回的状态码 OK
				List<ArrayList<String>> vWclist = bRM.getvWclist();// 列表标签
				if (vWclist.size() > 0) {// 如果有数据

					list_val = vWclist.get(0).get(1);

					Log.e("mywjch", "结果为:----" + list_val);
				}

			} else {
				// The error code is turned into a message only for the log; the caller just sees
				// an empty string.
				String errcode = bRM.getErrcode();// 获得 失败状态码
				String errMessage = ErrMessageTool.getErrMessage(errcode);// 解析错误为字符

				MyLog.log("[download]", errMessage);

			}
		}
		return list_val;
	}

}
