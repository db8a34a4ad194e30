/*
 * Downloads dispatch barcode ranges from the production server and keeps them in the local table.
 * The reply's first row holds a batch label and a Base64 payload that is decoded and decompressed
 * into '|'-separated, '#'-split segments. download replaces the whole table through insertData.
 * download2 asks only for data newer than the latest stored start time and merges it through
 * insertData2, which first removes stored ranges with the same start and end. Both write in
 * batches of up to 2000 rows with a 20 ms pause.
 */
package com.selderix.yundainside.bll;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.selderix.yundainside.db.TmsBarcodeDistribute;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.BarcodeDistributeDBModel;
import com.selderix.yundainside.model.http.BarcodeDistributeRequest2Model;
import com.selderix.yundainside.model.http.BarcodeDistributeRequestModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.ZipUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/** 发件条码下载*/
public class BarcodeDistributeBLL {
	private TmsBarcodeDistribute dao;

	public BarcodeDistributeBLL() {
		dao = new TmsBarcodeDistribute();
	}

	public Response download() {
		Response response = new Response();
		try {
			String xml = new BarcodeDistributeRequestModel().toxml();
			MyLog.log("[download]", "请求报文:" + xml);
			String result = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(), xml);
			BaseResponseModel model = new BaseXmlParsing().getList(result);
			if (model != null && "ok".equals(model.getSt())) {
				List<ArrayList<String>> tables = model.getvWclist();
				// base64 解码
				byte[] base64 = Base64.decode(tables.get(0).get(1), Base64.DEFAULT);
				String batch = tables.get(0).get(0); // 设置批次
				String requestString = ZipUtil.decompress(base64);
				// An empty payload returns status 1 without clearing the table, so the old rows
				// remain.
				if (TextUtils.isEmpty(requestString)) {
					response.setStatus(1);
					return response;
				}
				// 清除旧数据解析入库
				 insertData(requestString, batch);
				 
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

	/**
	 * 注意：根据响应报文信息，可直接更新数据库中的内容
	 */
	public Response download2() {
		Response response = new Response();
		try {
			// 请求参数为最大开始时间与2015-06-01的日期差
			String xml = new BarcodeDistributeRequest2Model().toxml2(
					"" + DateUtil.diffDate(dao.getMaxStartTime(), "2015-06-01"));
			MyLog.log("[download]", "请求报文:" + xml);
			String result = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(), xml);
			MyLog.log("[download]", "响应报文:" + result);
			BaseResponseModel model = new BaseXmlParsing().getList(result);
			if (model != null && "ok".equals(model.getSt())) {
				List<ArrayList<String>> tables = model.getvWclist();
				// base64 解码
				byte[] base64 = Base64.decode(tables.get(0).get(1), Base64.DEFAULT);
				String batch = tables.get(0).get(0); // 设置批次
				String requestString = ZipUtil.decompress(base64);
				// Here an empty payload just means there is nothing new, and the table is left as
				// it is.
				if (TextUtils.isEmpty(requestString)) {
					response.setStatus(1);
					return response;
				}
				 // 解析入库，已存在的号段先删除
				 insertData2(requestString, batch); 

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

	/** 为发件条码下载 */
	public void insertData(String data, String batch) {
		try {
			// The full download clears all rows first, and clearing and batch inserts are separate
			// calls, so batches written before a failure stay.
			dao.deleteAll();

			String[] rowArray = data.split("\\|");
			int size = rowArray.length;
			List<BarcodeDistributeDBModel> distributeList = new ArrayList<BarcodeDistributeDBModel>();
			int count = 0;
			for (String row : rowArray) {
				String str[] = row.split("#");
				if (str.length >= 3) {
					BarcodeDistributeDBModel d = new BarcodeDistributeDBModel(str, batch);
					distributeList.add(d);
					count++;
					// As in the invalid-barcode import, count tracks only valid segments, so the
					// rows left after a skipped segment are flushed after the loop.
					if (count % 2000 == 0 || count >= size) {
						dao.insert(distributeList);
						distributeList = new ArrayList<BarcodeDistributeDBModel>();
						SystemClock.sleep(20);
					}
				}
			}
			if (!distributeList.isEmpty()) {
				dao.insert(distributeList);
			}
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
			// Wrapping in RuntimeException lets download's generic catch report status -1.
			throw new RuntimeException(e);
		}
	}

	/** 条码维护下载 */
	public void insertData2(String data, String batch) {
		try {
			String[] rowArray = data.split("\\|");
			int size = rowArray.length;
			List<BarcodeDistributeDBModel> distributeList = new ArrayList<BarcodeDistributeDBModel>();
			// Unlike count in insertData, i counts every segment, including those skipped for
			// having fewer than three fields.
			int i=0;
			for (String row : rowArray) {
				String str[] = row.split("#");
				i++;
				if (str.length >= 3) {
					BarcodeDistributeDBModel d = new BarcodeDistributeDBModel(str,batch);
					distributeList.add(d);
					// An existing range with the same start and end is deleted at once, while the
					// new row waits in the batch. A range repeated within one unflushed batch is
					// not yet in the table when checked, so both copies are inserted.
					if (dao.isExist(d.getStartNumber(), d.getEndNumber())) {
						dao.deleteByBarcode(d.getStartNumber(),d.getEndNumber());
					}
					// A flush at i % 2000 happens only if that segment is valid. For example, if
					// segment 2000 is skipped, the batch keeps growing until segment 4000 or the
					// end, where the check after the loop writes what is left.
					if (i % 2000 == 0 || i >= size) {
						dao.insert(distributeList);
						distributeList = new ArrayList<BarcodeDistributeDBModel>();
						SystemClock.sleep(20);
					}
				}
			}
			if (!distributeList.isEmpty()) {
				dao.insert(distributeList);
			}
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/** 获取指定数据 */
	public List<BarcodeDistributeDBModel> getDataBetween(String barCode) {
		return dao.getDataBetween(barCode);
	}

	public int getCount() {
		return dao.getCount();
	}

	/** 获取全部发件条码 */
	public List<BarcodeDistributeDBModel> getAllOrderById() {
		return dao.getAllOrderById();
	}
	/** 发件条码下载分页条码识别*/
	public List<BarcodeDistributeDBModel> getAll(int start, int end) {
		return dao.getAll(start, end);
	}

	/** 发件条码下载，清空数据 */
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
