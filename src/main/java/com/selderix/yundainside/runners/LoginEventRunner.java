/*
 * Sends a prepared login request to the production server and validates the reply. It then sets
 * the device clock from the server time and saves the user profile locally. The base HttpRunner
 * sends the request from onGetIP, onGetPort and onGetParams. onEventRun reads the parsed reply and
 * calls updateUserInfo, which merges the reply fields with the credentials held in
 * Common.loginUser.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.bll.LoginUserBll;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.ErrMessageTool;

import java.util.ArrayList;
import java.util.List;

public class LoginEventRunner extends HttpRunner {

	@Override
	protected String onGetIP() {
		return AppHelper.getProduceServerIP();
	}

	@Override
	protected String onGetPort() {
		return AppHelper.getProduceServerPort();
	}

	@Override
	protected String onGetParams(Event event) {
		return (String) event.getParamAtIndex(0);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		super.onEventRun(event);

		BaseResponseModel loginResponseModle = (BaseResponseModel) event.getReturnParamAtIndex(0);
		if (!"ok".equals(loginResponseModle.getSt())) {
			throw new DisplayException(ErrMessageTool.getErrMessage(loginResponseModle.getErrcode()));
		}

		List<ArrayList<String>> list12 = loginResponseModle.getvWclist();
		// An "ok" status with no rows still fails, because the profile fields come from the first
		// row.
		if (list12.size() <= 0) {
			throw new DisplayException("登入用户不存在");
		}

		// The clock is set before the profile is saved, so it changes even if saving later fails.
		DeviceHelper.setCurrentTime(DateUtil.getLong(loginResponseModle.getTime()));

		if (!updateUserInfo(loginResponseModle)) {
			throw new DisplayException("更新用户失败");
		}
		event.setSuccess(true);
	}

	/**
	 * Fills row fields by position only while the row is long enough. A three-value row sets type,
	 * right and name, and also copies the name into Common.loginUser, but leaves the group unset.
	 * The method then updates the stored user with a matching ID, or inserts one. For stored users
	 * A and B and login C, the loop reaches the last index without a match and inserts.
	 */
	private boolean updateUserInfo(BaseResponseModel list) {
		UserProfileDbModel userProfile = new UserProfileDbModel();
		List<ArrayList<String>> list12 = null;
		if (null != list) {
			list12 = list.getvWclist();
		}
		ArrayList<String> list1 = null;
		if (null != list12 && list12.size() > 0) {
			list1 = list12.get(0);
		}

		if (null != list12 && null != list1) {
			if (list1.size() > 0)
				userProfile.setUserType(list.getvWclist().get(0).get(0));
			if (list1.size() > 1)
				userProfile.setUserRight(list.getvWclist().get(0).get(1));
			if (list1.size() > 2) {
				userProfile.setUserName(list.getvWclist().get(0).get(2));
				Common.loginUser.setUserName(list.getvWclist().get(0).get(2));
			}
			if (list1.size() > 3)
				userProfile.setGroupID(list.getvWclist().get(0).get(3));
		}
		userProfile.setSiteID(Common.loginUser.getSiteID());
		userProfile.setUserID(Common.loginUser.getUserID());
		userProfile.setPassword(Common.loginUser.getPassword());
		userProfile.setLastLoginTime(System.currentTimeMillis());

		boolean result = false;
		LoginUserBll bll = new LoginUserBll();
		List<UserProfileDbModel> loginusers = bll.select();
		if (null != loginusers && loginusers.size() > 0) {
			for (int i = 0; i < loginusers.size(); i++) {
				if (Common.loginUser.getUserID().equals(loginusers.get(i).getUserID())) {
					result = bll.updateUserInfo(userProfile);
					return result;
				} else if (i == loginusers.size() - 1) {
					result = bll.insert(userProfile);
				}
			}
		} else {
			result = bll.insert(userProfile);
		}
		return result;
	}

}
