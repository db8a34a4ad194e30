/*
 * Lists seven bag damage and repair steps. Per button, it starts that step's scan screen when tag
 * is 0, or otherwise the shared query screen with 64 and the step's code parsed from a string in
 * Common. Each button's two branches must stay paired, so a step's scan screen and its query code
 * always match. The mode comes from launch, and each instance rereads it from its own intent when
 * it comes back to the front.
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
import com.selderix.yundainside.activity.scan.EcobagCheckAcceptScanActivity;
import com.selderix.yundainside.activity.scan.EcobagChipDamageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagDamageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagDistributionRepairbackInstorageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagRepairScanActivity;
import com.selderix.yundainside.activity.scan.EcobagScrapScanActivity;
import com.selderix.yundainside.activity.scan.EcobagSendRepairScanActivity;
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_damage_relate_menu)
public class EcobagDamageRelateMenuActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btnDamage)
    Button btnDamage;
    @ViewInject(R.id.btnRepair)
    Button btnRepair;
    @ViewInject(R.id.btnRepairInstorage)
    Button btnRepairInstorage;
    @ViewInject(R.id.btnAllocatRepair)
    Button btnAllocatRepair;
    @ViewInject(R.id.btnScrap)
    Button btnScrap;
    @ViewInject(R.id.btnAccept)
    Button btnAccept;
    @ViewInject(R.id.btnChipdamage)
    Button btnChipdamage;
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
        // A missing extra yields 0, so an intent without the extra opens the screen in scan mode.
        // Example: returning to a screen launched with 5 restores tag to 5 even if a scan-mode
        // copy set it to 0 meanwhile.
        tag = getIntent().getIntExtra(EXTRA_TAG, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(getString(R.string.title_damageRelate, Common.loginUser.getUserName()));
    }

    /**
     * Each of the seven step buttons and btnBack appears once here and has one branch below. An id
     * left out of this list never reaches onClick.
     */
    @OnClick({R.id.btnDamage, R.id.btnRepair, R.id.btnRepairInstorage, R.id.btnScrap, R.id.btnAllocatRepair, R.id.btnAccept, R.id.btnChipdamage,R.id.btnBack})
    @Override
    public void onClick(View v) {
        // Every branch uses the same test: only 0 means the scan screen. Any other value, negative
        // included, means the query screen.
        if (v == btnDamage) {
            if (tag == 0) {
                EcobagDamageScanActivity.launch(context);
            }else {
                // Integer.parseInt needs Common.ecobagDestroy to be a decimal integer string, or
                // it throws NumberFormatException. The same holds for each Common code used below.
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagDestroy));
            }
        } else if (v == btnRepair) {
            if (tag == 0) {
                EcobagSendRepairScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagSendRepair));
            }
        } else if (v == btnRepairInstorage) {
            if (tag == 0) {
                EcobagDistributionRepairbackInstorageScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagDistributionRepair));
            }
        } else if (v == btnAllocatRepair) {
            if (tag == 0) {
                EcobagRepairScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagRepair));
            }
        } else if (v == btnScrap) {
            if (tag == 0) {
                EcobagScrapScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagScrap));
            }
        } else if (v == btnAccept) {
            if (tag == 0) {
                EcobagCheckAcceptScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagCheckAccept));
            }
        } else if (v == btnChipdamage) {
            if (tag == 0) {
                EcobagChipDamageScanActivity.launch(context);
            }else {
                EcobagQueryActivity.launch(context,64, Integer.parseInt(Common.ecobagChipDamage));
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
     * Writes the static tag before starting, then carries t in the extra so the new instance can
     * restore it in onResume.
     */
    public static void launch(Context context,int t) {
        tag = t;
        context.startActivity(new Intent(context, EcobagDamageRelateMenuActivity.class).putExtra(EXTRA_TAG, t));
    }
}
