/*
 * Edits six timeout values and saves them together to shared preferences. init fills each field
 * from its AppHelper getter. confirm parses all six and saves only when every one is a positive
 * integer; otherwise it shows an error and the screen stays open. The Enter key acts as the
 * confirm button, and Back closes without saving.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_pkgcheck_timesetting)
public class PkgcheckTimesettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnBack)
	private Button btnBack;// 返回按钮
	@ViewInject(R.id.btnConfirm)
	private Button btnConfirm;// 确定按钮
	@ViewInject(R.id.et_pkgOvertime)
	private EditText pkgOvertime;

	@ViewInject(R.id.et_misclassOuttime)
	private EditText etMisclassOuttime;// 错分超时

	@ViewInject(R.id.et_loadCheckOvertime)
	private EditText etLoadCheckOvertime;

	@ViewInject(R.id.et_cjtCheckOvertime)
	private EditText etCjtCheckOvertime;

	@ViewInject(R.id.et_matrixOvertime)
	private EditText etMatrixOvertime;

	@ViewInject(R.id.et_markOvertime)
	private EditText etMarkOvertime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.overtimeSetting, Common.loginUser.getUserName()));
		init();
	}

	private void init() {
		// Concatenating with "" turns each stored number into its text for the field.
		String timeSetting = "" + AppHelper.getpkgcheckOvertime();
		String misclassTime = "" + AppHelper.getMisclassCheckOverTime();
		String loadcheckOvertime = "" + AppHelper.getLoadCheckOverTime();
		String cjtCheckOvertime = "" + AppHelper.getCjtCheckOvertime();
		String matrixOvertime = "" + AppHelper.getMatrixOvertime();
		String markOvertime = "" + AppHelper.getMarkCheckOverTime();
		pkgOvertime.setText(timeSetting);
		etMisclassOuttime.setText(misclassTime);
		etLoadCheckOvertime.setText(loadcheckOvertime);
		etCjtCheckOvertime.setText(cjtCheckOvertime);
		etMatrixOvertime.setText(matrixOvertime);
		etMarkOvertime.setText(markOvertime);
	}

	@Override
	@OnClick({ R.id.btnConfirm, R.id.btnBack })
	public void onClick(View v) {
		if (v == btnConfirm) {// 确定点击事件
			confirm();
		} else if (v == btnBack) {// 返回
			finish();
		}
	}

	public void confirm() {
		// Text is trimmed first, so surrounding spaces don't make parsing fail.
		String time = pkgOvertime.getText().toString().trim();
		String misclass = etMisclassOuttime.getText().toString().trim();
		String loadcheck = etLoadCheckOvertime.getText().toString().trim();
		String cjt = etCjtCheckOvertime.getText().toString().trim();
		String matrix = etMatrixOvertime.getText().toString().trim();
		String mark = etMarkOvertime.getText().toString().trim();

		int pkgOvertime = 0;
		int misclassTime = 0;
		int loadCheckTime = 0;
		int cjtCheckTime = 0;
		int matrixTime = 0;
		int markTime = 0;

		// a value that fails to parse, and every one after it, stays 0
		try {
			pkgOvertime = Integer.parseInt(time);
			misclassTime = Integer.parseInt(misclass);
			loadCheckTime = Integer.parseInt(loadcheck);
			cjtCheckTime = Integer.parseInt(cjt);
			matrixTime = Integer.parseInt(matrix);
			markTime = Integer.parseInt(mark);
		} catch (Exception e) {
		}

		// All six must be above 0 or nothing is saved. With "30" in the first field and "abc" in
		// the second, the rest stay 0 and the save is rejected. "-5" parses but also fails, and a
		// number beyond int range throws and stays 0.
		if (pkgOvertime > 0 && misclassTime > 0 && loadCheckTime > 0 && cjtCheckTime > 0 && matrixTime > 0
				&& markTime > 0) {
			// Each value goes to its own key; the six writes run one after another, and only once
			// every value has passed.
			Tool.writeToSharedPreferences("pkgcheckOvertimeSetting", pkgOvertime);
			Tool.writeToSharedPreferences("misclassCheckTime", misclassTime);
			Tool.writeToSharedPreferences("loadcheckOvertime", loadCheckTime);
			Tool.writeToSharedPreferences("cjtCheckOvertime", cjtCheckTime);
			Tool.writeToSharedPreferences("Key_matrixOverTime", matrixTime);
			Tool.writeToSharedPreferences("markCheckTime", markTime);

			// Success gives a voice message and closes; the else branch leaves the entered text in
			// place so it can be corrected.
			AndroidCommonUtil.showMessageVoice("保存成功", context, true);
			finish();
		} else {
			AndroidCommonUtil.showMessageVoice("超时时间不能为空或者为0", context, false);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and the key is still handed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// When Enter is released, the soft keyboard is hidden from the confirm button, and then a
		// click on that button runs onClick and so confirm. Only the key-up is consumed; the
		// key-down goes on to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManagerTool.getInstance(context).hideInputMethod(btnConfirm);
			btnConfirm.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, PkgcheckTimesettingActivity.class);
		context.startActivity(intent);
	}
}
