/*
 * Fetches area codes from the production service with a JSON request and stores the returned list
 * in the local area-code table. The request is built from the logged-in user's site, user ID and
 * password, plus the device ID. The table wrappers catch errors, log them, and return false, null
 * or 0 instead of throwing. download relies on those false results to turn a failed save into
 * status -1.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsAreaCodeTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.model.http.AreaCodeModle;
import com.selderix.yundainside.model.http.BaseRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.List;

public class AreaCodeBLL {
	private TmsAreaCodeTable table;

	public AreaCodeBLL() {
		table = new TmsAreaCodeTable();
	}

	public Response download() {
		Response response = new Response();
		try {
			BaseRequestModel model = new BaseRequestModel();
			// Common.loginUser must be set before this runs; if it is null, the exception ends in
			// the generic catch with "系统内部错误".
			model.setCompany(Common.loginUser.getSiteID());
			model.setDevice1(DeviceHelper.getDeviceId());
			model.setPassword(Common.loginUser.getPassword());
			model.setUserID(Common.loginUser.getUserID());
			String json = model.areaCodeJson();
			MyLog.log("[download片区编码]", "请求报文:" + json);
			String result = HttpUtil.jsonRequest2(AppHelper.getnewProduceAddress()+"/ws/v1/areaNameQuery", json);
			MyLog.log("[download]", "响应报文:" + result);
			AreaCodeModle areaCodeModle = GsonTool.getJson(result, AreaCodeModle.class);
			// A reply counts as success only when it parses and its code is 0.
			if (areaCodeModle != null && areaCodeModle.getCode() == 0) {

				 List<AreaCodeData> dataList = areaCodeModle.getData();
				 // The table is cleared even when the data list is null or empty, so such a reply
				 // empties the local area codes. A delete or insert failure sets the status to -1.
				 boolean saved = deleteAll();
				 if(saved&&dataList!=null&&dataList.size()>0){
					 saved = insert(dataList);
				 }
				 if (!saved) {
					 response.setStatus(-1);
					 response.setMessage("系统内部错误");
					 return response;
				 }

				response.setStatus(1);
				return response;
			} else {
				// The server's msg is shown as it is; joining it to "" turns a null msg into the
				// text "null".
				response.setStatus(-1);
				response.setMessage("" + areaCodeModle.getMsg());
			}
		} catch (UnknownHostException uhe) {
			response.setStatus(-1);
			response.setMessage("无法连接到服务器");
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()),
					uhe.getMessage());
		} catch (Exception e) {
			response.setStatus(-1);
			response.setMessage("系统内部错误");
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()),
					e.getMessage());
		}

		return response;
	}

	public boolean insert(List<AreaCodeData> list) {
		try {
			return table.insert(list);
		} catch (Exception e) {
			MyLog.log("[insert]", e.getMessage());
		}
		return false;
	}

	public boolean deleteAll() {
		try {
			return table.deleteAll();
		} catch (Exception e) {
			MyLog.log("[deleteAll]", e.getMessage());
		}
		return false;
	}

	public List<AreaCodeData> getAll() {
		try {
			return table.getAll();
		} catch (Exception e) {
			MyLog.log("[getAll]", e.getMessage());
		}
		return null;
	}

	/** 获取指定数据 */
	public AreaCodeData getData(String code) {
		// Unlike the other readers, this call does not catch table errors, so they reach the
		// caller.
		return table.getData(code);
	}

	public int getCount() {
		try {
			return table.selectCount();
		} catch (Exception e) {
			MyLog.log("[Count]", e.getMessage());
		}
		return 0;
	}
}
