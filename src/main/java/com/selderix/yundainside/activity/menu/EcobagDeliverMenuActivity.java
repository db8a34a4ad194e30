/*
 * Lists six daily bag-delivery steps. Per button, it starts that step's scan screen in scan mode,
 * or otherwise the shared query screen with 64 and the step's code parsed from Common. tag is a
 * static shared by all instances, written by launch and refreshed from each instance's intent in
 * onResume. So the mode a click sees belongs to the screen actually shown.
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
import com.selderix.yundainside.activity.scan.EcobagAllocatScanActivity;
import com.selderix.yundainside.activity.scan.EcobagBagInstorageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagGrantScanActivity;
import com.selderix.yundainside.activity.scan.EcobagInstoryScanActivity;
import com.selderix.yundainside.activity.scan.EcobagInventoryScanActivity;
import com.selderix.yundainside.activity.scan.EcobagKCustomersScanActivity;
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_ecobag_deliver_menu)
public class EcobagDeliverMenuActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btnGrant)
    Button btnGrant;
    @ViewInject(R.id.btnAllot)
    Button btnAllot;
    @ViewInject(R.id.btnInstorage)
    Button btnInstorage;

    //库存盘点
    @ViewInject(R.id.btnInventory)
    Button btnInventory;

    @ViewInject(R.id.btnInstorage23)
    Button btnInstorage23;

    @ViewInject(R.id.btnkcustomers)
    Button btnkcustomers;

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
        // Example: this screen was opened with t = 1, and a copy with t = 0 was opened and closed
        // above it. tag stays 0 until this line reads 1 back, after which btnGrant opens the query
        // screen again.
        tag = getIntent().getIntExtra(EXTRA_TAG, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(getString(R.string.ecobagMenuDeliver, Common.loginUser.getUserName()));
    }

    /**
     * Every id here has exactly one branch below. btnInstorage and btnInstorage23 are separate
     * buttons: they start different scan screens and query different Common codes.
     */
    @OnClick({R.id.btnGrant, R.id.btnAllot, R.id.btnInstorage, R.id.btnInventory, R.id.btnInstorage23,R.id.btnkcustomers, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnGrant) {
            if (tag == 0) {
                EcobagGrantScanActivity.launch(context);
            }else {
                // Common.ecobagGrant must parse as a decimal int, or Integer.parseInt throws
                // NumberFormatException. All six query branches share this rule and the fixed
                // first argument 64.
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagGrant));
            }
        } else if (v == btnAllot) {
            if (tag == 0) {
                EcobagAllocatScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagAllot));
            }
        } else if (v == btnInstorage) {
            if (tag == 0) {
                EcobagInstoryScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagInstory));
            }
        }
        else if (v == btnInventory) {
            //库存盘点
            if (tag == 0) {
                EcobagInventoryScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagInventory));
            }
        }
        else if (v == btnInstorage23) {
            if (tag == 0) {
                EcobagBagInstorageScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagBagInstorage));
            }
        }
        else if (v == btnkcustomers){
            //K客户入库
            if (tag == 0){
                EcobagKCustomersScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64,Integer.parseInt(Common.ecobagkcustomers));
            }
        }
        else if (v == btnBack) {
            finish();
        }
    }

    /**
     * The back key and btnBack both end by closing this menu. Neither changes tag.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Pass 0 for the scan screens or any other value for the query screens. t is stored both in
     * the static tag and in the extra.
     */
    public static void launch(Context context,int t) {
        tag = t;
        context.startActivity(new Intent(context, EcobagDeliverMenuActivity.class).putExtra(EXTRA_TAG, t));
    }
}
