/*
 * Entry menu for departure checks, opening PkgCollectCheckNewScanActivity or
 * PkgCollectCheckDlScanActivity. It is launched from PkgCollectDeliverMenuActivity, and its query
 * counterpart PkgCollectDeliverCheckQueryMenuActivity reuses the same title resource and button
 * ids but opens query screens instead. Both buttons go through hidenOrShowButton with codes 4052
 * and 4053; keys 1, 2 and the call key drive the buttons via performClick.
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
import com.selderix.yundainside.activity.scan.PkgCollectCheckDlScanActivity;
import com.selderix.yundainside.activity.scan.PkgCollectCheckNewScanActivity;
import com.selderix.yundainside.util.Common;

/**
 * 包裹快递件离件检查
 * 
 *
 */
@ContentView(R.layout.activity_pkg_collect_deliver_check_menu)
public class PkgCollectDeliverCheckMenuActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnCollect01)
	private Button btnCollect01;
	@ViewInject(R.id.btnCollect02)
	private Button btnCollect02;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.Menu_PkgCollectCheck_Title, Common.loginUser.getUserName()));

		// Called after super.onCreate because they read the injected button fields; each button is
		// paired with its own code.
		hidenOrShowButton(4052, btnCollect01);
		hidenOrShowButton(4053, btnCollect02);
	}

	@Override
	@OnClick({ R.id.btnCollect01, R.id.btnCollect02, R.id.btnBack, })
	public void onClick(View v) {
		if (v == btnCollect01) {
			// 离件检查-封发
			PkgCollectCheckNewScanActivity.launch(context);
		} else if (v == btnCollect02) {
			// 离件检查-下一站
			PkgCollectCheckDlScanActivity.launch(context);
		} else if (v == btnBack) {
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
			btnCollect02.performClick();
			return true;
		case KeyEvent.KEYCODE_CALL: // S1 key
			btnBack.performClick();
			return true;
		default:
			break;
		}
		// Keys not mapped above keep the base activity's behaviour.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Callers should pass an Activity context because the intent carries no
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, PkgCollectDeliverCheckMenuActivity.class));
	}
}
