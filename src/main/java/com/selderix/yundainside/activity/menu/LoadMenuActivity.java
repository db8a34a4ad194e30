/*
 * Loading menu with two scan screens, each passed to hidenOrShowButton with its own code in
 * onCreate. Keys 1 and 2 click a button only when it is both enabled and visible. A key for a
 * hidden or disabled entry therefore falls through to the default handling instead of opening the
 * screen. The call key always closes the menu.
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
import com.selderix.yundainside.activity.scan.LoadBunchPointScanActivity;
import com.selderix.yundainside.activity.scan.LoadScan1Activity;
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_load_menu)
public class LoadMenuActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btnLoad01)
    private Button btnLoad01;
    @ViewInject(R.id.btnLoad02)
    private Button btnLoad02;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(getString(R.string.Menu_Load_Title, Common.loginUser.getUserName()));

        // btnBack is not passed to hidenOrShowButton, so it keeps its layout state.
        hidenOrShowButton(4025, btnLoad01);
        hidenOrShowButton(4062, btnLoad02);
    }

    @OnClick({R.id.btnLoad01, R.id.btnLoad02, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnLoad01) {

            LoadScan1Activity.launch(this);
        } else if (v == btnLoad02) {
            LoadBunchPointScanActivity.launch(context);
        } else if (v == btnBack) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_1) {
            // Example: if btnLoad01 is not VISIBLE, key 1 skips performClick, leaves this branch
            // and reaches super.onKeyDown at the end.
            if (btnLoad01.isEnabled() && btnLoad01.getVisibility() == View.VISIBLE) {
                btnLoad01.performClick();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            if (btnLoad02.isEnabled() && btnLoad02.getVisibility() == View.VISIBLE) {
                btnLoad02.performClick();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_CALL) {
            btnBack.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public static void launch(Context context) {
        context.startActivity(new Intent(context, LoadMenuActivity.class));
    }
}
