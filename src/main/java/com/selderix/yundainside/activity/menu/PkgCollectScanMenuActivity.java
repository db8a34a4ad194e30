/*
 * Top-level scan menu sharing its layout with PkgCollectQueryMenuActivity: the first button opens
 * the departure menu, the second the arrival menu, and a third, hidden on creation, is wired to
 * MdPrintScanActivity. Keys 1 and 2 and the call key run the matching button's performClick;
 * btnCollect03 has a click branch but no key shortcut.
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
import com.selderix.yundainside.activity.scan.MdPrintScanActivity;
import com.selderix.yundainside.util.Common;

/**
 * 包裹离件
 * 
 *
 */
@ContentView(R.layout.activity_pkgcollect_menu)
public class PkgCollectScanMenuActivity extends BaseActivity implements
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
		setTitle(getString(R.string.Menu_PkgCollect_Title,
				Common.loginUser.getUserName()));
		// GONE also takes the button out of the layout, so the remaining entries close up.
		btnCollect03.setVisibility(View.GONE);
	}

	@Override
	@OnClick({ R.id.btnCollect01, R.id.btnCollect02, R.id.btnCollect03,
			R.id.btnBack })
	public void onClick(View v) {
		if (v == btnCollect01) {
			PkgCollectDeliverMenuActivity.launch(context);
		} else if (v == btnCollect02) {
			PkgCollectArrivalMenuActivity.launch(context);
		} else if (v == btnCollect03) {
			// This branch runs only when btnCollect03 itself is clicked, which needs it visible
			// since no key maps to it.
			MdPrintScanActivity.launch(context);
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
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Callers pass an Activity context since no FLAG_ACTIVITY_NEW_TASK is set on the intent.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, PkgCollectScanMenuActivity.class));
	}

}
