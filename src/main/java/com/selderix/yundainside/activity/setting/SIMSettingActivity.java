/*
 * Lets the user view and save a number under the shared-preference key Key_SIM. initViews fills
 * the field with the stored value. onResume warns through a one-button dialog when DeviceHelper
 * reports no SIM. The confirm button saves the trimmed text only if it is non-empty, then closes.
 * The back button and a pressed call key close the screen without saving.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

@ContentView(R.layout.activity_simsetting)
public class SIMSettingActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.etSIM)
	private EditText etSIM;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnYes)
	private Button btnYes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.SIMSetting);
		initViews();
	}

	private void initViews(){
		// Set before setText, so the stored value passes through the same 11-character limit as
		// typed or pasted text.
		etSIM.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		String SIM = Tool.readFromSharedPreferences("Key_SIM", "");
		etSIM.setText(SIM);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the dialog appears again each time the user returns here with
		// no SIM detected; it does not block editing or saving.
		if (!DeviceHelper.getSIMState(this)) {
			CommonDialog.getDefaultOneButtonDismiss(this, "没有检测到SIM卡");
		}
	}
	
	@OnClick({R.id.btnBack, R.id.btnYes})
	@Override
	public void onClick(View v) {
		if(v == btnBack){
			finish();
		}else if(v == btnYes){
			String SIM = etSIM.getText().toString().trim();
			if(onCheckSIM(SIM)){
				Tool.writeToSharedPreferences("Key_SIM", SIM);
				finish();
			}
		}
	}
	
	private boolean onCheckSIM(String SIM){
		if(TextUtils.isEmpty(SIM)){
			Toast.makeText(this, R.string.SIMSetting_SIMNotEmpty, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	// 处理android事件分发机制
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only the call key's down event is consumed; its up event and all other keys go to
			// normal dispatch.
			if(event.getKeyCode() == KeyEvent.KEYCODE_CALL){
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/***
	 * Jump To this Activity
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, SIMSettingActivity.class));
	}
}
