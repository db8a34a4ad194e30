/*
 * Departure menu that branches into scanning screens and further submenus: group scanning via
 * PkgCollectScan1Activity, the three-segment scan menu, the terminal load menu, the departure
 * check menu and the transfer-out menu launched with mode 0. Only btnCollect01 goes through
 * hidenOrShowButton (code 4020); the other buttons keep their layout visibility. Keys 1, 2 and 3
 * map to btnCollect01, 03 and 05, key 7 to btnCollect09, and the call key to back; btnCollect10
 * has no key.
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
import com.selderix.yundainside.activity.scan.PkgCollectScan1Activity;
import com.selderix.yundainside.util.Common;

/**
 * 包裹快递件离件
 * 
 *
 */
@ContentView(R.layout.activity_pkg_collent_deliver)
public class PkgCollectDeliverMenuActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.btnCollect01)
	private Button btnCollect01;
	@ViewInject(R.id.btnCollect03)
	private Button btnCollect03;
	@ViewInject(R.id.btnCollect05)
	private Button btnCollect05;
	@ViewInject(R.id.btnCollect09)
	private Button btnCollect09;
	@ViewInject(R.id.btnCollect10)
	private Button btnCollect10;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.Menu_PkgCollect_Title,
				Common.loginUser.getUserName()));
		//包裹离件扫描-渠道单
		hidenOrShowButton(4020, btnCollect01);
		

	}

	@Override
	@OnClick({ R.id.btnCollect01, R.id.btnCollect03, R.id.btnCollect05,R.id.btnBack,
			 R.id.btnCollect09, R.id.btnCollect10})
	public void onClick(View v) {
		if (v == btnCollect01) {
			//三段式包裹组包(车辆和位置动线组包)--快递件带渠道弹框扫描2段组包
			PkgCollectScan1Activity.launch(this);
		} else if (v == btnCollect03) {
			//三段式包裹组包扫描
			PkgCollectAutoMenuActivity.launch(this);
		} else if (v == btnCollect05) {
			//三段式车辆装载
			TerminalLoadMenuActivity.launch(this);
		}
		else if (v == btnCollect09) {
			//发件出港前检查
			PkgCollectDeliverCheckMenuActivity.launch(context);
		} 
		else if (v == btnCollect10) {
			//三段式交接->地面航班快递件封发
			TerminalTransfoutMenuActivity.launch(context, 0);
		}
		else if (v == btnBack) {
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
			btnCollect03.performClick();
			return true;
		case KeyEvent.KEYCODE_3: // KEY_NUM3
			btnCollect05.performClick();
			return true;
		// Key 7, not 4, is the shortcut for the departure check entry.
		case KeyEvent.KEYCODE_7:
			btnCollect09.performClick();
			return true;
		case KeyEvent.KEYCODE_CALL: // S1 key
			btnBack.performClick();
			return true;
		default:
			break;
		}
		// Other keys, including any meant for btnCollect10, fall through to the base activity.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opened from the first button of PkgCollectScanMenuActivity; callers pass an Activity context
	 * since no FLAG_ACTIVITY_NEW_TASK is set.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, PkgCollectDeliverMenuActivity.class));
	}
}
