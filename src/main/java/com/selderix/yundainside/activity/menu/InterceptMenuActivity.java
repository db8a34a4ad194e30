/*
 * Menu of four intercept screens for the logged-in user. Buttons 1 and 3 open a barcode intercept
 * list and InterceptFourPoneActivity. Buttons 2 and 4 open the same InterceptNewActivity, told
 * apart only by the string argument "0" or "1".
 */
package com.selderix.yundainside.activity.menu;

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
import com.selderix.yundainside.activity.setting.BarcodeInterceptListActivity;
import com.selderix.yundainside.activity.setting.InterceptFourPoneActivity;
import com.selderix.yundainside.activity.setting.InterceptNewActivity;
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_intercept_menu)
public class InterceptMenuActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btnIntercept1)
    private Button btnIntercept1;
    @ViewInject(R.id.btnIntercept2)
    private Button btnIntercept2;
    @ViewInject(R.id.btnIntercept3)
    private Button btnIntercept3;
    @ViewInject(R.id.btnIntercept4)
    private Button btnIntercept4;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(getString(R.string.InterceptMenu, Common.loginUser.getUserName()));

    }

    /**
     * Each listed id must match a branch below, or its tap does nothing.
     */
    @OnClick({R.id.btnIntercept1, R.id.btnIntercept2, R.id.btnIntercept3, R.id.btnIntercept4, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnIntercept1) {
            BarcodeInterceptListActivity.launch(this);
        } else if (v == btnIntercept2) {
            // The string passed to lanch is the only difference between this branch and the
            // btnIntercept4 branch.
            InterceptNewActivity.lanch(this, "0");
        } else if (v == btnIntercept3) {
            InterceptFourPoneActivity.launch(this);
        } else if (v == btnIntercept4) {
            InterceptNewActivity.lanch(this, "1");
        } else if (v == btnBack) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only keys 1 and 2 are shortcuts. Keys 3 and 4 and the call key are not handled here and
        // go to the default handling, so btnIntercept3, btnIntercept4 and btnBack need a tap.
        if (keyCode == KeyEvent.KEYCODE_1) {
            btnIntercept1.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            btnIntercept2.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, InterceptMenuActivity.class));
    }
}
