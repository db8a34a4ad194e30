/*
 * Query side of the departure check menu: both entries open PkgCollectQueryActivity, differing
 * only in the query code, 303 or 304, with 0 as the second argument. Only the title is set on
 * creation; no button is shown or hidden here, unlike the scan-side menu. Number keys 1 and 2 and
 * the call key reach the same onClick branches through performClick.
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
import com.selderix.yundainside.util.Common;

/**
 * 包裹快递件离件检查集中查询
 * 
 *
 */
@ContentView(R.layout.activity_pkg_collect_deliver_check_query_menu)
public class PkgCollectDeliverCheckQueryMenuActivity extends BaseActivity implements View.OnClickListener {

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
	}

	@Override
	@OnClick({ R.id.btnCollect01, R.id.btnCollect02, R.id.btnBack, })
	public void onClick(View v) {
		// Clicked views are compared to the fields by identity; xUtils gave the fields the same
		// instances it binds the listener to.
		if (v == btnCollect01) {
			// 离件检查-封发
			PkgCollectQueryActivity.launch(this, 303, 0);
		} else if (v == btnCollect02) {
			// 离件检查-下一站
			PkgCollectQueryActivity.launch(this, 304, 0);
		} else if (v == btnBack) {
			// Back simply finishes, returning to whichever menu launched this one.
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
	 * Opened from the btnCollect09 entry of PkgCollectDeliverQueryMenuActivity.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, PkgCollectDeliverCheckQueryMenuActivity.class));
	}
}
