/*
 * A cancelable dialog that lists the strings passed to its constructor, one simple row per string.
 * It can be closed by back, by a touch outside, or by the back button in its layout.
 */
package com.selderix.yundainside.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.util.HiddenNavigation;

import java.util.List;

/**
 * 列表显示对话框
 */
public class ListShowDialog extends Dialog implements View.OnClickListener{

	@ViewInject(R.id.lv)
	ListView lv ;
	@ViewInject(R.id.btnBack) 
	Button btnBack;
	
	private List<String> stringList;

	public ListShowDialog(Context context,List<String> stringList) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		// The list must be stored before init runs, because init builds the adapter from this
		// field.
		this.stringList = stringList;
		init(context);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}
	
	private void init(Context context) {
		setContentView(R.layout.listshow_dialog);
		ViewUtils.inject(this, getWindow().getDecorView());
		// The adapter is built over the caller's list, so each entry becomes one row showing its
		// text.
		ArrayAdapter<String> aa = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, stringList);
		lv.setAdapter(aa);
	}
	
	@Override
	public void show() {
		HiddenNavigation.getInstance().focusNotAle(getWindow());
		super.show();
		HiddenNavigation.getInstance().hideNavigationBar(getWindow());
		HiddenNavigation.getInstance().clearFocusNotAle(getWindow());
	}
	
	@OnClick({R.id.btnBack})
	@Override
	public void onClick(View v) {
			if(v == btnBack){
				// Dismisses only if the dialog is still showing, so a repeated click does nothing.
				if(this.isShowing()){
					this.dismiss();
				}
			}
	}
}
