/*
 * Menu for the load and unload record queries. btnLoad01 and btnLoad02 open LoadTruckQueryActivity
 * for scan types 97 and 978, btnUserbind and btnUserbind1 open TeamBindQueryActivity for the same
 * two types, and btnBack closes the screen. xUtils injects the layout and buttons and routes all
 * five clicks to onClick. Physical keys trigger the same buttons through performClick.
 */
package com.selderix.yundainside.activity.query;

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
 * Description:集包，装卸车首页
 * 
 */
@ContentView(R.layout.activity_load_menu)
public class LoadingQueryMenuActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnLoad01)
	private Button btnLoad01;
	@ViewInject(R.id.btnLoad02)
	private Button btnLoad02;
	@ViewInject(R.id.btnUserbind)
	private Button btnUserbind;
	@ViewInject(R.id.btnUserbind1)
	private Button btnUserbind1;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.RecordQueryTitle3, Common.loginUser.getUserName()));

		// The two bind buttons are forced visible here, whatever visibility the layout gives them.
		btnUserbind.setVisibility(View.VISIBLE);
		btnUserbind1.setVisibility(View.VISIBLE);
	}

	@OnClick({ R.id.btnLoad01, R.id.btnLoad02,R.id.btnUserbind, R.id.btnUserbind1,R.id.btnBack })
	@Override
	public void onClick(View v) {
		if (v == this.btnLoad01) {
			// This menu always passes 0 as cmtId, for both load and bind queries.
			LoadTruckQueryActivity.launch(this, 97, 0);
			return;
		}
		if (v == this.btnLoad02) {
			LoadTruckQueryActivity.launch(this, 978, 0);
			return;
		}
		if (v == this.btnUserbind) {
			TeamBindQueryActivity.launch(this, 97, 0);
			return;
		}
		if (v == this.btnUserbind1) {
			TeamBindQueryActivity.launch(this, 978, 0);
			return;
		}
		if (v == this.btnBack) {
			finish();
			return;
		}
	}

	/**
	 * 监听实体按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike KEYCODE_CALL, keys 1 and 2 do not return true after the click, so those key
		// events also reach super.onKeyDown. The bind buttons have no key shortcut.
		if (keyCode == KeyEvent.KEYCODE_1) {
			btnLoad01.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_2) {
			btnLoad02.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			btnBack.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts the menu with no extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, LoadingQueryMenuActivity.class);
		context.startActivity(intent);
	}
}
