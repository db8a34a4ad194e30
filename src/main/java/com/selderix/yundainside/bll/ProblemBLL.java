/*
 * Downloads a problem list from the production server and replaces the local problem table with
 * it, then serves reads and writes of that table. download builds request XML, posts it through
 * HttpUtil.gzipRequest and parses the reply with BaseXmlParsing. On status "ok" it clears and
 * refills the table inside one database transaction. The other methods wrap the shared TmsProblem
 * field, logging exceptions and turning them into false, null or 0 instead of throwing.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.db.TmsProblem;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.ProblemDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.ProblemModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ProblemBLL {

	/**
	 * Every method here goes through this one table accessor, so all reads and writes of a
	 * ProblemBLL use the same instance.
	 */
	private TmsProblem tms = new TmsProblem();

	public ProblemBLL() {
	};

	public Response download() {
		Response response = new Response();
		try {
			ProblemModel model = new ProblemModel();
			String sendXml = model.toxml();
			MyLog.log("[download]", "请求报文:" + sendXml);
			String postXml = HttpUtil.gzipRequest(
					AppHelper.getProduceServerIP(),
					AppHelper.getProduceServerPort(), sendXml);
			MyLog.log("[download]", "响应报文:" + postXml);
			BaseXmlParsing parse = new BaseXmlParsing();
			BaseResponseModel baseModel = parse.getList(postXml);
			// Only a reply whose st field is exactly "ok" is stored; any other reply has its
			// errcode turned into a message by ErrMessageTool.
			if ("ok".equals(baseModel.getSt())) {
				ProblemDbModel item;
				List<ArrayList<String>> list = baseModel.getvWclist();
				// The delete and the inserts share one transaction: if any row throws,
				// endTransaction runs without setTransactionSuccessful, so the clear and the
				// partial inserts are not committed together.
				DBTool.getDatabase().beginTransaction();
				try {
					tms.deleteAll();
					for (int i = 0; i < list.size(); i++) {
						// Each row of vWclist must hold at least four strings, used by position as
						// the four constructor arguments; a shorter row throws and ends the
						// download with status -1.
						item = new ProblemDbModel(list.get(i).get(0),
								list.get(i).get(1), list.get(i).get(2),
								list.get(i).get(3));
						tms.insert(item);
					}
					DBTool.getDatabase().setTransactionSuccessful();
				} catch (Exception ex) {
					MyLog.log(ClassUtil.getClassAndMethodName(getClass()),
							ex.getMessage());
					response.setStatus(-1);
					response.setMessage("系统内部错误");
					return response;
				} finally {
					DBTool.getDatabase().endTransaction();
				}
				// Success is returned as a fresh Response built with status 1, not through the
				// shared response object.
				return new Response(1);
			} else {
				String message = ErrMessageTool.getErrMessage(baseModel
						.getErrcode());
				MyLog.log("[download]", message);
				response.setStatus(-1);
				response.setMessage(message);
			}
		} catch (UnknownHostException e) {
			response.setStatus(-1);
			response.setMessage("无法连接到服务器");
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()),
					e.getMessage());
		} catch (Exception e) {
			response.setStatus(-1);
			response.setMessage("系统内部错误");
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()),
					e.getMessage());
		}
		return response;
	}

	public boolean insert(ProblemDbModel model) {
		try {
			tms.insert(model);
			return true;
		} catch (Exception e) {
			MyLog.log("[insert]", e.getMessage());
			return false;
		}
	}

	/**
	 * Opens one transaction around the per-row inserts. insert(model) catches its own failures and
	 * returns false, and that result is not read here, so flag depends only on exceptions from the
	 * transaction calls themselves.
	 */
	public boolean insert(List<ProblemDbModel> modelList) {
		boolean flag = false;
		try {
			DBTool.getDatabase().beginTransaction();
			for (ProblemDbModel model : modelList) {
				insert(model);
			}
			DBTool.getDatabase().setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			MyLog.log("[insert]", e.getMessage());
		} finally {
			DBTool.getDatabase().endTransaction();
		}
		return flag;
	}

	public boolean deleteAll() {
		try {
			tms.deleteAll();
			return true;
		} catch (Exception e) {
			MyLog.log("[deleteAll]", e.getMessage());
			return false;
		}
	}

	public List<ProblemDbModel> getAll() {
		try {
			return tms.getAll();
		} catch (Exception e) {
			MyLog.log("[getAll]", e.getMessage());
			// Null, not an empty list, signals that the query threw.
			return null;
		}
	}

	public List<ProblemDbModel> getAllByProblemType(String accessType){
		return tms.getAllByProblemType(accessType);
	}
	
	public int Count() {
		try {
			return tms.selectCount();
		} catch (Exception e) {
			MyLog.log("[Count]", e.getMessage());
			// A failed count is reported as 0, the same value as an empty table.
			return 0;
		}
	}

	public ProblemDbModel getModelByCode(String code) {
		return tms.getModelByCode(code);
	}
}
