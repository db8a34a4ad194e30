/*
 * Lists the two new-bag arrival steps and opens, per button, either that step's scan screen or the
 * shared query screen filtered by the step's code from Common. The mode is the int given to
 * launch. It is kept both in the static tag and in the intent extra.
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
import com.selderix.yundainside.activity.query.EcobagQueryActivity;
import com.selderix.yundainside.activity.scan.EcobagNewsInstorageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagRegisterScanActivity;
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_ecobag_arrival_menu)
public class EcobagArrivalMenuActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btnRegister)
    Button btnRegister;
    @ViewInject(R.id.btnInstorage)
    Button btnInstorage;
    @ViewInject(R.id.btnBack)
    Button btnBack;
    /**
     * Static and shared across instances. Each screen restores it from its own intent when it
     * resumes, 0 for scan mode and any other value for query mode.
     */
    private static int tag = 0;

    private static final String EXTRA_TAG = "tag";

    @Override
    protected void onResume() {
        super.onResume();
        // Example: a query-mode instance (extra 1) is covered by one launched with 0, which sets
        // tag to 0. When the first resumes, this reads 1 back, so its buttons open queries again.
        // A missing extra reads as 0.
        tag = getIntent().getIntExtra(EXTRA_TAG, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(getString(R.string.ecobagMenuArrival, Common.loginUser.getUserName()));
    }

    @OnClick({R.id.btnRegister, R.id.btnInstorage, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnRegister) {
            if (tag == 0) {
                EcobagRegisterScanActivity.launch(context);
            }else {
                // Common.ecobagRegister must hold a decimal integer string, because
                // Integer.parseInt throws NumberFormatException otherwise. The 64 is passed
                // unchanged to every query launch in this menu.
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagRegister));
            }
        } else if (v == btnInstorage) {
            if (tag == 0) {
                EcobagNewsInstorageScanActivity.launch(context);
            }else {
                // Common.ecobagNewsInstorage has the same rule: it must parse as an int before the
                // query screen can open.
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagNewsInstorage));
            }
        } else if (v == btnBack) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Pass 0 for the scan screens or any other value for the query screens. t goes into both the
     * static tag and the extra.
     */
    public static void launch(Context context, int t) {
        tag = t;
        context.startActivity(new Intent(context, EcobagArrivalMenuActivity.class).putExtra(EXTRA_TAG, t));
    }
}
