/*
 * Menu screen for transfer-out bind and unbind that works in one of two modes, chosen by the tag
 * extra. With tag 0, each entry opens a scan activity. With any other tag, each entry opens
 * PkgCollectQueryActivity with a fixed code. onCreate sets the title, passes both buttons to
 * hidenOrShowButton and reads tag. onClick branches on tag, and onKeyDown maps keys 1, 2 and call
 * onto the buttons.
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
import com.selderix.yundainside.activity.scan.TerminalTransferSendBindScanActivity;
import com.selderix.yundainside.activity.scan.TerminalTransferSendUnbindScanActivity;
import com.selderix.yundainside.util.Common;

/**
 * 菜单选择页面：中转发出绑定，解绑。
 * 
 */
@ContentView(R.layout.activity_terminal_transfout_menu)
public class TerminalTransfoutMenuActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn01)
	private Button btn01;
	@ViewInject(R.id.btn02)
	private Button btn02;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	/**
	 * Mode flag read from the launching intent; 0 means scan and any other value means query.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_terminalTransferMenu, Common.loginUser.getUserName()));
		// Each entry button is passed with its own code once, before any click can arrive.
		hidenOrShowButton(4060, btn01);
		hidenOrShowButton(4061, btn02);
		Intent intent = getIntent();
		// If the extra is missing, the default 0 applies, so the screen opens in scan mode.
		tag = intent.getIntExtra("tag", 0);
	}

	@OnClick({ R.id.btn01, R.id.btn02, R.id.btnBack })
	@Override
	public void onClick(View v) {
		if (v == btn01) {
			// For example, launch(ctx, 1) followed by button 1 opens PkgCollectQueryActivity with
			// 1830, while launch(ctx, 0) opens the bind scan screen instead.
			if (tag == 0) {
				// 绑定
				TerminalTransferSendBindScanActivity.launch(context);
			} else {
				PkgCollectQueryActivity.launch(this, 1830, 0);
			}
		} else if (v == btn02) {
			// 解绑
			if (tag == 0) {
				TerminalTransferSendUnbindScanActivity.launch(context);
			} else {
				PkgCollectQueryActivity.launch(this, 1831, 0);
			}

		} else if (v == btnBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys 1 and 2 click their button directly, so they follow the same tag branch as touch.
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
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动当前类
	 * 
	 * @param tag 0 为扫描，其他为查询
	 */
	public static void launch(Context ctx, int tag) {
		Intent intent = new Intent(ctx, TerminalTransfoutMenuActivity.class);
		intent.putExtra("tag", tag);
		ctx.startActivity(intent);
	}
}
