/*
 * Central departure query menu that fans out to query screens and further query submenus.
 * btnCollect01 and btnCollect03 open PkgCollectQueryActivity with codes 3 and 302, btnUserbind3
 * opens TeamBindQueryActivity with 302 and 0, and the remaining entries open TeampkgMenuActivity,
 * the terminal load and departure check query menus, or TerminalTransfoutMenuActivity with 1. Only
 * keys 1, 2, 3 and the call key have shortcuts; the bind, check and transfer-out entries are
 * touch-only.
 */
package com.selderix.yundainside.activity.menu;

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
import com.selderix.yundainside.activity.query.PkgCollectQueryActivity;
import com.selderix.yundainside.activity.query.TeamBindQueryActivity;
import com.selderix.yundainside.util.Common;

/**
 * 包裹快递件离件查询
 * 
 *
 */
@ContentView(R.layout.activity_pkg_collect_deliver_query_menu)
public class PkgCollectDeliverQueryMenuActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnCollect01)
	private Button btnCollect01;
	@ViewInject(R.id.btnCollect03)
	private Button btnCollect03;
	@ViewInject(R.id.btnUserbind1)
	private Button btnUserbind1;
	@ViewInject(R.id.btnUserbind3)
	private Button btnUserbind3;
	@ViewInject(R.id.btnCollect05)
	private Button btnCollect05;
	@ViewInject(R.id.btnCollect09)
	private Button btnCollect09;
	@ViewInject(R.id.btnCollect10)
	private Button btnCollect10;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the title resource with PkgCollectQueryMenuActivity; no button visibility is
		// changed here.
		setTitle(getString(R.string.RecordQueryTitle803, Common.loginUser.getUserName()));
	}

	@Override
	@OnClick({ R.id.btnCollect01, R.id.btnUserbind1, R.id.btnCollect03, R.id.btnUserbind3, R.id.btnCollect05,
			R.id.btnBack, R.id.btnCollect09, R.id.btnCollect10,})
	public void onClick(View v) {
		if (v == btnCollect01) {
			// 包裹离件扫描集中查询
			PkgCollectQueryActivity.launch(this, 3, 0);
		} else if (v == btnCollect03) {
			// 包裹离件扫描-自动模式集中查询
			PkgCollectQueryActivity.launch(this, 302, 0);
		} else if (v == btnUserbind1) {
			// 캐리어绑定快递件包集中查询
			TeampkgMenuActivity.launch(context);
		} else if (v == btnUserbind3) {
			// 캐리어绑定快递件包集中查询-按照登陆用户名称检索(携带终端绑定快递件包集中查询)
			TeamBindQueryActivity.launch(this, 302, 0);
		} else if (v == btnCollect05) {
			// 캐리어车辆装载集中查询
			TerminalLoadQueryMenuActivity.launch(context);
		} 
		else if (v == btnCollect09) {//发件出港前检查
			PkgCollectDeliverCheckQueryMenuActivity.launch(context);
		} 
		else if (v == btnCollect10) {//地面航班快递件封发查询
			// Passes 1 where PkgCollectDeliverMenuActivity passes 0 to the same screen.
			TerminalTransfoutMenuActivity.launch(context, 1);
		} 
		else if (v == btnBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_1: // KEY_NUM1
			btnCollect01.performClick();
			return true;
		case KeyEvent.KEYCODE_2: // KEY_NUM2
			btnCollect03.performClick();
			return true;
		case KeyEvent.KEYCODE_3: // KEY_NUM3
			btnCollect05.performClick();
			return true;
		case KeyEvent.KEYCODE_CALL: // S1 key
			btnBack.performClick();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, PkgCollectDeliverQueryMenuActivity.class));
	}
}
