/*
 * Menu screen with bind-query and unbind-query entries plus a back button. Both entries open
 * PkgCollectQueryActivity and differ only in the first code passed. Clicks arrive in onClick
 * through the OnClick annotation. Keys 1, 2 and call are turned into performClick on the matching
 * button, so key and touch follow the same path.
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
import com.selderix.yundainside.util.Common;

/**
 * 菜单选择页面：绑定查询，解绑查询。
 * 
 */
@ContentView(R.layout.activity_terminal_load_query_menu)
public class TerminalLoadQueryMenuActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn01)
	private Button btn01;
	@ViewInject(R.id.btn02)
	private Button btn02;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same title string as the bind and unbind scan menu, filled with the logged-in
		// user's name, so Common.loginUser must be set first.
		setTitle(getString(R.string.title_terminalMenu, Common.loginUser.getUserName()));
	}

	@OnClick({ R.id.btn01, R.id.btn02, R.id.btnBack })
	@Override
	public void onClick(View v) {
		if (v == btn01) {// 绑定查询
			// The bind query passes 976 and the unbind query passes 977; the second argument is 0
			// in both.
			PkgCollectQueryActivity.launch(this, 976, 0);
		} else if (v == btn02) {// 解绑查询
			PkgCollectQueryActivity.launch(this, 977, 0);
		} else if (v == btnBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mapped keys are always consumed here, whatever the button's state.
		if (keyCode == KeyEvent.KEYCODE_1) {// 绑定
			btn01.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_2) {// 解绑
			btn02.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			btnBack.performClick();
			return true;
		}
		// Only unmapped keys reach the default activity handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动当前类
	 */
	public static void launch(Context ctx) {
		Intent intent = new Intent(ctx, TerminalLoadQueryMenuActivity.class);
		ctx.startActivity(intent);
	}
}
