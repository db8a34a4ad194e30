/*
 * Chooses between online and local checking of returned parts and stores the choice under
 * "Key_ReturnpartsStatus". init reads AppHelper.getInterceptStatus() to check a radio. OK writes 0
 * for online or 1 for local, shows a voice message and closes.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

/**
 * Title: 退回件检查设置Activity<br>
 * Description: 选择在线或本地检查<br>
 * 
 */
@ContentView(R.layout.activity_return_parts_check_setting)
public class ReturnPartsCheckSettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_Ok)
	private Button btnOk;

	@ViewInject(R.id.rg)
	private RadioGroup rgroup;

	@ViewInject(R.id.rb_online)
	private RadioButton rbOnline;

	@ViewInject(R.id.rb_local)
	private RadioButton rbLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Common.loginUser must be set, since its user name goes into the title.
		setTitle(getString(R.string.setting_returnCheck, Common.loginUser.getUserName()));

		init();
	}

	/**
	 * 点击事件
	 */
	@Override
	@OnClick({ R.id.btn_Ok })
	public void onClick(View v) {
		if (v == btnOk) {
			checkOk();
		}
	}

	private void init() {
		// 检查方式: 0 在线, 其他 本地
		int status = AppHelper.getInterceptStatus();

		if (status == 0) {
			rbOnline.setChecked(true);
		} else {
			rbLocal.setChecked(true);
		}
	}

	public void checkOk() {
		// init checks one of the two radios, so OK writes a value even when the choice is
		// unchanged.
		if (rbOnline.isChecked()) {
			Tool.writeToSharedPreferences("Key_ReturnpartsStatus", 0);
		} else if (rbLocal.isChecked()) {
			Tool.writeToSharedPreferences("Key_ReturnpartsStatus", 1);
		}
		AndroidCommonUtil.showMessageVoice(R.string.WeightValueSetting_Succeed, context, true);
		finish();
	}

	public static void launch(Context context){
		context.startActivity(new Intent(context, ReturnPartsCheckSettingActivity.class));
	}
}
