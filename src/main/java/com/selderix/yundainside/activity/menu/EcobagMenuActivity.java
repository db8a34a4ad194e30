/*
 * Top bag menu. It opens the arrival, delivery and damage submenus, always in scan mode, and keeps
 * the Dt50RfidUtils setting set53CGPIOEnabled1 switched on while this screen exists.
 */
package com.selderix.yundainside.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Dt50RfidUtils;

@ContentView(R.layout.activity_ecobag_menu)
public class EcobagMenuActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btnNewBag)
    Button btnNewBag;
    @ViewInject(R.id.btnDaily)
    Button btnDaily;
    @ViewInject(R.id.btnDamage)
    Button btnDamage;
    @ViewInject(R.id.btnBack)
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(getString(R.string.ecobagMenu, Common.loginUser.getUserName()));
        // Turned on here and off in onDestroy, so it stays on while the submenus started from this
        // screen sit above it.
        Dt50RfidUtils.getInstance(null).set53CGPIOEnabled1(true);

    }

    @OnClick({R.id.btnNewBag, R.id.btnDaily, R.id.btnDamage, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnNewBag) {
            // 0 selects scan mode in each submenu. This menu never opens them in query mode.
            EcobagArrivalMenuActivity.launch(context, 0);
        } else if (v == btnDaily) {
            EcobagDeliverMenuActivity.launch(context, 0);
        } else if (v == btnDamage) {
            EcobagDamageRelateMenuActivity.launch(context, 0);
        } else if (v == btnBack) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Switched off before super.onDestroy, pairing with the call in onCreate. Both btnBack and
        // the back key reach here through finish.
        Dt50RfidUtils.getInstance(null).set53CGPIOEnabled1(false);
        super.onDestroy();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, EcobagMenuActivity.class));
    }
}
