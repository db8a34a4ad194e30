/*
 * A login prompt for staff number and password, kept as one static instance. show() builds that
 * instance on the first call and reuses it for every later call, so the first caller's context and
 * listener stay until setOnClickListener replaces the listener. Clicking yes checks that both
 * fields are non-empty, then dismisses and passes the trimmed values to the listener.
 */
package com.selderix.yundainside.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.util.HiddenNavigation;
import com.wp.tool.AndroidCommonUtil;

public class LoginDialog extends Dialog implements View.OnClickListener {
	
	/**单例对象*/
	public static LoginDialog dialog;
	
	public interface ILoginDialog{
		public void OnClickLogin(String staffId, String password);
		public void OnClickCancel();
	}
	
	private LoginDialog(Context context, ILoginDialog listener) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		init();
		this.listener = listener;
		// Any editor action on the password field, such as the keyboard's done key, runs the same
		// path as tapping yes, so validation still applies.
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				btnYes.performClick();	
				return false;
			}
		});
		// Back does not close the prompt, so it only ends through the two buttons.
		this.setCancelable(false);
	}
	
	/**数据监听者*/
	private ILoginDialog listener;
	
	@ViewInject(R.id.etStaffNum) private EditText etStaffNum;
	@ViewInject(R.id.etPassword) private EditText etPassword;
	@ViewInject(R.id.btnYes) private Button btnYes; // 确定
	@ViewInject(R.id.btnNo) private Button btnNo; // 取消
	
	private void init() {
		setContentView(R.layout.dialog_login);
		ViewUtils.inject(this, getWindow().getDecorView());
	}
	
	public String getUser(){
		return etStaffNum.getText().toString().trim();
	}
	
	public String getPassword(){
		return etPassword.getText().toString().trim();
	}
	
	/**
	 * 设置用户登录名，并禁止修改
	 * @param user 用户登录名
	 */
	public void setUser(CharSequence user){
		etStaffNum.setText(user);
		etStaffNum.setEnabled(false);
	}
	
	public void setOnClickListener(ILoginDialog listener){
		this.listener = listener;
	}

	@OnClick({R.id.btnYes, R.id.btnNo})
	@Override
	public void onClick(View v) {
		if(null != listener){
			if(v == btnYes){
				// If a field is empty, checkAll has already given the warning and moved focus
				// there, so the dialog stays open.
				if(checkAll(getUser(), getPassword())){
					this.dismiss();
					// The fields are read after dismiss but before the password is cleared. The
					// staff number is never cleared, so a reused instance shows the old number
					// with an empty password.
					listener.OnClickLogin(this.getUser(), this.getPassword());
					etPassword.setText("");
				}
			}else if(v == btnNo){
				this.dismiss();
				listener.OnClickCancel();
			}else {
				this.dismiss();
			}
		}else {
			// With no listener set, either button only dismisses, and the fields are not checked.
			this.dismiss();
		}
	}

	public static LoginDialog show(Context context, ILoginDialog dialog){
		// The context and listener here are used only on the first call; later calls ignore both.
		if(null == LoginDialog.dialog){
			LoginDialog.dialog = new LoginDialog(context, dialog);
		}
		if(!LoginDialog.dialog.isShowing()){
			LoginDialog.dialog.show();
		}
		return LoginDialog.dialog;
	}
	
	private boolean checkAll(String staffId,String password){
		// The staff number is checked first, so when both fields are empty only the staff number
		// warning is given.
		if(TextUtils.isEmpty(staffId)){
			AndroidCommonUtil.showMessageVoice(R.string.login_toast_StaffNotEmpty, YunDaApplication.application);
			etStaffNum.requestFocus();
			return false;
		}
		
		if(TextUtils.isEmpty(password)){
			AndroidCommonUtil.showMessageVoice(R.string.login_toast_PasswordNotEmpty, YunDaApplication.application);
			etPassword.requestFocus();
			return false;
		}
		return true;
	}
	
	@Override
	public void show() {
		HiddenNavigation.getInstance().focusNotAle(getWindow());
		super.show();
		HiddenNavigation.getInstance().hideNavigationBar(getWindow());
		HiddenNavigation.getInstance().clearFocusNotAle(getWindow());
	}
}
