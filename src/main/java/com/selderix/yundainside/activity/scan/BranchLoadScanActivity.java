/*
 * Runs the branch loading scan screen. The operator fixes a next site, a departure voucher, an
 * optional loading place, an optional area code with a work type and bound staff, and an optional
 * scale weight, then scans waybills. Each waybill passes a chain of field checks, a duplicate
 * check and a weight check, then goes through interception and mark lookups that end in
 * onSaveScanData, which stores the scan and keeps start and end session records per voucher.
 * Results from asynchronous requests come back through onEventRunEnd, which picks the next step by
 * event code. The first six-digit site that resolves locks the screen, so later site, voucher or
 * loading place changes must be confirmed in a dialog.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.selderix.yundainside.adapter.TeamNewAdapter;
import com.selderix.yundainside.bll.BluetoothBll2;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.db.TmsAreaCodeTable;
import com.selderix.yundainside.db.TmsBillMarkTable;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.SiteTotalResponse;
import com.selderix.yundainside.model.UserBindStateResponse;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 网点装车
 */
@ContentView(R.layout.activity_branch_load_scan)
public class BranchLoadScanActivity extends BaseScanActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        TeamNewAdapter.UnBind {
    /**
     * View fields are filled by the xUtils ViewInject annotations against the ContentView layout,
     * so each id must exist in activity_branch_load_scan.
     */
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.cb_carPlace)
    private CheckBox cbCarPlace; // 是否填写装车位
    @ViewInject(R.id.etCarNum)
    private EditText etLoadCarPlaceNum; // 装车位号
    @ViewInject(R.id.tvCount)
    private TextView tvCount;// 扫描单数
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;// 是否填写片区
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;// 总部片区
    @ViewInject(R.id.etCarLine)//发车凭证
    private EditText etCarVoucher;
    @ViewInject(R.id.sp_wortype)
    private Spinner spWorktype;// 工种类型
    @ViewInject(R.id.cbWeight)
    private CheckBox cbWeight;// 是否称重
    @ViewInject(R.id.tvWeight)
    private TextView tvWeight;// 重量
    @ViewInject(R.id.btnloadWeight)
    private Button btnloadWeight;// 计算装车总重量
    @ViewInject(R.id.tv_Loadweight)
    private TextView tvLoadWeight;// 装车总重量
    @ViewInject(R.id.tv_areaName)
    TextView tvAreaName;//片区名称
    @ViewInject(R.id.etUser)
    EditText etUser;
    @ViewInject(R.id.tvUserName)
    TextView tvUserName;
    @ViewInject(R.id.btnUserAdd)
    Button btnUserAdd;
    @ViewInject(R.id.ll_team)
    LinearLayout llTeam;
    @ViewInject(R.id.lvTeam)
    ListView lvTeam;
    @ViewInject(R.id.btnMarkNumSync)
    Button btnMarkNumSync;
    @ViewInject(R.id.tvMarkNum)
    TextView tvMarkNum;
    @ViewInject(R.id.scroll)
    private ScrollView scroll;
    /**
     * Kept in a field so that dispatchKeyEvent can run the same site lookup again when Enter is
     * pressed in the site field.
     */
    private SiteIDLockTextWatcher siteIDWatcher;
    /**
     * Number of scans saved on this screen; onSaveScanData increments it and the delete paths
     * decrement it, and tvCount shows it.
     */
    private int scanCount = 0;
    /**
     * Loading place last accepted by onSetLoadCarPlaceNum; toggling cb_carPlace resets it to
     * empty, so the next valid place is taken without the lock prompt.
     */
    private String currentLoadCarPlaceNum = ""; // 当前装车位号
    /**
     * Voucher last accepted; while it is empty, the voucher watcher adopts the first valid voucher
     * at once and starts its check.
     */
    private String currentCarVoucher = "";// 当前发车凭证
    /**
     * Area code last accepted through selection; noChangeNum writes it back into the field, and
     * unchecking the area box clears it.
     */
    private String oldSelectionNumber = "";
    /**
     * Set true once a site resolves in SiteIDLockTextWatcher; nothing in this class sets it back
     * to false, so from then on differing places and vouchers go through a confirmation dialog.
     */
    private boolean IsLockedMsg = false;
    /**
     * Built during field initialisation with this activity as its argument; every scan record and
     * session record goes through it.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Parsed from tvWeight in checkAllAndSave, written onto the scan record, and zeroed by
     * onClearUI after each save.
     */
    private double mWeight = 0D;// 重量
    /**
     * Session record for the current voucher; onBackpressed and onSaveScanData treat an empty
     * waybill on it as meaning no session has been opened yet.
     */
    private ScanDataDbModel data1 = new ScanDataDbModel();
    /**
     * Set from the voucher check: the first value of the first response row, "0" for vouchers
     * without a 68 or 88 prefix, and "4" on any failure or on an over-long value.
     */
    private String UDF_02 = "4";
    /**
     * Copy of UDF_02 taken when a start record is written, so the matching end record gets the
     * same WORKGK value even if a later voucher check has changed UDF_02.
     */
    private String oldUDF_02 = "";
    /**
     * Scale connection created on demand in onInitBluetooth1; it is closed and cleared when
     * weighing is unchecked, and closed again in onDestroy.
     */
    private BluetoothBll2 blueTooth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.branchLoadScan,
                Common.loginUser.getUserName()));
        // The scan type is set before the title columns and event listeners are set up, and every
        // table query and record in this class uses it.
        CurrentScanType = ScanType.BranchLoad;
        onInitTitlesListView();
        // Subscribes this screen to the asynchronous results it handles in onEventRunEnd.
        onInitEventEndListener();
    }

    @Override
    protected void onDestroy() {
        if (blueTooth!=null){
            // Releases the scale before the session-closing record is written.
            blueTooth.close();
        }
        // This is the class's own lower-case onBackpressed, not the platform callback; it writes
        // the end record for a voucher session that is still open.
        onBackpressed();
        dismissCommonProgressDialog();
        super.onDestroy();
    }

    public void getTeamList() {
        // Uses the trimmed area code and next site as the filter for the team list loaded by the
        // base class.
        super.getTeamList(etSectionNumber.getText().toString().trim(), etSiteNum.getText().toString().trim());
        // Rebinds the adapter to teamDBModles after each reload; it runs after area edits, site
        // lookups and team bind results.
        teamNewAdapter.setModleList(teamDBModles);
    }

    @Override
    public void init() {
        super.init();

        // The loading place field stays disabled with the disabled background until cb_carPlace is
        // checked.
        etLoadCarPlaceNum.setEnabled(false);
        etLoadCarPlaceNum.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
        ListenerTool.focusNoVoice(context, etSectionNumber);//设置焦点但不语音提示

        // The code array and name array are read in parallel: addTeam indexes both with the
        // spinner position, and position 0 counts everywhere as no work type chosen.
        worktypeNewCode = getResources().getStringArray(R.array.worktype2_Code);
        worktypeNewName = getResources().getStringArray(R.array.worktype2);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, worktypeNewName);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spWorktype.setAdapter(adapter2);

        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteNum.addTextChangedListener(siteIDWatcher);
        // Any edit of the waybill field clears scanBatchNew and expYD, so values kept for one
        // waybill do not carry over to the next one typed or scanned.
        etBillNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                BranchLoadScanActivity.this.scanBatchNew = "";
                BranchLoadScanActivity.this.expYD = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etCarVoucher.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Acts only once the text forms a valid voucher, and clears the total load weight
            // because it belonged to the previous voucher.
            @Override
            public void afterTextChanged(Editable s) {
                String carVoucher = etCarVoucher.getText().toString().trim();// 发车凭证
                if (RegexTool.IsValidDeptCertNew3(carVoucher)) {
                    tvLoadWeight.setText(""); //装车总重量
                    // The first valid voucher is adopted without a prompt and checked at once.
                    if (currentCarVoucher.equals("")) {
                        currentCarVoucher = carVoucher;
                        onSendMessage(currentCarVoucher, "84");
                    } else if (!currentCarVoucher.equals(carVoucher)) {
                        // A different voucher goes through onSetCarVoucher, which asks for
                        // confirmation once the screen is locked.
                        onSetCarVoucher(carVoucher);
                    } else if (currentCarVoucher.equals(carVoucher)) {
                        // Reached when the text equals the accepted voucher, for example when
                        // onSetCarVoucher puts the old voucher back after a refused change; the
                        // check request is then sent again.
                        currentCarVoucher = carVoucher;
                        onSendMessage(currentCarVoucher, "84");
                    }

                }
            }
        });
        etLoadCarPlaceNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String loadCarPlaceNum = etLoadCarPlaceNum.getText()
                        .toString().trim(); // 装车位号
                // Only a complete, valid loading place is passed on, so partial typing triggers
                // nothing.
                if (RegexTool.IsLoadCarPlaceNum(loadCarPlaceNum)) {
                    onSetLoadCarPlaceNum(loadCarPlaceNum);
                }
            }
        });
        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The area name shown belongs to the previous code, so it is cleared on each
                // keystroke.
                tvAreaName.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String selectionNum = etSectionNumber.getText().toString().trim();//总部片区
                // The team list is reloaded on every edit of the area, including when it is
                // cleared.
                getTeamList();
                // Typed codes are resolved here only at two characters; one-character codes are
                // resolved by onScanned and by Enter in dispatchKeyEvent.
                if (selectionNum.length() == 2) {
                    selection(selectionNum);
                }
            }
        });
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvUserName.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String orderid = etUser.getText().toString().trim();
                // The name appears only when the text is a valid staff number and the local
                // profile table has it; otherwise the label stays blank.
                if (RegexTool.isUserNum(orderid)) {
                    //根据员工号查询姓名
                    UserProfileDbModel model = usersProfile.getNameById(orderid);
                    if (model != null)
                        tvUserName.setText(model.getUserName());
                }
            }
        });
        spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The team panel is shown only when a real work type is chosen and the area box is
                // checked; onCheckedChanged applies the same rule when the box changes.
                if (position != 0 && cbCheckSection.isChecked()) {
                    llTeam.setVisibility(View.VISIBLE);
                } else {
                    llTeam.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On touch-down the surrounding ScrollView is told not to intercept, so the
                // embedded list can scroll on its own; this is undone only on cancel, and
                // returning false leaves normal list handling in place.
                switch (event.getAction()) {
                    //通知父控件只要细点进行操作 不要给我拦截
                    case MotionEvent.ACTION_DOWN: {
                        scroll.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {

                        scroll.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Same touch handling as for the scan list, applied to the team list inside the same
        // ScrollView.
        lvTeam.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    //通知父控件只要细点进行操作 不要给我拦截
                    case MotionEvent.ACTION_DOWN: {
                        scroll.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {

                        scroll.requestDisallowInterceptTouchEvent(false);
                    }
                    break;

                    default:
                        break;
                }
                return false;
            }
        });
        scroll.smoothScrollBy(0, 0);
        // One listener, onCheckedChanged, serves all three check boxes and tells them apart by
        // view id.
        cbWeight.setOnCheckedChangeListener(this);
        cbCheckSection.setOnCheckedChangeListener(this);
        cbCarPlace.setOnCheckedChangeListener(this);
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll = new InterceptFourPoneBll();
        teamTable = new TmsTeamTable();
        areaCodeTable = new TmsAreaCodeTable();
        // The adapter must exist before getTeamList is called at the end of init, since
        // getTeamList calls setModleList on it.
        teamNewAdapter = new TeamNewAdapter(teamDBModles, context);
        lvTeam.setAdapter(teamNewAdapter);
        // Unbind requests from a team row come back to bindPosition.
        teamNewAdapter.setUnBind(this);
        usersProfile = new TmsUsersProfile();
        markTable = new TmsBillMarkTable();
        markParamModel = new ParamModle();
        // upTeam holds the team rows of the current bind or unbind request, so a type-5 result can
        // bind the same rows again.
        upTeam = new ArrayList<>();
        getTeamList();

    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        // Three columns, matching the CommonBindColumn values built in onSaveScanData: waybill,
        // voucher and weight.
        titles.add(new TitlesListView.Title("运单号码", 130, 0));
        titles.add(new TitlesListView.Title("发车凭证", 110, 0));
        titles.add(new TitlesListView.Title("重量", 0, 1));
        tlv.setTitles(titles);
    }

    private void onInitEventEndListener() {
        // Each event code registered here has its own branch in onEventRunEnd; results for other
        // codes are only passed on to the base class.
        addAndManageOnEventEndListener(
                YunDaEventCode.Http_Voucher_Check, this);
        addAndManageOnEventEndListener(
                YunDaEventCode.Http_TeamBind, this);
        addAndManageOnEventEndListener(
                YunDaEventCode.Http_Ljjssjy2, this);
        addAndManageOnEventEndListener(
                YunDaEventCode.Http_Weightsync, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
    }

    /**
     * The success sound plays as soon as a voucher is accepted, before any reply from the server.
     */
    private void onSendMessage(String carVoucher, String msgTypeCode) {
        successSound();
        // 校验报文，开头如果是68或者88，判断发车凭证是否存在
        String valid = carVoucher.substring(0, 2);
        // Only vouchers whose first two characters are 68 or 88 are checked remotely; the result
        // arrives in the Http_Voucher_Check branch of onEventRunEnd.
        if (valid.equals("68") || valid.equals("88")) {
            pushEventWithProgess(
                    YunDaEventCode.Http_Voucher_Check,
                    R.string.check_Departurevoucher, carVoucher, msgTypeCode);
        } else {
            // Any other voucher needs no remote check: UDF_02 becomes "0" and teams bound to
            // another voucher are moved at once.
            UDF_02 = "0";
            changeCarlineUnbindTeam();
        }
    }

    private void selection(final String selectionNum) {
        AreaCodeData model = areaCodeTable.getData(selectionNum);
        // The area name is shown only if the local area table knows the code; the change decision
        // below runs in either case.
        if (model != null) {
            tvAreaName.setText("" + model.getArea_name());
        }
        // selectionNumChange compares the new code with the last accepted one and calls back with
        // the decision.
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNum;
                // The new code is remembered before the unbind request is sent; 4 is the type
                // value that onEventRunEnd's team-bind branch tests before opening teamBindDialog
                // for the area.
                sendTeamUnbindData(selectionNum, "", 4);
            }

            @Override
            public void noChangeNum() {
                // Writing the old code back runs the area watcher again, which reloads the team
                // list.
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    public void checkMarkNum() {
        // Counts are first reset to zeros, so a failed or rejected query does not leave figures
        // from another site on screen.
        tvMarkNum.setText(getString(R.string.markNum, "0", "0", "0"));
        String nextID = etSiteNum.getText().toString().trim();//下一站
        // The site name is filled only after SiteIDLockTextWatcher has resolved the site, so an
        // empty name means there is no usable site yet.
        if (!TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {
            // The 12 given here is the command value that onEventRunEnd's Http_CheckParam branch
            // tests before showing the returned counts.
            ParamModle paramModle = new ParamModle(
                    nextID, "", "", 12);
            pushEventWithProgess(
                    YunDaEventCode.Http_CheckParam,
                    R.string.checking, paramModle);
        } else {
            AndroidCommonUtil.showMessageVoice("请输入有效的站点", context, false);
        }
    }

    public void onBackpressed() {
        // An empty waybill on data1 means no scan has opened a session, so there is nothing to
        // close.
        if (!data1.getScanHawb().equals("")) {
            data1.setScanBatch("");
            data1.setNextSiteID("");
            // Reason "2" and the end scan type mark the closing record; reason "1" with the start
            // type is written when a session opens in onSaveScanData.
            data1.setReasonCode("2");
            data1.setMessageType("");
            // oldUDF_02 is used rather than UDF_02, so the end record matches its start record.
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.BranchLoadScan_end);
            scanDataBLL.insert(data1);
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is dismissed for every result, failed ones included, before any
        // branch runs.
        this.dismissCommonProgressDialog();

        // Failed events skip all local handling and only reach the base class call at the end.
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_Voucher_Check) {
                BaseResponseModel data = (BaseResponseModel) event
                        .getReturnParamAtIndex(0);
                if (data != null) {
                    if ("ok".equals(data.getSt())) {
                        List<ArrayList<String>> voucherlist = data
                                .getvWclist();
                        // A usable reply needs at least one row with at least two entries: the
                        // first becomes UDF_02 and the second is the message to show.
                        if (voucherlist != null && voucherlist.size() > 0 && voucherlist.get(0).size() > 1) {
                            UDF_02 = voucherlist.get(0).get(0);
                            // A first value longer than five characters is not accepted as UDF_02
                            // and becomes the default "4".
                            if (UDF_02.length() > 5) {//校验返回信息报文
                                UDF_02 = "4";
                            }
                            // Any value other than "1" is shown to the operator; for a row of "3"
                            // and a message, the dialog appears, while a row starting with "1"
                            // moves the teams straight away.
                            if (!UDF_02.equals("1")) {
                                final String s = voucherlist.get(0).get(1);
                                errorSoundNoVibrage();
                                CommonDialog.getDefault(context,
                                        "" + s,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Confirming keeps the voucher and moves bound teams
                                                // to it; declining clears the voucher field, which
                                                // the voucher watcher ignores because an empty text
                                                // is not a valid voucher.
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    changeCarlineUnbindTeam();
                                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                    etCarVoucher.setText("");
                                                }
                                            }

                                        });
                            } else {
                                changeCarlineUnbindTeam();
                            }
                        } else {
                            // Malformed, rejected and missing replies all still move the teams and
                            // fall back to UDF_02 "4", so scanning can go on.
                            changeCarlineUnbindTeam();
                            UDF_02 = "4";
                            AndroidCommonUtil.showMessageVoice(
                                    "请求数据错误", context, false);
                        }
                    } else {
                        changeCarlineUnbindTeam();
                        UDF_02 = "4";
                        // The error code from the reply is turned into text by ErrMessageTool,
                        // spoken to the operator and written to the log.
                        String errorMessage = ErrMessageTool.getErrMessage(data.getErrcode());
                        AndroidCommonUtil.showMessageVoice(
                                errorMessage, context, false);
                        MyLog.log("[DeparturevoucherCheckeRunner]", errorMessage);
                    }
                } else {
                    changeCarlineUnbindTeam();
                    UDF_02 = "4";
                    AndroidCommonUtil.showMessageVoice("请求超时", context, false);
                }
            } else if (eventCode == YunDaEventCode.Http_Ljjssjy2) {
                CjtResponseModle cjt = (CjtResponseModle) event
                        .getReturnParamAtIndex(0);
                // A reply counts only when its status is "ok"; a result other than "0" and a
                // missing reply both show a message and still go on to the mark check, so the
                // waybill is not blocked.
                if (cjt != null && cjt.getSt().equals("ok")) {
                    if (cjt.getResult().equals("0")) {
                        // On result "0", getCJTresultSuccess decides: an interception saves the
                        // scan with its message type at once, otherwise the mark check of the
                        // waybill follows.
                        getCJTresultSuccess(cjt, new InterceptResult() {
                            @Override
                            public void isInterceptResult(String msgType) {
                                Msg_Type = msgType;
                                onSaveScanData();
                            }

                            @Override
                            public void noInterceptResult(String msgType) {
                                billMark(etBillNum.getText().toString().trim());
                            }

                        });
                    } else {
                        AndroidCommonUtil.showMessage(getErrDetial(""
                                + cjt.getDetail()), context);
                        billMark(etBillNum.getText().toString().trim());
                    }
                } else {
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime,
                            context);
                    billMark(etBillNum.getText().toString().trim());
                }
            } else if (eventCode == YunDaEventCode.Http_TeamBind) {
                // The value at index 1 chooses the spoken message below (1 for unbind, 0 for
                // bind), and the value at index 2 chooses the next step.
                int k = (Integer) event.getReturnParamAtIndex(1);
                int type = (Integer) event.getReturnParamAtIndex(2);
                // The team list is reloaded first, so the next steps and the adapter see the
                // updated bindings.
                getTeamList();
                if (type == 3) {
                    // Type 3 moves the work-type spinner to its first real entry, which can also
                    // reveal the team panel.
                    spWorktype.setSelection(1);
                } else if (type == 4) {
                    teamBindDialog(etSectionNumber.getText().toString().trim(), "");
                } else if (type == 5) {
                    sendTeamListBindData(upTeam, etCarVoucher.getText()
                            .toString().trim());
                }
                if (k == 1) {
                    AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
                } else if (k == 0) {
                    AndroidCommonUtil.showMessageVoice("绑定成功", context, true);
                }
            } else if (eventCode == YunDaEventCode.Http_Weightsync) {
                ResultResponse result = (ResultResponse) event
                        .getReturnParamAtIndex(0);//装车重量
                // The total load weight is shown, with two decimals through Tool.format2Scale,
                // only when the reply code is 0; otherwise the field stays blank after
                // getLoadWeight cleared it.
                if (result != null && result.getCode() == 0) {
                    tvLoadWeight.setText(Tool.format2Scale(result.getData()));//装车重量
                }

            } else if (eventCode == YunDaEventCode.Http_CheckParam) {
                // The value at index 1 is the command that was sent, and it chooses how the reply
                // is used.
                int cmd = (Integer) event.getReturnParamAtIndex(1);
                if (cmd == 9) {
                    // Commands 9 and 11 only show their tips, and the scan is saved whatever they
                    // contain.
                    isBillMarkTips(event, "97");
                    onSaveScanData();
                } else if (cmd == 11) {
                    isPkgMarkTips(event);
                    onSaveScanData();
                } else if (cmd == 14) {
                    // For command 14 the scan is saved only when isPkgPresaleTips returns true.
                    boolean bo = isPkgPresaleTips(event, "97", etBillNum.getText().toString().trim());
                    if (bo) {
                        onSaveScanData();
                    }
                } else if (cmd == 12) {
                    SiteTotalResponse result = (SiteTotalResponse) event.getReturnParamAtIndex(0);
                    if (result != null && result.getCode() == 0) {
                        if (result.getData() != null && result.getData().size() > 0) {
                            // Any failure while reading the first data block is swallowed, so the
                            // zero counts set by checkMarkNum stay on screen.
                            try {
                                SiteTotalResponse.ResponseData block = result.getData().get(0);
                                String should_num = block.getShould_num();
                                String in_num = block.getIn_num();
                                String not_out_num = block.getNot_out_num();
                                tvMarkNum.setText(getString(R.string.markNum, should_num, in_num, not_out_num));
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        // A missing reply is reported as a timeout; otherwise the server message
                        // is spoken.
                        AndroidCommonUtil.showMessageVoice(result == null ? "超时" : "" + result.getMsg(), context, false);
                    }
                } else if (cmd == 18) {
                    UserBindStateResponse result = (UserBindStateResponse) event.getReturnParamAtIndex(0);
                    userBindTips(result);
                }
            }
        }
        super.onEventRunEnd(event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int id = buttonView.getId();

        switch (id) {
            // Whichever way the box changes, currentLoadCarPlaceNum is reset below, so the next
            // valid place is accepted without the lock prompt.
            case R.id.cb_carPlace: // 装车位号
                if (isChecked) {
                    etLoadCarPlaceNum.setEnabled(true);
                    etLoadCarPlaceNum.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                    ListenerTool.focusNoVoice(context, etLoadCarPlaceNum);
                } else {// 不绑定装车位
                    etLoadCarPlaceNum.setEnabled(false);
                    etLoadCarPlaceNum.setFocusableInTouchMode(false);
                    etLoadCarPlaceNum.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    // Clearing the text runs the place watcher, but an empty text fails
                    // IsLoadCarPlaceNum, so nothing is accepted.
                    etLoadCarPlaceNum.setText("");
                    ListenerTool.focusNoVoice(context, etCarVoucher);
                }
                currentLoadCarPlaceNum = ""; //当前装车位号
                break;
            case R.id.cbWeight: // 是否称重
                if (isChecked) {
                    // Checking the box connects the scale; if Bluetooth is off, onInitBluetooth1
                    // unchecks the box again, which runs the else branch here.
                    onInitBluetooth1();
                } else {
                    if (blueTooth != null) {
                        blueTooth.close1();
                        blueTooth = null;
                    }
                    // The weight and its label are reset after a 100 ms delay, not at once,
                    // following the scale's close1 call.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWeight = 0D;
                            tvWeight.setText("0.00");
                        }
                    }, 100);
                }
                break;
            case R.id.cb_checkSection:
                if (isChecked) {
                    etSectionNumber.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etSectionNumber);//设置焦点但不语音提示
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                    // The team panel is shown only if a real work type is already chosen, matching
                    // the spinner listener's rule.
                    if (spWorktype.getSelectedItemPosition() != 0) {
                        llTeam.setVisibility(View.VISIBLE);
                    }
                } else {
                    etSectionNumber.setEnabled(false);
                    etSectionNumber.setFocusableInTouchMode(false);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    // Clearing the area runs the area watcher, which reloads the team list; its
                    // length is then 0, so no area lookup follows.
                    etSectionNumber.setText("");
                    oldSelectionNumber = "";
                    ListenerTool.focusNoVoice(context, etCarVoucher);
                    llTeam.setVisibility(View.GONE);
                    // Unchecking the area box sends an unbind with an empty area and type 0, which
                    // none of the type branches in onEventRunEnd acts on.
                    sendTeamUnbindData("", "", 0);
                }
                break;
        }

    }

    @OnClick({R.id.btnBack, R.id.btnAdd, R.id.btnDelete, R.id.btnloadWeight, R.id.btnUserAdd, R.id.btnMarkNumSync})
    public void onClick(View view) {
        // Views are matched by identity with the injected button fields, so the ids listed in
        // @OnClick and those fields have to refer to the same views.
        if (view == btnAdd) {
            checkAllAndSave();
        } else if (view == btnDelete) {
            onDeleteData();
        } else if (view == btnUserAdd) {
            addTeam();
        } else if (view == btnloadWeight) {
            getLoadWeight();
        } else if (view == btnMarkNumSync) {
            checkMarkNum();
        } else if (view == btnBack) {
            // btnBack calls the platform onBackPressed; the session end record is written by
            // onBackpressed when onDestroy runs.
            onBackPressed();
        }
    }

    public void addTeam() {
        String selectionNum = etSectionNumber.getText().toString().trim();
        String unloadPlace = etLoadCarPlaceNum.getText().toString().trim();//装车位号
        String userNum = etUser.getText().toString().trim();
        String carVoucher = etCarVoucher.getText().toString().trim();// 发车凭证
        String siteID = etSiteNum.getText().toString().trim();
        // Fields are checked in a fixed order, and only the first failing one is reported.
        if (!RegexTool.isSectionNum(selectionNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
        } else if (cbCarPlace.isChecked() && !RegexTool.IsLoadCarPlaceNum(unloadPlace)) {
            AndroidCommonUtil.showMessageVoice("无效的装车位", context, false);
        } else if (!RegexTool.IsValidDeptCertNew3(carVoucher)) {
            AndroidCommonUtil.showMessageVoice("无效的发车凭证", context, false);
        } else if (!onCheckSite(siteID)) {

        } else if (!RegexTool.isUserNum(userNum)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
        } else if (spWorktype.getSelectedItemPosition() == 0) {
            AndroidCommonUtil.showMessageVoice("请选择工种类型", context, false);
        } else if (teamTable.isExit(CurrentScanType, selectionNum, siteID, userNum, 0)) {
            AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
        } else {
            TeamDBModle teamDBModle = new TeamDBModle();
            teamDBModle.setScanType(CurrentScanType);
            teamDBModle.setTeamType(Common.loginUser.getGroupID());
            // The spinner position indexes both parallel arrays read in init; position 0 was
            // refused just above, so a real work type is always stored.
            teamDBModle.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);
            teamDBModle.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);
            teamDBModle.setUnloadPlace(unloadPlace);
            teamDBModle.setDepartureVoucher(carVoucher);
            teamDBModle.setUserNumber(userNum);
            teamDBModle.setName(tvUserName.getText().toString().trim());
            teamDBModle.setNextStation(siteID);
            teamDBModle.setStationName(tvSiteName.getText().toString().trim());
            teamDBModle.setSelectionNum(selectionNum);
            teamDBModle.setBagPkg("");
            teamDBModle.setBindTime(DateUtil.getDateTime(new Date()));
            // upTeam is replaced, not appended to, so it holds only this new row.
            upTeam.clear();
            upTeam.add(teamDBModle);
            // Binds the single row; only the staff field is cleared afterwards, so several people
            // can be added in a row for the same area, site and voucher.
            sendTeamListBindData(upTeam, 0, 2);
            etUser.setText("");
        }
    }

    public void getLoadWeight() {
        String carVoucher = etCarVoucher.getText().toString().trim();// 发车凭证号
        if (!RegexTool.IsValidDeptCertNew3(carVoucher)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的发车凭证！", context, false);
        } else {
            // The old total is cleared before the request, and the Http_Weightsync branch refills
            // it only on success.
            tvLoadWeight.setText("");
            pushEventWithProgess(
                    YunDaEventCode.Http_Weightsync,
                    R.string.loading, carVoucher);
        }
    }

    private void changeCarlineUnbindTeam() {
        String carVoucher = etCarVoucher.getText().toString().trim();// 发车凭证
        String teamNum = etSectionNumber.getText().toString().trim();
        // Looks up the team rows for this scan type and area; only the first row's voucher is
        // compared with the current one.
        List<TeamDBModle> list = teamTable.findByTeamtypeNew(CurrentScanType, teamNum, 0);
        // Nothing is sent when there are no rows or when they already carry this voucher. With
        // teams stored under voucher A and voucher B now in the field, all rows go out with type
        // 5, and the type-5 result binds them again to B.
        if (list != null && list.size() > 0 && !carVoucher.equals(list.get(0).getDepartureVoucher())) {
            upTeam.clear();
            upTeam.addAll(list);
            sendTeamListBindData(list, 1, 5);
        }
    }

    @Override
    public void onScanned(final String barcode) {

        // The soft keyboard is hidden because the value comes from the scanner.
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);// 隐藏软键盘
        // The branches run in order, and the first one whose pattern matches takes the barcode, so
        // an area code is taken before any other format, but only while the area box is checked.
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(barcode)) {
            etSectionNumber.setText(barcode);
            // A one-character area has to be resolved here because the area watcher only resolves
            // two-character codes.
            if (barcode.length() == 1) {
                selection(barcode);
            }
        } else if (etUser.isFocused() && RegexTool.isUserNum(barcode)) {
            etUser.setText(barcode);
            addTeam();
        } else if (cbCarPlace.isChecked() && RegexTool
                .IsLoadCarPlaceNum(barcode)) { // 已选择装车位号且barcode为合法的装车位号格式
            etLoadCarPlaceNum.setText(barcode); // 设置为barcode
        } else if (RegexTool.IsValidDeptCertNew3(barcode)
                && onCheckCarVoucher(barcode)) {
            Tool.setVibrate(context);
            etCarVoucher.setText(barcode);
        } else if (RegexTool.IsValidSiteID(barcode)) {// 如果是合法的站点ID
            Tool.setVibrate(context);
            // Setting the site runs SiteIDLockTextWatcher, and any waybill typed for the previous
            // site is dropped.
            etSiteNum.setText(barcode);
            etBillNum.setText("");
        } else if (RegexTool.IsValidWaybill(barcode)) {// 如果是合法的运单号
            // initExpYDandBatch receives the waybill field and the barcode, then the full
            // check-and-save chain runs on what is in the field.
            initExpYDandBatch(etBillNum, barcode);
            checkAllAndSave();
        } else if (RegexTool.IsKYbill(barcode) && barcode.length() == 20) {
            etBillNum.setText(barcode.substring(0, 15));
            checkAllAndSave();
        } else {
            errorSoundValid();
        }

    }

    /**
     * 点击保存按钮或扫描运单后，校验并保存
     */
    public void checkAllAndSave() {
        // Any interception dialog still open from the previous waybill is closed first.
        cjtDialogdismiss();
        String billNum = etBillNum.getText().toString().trim();
        if (!checkAll())
            return;
        String Weight = tvWeight.getText().toString().trim();
        // The weight is read from the label the scale writes into; an empty label counts as 0.
        mWeight = Weight.isEmpty() ? 0D : Double.parseDouble(Weight);
        // A waybill already stored under this scan type goes to the delete-or-clear dialog instead
        // of being saved twice.
        if (scanDataBLL.isScanned(CurrentScanType, billNum)) {
            onCheckBillIsScanned(billNum);
        } else if (RegexTool.IsKYbill(billNum)) {
            // IsKYbill numbers are saved at once with an empty message type, without the weight
            // check or interception.
            Msg_Type = "";
            onSaveScanData();
        } else {
            onCheckWeight(mWeight);
        }
    }

    /**
     * 检查所有信息到完整性和正确性 <br>
     * 1. 确保站点名称不为空 <br>
     * 2. 确保运单号不为空
     */
    private boolean checkAll() {
        String loadCarPlaceNum = etLoadCarPlaceNum.getText().toString().trim();
        String carVoucher = etCarVoucher.getText().toString().trim();
        String nextSiteID = etSiteNum.getText().toString().trim();
        String billNum = etBillNum.getText().toString().trim();
        String selectionNum = etSectionNumber.getText().toString().trim();
        // Without a group id nothing can be saved; focus returns to the waybill field.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(BranchLoadScanActivity.this, etBillNum, false);
            return false;
        }
        // With area and work type in use, at least one bound staff row is needed before any scan
        // is saved.
        if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && teamDBModles.size() == 0) {
            AndroidCommonUtil.showMessageVoice("请绑定排班人员", context, false);
            return false;
        }

        // Evaluated left to right with short-circuit, so only the first failing check speaks its
        // message; IsKYbill numbers do not need to pass onCheckBillNumNew.
        if (onCheckSectionNum(selectionNum) && onCheckLoadCarPlaceNum(loadCarPlaceNum) && onCheckCarVoucher(carVoucher)
                && onCheckSite(nextSiteID) &&
                (RegexTool.IsKYbill(billNum) || onCheckBillNumNew(billNum))) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 设置装车位号，若信息已锁定且与当前装车位号不同，则提醒是否需要更改
     *
     * @param loadCarPlaceNum :刚扫入的装车位号
     */
    private void onSetLoadCarPlaceNum(final String loadCarPlaceNum) {
        // Four cases: no place accepted yet (take it), a different place while locked (ask), a
        // different place while unlocked (take it), and the same place (confirm with a sound).
        if (TextUtils.isEmpty(currentLoadCarPlaceNum)) {
            currentLoadCarPlaceNum = loadCarPlaceNum;
            successSound();
        } else if (!currentLoadCarPlaceNum.equals(loadCarPlaceNum)) {
            if (IsLockedMsg) {
                errorSoundNoVibrage();
                showCommonDialog("扫描信息已锁定，是否更改？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {// 更改装车位号
                                    // Confirming replaces the place; declining writes the old
                                    // place back, which runs the place watcher again with the
                                    // equal value.
                                    currentLoadCarPlaceNum = loadCarPlaceNum;
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {// 不更改装车位号
                                    etLoadCarPlaceNum
                                            .setText(currentLoadCarPlaceNum);
                                }

                            }

                        });
            } else { // 未锁定，直接更改当前装车位号
                successSound();
                currentLoadCarPlaceNum = loadCarPlaceNum;
            }
        } else { // 与当前装车位号相同，则播放扫描成功
            currentLoadCarPlaceNum = loadCarPlaceNum;
            successSound();
        }
        // Focus moves to the voucher field in every case, even while the dialog is still open.
        ListenerTool.focusNoVoice(context, etCarVoucher);// 设置焦点但不语音提示
    }


    private void onSetCarVoucher(final String carVoucher) {
        // The voucher watcher calls this only for a differing voucher; Enter in dispatchKeyEvent
        // can also call it with an equal voucher, which lands in the success-sound branch.
        if (!currentCarVoucher.equals(carVoucher)) {
            if (IsLockedMsg) {
                errorSoundNoVibrage();
                showCommonDialog("扫描信息已锁定，是否更改？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {// 更改发车凭证
                                    currentCarVoucher = carVoucher;
                                    // Confirming adopts the voucher and starts its check;
                                    // declining writes the old voucher back, and the voucher
                                    // watcher then sends the check for it again.
                                    onSendMessage(currentCarVoucher, "84");
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {// 不更改发车凭证
                                    etCarVoucher
                                            .setText(currentCarVoucher);
                                }
                            }
                        });
            } else {
                currentCarVoucher = carVoucher;
                onSendMessage(currentCarVoucher, "84");
            }
        } else if (currentCarVoucher.equals(carVoucher)) {
            successSound();
        }
        // Focus goes to the waybill field, as the voucher is the last header field before
        // scanning.
        ListenerTool.focusNoVoice(context, etBillNum);// 设置焦点但不语音提示
    }

    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context,
                R.string.Tips_Barcode_Is_Scanned,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) { // 删除
                            List<ScanDataDbModel> models = scanDataBLL.getScannedData2(CurrentScanType, hawb);
                            // Before the duplicate is deleted, its stored next site and area
                            // (Udf_04) are sent in a team sync with 1 as the last argument, where
                            // a save sends 0; this happens only when area and work type are in
                            // use.
                            if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && models != null && models.size() > 0) {
                                syncTeamData(models.get(0).getNextSiteID(), models.get(0).getUdf_04(), 1);
                            }
                            if (scanDataBLL.delete(CurrentScanType, hawb)) {
                                // remove(hawb, 0) searches column 0 and returns -1 when no row has
                                // the waybill, and the counter drops only when a visible row was
                                // actually removed.
                                if (tlv.remove(hawb, 0) != -1) {
                                    tvCount.setText("" + (--scanCount));
                                }
                                AndroidCommonUtil.showMessage("删除成功", context);
                            } else {
                                AndroidCommonUtil.showMessage("删除失败", context);
                            }
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) { // 清空运单
                            // 清空扫描内容
                            etBillNum.setText("");
                            etBillNum.requestFocus();
                        }

                    }

                });
    }

    private boolean onCheckLoadCarPlaceNum(String loadCarPlaceNum) {
        // With cb_carPlace unchecked, any text, even an empty one, passes.
        if (cbCarPlace.isChecked() && !RegexTool.IsLoadCarPlaceNum(loadCarPlaceNum)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的装车位！", context, false);
            return false;
        }
        return true;
    }

    private boolean onCheckCarVoucher(String carVoucher) {// 发车凭证
        // The loading place is checked first, so a bad place is reported before a bad voucher.
        if (!onCheckLoadCarPlaceNum(etLoadCarPlaceNum.getText().toString().trim()))//先校验装车位
            return false;

        // Passes only when the voucher is non-empty and matches IsValidDeptCertNew3.
        if (!(TextUtils.isEmpty(carVoucher) || !RegexTool.IsValidDeptCertNew3(carVoucher))) {
            return true;
        } else {
            AndroidCommonUtil.showMessageVoice("请输入有效的发车凭证！", context, false);
            return false;
        }

    }

    private boolean onCheckSite(String SiteID) {
        String tvSiteNamestr = tvSiteName.getText().toString().trim();
        // The voucher check, and through it the place check, runs first, so a failure here may
        // speak the voucher or place message instead of the site one.
        if (!onCheckCarVoucher(etCarVoucher.getText().toString().trim()))
            return false;
        // A valid ID is not enough: the name label must also be filled, which happens only after
        // the site lookup has found the site.
        if (TextUtils.isEmpty(tvSiteNamestr) || !RegexTool.IsValidSiteID(SiteID)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的下一站！", context, false);
            return false;
        } else {
            return true;
        }
    }

    private boolean onCheckSectionNum(String carNum) {// 片区
        // Passes when the area box is unchecked or the code is valid.
        if (!(cbCheckSection.isChecked() && !RegexTool.isSectionNum(carNum))) {
            return true;
        } else {
            AndroidCommonUtil.showMessageVoice("请输入正确的片区编码", context, false);
            return false;
        }
    }

    /**
     * 校验重量
     */
    public void onCheckWeight(Double weight) {
        if (cbWeight.isChecked()) {
            // Weighing is only enforced while cbWeight is checked; a reading of 0, as after the
            // scale is disconnected, stops the save with a message.
            if (weight <= 0) {
                ListenerTool.focusVoice(context, etBillNum, false);
                AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
            } else if (weight > Common.WeightThresholdValue) {
                ListenerTool.focusVoice(context, etBillNum, false);
                CommonDialog.getDefault(context,
                        getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) { // 确定
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            interceptBillNum(etBillNum.getText()
                                                    .toString().trim());
                                        }
                                    }, 10);
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) { // 取消
                                    etBillNum.setText("");
                                    etBillNum.requestFocus();
                                }
                            }
                        });
            } else {
                interceptBillNum(etBillNum.getText().toString().trim());
            }
        } else {
            interceptBillNum(etBillNum.getText().toString().trim());
        }
    }

    /**
     * 扫描网点装车拦截
     *
     * @param billNum
     */
    public void interceptBillNum(final String billNum) {
        // Msg_Type is cleared first, so a message type from an earlier interception is not written
        // onto this scan.
        Msg_Type = "";
        ListenerTool.focusNoVoice1(tvCount);
        // interceptResult in the base class calls back one of two ways: an intercepted waybill is
        // saved straight away with its message type, and otherwise the mark check of the waybill
        // follows.
        interceptResult(billNum, new InterceptResult() {
            @Override
            public void isInterceptResult(String msgType) {
                Msg_Type = msgType;
                onSaveScanData();
            }

            @Override
            public void noInterceptResult(String msgType) {

                billMark(billNum);
            }
        });
    }

    @Override
    public void onSaveScanData() {
        // The row limit comes from the autoUploadNumber preference, default "30", parsed as an
        // integer.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));//首页上传设置单量
        // Keeps the visible list within that limit: with 30 rows and a limit of 30, the row at
        // index 29 is removed before the new one is added.
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String nextSiteID = etSiteNum.getText().toString().trim();//下一站点
        String reasonMemo = etCarVoucher.getText().toString().trim();//发车凭证
        String scanHawb = etBillNum.getText().toString().trim();
        // The weight column is left blank when no weight was read, while the record itself stores
        // 0.
        String weight = mWeight == 0D ? "" : "" + mWeight;
        String selectionNum = "" + etSectionNumber.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setProdType(expYD);
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setMessageType(Msg_Type);
        model.setWORKPOS("ZXZC");
        model.setScanTime(DateUtil.getDateTime(new Date()));
        model.setWeight(mWeight);
        model.setSignComments(etLoadCarPlaceNum.getText().toString().trim());
        model.setReasonMemo(reasonMemo);
        model.setNextSiteID(nextSiteID);
        model.setScanHawb(scanHawb);
        model.setScanBatch(scanBatchNew);
        model.setUdf_04(selectionNum);
        // Only this insert decides the success or failure shown below; the results of the session
        // record inserts are ignored.
        boolean insertResult = scanDataBLL.insert(model);
        // The first saved scan opens a session: data1 becomes the same object as model, and that
        // object is then changed into the start record (reason "1", start scan type, current
        // UDF_02) and inserted once more.
        if (data1.getScanHawb().equals("")) {
            data1 = model;
            oldUDF_02 = UDF_02;
            model.setScanBatch("");
            data1.setNextSiteID("");
            data1.setReasonCode("1");
            data1.setMessageType("");
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.BranchLoadScan_start);
            scanDataBLL.insert(data1);
        } else {
            // A scan under a different voucher than the open session closes that session with an
            // end record and opens a new one from this scan, in the same way as the first save.
            if (data1 != null && !data1.getReasonMemo().equals(reasonMemo)) {
                data1.setScanBatch("");
                data1.setNextSiteID("");
                data1.setReasonCode("2");
                data1.setMessageType("");
                data1.setWORKGK(oldUDF_02);
                data1.setScanType(ScanType.BranchLoadScan_end);
                scanDataBLL.insert(data1);
                data1 = null;
                data1 = model;
                oldUDF_02 = UDF_02;
                model.setScanBatch("");
                data1.setNextSiteID("");
                data1.setReasonCode("1");
                data1.setMessageType("");
                data1.setWORKGK(oldUDF_02);
                data1.setScanType(ScanType.BranchLoadScan_start);
                scanDataBLL.insert(data1);
            } else {
                // For the same voucher, data1 only moves to the latest scan, so the end record
                // written later takes its fields from the last scan of the session.
                data1 = model;
            }
        }

        if (insertResult) {
            // The team sync sends the area and site of this scan with 0 as the last argument,
            // where deletion sends 1.
            if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
                syncTeamData(nextSiteID, selectionNum, 0);
            }
            playScanSoundAndVibrage(scanHawb);
            tvCount.setText(String.valueOf(++scanCount));
            // The columns follow the order set in onInitTitlesListView: waybill, voucher, weight.
            tlv.addRecord(new CommonBindColumn(scanHawb, reasonMemo, weight));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
                    R.string.insert_error);
        }

    }

    @Override
    public void onClearUI() {
        // Only the waybill is cleared; site, voucher, place and area remain for the next scan.
        // tvWeight is left as it is, so the next checkAllAndSave reads it again.
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
        mWeight = 0D;
    }

    /**
     * Called back by TeamNewAdapter through the UnBind interface; sends only the tapped row with
     * the arguments 1 and 2, where addTeam binds with 0 and 2.
     */
    @Override
    public void bindPosition(int position) {
        upTeam.clear();
        upTeam.add(teamDBModles.get(position));
        sendTeamListBindData(upTeam, 1, 2);
    }

    @Override
    public void onDeleteData() {
        final int position = tlv.getChoicePostion();
        // Nothing is deleted unless a row is selected and that row is still in the list.
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill,
                    context);
            return;
        }
        // The waybill comes from column 0 of the selected row and is used both for the record
        // lookup and for the delete.
        final String scanHawb = ((CommonBindColumn) tlv
                .getItemAtPosition(position)).getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) { // 删除
                            List<ScanDataDbModel> models = scanDataBLL.getScannedData2(CurrentScanType, scanHawb);
                            // As in the duplicate dialog, the stored site and area of the record
                            // are sent in a type-1 team sync before the record is deleted.
                            if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && models != null && models.size() > 0) {
                                syncTeamData(models.get(0).getNextSiteID(), models.get(0).getUdf_04(), 1);
                            }
                            if (scanDataBLL.delete(CurrentScanType, scanHawb)) {
                                if (position != -1)
                                    tlv.remove(position);
                                tvCount.setText(String.valueOf(--scanCount));

                            } else
                                AndroidCommonUtil.showMessage(
                                        R.string.database_deleted_failed, context);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) { // 取消

                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Resolves the next site once six characters are typed and locks the screen to it; later
     * changes are applied only after confirmation.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {

        /**
         * Last accepted site and its name; they are restored when a change is declined and
         * compared with each new six-character entry.
         */
        private String old_SiteID = "";
        private String old_SiteName = "";
        private CompListBLL compListBLL = new CompListBLL();

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The shown name is cleared on every keystroke, so a name appears only for a resolved
            // site, which onCheckSite depends on.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String siteID = etSiteNum.getText().toString().trim();
            // Shorter or longer text is ignored, and the team list is not reloaded either.
            if (siteID.length() == 6) { // 如果站点号有6位了
                if (!IsLockedMsg) {
                    // Before the lock, a known site is accepted at once and locks the screen; the
                    // one-button dialog then triggers the mark count query when tapped.
                    CompyDBModel model = compListBLL.findCompanyById(siteID);
                    if (model != null) { // 数据库存在该中转站/网点
                        old_SiteID = siteID;
                        old_SiteName = model.getSiteName();
                        tvSiteName.setText(model.getSiteName());
                        ListenerTool.focusVoice(context, etCarVoucher, true);
                        IsLockedMsg = true;
                        CommonDialog.getDefaultOneButton(context, R.string.scan_message_locked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkMarkNum();//查询网点标记数
                            }
                        });
                    } else { // 不存在该中转站/网点
                        // An unknown site is selected in full, so the next scan or input replaces
                        // it.
                        etSiteNum.requestFocus();
                        etSiteNum.selectAll();
                        ListenerTool.focusVoice(context, etSiteNum, false);
                    }
                } else { // 已经锁定扫描信息
                    // After the lock, a different site needs confirmation, while the same site
                    // only gets its name back and queries the counts again.
                    if (!old_SiteID.equals(siteID)) { // 当前网点号不相同
                        onSiteIDChanged(siteID);
                    } else { // 站点号相同，则显示当前站点名称并聚焦发车凭证
                        tvSiteName.setText(old_SiteName);
                        ListenerTool.focusVoice(context, etCarVoucher, true);
                        checkMarkNum();//查询网点标记数
                    }
                }
                // Runs for each six-character entry, whether found or not, so the team list always
                // follows the site field.
                getTeamList();
            }
        }

        private void onSiteIDChanged(final String siteID) {
            errorSoundNoVibrage(); // 播放错误声音，不震动
            CommonDialog.getDefault(context, R.string.scan_message_changed,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) { // 修改中转站/网点
                                // The new site is looked up again on confirmation; if it is
                                // unknown, old_SiteID stays as before and the field keeps the new
                                // ID with an empty name, so onCheckSite refuses scans until it is
                                // corrected.
                                CompyDBModel model = compListBLL.findCompanyById(siteID);
                                if (model != null) { // 数据库存在该中转站/网点
                                    old_SiteID = siteID;
                                    old_SiteName = model.getSiteName();
                                    tvSiteName.setText(model.getSiteName());
                                    tvSiteName.invalidate();
                                    ListenerTool.focusNoVoice(context, etCarVoucher);
                                    IsLockedMsg = true;
                                    checkMarkNum();//查询网点标记数
                                } else { // 不存在该网点/中转站
                                    etSiteNum.requestFocus();
                                    etSiteNum.selectAll();
                                    ListenerTool.focusVoice(context, etSiteNum, false);
                                }
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) { // 不修改中转站/网点
                                // Writing the old ID back runs this watcher again; the ID then
                                // equals old_SiteID, so the name is restored and the counts are
                                // queried again.
                                etSiteNum.setText(old_SiteID);
                                tvSiteName.setText(old_SiteName);
                                dialog.dismiss();
                            }
                        }

                    });
        }

    }

    public static void launch(Context context) {
        // Starts the screen with no extras, as onCreate and init read no Intent data.
        Intent intent = new Intent(context, BranchLoadScanActivity.class);
        context.startActivity(intent);
    }

    private void onInitBluetooth1() {
        String BTisopen = Tool.readFromSharedPreferences(
                "Key_BluetoothIsOpen", "0");// 蓝牙连接状态
        String BTmac = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
        // The scale is used only when the Key_BluetoothIsOpen preference is "1" and a MAC is
        // stored; otherwise the operator is told to pair one first.
        if ("1".equals(BTisopen)) {
            if (BTmac.isEmpty()) {
                AndroidCommonUtil.showMessageVoice("请先配对蓝牙电子秤！",
                        context, false);
                return;
            }
            showCommProgressDialog("蓝牙秤连接中...");
            // The scale object is created once and reused when the box is checked again; it writes
            // its readings into tvWeight.
            if (blueTooth==null)
                blueTooth= new BluetoothBll2(this, tvWeight);
            blueTooth.open();


        } else {
            CommonDialog.getDefault(context,
                    R.string.Tips_BlueTooth_Is_Close,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Weighing is unchecked whichever button is pressed, and this runs the
                            // reset branch in onCheckedChanged.
                            cbWeight.setChecked(false);// 设置不称重
                            if (which == DialogInterface.BUTTON_POSITIVE) { // 前往配对
                                // Going to pairing closes this screen first, which writes the
                                // session end record through onDestroy.
                                finish();
                                MatchBluetoothActivity.launch(context);
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) { // 取消
                                CommonDialog.dialog.dismiss();

                            }
                        }
                    });

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On Enter key-down the action depends on the focused field; the keyboard is then hidden,
        // and the event always goes on to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 回车事件
            if (etSectionNumber.isFocused()) {// 如果当前焦点为片区编码
                String selectionNum = etSectionNumber.getText().toString().trim();
                // Enter in the area field accepts the code only if it passes onCheckSectionNum,
                // resolves one-character codes that the watcher skips, and moves to the site
                // field.
                if (onCheckSectionNum(selectionNum)) {
                    if (selectionNum.length() == 1) {
                        selection(selectionNum);
                    }
                    ListenerTool.focusVoice(context, etSiteNum, true);
                }

            } else if (etCarVoucher.isFocused()) {// 如果当前焦点为发车凭证
                String carVoucher = etCarVoucher.getText().toString().trim();// 发车凭证
                // Enter on a valid voucher goes through onSetCarVoucher, so an unchanged voucher
                // just gets the success sound.
                if (onCheckCarVoucher(carVoucher)) {
                    onSetCarVoucher(carVoucher);
                } else {
                    errorSoundValid();
                }

            } else if (etSiteNum.isFocused()) { // 如果当前焦点是站点
                String value = etSiteNum.getText().toString().trim();
                // The site watcher is run again directly, which repeats the lookup and the count
                // query for an unchanged site, since no text change fires on its own.
                if (RegexTool.IsValidSiteID(value))
                    siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
            } else if (etBillNum.isFocused()) { // 如果当前焦点是单号
                // Enter in the waybill field starts the same check-and-save path as the Add
                // button, through onClick.
                btnAdd.performClick();
            } else if (etUser.isFocused()) { // 如果当前焦点是员工号
                // Enter in the staff field runs addTeam through onClick, as a staff scan does.
                btnUserAdd.performClick();
            }
            InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);// 隐藏软键盘
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {

            }
        }
        return super.dispatchKeyEvent(event);
    }
}
