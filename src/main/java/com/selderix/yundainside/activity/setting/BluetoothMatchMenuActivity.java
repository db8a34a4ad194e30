/*
 * Menu screen with eight buttons, each opening the pairing or configuration screen for one kind of
 * Bluetooth device, plus a back button that closes it. The number keys 1 to 5 call performClick on
 * the first five buttons, so those keys go through the same onClick path as a tap.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.Common;

/**
 * 蓝牙配对菜单
 */
@ContentView(R.layout.activity_bluetoothmathmenu)
public class BluetoothMatchMenuActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn1)
	private Button btn1;
	@ViewInject(R.id.btn2)
	private Button btn2;
	@ViewInject(R.id.btn3)
	private Button btn3;
	@ViewInject(R.id.btn4)
	private Button btn4;
	@ViewInject(R.id.btn5)
	private Button btn5;
	@ViewInject(R.id.btn6)
	private Button btn6;
	@ViewInject(R.id.btn7)
	private Button btn7;
	@ViewInject(R.id.btn8)
	private Button btn8;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title includes the logged-in user's name, so Common.loginUser must be set before
		// this screen opens.
		this.setTitle(getString(R.string.MatchBluetoothMenu, Common.loginUser.getUserName()));

	}

	/**
	 * xUtils binds all nine ids to this method, which tells the buttons apart by comparing against
	 * the injected fields.
	 */
	@OnClick({ R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btnBack })
	@Override
	public void onClick(View v) {
		if (v == btn1) {
			MatchBluetoothActivity.launch(this);
		} else if (v == btn2) {
			BluetoothRingMatchActivity.launch(this);
		} else if (v == btn3) {
			DynamicScalesMatchActivity.launch(this);
		} else if (v == btn4) {
			BluetoothPkActivity.launch(this);
		} else if (v == btn5) {
			BluetoothRfidActivity.launch(this);
		} else if (v == btn6) {
			// Buttons 6 to 8 pass the context field to launch instead of this.
			BluetoothPrintActivity.launch(context);
		} else if (v == btn7) {
			BluetoothPrintRmActivity.launch(context);
		} else if (v == btn8) {
			BluetoothPrintMdActivity.launch(context);
		} else if (v == btnBack) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 数字键1~5对应前五个按钮
		if (KeyEvent.KEYCODE_1 == keyCode) {
			btn1.performClick();
			return true;
		} else if (KeyEvent.KEYCODE_2 == keyCode) {
			btn2.performClick();
			return true;
		} else if (KeyEvent.KEYCODE_3 == keyCode) {
			btn3.performClick();
			return true;
		} else if (KeyEvent.KEYCODE_4 == keyCode) {
			btn4.performClick();
			return true;
		} else if (KeyEvent.KEYCODE_5 == keyCode) {
			btn5.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动蓝牙配置菜单
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, BluetoothMatchMenuActivity.class));
	}
}
