/*
 * Edits the stored vibration time. initViews shows the value saved under "SetVibrateTime", or 1000
 * when none is stored, and holdData saves the entered value there as an integer and closes the
 * screen. The Enter key is consumed so it only hides the keyboard.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_vibratetime_setting)
public class VibratetimeSettingActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.et_time)
	private EditText etTime;

	@ViewInject(R.id.btn_back)
	private Button btnBack;

	@ViewInject(R.id.btn_sure)
	private Button btnSure;

	public static void launch(Context pContext) {
		pContext.startActivity(new Intent(pContext,
				VibratetimeSettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.SysSetting_vibrateTime1,
				Common.loginUser.getUserName()));
		// 初始化控件
		this.initViews();
	}

	/**
	 * 描述：初始化控件
	 */
	private void initViews() {
		// 1000 is used when the key has never been written.
		int vibratetime = Tool.readFromSharedPreferences("SetVibrateTime",
				1000);

		etTime.setText(vibratetime + "");
	}

	@Override
	@OnClick( { 2131034458, R.id.btn_back, R.id.btn_sure })
	public void onClick(View v) {
		// Routes clicks by view ID, so any view wired to onClick with an ID other than the two
		// cases does nothing.
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			// 返回
			this.finish();
			break;
		case R.id.btn_sure:
			// 保存
			this.holdData();
			break;
		}
	}

	/**
	 * 保存得到的数据 描述：
	 */
	public void holdData() {
		String mac = etTime.getText().toString().trim();
		// Empty or all-blank input is rejected before parsing, so nothing is saved.
		if (TextUtils.isEmpty(mac)) {
			AndroidCommonUtil.showMessageVoice("震动时间不能为空", context, false);
			return;
		}
		// Input that does not parse, e.g. "12a" or a value beyond int range, is not saved.
		int times = 0;
		try {
			// Any text that parses as an int is accepted, including negative numbers such as "-5"
			// or zero.
			times = Integer.parseInt(mac);
		} catch (Exception ex) {
			AndroidCommonUtil.showMessageVoice("震动时间格式不正确", context, false);
			return;
		}
		Tool.writeToSharedPreferences("SetVibrateTime", times);

		AndroidCommonUtil.showMessageVoice("保存成功", context, true);

		// Finishes only after a successful save; the error paths above keep the screen open.
		this.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every Enter key-down is consumed even when the field is not focused, so Enter never
		// reaches the form.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (etTime.isFocused()) {
				InputMethodManagerTool.getInstance(context).hideInputMethod(
						this.etTime);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
}
