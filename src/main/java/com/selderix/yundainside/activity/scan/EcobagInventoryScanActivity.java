/*
 * Opens the stock-inventory scan screen. It reuses EcobagNewsInstorageScanActivity with its own
 * layout, title and CMT_ID.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ContentView;
import com.selderix.yundainside.R;
import com.selderix.yundainside.util.Common;

/**
 * 库存盘点扫描: the screen of EcobagNewsInstorageScanActivity with its own layout, title and CMT_ID.
 */
@ContentView(R.layout.activity_ecobag_inventory_scan)
public class EcobagInventoryScanActivity extends EcobagNewsInstorageScanActivity {

    {
        // Runs at construction, before onCreate, so inherited scan code always sees the inventory
        // CMT_ID.
        CMT_ID = Common.ecobagInventory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this title wins; the login user's name is filled in.
        setTitle(getString(R.string.title_inventory, Common.loginUser.getUserName()));
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, EcobagInventoryScanActivity.class));
    }
}
