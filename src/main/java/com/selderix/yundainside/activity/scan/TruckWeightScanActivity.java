/*
 * Runs a truck hand-over weighing screen: the operator enters a hand-over desk code, a hand-over
 * barcode, a next-site ID and an optional section number, then scans waybills whose weight is read
 * from the weight view that BluetoothBll2 is given. A scanned bill goes from add through checkAll,
 * a duplicate prompt or the weight check, an optional branch-label lookup, vary's barcode checks,
 * queryGKNo's intercept check and checkRecord, and ends in onSaveScanData, which stores a row and
 * adds it to the list. Network replies come back to onEventRunEnd, which resumes the flow for each
 * event code. Bound job numbers are kept in dbModelList and synced to the server on bind, unbind,
 * section change and exit, while the nested watcher locks the next-site ID and asks before it
 * changes.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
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
import com.selderix.yundainside.db.TmsRecordSiteTable;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.BillMarkNewResponse;
import com.selderix.yundainside.model.CarlineResponseModle;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.db.BarcodeDisableModel;
import com.selderix.yundainside.model.db.BarcodeDistributeDBModel;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.TTSUtils;
import com.selderix.yundainside.util.TimerUtils1;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.ListEdittext;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;
import com.yd.scan.api.proto.dto.ComResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

/**
 * Handles both button clicks and checkbox changes itself. CurrentScanType, Msg_Type, scanBatchNew,
 * expYD, handler, ringBll and the intercept helpers are inherited from BaseScanActivity.
 */
@ContentView(R.layout.activity_truckweightscan)
public class TruckWeightScanActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Local store for scan records, used for insert, the duplicate check and delete. Every lookup
     * here is keyed by scan type and bill number.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Tells the site watcher whether a six-digit site ID is on the distribution list. An unknown
     * ID only triggers a warning before the flow goes on.
     */
    private SiteIsDistributionBLL siteIsDistributionBLL = new SiteIsDistributionBLL();
    /**
     * Distribution and disable records for a bill number, read in vary.
     */
    private BarcodeDistributeBLL barcodeDistributeBLL = new BarcodeDistributeBLL();
    private BarcodeDisableBLL disableBLL = new BarcodeDisableBLL();
    @ViewInject(R.id.scroll)
    private ScrollView scroll;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.tvGk)
    private TextView tvGk;//工控
    @ViewInject(R.id.weight)
    private TextView weight;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;//部门
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.et_givecode)
    private EditText et_givecode;
    @ViewInject(R.id.etGiveStation)
    private EditText etGiveStation; // 交件台
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;//区段号
    @ViewInject(R.id.etUserbind)
    private ListEdittext etUserbind;
    @ViewInject(R.id.cb_isBind)
    private CheckBox cbisBind;
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    @ViewInject(R.id.cb_wrongReturn)
    private CheckBox cbWrongReturn;
    @ViewInject(R.id.sp_exceptionType)
    private Spinner spExceptionType;
    @ViewInject(R.id.spnType)
    private Spinner spnType;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnComplete)
    private Button btnComplete;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    /**
     * Weight for the bill being added. checkAll parses it from the weight view and onClearUI
     * resets it to 0.0, so a weight never carries over to the next bill.
     */
    private Double mWeight = 0.0;
    /**
     * Kept in a field so that dispatchKeyEvent can run afterTextChanged again when Enter is
     * pressed on the site field.
     */
    private SiteIDLockTextWatcher siteIDWatcher;
    /**
     * Barcode-check tag set by vary ("zzjy1", "zzjy2", "zzjy3" or empty). It is written to WORKGK
     * on both records and cleared by onClearUI.
     */
    private String UDF_02 = "";
    /**
     * A single reusable completion record. Every onSaveScanData refills it from the last saved
     * bill, and it is inserted only when btnComplete is pressed. It starts empty, so completion is
     * refused until one bill has been saved.
     */
    private ScanDataDbModel data2 = new ScanDataDbModel();
    /**
     * Pending bind request built by sendUserbindData. It joins dbModelList only when the bind
     * reply has code 0.
     */
    private ScanDataDbModel data3;//用户绑定
    /**
     * Running count shown in tvCount. It goes up on each save and down on each delete that removes
     * a row.
     */
    private int scanCount;  // 扫描票数统计
    private BluetoothBll2 blueTooth;
    /**
     * Parallel to the exception spinner: the selected position indexes this array to get the code
     * stored in Udf_05.
     */
    private String[] exceptionCode;
    /**
     * Job numbers bound at this device, shared with the etUserbind popup. onEventRunEnd changes it
     * only after a bind or unbind reply.
     */
    private List<ScanDataDbModel> dbModelList;
    private ErCompBLL erCompBLL;
    private TmsRecordSiteTable recordSiteTable;
    /**
     * Second-tier branch code from the branch-label reply. checkErCompany resets it to "", so
     * checkRecord tests "" when no label lookup took place.
     */
    private String startSite = "";
    /**
     * Request kinds passed with each bind/unbind push. The reply returns the kind at index 1, and
     * the kind decides how dbModelList changes.
     */
    private static final int BIND = 1;//绑定
    private static final int UNBIND = 2;//解绑
    private static final int SAVE = 3;
    private static final int CANCEL = 4;
    /**
     * Read from "SiteOffSetting" with default 0. When it is 1, the site ID "0" is accepted in
     * place of a real site.
     */
    private int status;//网点轨迹设置
    /**
     * Any message delivered here starts the ring-scanner connection. The handler is handed to
     * BluetoothBll2 in onInitBluetooth.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            connectionRing();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, because listeners, duplicate checks and saved records all use
        // this scan type.
        CurrentScanType = ScanType.TruckWeightScan;// 卡车交接scan_type
        setTitle(getString(R.string.TruckWeight_Menu2, Common.loginUser.getUserName()));
        onInitEventEndListener();
        onInitBluetooth();
        // Each run of the timer task pushes the arrears check only when the network is up. The
        // class name is sent as a key, and onEventRunEnd ignores replies whose key does not match.
        TimerUtils1.getInstance().startTimer(new TimerTask() {
            @Override
            public void run() {
                //网络可用时检查欠费
                if (DeviceHelper.isNetworkConnected()) {
                    String methodKey = TruckWeightScanActivity.this.getClass().getName();
                    pushEvent(YunDaEventCode.Http_ArrearsCheck, methodKey);
                }
            }
        });
        TTSUtils.getInstance().initTts();
    }

    @Override
    public void init() {
        super.init();
        // Puts focus on the section field without a voice prompt.
        ListenerTool.focusNoVoice(context, etSectionNumber);
        onInitTitlesListView();
        // The exception spinner stays disabled until cb_wrongReturn is checked.
        exceptionCode = getResources().getStringArray(R.array.exceptionType_code);
        spExceptionType.setEnabled(false);
        // Read once per init, so a change to the setting takes effect the next time the screen
        // opens.
        status = Tool.readFromSharedPreferences("SiteOffSetting", 0);
        dbModelList = new ArrayList<ScanDataDbModel>();
        // The same list object is passed to the popup field, and tapping an entry unbinds that
        // user by position.
        etUserbind.setList((ArrayList) dbModelList);
        etUserbind.setmContext(this);
        etUserbind.setListPosition(new ListEdittext.ClickPopuListPosition() {
            @Override
            public void clickposition(int position) {
                sendUserUnbindOnelistData(position);
            }
        });
        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteNum.addTextChangedListener(siteIDWatcher);
        // Editing the bill number clears the batch and product type, so values from an earlier
        // number are never saved with a new one.
        etBillNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // 单号更改时，清空批次信息
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Runs selection only when the trimmed text is exactly 2 characters long. One-character
        // section numbers are handled by the scan path and by the Enter key instead.
        etSectionNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String selectionNumber = etSectionNumber.getText().toString().trim();
                if (selectionNumber.length() == 2) {
                    selection(selectionNumber);
                }
            }
        });
        // Waits until the whole hand-over barcode matches IsValidDeptCertNew. Partial input
        // returns early, and a full match starts the car-line lookup.
        et_givecode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                boolean isMatches = RegexTool.IsValidDeptCertNew(et_givecode.getText().toString().trim());
                if (!isMatches) {
                    return;
                }
                carlineInfo();
            }

        });
        cbCheckSection.setOnCheckedChangeListener(this);
        cbisBind.setOnCheckedChangeListener(this);
        cbWrongReturn.setOnCheckedChangeListener(this);

        // The list sits inside a ScrollView. On touch down the ScrollView is told not to
        // intercept, so the list can scroll itself; on cancel interception is allowed again.
        // Returning false leaves the event to the list.
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        // Allow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        scroll.smoothScrollBy(0, 0);
        // Inherited helpers and lists are created here, after the views have been injected.
        fourPoneBll = new InterceptFourPoneBll();  // 四合一实例化
        interceptBll = new InterceptBll();// 二合一实例化
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        nextList = new ArrayList<String>();
        erCompBLL = new ErCompBLL();
        markParamModel = new ParamModle();
        recordSiteTable = new TmsRecordSiteTable();
    }

    /*
     * 列表标题的初始化
     */
    private void onInitTitlesListView() {
        // The three columns line up with CommonBindColumn(scanHawb, weight, siteNum): fixed widths
        // of 120 and 60, and the site column takes the rest with weight 1.0.
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        titles.add(new TitlesListView.Title(getString(R.string.TransferScan_Order_), 120, 0.0f));// 单号
        titles.add(new TitlesListView.Title(getString(R.string.TruckWeight_Weight_), 60, 0.0f));//重量
        titles.add(new TitlesListView.Title(getString(R.string.TruckWeight_Start_), 0, 1.0f));
        tlv.setTitles(titles);
    }

    /**
     * 打开蓝牙秤，先判断是否已绑定了蓝牙秤
     */
    private void onInitBluetooth() {
        String BlueToothState = Tool.readFromSharedPreferences("Key_BluetoothIsOpen", "0");
        String BluetoothAddress = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
        if (BlueToothState.equals("1")) {
            if (BluetoothAddress.isEmpty()) {
                AndroidCommonUtil.showMessageVoice("请先配对蓝牙电子秤！", context, false);
            } else {
                if (blueTooth == null) {
                    blueTooth = new BluetoothBll2(this, weight, handler1);
                }
                showCommProgressDialog("蓝牙秤连接中...");
                blueTooth.open();
            }
        } else {
            CommonDialog.getDefault(context, R.string.Tips_BlueTooth_Is_Close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        MatchBluetoothActivity.launch(TruckWeightScanActivity.this);
                        finish();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        CommonDialog.dialog.dismiss();
                        connectionRing();
                    }
                }
            });
        }
    }

    /*
     * 连接无线扫描仪
     */
    public void connectionRing() {
        String isOpen = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");
        String deviceAAddress = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
        if ("1".equals(isOpen)) {
            if (TextUtils.isEmpty(deviceAAddress)) {
                AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！", context, false);
            } else {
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
        // The scale is closed before super.onDestroy. TTS and the arrears timer are stopped here
        // too, so neither outlives the screen.
        if (blueTooth != null) {
            blueTooth.close();
        }
        TTSUtils.getInstance().stopTTS();
        super.onDestroy();
        dismissCommonProgressDialog();
        TimerUtils1.getInstance().stopTimer();
        handler1 = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each of these six codes is handled by its own branch in onEventRunEnd.
     */
    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_Truck_Weight_GK_Query, this);//卡车交接查询工控标志
        addAndManageOnEventEndListener(YunDaEventCode.Http_Userbind_Updata, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_ArrearsCheck, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_carLineinfo, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
    }

    /**
     * 调用用户绑定接口
     */
    private void sendUserbindData() {
        //判断用户绑定集合是否已满
        if (dbModelList != null) {
            if (dbModelList.size() >= 20) {
                AndroidCommonUtil.showMessageVoice(R.string.userBindLimit, this, false);
                return;
            }
        }
        //校验区段号
        String sectionNum = etSectionNumber.getText().toString().trim();
        if (!RegexTool.isSectionNum(sectionNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, this, false);
            return;
        }
        // 如果没有输入用户绑定的工号
        if (TextUtils.isEmpty(etUserbind.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.userBindEmpty, this, false);
            return;
        }
        data3 = new ScanDataDbModel();
        data3.setScanType(ScanType.Userbind);
        data3.setScanSite(Common.loginUser.getSiteID());
        data3.setScanUser(Common.loginUser.getUserID());
        data3.setBusinessMan(etUserbind.getText().toString().trim());
        data3.setScanTime(DateUtil.getDateTime(new Date()));
        data3.setWORKGRP(Common.loginUser.getGroupID());
        data3.setUdf_04(etSectionNumber.getText().toString().trim());//灭灯区段号
        data3.setCMTID(CurrentScanType);
        // The request is pushed from inside the loop only at the last index, so it goes out once
        // and only after every entry has been checked. With 3 entries and no match, it fires at i
        // = 2. A match returns before that point.
        if (dbModelList.size() != 0) {
            for (int i = 0; i < dbModelList.size(); i++) {
                if (dbModelList.get(i).getBusinessMan().equals(etUserbind.getText().toString().trim())) {
                    AndroidCommonUtil.showMessageVoice(R.string.userBinIsBinding, this, false);
                    return;
                }
                if (i == dbModelList.size() - 1) {
                    List<ScanDataDbModel> userBindList = new ArrayList<ScanDataDbModel>();
                    userBindList.add(data3);
                    pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, userBindList, BIND, -1);
                }
            }
        } else {
            List<ScanDataDbModel> userBindList = new ArrayList<ScanDataDbModel>();
            userBindList.add(data3);
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, userBindList, BIND, -1);
        }
    }

    /**
     * Last section number the operator accepted. It is reset to "" whenever the section checkbox
     * is toggled.
     */
    private String oldSelectionNumber = "";

    /**
     * selectionNumChange compares the new number with the old one. If the change is accepted, the
     * new number is remembered and every bound user is unbound. If it is refused, the old number
     * is written back into the field.
     */
    public void selection(final String selectionNum) {
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNum;
                sendUserUnbindData();  //区段号变更后解除用户绑定
            }

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    /*
     * 调用保存接口,解绑接口
     */
    private void sendUserUnbindData() {
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, SAVE, -1);
        }
    }

    /*
     * 点返回时，若有绑定用户，先调用解绑接口再finish
     */
    public void onBackpresse() {
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, CANCEL, -1);
        } else {
            finish();
        }
    }

    /*
     *  解绑列表中指定位置的用户
     */
    private void sendUserUnbindOnelistData(int positon) {
        ScanDataDbModel model = dbModelList.get(positon);
        List<ScanDataDbModel> list = new ArrayList<ScanDataDbModel>();
        list.add(model);
        pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, UNBIND, positon);
    }

    /*
     * 根据交件条码，查询车线信息
     */
    private CarlineResponseModle modle;
    private List<String> nextList;

    /**
     * Clears the previous reply, the parsed list and the site field before the request. Clearing
     * the site field also clears the shown site name through the site watcher.
     */
    private void carlineInfo() {
        modle = null;
        nextList.clear();
        etSiteNum.setText("");
        pushEventWithProgess(YunDaEventCode.Http_carLineinfo, R.string.check_Departurevoucher, et_givecode.getText().toString().trim());
    }

    /**
     * 判断是否是欠费快递公司,是就弹出不能收件的dialog
     */
    private void checkErCompany() {
        String billNum = etBillNum.getText().toString().trim();
        startSite = "";
        if (!RegexTool.IsValidBigPkgLabel2(billNum)) {
            boolean isJurisByID4064 = tmsBarcodeIsUsed.getJurisdictionById(4064);//分部标签接口
            if (isJurisByID4064) {
                billMark(billNum);
                return;
            }
        }
        vary();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // 区段号checkBox
            case R.id.cb_checkSection:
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
                    ListenerTool.focusNoVoice(this, etGiveStation);
                }
                // An empty section field does not reach the 2-character watcher, so this clear
                // never runs selection.
                etSectionNumber.setText("");
                oldSelectionNumber = "";
                break;
            // 用户绑定checkbox
            case R.id.cb_isBind:
                if (isChecked) {
                    etUserbind.setEnabled(true);
                    ListenerTool.focusNoVoice(this, etUserbind);
                    etUserbind.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etUserbind.setEnabled(false);
                    etUserbind.setFocusableInTouchMode(false);
                    etUserbind.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(this, etGiveStation);
                    // Turning off binding sends a SAVE request for all bound users. On success the
                    // list is cleared.
                    sendUserUnbindData();
                }
                etUserbind.setText("");
                break;
            // 错单录入checkbox
            case R.id.cb_wrongReturn:
                if (isChecked) {
                    spExceptionType.setEnabled(true);
                } else {
                    spExceptionType.setEnabled(false);
                }
                break;
        }
    }

    @OnClick({R.id.btnBack, R.id.btnAdd, R.id.btnDelete, R.id.btnComplete})
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {    //添加到列表
            add();
        } else if (v == btnDelete) {  //删除
            onDeleteData();
        } else if (v == btnBack) {  // 返回
            onBackPressed();
        } else if (v == btnComplete) { // 北斗叫号
            onPressUnloadComplete();
        }
    }

    /**
     * 北斗叫号
     */
    public void onPressUnloadComplete() {
        if (TextUtils.isEmpty(data2.getScanHawb()) || !RegexTool.IsValidWaybill(data2.getScanHawb())) {
            AndroidCommonUtil.showMessageVoice("请先扫描单号", this, false);
            return;
        }
        // This point is reached only after onSaveScanData has filled data2, so the reason memo
        // holds the trimmed hand-over barcode.
        if (data2.getReasonMemo().equals("")) {
            AndroidCommonUtil.showMessageVoice("前一票数据没有使用交件条码", this, false);
        } else {
            if (scanDataBLL.isBeidoustation(ScanType.TruckWeightScan_Complete, data2.getScanHawb())) {
                AndroidCommonUtil.showMessageVoice("单号已使用北斗叫号", this, false);
                return;
            } else {
                // data2 is stored under ScanType.TruckWeightScan_Complete, apart from the bill's
                // own record.
                if (!scanDataBLL.insert(data2)) {
                    CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
                    return;
                }
                Tool.setVibrate(this);
                AndroidCommonUtil.showMessageVoice("北斗叫号成功", this, true);
            }
        }
    }

    @Override
    public void onScanned(String barcode) {
        onValidtionScannedBarcode(barcode);
    }

    @Override
    public boolean onValidtionScannedBarcode(String barcode) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(barcode)) {    // 区段号
            etSectionNumber.setText(barcode);
            // A 2-character number reaches selection through the section watcher when setText
            // runs. A 1-character number would not, so it is called here.
            if (barcode.length() == 1) {
                selection(barcode);
            }
            return false;
        } else if (RegexTool.IsGiveStationNum(barcode)) { // 交件台
            Tool.setVibrate(context);
            etGiveStation.setText(barcode);
            ListenerTool.focusVoice(context, et_givecode, true);
            return false;
        } else if (RegexTool.IsValidDeptCertNew(barcode)) {
            Tool.setVibrate(context);
            et_givecode.setText(barcode);
            return false;
        }
        if (RegexTool.IsValidSiteID(barcode) || (status == 1 && barcode.equals("0"))) {   // 如果是6位siteid或0
            // A site ID is taken only after a valid desk code has been entered. Setting the site
            // text runs the lock logic of the site watcher.
            if (!onCheckGiveExp(etGiveStation.getText().toString().trim())) {  // 检查交件台
                ListenerTool.focusVoice(context, etGiveStation, false);
                return false;
            }
            Tool.setVibrate(context);
            etSiteNum.setText(barcode);
            etBillNum.setText("");
            return false;
        } else if (RegexTool.IsValidWaybill(barcode)) {
            initExpYDandBatch(etBillNum, barcode);
            Tool.setVibrate(context);
            add();
            return true;
        } else if (RegexTool.IsKYbill(barcode)) {   // KY单号，取前15位
            // KY bills keep only their first 15 characters.
            String kybill = barcode.substring(0, 15);
            etBillNum.setText(kybill);
            Tool.setVibrate(context);
            add();
            return true;
        } else {
            errorSoundValid();
            return false;
        }
    }

    /*
     * 添加到列表
     */
    public void add() {
        cjtDialogdismiss();
        String hawb = etBillNum.getText().toString().trim();
        if (checkAll()) {
            if (scanDataBLL.isScanned(CurrentScanType, hawb)) {
                onCheckBillIsScanned(hawb);
            } else if (RegexTool.IsKYbill(hawb)) {
                Msg_Type = "";
                onSaveScanData();
            } else {
                onCheckWeight(mWeight);
            }
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_Truck_Weight_GK_Query) {//卡车交接查询工控
                // "-1" is shown as "X". Any other non-empty value is spoken and shown, and an
                // empty value clears the view. queryGKNo does not wait for this reply before going
                // on.
                String input = (String) event.getReturnParamAtIndex(0);
                String s = "";
                if ("-1".equals(input)) {
                    s = "X";
                } else if (!TextUtils.isEmpty(input)) {
                    s = input;
                    Tool.textToSpeech(this, s);
                }
                tvGk.setText(s);
            } else if (event.getEventCode() == YunDaEventCode.Http_Userbind_Updata) {//用户绑定、解绑
                dismissCommonProgressDialog();
                final ComResp.Response uro = (ComResp.Response) event.getReturnParamAtIndex(0);
                int Tips = (Integer) event.getReturnParamAtIndex(1);
                int pos = (Integer) event.getReturnParamAtIndex(2);
                if (uro == null) {   //接口异常/ 网络超时
                    AndroidCommonUtil.showMessageVoice(R.string.userBindFault, this, false);
                } else {
                    if (uro.getCode() == 0) {
                        if (Tips == BIND) {
                            dbModelList.add(data3);
                            etUserbind.setText("");
                        } else if (Tips == UNBIND) {
                            dbModelList.remove(pos);
                        } else if (Tips == SAVE) {
                            dbModelList.clear();
                        }
                        AndroidCommonUtil.showMessageVoice(R.string.userBindSuccess, this, true);
                    } else {
                        AndroidCommonUtil.showMessageVoice(R.string.userBindFault, this, false);
                    }
                }
                if (Tips == CANCEL) {
                    dbModelList.clear();
                    finish();
                }

            } else if (event.getEventCode() == YunDaEventCode.Http_ArrearsCheck) { //检查欠费
                // Replies started by other screens carry a different key and are ignored.
                String methodKey = (String) event.getParamAtIndex(0);
                if (methodKey == null || !methodKey.equals(getClass().getName())) return;
                try {
                    BaseResponseModel baseResponse = (BaseResponseModel) event.getReturnParamAtIndex(0);
                    if (baseResponse != null && "ok".equals(baseResponse.getSt()) && baseResponse.getvWclist() != null) {
                        // Anything other than "1" in the second column of the first row opens the
                        // arrears dialog, and its button closes the screen. Any exception while
                        // the reply is read is swallowed, so a malformed reply shows nothing.
                        if (!((String) ((ArrayList) baseResponse.getvWclist().get(0)).get(1)).equals("1")) {
                            errorSoundNoVibrage();
                            CommonDialog.getDefaultOneButton(this, R.string.arrears, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            } else if (event.getEventCode() == YunDaEventCode.Http_Ljjssjy2) {  //从cjt获取结算信息
                dismissCommonProgressDialog();
                CjtResponseModle cjtResponse = (CjtResponseModle) event.getReturnParamAtIndex(0);
                // A "0" result lets getCJTresultSuccess decide. An intercepted bill is saved at
                // once with the returned message type; otherwise checkRecord runs. Error results
                // and timeouts show a message and still go on to checkRecord.
                if (cjtResponse != null) {
                    if (cjtResponse.getSt().equals("ok")) {
                        if (cjtResponse.getResult().equals("0")) {
                            getCJTresultSuccess(cjtResponse, new InterceptResult() {
                                @Override
                                public void isInterceptResult(String messageType) {
                                    Msg_Type = messageType;
                                    onSaveScanData();
                                }

                                @Override
                                public void noInterceptResult(String messageType) {
                                    Msg_Type = "";
                                    checkRecord();
                                }
                            });
                        } else {
                            AndroidCommonUtil.showMessage(getErrDetial("" + cjtResponse.getDetail()), context);
                            checkRecord();
                        }
                    } else {
                        AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                        checkRecord();
                    }
                } else {
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                    checkRecord();
                }
            } else if (event.getEventCode() == YunDaEventCode.Http_carLineinfo) {  //根据交件条码查询车线
                dismissCommonProgressDialog();
                // The data is split on "|" and blank entries are dropped. The entry just before
                // the login site becomes the next site. For "A|B|C" with login site B, position 1
                // gives A and focus moves to the bill field. A login site that is first or not
                // found leaves position 0, so the operator must type the site.
                modle = (CarlineResponseModle) event.getReturnParamAtIndex(0);
                if (modle != null && modle.getCode() == 0) {
                    int position = 0;
                    String[] nextSiteArray = modle.getData().split("\\|");
                    for (int i = 0; i < nextSiteArray.length; i++) {
                        if (TextUtils.isEmpty(nextSiteArray[i].trim())) {
                            continue;
                        } else {
                            nextList.add(nextSiteArray[i].trim());
                        }
                    }
                    if (nextList.size() > 0) {
                        for (int j = 0; j < nextList.size(); j++) {
                            if (nextList.get(j).equals(Common.loginUser.getSiteID())) {
                                position = j;
                                break;
                            }
                        }
                    }
                    if (position > 0) {
                        etSiteNum.setText(nextList.get(position - 1));
                        ListenerTool.focusVoice(context, etBillNum, true);
                    } else {
                        ListenerTool.focusVoice(context, etSiteNum, false);
                    }
                } else {
                    ListenerTool.focusVoice(context, etSiteNum, false);
                    AndroidCommonUtil.showMessage(modle == null ? "请求超时" : "" + modle.getMsg(), context);
                }
            } else if (event.getEventCode() == YunDaEventCode.Http_CheckParam) {
                // Only param type 9 is handled here, and the progress dialog is dismissed only in
                // that branch.
                int paramType = (Integer) event.getReturnParamAtIndex(1);
                if (paramType == 9) {   //检测分部接口
                    dismissCommonProgressDialog();
                    final BillMarkNewResponse markResponse = (BillMarkNewResponse) event.getReturnParamAtIndex(0);
                    if (markResponse != null && markResponse.getCode() == 0 && markResponse.getData() != null) {
                        BillMarkNewResponse.ResponseData markData = markResponse.getData();
                        // The bill is refused only when the first-tier branch equals the login
                        // site and the second-tier branch is in the arrears list. Every other
                        // result, including a failed lookup, goes on to vary.
                        startSite = markData.getTwoTierBranchCode();  // 二级分部
                        String strt_dbct_cd = markData.getStrt_dbct_cd(); //一级分部
                        if (!TextUtils.isEmpty(strt_dbct_cd) && Common.loginUser.getSiteID().equals(strt_dbct_cd)) {   //当扫描小哥一级分部与登录人一级分部一致
                            if (erCompBLL.exists(startSite)) {    // 如果二级分部属于欠费快递，直接弹框
                                errorSoundNoVibrage();
                                CommonDialog.getDefaultOneButtonDismiss(TruckWeightScanActivity.this, R.string.companyArrears);
                                etBillNum.setText("");
                            } else {
                                vary();
                            }
                        } else {
                            vary();
                        }
                    } else {
                        vary();
                    }
                }
            } else {
                dismissCommonProgressDialog();
            }
        } else {
            dismissCommonProgressDialog();
        }
        super.onEventRunEnd(event);
    }

    @Override
    public void onSaveScanData() {
        // 列表已达到自动上传的票数时，删除最后一行
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String scanHawb = etBillNum.getText().toString().trim();
        String siteNum = etSiteNum.getText().toString().trim();
        String givecode = et_givecode.getText().toString().trim();
        String selectionNumber = etSectionNumber.getText().toString().trim();//区段号
        ScanDataDbModel data = new ScanDataDbModel();
        data.setScanType(CurrentScanType);
        data.setScanSite(Common.loginUser.getSiteID());
        data.setScanUser(Common.loginUser.getUserID());
        data.setScanTime(DateUtil.getDateTime(new Date()));
        data.setProdType(expYD);// 运单类型
        data.setScanHawb(scanHawb);// 单号
        data.setScanBatch(scanBatchNew);// 批次号
        data.setPriorSiteID(siteNum);// 站点
        data.setWeight(mWeight);// 重量
        data.setSignComments(etGiveStation.getText().toString().trim());//交件台
        data.setGoodsType(goodsCode(spnType.getSelectedItemPosition()));// 件型
        data.setWORKGRP(Common.loginUser.getGroupID());
        data.setWORKGK(UDF_02);
        data.setMessageType(Msg_Type);
        data.setUdf_04(selectionNumber);//区段号
        data.setReasonMemo(givecode);//交接单号
        if (cbWrongReturn.isChecked()) {
            // The exception code comes from exceptionCode at the selected spinner position, and ""
            // is used when wrong-return is off.
            data.setUdf_05(exceptionCode[spExceptionType.getSelectedItemPosition()]);
        } else {
            data.setUdf_05("");
        }
        data2.setScanType(ScanType.TruckWeightScan_Complete);
        data2.setScanSite(Common.loginUser.getSiteID());
        data2.setScanUser(Common.loginUser.getUserID());
        data2.setScanTime(DateUtil.getDateTime(new Date()));
        data2.setProdType(expYD);// 运单类型
        data2.setScanHawb(scanHawb);// 单号
        data2.setScanBatch(scanBatchNew);// 批次号
        data2.setPriorSiteID(siteNum);// 站点
        data2.setWeight(mWeight);// 重量
        data2.setSignComments(etGiveStation.getText().toString().trim());//交件台
        data2.setGoodsType(goodsCode(spnType.getSelectedItemPosition()));// 件型
        data2.setWORKGRP(Common.loginUser.getGroupID());
        data2.setWORKGK(UDF_02);
        data2.setMessageType(Msg_Type);
        data2.setReasonMemo(givecode);// 交件单号
        data2.setReasonCode("3");//北斗叫号标志
        data2.setUdf_04(selectionNumber);//区段号
        if (cbWrongReturn.isChecked()) {
            data2.setUdf_05(exceptionCode[spExceptionType.getSelectedItemPosition()]);
        } else {
            data2.setUdf_05("");
        }
        // On success the count goes up, the row is added and the form is cleared. On failure the
        // fields are kept, so the operator can try again.
        if (scanDataBLL.insert(data)) {
            playScanSoundAndVibrage(scanHawb);
            tvCount.setText("" + (++scanCount));// 票数增加显示
            etBillNum.setText("");
            CommonBindColumn column = new CommonBindColumn(scanHawb, "" + mWeight, siteNum);
            tlv.addRecord(column);   // 在适配器中增加一条记录
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
        UDF_02 = "";
        mWeight = 0.0;
    }

    @Override
    public void onDeleteData() {
        final int position = tlv.getChoicePostion();
        if (position != -1 && position < tlv.getCount()) {
            final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (scanDataBLL.delete(CurrentScanType, hawb)) {
                            if (position != -1) {
                                tlv.remove(position);
                            }
                            tvCount.setText("" + (--scanCount));
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }

    /**
     * Checks in order: group, section number (only while its box is checked), desk code, hand-over
     * barcode, site, then the bill number, which KY bills skip. Each failure puts focus on the
     * field to fix. Only when all pass is mWeight parsed, and an empty weight view gives 0.
     */
    private boolean checkAll() {
        String siteNum = etSiteNum.getText().toString().trim();
        String hawb = etBillNum.getText().toString().trim();
        String stationCode = etGiveStation.getText().toString().trim();
        String givecode = et_givecode.getText().toString().trim();
        String selectionNumber = etSectionNumber.getText().toString().trim();
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);
            return false;
        }
        if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(selectionNumber)) {
            ListenerTool.focusVoice(this, etSectionNumber, false);
            AndroidCommonUtil.showMessageVoice(R.string.toast_areaNum, context, false);
            return false;
        }
        if (!onCheckGiveExp(stationCode)) {
            ListenerTool.focusVoice(context, etGiveStation, false);
            return false;
        }
        if (!RegexTool.IsValidDeptCertNew(givecode)) {
            AndroidCommonUtil.showMessage("无效的交件条码", context);
            ListenerTool.focusVoice(context, et_givecode, false);
            return false;
        }
        if (!onCheckSite(siteNum)) {
            ListenerTool.focusVoice(context, etSiteNum, false);
            return false;
        }
        if (!RegexTool.IsKYbill(hawb) && !onCheckBillNumNew(hawb)) {
            ListenerTool.focusNoVoice(context, etBillNum);
            return false;
        }
        String weightStr = weight.getText().toString().trim();
        mWeight = weightStr.isEmpty() ? 0 : Double.parseDouble(weightStr);
        return true;
    }

    /**
     * 单号已扫描时，提示是否删除已扫描的记录
     */
    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (tlv.remove(hawb, 0) != -1) {
                            tvCount.setText("" + (--scanCount));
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
     * 检测重量是否合法，合法则继续校验
     */
    private void onCheckWeight(Double weight) {
        if (weight <= 0) {
            ListenerTool.focusVoice(context, etBillNum, false);
            AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
        } else if (weight > Common.WeightThresholdValue) {
            ListenerTool.focusVoice(context, etBillNum, false);
            CommonDialog.getDefault(context, getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkErCompany();
                            }
                        }, 10);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        etBillNum.setText("");
                        etBillNum.requestFocus();
                    }
                }
            });
        } else {
            checkErCompany();
        }
    }

    // 校验条码
    public void vary() {
        final String billNum = etBillNum.getText().toString().trim();
        List<BarcodeDistributeDBModel> byBillNum = barcodeDistributeBLL.getDataBetween(billNum);
        List<BarcodeDisableModel> byBillByNum = disableBLL.getDataBetween(billNum);
        if (byBillByNum.size() > 0 && byBillByNum.get(0).getStatus().equals("1")) {//如果条码禁用，弹框提示并return
            errorSoundNoVibrage();
            etBillNum.setText("");
            CommonDialog.getDefaultOneButtonDismiss(context, R.string.barcodeDisable_reming);
            return;
        } else if (byBillNum.size() > 0 && isUsedBarcodeVary) {
            BarcodeDistributeDBModel distributeDBModel = byBillNum.get(0);
            String endTime = distributeDBModel.getEndTime();
            Date e = DateUtil.parseDate(endTime);
            long endLong = e.getTime();
            Date now = new Date();
            long nowLong = now.getTime();
            // The barcode counts as expired once the current time is past its end time; a
            // difference of 1 ms already counts.
            if (nowLong - endLong > 0) {//过期条码
                errorSoundNoVibrage();
                CommonDialog.getDefaultOneButton(context, R.string.Tips_Verify_Barcode_Lose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UDF_02 = "zzjy3";
                                queryGKNo(billNum);
                            }
                        }, 5);
                    }
                });
            } else {
                UDF_02 = "zzjy1";
                queryGKNo(billNum);
            }
        } else if (isUsedBarcodeVary) {//条码未启用判断
            errorSoundNoVibrage();
            CommonDialog.getDefaultOneButton(context, R.string.Tips_Verify_Barcode_Not, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UDF_02 = "zzjy2";
                            queryGKNo(billNum);
                        }
                    }, 5);
                }
            });
        } else {
            UDF_02 = "";
            queryGKNo(billNum);
        }
    }

    /**
     * 查询工控标志
     */
    private void queryGKNo(String hawb) {
        pushEvent(YunDaEventCode.Http_Truck_Weight_GK_Query, hawb);
        Msg_Type = "";
        ListenerTool.focusNoVoice1(tvCount);
        interceptResult(hawb, new InterceptResult() {
            @Override
            public void isInterceptResult(String messageType) {
                Msg_Type = messageType;
                onSaveScanData();
            }

            @Override
            public void noInterceptResult(String messageType) {
                Msg_Type = "";
                checkRecord();
            }
        });
    }

    /**
     * When spinner position 2 is selected and startSite is not in the record table, a warning is
     * shown and its button saves the bill with message type "FBAP". Every other case saves
     * directly.
     */
    private void checkRecord() {
        if (spnType.getSelectedItemPosition() == 2 && !recordSiteTable.isExist(startSite)) {
            errorSoundNoVibrage();
            CommonDialog.getDefaultOneButton(this, "警告", getString(R.string.tips_noRecord), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Msg_Type = "FBAP";
                    onSaveScanData();
                }
            });
        } else {
            onSaveScanData();
        }
    }

    /**
     * 检测部门码是否合法
     *
     * @return true 合法，否者不合法
     */
    private boolean onCheckSite(String siteId) {
        if (TextUtils.isEmpty(tvSiteName.getText().toString())) {
            if (status == 1 && siteId.equals("0")) {   // 若网点轨迹软开关打开并开启，调到填写单号
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 检测交件台是否合法
     *
     * @return true 合法，否者不合法
     */
    private boolean onCheckGiveExp(String s) {
        if (TextUtils.isEmpty(s)) {
            AndroidCommonUtil.showMessage("交件台不能为空", context);
            return false;
        } else if (!RegexTool.IsGiveStationNum(s)) {
            AndroidCommonUtil.showMessage("无效的交件台", context);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (etSectionNumber.isFocused()) {
                    String sectionNumber = etSectionNumber.getText().toString().trim();
                    if (!RegexTool.isSectionNum(sectionNumber)) {
                        AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                    } else {
                        // As in the scan path, a one-character section number has to be passed to
                        // selection directly.
                        if (sectionNumber.length() == 1) {
                            selection(sectionNumber);
                        }
                        if (cbisBind.isChecked()) {
                            ListenerTool.focusNoVoice(context, etUserbind);
                        } else {
                            ListenerTool.focusNoVoice(context, etGiveStation);
                        }
                    }
                } else if (etGiveStation.isFocused()) {
                    String stationCode = etGiveStation.getText().toString().trim();
                    if (!RegexTool.IsGiveStationNum(stationCode)) {
                        AndroidCommonUtil.showMessage("无效的交件台", context);
                        ListenerTool.focusVoice(context, etGiveStation, false);
                    } else {
                        ListenerTool.focusVoice(context, et_givecode, true);
                    }
                } else if (et_givecode.isFocused()) {
                    String changcicode = et_givecode.getText().toString().trim();
                    boolean isMatchesChangcidan = RegexTool.IsValidDeptCertNew(changcicode);
                    if (isMatchesChangcidan) {
                        ListenerTool.focusVoice(context, etSiteNum, true);
                    } else {
                        errorSoundValid();
                    }
                } else if (etSiteNum.isFocused()) {    // 站点
                    String siteNum = etSiteNum.getText().toString().trim();
                    if (RegexTool.IsValidSiteID(siteNum)) {
                        // Runs the lock logic again, so entering the same site again plays the
                        // sound and moves focus to the bill field.
                        siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
                    }
                } else if (etBillNum.isFocused()) {
                    btnAdd.performClick();
                } else if (etUserbind.isFocused()) {
                    sendUserbindData();
                }
                InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (etUserbind.isFocused()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        backPressDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onBackpresse();
                }
            }
        });
    }

    public static void launch(Context from) {
        Intent intent = new Intent(from, TruckWeightScanActivity.class);
        from.startActivity(intent);
    }

    /**
     * Locks the next-site ID. old_SiteID stays empty until the first lock, and any edit clears the
     * shown name, so onCheckSite fails until a site is locked again.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {
        private String old_SiteID = "";
        private String old_SiteName = "";
        private ErCompBLL errCompBLL = new ErCompBLL();
        private CompListBLL compListBLL = new CompListBLL();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For a six-character ID, the login site is refused. An ID missing from the
            // distribution list opens a warning and is then used anyway after 50 ms. Other lengths
            // are used only for "0" under status 1.
            final String siteID = etSiteNum.getText().toString().trim();
            if (siteID.length() == 6) {
                if (siteID.equals(Common.loginUser.getSiteID())) {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    ListenerTool.focusVoice(context, etSiteNum, false);
                    CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
                    return;
                }
                if (!siteIsDistributionBLL.isExist(siteID)) {
                    errorSoundNoVibrage();
                    CommonDialog.getDefaultOneButton(context, R.string.Tips_Verify_Is_Exist, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onSetSiteNum(siteID);
                                }
                            }, 50);
                        }
                    });
                } else {
                    onSetSiteNum(siteID);
                }
            } else {
                if (status == 1 && siteID.equals("0")) {   // 若网点轨迹软开关打开并开启，调到填写单号
                    onSetSiteNum(siteID);
                }
            }
        }

        /**
         * With no lock yet, the ID is locked. The same ID just restores the name and moves on, and
         * a different ID asks before the change.
         */
        private void onSetSiteNum(String siteID) {
            if (!old_SiteID.equals("")) {
                if (!old_SiteID.equals(siteID)) {
                    onSiteIDChanged(siteID);
                } else {
                    // 站点信息不发生变化
                    playScanSound();
                    tvSiteName.setText(old_SiteName);
                    ListenerTool.focusNoVoice(context, etBillNum);
                }
            } else {
                onSiteIDLocked(siteID);
            }
        }

        /**
         * A company in arrears is not locked. A known company is locked and its name shown. "0"
         * under status 1 is locked with an empty name. Any other ID sends focus back to the site
         * field.
         */
        private void onSiteIDLocked(String siteID) {
            if (errCompBLL.exists(siteID)) {
                errorSoundNoVibrage();
                CommonDialog.getDefaultOneButtonDismiss(context, "该公司已欠费");
                return;
            }
            CompyDBModel compy = compListBLL.findCompanyById(siteID);
            if (compy != null) {
                old_SiteID = siteID;
                old_SiteName = compy.getSiteName();
                tvSiteName.setText(compy.getSiteName());
                tvSiteName.invalidate();
                ListenerTool.focusVoice(context, etBillNum, true);
                CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_locked);
            } else {
                if (status == 1 && siteID.equals("0")) {     // 若网点轨迹软开关打开并开启，调到填写单号
                    old_SiteID = siteID;
                    old_SiteName = "";
                    tvSiteName.setText("");
                    tvSiteName.invalidate();
                    ListenerTool.focusNoVoice(context, etBillNum);
                } else {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    ListenerTool.focusVoice(context, etSiteNum, false);
                }
            }
        }

        /**
         * The change needs confirmation. Declining writes the old ID back, which runs this watcher
         * again for that ID. An unknown ID other than "0" under status 1 keeps the old lock but
         * leaves the name empty, so onCheckSite blocks saving. A company in arrears is refused
         * without changing the lock.
         */
        private void onSiteIDChanged(final String siteID) {
            errorSoundNoVibrage();
            final CompyDBModel entity = compListBLL.findCompanyById(siteID);
            if (entity == null) {
                if (status == 1 && siteID.equals("0")) {   // 若网点轨迹软开关打开并开启，调到填写单号
                    CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                old_SiteID = siteID;
                                old_SiteName = "";
                                tvSiteName.setText("");
                                ListenerTool.focusNoVoice(context, etBillNum);
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                etSiteNum.setText(old_SiteID);
                                tvSiteName.setText(old_SiteName);
                                ListenerTool.focusNoVoice(context, etBillNum);
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    ListenerTool.focusNoVoice(context, etSiteNum);
                }
                return;
            }
            if (errCompBLL.exists(siteID)) {
                CommonDialog.getDefaultOneButtonDismiss(context, "该公司已欠费");
                return;
            }
            CommonDialog.getDefault(context, R.string.scan_message_changed,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                old_SiteID = siteID;
                                old_SiteName = entity.getSiteName();
                                tvSiteName.setText(entity.getSiteName());
                                ListenerTool.focusNoVoice(context, etBillNum);
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                etSiteNum.setText(old_SiteID);
                                tvSiteName.setText(old_SiteName);
                                ListenerTool.focusNoVoice(context, etBillNum);
                                dialog.dismiss();
                            }
                        }
                    }
            );
        }
    }
}
