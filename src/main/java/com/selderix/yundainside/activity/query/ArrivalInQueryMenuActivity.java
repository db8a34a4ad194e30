/*
 * Menu screen for arrival-in queries with an arrival query entry, a user-bind entry and a back
 * button. Unlike the other menus, onClick tells buttons apart by view id, and back goes through
 * the inherited onPressBackOrS1Key instead of finish. onKeyDown maps keys 1 and call onto
 * performClick; the user-bind entry can be reached only by touch.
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

@ContentView(R.layout.activity_arrival_in_menu)
public class ArrivalInQueryMenuActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnArrivalIn)
	private Button btnArrivalIn;
	@ViewInject(R.id.btnUserbind)
	private Button btnUserbind;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title needs Common.loginUser to be set before this screen is created.
		setTitle(getString(R.string.RecordQueryTitle81, Common.loginUser.getUserName()));
	}

	@OnClick({ R.id.btnArrivalIn, R.id.btnUserbind, R.id.btnBack })
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnArrivalIn) {
			ArriveExpQueryActivity.launch(this, 17, 0);
		} else if (v.getId() == R.id.btnUserbind) {
			// Passes 889 together with 17, the same code given to ArriveExpQueryActivity above.
			UserbindQueryActivity.launch(this, 889,
					17);
		} else if (v.getId() == R.id.btnBack) {
			// Back is routed through the inherited onPressBackOrS1Key, so both the back button and
			// the call key take whatever that method does.
			onPressBackOrS1Key();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_1) {
			// Key 1 clicks without checking whether the button is enabled or visible and is always
			// consumed.
			btnArrivalIn.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			btnBack.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动当前类
	 */
	public static void launch(Context ctx) {
		Intent intent = new Intent(ctx, ArrivalInQueryMenuActivity.class);
		ctx.startActivity(intent);
	}

}
