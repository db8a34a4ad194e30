/*
 * Base activity for barcode-scanning pages: it takes barcodes from the hardware scan broadcast, a
 * paired Bluetooth ring scanner and two kinds of RFID reader, and passes accepted barcodes to the
 * subclass's onScanned hook. Before a bill is saved, subclasses can run it through a chain of
 * intercept checks (local tables or an online request, then the delivery-site list, then the type
 * 25 list), which report back through InterceptResult, and through mark and presale checks that
 * set Msg_Type. It also keeps the team members bound to a batch, sends bind and unbind requests,
 * and splits each scanned piece's count and weight among members who share a job. Behaviour that
 * differs per page is chosen by comparing the runtime subclass's simple name, and subclasses must
 * create the BLL, table and model fields used here before calling the methods that read them.
 */
package com.selderix.yundainside.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.adapter.TeamNewAdapter;
import com.selderix.yundainside.bll.BluetoothRingBll;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.db.TmsAreaCodeTable;
import com.selderix.yundainside.db.TmsBillMarkTable;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.BillMarkNewResponse;
import com.selderix.yundainside.model.BillMarkResponse;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.UserBindStateResponse;
import com.selderix.yundainside.model.db.BillMarkTipsDbModle;
import com.selderix.yundainside.model.db.ExpInterceptEntity;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.TipsEntity;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.HiddenNavigation;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.util.UHFA100API;
import com.selderix.yundainside.util.UHFSenseAPI;
import com.selderix.yundainside.util.SelderixScanTestUtil;
import com.wp.tool.AndroidCommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Lifecycle ties the parts together: onCreate registers the Bluetooth receiver and starts the ring
 * scanner, onResume and onPause register and release the scan broadcast receiver, and onDestroy
 * closes RFID and the ring and unregisters the Bluetooth receiver.
 */
@SuppressWarnings("unchecked")
public class BaseScanActivity extends BaseActivity {
    /**
     * Created in onCreate and set back to null in onDestroy.
     */
    protected Handler handler;
    /**
     * Simple name of the runtime subclass, set in onCreate; every page check below compares
     * against it, so renaming a subclass changes which checks apply to it.
     */
    private String className = "";

    /**
     * Set by the subclass; passed to every team table query and stamped on new bind rows, and
     * RefluxPiecesScan skips the bind-state check in sendTeamListBindData.
     */
    protected int CurrentScanType = 0;
    /**
     * Reused request object for billMark, which writes into it without a null check, so it must be
     * created before billMark runs.
     */
    protected ParamModle markParamModel;

    /**
     * Last delivery-site intercept row found by interceptFourponeBill; the type 7 dialog takes its
     * reason from this row's UDF value.
     */
    protected ExpInterceptEntity entityFourPone;

    /**
     * Last row from interceptNewBll. The dialog click listeners read this field when tapped rather
     * than a copy taken at lookup time, so it must not be replaced while such a dialog is open.
     */
    protected ExpInterceptNewEntity newEntity;

    protected TmsAreaCodeTable areaCodeTable;
    protected TmsBillMarkTable markTable;
    protected String[] worktypeNewCode;
    protected String[] worktypeNewName;

    /**
     * Set by isVary from permission 2008; keeps its previous value, false by default, when that
     * lookup throws.
     */
    protected boolean isUsedBarcodeVary;

    protected void onInitBluetoothRing() {
        String curStr = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");// 0：关；1：开
        String curMac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");// 当前绑定mac

        // Checks run in order: page allowed, switch on, ring paired. Only the missing-MAC case
        // shows a message; the first two return silently.
        if (!isEnableBluetoothRing()) {
            return;
        }
        if (!"1".equals(curStr)) {
            return;
        }
        if (TextUtils.isEmpty(curMac)) {
            AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！", context, false);
            return;
        }
        // The same BluetoothRingBll is reused across calls until closeRing clears it.
        if (ringBll == null) {
            ringBll = new BluetoothRingBll(this);
        }
        showCommProgressDialog("无线扫描仪连接中...");
        ringBll.open();
    }

    /**
     * Connects the reader chosen by the stored type: 0 opens a UHFA100API and 1 connects a
     * UHFSenseAPI, each created once and reused. With no stored address it only shows a pairing
     * message and connects nothing.
     */
    protected void onInitBluetoothRFID() {
        String curMac = Tool.readFromSharedPreferences("blueToothRFIDAddress", "");// 当前绑定mac
        int rfidType = Tool.readFromSharedPreferences("BLUE_TOOTH_RFIDType", 0);
        if (curMac.equalsIgnoreCase("")) {
            AndroidCommonUtil.showMessageVoice("请先配对RFID！", context, false);
            return;
        }
        showCommProgressMissDialog("RFID连接中...");

        if (rfidType == 0) {
            if (uhfa100API == null) {
                uhfa100API = new UHFA100API(this);
            }
            uhfa100API.open();
        } else if (rfidType == 1) {
            if (senseAPI == null) {
                senseAPI = new UHFSenseAPI(this);
            }
            senseAPI.connect();
        }

    }

    //扫描键
    protected void senseKeyClick(Button button) {
        // Only the type 1 reader handles this key; before that reader is created the click is
        // ignored.
        if (senseAPI != null) {
            senseAPI.onKeyClick(button);
        }
    }

    // 同步RFID数据()
    protected void syncRfidData() {
        // The reader type is read from preferences on each call, so type 0 syncs data from the
        // reader while type 1 starts an inventory.
        int rfidType = Tool.readFromSharedPreferences("BLUE_TOOTH_RFIDType", 0);
        if (rfidType == 0) {
            if (uhfa100API != null) {
                uhfa100API.syncData();
            }
        } else if (rfidType == 1) {
            if (senseAPI != null) {
                senseAPI.startInventory();
            }
        }
    }

    /**
     * Type 0 stops the reader; type 1 disconnects and then calls the ecobagSyncComplete hook so
     * the page can close out its sync.
     */
    protected void stopRfid() {
        int rfidType = Tool.readFromSharedPreferences("BLUE_TOOTH_RFIDType", 0);
        if (rfidType == 0) {
            if (uhfa100API != null) {
                uhfa100API.stop();
            }
        } else if (rfidType == 1) {
            if (senseAPI != null) {
                senseAPI.disconnect();
                ecobagSyncComplete();
            }
        }
    }

    /**
     * Hook fed by BtStateChangedReceiver with -1 for adapter off, 0 for on but not connected, and
     * 1 for connected.
     */
    public void btStateChanged(int state) {

    }

    /**
     * Hook called by stopRfid right after a type 1 reader disconnects.
     */
    public void ecobagSyncComplete() {

    }

    public void onClearUI() {

    }

    public void onDeleteData() {

    }

    /**
     * Empty hook; subclasses override it to handle a tag value.
     */
    public void onRfidScanned(String epc) {

    }

    /**
     * Created on demand by onInitBluetoothRFID according to the stored reader type and reused
     * afterwards; closeRfid picks which one to release by that same stored type.
     */
    protected UHFA100API uhfa100API = null;
    protected UHFSenseAPI senseAPI = null;


    /**
     * Must be set by the subclass before interceptResult runs with the old-table flag off; it is
     * used without a null check.
     */
    protected InterceptBll interceptBll;


    /**
     * Must be set by the subclass before the intercept chain reaches interceptFourponeBill, which
     * uses it without a null check.
     */
    protected InterceptFourPoneBll fourPoneBll;

    /**
     * Empty hook for subclasses that exchange data over Bluetooth.
     */
    public void getBluetoothData(HashMap<String, String> map) {

    }

    public void sendBluetoothData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is kept on through the content view here and through the window flag below.
        findViewById(android.R.id.content).setKeepScreenOn(true);
        // className has to be set before onInitBluetoothRing, because isEnableBluetoothRing
        // compares against it.
        className = this.getClass().getSimpleName();

        handler = new Handler();
        // The receiver registered here is unregistered in onDestroy; unregistering a receiver that
        // was never registered throws, so the two calls must stay paired.
        registerBroadcastReceiver();
        onInitBluetoothRing();
        // init runs after the ring connection has already been started.
        init();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // isVary reads tmsBarcodeIsUsed, so that field must be ready by this point.
        isVary();

        // Clears the shared scan gate so this page accepts barcodes; the scan receiver drops every
        // barcode while Common.isScan is true.
        Common.isScan = false;
        Common.isScreenOn = true;
        HiddenNavigation.getInstance().hideNavigationBar(getWindow());
    }

    /**
     * Empty hook called from onCreate for subclass setup.
     */
    public void init() {

    }

    /**
     * One receiver instance handles four actions: adapter state, ACL connect, ACL disconnect and
     * adapter connection state.
     */
    private void registerBroadcastReceiver() {
        IntentFilter btStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter btConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter btDisconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        IntentFilter btCStateFilter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

        mBtReceiver = new BtStateChangedReceiver();
        registerReceiver(mBtReceiver, btStateFilter);
        registerReceiver(mBtReceiver, btConnectedFilter);
        registerReceiver(mBtReceiver, btDisconnectedFilter);
        registerReceiver(mBtReceiver, btCStateFilter);
    }

    private BtStateChangedReceiver mBtReceiver;

    //无线扫描仪
    protected BluetoothRingBll ringBll;

    /**
     * The ring scanner is disabled on these eight pages, matched by simple class name; every other
     * page may use it.
     */
    protected boolean isEnableBluetoothRing() {
        return !("TruckWeightScanActivity".equals(className))
                && !("TransferOutScanWeightActivity".equals(className))
                && !("AircraftWeightScanActivity".equals(className))
                && !("ScanAheadActivity".equals(className))
                && !("ScanBehindActivity".equals(className))
                && !("ScanNoWeightActivity".equals(className))
                && !("TypeCWorkbindScanActivity".equals(className))
                && !("ProblemScanActivity".equals(className));
    }

    //是否出发车拍照
    public boolean isCjt = false;

    //弹窗显示时仍接收出发车扫描的业务
    public boolean isCjtBusiness() {
        // While a CommonDialog is showing, only these pages forward scans, and only while isCjt is
        // true; see the scan receiver at the end of the class.
        return className.equals("UnloadWeighScanActivity") ||
                className.equals("TransferOutScanActivity") ||
                className.equals("CjtStartInterceptScanActivity") ||
                className.equals("AircraftWeightScanActivity") || className.equals("ArrivalInScanActivity") ||
                className.equals("CaclBubbleScanActivity") || className.equals("EcobagSetpackageScanActivity") ||
                className.equals("LoadScan1Activity") || className.equals("PkgCollectScan1Activity") ||
                className.equals("PkgCollectCheckDlScanActivity") || className.equals("PkgCollectCheckNewScanActivity") ||
                className.equals("PkgCollectArrivalScanActivity") || className.equals("RefluxPiecesScanActivity")
                || className.equals("TruckWeightScanActivity") || className.equals("TransferOutScanValueActivity")
                || className.equals("TransferOutBianfenScanActivity");
    }

    //这些页面16号快件不提示

    public boolean noCheckIntercept16() {
        // Pages listed here skip the type 16 repeated-arrival message in both the local
        // delivery-site check and the online result.
        return className.equals("CjtStartInterceptScanActivity") || className.equals("EcobagSetpackageScanActivity")
                || className.equals("PkgCollectArrivalScanActivity");
    }

    //中转出港校验25号快件

    public boolean checksIntercept25() {
        // Only TransferOutScanActivity runs the type 25 lookup in interceptNineBill.
        if (className.equals("TransferOutScanActivity")) {
            return true;
        }
        return false;
    }

    public Handler getHandler() {
        if (handler == null) {
            // The new Handler is built inside a post to tvUploadStatus, so it is created on that
            // view's thread; the field is set only once the posted runnable runs.
            tvUploadStatus.post(new Runnable() {
                @Override
                public void run() {
                    handler = new Handler();
                }
            });
        }
        return handler;
    }

    protected void isVary() {
        try {
            // Permission 2008 decides whether barcode variation is used.
            if (tmsBarcodeIsUsed.getJurisdictionById(2008)) {
                isUsedBarcodeVary = true;
            } else {
                isUsedBarcodeVary = false;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Counts as online only when AppHelper reports status 0; any other value, or an exception,
     * counts as offline and sends interceptResult to the local tables.
     */
    protected boolean isInterceptOnline() {
        boolean ft = false;
        try {
            if (AppHelper.getInterceptStatus() == 0) {
                ft = true;
            }
        } catch (Exception e) {
        }
        return ft;
    }

    public String expYD = "";

    /**
     * Matches "YD" anywhere in the barcode, not only as a prefix, and leaves expYD either "YD" or
     * empty.
     */
    public void getExpYD(String barcode) {
        if (barcode.contains("YD")) {
            expYD = "YD";
        } else {
            expYD = "";
        }
    }

    public String getBarcodeNew(String barcode) {

        // replaceFirst takes a regex, but "YD" has no special characters, so this drops the first
        // YD wherever it is: "1234YD567 " becomes "1234567".
        return barcode.replaceFirst("YD", "").trim();
    }

    /**
     * Four-character batch cut from 18- or 24-character barcodes; other lengths leave its old
     * value in place.
     */
    public String scanBatchNew = "";

    /**
     * Shows the bill number and takes the batch from the barcode with YD removed. Lengths under 13
     * and exactly 15 are shown whole; any other length is cut to its first 13 characters. For
     * length 18 or 24 the batch is characters 13 to 16: "1234567890123ABCD5" shows "1234567890123"
     * and sets scanBatchNew to "ABCD".
     */
    public void initExpYDandBatch(EditText editText, String barCode) {
        String str = getBarcodeNew(barCode);
        if (str.length() < 13) {
            editText.setText(str);
        } else if (str.length() == 15) {
            editText.setText(str);
        } else {
            editText.setText(str.substring(0, 13));
        }
        if (str.length() == 18 || str.length() == 24) {
            scanBatchNew = str.substring(13, 17);
        }
        getExpYD(barCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scan receiver is active only between onResume and onPause, so a page in the
        // background gets no barcodes.
        scan.registerReceiver();
        // Restores the group ID from preferences when the logged-in user has none; an empty saved
        // value leaves it empty, which isGroupidNull then reports.
        if (Common.loginUser.getGroupID() == null || Common.loginUser.getGroupID().equals("")) {
            String teamId = Tool.readFromSharedPreferences("Key_GropId", "");
            Common.loginUser.setGroupID(teamId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scan.unregisterReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // RFID is closed before super.onDestroy and the ring after it; the Bluetooth receiver from
        // onCreate is released last and handler is cleared.
        closeRfid();
        super.onDestroy();
        closeRing();
        unregisterReceiver(mBtReceiver);
        handler = null;
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation instead of finishing directly.
        backPressDialog();
    }

    /**
     * Clearing ringBll makes onInitBluetoothRing build a fresh instance next time.
     */
    protected void closeRing() {
        if (ringBll != null) {
            ringBll.close();
            ringBll = null;
        }
    }

    /**
     * Uses the reader type stored now: type 0 gets stopDestroy and type 1 freeConn. Errors while
     * closing are dropped so onDestroy carries on.
     */
    protected void closeRfid() {
        try {
            int rfidType = Tool.readFromSharedPreferences("BLUE_TOOTH_RFIDType", 0);
            if (rfidType == 0) {
                if (uhfa100API != null) {
                    uhfa100API.stopDestroy();
                }
            } else if (rfidType == 1) {
                if (senseAPI != null) {
                    senseAPI.freeConn();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Ring scans reach onScanned only while isCjt is true; at any other time they are dropped.
     */
    public void onScannedRing(String barcode) {
        if (!isCjt) {
            return;
        }
        onScanned(barcode);
    }

    /**
     * Main hook; receives each barcode the scan receiver or the ring lets through.
     */
    public void onScanned(String barcode) {

    }

    /**
     * Default rejects every barcode; subclasses override it with their own validation.
     */
    public boolean onValidtionScannedBarcode(String barcode) {

        return false;
    }

    /**
     * True when the logged-in user's group ID is null or empty.
     */
    public boolean isGroupidNull() {
        if (Common.loginUser.getGroupID() == null || Common.loginUser.getGroupID().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the bill is non-empty and passes RegexTool.IsValidWaybill; each
     * failure plays a voice message and returns false.
     */
    protected boolean onCheckBillNumNew(String billNum) {
        if (TextUtils.isEmpty(billNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.bill_is_null, context, false);
            return false;
        }
        if (!RegexTool.IsValidWaybill(billNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.bill_format_error, context, false);
            return false;
        }
        return true;
    }

    /**
     * Hook that billMark calls when no mark-check permission applies, so the scan is saved without
     * a request.
     */
    public void onSaveScanData() {

    }

    /**
     * Callback for the intercept chain: isInterceptResult gets "L" plus the intercept type,
     * noInterceptResult gets an empty string. On dialog paths it is called only after the user
     * taps the button.
     */
    public interface InterceptResult {
        void isInterceptResult(String type);

        void noInterceptResult(String type);
    }


    /**
     * Must be set by the subclass before interceptResult or interceptNineBill run; both call it
     * without a null check.
     */
    protected InterceptNewBll interceptNewBll;
    protected TipsBill tipsBill;

    /**
     * Last tip found; shared by the local and online intercept paths and overwritten by each
     * lookup.
     */
    protected TipsEntity tipsEntity;

    /**
     * Offline with Common.intercept_8 set, a hit in the new local table shows its tip or the
     * default dialog; offline without the flag, the old table is checked. Online, a check request
     * is sent. Anything that neither branch catches, including an offline miss, falls through to
     * interceptFourponeBill and from there to interceptNineBill.
     */
    public void interceptResult(final String dataBarcode, final InterceptResult result) {
        boolean intercept18New = Common.intercept_8;
        newEntity = interceptNewBll.getBycode(dataBarcode, "0");
        boolean ft = isInterceptOnline();//联网拦截
        if (!ft && intercept18New && newEntity != null) {
            // Type 22 gets its own quick-intercept sound; all other types share the normal one.
            if (newEntity.getType().equals("22")) {
                MySoundUtil.getMySound(context).playQuickIntercept();
            } else {
                MySoundUtil.getMySound(BaseScanActivity.this).playIntercept();

            }
            // A configured tip replaces the default text; the reported code is "L" plus the row's
            // type, for example "L22".
            tipsEntity = tipsBill.getEntity(newEntity);
            if (tipsEntity != null) {
                CommonDialog.getDefaultOneButton(this, "提示消息", tipsEntity.getTips(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (result != null) {
                            result.isInterceptResult("L" + newEntity.getType());
                        }
                    }
                });
            } else {
                CommonDialog.getDefaultOneButton(this, R.string.intercept_contentNew, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (result != null) {
                            result.isInterceptResult("L" + newEntity.getType());
                        }
                    }
                });
            }

        } else if (!ft && !intercept18New && interceptBll.isInterceptExist(dataBarcode)) {

            // The old table only says whether the bill is listed, so its code is always "L1".
            MySoundUtil.getMySound(BaseScanActivity.this).playIntercept();
            CommonDialog.getDefaultOneButton(this, R.string.intercept_content, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (result != null) {
                        result.isInterceptResult("L1");
                    }
                }
            });

        } else if (ft) {
            // This branch only sends the request; neither callback is called from here.
            pushEventWithProgess(YunDaEventCode.Http_Ljjssjy2,
                    R.string.checking, dataBarcode);
        } else {
            interceptFourponeBill(dataBarcode, result);
        }
    }

    //派送站点拦截
    public void interceptFourponeBill(final String billCode, final InterceptResult result) {
        // Type 7 shows the reason decoded from the row's UDF by getTips and reports "L7" on tap.
        // Type 16 shows a short message and reports "L16" at once, unless the page is in
        // noCheckIntercept16. Every other case moves on to interceptNineBill.
        entityFourPone = fourPoneBll.getByBill(billCode);
        if (entityFourPone != null && entityFourPone.getType().equals("7")) {
            MySoundUtil.getMySound(BaseScanActivity.this).playIntercept();
            CommonDialog.getDefaultOneButton(this, "提示消息", getTips(entityFourPone.getUDF()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (result != null) {
                                result.isInterceptResult("L" + 7);
                            }
                        }
                    });
        } else if (entityFourPone != null && !noCheckIntercept16() && entityFourPone.getType().equals("16")) {
            AndroidCommonUtil.showMessage("此快件多次到达本站点,请单独处理!", context);
            if (result != null) {
                result.isInterceptResult("L" + 16);
            }

        } else {

            interceptNineBill(billCode, result);
        }
    }

    //25号快件触发
    public void interceptNineBill(final String billCode, final InterceptResult result) {
        try {
            // Only pages where checksIntercept25 returns true run the type 25 lookup. Every other
            // outcome, including an exception, ends in noInterceptResult("").
            if (checksIntercept25()) {
                newEntity = interceptNewBll.getBycode(billCode, "1");
                // Only a row of type 25 counts as a hit here, so the tap reports "L25".
                if (newEntity != null && newEntity.getType().equals("25")) {
                    MySoundUtil.getMySound(BaseScanActivity.this).playIntercept();
                    tipsEntity = tipsBill.getEntity(newEntity);
                    if (tipsEntity != null) {
                        CommonDialog.getDefaultOneButton(this, "提示消息", tipsEntity.getTips(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (result != null) {
                                            result.isInterceptResult("L" + newEntity.getType());
                                        }

                                    }
                                });
                    } else {
                        CommonDialog.getDefaultOneButton(this, R.string.intercept_contentNew,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (result != null) {
                                            result.isInterceptResult("L" + newEntity.getType());
                                        }

                                    }
                                });
                    }
                } else {
                    if (result != null) {
                        result.noInterceptResult("");
                    }
                }
            } else {
                if (result != null) {
                    result.noInterceptResult("");
                }
            }
        } catch (Exception e) {
            if (result != null) {
                result.noInterceptResult("");
            }
        }
    }

    /**
     * Reads an online intercept detail of up to four '#'-separated fields, the first being the
     * type. An empty detail or empty first field reports no intercept. Type 12 sets isCjt and
     * reports at once with a dialog whose button does nothing; type 7 and the general case report
     * on tap; type 16 reports at once unless the page skips it.
     */
    public void getCJTresultSuccess(CjtResponseModle responseModle,
                                    final InterceptResult result) {
        String detail = responseModle.getDetail();
        if (TextUtils.isEmpty(detail)) {
            if (result != null) {
                result.noInterceptResult("");
            }
        } else {
            // Limit 4 keeps any '#' after the third separator inside the last field: "7#3#a#b#c"
            // gives "7", "3", "a" and "b#c".
            String[] data = detail.split("#", 4);
            if (data != null && !TextUtils.isEmpty(data[0])) {
                final String finaltype = "L" + data[0];

                // Tip looked up from the whole detail string; only type 12 and the general branch
                // use it.
                tipsEntity = tipsBill.getEntity1(detail);

                if (data[0].equals("12")) {
                    MySoundUtil.getMySound(context).playcjtIntercept();
                    // Turns on departure-vehicle photo mode: ring scans, and scans during dialogs
                    // on isCjtBusiness pages, are accepted until cjtDialogdismiss clears it.
                    isCjt = true;
                    if (tipsEntity != null) {
                        CommonDialog.getDefaultOneButton(context, "提示消息", tipsEntity.getTips(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    } else {
                        CommonDialog.getDefaultOneButton(context, R.string.CJT_intercept,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    }
                    // Reported right away rather than when the dialog button is tapped.
                    if (result != null) {
                        result.isInterceptResult(finaltype);
                    }
                } else if (data[0].equals("7")) {
                    MySoundUtil.getMySound(context).playIntercept();

                    // The second field is the reason code, so "7#3" shows the text for code 3.
                    // With no second field the index fails, the catch keeps tips empty and the
                    // dialog shows no text.
                    String tips = "";
                    try {
                        tips = getTips(data[1]);
                    } catch (Exception e) {

                    }
                    CommonDialog.getDefaultOneButton(context,
                            "提示消息",
                            tips,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (result != null) {
                                        result.isInterceptResult(finaltype);
                                    }
                                }
                            });

                } else if (data[0].equals("16")) {
                    if (result != null) {
                        // Pages in noCheckIntercept16 treat type 16 as no intercept; the others
                        // get the message and "L16".
                        if (!noCheckIntercept16()) {
                            AndroidCommonUtil.showMessage("此快件多次到达本站点,请单独处理!", context);
                            result.isInterceptResult(finaltype);
                        } else {
                            result.noInterceptResult("");
                        }

                    }

                } else {
                    // Every type not handled above lands here, with the quick sound for 22, and
                    // reports "L" plus the type when tapped.
                    if (data[0].equals("22")) {
                        MySoundUtil.getMySound(context).playQuickIntercept();
                    } else {
                        MySoundUtil.getMySound(context).playIntercept();

                    }
                    if (tipsEntity != null) {
                        CommonDialog.getDefaultOneButton(context, "提示消息", tipsEntity.getTips(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (result != null) {
                                            result.isInterceptResult(finaltype);
                                        }
                                    }
                                });
                    } else {
                        CommonDialog.getDefaultOneButton(context, R.string.intercept_contentNew,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (result != null) {
                                            result.isInterceptResult(finaltype);
                                        }
                                    }
                                });
                    }
                }
            } else {
                if (result != null) {
                    result.noInterceptResult("");
                }
            }
        }
    }

    /**
     * Chooses the mark check by code form. Big package labels send type 14 under permission 4066,
     * else type 11 under 4065, so 4066 wins when both are granted; other codes send type 9 under
     * 4064. Without the matching permission the scan is saved at once through onSaveScanData.
     */
    protected void billMark(String billCode) {

        markParamModel.setParam1(billCode);
        if (RegexTool.IsValidBigPkgLabel2(billCode)) {
            if (tmsBarcodeIsUsed.getJurisdictionById(4066)) {//优先级
                markParamModel.setType(14);
                pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking,
                        markParamModel);
            } else if (tmsBarcodeIsUsed
                    .getJurisdictionById(4065)) {//预售
                markParamModel.setType(11);
                pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking,
                        markParamModel);
            } else {
                onSaveScanData();
            }
        } else {
            if (tmsBarcodeIsUsed.getJurisdictionById(4064)) {
                markParamModel.setType(9);
                pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking,
                        markParamModel);
            } else {
                onSaveScanData();
            }
        }
    }

    // 按数值升序排列标记代码，无法解析时视为相等
    private Comparator<String> markCodeComparator() {
        // Orders mark codes by numeric value: comparing "12" with "9" returns 1, so "9" sorts
        // first and the smallest code ends up at index 0.
        return new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                int firstNum;
                int secondNum;
                try {
                    firstNum = Integer.parseInt(first);
                    secondNum = Integer.parseInt(second);
                } catch (Exception e) {
                    return 0;
                }
                if (firstNum > secondNum) {
                    return 1;
                }
                return -1;
            }
        };
    }

    // 显示本地配置的标记提示
    private void showMarkTips(String markCode, String scanType) {
        // Looks up the local tip for a mark code and scan type; tips type "0" shows a short
        // message, any other type a dismissable dialog, and no row shows nothing.
        BillMarkTipsDbModle markTips = markTable.getMarkTips(markCode, scanType);
        if (markTips != null) {
            String tipsType = markTips.getTipsType();
            String tips = markTips.getTips();
            if (tipsType.equals("0")) {
                AndroidCommonUtil.showMessage("" + tips, context);
            } else {
                CommonDialog.getDefaultOneButtonDismiss(context, tips);
            }
        }
    }

    /**
     * Returns true when the reply has code 0 and at least one mark. The smallest code wins: marks
     * "12" and "9" set Msg_Type to "Z9" and show the local tip for "9".
     */
    protected boolean isBillMarkTips(Event event, String scanType) {
        BillMarkNewResponse response = (BillMarkNewResponse) event.getReturnParamAtIndex(0);
        if (response != null && response.getCode() == 0 && response.getData() != null
                && response.getData().getMarkingData() != null
                && response.getData().getMarkingData().size() > 0) {
            // The mark sound plays once and clears Common.isMarkVoice, staying silent until
            // something sets the flag again.
            if (Common.isMarkVoice) {
                Common.isMarkVoice = false;
                MySoundUtil.getMySound(context).billMark();
            }
            List markingData = response.getData().getMarkingData();
            // Sorts the reply's own list in place.
            Collections.sort(markingData, markCodeComparator());
            Msg_Type = "Z" + (String) markingData.get(0);
            showMarkTips((String) markingData.get(0), scanType);
            return true;
        }
        return false;
    }

    /**
     * Data "true" plays the transfer-bag sound, shows the priority-transfer message and sets
     * Msg_Type to "Z11"; any other reply returns false.
     */
    protected boolean isPkgMarkTips(Event event) {
        ResultResponse response = (ResultResponse) event.getReturnParamAtIndex(0);
        if (response != null && !TextUtils.isEmpty(response.getData())
                && response.getData().equals("true")) {
            MySoundUtil.getMySound(context).playTransferbag();
            AndroidCommonUtil.showMessage("优先转,请优先转出", context);
            Msg_Type = "Z11";
            return true;
        }
        return false;
    }

    /**
     * With marks in the reply it works like isBillMarkTips and returns true. Without them,
     * permission 4065 sends a type 11 check for pkgCode and returns false; without that permission
     * it returns true and leaves Msg_Type unchanged.
     */
    protected boolean isPkgPresaleTips(Event event, String scanType, String pkgCode) {
        BillMarkResponse response = (BillMarkResponse) event.getReturnParamAtIndex(0);
        if (response != null && response.getCode() == 0 && response.getData() != null
                && response.getData().size() > 0) {
            List markingData = response.getData();
            Collections.sort(markingData, markCodeComparator());
            Msg_Type = "Z" + (String) markingData.get(0);
            showMarkTips((String) markingData.get(0), scanType);
            return true;
        }
        if (tmsBarcodeIsUsed.getJurisdictionById(4065)) {//预售
            ParamModle paramModle = new ParamModle();
            paramModle.setParam1(pkgCode);
            paramModle.setType(11);
            pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, paramModle);
            return false;
        }
        return true;
    }

    protected void checkEcobagStatus(String ecobagCode) {
        // Sends a type 10 check for the eco bag code with the other parameters empty.
        ParamModle paramModle = new ParamModle(ecobagCode, "", "", 10);
        pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, paramModle);
    }

    /**
     * True only for code 0 with data "1": plays the damage sound and shows that the bag's chip is
     * damaged. Any other reply, or null, returns false.
     */
    protected boolean checkEcobagResult(ResultResponse response) {
        if (response != null && response.getCode() == 0 && !TextUtils.isEmpty(response.getData())
                && response.getData().equals("1")) {
            MySoundUtil.getMySound(context).playEcodamage();
            CommonDialog.getDefaultOneButtonDismiss(context, "该袋芯片损坏,暂停使用!");
            return true;
        }
        return false;
    }

    /**
     * Maps reason codes "1" to "7" to fixed text about the delivery site, and any other code to
     * the general intercepted-please-return message. reason must not be null, since a switch on a
     * String calls its hashCode.
     */
    protected String getTips(String reason) {
        switch (reason) {
            case "1":
                return "派送站点关停";
            case "2":
                return "派送站点受自然灾害影响";
            case "3":
                return "保障国家会议";
            case "4":
                return "保障地区会议";
            case "5":
                return "保障国际会议";
            case "6":
                return "派送站点异常";
            case "7":
                return "派送站点受不可抗力影响";
            default:
                return "该件为拦截件,请退回!";
        }
    }

    /**
     * code must not be null; "1" maps to parameter error, "2" to parse error and anything else to
     * unknown error.
     */
    public String getErrDetial(String code) {
        if (code.equals("1")) {
            return "参数错误";
        } else if (code.equals("2")) {
            return "解析错误";
        }
        return "未知错误";
    }

    /**
     * Ends photo mode and cancels the shared CommonDialog if it is showing, so scans during
     * dialogs stop being forwarded.
     */
    public void cjtDialogdismiss() {
        isCjt = false;
        if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) {
            CommonDialog.dialog.cancel();
        }
    }

    /**
     * 统一对话框
     */
    public void backPressDialog() {

        // Only the positive button finishes the page; any other button leaves it open.
        CommonDialog.getDefaultFocus(context, true, "请确认是否返回主菜单?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                }
            }
        });
    }

    /**
     * Same confirmation text, with the caller deciding what each button does.
     */
    public void backPressDialog(DialogInterface.OnClickListener listener) {
        CommonDialog.getDefaultFocus(context, true, "请确认是否返回主菜单?", listener);
    }

    /**
     * Callback for selectionNumChange: changeNum to take the new batch, noChangeNum to keep the
     * old one.
     */
    public static interface SelectinNumResult {
        public void changeNum();

        public void noChangeNum();
    }

    /**
     * Acts only when afterSelNumber is a valid batch number. An empty current batch accepts it at
     * once and loads its team rows; a different batch asks for confirmation; the same batch does
     * nothing. selectionNumber must not be null.
     */
    public void selectionNumChange(String afterSelNumber, String selectionNumber, final SelectinNumResult result) {
        if (RegexTool.isSectionNum(afterSelNumber)) {
            if (selectionNumber.equals("")) {// 第一次扫描获取批次号
                successSound();
                getFirstTeamList(afterSelNumber);
                result.changeNum();
            } else if (!selectionNumber.equals(afterSelNumber)) {
                errorSoundValid();
                CommonDialog.getDefaultFocus(context, true,
                        getString(R.string.sectionNumber_modify),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    result.changeNum();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    result.noChangeNum();
                                    dialog.dismiss();
                                }
                            }
                        });
                // Hides the soft keyboard while the confirmation dialog is shown.
                InputMethodManagerTool.getInstance(context).hideInputMethod(tvTitle);
            }
        }
    }

    /**
     * teamDBModles holds the rows that scans are counted against; teamDBModlesAll holds the wider
     * set sent on unbind. The getTeamList family replaces both.
     */
    protected List<TeamDBModle> teamDBModles, teamDBModlesAll;
    protected TmsTeamTable teamTable;
    protected TmsUsersProfile usersProfile;
    protected TeamNewAdapter teamNewAdapter;

    /**
     * 刷新网点信息
     *
     * @param selectionNumber
     * @param nextStation
     */
    public void getTeamList(String selectionNumber, String nextStation, String teamType) {
        // Each getTeamList variant fills teamDBModles with a filtered query and teamDBModlesAll
        // with every row for the current scan type.
        teamDBModles = teamTable.findByTeamtype(CurrentScanType, teamType, selectionNumber,
                "", nextStation, 0);
        teamDBModlesAll = teamTable.findByTeamtype(CurrentScanType, 0);
    }

    public void getTeamList(String selectionNumber, String nextStation) {

        teamDBModles = teamTable.findByTeamtypeNew(CurrentScanType,
                selectionNumber, nextStation, 0);
        teamDBModlesAll = teamTable.findByTeamtype(CurrentScanType, 0);
    }

    public void getTeamList1(String selectionNumber) {
        teamDBModles = teamTable.findByTeamtypeNew1(CurrentScanType,
                selectionNumber, 0);
        teamDBModlesAll = teamTable.findByTeamtype(CurrentScanType, 0);
    }

    /**
     * 第一次获取网点信息
     */
    public void getFirstTeamList(String selectionNumber) {
        // Only teamDBModlesAll is set here; teamDBModles keeps its value, and a null teamTable
        // leaves both unchanged.
        if (teamTable != null) {
            teamDBModlesAll = teamTable.findByTeamtype(CurrentScanType,
                    selectionNumber, 0);
        }
    }

    public void getFirstTeamList1(String selectionNumber) {
        if (teamTable != null) {
            teamDBModlesAll = teamTable.findByTeamtype2(CurrentScanType,
                    selectionNumber, 0);
        }
    }

    // 解绑
    public void sendTeamUnbindData() {
        // teamDBModlesAll must already be loaded; an empty list sends nothing, otherwise the
        // request goes out with decState 1 and bype 0.
        if (teamDBModlesAll.size() == 0) {
            return;
        }
        pushEventWithProgess(YunDaEventCode.Http_TeamBind,
                R.string.update, teamDBModlesAll, 1, 0);
    }

    public void sendTeamUnbindData(String selectionNumber, String nextStation, int status) {
        // With no rows for the batch it offers to rebind the previous roster instead of unbinding.
        if (teamDBModlesAll.size() == 0) {//网点批次表是否存在
            teamBindDialog(selectionNumber, "");
            return;
        }
        pushEventWithProgess(YunDaEventCode.Http_TeamBind,
                R.string.update, teamDBModlesAll, 1, status);
    }

    // 解绑
    public void sendTeamUnbindData1(String selectionNumber, int status) {

        // Same as above, using the batch-only rebind dialog.
        if (teamDBModlesAll.size() == 0) {
            teamBindDialog1(selectionNumber);
            return;
        }
        pushEventWithProgess(YunDaEventCode.Http_TeamBind,
                R.string.update, teamDBModlesAll, 1, status);
    }

    /**
     * Stored by sendTeamListBindData so userBindTips can send the bind once the check has
     * answered.
     */
    protected int bindType;
    protected List<TeamDBModle> teamDBModleBinds;


    /**
     * With decState 0 on any page but RefluxPiecesScan, first sends a type 18 check built from the
     * first row's batch and team type plus every member's user number, keeping the list and bype
     * for userBindTips. Otherwise it binds directly. modleList must not be empty on the checked
     * path, because get(0) is read.
     */
    public void sendTeamListBindData(List<TeamDBModle> modleList, int decState, int bype) {
        if (decState == 0 && CurrentScanType != ScanType.RefluxPiecesScan) {
            teamDBModleBinds = modleList;
            bindType = bype;
            List<String> list = new ArrayList<String>();
            for (TeamDBModle models : modleList) {
                list.add(models.getUserNumber());
            }
            ParamModle paramModle = new ParamModle();
            paramModle.setParam1(modleList.get(0).getSelectionNum());
            paramModle
                    .setParm2(modleList.get(0).getTeamType());
            paramModle.setType(18);
            paramModle.setParm4(list);
            // 校验网点是否有绑定
            pushEventWithProgess(YunDaEventCode.Http_CheckParam,
                    R.string.checking, paramModle);
        } else {
            pushEventWithProgess(YunDaEventCode.Http_TeamBind,
                    R.string.update, modleList, decState, bype);
        }
    }

    /**
     * Binding always goes ahead. If members are already bound, the user acknowledges a dialog and
     * the bind carries the returned workman list; if not, it carries null. A failed check shows
     * the server message, or a timeout message when there is no reply, and still binds with null.
     * teamDBModleBinds and bindType must have been set by sendTeamListBindData.
     */
    public void userBindTips(final UserBindStateResponse bindStateResponse) {
        if (bindStateResponse != null && bindStateResponse.getCode() == 0
                && bindStateResponse.getData() != null) {
            if (bindStateResponse.getData().isBindState()) {

                CommonDialog.getDefaultOneButton(context, R.string.tips_userBind,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pushEventWithProgess(YunDaEventCode.Http_TeamBind,
                                        R.string.update, teamDBModleBinds, 0, bindType, bindStateResponse.getData().getWorkmanlist());

                            }
                        });

            } else {
                pushEventWithProgess(YunDaEventCode.Http_TeamBind,
                        R.string.update, teamDBModleBinds, 0, bindType, null);
            }
        } else {
            AndroidCommonUtil.showMessage(bindStateResponse == null ? "校验超时" : "" + bindStateResponse.getMsg(), context);
            pushEventWithProgess(YunDaEventCode.Http_TeamBind,
                    R.string.update, teamDBModleBinds, 0, bindType, null);
        }

    }

    // 绑定
    public void sendTeamListBindData(List<TeamDBModle> modleList,
                                     String departureVoucher) {
        // Builds fresh rows instead of editing the given ones: team type becomes the user's group
        // ID, the departure voucher and bind time are set here and the bag field is cleared.
        List<TeamDBModle> teamModleList = new ArrayList<TeamDBModle>();
        for (TeamDBModle models : modleList) {
            TeamDBModle teamModle = new TeamDBModle();
            teamModle.setScanType(CurrentScanType);
            teamModle.setTeamType(Common.loginUser.getGroupID());
            teamModle.setJob_dtl(models.getJob_dtl());
            teamModle.setJobdtlName(models.getJobdtlName());
            teamModle.setUnloadPlace(models.getUnloadPlace());
            teamModle.setDepartureVoucher(departureVoucher);
            teamModle.setUserNumber(models.getUserNumber());
            teamModle.setName(models.getName());
            teamModle.setNextStation(models.getNextStation());
            teamModle.setStationName(models.getStationName());
            teamModle.setSelectionNum(models.getSelectionNum());
            teamModle.setBagPkg("");
            teamModle.setBindTime(DateUtil.getDateTime(new Date()));
            teamModleList.add(teamModle);
        }
        // 校验网点是否有绑定
        sendTeamListBindData(teamModleList, 0, 2);
    }

    protected List<TeamDBModle> upTeam;

    /**
     * Splits one scanned piece among members sharing a job: each gets 1/n, rounded to one decimal.
     * type 0 adds, type 1 subtracts. Three members on one job each get 0.3, so a count of 2.0
     * becomes 2.3. Results are saved to the team table.
     */
    public void syncTeamData(String selectionNumber, String nextStation, int type) {
        if (teamDBModles == null) {
            return;
        }

        // When subtracting and the first row's next station is not selectionNumber, rows are
        // reloaded with nextStation and selectionNumber in swapped argument positions and only
        // those are reduced; the adapter is not refreshed on this path.
        if (type == 1 && teamDBModles != null && teamDBModles.size() > 0 && !teamDBModles.get(0).getNextStation().equals(selectionNumber)) {
            List<TeamDBModle> teams = teamTable.findByTeamtypeNew(CurrentScanType, nextStation, selectionNumber, 0);
            if (teams == null) {
                return;
            }
            Map<String, List<TeamDBModle>> membersByJob = new HashMap<String, List<TeamDBModle>>();
            for (TeamDBModle model : teams) {
                if (membersByJob.containsKey(model.getJob_dtl())) {
                    List<TeamDBModle> members = membersByJob.get(model.getJob_dtl());
                    members.add(model);
                } else {
                    List<TeamDBModle> members = new ArrayList<TeamDBModle>();
                    members.add(model);
                    membersByJob.put(model.getJob_dtl(), members);
                }
            }

            if (membersByJob.size() > 0) {

                Set<Entry<String, List<TeamDBModle>>> cSets = membersByJob.entrySet();
                Iterator<Entry<String, List<TeamDBModle>>> groups = cSets.iterator();
                try {
                    while (groups.hasNext()) {
                        Entry<String, List<TeamDBModle>> entity = groups.next();
                        List<TeamDBModle> members = entity.getValue();
                        BigDecimal numBD = new BigDecimal(1);
                        // Scale 1, half up: 4 members get 0.3 each, 6 get 0.2, 20 get 0.1 and 21
                        // get 0.0.
                        numBD = numBD.divide(new BigDecimal(members.size()), 1, BigDecimal.ROUND_HALF_UP);
                        for (int i = 0; i < members.size(); i++) {
                            TeamDBModle itModel = members.get(i);
                            BigDecimal scanNum = new BigDecimal(itModel.getScanNum());
                            scanNum = scanNum.subtract(numBD).setScale(1, BigDecimal.ROUND_HALF_UP);
                            itModel.setScanNum(scanNum.toString());
                        }
                    }
                    // Any exception in the loop or the update skips the save.
                    teamTable.UpdateScanNumAndWeight(teams);
                } catch (Exception e) {
                }
            }

        } else {
            Map<String, List<TeamDBModle>> membersByJob = new HashMap<String, List<TeamDBModle>>();
            for (TeamDBModle model : teamDBModles) {
                if (membersByJob.containsKey(model.getJob_dtl())) {
                    List<TeamDBModle> members = membersByJob.get(model.getJob_dtl());
                    members.add(model);
                } else {
                    List<TeamDBModle> members = new ArrayList<TeamDBModle>();
                    members.add(model);
                    membersByJob.put(model.getJob_dtl(), members);
                }

            }
            if (membersByJob.size() > 0) {

                Set<Entry<String, List<TeamDBModle>>> cSets = membersByJob.entrySet();
                Iterator<Entry<String, List<TeamDBModle>>> groups = cSets.iterator();
                try {
                    while (groups.hasNext()) {
                        Entry<String, List<TeamDBModle>> entity = groups.next();
                        List<TeamDBModle> members = entity.getValue();
                        BigDecimal numBD = new BigDecimal(1);
                        numBD = numBD.divide(new BigDecimal(members.size()), 1, BigDecimal.ROUND_HALF_UP);
                        // 覆盖,增加
                        for (int i = 0; i < members.size(); i++) {
                            TeamDBModle itModel = members.get(i);
                            BigDecimal scanNum = new BigDecimal(itModel.getScanNum());
                            // Any type other than 0 or 1 leaves the count unchanged.
                            if (type == 0) {
                                scanNum = scanNum.add(numBD).setScale(1, BigDecimal.ROUND_HALF_UP);
                            } else if (type == 1) {
                                scanNum = scanNum.subtract(numBD).setScale(1, BigDecimal.ROUND_HALF_UP);
                            }
                            itModel.setScanNum(scanNum.toString());
                        }

                    }
                    teamTable.UpdateScanNumAndWeight(teamDBModles);
                    teamNewAdapter.setModleList(teamDBModles);
                } catch (Exception e) {
                }
            }
        }


    }

    /**
     * Same per-job split as syncTeamData, applied to teamDBModles only, then saved and shown in
     * the adapter.
     */
    public void syncTeamData(int type) {
        if (teamDBModles == null) {
            return;
        }
        Map<String, List<TeamDBModle>> dataMap = new HashMap<String, List<TeamDBModle>>();
        for (TeamDBModle model : teamDBModles) {
            if (dataMap.containsKey(model.getJob_dtl())) {
                List<TeamDBModle> members = dataMap.get(model.getJob_dtl());
                members.add(model);
            } else {
                List<TeamDBModle> members = new ArrayList<TeamDBModle>();
                members.add(model);
                dataMap.put(model.getJob_dtl(), members);
            }

        }
        if (dataMap.size() > 0) {

            Set<Entry<String, List<TeamDBModle>>> sets = dataMap.entrySet();
            Iterator<Entry<String, List<TeamDBModle>>> groups = sets.iterator();
            try {
                while (groups.hasNext()) {
                    Entry<String, List<TeamDBModle>> entity = groups.next();
                    List<TeamDBModle> members = entity.getValue();
                    BigDecimal numBD = new BigDecimal(1);
                    numBD = numBD.divide(new BigDecimal(members.size()), 1, BigDecimal.ROUND_HALF_UP);
                    for (int i = 0; i < members.size(); i++) {
                        TeamDBModle itModel = members.get(i);
                        BigDecimal scanNum = new BigDecimal(itModel.getScanNum());
                        if (type == 0) {
                            scanNum = scanNum.add(numBD).setScale(1, BigDecimal.ROUND_HALF_UP);
                        } else if (type == 1) {
                            scanNum = scanNum.subtract(numBD).setScale(1, BigDecimal.ROUND_HALF_UP);
                        }
                        itModel.setScanNum(scanNum.toString());
                    }
                }
                teamTable.UpdateScanNumAndWeight(teamDBModles);
                teamNewAdapter.setModleList(teamDBModles);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Splits weightTotal per job as well as the piece count, both at one decimal: 10.0 over three
     * members adds 3.3 weight and 0.3 count to each.
     */
    public void syncTeamDataWeight(double weightTotal, int type) {
        if (teamDBModles == null) {
            return;
        }
        Map<String, List<TeamDBModle>> dataMap = new HashMap<String, List<TeamDBModle>>();
        for (TeamDBModle model : teamDBModles) {
            if (dataMap.containsKey(model.getJob_dtl())) {
                List<TeamDBModle> members = dataMap.get(model.getJob_dtl());
                members.add(model);
            } else {
                List<TeamDBModle> members = new ArrayList<TeamDBModle>();
                members.add(model);
                dataMap.put(model.getJob_dtl(), members);
            }

        }
        if (dataMap.size() > 0) {
            Set<Entry<String, List<TeamDBModle>>> sets = dataMap.entrySet();
            Iterator<Entry<String, List<TeamDBModle>>> groups = sets.iterator();
            try {
                while (groups.hasNext()) {
                    Entry<String, List<TeamDBModle>> entity = groups.next();
                    List<TeamDBModle> members = entity.getValue();
                    BigDecimal numBD = new BigDecimal(1);
                    // new BigDecimal(double) keeps the double's exact binary value; the divide
                    // below rounds it to one decimal.
                    BigDecimal weightBD = new BigDecimal(weightTotal);
                    BigDecimal jiedanBD = new BigDecimal(members.size());
                    numBD = numBD.divide(jiedanBD, 1, BigDecimal.ROUND_HALF_UP);
                    weightBD = weightBD.divide(jiedanBD, 1, BigDecimal.ROUND_HALF_UP);
                    // 覆盖,增加
                    for (int i = 0; i < members.size(); i++) {
                        TeamDBModle itModel = members.get(i);
                        BigDecimal scanNum = new BigDecimal(itModel.getScanNum());
                        BigDecimal weight = new BigDecimal(itModel.getWeight());
                        if (type == 0) {
                            scanNum = scanNum.add(numBD).setScale(1, BigDecimal.ROUND_HALF_UP);
                            weight = weight.add(weightBD).setScale(1, BigDecimal.ROUND_HALF_UP);
                        } else if (type == 1) {
                            scanNum = scanNum.subtract(numBD).setScale(1, BigDecimal.ROUND_HALF_UP);
                            weight = weight.subtract(weightBD).setScale(1, BigDecimal.ROUND_HALF_UP);
                        }
                        itModel.setScanNum(scanNum.toString());
                        itModel.setWeight(weight.toString());
                    }
                }
                teamTable.UpdateScanNumAndWeight(teamDBModles);
                teamNewAdapter.setModleList(teamDBModles);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Acts only when no team rows are loaded. Finds the last distinct roster for the batch, resets
     * its unbind type in the table, then after 20 ms asks whether to rebind it. On yes, counts and
     * weight are zeroed, bind time set to now, and the rows go through sendTeamListBindData with
     * bype 3.
     */
    public void teamBindDialog(final String selectionNumber,
                               final String nextStation) {
        if (teamDBModles == null || teamDBModles.size() == 0) {
            final List<TeamDBModle> dbModleList = teamTable.findDistinctByTeamtypeNew(
                    CurrentScanType, selectionNumber, "", 1, 1);
            if (dbModleList == null || dbModleList.size() <= 0) {
                return;
            }
            teamTable.UpdateUnbingType(dbModleList, 0);
            // The prompt is posted with a 20 ms delay through tvUploadStatus rather than shown
            // inline.
            tvUploadStatus.postDelayed(new Runnable() {


                @Override
                public void run() {
                    CommonDialog.getDefaultFocus(context, true, "是否一键绑定上一次排班人员信息?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        for (TeamDBModle models : dbModleList) {
                                            models.setStatus(0);
                                            models.setScanNum("0");
                                            models.setWeight("0.0");
                                            models.setUnBingType(0);
                                            models.setBindTime(DateUtil.getDateTime(new Date()));

                                        }
                                        sendTeamListBindData(dbModleList, 0, 3);
                                    }
                                }
                            });
                }
            }, 20);
        }

    }

    /**
     * Same flow as teamBindDialog, using the batch-only roster query.
     */
    public void teamBindDialog1(final String selectionNumber) {
        if (teamDBModles == null || teamDBModles.size() == 0) {
            final List<TeamDBModle> dbModleList = teamTable.findDistinctByTeamtypeNew1(
                    CurrentScanType, selectionNumber, 1, 1);
            if (dbModleList == null || dbModleList.size() <= 0) {
                return;
            }
            teamTable.UpdateUnbingType(dbModleList, 0);
            tvUploadStatus.postDelayed(new Runnable() {


                @Override
                public void run() {
                    CommonDialog.getDefaultFocus(context, true, "是否一键绑定上一次排班人员信息?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        for (TeamDBModle models : dbModleList) {
                                            models.setStatus(0);
                                            models.setScanNum("0");
                                            models.setWeight("0.0");
                                            models.setUnBingType(0);
                                            models.setBindTime(DateUtil.getDateTime(new Date()));
                                        }
                                        sendTeamListBindData(dbModleList, 0, 3);
                                    }
                                }
                            });
                }
            }, 20);
        }

    }

    /**
     * Same prompt as teamBindDialog, but on yes the rows are inserted into the local table instead
     * of sent, the team list is reloaded and shown, and the spinner moves to position 1.
     */
    public void teamBindPkgAutoDialog(final String selectionNumber, final Spinner spinner) {
        if (teamDBModles == null || teamDBModles.size() == 0) {
            final List<TeamDBModle> dbModleList = teamTable.findDistinctByTeamtypeNew(
                    CurrentScanType, selectionNumber, "", 1, 1);
            if (dbModleList == null || dbModleList.size() <= 0) {
                return;
            }
            teamTable.UpdateUnbingType(dbModleList, 0);
            tvUploadStatus.postDelayed(new Runnable() {


                @Override
                public void run() {
                    CommonDialog.getDefaultFocus(context, true, "是否一键绑定上一次排班人员信息?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        for (TeamDBModle models : dbModleList) {
                                            models.setStatus(0);
                                            models.setScanNum("0");
                                            models.setWeight("0.0");
                                            models.setUnBingType(0);
                                            models.setBindTime(DateUtil.getDateTime(new Date()));
                                        }
                                        teamTable.insert(dbModleList);
                                        getTeamList(selectionNumber, "");
                                        teamNewAdapter.setModleList(teamDBModles);
                                        spinner.setSelection(1);
                                    }
                                }
                            });
                }
            }, 20);
        }

    }

    /**
     * 获得线路
     */
    public String getLine(String lineName) {
        // Upper-cases and removes every "XT": "xt105 " becomes "105".
        return lineName.toUpperCase().replace("XT", "").trim();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    // 扫描广播
    protected SelderixScanTestUtil scan = new SelderixScanTestUtil(this, true,
            new SelderixScanTestUtil.ScanInterface() {
                @Override
                public void onScanned(String barcode) {
                    // The barcode is trimmed before any check, so surrounding spaces never reach
                    // onScanned.
                    barcode = barcode.trim();
                    // With a CommonDialog open, scans pass only on isCjtBusiness pages while isCjt
                    // is set; with no dialog every page gets them. Both paths drop scans while
                    // Common.isScan is true.
                    if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) {
                        if (isCjtBusiness()) {//出发车拍照
                            if (!Common.isScan && isCjt) {
                                BaseScanActivity.this.onScanned(barcode);
                            }
                        }
                    } else {
                        if (!Common.isScan) {

                            BaseScanActivity.this.onScanned(barcode);
                        }
                    }

                }
            });

    /**
     * Mark result of the last scan, "Z" plus the mark code, set by the mark checks; starts empty.
     */
    protected String Msg_Type = "";

    // 蓝牙状态：-1 关闭，0 断开，1 连接
    class BtStateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Adapter off or turning off gives -1, on or turning on gives 0 until a connection
            // event, ACL connect or a connecting or connected state gives 1, and disconnect events
            // give 0.
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, which matches no adapter state, so nothing is
                    // reported.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                        btStateChanged(-1);
                    } else if (state == BluetoothAdapter.STATE_TURNING_ON || state == BluetoothAdapter.STATE_ON) {
                        btStateChanged(0);
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    btStateChanged(1);
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    // A missing extra reads as -1, which matches none of the four connection
                    // states, so nothing is reported.
                    int connState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                    if (connState == BluetoothAdapter.STATE_CONNECTING || connState == BluetoothAdapter.STATE_CONNECTED) {
                        btStateChanged(1);
                    } else if (connState == BluetoothAdapter.STATE_DISCONNECTED
                            || connState == BluetoothAdapter.STATE_DISCONNECTING) {
                        btStateChanged(0);
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    btStateChanged(0);
                    break;
                default:
                    break;
            }
        }
    }

}
