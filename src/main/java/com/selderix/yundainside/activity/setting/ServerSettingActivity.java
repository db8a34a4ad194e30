/*
 * Edits the server IPs, ports and address strings that the app keeps in shared preferences.
 * initViews prefills each field from its AppHelper getter. On save, onClick trims all 31 fields
 * and passes them to checkAll. Only when every value is non-empty does it write them under their
 * preference keys and close the screen. checkAll chains one check per field with &&, so validation
 * stops at the first empty field and shows only that field's message. The back button and a
 * pressed call key close the screen without writing anything.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_serversetting)
public class ServerSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each EditText is paired with four things: one AppHelper getter in initViews, one trimmed
     * local in onClick, one check in checkAll, and one preference key. Adding or removing a
     * setting means changing all four places together.
     */
    @ViewInject(R.id.etProduceIp)
    private EditText etProduceIp;
    @ViewInject(R.id.etProducePort)
    private EditText etProducePort;
    @ViewInject(R.id.etUpdateIp)
    private EditText etUpdateIp;
    @ViewInject(R.id.etUpdatePort)
    private EditText etUpdatePort;
    @ViewInject(R.id.etQueryIp)
    private EditText etQueryIp;
    @ViewInject(R.id.etQueryPort)
    private EditText etQueryPort;
    @ViewInject(R.id.etWSKIp)
    private EditText etWSKIp;
    @ViewInject(R.id.etWSKPort)
    private EditText etWSKPort;
    @ViewInject(R.id.et_pkgCheck)
    private EditText etPkgCheck;
    @ViewInject(R.id.et_pkgAutomatic)
    private EditText etPkgAutomatic;
    @ViewInject(R.id.et_cloudstore)
    private EditText etCloudstore;
    @ViewInject(R.id.et_gekouuploadAddress)
    private EditText etGekouuploadAddress;
    @ViewInject(R.id.et_misClasscheck)
    private EditText etMisclassCheckAddress;
    @ViewInject(R.id.etUpgradeNewIp)
    private EditText etUpgradeNewIp;
    @ViewInject(R.id.etUpgradeNewPort)
    private EditText etUpgradeNewPort;
    @ViewInject(R.id.et_loadCheckAddress)
    private EditText etLoadCheckAddress;
    @ViewInject(R.id.et_cjtCheckAddress)
    private EditText etCjtCheckAddress;
    @ViewInject(R.id.et_lanjiejianCheckAddress)
    private EditText etLanjiejianAddress;
    @ViewInject(R.id.et_fictitiousAddress)
    private EditText etFictitiousAddress;
    @ViewInject(R.id.et_problemImgAddress)
    private EditText etProblemImgAddress;
    @ViewInject(R.id.et_pkgNextCheckAddress)
    private EditText etPkgNextCheckAddress;
    @ViewInject(R.id.et_printPkgAddress)
    private EditText etPrintPkgAddress;
    @ViewInject(R.id.et_pkgCheckNewAddress)
    private EditText etPkgCheckNewAddress;
    @ViewInject(R.id.et_transBianfenAddress)
    private EditText etTransBianfenAddress;
    @ViewInject(R.id.et_uploadAddress)
    private EditText etUploadAddress;
    @ViewInject(R.id.et_matrixSystem)
    private EditText etMatrixSystem;
    @ViewInject(R.id.et_newProduct)
    private EditText etNewProduct;
    @ViewInject(R.id.et_ddPkgErrCheck)
    private EditText etDdPkgErrCheck;
    @ViewInject(R.id.et_loadRoute)
    private EditText etLoadRoute;
    @ViewInject(R.id.et_configControl)
    private EditText etConfigControl;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnSave)
    private Button btnSave;

    /**
     * Declared apart from the other fields but handled the same way: it is prefilled from
     * getEcobagRepairAddress, checked last by onCheckAddress and saved under Key_EcobagRepair.
     */
    @ViewInject(R.id.et_ecobagRepairAddress)
    private EditText etEcobagRepairAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews dereferences every injected field, so it must run after super.onCreate, by
        // which point the views have to be bound.
        super.onCreate(savedInstanceState);
        setTitle(R.string.serviersetting);
        initViews();
    }

    private void initViews() {
        // One filter array is shared by the produce, update, query and WSK port fields and caps
        // them at five characters, enough for the largest TCP port, 65535. It limits length only,
        // not content.
        InputFilter[] filter = {new InputFilter.LengthFilter(5)};
        etProducePort.setFilters(filter);
        etUpdatePort.setFilters(filter);
        etQueryPort.setFilters(filter);
        etWSKPort.setFilters(filter);

        // The filters are set before these setText calls, so prefilled port values also pass
        // through the five-character limit.
        etProduceIp.setText(AppHelper.getProduceServerIP());
        etProducePort.setText(AppHelper.getProduceServerPort());
        etUpdateIp.setText(AppHelper.getUpdateServerIP());
        etUpdatePort.setText(AppHelper.getUpdateServerPort());
        etQueryIp.setText(AppHelper.getQueryServerIP());
        etQueryPort.setText(AppHelper.getQueryServerPort());
        etWSKIp.setText(AppHelper.getWSKServerIP());
        etWSKPort.setText(AppHelper.getWSKServerPort());
        etPkgCheck.setText(AppHelper.getPkgcheckAddress()); //容差信息查询
        etPkgAutomatic.setText(AppHelper.getPkgAutomaticAddress()); //包裹校验明细
        etCloudstore.setText(AppHelper.getCloudstoreAddress());//云仓
        etGekouuploadAddress.setText(AppHelper.getGekoubindUploadAddress()); //绑定格口
        etMisclassCheckAddress.setText(AppHelper.getMisclassCheckAddress());
        etUpgradeNewIp.setText(AppHelper.getUpgradeNewServerIP());
        etUpgradeNewPort.setText(AppHelper.getUpgradeNewServerPort());
        etLoadCheckAddress.setText(AppHelper.getLoadCheckAddress());
        etCjtCheckAddress.setText(AppHelper.getCjtCheckAddress());
        etLanjiejianAddress.setText(AppHelper.getlanjiejianAddress());
        etFictitiousAddress.setText(AppHelper.getrockvirAddress());
        etProblemImgAddress.setText(AppHelper.getProblemImgAddress());
        etPkgNextCheckAddress.setText(AppHelper.getpkgNextCheckAddress());
        etPrintPkgAddress.setText(AppHelper.getPrintPkgAddress());
        etPkgCheckNewAddress.setText(AppHelper.getPkgChecNewAddress());
        etTransBianfenAddress.setText(AppHelper.getTransBianfenAddress());
        etUploadAddress.setText(AppHelper.getUploadAddress());
        etMatrixSystem.setText(AppHelper.getMatrixSystem());
        etNewProduct.setText(AppHelper.getnewProduceAddress());
        etDdPkgErrCheck.setText(AppHelper.getddPkgErrCheckAddress());
        etLoadRoute.setText(AppHelper.getloadRouteAddress());
        etConfigControl.setText(AppHelper.getconfigControlAddress());
        etEcobagRepairAddress.setText(AppHelper.getEcobagRepairAddress());
    }

    @OnClick({R.id.btnBack, R.id.btnSave})
    @Override
    public void onClick(View v) {
        // Clicks from both buttons arrive here through the @OnClick binding, and the clicked view
        // is matched by reference against the injected button fields.
        if (v == btnBack) {
            finish();
        } else if (v == btnSave) {
            // Every value is trimmed before it is checked and saved. A field holding only spaces
            // therefore counts as empty, and surrounding spaces are never stored.
            String produceIp = etProduceIp.getText().toString().trim();
            String producePort = etProducePort.getText().toString().trim();
            String updateIp = etUpdateIp.getText().toString().trim();
            String updatePort = etUpdatePort.getText().toString().trim();
            String queryIp = etQueryIp.getText().toString().trim();
            String queryPort = etQueryPort.getText().toString().trim();
            String wskip = etWSKIp.getText().toString().trim();
            String wskport = etWSKPort.getText().toString().trim();
            String pkgCheck = etPkgCheck.getText().toString().trim();
            String pkgAutomatic = etPkgAutomatic.getText().toString().trim();
            String cloudstore = etCloudstore.getText().toString().trim();
            String gkbindAddress = etGekouuploadAddress.getText().toString().trim();
            String missclassAddress = etMisclassCheckAddress.getText().toString().trim();
            String upgradeNewIP = etUpgradeNewIp.getText().toString().trim();
            String upgradeNewPort = etUpgradeNewPort.getText().toString().trim();
            String loadCheckAddress = etLoadCheckAddress.getText().toString().trim();
            String cjtCheckAddress = etCjtCheckAddress.getText().toString().trim();
            String lanjiejianAddress = etLanjiejianAddress.getText().toString().trim();
            String fictitiousAddress = etFictitiousAddress.getText().toString().trim();
            String problemImgAddress = etProblemImgAddress.getText().toString().trim();
            String pkgnextCheckAddress = etPkgNextCheckAddress.getText().toString().trim();
            String printPkAddress = etPrintPkgAddress.getText().toString().trim();
            String pkgCheckNewAddress = etPkgCheckNewAddress.getText().toString().trim();
            String transBianfenAddress = etTransBianfenAddress.getText().toString().trim();
            String uploadAddress = etUploadAddress.getText().toString().trim();
            String matrixSystem = etMatrixSystem.getText().toString().trim();
            String newProductAddress = etNewProduct.getText().toString().trim();
            String ddPkgErrCheckAddress = etDdPkgErrCheck.getText().toString().trim();
            String loadRouteAddress = etLoadRoute.getText().toString().trim();
            String configControlAddress = etConfigControl.getText().toString().trim();
            String ecobagRepairAddress = etEcobagRepairAddress.getText().toString().trim();

            // Arguments must follow checkAll's parameter order exactly. All of them are Strings,
            // so a swap still compiles but checks a value under another field's message. Nothing
            // below runs unless every check passes, so a failed save leaves all stored values as
            // they were.
            if (checkAll(produceIp, producePort, updateIp, updatePort, queryIp, queryPort, wskip, wskport, pkgCheck, pkgAutomatic, cloudstore, gkbindAddress, missclassAddress,
                    upgradeNewIP, upgradeNewPort, loadCheckAddress, cjtCheckAddress, lanjiejianAddress, fictitiousAddress, problemImgAddress, pkgnextCheckAddress,
                    printPkAddress, pkgCheckNewAddress, transBianfenAddress, uploadAddress, matrixSystem, newProductAddress, ddPkgErrCheckAddress, loadRouteAddress,configControlAddress,ecobagRepairAddress)) {
                // Key strings are used exactly as written, including the ones without the Key_
                // prefix or with a trailing digit. Changing a key makes the value go to a
                // different preference entry instead of replacing the old one.
                Tool.writeToSharedPreferences("Key_ProduceIP", produceIp);
                Tool.writeToSharedPreferences("Key_ProducePort", producePort);
                Tool.writeToSharedPreferences("Key_UpdateIP", updateIp);
                Tool.writeToSharedPreferences("Key_UpdatePort", updatePort);
                Tool.writeToSharedPreferences("Key_QueryIP", queryIp);
                Tool.writeToSharedPreferences("Key_QueryPort", queryPort);
                Tool.writeToSharedPreferences("Key_WSKIP", wskip);
                Tool.writeToSharedPreferences("Key_WSKPort", wskport);
                Tool.writeToSharedPreferences("Key_PkgCheck", pkgCheck);
                Tool.writeToSharedPreferences("Key_PkgAutomatic", pkgAutomatic);
                Tool.writeToSharedPreferences("Key_cloudstoreAddress", cloudstore);
                Tool.writeToSharedPreferences("Key_gekoubindUploadAddress", gkbindAddress);
                Tool.writeToSharedPreferences("Key_misclassCheckAddress", missclassAddress);
                Tool.writeToSharedPreferences("Key_UpgradeNewIP", upgradeNewIP);
                Tool.writeToSharedPreferences("Key_UpgradeNewPort", upgradeNewPort);
                Tool.writeToSharedPreferences("loadCheckAddress", loadCheckAddress);
                Tool.writeToSharedPreferences("cjtCheckAddress", cjtCheckAddress);
                Tool.writeToSharedPreferences("lanjiejianCheckAddress", lanjiejianAddress);
                Tool.writeToSharedPreferences("Key_rockvirAddress", fictitiousAddress);
                Tool.writeToSharedPreferences("Key_problemImgAddress2", problemImgAddress);
                Tool.writeToSharedPreferences("Key_pkgnextCheckAdddress", pkgnextCheckAddress);
                Tool.writeToSharedPreferences("Key_PrintPkgAddress", printPkAddress);
                Tool.writeToSharedPreferences("Key_PkgCheckNewAddress", pkgCheckNewAddress);
                Tool.writeToSharedPreferences("Key_TransBianfenAddress", transBianfenAddress);
                Tool.writeToSharedPreferences("Key_UploadAddress1", uploadAddress);
                Tool.writeToSharedPreferences("Key_MatrixSystem", matrixSystem);
                Tool.writeToSharedPreferences("Key_NewProductAddress", newProductAddress);
                Tool.writeToSharedPreferences("Key_DdPkgErrCheckAddress", ddPkgErrCheckAddress);
                Tool.writeToSharedPreferences("Key_LoadRoute", loadRouteAddress);
                Tool.writeToSharedPreferences("Key_configControl1", configControlAddress);
                Tool.writeToSharedPreferences("Key_EcobagRepair", ecobagRepairAddress);
                // Reached only after all 31 writes. On a failed check the screen stays open with
                // the message for the first empty field.
                finish();
            }
        }
    }

    private boolean checkAll(String produceIp, String producePort, String updateIp, String updatePort,
                             String queryIp, String queryPort, String wskip, String wskport, String pkgCheck,
                             String pkgAutomatic, String cloudstore, String gekouUploadAddress, String misclassCheckAddress,
                             String upgradeNewIP, String upgradeNewPort, String loadCheckAddress, String cjtCheckAddress,
                             String lanjiejAddress, String fictitiousAddress, String problemAddress, String pkgNextCheckAddress,
                             String printPkgAddress, String pkgCheckNewAddress, String transBianfenAddress,
                             String uploadAddress, String matrixAddress, String newProductAddress, String ddPkgErrCheckAddress
            , String loadRouteAddress,String configContrlAddress,String ecobagRepairAddress) {
        // && evaluates left to right and stops at the first false. For example, with both
        // produceIp and queryIp empty, only the ProduceIP toast appears, and the query message
        // shows only on a later save once produceIp is filled. The order of this chain decides
        // which message comes first.
        return onCheckProduceIP(produceIp) && onCheckProducePort(producePort)
                && onCheckUpdateIP(updateIp) && onCheckUpdatePort(updatePort)
                && onCheckQueryIP(queryIp) && onCheckQueryPort(queryPort)
                && onCheckWSKIP(wskip) && onCheckWSKPort(wskport)
                && onCheckpkgCheck(pkgCheck) && onCheckpkgAutomatic(pkgAutomatic)
                && onCheccloudstoreAddress(cloudstore)
                && onCheckgekoubindUploadAddress(gekouUploadAddress)
                && onMisclassCheckAddress(misclassCheckAddress)
                && onCheckupgradeNew(upgradeNewIP, upgradeNewPort)
                && onCheckLoadAddress(loadCheckAddress)
                && onCheckAddress(cjtCheckAddress)
                && onCheckAddress(lanjiejAddress)
                && onCheckAddress(fictitiousAddress)
                && onCheckAddress(problemAddress)
                && onCheckAddress(pkgNextCheckAddress)
                && onCheckAddress(printPkgAddress)
                && onCheckAddress(pkgCheckNewAddress)
                && onCheckAddress(transBianfenAddress)
                && onCheckAddress(uploadAddress)
                && onCheckAddress(matrixAddress)
                && onCheckAddress(newProductAddress)
                && onCheckAddress(ddPkgErrCheckAddress)
                && onCheckAddress(loadRouteAddress)
                && onCheckAddress(configContrlAddress)
                && onCheckAddress(ecobagRepairAddress)
                ;
    }

    /**
     * Each onCheck method below follows the same pattern. TextUtils.isEmpty treats null and a
     * zero-length string alike, shows a short Toast with the field's own string resource and
     * returns false. Any non-empty text passes, with no format check on IPs, ports or addresses.
     */
    private boolean onCheckProduceIP(String produceIP) {
        if (TextUtils.isEmpty(produceIP)) {
            Toast.makeText(this, R.string.serviersetting_toast_ProduceIPNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckProducePort(String producePort) {
        if (TextUtils.isEmpty(producePort)) {
            Toast.makeText(this, R.string.serviersetting_toast_ProducePortNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckUpdateIP(String updateIP) {
        if (TextUtils.isEmpty(updateIP)) {
            Toast.makeText(this, R.string.serviersetting_toast_UpdateIPNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckUpdatePort(String updatePort) {
        if (TextUtils.isEmpty(updatePort)) {
            Toast.makeText(this, R.string.serviersetting_toast_UpdatePortNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckQueryIP(String queryIP) {
        if (TextUtils.isEmpty(queryIP)) {
            Toast.makeText(this, R.string.serviersetting_toast_QueryIPNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckQueryPort(String queryPort) {
        if (TextUtils.isEmpty(queryPort)) {
            Toast.makeText(this, R.string.serviersetting_toast_QueryPortNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckWSKIP(String wskip) {
        if (TextUtils.isEmpty(wskip)) {
            Toast.makeText(this, R.string.serviersetting_toast_WSKIPNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckWSKPort(String wskport) {
        if (TextUtils.isEmpty(wskport)) {
            Toast.makeText(this, R.string.serviersetting_toast_WSKPortNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckpkgCheck(String pkgAddress) {
        if (TextUtils.isEmpty(pkgAddress)) {
            Toast.makeText(this, R.string.serviersetting_toast_pkgCheckNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckpkgAutomatic(String pkgAutoAddress) {
        if (TextUtils.isEmpty(pkgAutoAddress)) {
            Toast.makeText(this, R.string.serviersetting_toast_pkgAutomaticNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheccloudstoreAddress(String cloudstoreAddress) {
        if (TextUtils.isEmpty(cloudstoreAddress)) {
            Toast.makeText(this, R.string.cloudstore_serverAddress_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckgekoubindUploadAddress(String gekouAddress) {
        if (TextUtils.isEmpty(gekouAddress)) {
            Toast.makeText(this, R.string.gkbind_serverAddress_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onMisclassCheckAddress(String missclassAddress) {
        if (TextUtils.isEmpty(missclassAddress)) {
            Toast.makeText(this, R.string.missclass_serviceSetting_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Fails if either part is empty, using a single message for both; for example, an IP with a
     * blank port still fails here.
     */
    private boolean onCheckupgradeNew(String upgradeNewIP, String upgradeNewPort) {
        if (TextUtils.isEmpty(upgradeNewIP) || TextUtils.isEmpty(upgradeNewPort)) {
            Toast.makeText(this, R.string.serviersetting_toast_UpgradeNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean onCheckLoadAddress(String loadCheckAddress) {
        if (TextUtils.isEmpty(loadCheckAddress)) {
            Toast.makeText(this, R.string.BoradScan_CheckAddress_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Unlike the field-specific checks, this one reports through AndroidCommonUtil.showMessage
     * with fixed text instead of a string resource. Despite its parameter name, it serves every
     * generic address, not only the cjt one.
     */
    private boolean onCheckAddress(String cjtCheckAddress) {
        if (TextUtils.isEmpty(cjtCheckAddress)) {
            // context is not declared in this class, so it comes from BaseActivity.
            AndroidCommonUtil.showMessage("地址不能为空", context);
            return false;
        }
        return true;
    }


    // 处理android事件分发机制
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        // Only the call key's ACTION_DOWN finishes the screen and is consumed, which discards
        // unsaved edits. Its ACTION_UP and all other keys, including back, go through normal
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /***
     * Jump To this Activity
     *
     * @param context
     */
    public static void launch(Context context) {
        // Starts this screen with an explicit Intent and no extras; everything it shows is read
        // from AppHelper in initViews.
        context.startActivity(new Intent(context, ServerSettingActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen adds no items to the options
        // menu.
        return true;
    }

}
