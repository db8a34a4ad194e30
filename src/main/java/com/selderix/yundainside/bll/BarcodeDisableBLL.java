/*
 * Downloads invalid barcode ranges from the production server and stores them in the local table,
 * which the other methods page through, count, clear or query by barcode. The reply carries all
 * ranges in one string. insertData splits that string and writes it in batches of up to 2000 rows,
 * pausing 20 ms between batches.
 */
package com.selderix.yundainside.bll;

import android.os.SystemClock;
import android.text.TextUtils;

import com.selderix.yundainside.db.TmsBarcodeDisableTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.BarcodeDisableModel;
import com.selderix.yundainside.model.http.BarcodeDisableRequestModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class BarcodeDisableBLL {
	private TmsBarcodeDisableTable dao;

	public BarcodeDisableBLL() {
		dao = new TmsBarcodeDisableTable();
	}


	/** 无效条码下载 */
	public Response download() {
		Response response = new Response();
		try {
			String xml = new BarcodeDisableRequestModel().toxml();
			MyLog.log("[download]", "请求报文:" + xml);
			String result = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(), xml);
			MyLog.log("[download]", "响应报文:" + result);
			BaseResponseModel model = new BaseXmlParsing().getList(result);
			if (model != null && "ok".equals(model.getSt())) {
				List<ArrayList<String>> tables = model.getvWclist();
				// Only the first cell of the first row is read; when it is missing or empty, the
				// table is not touched, yet status is still 1.
				List<String> rows = tables.get(0);
				if (rows != null && rows.size() > 0) {
					String outString = rows.get(0);
					// insertData rethrows failures as unchecked exceptions, which the generic
					// catch below turns into status -1.
					if (!TextUtils.isEmpty(outString)) {
						/* 无效条码 按起始号码#结束号码#状态解析 */
						insertData(outString);
					}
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
	/**
	 * Clears the table, then parses '|'-separated "start#end#status" segments. For example
	 * "100#199#1|300#399#0" gives two ranges. Segments with fewer than three fields are skipped,
	 * udf is always "", and exceptions are logged and rethrown as unchecked exceptions.
	 */
	public void insertData(String data) {
		try {
			// Clearing and the batch inserts are separate calls, so batches written before a later
			// failure stay in the table.
			dao.deleteAll();

			String[] rowArray = data.split("\\|");
			int size = rowArray.length;
			int count = 0;
			List<BarcodeDisableModel> disableList = new ArrayList<BarcodeDisableModel>();
			for (String row : rowArray) {
				String str[] = row.split("#");
				if (str.length >= 3) {
					BarcodeDisableModel d = new BarcodeDisableModel();
					d.setStartNumber(str[0]);
					d.setEndNumber(str[1]);
					d.setStatus(str[2]);
					d.setUdf("");
					disableList.add(d);
					count++;
					// count counts only valid segments while size counts all of them, so count >=
					// size fires on the last segment only when every segment is valid. With 4500
					// valid segments, the flushes come at 2000, 4000 and 4500. If any segment is
					// skipped, the leftover rows are written by the check after the loop instead.
					if (count % 2000 == 0 || count >= size) {
						dao.insert(disableList);
						disableList = new ArrayList<BarcodeDisableModel>();
						SystemClock.sleep(20);
					}
				}
			}
			if (!disableList.isEmpty()) {
				dao.insert(disableList);
			}
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/** 无效条码判断 */
	public List<BarcodeDisableModel> getDataBetween(String barCode) {
		return dao.getDataBetween(barCode);
	}

	public int getCount() {
		return dao.getCount();
	}

	/** 获取全部无效条码 */
	public List<BarcodeDisableModel> getAllOrderById() {
		return dao.getAllOrderById();
	}

	/** 无效条码记录分页查询 */
	public List<BarcodeDisableModel> getAll(int start, int count) {
		return dao.getAll(start, count);
	}

	/** 清空无效条码 */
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
