/*
 * Shows the logged-in user's device, SIM, user, work group and app version so they can confirm
 * before entering the main menu. onCreate fills the fields and, when an update record is loaded
 * and the device is not an I6310, compares the server version with the local one and creates
 * updateManger only if an update applies. The confirm button then runs updataOrLogin, which either
 * blocks on a forced install or calls login. The back key and the logout button both lead to the
 * same exit confirmation.
 */
package com.selderix.yundainside.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.bll.GroupTableBLL;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.WorkGroupDBModel;
import com.selderix.yundainside.service.CoreService;
import com.selderix.yundainside.service.CoreServicePolling;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.DeviceModelUtils;
import com.selderix.yundainside.util.UpdateNewManager;

/**
 * 用户确认界面，显示设备的基本信息，给用户方便。 <br>
 *
 */
@ContentView(R.layout.activity_userconfirm)
public class UserConfirmActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnLogOut)
	private Button btnLoginOut;

	@ViewInject(R.id.btnYes)
	private Button btnYes;

	@ViewInject(R.id.system_update)
	private Button btnUpdate;

	@ViewInject(R.id.tvDeviceID)
	private TextView tvDeviceID;

	@ViewInject(R.id.tvSIMNum)
	private TextView tvSIMNum;

	@ViewInject(R.id.tvUserID)
	private TextView tvUserID;

	@ViewInject(R.id.tvUserName)
	private TextView tvUserName;

	@ViewInject(R.id.tvVersion)
	private TextView tvVersion;

	@ViewInject(R.id.tvVersionMsg)
	private TextView tvVersionMsg;

	@ViewInject(R.id.tvWorkID)
	private TextView tvWorkID;

	@ViewInject(R.id.tvWorkName)
	private TextView tvWorkName;
	/**
	 * Stays null unless onCreate found a newer server version with a path and force flag;
	 * updataOrLogin reads this to decide whether an install may be required.
	 */
	private UpdateNewManager updateManger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.UserConfirm, Common.loginUser.getUserName()));

		btnUpdate.setVisibility(View.GONE);
		tvVersionMsg.setText("此版本是最新版本");

		tvVersion.setText(AppHelper.getVersion());
		tvDeviceID.setText(DeviceHelper.getDeviceId());
		tvSIMNum.setText(DeviceHelper.getSIM(this));
		tvUserID.setText(Common.loginUser.getUserID());
		tvUserName.setText(Common.loginUser.getUserName());
		String workTypeID = Common.loginUser.getGroupID();
		// The group ID text is shown only for real groups; the two special choices set from
		// WorkTypeChoiceActivity's popup leave the field empty.
		if (!workTypeID.equals(Common.cloudStoreChoice) && !workTypeID.equals(Common.matterChoice)) {
			tvWorkID.setText(workTypeID);
		}
		// The group name is looked up for any ID, including the special choices, and is left blank
		// when no row matches.
		WorkGroupDBModel workGroupModel = new GroupTableBLL().getModelByID(workTypeID);
		if (workGroupModel != null)
			tvWorkName.setText(workGroupModel.getGroupName());

		// 获取更新信息，看测算器更新不
		if (Common.gunupdateModel != null) {

			if (!DeviceModelUtils.isI6310()) {
				String gunVerName = Common.gunupdateModel.getVerName();
				String vserName = AppHelper.getVersion();
				String serVsion = "";

				try {
					// Drops the first five characters of the server name, so "abcde1.2.3" gives
					// "1.2.3"; a null or shorter name throws, leaving the empty string to compare
					// against the local version.
					serVsion = gunVerName.substring(5);
				} catch (Exception e) {
					// do nothing
				}
				MyLog.log("版本对比：", "服务器版本：" + serVsion + " " + "本地版本：" + vserName);

				// The comparison is part by part, numeric where both parts are numbers. An update
				// needs a newer server version, a download path and a non-empty force flag. Only
				// then is updateManger created.
				if ((UpdateNewManager.compareVersions(serVsion, vserName) > 0) && !TextUtils.isEmpty(Common.gunupdateModel.getPath()) && !TextUtils.isEmpty(Common.gunupdateModel.getForce())) {

					tvVersionMsg.setText("此版本需要更新");
					updateManger = new UpdateNewManager(serVsion, this);
					updateManger.showNoticeDialog();

				} else {
					tvVersionMsg.setText("此版本是最新版本");
				}
			}
		}

		// Focus goes to the confirm button so a key press confirms by default.
		btnYes.requestFocus();
	}

	@OnClick({ R.id.btnLogOut, R.id.btnYes, R.id.system_update })
	@Override
	public void onClick(View v) {
		if (v == btnLoginOut) {
			// Logging out only closes this screen, and only when the positive button is chosen.
			showCommonDialog(R.string.UserCOnfirm_Exit_Message, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						finish();
					}
				}
			});
		} else if (v == btnYes) {

			updataOrLogin();
		}

	}

	/**
	 * Repeats onCreate's version check and adds a force flag equal to "1"; only then is the
	 * uninstall/install step shown instead of logging in. Every other path, including no update
	 * record, an I6310 device, or no updateManger, goes to login.
	 */
	public void updataOrLogin() {

		if (Common.gunupdateModel != null) {

			if (!DeviceModelUtils.isI6310()) {

				if (updateManger != null) {

					String gunVerName = Common.gunupdateModel.getVerName();
					String vserName = AppHelper.getVersion();
					String serVsion = "";
					try {
						serVsion = gunVerName.substring(5);
					} catch (Exception e) {
						// do nothing
					}

					if ((UpdateNewManager.compareVersions(serVsion, vserName) > 0) && !TextUtils.isEmpty(Common.gunupdateModel.getPath()) && !TextUtils.isEmpty(Common.gunupdateModel.getForce())
							&& Common.gunupdateModel.getForce().equals("1")) {
						updateManger.showUnInstallApk();
					} else {
						login();
					}
				} else {
					login();
				}
			} else {
				login();
			}

		} else {

			login();
		}

	}

	public void login() {

		// 重新启动服务
		if (DeviceHelper.isNetworkConnected()) {
			pushEvent(YunDaEventCode.Http_Basedata_Upgrade);

		}
		// The polling core service is not started for the matter choice group.
		if (!Common.loginUser.getGroupID().equals(Common.matterChoice)) {

			CoreServicePolling.startServiceAndRepeat(this, CoreService.class);
		}
		MainMenuActivity.launch(UserConfirmActivity.this);
		// Finishing removes this screen so back from the main menu does not return here.
		finish();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back presses are routed through the logout button, so they show the same exit
		// confirmation; returning true consumes the event.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			btnLoginOut.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, UserConfirmActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is empty.
		return true;
	}

}
