/*
 * Downloads the barcode check table from the production server as XML and rebuilds the local table
 * inside one database transaction. A parse or insert failure rolls back both the clearing and the
 * inserts, which leaves the previous rows in place. getCount and getAll read the same table
 * through the dao built in the constructor.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.db.TmsBarcodeCheck;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.BarcodeCheckEntity;
import com.selderix.yundainside.model.http.BarcodeCheckRequestModle;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/** 条码校验表下载*/
public class BarcodeCheckBLL {
	private TmsBarcodeCheck dao;

	public BarcodeCheckBLL() {
		dao = new TmsBarcodeCheck();
	}

	public Response download() {
		Response response = new Response();
		try {
			String xml = new BarcodeCheckRequestModle().toxml();
			MyLog.log("[条码维护download]", "请求报文:" + xml);
			String result = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(),
					AppHelper.getProduceServerPort(), xml);
			MyLog.log("[条码维护download]", "响应报文:" + result);
			BaseResponseModel model = new BaseXmlParsing().getList(result);
			// Only st equal to "ok" rebuilds the table; any other value is turned into a message
			// from its errcode.
			if (model.getSt().equals("ok")) {
				List<ArrayList<String>> tableList = model.getvWclist(); // [tiaoma#fanwei]
				DBTool.getDatabase().beginTransaction(); // 执行事务操作
				try {
					/* 有数据时先清空本地表，再逐条添加 */
					if(tableList.size()>0){
						dao.deleteAll();
					}
					// An empty table list leaves the old rows untouched and still yields status 1.
					for (int i = 0; i < tableList.size(); i++) {
						ArrayList<String> r = tableList.get(i);
						for (String rr : r) {
							// Each cell holds '|'-separated code#back segments. For example,
							// "A1#X|B2#Y" gives two entities, (A1, A1, X) and (B2, B2, Y), because
							// code and name both take the first field.
							String[] rows = rr.split("\\|"); //[code#XO|XO#YO|YO#ZO]
							for (String aa : rows) {
								// A segment without '#' has no vals[1], and the resulting
								// exception rolls the whole transaction back.
								String[] vals = aa.split("#");
								BarcodeCheckEntity entity = new BarcodeCheckEntity();
								entity.setCode(vals[0]);
								entity.setName(vals[0]);
								entity.setBack(vals[1]);
								dao.insert(entity);
							}
						}
					}
					// 设置事务标志为成功，当结束事务时就会提交事务
					DBTool.getDatabase().setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				} catch (Exception e) {
					// The error is logged, and the transaction ends without the success flag,
					// so it rolls back. The method returns status -1.
					MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
					response.setStatus(-1);
					response.setMessage("系统内部错误");
					// The finally block still ends the transaction before this return takes
					// effect.
					return response;
				} finally {
					DBTool.getDatabase().endTransaction(); // 处理完成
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
	
	/**  获取所有数据 */
	public List<BarcodeCheckEntity> getAll() {
		return dao.getAll2();
	}
}
