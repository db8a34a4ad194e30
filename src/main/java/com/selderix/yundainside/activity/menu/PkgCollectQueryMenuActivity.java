/*
 * Top-level query menu that splits into the departure query menu and the arrival query menu. It
 * shares activity_pkgcollect_menu with PkgCollectScanMenuActivity and, like it, hides btnCollect03
 * in onCreate. Keys 1 and 2 and the call key press the matching button through performClick,
 * returning true so the base class does not also handle them.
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
import com.selderix.yundainside.util.Common;

/**
 * 包裹快递件封发、收货查询
 * 
 *
 */
@ContentView(R.layout.activity_pkgcollect_menu)
public class PkgCollectQueryMenuActivity extends BaseActivity implements
		View.OnClickListener {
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
		setTitle(getString(R.string.RecordQueryTitle803,
				Common.loginUser.getUserName()));
		// btnCollect03 is not among the @OnClick ids here, so this class gives it no click
		// handler; GONE also removes it from the layout, freeing its space.
		btnCollect03.setVisibility(View.GONE);
	}

	@Override
	@OnClick({ R.id.btnCollect01, R.id.btnCollect02, R.id.btnBack })
	public void onClick(View v) {
		if (v == btnCollect01) {
			//封发查询
			PkgCollectDeliverQueryMenuActivity.launch(context);
		} else if (v == btnCollect02) {
			//收货查询
			PkgCollectArrivalQueryMenuActivity.launch(context);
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
		case KeyEvent.KEYCODE_3: // KEY_NUM3
			btnCollect03.performClick();
			return true;
		case KeyEvent.KEYCODE_CALL: // S1 key
			btnBack.performClick();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Explicit intent without extra flags; callers pass an Activity context.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, PkgCollectQueryMenuActivity.class));
	}

}
