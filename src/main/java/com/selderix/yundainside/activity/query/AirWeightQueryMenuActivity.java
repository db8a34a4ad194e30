/*
 * Menu screen for air weight queries with an arrival query entry, a user-bind entry and a back
 * button. Clicks arrive in onClick through the OnClick annotation and are told apart by comparing
 * against the injected button fields. The hardware keys 1 and call are mapped onto buttons with
 * performClick; the user-bind entry has no key mapping.
 */
package com.selderix.yundainside.activity.query;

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

@ContentView(R.layout.activity_air_weight_menu)
public class AirWeightQueryMenuActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnUserbind)
	private Button btnUserbind;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnAirWeight01)
	private Button btnAirWeight01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Formats the logged-in user's name into the title, so Common.loginUser must already be
		// set.
		setTitle(getString(R.string.AirWeight, Common.loginUser.getUserName()));
	}

	@OnClick({ R.id.btnAirWeight01, R.id.btnUserbind, R.id.btnBack })
	@Override
	public void onClick(View v) {
		if (v == btnAirWeight01) {
			// 航空集包到货录单查询
			ArriveExpQueryActivity.launch(this, 44, 0);
		} else if (v == btnUserbind) {
			// Passes 889 together with 44, the same code that the arrival query entry uses.
			UserbindQueryActivity.launch(this, 889,
					44);
		} else if (v == btnBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_1) {
			// 航空集包到货录单查询
			if (btnAirWeight01.isEnabled() && btnAirWeight01.getVisibility() == View.VISIBLE) {
				btnAirWeight01.performClick();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			btnBack.performClick();
			return true;
		}
		// Unmapped keys, and a 1 whose button is unavailable, get the default activity handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动当前类
	 */
	public static void launch(Context ctx) {
		Intent intent = new Intent(ctx, AirWeightQueryMenuActivity.class);
		ctx.startActivity(intent);
	}

}
