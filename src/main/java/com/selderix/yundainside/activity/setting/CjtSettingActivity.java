/*
 * Turns a setting on or off with two radio buttons and stores it under "Key_CjtStatus", with 0 for
 * on and 1 for off. init checks the button that matches the current value before attaching the
 * change listener, so this initial check shows no dialog. Switching to close shows a one-button
 * warning dialog, and OK writes the choice and finishes.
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
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_cjt_setting)
public class CjtSettingActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.rb_open)
	private RadioButton rbOpen;
	@ViewInject(R.id.rb_close)
	private RadioButton rbClose;
	@ViewInject(R.id.btn_Ok)
	private Button btnOk;
	@ViewInject(R.id.rg)
	private RadioGroup rgroup;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.setting_cjt, Common.loginUser.getUserName()));
		init();

	}
	@OnClick({ R.id.btn_Ok })
	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			checkOk();
		}
	}
	
	private void init(){
		// 0 为开启，1 为关闭
		if(AppHelper.getCjtStatus()==0)
			rbOpen.setChecked(true);
		else
			rbClose.setChecked(true);

		rgroup.setOnCheckedChangeListener(this);
	}
	/**
	 * Only the checked button's value is written; the saved message and finish follow in either
	 * case.
	 */
	public void checkOk() {
		if(rbOpen.isChecked()==true)
			Tool.writeToSharedPreferences("Key_CjtStatus", 0);
		else if(rbClose.isChecked()==true)
			Tool.writeToSharedPreferences("Key_CjtStatus", 1);
		AndroidCommonUtil.showMessage("保存成功",context);
		this.finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
		// Only a switch to close shows the warning; choosing open shows nothing.
		if(checkId == R.id.rb_close) {
			CommonDialog.getDefaultOneButtonDismiss(context,R.string.CJT_closeCheck);

		}
	}
	public static void launch(Context context) {
		Intent i = new Intent(context, CjtSettingActivity.class);
		context.startActivity(i);
	}
}
