package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;

@ContentView(R.layout.activity_adminlogin)
public class AdminLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Two passwords, read from the settings with the built-in ones as defaults: the first opens
     * admin in restricted mode, the second in advanced mode.
     */
    private final String CommonAdminPassword = Tool.readFromSharedPreferences("Key_AdminPassword", "123695");
    private final String AdvancedAdminPassword = Tool.readFromSharedPreferences("Key_AdvancedAdminPassword", "719930");
    @ViewInject(R.id.tvAdmin)
    private TextView tvAdmin;
    @ViewInject(R.id.etPassword)
    private EditText etPassword;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnLogin)
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.adminlogin);

        // The editor's action key triggers the same login as the button; returning false leaves
        // the default editor handling in place.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                btnLogin.performClick();
                return false;
            }
        });
    }

    @OnClick({R.id.btnBack, R.id.btnLogin})
    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            this.finish();
        } else if (v == btnLogin) {
            login();
        }
    }

    private void login() {

        // Trimmed, so leading or trailing spaces do not affect the password match.
        String loginName = etPassword.getText().toString().trim();
        if (checkInput(loginName)) {
            if (CommonAdminPassword.equals(loginName))
            {
                // Replaces the shared login user with an admin identity: empty user ID and
                // password, and the site from the saved site number (empty if none).
                Common.loginUser.setSiteID(Tool.readFromSharedPreferences("Key_SiteNumber", ""));
                Common.loginUser.setUserID("");
                Common.loginUser.setUserName("系统管理员");
                Common.loginUser.setPassword("");
                AdminActivity.launch(AdminLoginActivity.this, false);
                // Finishing here means backing out of admin does not return to this login screen.
                AdminLoginActivity.this.finish();
            } else if (AdvancedAdminPassword.equals(loginName)) {//高级别管理员
                Common.loginUser.setSiteID(Tool.readFromSharedPreferences("Key_SiteNumber", ""));
                Common.loginUser.setUserID("");
                Common.loginUser.setUserName("系统管理员");
                Common.loginUser.setPassword("");
                AdminActivity.launch(AdminLoginActivity.this, true);
                AdminLoginActivity.this.finish();
            } else {
                // A wrong password clears the field so the next attempt starts empty.
                etPassword.getEditableText().clear();
                Toast.makeText(this, R.string.adminlogin_toast_passwordError, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private boolean checkInput(String password) {
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.adminlogin_toast_passwordNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_CALL:
                    finish();
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    // Enter logs in only while the password field has focus; otherwise it falls
                    // through to normal handling.
                    if (etPassword.isFocused()) {
                        login();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu has no entries.
        return true;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, AdminLoginActivity.class);
        context.startActivity(intent);
    }
}
