/*
 * Menu screen that opens the unload-related query screens. btnUnload01 opens
 * UnloadTruckQueryActivity for scan type 96, btnUnload02 opens it for 963, btnUnload04 opens
 * TeamBindQueryActivity for 96, and btnBack closes the menu. The layout and buttons are bound
 * through xUtils annotations, and both the @OnClick binding and the number keys reach onClick.
 */
package com.selderix.yundainside.activity.query;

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
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_unload_menu)
public class UnloadingQueryMenuActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btnUnload01)
    private Button btnUnload01;
    @ViewInject(R.id.btnUnload02)
    private Button btnUnload02;
    @ViewInject(R.id.btnUnload03)
    private Button btnUnload03;
    @ViewInject(R.id.btnUnload04)
    private Button btnUnload04;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.RecordQueryTitle2, Common.loginUser.getUserName()));
        // btnUnload02 and btnUnload03 are hidden, so only btnUnload01, btnUnload04 and back are
        // shown. btnUnload03 is also left out of @OnClick and has no branch in onClick.
        btnUnload03.setVisibility(View.GONE);
        btnUnload02.setVisibility(View.GONE);
        btnUnload04.setVisibility(View.VISIBLE);

    }

    @Override
    @OnClick({R.id.btnUnload01, R.id.btnUnload02, R.id.btnUnload04, R.id.btnBack})
    public void onClick(View v) {
        if (v == btnUnload01) { // 卸车查询
            UnloadTruckQueryActivity.launch(this, 96, 0);
        } else if (v == btnUnload02) { // 进出库查询
            UnloadTruckQueryActivity.launch(this, 963, 0);
        } else if (v == btnUnload04) { // 班组绑定查询
            // Passes the same scan type, 96, that the unload query uses.
            TeamBindQueryActivity.launch(this, 96, 0);
        } else if (v == btnBack) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key 1 clicks btnUnload01, and key 2 clicks btnUnload04, the second visible button, not
        // the hidden btnUnload02. Returning true consumes the key, and all other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_1) {
            btnUnload01.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            btnUnload04.performClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启动Activity
     *
     * @param context
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, UnloadingQueryMenuActivity.class);
        context.startActivity(intent);
    }
}
