/*
 * Shows the system settings menu and sends each choice to a settings screen, a system settings
 * page or a software update check, by touch through onClick or by number and function keys through
 * onKeyDown. onResume reads a stored flag into upgradeState, and onClick uses it to choose which
 * of two update events to push with a progress dialog. onEventRunEnd takes the event's result from
 * the shared Common.gunupdateModel and passes the server version to UpdateNewManager. The site
 * settings screen opens only after a password dialog accepts the fixed string.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.dialog.EnterPasswordDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.util.UpdateNewManager;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_systemsetting)
public class SystemSettingActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.btnSyncTime)
	private Button btnSyncTime;
	@ViewInject(R.id.btnMatchBluetooth)
	private Button btnMatchBluetooth;
	@ViewInject(R.id.btnUpdateSoftware)
	private Button btnUpdateSoftware;
	@ViewInject(R.id.btnScanMode)
	private Button btnScanMode;
	@ViewInject(R.id.btnBrightness)
	private Button btnBrightness;
	@ViewInject(R.id.btnWirelessNetwork)
	private Button btnWirelessNetwork;// 无线网络设置
	@ViewInject(R.id.btn_vibrateTime)
	private Button btnVibrateTime;// 手机震动时间设置
	@ViewInject(R.id.btnWeightValue)
	private Button btnWeightValue;// 设置称重值
	@ViewInject(R.id.btnSiteOff)
	private Button btnSiteOff;// 站点设置
	@ViewInject(R.id.btnStartSetting)
	private Button btnStartSetting;

	@ViewInject(R.id.btnRemind)
	private Button btnRemind;

	@ViewInject(R.id.btnBack)
	private Button btnBack;
	
	@ViewInject(R.id.btnPkcheckTime)
	private Button btnPkcheckTime ;

	/**
	 * Chooses the update event: 0, the default when nothing is stored, pushes Http_UpgradeNew; any
	 * other value pushes Http_NewCheckVerison.
	 */
	private int upgradeState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.SysSetting,
				Common.loginUser.getUserName()));
		OnInitEventEndListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a value stored while another screen was in front takes
		// effect on return.
		upgradeState = Tool.readFromSharedPreferences("InitalSettingUpgradle", 0);
	}

	@Override
	@OnClick({ R.id.btnSyncTime, R.id.btnUpdateSoftware,
			R.id.btnMatchBluetooth, R.id.btnScanMode, R.id.btnBrightness,
			R.id.btnWirelessNetwork, R.id.btnWeightValue, R.id.btn_vibrateTime,
			R.id.btnSiteOff, R.id.btnStartSetting, R.id.btnBack, R.id.btnRemind ,R.id.btnPkcheckTime  })
	public void onClick(View v) {
		if (v == btnSyncTime) {
			SyncTimeActivity.launch(this);
		} else if (v == btnUpdateSoftware) {
			if (DeviceHelper.isNetworkConnected()) {
				// Cleared before each check because onEventRunEnd reports "already latest" when
				// the model is still null, so a model left over from an earlier check cannot be
				// reused.
				Common.gunupdateModel = null;
				if (upgradeState == 0) {
					// The class name passed as the event parameter lets onEventRunEnd ignore
					// update events started by other screens.
					pushEventWithProgess(YunDaEventCode.Http_UpgradeNew,
							R.string.update_check_message, this.getClass()
									.getName());
				} else {
					pushEventWithProgess(YunDaEventCode.Http_NewCheckVerison,
							R.string.update_check_message, this.getClass()
									.getName());
				}
			} else {
				Toast.makeText(this, R.string.SysSetting_Network_Not_Connect,
						Toast.LENGTH_SHORT).show();
			}

		} else if (v == btnScanMode) {
			try{
			// startActivity throws when no app handles the action, so the second action name is
			// tried; if both fail the tap does nothing.
			startActivity(new Intent("android.intent.action.SCANNER_SETTINGS"));//扫描设置
			}catch (Exception e){
				try{
					startActivity(new Intent("com.android.intent.action.SCANNER_SETTINGS"));//其他版本 扫描设置
				}catch (Exception e1){

				}
			}
			
		} else if (v == btnMatchBluetooth) {
			BluetoothMatchMenuActivity.launch(this);
		} else if (v == btnBrightness) {
			startActivity(new Intent("android.settings.DISPLAY_SETTINGS"));//屏幕亮度设置
		} else if (v == btnWirelessNetwork) {
			startActivity(new Intent("android.settings.WIFI_SETTINGS"));//无线网络设置
		} else if (v == btnWeightValue) {
			WeightValueSettingActivity.launch(context);
		} else if (v == btnVibrateTime) {
			VibratetimeSettingActivity.launch(context);
		} else if (v == btnPkcheckTime) {
			PkgcheckTimesettingActivity.launch(context);
		} else if (v == btnSiteOff) {
			enterSiteOff();
		} else if (v == btnStartSetting) {
			InitialSettingActivity.launch(context);
		} else if (v == btnRemind) {
			RemindswitchSettingActivity.launch(context);
		} else if (v == btnBack) {
			finish();
		}
	}

	public void enterSiteOff() {
		// Both callbacks dismiss the dialog through its static field and set it to null, whether
		// or not the password matched.
		EnterPasswordDialog.show(context, new EnterPasswordDialog.ILoginDialog() {

			@Override
			public void OnClickLogin(String passWorld) {
				// Only an exact, case-sensitive match opens site settings; any other input gives
				// the error prompt and closes the dialog.
				if (passWorld.equals("<SITE_OFF_PASSWORD>")) {
					SiteOffSettingActivity.launch(context);
				} else {
					AndroidCommonUtil
							.showMessageVoice(
									R.string.adminlogin_toast_passwordError,
									context, false);
				}
				if (EnterPasswordDialog.dialog != null) {
					EnterPasswordDialog.dialog.dismiss();
					EnterPasswordDialog.dialog = null;
				}
			}

			@Override
			public void OnClickCancel() {
				if (EnterPasswordDialog.dialog != null) {
					EnterPasswordDialog.dialog.dismiss();
					EnterPasswordDialog.dialog = null;
				}
			}
		});
	}

	/**
	 * Raw key code checked last in onKeyDown; that key finishes the screen like the back button.
	 */
	private static final int KeyCodeK5Box = 5;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_1) {
			btnSyncTime.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_2) {
			btnUpdateSoftware.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_3) {
			try{
				startActivity(new Intent("android.intent.action.SCANNER_SETTINGS"));//扫描设置
				}catch (Exception e){
					try{
						startActivity(new Intent("com.android.intent.action.SCANNER_SETTINGS"));//其他版本 扫描设置
					}catch (Exception e1){

					}
				}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_4) {
			btnMatchBluetooth.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_5) {
			startActivity(new Intent("android.settings.DISPLAY_SETTINGS"));//屏幕亮度设置
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_6) {
			startActivity(new Intent("android.settings.WIFI_SETTINGS"));//无线网络设置
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_7) {
			btnWeightValue.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_8) {
			btnVibrateTime.performClick();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_9) {
			btnPkcheckTime.performClick();
			return true;
		}

		else if (keyCode == KeyEvent.KEYCODE_0) {
			btnSiteOff.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_F1) {
			btnStartSetting.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_F2) {
			btnRemind.performClick();
			return true;
		} else if (keyCode == KeyCodeK5Box) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, SystemSettingActivity.class));
	}

	/**
	 * Http_CheckVerison is registered here, but onEventRunEnd acts only on the other two codes.
	 */
	private void OnInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_CheckVerison, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_NewCheckVerison,
				this);// 新的软件更新
		addAndManageOnEventEndListener(YunDaEventCode.Http_UpgradeNew, this);
	}

	@Override
	public void onEventRunEnd(Event pEvent) {
		super.onEventRunEnd(pEvent);
		// The progress dialog is dismissed for every event end, before the page-name filter below.
		dismissCommonProgressDialog();
		if (pEvent.getEventCode() == YunDaEventCode.Http_NewCheckVerison) {
			String pageName = (String) pEvent.getParamAtIndex(0);
			// Drops events that carry no page name or were pushed by another screen.
			if (pageName == null || !pageName.equals(getClass().getName())) {
				return;
			}
			String version = "";
			if (Common.gunupdateModel == null) {
				AndroidCommonUtil.showMessage("已经是最新的版本", context);
			} else {
				version = Common.gunupdateModel.getVerName();
				try {
					// Keeps the text from index 5 onward: for a name of length 10 the last five
					// characters remain; a name shorter than five characters throws, and version
					// becomes empty.
					version = version.substring(5);
				} catch (Exception ee) {
					version = "";
				}
				MyLog.log("服务器版本：", version);
				// 如果下面checkAppUpdate方法返回的为false，检测最新的版本和内部的版本一致
				boolean isCurrentVersion = new UpdateNewManager(version, this)
						.checkAppUpdate();
				// checkAppUpdate returning false means the server version matches the installed
				// one, so the user is told nothing newer exists.
				if (!isCurrentVersion) {
					AndroidCommonUtil.showMessage("已经是最新的版本！", context);
				}
			}
		} else if (pEvent.getEventCode() == YunDaEventCode.Http_UpgradeNew) {
			// This branch does the same as the one above for the event pushed when upgradeState is
			// 0.
			String pageName = (String) pEvent.getParamAtIndex(0);
			if (pageName == null || !pageName.equals(getClass().getName())) {
				return;
			}
			String version = "";
			if (Common.gunupdateModel == null) {
				AndroidCommonUtil.showMessage("已经是最新的版本", context);
			} else {
				version = Common.gunupdateModel.getVerName();
				try {
					version = version.substring(5);
				} catch (Exception ee) {
					version = "";
				}
				MyLog.log("服务器版本：", version);
				// 如果下面checkAppUpdate方法返回的为false，检测最新的版本和内部的版本一致
				boolean isCurrentVersion = new UpdateNewManager(version, this)
						.checkAppUpdate();
				if (!isCurrentVersion) {
					AndroidCommonUtil.showMessage("已经是最新的版本！", context);
				}
			}
		}
	}
}
