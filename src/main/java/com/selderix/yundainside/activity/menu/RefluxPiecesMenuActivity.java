/*
 * Menu screen for reflux pieces with two entries and a back button, which can be pressed by touch
 * or from the hardware keys 1, 2 and call. The OnClick annotation sends clicks from all three
 * buttons into onClick, which tells them apart by comparing against the injected button fields.
 * onKeyDown turns key presses into performClick calls, so keypad and touch run the same branch.
 * Other screens open this menu through launch.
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
import com.selderix.yundainside.activity.MultipleBTActivity;
import com.selderix.yundainside.activity.scan.RefluxPiecesScanActivity;
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_reflux_pieces_menu)
public class RefluxPiecesMenuActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnReflux01)
	private Button btnReflux01;
	@ViewInject(R.id.btnReflux02)
	private Button btnReflux02;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Common.loginUser must already be set when this screen opens, because its user name is
		// formatted into the title.
		setTitle(getString(R.string.RefluxPieces, Common.loginUser.getUserName()));
	}

	@OnClick({ R.id.btnReflux01, R.id.btnReflux02, R.id.btnBack })
	@Override
	public void onClick(View v) {
		if (v == btnReflux01) {
			RefluxPiecesScanActivity.launch(this);
		} else if (v == btnReflux02) {
			MultipleBTActivity.launch(this, 90);
		} else if (v == btnBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_1) {
			// Keys 1 and 2 act only while their button is enabled and visible; otherwise the key
			// falls through to super.onKeyDown.
			if (btnReflux01.isEnabled() && btnReflux01.getVisibility() == View.VISIBLE) {
				btnReflux01.performClick();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_2) {
			if (btnReflux02.isEnabled() && btnReflux02.getVisibility() == View.VISIBLE) {
				btnReflux02.performClick();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			// The call key goes back unconditionally and is always consumed.
			btnBack.performClick();
			return true;
		}
		// Any unmapped key, and a 1 or 2 whose button is unavailable, gets the default activity
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动当前类
	 */
	public static void launch(Context ctx) {
		Intent intent = new Intent(ctx, RefluxPiecesMenuActivity.class);
		ctx.startActivity(intent);
	}

}
