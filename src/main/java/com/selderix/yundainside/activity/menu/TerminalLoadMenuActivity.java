/*
 * Menu screen with a bind scan entry, an unbind scan entry and a back button. onCreate sets the
 * title and passes each entry button, with its own code, to the inherited hidenOrShowButton.
 * Clicks arrive in onClick through the OnClick annotation, and keys 1, 2 and call are forwarded to
 * the same buttons with performClick.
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
import com.selderix.yundainside.activity.scan.TerminalLoadBindScanActivity;
import com.selderix.yundainside.activity.scan.TerminalLoadUnbindScanActivity;
import com.selderix.yundainside.util.Common;

/**
 * 菜单选择页面：绑定扫描，解绑扫描。
 * 
 */
@ContentView(R.layout.activity_terminal_load_menu)
public class TerminalLoadMenuActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn01)
	private Button btn01;
	@ViewInject(R.id.btn02)
	private Button btn02;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_terminalMenu, Common.loginUser.getUserName()));
		// These calls run once during creation, right after injection, so each button's state is
		// settled before any click or key press can reach it.
		hidenOrShowButton(4043, btn01);
		hidenOrShowButton(4044, btn02);
	}

	@OnClick({ R.id.btn01, R.id.btn02, R.id.btnBack })
	@Override
	public void onClick(View v) {
		if (v == btn01) {// 绑定
			// Both scan screens are launched with the inherited context field rather than this.
			TerminalLoadBindScanActivity.launch(context);
		} else if (v == btn02) {// 解绑
			TerminalLoadUnbindScanActivity.launch(context);
		} else if (v == btnBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys 1 and 2 click their button directly and are always consumed, without the enabled or
		// visibility check some other menus make.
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
		// Only unmapped keys get the default activity handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动当前类
	 */
	public static void launch(Context ctx) {
		Intent intent = new Intent(ctx, TerminalLoadMenuActivity.class);
		ctx.startActivity(intent);
	}
}
