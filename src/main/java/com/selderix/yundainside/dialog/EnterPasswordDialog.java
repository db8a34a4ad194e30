package com.selderix.yundainside.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.util.HiddenNavigation;

/**
 * Password prompt kept as one shared static instance, created on show for a new screen and never cleared
 * here.
 */
public class EnterPasswordDialog extends Dialog implements View.OnClickListener {
	
	/**单例对象*/
	public static EnterPasswordDialog dialog;
	
	public interface ILoginDialog{
		public void OnClickLogin(String password);
		public void OnClickCancel();
	}
	
	public EnterPasswordDialog(Context context, ILoginDialog listener) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		init();
		this.listener = listener;
		this.setCancelable(false);
	}
	
	/**数据监听者*/
	private ILoginDialog listener;
	
	@ViewInject(R.id.etPassword) private EditText etPassword;
	@ViewInject(R.id.btnYes) private Button btnYes; // 确定
	@ViewInject(R.id.btnNo) private Button btnNo; // 取消
	
	private void init() {
		setContentView(R.layout.dialog_enterpassword);
		ViewUtils.inject(this, getWindow().getDecorView());
	}
	
	public void setOnClickListener(ILoginDialog listener){
		this.listener = listener;
	}

	@OnClick({R.id.btnYes, R.id.btnNo})
	@Override
	public void onClick(View v) {
		// Every branch dismisses. With no listener, the dialog only closes.
		if(null != listener){
			if(v == btnYes){
				this.dismiss();
				// getPassword() is read before the field is cleared below, so the listener
				// receives the trimmed text.
				listener.OnClickLogin(this.getPassword());
				etPassword.setText("");
			}else if(v == btnNo){
				this.dismiss();
				listener.OnClickCancel();
			}else {
				this.dismiss();
			}
		}else {
			this.dismiss();
		}
	}

	public String getPassword(){
		return etPassword.getText().toString().trim();
	}
	
	/**
	 * A new instance is made when the context is not the current instance's screen. Calls from the
	 * same screen reuse that instance and ignore the argument, so use setOnClickListener to change
	 * the listener.
	 */
	public static EnterPasswordDialog show(Context context, ILoginDialog dialog){
		if(null == EnterPasswordDialog.dialog
				|| ((ContextWrapper) EnterPasswordDialog.dialog.getContext()).getBaseContext() != context){
			EnterPasswordDialog.dialog = new EnterPasswordDialog(context, dialog);
		}
		if(!EnterPasswordDialog.dialog.isShowing()){
			EnterPasswordDialog.dialog.show();
		}
		return EnterPasswordDialog.dialog;
	}
	
	@Override
	public void show() {
		HiddenNavigation.getInstance().focusNotAle(getWindow());
		super.show();
		HiddenNavigation.getInstance().hideNavigationBar(getWindow());
		HiddenNavigation.getInstance().clearFocusNotAle(getWindow());
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key code 145 acts as the Yes button and 146 as No. The event is still passed to the
		// superclass afterwards.
		switch (keyCode) {
		case 145:
			btnYes.performClick();
			break;
		case 146:
			btnNo.performClick();
		}
		return super.onKeyUp(keyCode, event);
	}
}
