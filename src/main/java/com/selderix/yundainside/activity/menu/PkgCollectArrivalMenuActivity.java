/*
 * Arrival menu offering two scan flows, PkgCollectArrivalScanActivity and
 * PkgCollectArrivalAutoScanActivity, each reachable by its button or by number key 1 or 2, with
 * the call key acting as back. On creation the title is set from the logged-in user, and each scan
 * button is handed to the base class's hidenOrShowButton with its own code, 4045 and 4046. Key
 * presses are turned into performClick on the matching button, so keypad and touch run the same
 * onClick branch.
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
import com.selderix.yundainside.activity.scan.PkgCollectArrivalAutoScanActivity;
import com.selderix.yundainside.activity.scan.PkgCollectArrivalScanActivity;
import com.selderix.yundainside.util.Common;

/**
 * 包裹到件
 * 
 *
 */
@ContentView(R.layout.activity_pkg_collent_arrival_menu)
public class PkgCollectArrivalMenuActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.btnCollect01)
	private Button btnCollect01;
	@ViewInject(R.id.btnCollect02)
	private Button btnCollect02;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.Menu_PkgCollect_arrivalTitle,
				Common.loginUser.getUserName()));
		// These calls read the injected button fields, so they must stay after super.onCreate,
		// where the @ViewInject fields are expected to be filled.
		hidenOrShowButton(4045, btnCollect01);

		hidenOrShowButton(4046, btnCollect02);

	}

	@Override
	@OnClick({ R.id.btnCollect01, R.id.btnCollect02, R.id.btnBack })
	public void onClick(View v) {
		if (v == btnCollect01) {
			//包裹到件扫渠道快递单号、箱号至单号
			PkgCollectArrivalScanActivity.launch(context);
		} else if (v == btnCollect02) {
			//包裹到件带渠道弹框扫箱号
			PkgCollectArrivalAutoScanActivity.launch(context);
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
		// Any key not matched above is left to the base activity's handling.
		return super.onKeyDown(keyCode, event);
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context,
				PkgCollectArrivalMenuActivity.class));
	}

}
