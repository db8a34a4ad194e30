/*
 * Shows a menu of three ecobag query categories and opens a submenu for each. xUtils annotations
 * inject the layout and the four buttons and bind every click to one onClick. That method tells
 * buttons apart by comparing the clicked view with the injected fields. Each submenu's launch is
 * given the argument 1.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.activity.menu.EcobagArrivalMenuActivity;
import com.selderix.yundainside.activity.menu.EcobagDamageRelateMenuActivity;
import com.selderix.yundainside.activity.menu.EcobagDeliverMenuActivity;
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_ecobag_query_menu)
public class EcobagQueryMenuActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btnNewBag)
	Button btnNewBag;
	@ViewInject(R.id.btnDaily)
	Button btnDaily;
	@ViewInject(R.id.btnDamage)
	Button btnDamage;
	@ViewInject(R.id.btnBack)
	Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is formatted with the logged-in user's name.
		setTitle(getString(R.string.ecobagQueryMenu, Common.loginUser.getUserName()));
	}

	@OnClick({ R.id.btnNewBag, R.id.btnDaily, R.id.btnDamage, R.id.btnBack })
	@Override
	public void onClick(View v) {
		// Identity checks work because the injected fields are the same View objects passed to
		// onClick.
		if (v == btnNewBag) {
			EcobagArrivalMenuActivity.launch(context, 1);
		} else if (v == btnDaily) {
			EcobagDeliverMenuActivity.launch(context, 1);
		} else if (v == btnDamage) {
			EcobagDamageRelateMenuActivity.launch(context, 1);
		} else if (v == btnBack) {
			finish();
		}
	}

	public void onBackPressed() {
		// The default back handling runs first, then finish() is also called.
		super.onBackPressed();
		finish();
	}

	public static void launch(Context context) {
		// Starts the menu with no extras.
		Intent intent = new Intent(context, EcobagQueryMenuActivity.class);
		context.startActivity(intent);
	}

}
