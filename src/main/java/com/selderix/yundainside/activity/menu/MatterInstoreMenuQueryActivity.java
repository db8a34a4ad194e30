/*
 * Menu with two goods-item query entries, both opening MatterQueryActivity and differing only in
 * the first code passed (9992 or 9993), plus a back button. xUtils builds the layout from
 * @ContentView, fills the button fields from @ViewInject and routes clicks on the three listed ids
 * into onClick, which tells the buttons apart by reference.
 */
package com.selderix.yundainside.activity.menu;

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
import com.selderix.yundainside.activity.query.MatterQueryActivity;
import com.selderix.yundainside.util.Common;

/**
 * 物品快递件查询
 *
 */
@ContentView(R.layout.activity_matter_instore_menu_query)
public class MatterInstoreMenuQueryActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnBill)
	private Button btnBill;
	@ViewInject(R.id.btnBox)
	private Button btnBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title formats the logged-in user's name into a string resource, so Common.loginUser
		// must be set before this screen is launched.
		setTitle(getString(R.string.matter_inStorageTitle, Common.loginUser.getUserName()));
	}

	@Override
	@OnClick({ R.id.btnBill, R.id.btnBox, R.id.btnBack })
	public void onClick(View v) {
		if (v == btnBill) {
			MatterQueryActivity.launch(context, 9992, 0);//输入单号查询
		} else if (v == btnBox) {
			MatterQueryActivity.launch(context, 9993, 0);
		} else if (v == btnBack) {
			// Back goes through the base class's onPressBackOrS1Key here, while the sibling menus
			// call finish() directly.
			onPressBackOrS1Key();
		}
	}

	public static void launch(Context mContext) {
		mContext.startActivity(new Intent(mContext, MatterInstoreMenuQueryActivity.class));
	}
}
