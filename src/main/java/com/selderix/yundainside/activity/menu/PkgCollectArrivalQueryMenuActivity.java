/*
 * Arrival query menu: two buttons open PkgCollectQueryActivity with query codes 7 and 701, and a
 * third opens UserbindQueryActivity with 889 and 7. Number keys 1 to 3 and the call key mirror the
 * buttons through performClick, so keypad and touch share onClick. Unlike the scan menus, no
 * button visibility is adjusted in onCreate; only the title is set from Common.loginUser.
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
import com.selderix.yundainside.activity.query.UserbindQueryActivity;
import com.selderix.yundainside.util.Common;

/**
 * 包裹快递件到件查询
 * 
 *
 */
@ContentView(R.layout.activity_pkg_collect_arrival_query_menu)
public class PkgCollectArrivalQueryMenuActivity extends BaseActivity implements View.OnClickListener {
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
		// Uses the same title resource as the arrival scan menu and needs Common.loginUser to be
		// non-null.
		setTitle(getString(R.string.Menu_PkgCollect_arrivalTitle,
				Common.loginUser.getUserName()));
	}

	@Override
	@OnClick({ R.id.btnCollect01, R.id.btnCollect02, R.id.btnCollect03, R.id.btnBack })
	public void onClick(View v) {
		// Buttons are told apart by reference, which works because xUtils assigned these same view
		// instances to the fields it binds the listener to.
		if (v == btnCollect01) {
			//II目的网点 到件未检索
			PkgCollectQueryActivity.launch(this, 7, 0);
		} else if (v == btnCollect02) {
			//II目的网点 已到件检索
			PkgCollectQueryActivity.launch(this, 701, 0);
		} else if (v == btnCollect03) {
			//快件终端未卸件包查询
			UserbindQueryActivity.launch(this, 889, 7);//7 携带终端有效的包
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
		case KeyEvent.KEYCODE_3: // KEY_NUM3, also passed on to the default handling
			btnCollect03.performClick();
			break;
		case KeyEvent.KEYCODE_CALL: // S1 key
			btnBack.performClick();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts the menu with an explicit intent and no flags; a non-Activity context would need
	 * FLAG_ACTIVITY_NEW_TASK, so callers pass an activity.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context,
				PkgCollectArrivalQueryMenuActivity.class));
	}

}
