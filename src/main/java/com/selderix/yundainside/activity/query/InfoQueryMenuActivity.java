/*
 * Menu screen for information queries: three buttons open DeliverStateQueryActivity,
 * ThreeCodeDBQueryActivity and DBGKQueryActivity, and a fourth closes the screen. xUtils injects
 * the layout and the four buttons and routes their clicks to onClick, which tells them apart by
 * comparing view references. Number keys 1 to 3 and both back paths trigger the same buttons
 * through performClick, so every action is carried out by onClick alone.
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

/**
 * Description:信息查询菜单
 * 
 */
@ContentView(R.layout.activity_info_query)
public class InfoQueryMenuActivity extends BaseActivity implements View.OnClickListener {

	/** 运单查询 **/
	@ViewInject(R.id.btnDeliverStatusQuery)
	public Button btnDeliverStatusQuery;
	@ViewInject(R.id.btn3ZiMaAndBigQuery)
	private Button btn3ZiMaAndBigQuery;
	@ViewInject(R.id.btnBigQuery)
	private Button btnBigQuery;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title string takes the logged-in user's name as its format argument, so
		// Common.loginUser must be set before this screen opens.
		setTitle(getString(R.string.InfoQuery, Common.loginUser.getUserName()));
	}

	@OnClick({ R.id.btnDeliverStatusQuery, R.id.btn3ZiMaAndBigQuery, R.id.btnBigQuery, R.id.btnBack })
	@Override
	public void onClick(View v) {
		// Each branch returns right after its action, so one click runs exactly one action; a view
		// that matches no field does nothing.
		if (v == this.btnDeliverStatusQuery) {
			DeliverStateQueryActivity.launch(this);
			return;
		}
		if (v == this.btn3ZiMaAndBigQuery) {
			ThreeCodeDBQueryActivity.launch(this);
			return;
		}
		if (v == this.btnBigQuery) {
			DBGKQueryActivity.launch(this);
			return;
		}
		if (v == this.btnBack) {
			finish();
			return;
		}
	}

	/**
	 * 监听实体按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys 1, 2 and 3 are shortcuts for the first three buttons and return true to consume the
		// event; every other key, back included, goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_1) {
			btnDeliverStatusQuery.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_2) {
			btn3ZiMaAndBigQuery.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_3) {
			btnBigQuery.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPressBackOrS1Key() {
		// Both back paths click btnBack, so closing always ends in onClick's finish branch.
		btnBack.performClick();
	}

	@Override
	public void onBackPressed() {
		btnBack.performClick();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, InfoQueryMenuActivity.class);
		context.startActivity(intent);
	}
}
