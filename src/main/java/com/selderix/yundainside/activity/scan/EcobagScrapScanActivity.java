/*
 * Opens the scrap scan screen. It reuses EcobagRepairScanActivity and changes only the layout, the
 * title and CMT_ID.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ContentView;
import com.selderix.yundainside.R;
import com.selderix.yundainside.util.Common;

/**
 * 报废扫描: the screen of EcobagRepairScanActivity with its own layout, title and CMT_ID.
 */
@ContentView(R.layout.activity_ecobag_scrap_scan)
public class EcobagScrapScanActivity extends EcobagRepairScanActivity {

    {
        // Runs at construction, before onCreate, so inherited code uses the scrap CMT_ID from the
        // start.
        CMT_ID = Common.ecobagScrap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it replaces any inherited title.
        setTitle(getString(R.string.title_scrap, Common.loginUser.getUserName()));
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, EcobagScrapScanActivity.class));
    }
}
