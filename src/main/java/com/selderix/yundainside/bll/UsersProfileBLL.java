/*
 * Wraps a TmsUsersProfile data-access object so that callers get logged failures instead of
 * exceptions. Reads return null, or 0 for the count, and writes return false. download() sends the
 * site number from shared preferences to the production server as gzip HTTP and parses the XML
 * reply. On an "ok" status it replaces the local user table with rows built from that reply. Every
 * other method delegates to the same dal instance created in the constructor.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.UsersModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.ClassUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UsersProfileBLL {
	private TmsUsersProfile dal = null;

	public UsersProfileBLL() {
		dal = new TmsUsersProfile();
	}

	/*
	 * 下载用户资料
	 */
	public Response download() {
		// Status 1 means success and -1 means failure, and every failure path sets a user-facing
		// message.
		Response response = new Response();
		try {
			UsersModel model = new UsersModel();
			model.setCompany(Tool.readFromSharedPreferences(
					"Key_SiteNumber", ""));
			List<String> list;
			String requestData = model.toxml();
			BaseXmlParsing baseXmlParsing = null;
			String responseData;
			responseData = HttpUtil.gzipRequest(
					AppHelper.getProduceServerIP(),
					AppHelper.getProduceServerPort(), requestData);
			baseXmlParsing = new BaseXmlParsing();
			BaseResponseModel baseResponseModel = baseXmlParsing
					.getList(responseData);

			if (baseResponseModel != null
					&& "ok".equals(baseResponseModel.getSt())) {
				// The old rows are cleared only after the server answered "ok", so a failed or
				// refused request leaves the existing local users in place.
				deleteAll();
				List<UserProfileDbModel> listInsert = new LinkedList<UserProfileDbModel>();
				List<ArrayList<String>> listData = baseResponseModel.getvWclist();
				// Each reply row must have at least two columns, with index 0 as the user ID and
				// index 1 as the user name. A shorter row throws, and the generic catch below
				// reports "系统内部错误".
				for (int i = 0; i < listData.size(); i++) {
					list = listData.get(i);
					UserProfileDbModel userProfileDbModel = new UserProfileDbModel();
					userProfileDbModel.setUserID(list.get(0));
					userProfileDbModel.setUserName(list.get(1));
					listInsert.add(userProfileDbModel);
				}
				// The batch write goes straight to the dal, not through this class's own
				// insert(List), and its boolean alone decides the status.
				if (dal.insert(listInsert) == false) {
					response.setMessage("数据写入失败");
					response.setStatus(-1);
				} else {
					response.setStatus(1);
				}
			} else {
				// This branch also runs when parsing returned null. getErrcode then throws, and
				// the generic catch reports an internal error instead of a server message.
				String errMessage = ErrMessageTool
						.getErrMessage(baseResponseModel.getErrcode());
				MyLog.log("[download]", errMessage);
				response.setStatus(-1);
				response.setMessage(errMessage);
			}
		} catch (UnknownHostException e) {
			response.setStatus(-1);
			response.setMessage("无法连接到服务器");
			MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()),
					e.getMessage());
		} catch (Exception e) {
			response.setStatus(-1);
			response.setMessage("系统内部错误");
			MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()),
					e.getMessage());
		}
		return response;
	}

	public boolean insert(UserProfileDbModel model) {
		try {
			dal.insert(model);
			return true;
		} catch (Exception e) {
			MyLog.log("[insert]", e.getMessage());
			return false;
		}
	}

	/**
	 * All rows are written inside one transaction on the shared database. endTransaction in
	 * finally commits only if setTransactionSuccessful was reached and rolls back otherwise.
	 */
	public boolean insert(List<UserProfileDbModel> list) {
		boolean flag = false;
		try {
			DBTool.getDatabase().beginTransaction();
			for (UserProfileDbModel model : list) {
				insert(model);
			}
			DBTool.getDatabase().setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			MyLog.log("[insert]", e.getMessage());
			flag = false;
		} finally {
			DBTool.getDatabase().endTransaction();
		}
		return flag;
	}

	public boolean updateUserInfo(UserProfileDbModel model) {
		try {
			dal.updateUserInfo(model);
			return true;
		} catch (Exception e) {
			MyLog.log("[updateUserInfo]", e.getMessage());
			return false;
		}
	}

	public List<UserProfileDbModel> select() {
		List<UserProfileDbModel> list = null;
		try {
			list = dal.select();
		} catch (Exception e) {
			MyLog.log("[select]", e.getMessage());
		}
		return list;
	}

	public UserProfileDbModel select2() {
		UserProfileDbModel model = null;
		try {
			model = dal.select2();
		} catch (Exception e) {
			MyLog.log("[select]", e.getMessage());
		}
		return model;
	}

	public UserProfileDbModel selectByUserId(String userId) {
		UserProfileDbModel model = null;
		try {
			model = dal.selectByUserId(userId);
		} catch (Exception e) {
			MyLog.log("[selectByUser]", e.getMessage());
		}
		return model;
	}

	public boolean deleteAll() {
		try {
			dal.deleteAll();
			return true;
		} catch (Exception e) {
			MyLog.log("[deleteAll]", e.getMessage());
			return false;
		}
	}

	public UserProfileDbModel getNameById(String id) {
		UserProfileDbModel model = null;
		try {
			model = dal.getNameById(id);
		} catch (Exception e) {
			MyLog.log("[getNameById]", e.getMessage());
		}
		return model;
	}
	
	/**
	 * Returns 0 both for an empty table and for a failed query.
	 */
	public int selectCount() {
		int count = 0;
		try {
			count = dal.selectCount();
		} catch (Exception e) {
			MyLog.log("[selectCount]", e.getMessage());
		}
		return count;
	}

	/**
	 * Paging arguments are passed through unchanged, and null is returned if the query fails.
	 */
	public List<UserProfileDbModel> getAll(int pageIndex, int Pagesize) {
		List<UserProfileDbModel> list = null;
		try {
			list = dal.getAll(pageIndex, Pagesize);
		} catch (Exception e) {
			MyLog.log("[getAll]", e.getMessage());
		}
		return list;
	}
	
	public List<UserProfileDbModel> getAll() {
		List<UserProfileDbModel> list = null;
		try {
			list = dal.getAll();
		} catch (Exception e) {
			MyLog.log("[getAll]", e.getMessage());
		}
		return list;
	}

}
