/*
 * Lets the user view, check and save a weight threshold. initViews fills the field from Tool's
 * preferences under "weightThresholdValueKey" and adds a watcher that drops a leading zero. The
 * confirm button sends the trimmed text to saveWeightValue. When the value passes its checks it is
 * written back under the same key, copied into Common.WeightThresholdValue, and the screen closes.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

/**
 * 重量阀值设置界面
 */
@ContentView(R.layout.activity_weightvalue_setting)
public class WeightValueSettingActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btnBack)
	private Button btnBack;//返回按钮
	@ViewInject(R.id.btnYes)
	private Button btnYes;//确认按钮
	@ViewInject(R.id.etWeightValue)
	private EditText etWeightValue;//重量阀值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.WeightValueSetting);
		initViews();//初始化
	}

	private void initViews() {
		// The watcher is attached before setText, so the stored value also passes through it when
		// the screen opens.
		etWeightValue.addTextChangedListener(new WeightValueTextWatcher());
		String weightValue = String.valueOf(Tool.readFromSharedPreferences("weightThresholdValueKey", 300));
		etWeightValue.setText(weightValue);
		// Puts the cursor after the last digit so that typing appends to the shown value.
		etWeightValue.setSelection(weightValue.length());
	}

	@Override
	@OnClick({R.id.btnBack,R.id.btnYes})
	public void onClick(View view) {
		if (view == btnBack) {//返回
			finish();
		} else if (view == btnYes) {//确认
			// The text is trimmed here, so input made only of spaces reaches saveWeightValue as
			// empty and gets the "not empty" message.
			saveWeightValue(etWeightValue.getText().toString().trim());
		}
	}

	private void saveWeightValue(String strValue) {
		if (TextUtils.isEmpty(strValue)) {//判断输入是否为空
			AndroidCommonUtil.showMessage(R.string.WeightValueSetting_ValueNotEmpty,context);
			return;
		}
		// Accepted range is 1 to 99999 inclusive; a value outside it, or text that is not a
		// number, only shows a message, and nothing is saved.
		int value;
		try {
			// Text that is too long for an int, for example "9999999999", throws here and gets the
			// same too-large message as a value above 99999.
			value = Integer.parseInt(strValue);
		} catch (NumberFormatException e) {
			AndroidCommonUtil.showMessage(R.string.WeightValueSetting_ValueTooLarge,context);
			return;
		}
		if (value < 1) {//判断数值是否太小
			AndroidCommonUtil.showMessage(R.string.WeightValueSetting_ValueTooSmall,context);
			return;
		}
		if (value > 99999) {//判断数值是否太大
			AndroidCommonUtil.showMessage(R.string.WeightValueSetting_ValueTooLarge,context);
			return;
		}
		//存储重量阀值
		Tool.writeToSharedPreferences("weightThresholdValueKey", value);
		// The preference and the shared static field are set together, so code that reads
		// Common.WeightThresholdValue sees the new value at once.
		Common.WeightThresholdValue = value;
		AndroidCommonUtil.showMessage(R.string.WeightValueSetting_Succeed,context);
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//按下通话键时关闭界面
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	/**
	 * 启动WeightValueSettingActivity
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, WeightValueSettingActivity.class);
		context.startActivity(intent);
	}
	
	
	
	private class WeightValueTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			//校验数字（输入两位数字第一位不能输入0）
			String strValue = etWeightValue.getText().toString().trim();
			// Only exactly two characters starting with '0' are changed. "05" becomes "5" and "00"
			// becomes "0", while "005" is left alone. The setText call fires the watcher again,
			// but the new one-character text fails the length test, so there is no loop.
			if (!TextUtils.isEmpty(strValue) && strValue.length() == 2 && strValue.substring(0, 1).equals("0")) {
				etWeightValue.setText(strValue.substring(1, 2));//截取第二位
				etWeightValue.setSelection(1);
			}
			
		}
	}

}
