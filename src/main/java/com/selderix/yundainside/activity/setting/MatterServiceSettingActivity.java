/*
 * Lets the user edit one address string and keep it in shared preferences. The field is prefilled
 * from AppHelper.getMatterAddress(). Save trims the text, checks it through onCheckAddress, writes
 * it under the key "matteraddress" and closes the screen. Back or the call key closes without
 * saving.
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
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

/**
 * Title: 货件服务设置Activity<br>
 * Description: 货件服务设置<br>
 * 
 */
@ContentView(R.layout.activity_matter_service_setting)
public class MatterServiceSettingActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.btnSave)
	private Button btnSave;// 保存按钮
	@ViewInject(R.id.btnBack)
	private Button btnBack;// 返回按钮
	@ViewInject(R.id.et_matterAddress)
	private EditText etMatterAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title is formatted with the logged-in user's name, so Common.loginUser must be set
		// before this screen opens.
		setTitle(getString(R.string.matter_title, Common.loginUser.getUserName()));
		
		initViews();
	}

	private void initViews() {
		etMatterAddress.setText(AppHelper.getMatterAddress());
		ListenerTool.focusNoVoice(context, etMatterAddress);// 设置无提示音焦点监听器
	}

	/**
	 * 点击事件
	 */
	@Override
	@OnClick({ R.id.btnBack, R.id.btnSave })
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnSave) {
			saveAddress();
		}
	}

	/**
	 * 保存站点地址
	 */
	private void saveAddress() {
		String address = etMatterAddress.getText().toString().trim();
		// An empty value shows a message and keeps the screen open; for example "  " trims to ""
		// and is rejected.
		if (onCheckAddress(address)) {
			Tool.writeToSharedPreferences("matteraddress", address);
			finish();
		}
	}

	/**
	 * 检查站点地址
	 * 
	 * @param address
	 * @return true 有效
	 */
	protected boolean onCheckAddress(String address) {
		// Only emptiness is checked, so any non-empty text is accepted; the method is protected,
		// so a subclass can override it to add rules.
		boolean b = true;
		if (TextUtils.isEmpty(address)) {
			AndroidCommonUtil.showMessageVoice(R.string.address_null, this,
					false);
			b = false;
		}
		return b;
	}
	
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of the call key is consumed and closes the screen; every other event
		// goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	public static void launch(Context context){
		context.startActivity(new Intent(context, MatterServiceSettingActivity.class));
	}
}
