/*
 * Fixed query menu for manual-entry and staff-binding records: each button opens a send, team-bind
 * or user-bind query screen with a hard-coded scan type and second code. onCreate forces the six
 * binding buttons visible, and onKeyDown maps keys 1 to 4 onto the first four entry buttons.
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
 * 中间件录入查询菜单
 */
@ContentView(R.layout.activity_send_scan_menu)
public class CenterSendQueryMenuActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.btnLoad01)
	private Button btnLoad01;
	@ViewInject(R.id.btnLoad02)
	private Button btnLoad02;
	@ViewInject(R.id.btnLoad03)
	private Button btnLoad03;
	@ViewInject(R.id.btnLoad04)
	private Button btnLoad04;
	@ViewInject(R.id.btnLoad06)
	private Button btnLoad06;
	@ViewInject(R.id.btnLoad07)
	private Button btnLoad07;
	@ViewInject(R.id.btnUserbind1)
	private Button btnUserbind1;
	@ViewInject(R.id.btnUserbind2)
	private Button btnUserbind2;
	@ViewInject(R.id.btnUserbind3)
	private Button btnUserbind3;
	@ViewInject(R.id.btnUserbind4)
	private Button btnUserbind4;
	@ViewInject(R.id.btnUserbind5)
	private Button btnUserbind5;
	@ViewInject(R.id.btnUserbind6)
	private Button btnUserbind6;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.RecordQueryTitle804,
				Common.loginUser.getUserName()));
		// Forces all six binding buttons visible whatever their layout default; the entry buttons
		// keep the visibility the layout gives them.
		btnUserbind1.setVisibility(View.VISIBLE);
		btnUserbind2.setVisibility(View.VISIBLE);
		btnUserbind3.setVisibility(View.VISIBLE);
		btnUserbind4.setVisibility(View.VISIBLE);
		btnUserbind5.setVisibility(View.VISIBLE);
		btnUserbind6.setVisibility(View.VISIBLE);
	}

	@Override
	@OnClick({ R.id.btnLoad01, R.id.btnLoad02, R.id.btnLoad03, R.id.btnLoad04,
			R.id.btnLoad06, R.id.btnLoad07, R.id.btnUserbind1,
			R.id.btnUserbind2, R.id.btnUserbind3, R.id.btnUserbind4,
			R.id.btnUserbind5, R.id.btnUserbind6, R.id.btnBack })
	public void onClick(View v) {
		// Each send query gets a scan type as the second argument and 0 as the third; the types
		// used here are 18, 83, 181, 182, 184 and 185.
		if (v == btnLoad01) {// 手工录入件(中间件录入)
			SendExpQueryActivity.launch(CenterSendQueryMenuActivity.this, 18, 0);
		} else if (v == btnLoad02) {// 外发件手工录入
			SendExpQueryActivity.launch(CenterSendQueryMenuActivity.this, 83, 0);
		} else if (v == btnLoad03) {// 手工装件扫描
			SendExpQueryActivity.launch(CenterSendQueryMenuActivity.this, 181, 0);
		} else if (v == btnLoad04) {// 理赔件手工录入
			SendExpQueryActivity.launch(CenterSendQueryMenuActivity.this, 182, 0);
		} else if (v == btnLoad06) {
			SendExpQueryActivity.launch(CenterSendQueryMenuActivity.this, 184, 0);// 理赔件进港扫描
		} else if (v == btnLoad07) {
			SendExpQueryActivity.launch(CenterSendQueryMenuActivity.this, 185, 0);// 理赔件装车扫描
		} else if (v == btnUserbind1) {// 07员工绑定查询
			TeamBindQueryActivity.launch(CenterSendQueryMenuActivity.this, 18, 0);
		} else if (v == btnUserbind2) {// 外发员工绑定查询
			UserbindQueryActivity.launch(CenterSendQueryMenuActivity.this, 889, 83);
		} else if (v == btnUserbind3) {// 手工装件员工绑定查询
			UserbindQueryActivity.launch(CenterSendQueryMenuActivity.this, 889,
					181);
		} else if (v == btnUserbind4) {// 理赔件手工录入员工绑定查询
			UserbindQueryActivity.launch(CenterSendQueryMenuActivity.this, 889,
					182);
		} else if (v == btnUserbind5) {
			TeamBindQueryActivity.launch(CenterSendQueryMenuActivity.this, 185,
					0);// 理赔件装车绑定查询
		} else if (v == btnUserbind6) {
			TeamBindQueryActivity.launch(CenterSendQueryMenuActivity.this,
					9709, 0);
		} else if (v == btnBack) {
			this.finish();
		}
	}

	/**
	 * Keys 1 to 4 press btnLoad01 to btnLoad04 only when the button is both enabled and visible;
	 * otherwise the key goes to the superclass instead of being consumed. The remaining buttons
	 * have no key, and the call key always acts as back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// btnLoad01
		if (keyCode == KeyEvent.KEYCODE_1) {

			if (btnLoad01.isEnabled() && btnLoad01.getVisibility() == View.VISIBLE) {
				btnLoad01.performClick();
				return true;
			}
		}
		// btnLoad02
		else if (keyCode == KeyEvent.KEYCODE_2) {

			if (btnLoad02.isEnabled() && btnLoad02.getVisibility() == View.VISIBLE) {
				btnLoad02.performClick();
				return true;
			}

		}

		// btnLoad03
		else if (keyCode == KeyEvent.KEYCODE_3) {

			if (btnLoad03.isEnabled() && btnLoad03.getVisibility() == View.VISIBLE) {
				btnLoad03.performClick();
				return true;
			}
		}
		// btnLoad04
		else if (keyCode == KeyEvent.KEYCODE_4) {

			if (btnLoad04.isEnabled() && btnLoad04.getVisibility() == View.VISIBLE) {
				btnLoad04.performClick();
				return true;
			}
		}
		// 返回
		else if (keyCode == KeyEvent.KEYCODE_CALL) {
			btnBack.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Opens the menu without extras; BusinessQueryMenuActivity starts it for scan type 18.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context,
				CenterSendQueryMenuActivity.class));
	}
}
