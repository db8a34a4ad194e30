/*
 * Menu for three-segment package scanning that opens PkgCollectScan3Activity or
 * PkgCollectScanAuto4Activity. onCreate sets the title from the logged-in user's name and passes
 * each scan button to the base class's hidenOrShowButton with codes 4051 and 4022. Keys 1 and 2
 * and the call key trigger the matching button's performClick and return true, so the event is
 * consumed; other keys fall through to the base class.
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
import com.selderix.yundainside.activity.scan.PkgCollectScan3Activity;
import com.selderix.yundainside.activity.scan.PkgCollectScanAuto4Activity;
import com.selderix.yundainside.util.Common;

/**
 * 三段式包裹扫描
 * 
 *
 */
@ContentView(R.layout.activity_pkg_collect_auto_menu)
public class PkgCollectAutoMenuActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.btn01)
	private Button btn01;
	@ViewInject(R.id.btn02)
	private Button btn02;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_packageAuto,Common.loginUser.getUserName()));
		// The button fields are read here, so these calls depend on the @ViewInject fields having
		// been filled during super.onCreate.
		hidenOrShowButton(4051, btn01);

		hidenOrShowButton(4022, btn02);

	}

	@Override
	@OnClick({ R.id.btn01, R.id.btn02, R.id.btnBack })
	public void onClick(View v) {
		if (v == btn01) {
			//三段式订单收货(短动线交货)
			PkgCollectScan3Activity.launch(context);
		} else if (v == btn02) {
			//订单收货(动态2段式、2段式动线扫描)
			PkgCollectScanAuto4Activity.launch(context);
		} else if (v == btnBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_1: // KEY_NUM1
			btn01.performClick();
			return true;
		case KeyEvent.KEYCODE_2: // KEY_NUM2
			btn02.performClick();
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
	 * Reached from the second entry of PkgCollectDeliverMenuActivity; starts this menu with an
	 * explicit intent.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, PkgCollectAutoMenuActivity.class));
	}

}
