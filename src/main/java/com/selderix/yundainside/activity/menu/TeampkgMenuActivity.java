/*
 * Menu screen whose three entries all open TeamBindQueryActivity with a different first code, plus
 * a back button. Clicks reach onClick through the OnClick annotation and are told apart by
 * comparing against the injected button fields. onKeyDown maps keys 1, 2, 3 and call onto
 * performClick of the matching button, so key and touch share one path.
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
import com.selderix.yundainside.activity.query.TeamBindQueryActivity;
import com.selderix.yundainside.util.Common;

/**
 * 组包或绑定功能
 */
@ContentView(R.layout.activity_teampkg_menu)
public class TeampkgMenuActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btnCollect01)
	private Button btnCollect01;
	@ViewInject(R.id.btnCollect02)
	private Button btnCollect02;
	@ViewInject(R.id.btnCollect03)
	private Button btnCollect03;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the user name from Common.loginUser, so a logged-in user must exist before this
		// screen is created.
		setTitle(getString(R.string.teamPkgbing, Common.loginUser.getUserName()));
	}

	@OnClick({ R.id.btnCollect01, R.id.btnCollect02, R.id.btnCollect03, R.id.btnBack })
	@Override
	public void onClick(View v) {
		// The three entries differ only in the first argument (3, 303 or 304); the second argument
		// is 0 in each.
		if (v == btnCollect01) {// 理货组包录单
			TeamBindQueryActivity.launch(this, 3, 0);
		} else if (v == btnCollect02) {// 装车组包扫描
			TeamBindQueryActivity.launch(this, 303, 0);
		} else if (v == btnCollect03) {// 到达组包扫描
			TeamBindQueryActivity.launch(this, 304, 0);
		} else if (v == btnBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each mapped key is consumed by returning true whatever the button's state, so these keys
		// never reach super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_1) {
			// 理货组包录单
			btnCollect01.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_2) {
			// 装车组包扫描
			btnCollect02.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_3) {
			// 到达组包扫描
			btnCollect03.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			btnBack.performClick();
			return true;
		}
		// Only keys outside 1, 2, 3 and call get the default activity handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动当前类
	 */
	public static void launch(Context ctx) {
		Intent intent = new Intent(ctx, TeampkgMenuActivity.class);
		ctx.startActivity(intent);
	}

}
