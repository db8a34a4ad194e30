/*
 * Runs an air-freight weighing scan screen. The operator enters a start site and a destination
 * site, and each is checked against the local company list. Bills are then scanned or typed,
 * weighed, checked against the disabled and distributed barcode tables, passed through the
 * inherited intercept check and stored as ScanDataDbModel rows. Scanner input arrives through
 * onScanned and the Enter key through dispatchKeyEvent, and both reach add, which runs checkAll, a
 * duplicate check, onCheckWeight, vary, interceptBillNum and then onSaveScanData. An optional
 * section number and a list of bound user accounts are kept in step with the server by
 * Http_Userbind_Updata events, whose replies onEventRunEnd applies. Fields such as mWeight,
 * UDF_02, Msg_Type and scanBatchNew carry state between these steps, so a bill must pass checkAll
 * before it is saved.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.activity.setting.MatchBluetoothActivity;
import com.selderix.yundainside.bll.BarcodeDisableBLL;
import com.selderix.yundainside.bll.BarcodeDistributeBLL;
import com.selderix.yundainside.bll.BluetoothBll2;
import com.selderix.yundainside.bll.BluetoothRingBll;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ErCompBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.SiteIsDistributionBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.BarcodeDisableModel;
import com.selderix.yundainside.model.db.BarcodeDistributeDBModel;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.ListEdittext;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;
import com.yd.scan.api.proto.dto.ComResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The xUtils ContentView annotation inflates activity_aircraftweightscan, and each ViewInject
 * field is bound from that layout. Code in init and later relies on those fields being set.
 */
@ContentView(R.layout.activity_aircraftweightscan)
public class AircraftWeightScanActivity extends BaseScanActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Accounts currently bound to the section number, each held as the ScanDataDbModel that was
     * sent when binding. The same list object is handed to etUserbind in init, and it is changed
     * only after the server answers.
     */
    private java.util.List<ScanDataDbModel> dbModelList;
    @ViewInject(R.id.des_siteId)
    private EditText des_siteId;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    @ViewInject(R.id.des_siteName)
    private TextView des_siteName;
    @ViewInject(R.id.spnType)
    private Spinner spnType;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    /**
     * Count of rows saved on this screen, shown in tvCount. It goes up on each successful insert
     * and down on each successful delete.
     */
    private int scanCount;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.weight)
    private TextView weight;

    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    @ViewInject(R.id.cb_isBind)
    private CheckBox cbisBind;
    @ViewInject(R.id.etUserbind)
    private ListEdittext etUserbind;

    /**
     * Reason code taken from the type spinner, stored one-based. It stays -1 until the spinner
     * reports a selection and is saved as text, for example "-1" or "1".
     */
    private int spnTypeVlue = -1;
    private String scanBatch = "";
    /**
     * Weight of the current bill. checkAll reads it from the weight view, and onClearUI resets it
     * to 0 after a save.
     */
    private Double mWeight = 0.0;
    /**
     * Verification tag that vary sets before every save and onSaveScanData writes into WORKGK.
     */
    private String UDF_02 = "";

    /**
     * Written by StartSiteIDLockTextWatcher: true when the start site is in the distribution
     * table, false when the operator accepts a site that is not.
     */
    private boolean isVary = false; //验货
    /**
     * Pending bind request, kept in a field so that onEventRunEnd can add it to dbModelList once a
     * type 1 request comes back with code 0.
     */
    private ScanDataDbModel data3;
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    private SiteIsDistributionBLL siteIsDistributionBLL = new SiteIsDistributionBLL();  //配载
    private BarcodeDistributeBLL barcodeDistributeBLL = new BarcodeDistributeBLL();  //分拣号
    private BarcodeDisableBLL disableBLL = new BarcodeDisableBLL();  //禁用
    /**
     * Scale connection. It is created only when the scale is enabled and a MAC is saved, and it is
     * closed in onDestroy.
     */
    private BluetoothBll2 blueTooth;
    private StartSiteIDLockTextWatcher startSiteIDWatcher;
    private DestSiteIDLockTextWatcher destSiteIDWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the later steps because saves, duplicate checks, deletes and bind requests
        // all read CurrentScanType.
        CurrentScanType = ScanType.AirWeightScan;
        setTitle(getString(R.string.AirWeight, Common.loginUser.getUserName()));
        // Registers this activity for the results of the two network events that onEventRunEnd
        // handles.
        onInitEventEndListener();
        onInitBluetooth();
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        ListenerTool.focusNoVoice(context, etSectionNumber);

        // The list must exist before etUserbind receives it and before any Enter press can reach
        // sendUserbindData.
        dbModelList = new ArrayList<>();
        etUserbind.setList(dbModelList);
        etUserbind.setmContext(AircraftWeightScanActivity.this);
        // Tapping an entry in the popup sends an unbind request for that one account. The entry is
        // removed locally only after the server accepts it.
        etUserbind.setListPosition(new ListEdittext.ClickPopuListPosition() {
            @Override
            public void clickposition(int position) {
                sendUserUnbindOnelistData(position);
            }
        });
        // References to both site watchers are kept so dispatchKeyEvent can rerun their
        // afterTextChanged when Enter is pressed.
        this.startSiteIDWatcher = new StartSiteIDLockTextWatcher();
        this.etSiteNum.addTextChangedListener(startSiteIDWatcher);
        this.destSiteIDWatcher = new DestSiteIDLockTextWatcher();
        this.des_siteId.addTextChangedListener(destSiteIDWatcher);
        // Any edit to the bill number clears the batch number and waybill type held for the
        // earlier bill, so they are not saved with a different number.
        this.etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions start at 0, so the stored code is one higher: the first entry
                // gives 1.
                spnTypeVlue = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The section check runs only when exactly two characters are present. For
                // example, typing "0" and then "05" calls selection once, with "05".
                String selectionNumber = etSectionNumber.getText().toString().trim();
                if (selectionNumber.length() == 2) {
                    selection(selectionNumber);
                }
            }
        });
        // Both check boxes share onCheckedChanged, which tells them apart by view id.
        cbCheckSection.setOnCheckedChangeListener(this);
        cbisBind.setOnCheckedChangeListener(this);

        // These helpers are inherited fields. They are created here, before any scan can reach the
        // intercept step.
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll = new InterceptFourPoneBll();
    }

    private void onInitTitlesListView() {
        java.util.List<TitlesListView.Title> titles = new java.util.LinkedList<>();
        // Columns are the bill at width 130, the weight at width 80, and the destination, which
        // takes the remaining space with weight 1. onSaveScanData fills them in this order, and
        // onDeleteData reads the bill back as column 0.
        titles.add(new TitlesListView.Title(getString(R.string.Disboard_OrderNum), 130, 0f));    //单号
        titles.add(new TitlesListView.Title(getString(R.string.TruckWeight_Weight_), 80, 0f));  //重量
        titles.add(new TitlesListView.Title(getString(R.string.AirWeight_Target_), 0, 1f));    //目的站点

        tlv.setTitles(titles);
    }

    private void onInitBluetooth() {
        // Settings are stored as strings, and "1" means the scale is enabled. A missing key
        // defaults to "0", so an unset scale leads to the dialog branch.
        String Key_BluetoothIsOpen = Tool.readFromSharedPreferences("Key_BluetoothIsOpen", "0");
        String Key_BluetoothMac = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
        if ("1".equals(Key_BluetoothIsOpen)) {
            if (Key_BluetoothMac.isEmpty()) {
                AndroidCommonUtil.showMessageVoice("请先配对蓝牙电子秤！", context, false);
            } else {
                if (blueTooth == null) {
                    // The scale helper receives the weight view and handler1. handler1 connects
                    // the ring scanner on any message it receives.
                    blueTooth = new BluetoothBll2(this, weight, handler1);
                }
                showCommProgressDialog("蓝牙秤连接中...");
                blueTooth.open();
            }
        } else {
            // With the scale off, the positive button opens pairing and closes this screen. The
            // negative button stays here and goes straight to the ring scanner connection.
            CommonDialog.getDefault(context, R.string.Tips_BlueTooth_Is_Close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        MatchBluetoothActivity.launch(AircraftWeightScanActivity.this);
                        finish();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        CommonDialog.dialog.dismiss();
                        connectionRing();

                    }
                }
            });
        }
    }

    /**
     * Any message, whatever its what value, triggers connectionRing.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            connectionRing();
        }
    };

    /**
     * Follows the same pattern as the scale. The ring scanner connects only when its setting is
     * "1" and a MAC is saved. A missing MAC shows a message, and a disabled setting does nothing.
     */
    public void connectionRing() {

        String Key_BluetoothRingIsOpen = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");
        String Key_BluetoothRingMac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
        if ("1".equals(Key_BluetoothRingIsOpen)) {
            if (TextUtils.isEmpty(Key_BluetoothRingMac)) {
                AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！", context, false);
            } else {
                // An existing helper is reused, so repeated calls reopen the same instance.
                if (ringBll == null) {
                    ringBll = new BluetoothRingBll(this);
                }
                showCommProgressDialog("无线扫描仪连接中...");
                ringBll.open();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (blueTooth != null) {
            blueTooth.close();
        }
        // Dismisses any connection progress dialog still showing before the activity is torn down.
        dismissCommonProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_Userbind_Updata, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
    }

    //把用户账号绑定
    private void sendUserbindData() {
        // Rules are checked in order: at most 20 bound accounts, a valid section number, then a
        // non-empty account. A request is built only when all three pass.
        if (dbModelList != null && dbModelList.size() >= 20) {
            AndroidCommonUtil.showMessageVoice(R.string.userBindLimit, this, false);
        } else if (!RegexTool.isSectionNum(etSectionNumber.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, this, false);
        } else if (TextUtils.isEmpty(etUserbind.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.userBindEmpty, AircraftWeightScanActivity.this, false);
        } else {
            // Kept in a field rather than a local because the account joins dbModelList only after
            // the server confirms it.
            data3 = new ScanDataDbModel();
            data3.setScanType(ScanType.Userbind); //绑定ID固定为889
            data3.setScanSite(Common.loginUser.getSiteID());
            data3.setScanUser(Common.loginUser.getUserID());
            data3.setBusinessMan(etUserbind.getText().toString().trim());
            data3.setScanTime(DateUtil.getDateTime(new Date()));
            data3.setWORKGRP(Common.loginUser.getGroupID());
            data3.setUdf_04(etSectionNumber.getText().toString().trim());
            // CMTID records which scan screen the binding came from.
            data3.setCMTID(CurrentScanType);
            // The request is sent only when the loop reaches the last entry without a match. For
            // example, with A and B bound, entering C sends after comparing B, while entering A
            // stops at the first entry with the already-bound message.
            if (dbModelList.size() != 0) {
                for (int i = 0; i < dbModelList.size(); i++) {
                    if (dbModelList.get(i).getBusinessMan().equals(etUserbind.getText().toString().trim())) {
                        AndroidCommonUtil.showMessageVoice(R.string.userBinIsBinding, AircraftWeightScanActivity.this, false);
                        break;
                    } else {
                        if (i == dbModelList.size() - 1) {
                            List list = new ArrayList();
                            list.add(data3);
                            // Type 1 tells onEventRunEnd to add data3 on success; -1 means no list
                            // position.
                            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 1, -1);
                        }
                    }
                }
            } else {
                List list = new ArrayList();
                list.add(data3);
                // With no accounts bound there is nothing to compare, so the type 1 request goes
                // out directly.
                pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 1, -1);
            }
        }

    }

    private String oldSelectionNumber = ""; //用来保存旧的集包号

    //判断段号是否还是第一次
    public void selection(String selectionNum) {
        // The callbacks decide the outcome. changeNum stores the new number as current and unbinds
        // every account. noChangeNum puts the old number back into the field.
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNum;
                sendUserUnbindData();
            }

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });

    }

    //切换集包号的时候发送解绑申请
    private void sendUserUnbindData() {
        // Nothing is sent for an empty list. Type 3 makes onEventRunEnd clear the whole list on
        // success.
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 3, -1);
        }
    }

    //返回键 判断发送解绑
    public void onBackpresse() {
        // With accounts bound, leaving waits for the type 4 reply, after which onEventRunEnd
        // clears the list and finishes. With none bound, the screen closes at once.
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 4, -1);
        } else {
            finish();
        }
    }

    //解绑列表
    private void sendUserUnbindOnelistData(int position) {
        // Type 2 carries the position so onEventRunEnd can remove the same index after success.
        ScanDataDbModel data = dbModelList.get(position);
        List list = new ArrayList<>();
        list.add(data);
        pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 2, position);
    }

    //多选框
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_checkSection:
                // Checking unlocks the section field and the bind box. Unchecking locks both and
                // unchecks the bind box, which, if it was checked, runs the cb_isBind branch and
                // unbinds all accounts. Focus then moves to the start site.
                if (isChecked) {
                    etSectionNumber.setEnabled(true);
                    cbisBind.setEnabled(true);
                    ListenerTool.focusNoVoice(this, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etSectionNumber.setEnabled(false);
                    cbisBind.setEnabled(false);
                    cbisBind.setChecked(false);
                    etSectionNumber.setFocusableInTouchMode(false);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(this, etSiteNum);
                }
                // Clearing both the field and oldSelectionNumber makes the next section number
                // entered count as new.
                etSectionNumber.setText("");
                oldSelectionNumber = "";
                break;
            case R.id.cb_isBind:
                if (isChecked) {
                    etUserbind.setEnabled(true);
                    ListenerTool.focusNoVoice(this, etUserbind);
                    etUserbind.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etUserbind.setEnabled(false);
                    etUserbind.setFocusableInTouchMode(false);
                    etUserbind.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(this, etSiteNum);
                    // Turning binding off unbinds every account currently bound.
                    sendUserUnbindData();
                }
                etUserbind.setText("");
                break;
        }
    }

    @Override
    public void onEventRunEnd(Event e) {
        // Dismissed first so the progress dialog is hidden whatever the event outcome.
        dismissCommonProgressDialog();
        if (e.isSuccess()) {
            final int id = e.getEventCode();
            if (id == YunDaEventCode.Http_Userbind_Updata) {
                // Return values are read by position: 0 is the server response, 1 is the request
                // type passed to pushEventWithProgess, and 2 is the list position or -1.
                ComResp.Response successBody = (ComResp.Response) e.getReturnParamAtIndex(0);
                int type = (int) e.getReturnParamAtIndex(1);
                int intposition = (int) e.getReturnParamAtIndex(2);
                if (successBody != null) {
                    // Only a code of 0 changes dbModelList: type 1 adds the pending account, type
                    // 2 removes the entry at the position, and type 3 clears everything.
                    if (successBody.getCode() == 0) {
                        if (type == 1) {
                            dbModelList.add(data3);
                            etUserbind.setText("");
                        } else if (type == 2) {
                            dbModelList.remove(intposition);
                        } else if (type == 3) {
                            dbModelList.clear();
                        }
                        AndroidCommonUtil.showMessageVoice(R.string.userBindSuccess, AircraftWeightScanActivity.this, true);
                    } else {
                        AndroidCommonUtil.showMessageVoice(R.string.userBindFault, AircraftWeightScanActivity.this, false);
                    }
                } else {
                    AndroidCommonUtil.showMessageVoice(R.string.userBindFault, AircraftWeightScanActivity.this, false);
                }
                // Type 4 is the unbind sent when leaving. The list is cleared and the screen
                // closed after any reply, whatever the response code.
                if (type == 4) {
                    dbModelList.clear();
                    finish();
                }
            }
            // Every branch ends in onSaveScanData, so a failed or timed-out check still saves the
            // bill. Only a result of "0" can set Msg_Type to an intercepted bill. Otherwise
            // Msg_Type keeps the empty value interceptBillNum set before the check.
            if (id == YunDaEventCode.Http_Ljjssjy2) {
                CjtResponseModle model = (CjtResponseModle) e.getReturnParamAtIndex(0);
                // A missing model or any status other than "ok" gets the timeout message, and the
                // bill is saved anyway.
                if (model == null || !model.getSt().equals("ok")) {
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                    onSaveScanData();
                } else if (model.getResult().equals("0")) {
                    getCJTresultSuccess(model, new InterceptResult() {
                        @Override
                        public void isInterceptResult(String hawb) {
                            Msg_Type = hawb;    //拦截成功
                            onSaveScanData();
                        }

                        @Override
                        public void noInterceptResult(String hawb) {
                            Msg_Type = "";    //没有拦截成功
                            onSaveScanData();
                        }
                    });
                } else {
                    AndroidCommonUtil.showMessage(getErrDetial("" + model.getDetail()), context);
                    onSaveScanData();
                }
            }
        }
        // The base handling runs after this screen has updated its list or saved the bill.
        super.onEventRunEnd(e);
    }

    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    @Override
    public void onClick(View v) {
        // Views are compared by identity with the injected fields. The xUtils OnClick annotation
        // routes these three buttons here.
        if (v == btnAdd) {
            add();
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnBack) {
            // Back goes through the confirm dialog in onBackPressed rather than finishing
            // directly.
            onBackPressed();
        }
    }

    @Override
    public void onScanned(String barcode) {
        onValidtionScannedBarcode(barcode);
    }

    @Override
    public boolean onValidtionScannedBarcode(String billNumber) {
        // Hides the keyboard so the next step is driven by the scanned value.
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        // Recognition order matters. A section number is tried first, and only while the section
        // box is checked. Next comes a site ID for the focused start field, then any other site ID
        // as the destination, and last a waybill. Only a waybill returns true.
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(billNumber)) {
            etSectionNumber.setText(billNumber);
            // A one-character section number is checked here. A two-character one is checked by
            // the etSectionNumber watcher, which setText has just fired.
            if (billNumber.length() == 1) {
                selection(billNumber);
            }
            ListenerTool.focusNoVoice(context, etSiteNum);
            return false;
        }

        // A site ID scanned while the start field has focus goes there, and the start watcher
        // looks it up once six characters are in.
        if (etSiteNum.isFocused() && RegexTool.IsValidSiteID(billNumber)) {
            Tool.setVibrate(context);
            etSiteNum.setText(billNumber);
            return false;
        }

        // Any other site ID is taken as the destination, but only once a start site is entered.
        // For example, scanning a site ID with an empty start field just shows a message.
        if (RegexTool.IsValidSiteID(billNumber)) {
            if (TextUtils.isEmpty(etSiteNum.getText().toString().trim())) {
                AndroidCommonUtil.showMessageVoice("请输入有效的始发站", context, false);
            } else {
                Tool.setVibrate(context);
                des_siteId.setText(billNumber);
            }
            return false;
        }

        // initExpYDandBatch prepares the bill field and its batch and type values before add
        // validates and saves the bill.
        if (RegexTool.IsValidWaybill(billNumber)) {
            initExpYDandBatch(etBillNum, billNumber);
            add();
            return true;
        }

        // Unrecognised input only plays the error sound.
        errorSoundValid();
        return false;
    }

    public void add() {
        cjtDialogdismiss();
        String billNumber = etBillNum.getText().toString().trim();
        // checkAll also loads mWeight from the weight view, so onCheckWeight sees the current
        // reading. A bill already saved under this scan type goes to the delete prompt instead of
        // a second save.
        if (checkAll()) {
            if (scanDataBLL.isScanned(CurrentScanType, billNumber)) {
                onCheckBillIsScanned(billNumber);
            } else {
                onCheckWeight(mWeight);
            }
        }
    }

    /**
     * Offers to delete the earlier record. Yes deletes it from the database and its row from the
     * list, lowering the count only when the row was found (index not -1). No clears the bill
     * field for a new scan. The current scan is not saved in either case.
     */
    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        int index = tlv.remove(hawb, 0);
                        if (index != -1) {
                            tvCount.setText((--scanCount) + "");
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }
            }
        });
    }

    /**
     * Zero or a negative weight stops with a message. A weight above Common.WeightThresholdValue
     * needs confirmation: with a threshold of 50, a reading of 60 shows the dialog and only yes
     * continues. Any other weight goes straight to vary.
     */
    public void onCheckWeight(Double weight6) {
        if (weight6 <= 0) {
            ListenerTool.focusVoice(context, etBillNum, false);
            AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
        } else if (weight6 > Common.WeightThresholdValue) {
            ListenerTool.focusVoice(context, etBillNum, false);
            CommonDialog.getDefault(context, getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // vary runs from a 10 ms delayed post on the handler, after this click
                        // callback has returned.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vary();
                            }
                        }, 10);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        etBillNum.setText("");
                        etBillNum.requestFocus();
                    }
                }
            });
        } else {
            vary();
        }
    }

    //验货
    public void vary() {
        final String billNo = etBillNum.getText().toString().trim();
        // Only the first row of each lookup is used. When isUsedBarcodeVary is on, the
        // distribution lookup sets UDF_02: zzjy1 when the bill is within its validity time, zzjy3
        // when it is past its end time, and zzjy2 when no record exists. The last two still save
        // once the operator acknowledges.
        List<BarcodeDistributeDBModel> barcodeDistributeModel = barcodeDistributeBLL.getDataBetween(billNo);
        List<BarcodeDisableModel> disableModel = disableBLL.getDataBetween(billNo);
        // A disabled barcode with status "1" blocks the bill outright: error sound, bill cleared,
        // nothing saved.
        if (disableModel.size() > 0 && disableModel.get(0).getStatus().equals("1")) {
            MySoundUtil.getMySound(AircraftWeightScanActivity.this).playfault();
            etBillNum.setText("");
            CommonDialog.getDefaultOneButtonDismiss(context, R.string.barcodeDisable_reming);
        } else if (barcodeDistributeModel.size() > 0 && isUsedBarcodeVary) {
            //判断时间是否是过期
            long endtime = DateUtil.parseDate(barcodeDistributeModel.get(0).getEndTime()).getTime();
            long nowDate = new Date().getTime();
            // Expired when the current time is past the end time. For example, an end time one
            // minute ago gives a positive difference and the expired branch.
            if (nowDate - endtime > 0) {
                MySoundUtil.getMySound(AircraftWeightScanActivity.this).playfault();
                CommonDialog.getDefaultOneButton(context, R.string.Tips_Verify_Barcode_Lose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UDF_02 = "zzjy3";
                                interceptBillNum(billNo);
                            }
                        }, 5);
                    }
                });
            } else {
                UDF_02 = "zzjy1";
                interceptBillNum(billNo);
            }
        } else if (isUsedBarcodeVary) {
            MySoundUtil.getMySound(AircraftWeightScanActivity.this).playfault();
            CommonDialog.getDefaultOneButton(context, R.string.Tips_Verify_Barcode_Not, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UDF_02 = "zzjy2";
                            interceptBillNum(billNo);
                        }
                    }, 5);
                }
            });
        } else {
            // With verification off the tag is empty.
            UDF_02 = "";
            interceptBillNum(billNo);
        }
    }

    //验货状态
    public void interceptBillNum(String billNo) {
        // Reset before the intercept check so a value from the previous bill cannot carry over.
        Msg_Type = ""; // 初始化为空
        // Focus moves to the count view, away from the bill field, while the check runs.
        ListenerTool.focusNoVoice1(tvCount);
        // Both outcomes save the bill; only the Msg_Type value differs.
        interceptResult(billNo, new InterceptResult() {
            @Override
            public void isInterceptResult(String hawb) {
                Msg_Type = hawb;    //拦截成功
                onSaveScanData();
            }

            @Override
            public void noInterceptResult(String hawb) {
                Msg_Type = "";    //没有拦截成功
                onSaveScanData();
            }
        });
    }


    @Override
    public void onSaveScanData() {
        // The list shows at most autoUploadNumber rows, 30 if unset. When it is full, the last row
        // is removed before the new one is added, which trims the display only and not the
        // database. A setting that is not a number makes parseInt throw NumberFormatException.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }

        // Values are read from the fields at save time, so whatever the fields hold now is what
        // gets stored.
        String billNumber = etBillNum.getText().toString().trim();
        String startSite = etSiteNum.getText().toString().trim();
        String destSite = des_siteId.getText().toString().trim();
        String selectionNum = etSectionNumber.getText().toString().trim();

        ScanDataDbModel dbModel = new ScanDataDbModel();
        dbModel.setScanType(CurrentScanType); //扫描类型
        dbModel.setScanSite(Common.loginUser.getSiteID()); //当前站点
        dbModel.setScanUser(Common.loginUser.getUserID());//当前用户
        dbModel.setProdType(expYD); //运单类型
        dbModel.setScanTime(DateUtil.getDateTime(new Date()));//当前系统时间
        dbModel.setScanHawb(billNumber);//运单号
        dbModel.setScanBatch(scanBatchNew);//运单批次号
        dbModel.setPriorSiteID(startSite); //始发站
        dbModel.setNextSiteID(destSite);  //目的站
        dbModel.setWeight(mWeight);
        dbModel.setReasonCode(spnTypeVlue + "");
        dbModel.setWORKGRP(Common.loginUser.getGroupID());   //二级部门
        dbModel.setWORKGK(UDF_02); //默认为空,zzjy1(单号在有效期之内)zzjy2(查无此单号)zzjy3(单号已经过期)
        // Holds the intercepted bill number when the intercept check hit, and is empty otherwise.
        dbModel.setMessageType(Msg_Type);
        dbModel.setUdf_04(selectionNum);
        // Only a successful insert raises the count, adds the list row and clears the form. On
        // failure the bill stays in the field and an error dialog is shown.
        if (scanDataBLL.insert(dbModel)) {
            playScanSoundAndVibrage(billNumber);
            tvCount.setText((++scanCount) + "");
            tlv.addRecord(new CommonBindColumn(billNumber, mWeight + "", destSite));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        // Sites, section number and accounts are kept for the next bill; only the bill and weight
        // are reset.
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
        mWeight = Double.valueOf(0);
    }

    @Override
    public void onDeleteData() {
        // -1 means no row is chosen. The upper bound rejects a choice left over after rows were
        // removed.
        final int position = tlv.getChoicePostion();
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }

        final CommonBindColumn bindColumn = (CommonBindColumn) tlv.getItemAtPosition(position);
        // Column 0 is the bill number, matching the order set in onInitTitlesListView.
        final String hawb = bindColumn.getAtIndex(0);
        //提示：是否删除
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The database delete is keyed by scan type and bill. The row and count change
                    // only if it succeeds.
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (position != -1) {
                            tlv.remove(position);
                        }
                        tvCount.setText((--scanCount) + "");
                    } else {
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });
    }

    private boolean checkAll() {
        // Checks stop at the first failure, focusing the field at fault: group ID, section number
        // when enabled, start site, destination site, then bill number.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);
            return false;
        }

        if (cbCheckSection.isChecked()) { //判断勾选情况
            if (!RegexTool.isSectionNum(etSectionNumber.getText().toString().trim())) {
                ListenerTool.focusVoice(this, etSectionNumber, false);
                AndroidCommonUtil.showMessageVoice(R.string.toast_areaNum, context, false);
                return false;
            }
        }

        // A site counts as valid only when its name view is filled, which the site watchers do
        // after a successful lookup. A typed ID alone is not enough.
        if (!onCheckStartSite()) { //判断是否为空
            return false;
        }

        if (!onCheckDestSite()) {//判断是否为空
            return false;
        }

        if (!onCheckBillNumNew(etBillNum.getText().toString().trim())) {
            return false;
        }

        // An empty reading gives 0, which onCheckWeight then rejects, while "12.5" gives 12.5.
        // Text that is not a number throws NumberFormatException.
        String weight6 = weight.getText().toString().trim();
        mWeight = weight6.isEmpty() ? 0 : Double.parseDouble(weight6);
        return true;
    }

    private boolean onCheckStartSite() {
        String siteName = tvSiteName.getText().toString().trim();
        if (TextUtils.isEmpty(siteName)) {
            ListenerTool.focusVoice(context, etSiteNum, false);
            AndroidCommonUtil.showMessage("无效的始发地", context);
            return false;
        }
        return true;
    }

    private boolean onCheckDestSite() {
        String siteName = des_siteName.getText().toString().trim();
        if (TextUtils.isEmpty(siteName)) {
            ListenerTool.focusVoice(context, des_siteId, false);
            AndroidCommonUtil.showMessage("无效的目的地", context);
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is handled on key down according to the focused field. Returning true consumes it
        // so the default handling does not also act on it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (etSectionNumber.isFocused()) {
                    String num = etSectionNumber.getText().toString().trim();
                    if (!RegexTool.isSectionNum(num)) {
                        AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                    } else {
                        // Uses the same one-character rule as scanned section numbers, because two
                        // characters were already handled by the field's watcher.
                        if (num.length() == 1) {
                            selection(num);
                        }
                        ListenerTool.focusNoVoice(context, etSiteNum);
                    }
                } else if (etSiteNum.isFocused()) {
                    if (RegexTool.IsValidSiteID(etSiteNum.getText().toString().trim())) {
                        // Rerunning the watcher by hand lets an ID already in the field be looked
                        // up again without retyping.
                        startSiteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
                    }
                    return true;
                } else if (des_siteId.isFocused()) {
                    if (RegexTool.IsValidSiteID(des_siteId.getText().toString().trim())) {
                        destSiteIDWatcher.afterTextChanged(des_siteId.getEditableText());
                    }
                    return true;
                } else if (etBillNum.isFocused()) {
                    // Goes through the button so Enter takes the same path as tapping Add.
                    btnAdd.performClick();
                    return true;
                } else if (etUserbind.isFocused()) {
                    // The down event is not consumed here and falls through to super. The matching
                    // up event is consumed below.
                    sendUserbindData();
                }

            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Consuming the up event for the account field keeps that Enter from reaching the
                // field after the bind request.
                if (etUserbind.isFocused()) {
                    return true;
                }
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Only the positive button continues, and it unbinds any accounts before closing.
        backPressDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onBackpresse();
                }
            }
        });
    }

    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void launch(Context context) {
        final Intent intent = new Intent(context, AircraftWeightScanActivity.class);
        context.startActivity(intent);
    }

    //LockTextWatcher
    class StartSiteIDLockTextWatcher extends com.selderix.yundainside.util.SimpleTextWatcher {
        private ErCompBLL errCompBLL = new ErCompBLL();
        private CompListBLL compListBLL = new CompListBLL();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the site name, which leaves the start site invalid for checkAll
            // until a new lookup succeeds.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable e) {
            String siteID = etSiteNum.getText().toString().trim();
            // IDs of other lengths do nothing, so the name stays empty; for example, five digits
            // leave checkAll failing on the start site.
            if (siteID.length() == 6) {
                if (siteID.equals(Common.loginUser.getSiteID())) {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    ListenerTool.focusVoice(context, etSiteNum, false);
                    CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
                } else if (!siteIsDistributionBLL.isExist(siteID)) {
                    errorSoundNoVibrage();
                    CommonDialog.getDefaultOneButton(context, R.string.Tips_Verify_Is_Exist, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The lookup runs 50 ms after the click, on the activity handler.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isVary = false;
                                    onSiteIDChanged(siteID);
                                }
                            }, 50);
                        }
                    });
                } else {
                    isVary = true;
                    onSiteIDChanged(siteID);
                }
            }
        }

        /**
         * A lookup miss keeps focus on the field with an error sound. A site listed as in arrears
         * stops with a message and leaves the name empty. Otherwise the name is shown and focus
         * moves to the destination field.
         */
        private void onSiteIDChanged(String siteID) {
            CompyDBModel company = compListBLL.findCompanyById(siteID);
            if (company == null) {
                etSiteNum.requestFocus();
                etSiteNum.selectAll();
                ListenerTool.focusVoice(context, etSiteNum, false);
            } else {
                if (errCompBLL.exists(siteID)) {
                    errorSoundNoVibrage();
                    CommonDialog.getDefaultOneButtonDismiss(context, "该公司已欠费");
                    return;
                }
                playScanSound();
                tvSiteName.setText(company.getSiteName());
                des_siteId.requestFocus();
                des_siteId.selectAll();
            }
        }
    }

    /**
     * Applies the start watcher's checks without the distribution and arrears tests. On success,
     * focus moves to the bill field ready for scanning.
     */
    class DestSiteIDLockTextWatcher extends com.selderix.yundainside.util.SimpleTextWatcher {
        private CompListBLL compListBLL = new CompListBLL();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the name makes checkAll reject the destination until the new ID is looked
            // up.
            des_siteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable e) {
            String siteID = des_siteId.getText().toString().trim();
            // Only six-character IDs are looked up, and an ID equal to the login site is refused.
            if (siteID.length() == 6) {
                if (siteID.equals(Common.loginUser.getSiteID())) {
                    des_siteId.requestFocus();
                    des_siteId.selectAll();
                    ListenerTool.focusVoice(context, des_siteId, false);
                    CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
                } else {
                    onSiteIDChanged(siteID);
                }
            }
        }

        private void onSiteIDChanged(String siteID) {
            CompyDBModel company = compListBLL.findCompanyById(siteID);
            if (company == null) {
                des_siteId.requestFocus();
                des_siteId.selectAll();
                ListenerTool.focusVoice(context, des_siteId, false);
            } else {
                playScanSound();
                des_siteName.setText(company.getSiteName());
                etBillNum.requestFocus();
                etBillNum.selectAll();
            }
        }
    }
}
