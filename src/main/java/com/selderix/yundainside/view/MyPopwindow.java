package com.selderix.yundainside.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selderix.yundainside.R;

/**
 * Business choice popup (layout pop_selectbusiness): btn_cloudStore reports 1, btn_matter reports 2
 * to the MyCallBack, then the popup closes.
 */
public class MyPopwindow extends PopupWindow {

	private MyCallBack callBack;

	public interface MyCallBack {
		void onSuccess(int choice);
	}

	public MyPopwindow(Activity activity) {
		super(activity);
		View view = View.inflate(activity, R.layout.pop_selectbusiness, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// As in UserNumberListPoupWindow: outside touches and Back close the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
		view.findViewById(R.id.btn_cloudStore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(1);
			}
		});
		view.findViewById(R.id.btn_matter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(2);
			}
		});
	}

	private void choose(int choice) {
		dismissPop();
		if (callBack != null) {
			callBack.onSuccess(choice);
		}
	}

	public void setCallBack(MyCallBack callBack) {
		this.callBack = callBack;
	}

	/** Shows the popup centred in the anchor's window. */
	public void showPopWindow(View anchor) {
		if (!isShowing()) {
			showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}

	public void dismissPop() {
		if (isShowing()) {
			dismiss();
		}
	}
}
