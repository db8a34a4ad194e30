/*
 * Opens the distribution-only repair-return inbound scan screen. It reuses
 * EcobagRepairScanActivity and changes only the layout, the title and the CMT_ID value its records
 * are stored under.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ContentView;
import com.selderix.yundainside.R;
import com.selderix.yundainside.util.Common;

/**
 * 维修返回入库扫描（分拨专用）: the screen of EcobagRepairScanActivity with its own layout, title and CMT_ID.
 */
@ContentView(R.layout.activity_ecobag_distribution_repairback_instorage_scan)
public class EcobagDistributionRepairbackInstorageScanActivity extends EcobagRepairScanActivity {

    {
        // An instance initializer runs when the activity is constructed. So inherited code reads
        // this CMT_ID from the first lifecycle call.
        CMT_ID = Common.ecobagDistributionRepair;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so it replaces any title set there.
        setTitle(getString(R.string.title_repairInstorage, Common.loginUser.getUserName()));
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, EcobagDistributionRepairbackInstorageScanActivity.class));
    }
}
