/*
 * Downloads the abnormal-sign list from the production server with a gzip XML request and replaces
 * the local table with it. The outcome comes back as a Response: status 1 on success, or -1 with a
 * message on failure. The other methods read or clear the same table through the dao built in the
 * constructor.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsAbnormalSign;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.AbnormalSignDBModel;
import com.selderix.yundainside.model.http.AbnormalSignRequestModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/** 异常标志，条码维护下载 */
public class AbnormalSignBLL {
	private TmsAbnormalSign dao;

	public AbnormalSignBLL() {
		dao = new TmsAbnormalSign();
	}

	public Response download() {
		Response response = new Response();
		try {
			String xml = new AbnormalSignRequestModel().toxml();
			MyLog.log("[download]", "请求报文:" + xml);
			String result = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(), xml);
			MyLog.log("[download]", "响应报文:" + result);
			 BaseResponseModel model = new BaseXmlParsing().getList(result);
			// Only a non-null reply whose st is "ok" replaces the table; any other reply is turned
			// into a message from its errcode through ErrMessageTool.
			if (model != null && "ok".equals(model.getSt())) {
				// Old rows are removed before inserting, so the table ends up holding only this
				// reply's rows, and an empty list leaves it empty.
				dao.deleteAll();

				List<ArrayList<String>> tables = model.getvWclist();
				for (int i = 0; i < tables.size(); i++) {
					ArrayList<String> rows = tables.get(i);
					// The first two cells of each row fill the model and the third argument is
					// null; a row with fewer than two cells throws and is reported as an internal
					// error.
					AbnormalSignDBModel abnormalSignDBModel = new AbnormalSignDBModel(rows.get(0), rows.get(1), null);
					dao.insert(abnormalSignDBModel);
				}
				response.setStatus(1);
				return response;
			}
			String errMsg = ErrMessageTool.getErrMessage(model.getErrcode());
			MyLog.log("[download]", errMsg);
			response.setStatus(-1);
			response.setMessage(errMsg);
		} catch (UnknownHostException uhe) {
			response.setStatus(-1);
			response.setMessage("无法连接到服务器");
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), uhe.getMessage());
		} catch (Exception e) {
			response.setStatus(-1);
			response.setMessage("系统内部错误");
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
		}
		return response;
	}

	public int getCount() {
		return dao.getCount();
	}

	/** 异常标志，获取全部数据 */
	public List<AbnormalSignDBModel> getAllOrderById() {
		return dao.getAllOrderById();
	}

	/** 异常标志，清空条码维护 */
	public boolean deleteAll() {
		try {
			dao.deleteAll();
			return true;
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
		}
		return false;
	}
}
