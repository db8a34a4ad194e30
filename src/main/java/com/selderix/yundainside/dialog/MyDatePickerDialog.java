/*
 * A DatePickerDialog whose two constructors pass their arguments through unchanged; one adds a
 * theme. Its only change in behavior is the overridden onStop.
 */
package com.selderix.yundainside.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 屏蔽onStop()方法：实现当屏幕关闭时，时间选择对话框仍然在显示
 * @see android.app.DatePickerDialog#onStop()
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
	
	public MyDatePickerDialog(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
	}
	
	@Override
	protected void onStop() {
		// 空实现，不调用父类的onStop()
	}
}
