/*
 * Downloads tip records from the address given by AppHelper.getlanjiejianAddress and keeps them in
 * TipsTable, where they are looked up by type or by a four-part key. download posts gzip XML, and
 * when the parsed st is "ok" it clears the table. It then splits the first cell of the reply into
 * records and inserts the ones that parse in a single list call. getEntity and getEntity1 query
 * the table by the same four values, taken either from an ExpInterceptNewEntity or from a
 * '#'-joined string.
 */
package com.selderix.yundainside.bll;

import android.text.TextUtils;

import com.selderix.yundainside.db.TipsTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;
import com.selderix.yundainside.model.db.TipsEntity;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.TipsModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class TipsBill {
	private TipsTable table = new TipsTable();

	public TipsBill() {
	};
	
	public Response download(){
		Response response = new Response();
		try {
			TipsModle model = new TipsModle();
			String sendXml = model.toxml();
			MyLog.log("[download提示语]", "请求报文:" + sendXml);
			String postXml = HttpUtil.gzipRequest(AppHelper.getlanjiejianAddress(), sendXml);
			MyLog.log("[download]", "响应报文:" + postXml);
			BaseXmlParsing parse = new BaseXmlParsing();
			BaseResponseModel baseModel = parse.getList(postXml);
			if ("ok".equals(baseModel.getSt())) {
				List<String> list =baseModel.getvWclist().get(0);
				// Clearing happens before the payload is examined, so a reply whose first row is
				// null or empty still leaves the table empty, and download reports status 1.
				deleteAll();
				List<TipsEntity> tipsList = new ArrayList<TipsEntity>();
				if (list != null && list.size()>0) {
					String tips = list.get(0);
					// Records are separated by '|' and fields by '#': "T#a#b#c#text" maps in order
					// to type, the three custom values and the tip text.
					String[] strs = tips.split("\\|");
					for (String str : strs) {
						if(TextUtils.isEmpty(str))
							continue;
						String[] s = str.split("#");
						// Records with fewer than five fields are dropped; fields past the fifth
						// are ignored.
						if(s.length<5)
							continue;
						TipsEntity entity = new TipsEntity();
						entity.setTyps(s[0]);
						entity.setCustom_1(s[1]);
						entity.setCustom_2(s[2]);
						entity.setCustom_3(s[3]);
						entity.setTips(s[4]);
						tipsList.add(entity);
					}
					// All parsed records go to the table in one call, even when none survived
					// parsing and the list is empty.
					if (!insert(tipsList)) {
						response.setStatus(-1);
						response.setMessage("系统内部错误");
						return response;
					}
				}
				response.setStatus(1);
				return response;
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
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
		} catch (Exception e) {
			response.setStatus(-1);
			response.setMessage("系统内部错误");
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
		}
		return response;
	}
	
	public boolean insert(List<TipsEntity> list) {
		try {
			return table.insert(list);
		} catch (Exception e) {
			MyLog.log("[insert]", e.getMessage());
			return false;
		}
	}
	
	public boolean deleteAll() {
		try {
			return table.deleteAll();
		} catch (Exception e) {
			MyLog.log("[deleteAll]", e.getMessage());
			return false;
		}
	}
	
	public List<TipsEntity> getAll() {
		try {
			return table.getAll();
		} catch (Exception e) {
			MyLog.log("[getAll]", e.getMessage());
			return null;
		}
	}
	public List<TipsEntity> getByType(String type) {
		return table.getbyType(type);
	}
	
	public TipsEntity getEntity(ExpInterceptNewEntity showEntity) {
		return table.getEntity(showEntity.getType(),
				showEntity.getCustom_1(), showEntity.getCustom_2(),
				showEntity.getCustom_3());
	}
	public TipsEntity getEntity1(String str) {
		// The limit of 4 keeps any further '#' inside the last part, so "A#B#C#D#E" gives the key
		// A, B, C and "D#E"; fewer than four parts returns null without a query.
		String [] strs = str.split("#",4);
		if(strs.length<4)
			return null;
		return table.getEntity(strs[0],strs[1],strs[2],strs[3]);
	}
	/**
	 * A failed count is reported as 0.
	 */
	public int getCount() {
		try {
			return table.selectCount();
		} catch (Exception e) {
			MyLog.log("[Count]", e.getMessage());
			return 0;
		}
	}
}
