/*
 * A dialog that shows a title and a message while work runs, and keeps the screen on as long as
 * its window is up. It cannot be dismissed with back until setTouchCancel is called. getDefault
 * fills the title with the alert_message string.
 */
package com.selderix.yundainside.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selderix.yundainside.R;
import com.selderix.yundainside.util.HiddenNavigation;

public class CommonProgressDialog extends Dialog {

	@ViewInject(R.id.tvTitle) private TextView tvTitle;
	@ViewInject(R.id.tvContent) private TextView tvContent;
	
	public CommonProgressDialog(Context context, int resIdTitle,int resIdContent) {
		// Resolves both resource ids to strings through the given context, then hands off to the
		// string constructor.
		this(context, context.getString(resIdTitle), context.getString(resIdContent));
	}
	
	public CommonProgressDialog(Context context, String title, String content) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init(title, content);
	}
	
	private void init(String title, String content) {
		setContentView(R.layout.dialog_commonprogress);
		// Injection looks up the annotated views in the decor view, so it must come after
		// setContentView; otherwise tvTitle and tvContent stay null and the next two lines throw.
		ViewUtils.inject(this, getWindow().getDecorView());
		tvTitle.setText(title);
		tvContent.setText(content);
		this.setCancelable(false);
	}


	public void setContent(String content) {
		tvContent.setText(content);
	}
	
	public void setContent(int resId){
		tvContent.setText(resId);
	}
	
	public void setTouchCancel(){
		this.setCancelable(true);
	}
	
	
	// 默认style
	public static CommonProgressDialog getDefault(Context context, int resIdContent) {
		return new CommonProgressDialog(context, R.string.alert_message, resIdContent);
	}
	
	public static CommonProgressDialog getDefault(Context context, String content) {
		return new CommonProgressDialog(context, context.getString(R.string.alert_message), content);
	}
	
	@Override
	public void show() {
		// The focusNotAle call happens before super.show(), and hideNavigationBar and
		// clearFocusNotAle happen after it, because the window's views exist only once the dialog
		// is showing.
		HiddenNavigation.getInstance().focusNotAle(getWindow());
		super.show();
		HiddenNavigation.getInstance().hideNavigationBar(getWindow());
		HiddenNavigation.getInstance().clearFocusNotAle(getWindow());
	}
	
}
