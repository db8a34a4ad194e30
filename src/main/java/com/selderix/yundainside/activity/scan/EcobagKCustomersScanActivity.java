package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ContentView;
import com.selderix.yundainside.R;
import com.selderix.yundainside.db.TmsMarketCompanyTable;
import com.selderix.yundainside.model.db.MarketCompanyModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;

/**
 * 营销大客户发放扫描: the screen of EcobagGrantScanActivity with bags handed out to a marketing
 * company (tmsMarketCompanyTable, looked up by its SiteID column) instead of a site; the user's own
 * site ID is not refused.
 */
@ContentView(R.layout.activity_ecobag_kcustomers_scan)
public class EcobagKCustomersScanActivity extends EcobagGrantScanActivity {
    private TmsMarketCompanyTable marketCompanyTable = new TmsMarketCompanyTable();
    /**
     * Customer code of the locked marketing company, saved in Udf_04.
     */
    private String clienteleCode = "";

    {
        CMT_ID = Common.ecobagkcustomers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_kcustomers, Common.loginUser.getUserName()));
    }

    @Override
    protected String targetTitle() {
        return "营销公司";
    }

    @Override
    protected boolean isOwnSite(String id) {
        return false;
    }

    @Override
    protected String findTargetName(String id) {
        MarketCompanyModel model = marketCompanyTable.findCompanyById(id);
        if (model == null) {
            return null;
        }
        clienteleCode = model.getClienteleCode();
        return model.getSiteName();
    }

    @Override
    protected void setTarget(ScanDataDbModel scanDataDbModel, String target) {
        // The marketing company goes to SignComments and its customer code to Udf_04.
        scanDataDbModel.setSignComments(target);
        scanDataDbModel.setUdf_04(clienteleCode);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, EcobagKCustomersScanActivity.class));
    }
}
