/*
 * Looks up the package and destination site for one waybill. A scanned code goes through onScanned
 * and onValidtionScannedBarcode to checkAllAndSave, and the check button calls checkAllAndSave
 * directly. That method sends a type-13 Http_CheckParam request, and onEventRunEnd writes the
 * reply's bag id and destination site code into two labels. Any edit of the waybill field blanks
 * both labels and the scan values stored by initExpYDandBatch. Nothing is saved locally.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.PrintPkgResponseModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_pkg_destsite_check_scan)
public class PkgDestsiteCheckScanActivity extends BaseScanActivity {
    @ViewInject(R.id.bill_number)
    private EditText bill_number;
    @ViewInject(R.id.check)
    private Button check;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.tvPkg)
    private TextView tvPkg;
    @ViewInject(R.id.tvDestsite)
    private TextView tvDestsite;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title includes the logged-in user's name.
        setTitle(getString(R.string.title_pkgcheck, Common.loginUser.getUserName()));
        // Registering for Http_CheckParam is what routes the lookup reply to onEventRunEnd.
        onInitEventEndListener();
    }

    @Override
    public void init() {
        super.init();
        ListenerTool.focusNoVoice(context, bill_number);
        bill_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the field clears the batch and product values from an earlier scan
                // and blanks the labels, so a shown result is dropped once the number changes.
                scanBatchNew = "";
                expYD = "";
                tvPkg.setText(getString(R.string.tite_pkg, ""));
                tvDestsite.setText(getString(R.string.tite_destsite, ""));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvPkg.setText(getString(R.string.tite_pkg, ""));
        tvDestsite.setText(getString(R.string.tite_destsite, ""));
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
    }

    @Override
    public void onEventRunEnd(Event event) {
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_CheckParam) {
                // Return value 1 carries the request type; only replies of type 13, the type sent
                // by checkAllAndSave, are shown here.
                int type = (int) event.getReturnParamAtIndex(1);

                if (type == 13) {
                    PrintPkgResponseModle result = (PrintPkgResponseModle) event.getReturnParamAtIndex(0);
                    // The reply counts as found only if it exists, its code is 1000 and it carries
                    // data; otherwise a voice message reports that nothing was found.
                    if (result == null || result.getCode() != 1000 || result.getData() == null) {
                        AndroidCommonUtil.showMessageVoice("未获取到信息", context, false);
                    } else {
                        tvPkg.setText(getString(R.string.tite_pkg, "" + result.getData().getElecBagFullId()));
                        tvDestsite.setText(getString(R.string.tite_destsite, "" + result.getData().getDestSiteCode()));
                    }

                }

            }
        }
        // The base class handles the event after the progress dialog is closed and the labels are
        // updated.
        super.onEventRunEnd(event);
    }


    @OnClick({R.id.check, R.id.btnBack})
    public void click(View view) {
        if (view.getId() == R.id.check) {
            checkAllAndSave();
        } else if (view.getId() == R.id.btnBack) {
            backPressDialog();
        }
    }

    @Override
    public void onScanned(String barcode) {
        onValidtionScannedBarcode(barcode);
    }

    @Override
    public boolean onValidtionScannedBarcode(String barcode) {
        // A code that is not a valid waybill clears the field and stops before any request.
        if (!RegexTool.IsValidWaybill(barcode)) {
            bill_number.setText("");
            return false;
        }
        initExpYDandBatch(bill_number, barcode);
        checkAllAndSave();

        return true;
    }

    public void checkAllAndSave() {
        // When isGroupidNull reports true, no request is sent; focus returns to the field with a
        // voice cue.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, bill_number, false);
            return;
        }
        String billNum = bill_number.getText().toString().trim();
        // A number rejected by onCheckBillNumNew is cleared so the next scan starts empty.
        if (!onCheckBillNumNew(billNum)) {
            bill_number.setText("");
            return;
        }

        // Only the waybill and type 13 are filled; the two empty fields are left blank for this
        // lookup.
        ParamModle paramModle = new ParamModle(billNum, "", "", 13);
        pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, paramModle);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, PkgDestsiteCheckScanActivity.class);
        context.startActivity(intent);
    }
}
