/*
 * Offers two record screens, performance statistics and order query, opened by their buttons or by
 * the number keys 1 and 2. Back and the call key close this menu.
 */
package com.selderix.yundainside.activity.setting;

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
import com.selderix.yundainside.activity.query.OrderQueryActivity;
import com.selderix.yundainside.activity.query.PerformanceStatisActivity;

@ContentView(R.layout.activity_recordquery)
public class RecordQueryActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnOrderQuery)
	private Button btnOrderQuery;

	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@ViewInject(R.id.btnPerformanceStatistics)
	private Button btnPerformanceStatistics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the other setting screens here, the title carries no user name, so no logged-in
		// user is read.
		setTitle(R.string.RecordQuery);
	}

	@Override
	@OnClick({ R.id.btnPerformanceStatistics, R.id.btnOrderQuery, R.id.btnBack })
	public void onClick(View view) {
		if (view == btnPerformanceStatistics) {
			// Both targets are started with the flag true, as the key shortcuts below also do, so
			// buttons and keys open the same screens.
			PerformanceStatisActivity.launch(this, true);
		} else if (view == btnOrderQuery) {
			OrderQueryActivity.launch(this, true);
		} else if (view == btnBack) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Keys 1, 2 and call are consumed here; any other key falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_1) {
			PerformanceStatisActivity.launch(this, true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_2) {
			OrderQueryActivity.launch(this, true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, RecordQueryActivity.class));

	}

}
