/*
 * Runs the loading-scan screen. The operator locks a next site, enters a loading bay and a
 * departure voucher, and can also enter a section code with a work type and team members, then
 * scans waybills that are checked and stored as scan records. Scanner input arrives in onScanned
 * and Enter presses in dispatchKeyEvent. Both lead to checkAllAndSave, then the base-class
 * intercept check, then onlineCheckLoad and getLoadCheckResult. Network replies come back through
 * onEventRunEnd, which dispatches on event code and, for some codes, a type tag. Shared fields
 * carry state between these steps: IsLockedMsg, currentCarVoucher, CMT_ID, Msg_Type and UDF_02,
 * plus data1 for session start and end records and data2 for the completion record.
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
import com.selderix.yundainside.adapter.TeamNewAdapter;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.db.TmsAreaCodeTable;
import com.selderix.yundainside.db.TmsBillMarkTable;
import com.selderix.yundainside.db.TmsPkgRouteTable;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.CarlineResponseModle;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.SiteTotalResponse;
import com.selderix.yundainside.model.UserBindStateResponse;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.PkgRouteDbModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.model.http.LoadCheckRequestModle;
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

//板车扫描
@ContentView(R.layout.activity_boardscan)
public class LoadScan1Activity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TeamNewAdapter.UnBind {

    /**
     * Section code input, editable only while cbCheckSection is checked. Its trimmed text is saved
     * as udf_04 of each scan record, and every edit refreshes the team list.
     */
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    /**
     * Waybill input. Its trimmed text is the hawb that onSaveScanData stores, and any edit clears
     * scanBatchNew, expYD and currentBillNum through the watcher added in init.
     */
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnComplete)
    private Button btnComplete;
    /**
     * List of saved scans with a waybill column and a voucher column. onSaveScanData caps its
     * length, and the delete paths remove rows from it.
     */
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    /**
     * 扫描数量
     */
    private int scanCount = 0;
    /**
     * Holds the loading bay even though it is bound to the etCarNum view. onSaveScanData saves it
     * as signComments, and the voucher and site checks require it to be valid first.
     */
    @ViewInject(R.id.etCarNum)
    private EditText etLoadCarPlaceNum;
    /**
     * Holds the departure voucher, bound to the etCarLine view. A change to a valid voucher starts
     * the voucher check or the carline lookup through its watcher.
     */
    @ViewInject(R.id.etCarLine)
    private EditText etCarVoucher;
    /**
     * Next-site input. SiteIDLockTextWatcher looks the site up once six characters are present and
     * fills tvSiteName, which onCheckSite requires to be non-empty.
     */
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    @ViewInject(R.id.scroll)
    private ScrollView scroll;
    @ViewInject(R.id.btnloadWeight)
    private Button btnloadWeight;
    /**
     * Shows the load weight returned by Http_Weightsync. It is cleared when a weight request
     * starts and whenever a new valid voucher is entered.
     */
    @ViewInject(R.id.tv_Loadweight)
    private TextView tvLoadWeight;
    /**
     * When checked, the section code must be valid, the team panel may show, and saves and deletes
     * sync team data if a work type is chosen.
     */
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    /**
     * Turns the online load check in onlineCheckLoad on or off. When unchecked, bills go straight
     * to billMark.
     */
    @ViewInject(R.id.cb_loadCheck)
    private CheckBox cbLoadCheck;

    private String currentLoadCarPlaceNum = "";//当前正确的装车位(排班)
    private String currentCarVoucher = "";//当前正确的发车凭证
    /**
     * Last section code accepted by selectionNumChange. It is restored into the field when a
     * change is refused, and cleared when section checking is turned off.
     */
    private String oldSelectionNumber = "";
    /**
     * Set to true once a next site is found. After that, changing the bay, the voucher or the site
     * asks the operator to confirm. Nothing in this class sets it back to false.
     */
    private boolean IsLockedMsg = false;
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
    /**
     * Last carline info response. It is nulled when a new request is sent, so checkNext only
     * applies next-site rules from a response with code 0.
     */
    private CarlineResponseModle modle;

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Anchor record of the current voucher session. An empty hawb means no session has started
     * yet. onSaveScanData writes start and end records from it, and onBackpressed writes the
     * closing end record.
     */
    private ScanDataDbModel data1 = new ScanDataDbModel();
    /**
     * Status code from the voucher check, defaulting to "4". It is copied into oldUDF_02 when a
     * session starts and written as WORKGK of the start and end records.
     */
    private String UDF_02 = "4";
    private String oldUDF_02 = "";
    /**
     * Load-check result code. getLoadCheckResult branches on it, and onSaveScanData stores it as
     * the reason code of each scan.
     */
    private String CMT_ID = "";
    private LoadCheckRequestModle requestModle;
    /**
     * Completion record. getCompleteData overwrites it after every save, and loadComplete inserts
     * it on confirmation.
     */
    private ScanDataDbModel data2 = new ScanDataDbModel();
    /**
     * Last scanned waybill from onScanned. onlineCheckLoad tests it for the 24-character package
     * label path. Any edit of etBillNum blanks it.
     */
    private String currentBillNum = "";
    private TmsPkgRouteTable routeTable;
    /**
     * Next sites parsed from the carline info response, used by checkNext. It is cleared whenever
     * a valid voucher is typed or scanned.
     */
    private List<String> nextList;
    private SiteIDLockTextWatcher siteIDWatcher;
    /**
     * Work type selector. Position 0 means no work type: the team panel stays hidden, addTeam
     * refuses, and no team sync happens on save or delete.
     */
    @ViewInject(R.id.sp_wortype)
    private Spinner spWorktype;
    @ViewInject(R.id.tv_areaName)
    TextView tvAreaName;

    /**
     * Shows three counts from the type-12 site total query. checkMarkNum resets them to zeros
     * before each query.
     */
    @ViewInject(R.id.tvMarkNum)
    TextView tvMarkNum;
    @ViewInject(R.id.btnMarkNumSync)
    Button btnMarkNumSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.BoradScan, Common.loginUser.getUserName()));
        CurrentScanType = ScanType.LoadingScan;
        onInitTitlesListView();
        onInitEventEndListener();
    }

    @Override
    protected void onDestroy() {
        // Writes the end record for an open session before teardown, so leaving the screen closes
        // the current voucher session.
        onBackpressed();
        dismissCommonProgressDialog();
        super.onDestroy();
    }


    public void getTeamList() {
        // Calls the base-class overload with the current section and site, then hands teamDBModles
        // to the adapter so lvTeam shows the result.
        getTeamList(etSectionNumber.getText().toString().trim(), etSiteNum.getText().toString().trim());
        teamNewAdapter.setModleList(teamDBModles);
    }

    @Override
    public void init() {
        super.init();
        ListenerTool.focusNoVoice(context, etSectionNumber);
        // Codes and names are indexed by the same spinner position, which addTeam reads from both
        // arrays. The two arrays must keep the same order and length.
        worktypeNewCode = getResources().getStringArray(R.array.worktype2_Code);
        worktypeNewName = getResources().getStringArray(R.array.worktype2);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, worktypeNewName);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spWorktype.setAdapter(arrayAdapter);
        requestModle = new LoadCheckRequestModle();

        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteNum.addTextChangedListener(siteIDWatcher);

        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing on every keystroke keeps a typed or edited bill from inheriting the
                // batch and product type of an earlier scan.
                scanBatchNew = "";
                expYD = "";
                currentBillNum = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //发车凭证变动
        etCarVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher fires on every edit but acts only once the text is a valid voucher.
                // It then clears the old next sites and weight.
                String carVoucher = etCarVoucher.getText().toString().trim();
                if (RegexTool.IsValidDeptCertNew3(carVoucher)) {
                    nextList.clear();
                    tvLoadWeight.setText("");
                    // With no voucher yet, or the same one, the voucher is sent at once. A
                    // different voucher goes through onSetCarVoucher, which asks for confirmation
                    // while locked. Example: current "" and valid V1 typed sends V1; scanning V2
                    // afterwards goes to onSetCarVoucher.
                    if (currentCarVoucher.equals("") || currentCarVoucher.equals(carVoucher)) {
                        currentCarVoucher = carVoucher;
                        onSendMessage(currentCarVoucher, "84");
                    } else
                        onSetCarVoucher(carVoucher);
                }
            }
        });


        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The area name is cleared on every change and only set again by selection.
                tvAreaName.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String selectinNum = etSectionNumber.getText().toString().trim();
                // The team list is refreshed on every edit, but section selection only runs when
                // the code is exactly two characters long.
                getTeamList();
                if (selectinNum.length() == 2)
                    selection(selectinNum);
            }
        });
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvUserName.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String userNum = etUser.getText().toString().trim();
                // The name is filled only for a well-formed employee number found in the local
                // profile table. Otherwise it stays blank, and addTeam then stores a blank name.
                if (RegexTool.isUserNum(userNum)) {
                    UserProfileDbModel dbModel = usersProfile.getNameById(userNum);
                    if (dbModel != null) {
                        tvUserName.setText(dbModel.getUserName());
                    }
                }
            }
        });


        spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The team panel shows only when a real work type is picked and section checking
                // is on. onCheckedChanged applies the same rule from the checkbox side.
                if (i == 0 || !cbCheckSection.isChecked()) {
                    llTeam.setVisibility(View.GONE);
                } else {
                    llTeam.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // 防止listview 和scrollView 冲突
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down the list asks the ScrollView not to intercept, so the list can
                // scroll itself. A cancel releases that request. Returning false leaves normal
                // list handling intact.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }
        });
        lvTeam.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same touch handling as the scan list, for the team list inside the same
                // ScrollView.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }
        });
        scroll.smoothScrollBy(0, 0);
        cbCheckSection.setOnCheckedChangeListener(this);
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll = new InterceptFourPoneBll();
        teamTable = new TmsTeamTable();
        areaCodeTable = new TmsAreaCodeTable();
        // The adapter must exist before getTeamList below, which calls setModleList on it.
        teamNewAdapter = new TeamNewAdapter(teamDBModles, context);
        lvTeam.setAdapter(teamNewAdapter);
        teamNewAdapter.setUnBind(this);
        usersProfile = new TmsUsersProfile();
        markTable = new TmsBillMarkTable();
        routeTable = new TmsPkgRouteTable();
        markParamModel = new ParamModle();
        // upTeam is the working list of team rows sent by each bind or unbind request. It is later
        // reused by the tag-5 rebind in onEventRunEnd.
        upTeam = new ArrayList<>();
        getTeamList();

        // Must exist before any valid voucher edit or carline result, since those handlers call
        // clear and add on it.
        nextList = new ArrayList();
    }

    /**
     * 初始化界面的TitlesListView
     */
    private void onInitTitlesListView() {

        // The two columns match CommonBindColumn(Hawb, ReasonMemo) in onSaveScanData. Column 0,
        // the waybill, is what the delete paths look up.
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        TitlesListView.Title title0 = new TitlesListView.Title("运单号码", 0, 1);
        TitlesListView.Title title1 = new TitlesListView.Title("发车凭证", 0, 1);
        titles.add(title0);
        titles.add(title1);
        this.tlv.setTitles(titles);
    }


    private void onInitEventEndListener() {
        // 校验出车凭证
        addAndManageOnEventEndListener(YunDaEventCode.Http_Voucher_Check, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_LoadCheck, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_carLineinfo, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Weightsync, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);

    }


    /**
     * 发送车辆信息
     */
    private void onSendMessage(String currentVoucher, String msgType) {
        // The first two characters choose the path. "68" or "88" go to the server voucher check,
        // whose reply sets UDF_02. Any other prefix sets UDF_02 to "0": "28" only runs the team
        // unbind check, and all others fetch carline info. Callers pass only regex-valid vouchers,
        // which keeps substring(0, 2) in range.
        successSound();
        String sub = currentVoucher.substring(0, 2);
        if (sub.equals("68") || sub.equals("88")) {
            pushEventWithProgess(YunDaEventCode.Http_Voucher_Check, R.string.check_Departurevoucher, currentVoucher, msgType);
        } else {
            UDF_02 = "0";
            if (sub.equals("28")) {
                changeCarlineUnbindTeam();
            } else {
                carlineInfo();
            }
        }
    }


    /**
     * Shows the area name from the local table, then lets the base class decide whether the
     * section change is accepted.
     */
    private void selection(final String selectionNum) {
        AreaCodeData dbModel = areaCodeTable.getData(selectionNum);
        if (dbModel != null) {
            tvAreaName.setText(dbModel.getArea_name() + "");
        }
        selectionNumChange(selectionNum, oldSelectionNumber, new BaseScanActivity.SelectinNumResult() {
            @Override
            public void changeNum() {
                // An accepted change is remembered, and the team is unbound with tag 4. The
                // Http_TeamBind reply answers tag 4 by opening the bind dialog for the new
                // section.
                oldSelectionNumber = selectionNum;
                sendTeamUnbindData(selectionNum, "", 4);
            }

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    private void carlineInfo() {
        // Nulling modle makes checkNext ignore stale next sites until the new response arrives.
        modle = null;
        pushEventWithProgess(YunDaEventCode.Http_carLineinfo, R.string.check_Departurevoucher, etCarVoucher.getText().toString().trim());
    }

    /**
     * Looks up team rows of this scan type for the current section. If the first row is tied to a
     * different voucher, the rows are copied to upTeam and unbound with tag 5, and the tag-5 reply
     * rebinds them to the current voucher. With no rows, or the same voucher, nothing is sent.
     */
    private void changeCarlineUnbindTeam() {
        String carline = etCarVoucher.getText().toString().trim();
        String selectionNum = etSectionNumber.getText().toString().trim();
        List<TeamDBModle> list = teamTable.findByTeamtypeNew(CurrentScanType, selectionNum, 0);
        if (list != null && list.size() > 0 && !carline.equals(list.get(0).getDepartureVoucher())) {
            upTeam.clear();
            upTeam.addAll(list);
            sendTeamListBindData(list, 1, 5);
        }
    }

    public void checkMarkNum() {
        // Counts are reset first so a failed or refused query never leaves old numbers showing.
        // The query needs a resolved site name and is answered as type 12 in onEventRunEnd.
        tvMarkNum.setText(getString(R.string.markNum, "0", "0", "0"));
        String siteID = etSiteNum.getText().toString().trim();
        if (!TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {
            ParamModle paramModle = new ParamModle(siteID, "", "", 12);
            pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, paramModle);
        } else {
            AndroidCommonUtil.showMessageVoice("请输入有效的站点", context, false);
        }


    }

    /**
     * Acts only while a session is open. It turns data1 into an end record with reason code "2",
     * the session's saved UDF_02 as WORKGK, and an empty batch and next site.
     */
    public void onBackpressed() {
        if (!data1.getScanHawb().equals("")) {
            data1.setScanBatch("");
            data1.setNextSiteID("");
            data1.setReasonCode("2");
            data1.setMessageType("");
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.LoadingScan_end);
            scanDataBLL.insert(data1);
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is closed before anything else. Failed events skip every branch and
        // go straight to super.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_Voucher_Check) {
                BaseResponseModel result = (BaseResponseModel) event.getReturnParamAtIndex(0);
                // 检查公共错误
                if (result != null) {
                    if ("ok".equals(result.getSt())) {

                        List<ArrayList<String>> vList = result.getvWclist();
                        // A usable reply needs a first row with at least two columns: column 0 is
                        // the status code and column 1 is the message shown for non-"1" codes.
                        if (vList != null && vList.size() > 0 && vList.get(0).size() > 1) {
                            UDF_02 = vList.get(0).get(0);
                            // Codes longer than five characters fall back to "4". Example: code
                            // "1" goes straight to carlineInfo, while code "3" shows its message
                            // and continues only on the positive button.
                            if (UDF_02.length() > 5) {
                                UDF_02 = "4";
                            }
                            if (!UDF_02.equals("1")) {
                                String msg = vList.get(0).get(1);
                                errorSoundNoVibrage();
                                CommonDialog.getDefault(context,
                                        msg + "",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // -1 and -2 are the positive and negative button
                                                // values of DialogInterface. Clearing the voucher
                                                // leaves an invalid voucher, so its watcher does
                                                // nothing more.
                                                if (which == -1) {
                                                    carlineInfo();
                                                } else if (which == -2) {
                                                    etCarVoucher.setText("");
                                                }
                                            }
                                        });
                            } else {
                                carlineInfo();
                            }
                        } else {
                            // Every failure path sets UDF_02 to "4" and still fetches carline
                            // info, so scanning is not blocked by the voucher check.
                            UDF_02 = "4";
                            carlineInfo();
                            String msg = "请求数据错误";
                            AndroidCommonUtil.showMessageVoice(msg, context, false);
                        }
                    } else {
                        UDF_02 = "4";
                        carlineInfo();
                        String msg = ErrMessageTool.getErrMessage(result.getErrcode());
                        AndroidCommonUtil.showMessageVoice(msg, context, false);
                        MyLog.log("[DeparturevoucherCheckeRunner]", msg);
                    }
                } else {
                    UDF_02 = "4";
                    carlineInfo();
                    String msg = "请求超时";
                    AndroidCommonUtil.showMessageVoice(msg, context, false);
                }
            } else if (eventCode == YunDaEventCode.Http_LoadCheck) {
                BaseResponseModel params = (BaseResponseModel) event.getReturnParamAtIndex(0);
                // CMT_ID is reset first. A valid reply supplies column 0 of the first row, and any
                // failure sets "4" with a timeout message. getLoadCheckResult then runs on
                // whatever bill is in the field.
                CMT_ID = "";
                if (params != null) {
                    String st = params.getSt();
                    if (st.equals("ok") && params.getvWclist() != null && params.getvWclist().size() > 0 && params.getvWclist().get(0).size() > 0) {
                        CMT_ID = params.getvWclist().get(0).get(0);
                    } else {
                        CMT_ID = "4";
                        AndroidCommonUtil.showMessage(R.string.checkOuttime, context);
                    }
                } else {
                    CMT_ID = "4";
                    AndroidCommonUtil.showMessage(R.string.checkOuttime, context);
                }
                getLoadCheckResult(etBillNum.getText().toString().trim());

            } else if (eventCode == YunDaEventCode.Http_Ljjssjy2) {
                CjtResponseModle params = (CjtResponseModle) event.getReturnParamAtIndex(0);
                if (params != null) {
                    String st = params.getSt();
                    if (st.equals("ok")) {
                        // Result "0" lets getCJTresultSuccess decide. An intercepted bill is saved
                        // with the new message type; otherwise the message type is cleared and the
                        // online load check runs.
                        final String result = params.getResult();
                        if (result.equals("0")) {
                            getCJTresultSuccess(params, new BaseScanActivity.InterceptResult() {
                                @Override
                                public void isInterceptResult(String newmessage_type) {
                                    Msg_Type = newmessage_type;
                                    onSaveScanData();
                                }

                                @Override
                                public void noInterceptResult(String newmessage_type) {
                                    Msg_Type = "";
                                    onlineCheckLoad(etBillNum.getText().toString().trim());
                                }
                            });
                        } else {
                            // Any other result, an error status or a missing reply is reported,
                            // and the bill still goes on to the online load check.
                            String detail = params.getDetail();
                            AndroidCommonUtil.showMessage(getErrDetial(detail + ""), context);
                            onlineCheckLoad(etBillNum.getText().toString().trim());
                        }
                    } else {
                        AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                        onlineCheckLoad(etBillNum.getText().toString().trim());
                    }
                } else {
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                    onlineCheckLoad(etBillNum.getText().toString().trim());
                }
            } else if (eventCode == YunDaEventCode.Http_TeamBind) {
                // Index 1 holds the bind action (0 bind, 1 unbind) and index 2 the tag chosen by
                // the caller. The list is refreshed first. Tag 3 selects the first work type, tag
                // 4 opens the bind dialog for the section, and tag 5 rebinds upTeam to the current
                // voucher.
                int bindAction = (int) event.getReturnParamAtIndex(1);
                int type = (int) event.getReturnParamAtIndex(2);
                getTeamList();
                if (type == 3) {
                    spWorktype.setSelection(1);
                } else if (type == 4) {
                    teamBindDialog(etSectionNumber.getText().toString().trim(), "");
                } else if (type == 5) {
                    sendTeamListBindData(upTeam, etCarVoucher.getText().toString().trim());
                }
                if (bindAction == 1) {
                    AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
                } else if (bindAction == 0) {
                    AndroidCommonUtil.showMessageVoice("绑定成功", context, true);
                }
            } else if (eventCode == YunDaEventCode.Http_carLineinfo) {
                modle = (CarlineResponseModle) event.getReturnParamAtIndex(0);
                if (modle != null && modle.getCode() == 0) {
                    // The data is split on "|" and blank parts are skipped. Example: "A| |B" adds
                    // A and B. nextList is not cleared here; the voucher watcher clears it.
                    String[] nextsite = modle.getData().split("\\|");
                    for (int i = 0; i < nextsite.length; i++) {
                        if (!TextUtils.isEmpty(nextsite[i].trim()))
                            nextList.add(nextsite[i].trim());
                    }
                    ListenerTool.focusVoice(context, etBillNum, true);
                } else {
                    String msg = "超时";
                    if (modle != null) {
                        msg = modle.getMsg() + "";
                    }
                    AndroidCommonUtil.showMessageVoice(msg, context, false);
                }
                // Runs after both success and failure, so the team voucher check happens for every
                // carline reply.
                changeCarlineUnbindTeam();
            } else if (eventCode == YunDaEventCode.Http_Weightsync) {
                ResultResponse resultResponse = (ResultResponse) event.getReturnParamAtIndex(0);
                if (resultResponse != null && resultResponse.getCode() == 0) {
                    // The weight is shown only on code 0. Otherwise the field stays blank, as
                    // getLoadWeight cleared it.
                    tvLoadWeight.setText(Tool.format2Scale(resultResponse.getData()));
                }
            } else if (eventCode == YunDaEventCode.Http_CheckParam) {
                // Index 1 holds the query type. Types 9 and 11 show their tips and always save.
                // Type 14 saves only when isPkgPresaleTips returns true. Type 12 fills the site
                // counts, and type 18 reports the user's site bindings.
                int type = (int) event.getReturnParamAtIndex(1);
                if (type == 9) {
                    isBillMarkTips(event, CurrentScanType + "");
                    onSaveScanData();
                } else if (type == 11) {
                    isPkgMarkTips(event);
                    onSaveScanData();
                } else if (type == 14) {
                    boolean isScan = isPkgPresaleTips(event, CurrentScanType + "", etBillNum.getText().toString().trim());
                    if (isScan) {
                        onSaveScanData();
                    }
                } else if (type == 12) {
                    SiteTotalResponse siteTotalResponse = (SiteTotalResponse) event.getReturnParamAtIndex(0);
                    if (siteTotalResponse != null && siteTotalResponse.getCode() == 0) {

                        if (siteTotalResponse.getData() != null && siteTotalResponse.getData().size() > 0) {
                            // A failed read leaves the zero counts set by checkMarkNum.
                            try {
                                SiteTotalResponse.ResponseData data = siteTotalResponse.getData().get(0);
                                String should_num = data.getShould_num();
                                String in_num = data.getIn_num();
                                String not_out_num = data.getNot_out_num();
                                tvMarkNum.setText(getString(R.string.markNum, should_num, in_num, not_out_num));
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        String msg = "超时";
                        if (siteTotalResponse != null) {
                            msg = siteTotalResponse.getMsg() + "";
                        }
                        AndroidCommonUtil.showMessageVoice(msg, context, false);
                    }
                } else if (type == 18) {//用户所绑定的所有站点
                    UserBindStateResponse bindResponse = (UserBindStateResponse) event.getReturnParamAtIndex(0);
                    userBindTips(bindResponse);

                }
            }
        }
        super.onEventRunEnd(event);
    }

    /**
     * Dispatches on the CMT_ID set by the load-check reply or by onlineCheckLoad. Code "2" asks
     * the operator before billMark, and a refusal clears the bill. Codes "1" and "3" to "6" go
     * straight to billMark. Any other value, including "", does nothing.
     */
    public void getLoadCheckResult(final String billNum) {
        switch (CMT_ID) {
            case "1":
                billMark(billNum);
                break;
            case "2":
                errorSoundNoVibrage();
                CommonDialog.getDefault(context,
                        R.string.BoradScan_tips1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == -1) {
                                    billMark(billNum);
                                } else if (which == -2) {
                                    etBillNum.setText("");
                                }
                            }
                        });
                break;
            case "3":
                billMark(billNum);
                break;
            case "4":
                billMark(billNum);
                break;
            case "5":
                billMark(billNum);
                break;
            case "6":
                billMark(billNum);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.cb_checkSection:
                if (b) {//片区编码为可输入状态
                    etSectionNumber.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                    if (spWorktype.getSelectedItemPosition() != 0)
                        llTeam.setVisibility(View.VISIBLE);
                } else {// 片区编码为不可输入状态
                    etSectionNumber.setEnabled(false);
                    etSectionNumber.setFocusableInTouchMode(false);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    // Clearing the text fires the section watcher, which refreshes the team list
                    // but skips selection because the length is 0.
                    etSectionNumber.setText("");
                    oldSelectionNumber = "";
                    ListenerTool.focusNoVoice(context, etSiteNum);
                    llTeam.setVisibility(View.GONE);
                    sendTeamUnbindData("", "", 0);
                }
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.btnUserAdd, R.id.btnloadWeight, R.id.btnAdd, R.id.btnDelete, R.id.btnBack, R.id.btnComplete, R.id.btnMarkNumSync})
    @Override
    public void onClick(View v) {

        // Buttons are matched by reference. Enter on the bill or employee field reaches here
        // through performClick in dispatchKeyEvent.
        if (v == btnAdd) {
            checkAllAndSave();
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnUserAdd) {
            addTeam();
        } else if (v == btnloadWeight) {
            getLoadWeight();
        } else if (v == btnComplete) {
            loadComplete();
        } else if (v == btnMarkNumSync) {
            checkMarkNum();
        } else if (v == btnBack) {
            backPressDialog();
        }
    }

    /**
     * Validates the fields in order and reports the first failure. onCheckSite itself re-checks
     * the voucher and bay before the site. A row already stored for this scan type, section, site
     * and employee is refused.
     */
    public void addTeam() {
        String selectionNum = etSectionNumber.getText().toString().trim();
        String loadCarPlaceNum = etLoadCarPlaceNum.getText().toString().trim();
        String userNum = etUser.getText().toString().trim();
        String carVoucher = etCarVoucher.getText().toString().trim();
        String siteNum = etSiteNum.getText().toString().trim();
        if (!RegexTool.isSectionNum(selectionNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber,
                    context, false);
            return;
        } else if (!RegexTool.IsLoadCarPlaceNum(loadCarPlaceNum)) {
            AndroidCommonUtil.showMessageVoice("无效的装车位",
                    context, false);
            return;
        } else if (!RegexTool.IsValidDeptCertNew3(carVoucher)) {
            AndroidCommonUtil.showMessageVoice("无效的发车凭证",
                    context, false);
            return;
        } else if (!onCheckSite(siteNum)) {
            return;
        } else if (!RegexTool.isUserNum(userNum)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的员工号",
                    context, false);
            return;
        } else if (spWorktype.getSelectedItemPosition() == 0) {
            AndroidCommonUtil.showMessageVoice("请选择工种类型", context, false);
            return;
        } else if (teamTable.isExit(CurrentScanType, selectionNum, siteNum, userNum, 0)) {
            AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
            return;
        } else {

            TeamDBModle modle = new TeamDBModle();
            modle.setScanType(CurrentScanType);//排班类型
            modle.setTeamType(Common.loginUser.getGroupID());//部门
            // One spinner position indexes both the code and the name arrays.
            modle.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);//工种类型
            modle.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);
            modle.setUnloadPlace(loadCarPlaceNum);//装车位
            modle.setDepartureVoucher(carVoucher);//发车凭证
            modle.setUserNumber(userNum);//人员编码
            modle.setName(tvUserName.getText().toString().trim());//人员姓名
            modle.setNextStation(siteNum);//下一站
            modle.setStationName(tvSiteName.getText().toString().trim());//下一站名称
            modle.setSelectionNum(selectionNum);//片区编号
            modle.setBagPkg("");
            modle.setBindTime(DateUtil.getDateTime(new Date()));

            // upTeam is replaced by this single row and sent as a bind (action 0, tag 2). The
            // employee field is then cleared for the next person.
            upTeam.clear();
            upTeam.add(modle);
            sendTeamListBindData(upTeam, 0, 2);
            etUser.setText("");

        }
    }


    /**
     * Needs a valid voucher. The old weight is cleared before the request so only the new reply
     * fills it.
     */
    public void getLoadWeight() {
        String carVoucher = etCarVoucher.getText().toString().trim();
        if (!RegexTool.IsValidDeptCertNew3(carVoucher)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的发车凭证！", context, false);
        } else {
            tvLoadWeight.setText("");
            pushEventWithProgess(YunDaEventCode.Http_Weightsync, R.string.loading, carVoucher);
        }
    }


    public void loadComplete() {
        // reasonMemo is copied into data2 only by getCompleteData, so an empty value means nothing
        // has been saved yet on this screen.
        if (TextUtils.isEmpty(data2.getReasonMemo())) {
            AndroidCommonUtil.showMessageVoice("发车凭证不能为空", context, false);
            return;
        }
        // Refuses a second completion for the waybill held in data2. Otherwise data2 is inserted
        // only after the operator confirms.
        boolean isScaned = scanDataBLL.isScanned1(975, data2.getScanHawb());
        if (isScaned) {
            AndroidCommonUtil.showMessageVoice("该单号已装车完成，不允许重复", context, false);
        } else {
            CommonDialog.getDefault(context,
                    "是否确认装车完成?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (which == -1) {
                                if (!scanDataBLL.insert(data2)) {
                                    CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
                                    return;
                                }
                                AndroidCommonUtil.showMessageVoice("添加成功", context, true);
                            }
                        }
                    });
        }
    }

    /**
     * 组装装车完成数据
     */
    public void getCompleteData(ScanDataDbModel model) {
        // Copies the last saved scan into the single data2 object with the completion scan type, a
        // fresh time, WORKGK "ZCSC" and reason code "3". Each save overwrites it, so loadComplete
        // always uses the latest scan.
        data2.setScanType(ScanType.LoadingScan_complete);
        data2.setScanSite(Common.loginUser.getSiteID());
        data2.setScanUser(Common.loginUser.getUserID());
        data2.setProdType(model.getProdType());
        data2.setWORKGRP(Common.loginUser.getGroupID());
        data2.setMessageType(model.getMessageType());
        data2.setWORKGK("ZCSC");
        data2.setScanTime(DateUtil.getDateTime(new Date()));
        data2.setWeight(model.getWeight());
        data2.setGoodsType(model.getGoodsType());
        data2.setSignComments(model.getSignComments());
        data2.setReasonMemo(model.getReasonMemo());
        data2.setNextSiteID(model.getNextSiteID());
        data2.setScanHawb(model.getScanHawb());
        data2.setScanBatch(model.getScanBatch());
        data2.setUdf_04(model.getUdf_04());
        data2.setReasonCode("3");
    }


    @Override
    public void onScanned(String currentBillNum) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(currentBillNum)) {// 扫描片区编号
            etSectionNumber.setText(currentBillNum);
            if (currentBillNum.length() == 1)
                selection(currentBillNum);
        } else if (etUser.isFocused() && RegexTool.isUserNum(currentBillNum)) {// 扫描人员编号
            etUser.setText(currentBillNum);
            addTeam();
        } else if ((RegexTool.IsLoadCarPlaceNum(currentBillNum)) && onCheckLoadCarPlaceNum(currentBillNum)) {
            // 扫描装车位
            Tool.setVibrate(context);
            onSetLoadCarPlaceNum(currentBillNum);
            successSound();
        }
        // 扫描的数据为出车凭证
        else if (RegexTool.IsValidDeptCertNew3(currentBillNum) && onCheckCarVoucher(currentBillNum)) {
            Tool.setVibrate(context);
            etCarVoucher.setText(currentBillNum);
        }
        // 扫描下站
        else if (RegexTool.IsValidSiteID(currentBillNum)) {
            Tool.setVibrate(context);
            // A new site clears the bill field so no half-entered bill is saved against it.
            etSiteNum.setText(currentBillNum);
            etBillNum.setText("");
        } else if (RegexTool.IsValidWaybill(currentBillNum)) {
            initExpYDandBatch(etBillNum, currentBillNum);
            // Assigned after initExpYDandBatch. Any later edit of etBillNum clears it again
            // through the bill watcher.
            this.currentBillNum = currentBillNum;
            checkAllAndSave();
        }
        else if( RegexTool.IsKYbill(currentBillNum)&&currentBillNum.length()==20){
            // A 20-character KY code keeps only its first 15 characters as the bill number.
            etBillNum.setText(currentBillNum.substring(0,15));
            checkAllAndSave();
        }
        else {
            errorSoundValid();
        }
    }

    /**
     * Closes any open CJT dialog first. KY bills take a shorter path with no bill-format,
     * next-site or intercept checks. Other bills must pass checkAll, then either open the
     * duplicate dialog or go to the intercept check.
     */
    public void checkAllAndSave() {
        cjtDialogdismiss();
        String checkBARCODE = etBillNum.getText().toString().trim();
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);
        } else if (RegexTool.IsKYbill(checkBARCODE)) {
            checkKYAndSave(checkBARCODE);
        } else if (checkAll()) {
            if (scanDataBLL.isScanned(CurrentScanType, checkBARCODE)) {
                onCheckBillIsScanned(checkBARCODE);
            } else {
                interceptBillNum(checkBARCODE);
            }
        }
    }

    /**
     * Message type and reason code are reset, so a KY record is saved with both empty.
     */
    public void checkKYAndSave(String checkBARCODE) {
        Msg_Type = "";
        CMT_ID = "";
        String currentBagNum = etLoadCarPlaceNum.getText().toString().trim();
        String currentCarNum = etCarVoucher.getText().toString().trim();
        String currentSiteNum = etSiteNum.getText().toString().trim();
        String currentSectionNumber = etSectionNumber.getText().toString().trim();

        // With section checking on and a work type chosen, at least one team row must be bound
        // before saving.
        if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && teamDBModles.size() == 0
                ) {
            AndroidCommonUtil.showMessageVoice("请绑定排班人员", context, false);
        } else if (onCheckSectionNum(currentSectionNumber)
                && onCheckLoadCarPlaceNum(currentBagNum)
                && onCheckCarVoucher(currentCarNum)
                && onCheckSite(currentSiteNum)
                ) {
            if (scanDataBLL.isScanned(CurrentScanType, checkBARCODE)) {
                onCheckBillIsScanned(checkBARCODE);
            } else {
                onSaveScanData();
            }
        }
    }

    /**
     * 在保存前检测'运单号','装车位','发车凭证','下站'中是否有空或无效的
     */
    private boolean checkAll() {
        String currentBagNum = etLoadCarPlaceNum.getText().toString().trim();
        String currentCarNum = etCarVoucher.getText().toString().trim();
        String currentSiteNum = etSiteNum.getText().toString().trim();
        String currentBillNum = etBillNum.getText().toString().trim();
        String currentSectionNumber = etSectionNumber.getText().toString().trim();
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);
            return false;
        }

        if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && teamDBModles.size() == 0
                ) {
            AndroidCommonUtil.showMessageVoice("请绑定排班人员", context, false);
            return false;
        }

        // The && chain stops at the first failure so only one prompt is voiced. The bay, voucher
        // and site checks chain into each other as well.
        return onCheckSectionNum(currentSectionNumber)
                && onCheckLoadCarPlaceNum(currentBagNum)
                && onCheckCarVoucher(currentCarNum)
                && onCheckSite(currentSiteNum)
                && onCheckBillNumNew(currentBillNum)
                && checkNext();
    }

    /**
     * 确定新的装车位
     */
    private void onSetLoadCarPlaceNum(final String loadCarPlaceNum) {
        // The same bay only refills the field and moves focus to the voucher. A new bay is taken
        // at once while unlocked. Once locked it needs the positive button, and the negative
        // button puts back the current bay.
        if (!currentLoadCarPlaceNum.equals(loadCarPlaceNum)) {
            //当前设置的装车信息已经锁定
            if (IsLockedMsg) {
                errorSoundNoVibrage();
                showCommonDialog("扫描信息已锁定，是否更改？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            currentLoadCarPlaceNum = loadCarPlaceNum;
                            etLoadCarPlaceNum.setText(loadCarPlaceNum);
                            etCarVoucher.requestFocus();
                            etCarVoucher.selectAll();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            etLoadCarPlaceNum.setText(currentLoadCarPlaceNum);
                            etCarVoucher.requestFocus();
                            etCarVoucher.selectAll();
                        }
                    }
                });
            } else {
                currentLoadCarPlaceNum = loadCarPlaceNum;
                etLoadCarPlaceNum.setText(loadCarPlaceNum);
                etCarVoucher.requestFocus();
                etCarVoucher.selectAll();
            }
        } else if (currentLoadCarPlaceNum.equals(loadCarPlaceNum)) {
            etLoadCarPlaceNum.setText(loadCarPlaceNum);
            etCarVoucher.requestFocus();
            etCarVoucher.selectAll();
        }
    }

    /**
     * 确定新的出车凭证
     */
    private void onSetCarVoucher(final String carVoucher) {
        // Like the bay setter, but an accepted voucher is sent to onSendMessage. Focus moves to
        // the bill field right away, even while the confirm dialog is open.
        if (!currentCarVoucher.equals(carVoucher)) {
            //当前设置的装车信息已经锁定
            if (IsLockedMsg) {
                errorSoundNoVibrage();
                showCommonDialog("扫描信息已锁定，是否更改？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            currentCarVoucher = carVoucher;
                            onSendMessage(currentCarVoucher, "84");
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            etCarVoucher.setText(currentCarVoucher);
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
        ListenerTool.focusNoVoice(context, etBillNum);
    }

    /**
     * 检测单号是否已经录入
     */
    private void onCheckBillIsScanned(final String hawb) {
        // Confirming deletes the stored record rather than saving again. The team counts are first
        // synced with action 1, using the record's next site and section.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context,
                R.string.Tips_Barcode_Is_Scanned,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == -1) {
                            List<ScanDataDbModel> dataDbModel = scanDataBLL.getScannedData2(CurrentScanType, hawb);
                            if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && dataDbModel != null && dataDbModel.size() > 0) {
                                syncTeamData(dataDbModel.get(0).getNextSiteID(), dataDbModel.get(0).getUdf_04(), 1);
                            }
                            if (scanDataBLL.delete(CurrentScanType, hawb)) {
                                // The list row is found by waybill in column 0. The count is
                                // decremented only when a row was actually removed.
                                if (tlv.remove(hawb, 0) != -1) {
                                    tvCount.setText(String
                                            .valueOf(--scanCount));
                                }
                                AndroidCommonUtil.showMessage("删除成功", context);
                            } else {
                                AndroidCommonUtil.showMessage("删除失败", context);
                            }
                        } else if (which == -2) {
                            etBillNum.setText("");
                            etBillNum.requestFocus();
                        }
                    }
                });
    }

    /**
     * 校验装车位
     */
    private boolean onCheckLoadCarPlaceNum(String loadCarPlaceNum) {
        // An empty or mismatching bay gives the same prompt.
        if (!TextUtils.isEmpty(loadCarPlaceNum)) {
            if (RegexTool.IsLoadCarPlaceNum(loadCarPlaceNum))
                return true;
        }
        AndroidCommonUtil.showMessageVoice("请输入有效的装车位！",
                context, false);
        return false;
    }

    /**
     * 校验出车凭证
     */
    private boolean onCheckCarVoucher(String carVoucher) {
        // A voucher counts as valid only after the bay does, so calling this check also checks the
        // bay.
        if (!onCheckLoadCarPlaceNum(etLoadCarPlaceNum.getText().toString().trim())) {
            return false;
        }
        if (!TextUtils.isEmpty(carVoucher)) {
            if (RegexTool.IsValidDeptCertNew3(carVoucher))
                return true;
        }
        AndroidCommonUtil.showMessageVoice("请输入有效的发车凭证！", context, false);
        return false;
    }

    /**
     * 校验下站
     */
    private boolean onCheckSite(String siteNum) {
        // The site needs both a resolved name from the lock watcher and a valid ID. The voucher
        // and bay are checked first through the chained call.
        String siteName = tvSiteName.getText().toString().trim();
        if (!onCheckCarVoucher(etCarVoucher.getText().toString().trim())) {
            return false;
        }
        if (!TextUtils.isEmpty(siteName)) {
            if (RegexTool.IsValidSiteID(siteNum))
                return true;
        }
        AndroidCommonUtil.showMessageVoice("请输入有效的下一站！", context, false);
        return false;
    }

    /**
     * 判断片区号是否正确
     */
    private boolean onCheckSectionNum(String name) {
        // The section is enforced only while section checking is on; otherwise any value passes.
        if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(name)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的片区编码", context, false);
            return false;
        }
        return true;
    }

    public boolean checkNext() {
        String siteID = etSiteNum.getText().toString().trim();
        String carlineID = etCarVoucher.getText().toString().trim();
        // The rule applies only when the next site is not the operator's own site and the voucher
        // is valid and does not start with "28". It also needs a carline reply with code 0.
        // Example: nextList [A, B] and site C shows the dialog, clears the site and returns false.
        // A null modle passes.
        if (!siteID.equals(Common.loginUser.getSiteID()) && RegexTool.IsValidDeptCertNew3(carlineID) && !carlineID.startsWith("28")) {
            if (modle != null && modle.getCode() == 0 && !nextList.contains(siteID)) {
                errorSoundValid();
                CommonDialog.getDefaultOneButton(context,
                        R.string.carlineNoNext,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                etSiteNum.setText("");
                                ListenerTool.focusNoVoice(context, etSiteNum);
                            }
                        }
                );
                return false;
            }
        }
        return true;
    }

    public void interceptBillNum(final String billNum) {
        // Both flags are reset so a result from an earlier bill cannot leak into this one.
        Msg_Type = "";
        CMT_ID = "";
        ListenerTool.focusNoVoice1(tvCount);
        // An intercepted bill is saved straight away with the new message type and skips the load
        // check. Otherwise onlineCheckLoad runs.
        interceptResult(billNum, new BaseScanActivity.InterceptResult() {
            @Override
            public void isInterceptResult(String newmessage_type) {
                Msg_Type = newmessage_type;
                onSaveScanData();
            }

            @Override
            public void noInterceptResult(String newmessage_type) {
                onlineCheckLoad(billNum);
            }
        });
    }

    /**
     * 联网检测
     */
    public void onlineCheckLoad(String billNum) {
        // With the checkbox off, CMT_ID stays as reset by the caller and billMark runs directly.
        if (cbLoadCheck.isChecked()) {
            //若是整包号则不做联网校验
            if (currentBillNum.length() == 24 && RegexTool.IsValidBigPkgLabel2(currentBillNum)) {
                // For a 24-character package label, characters 17 to 22 are the routing code
                // looked up in the local route table. A route containing the next site gives "1",
                // a route without it gives "2" and asks the operator, and no route gives "3".
                String routingCode = currentBillNum.substring(17, 23);
                String nextSite = etSiteNum.getText().toString().trim();
                PkgRouteDbModel routeDbModel = routeTable.getRoute(routingCode);
                if (routeDbModel != null) {
                    if (routeDbModel.getRoute().contains(nextSite)) {
                        CMT_ID = "1";
                    } else {
                        CMT_ID = "2";
                    }
                } else {
                    CMT_ID = "3";
                }
                getLoadCheckResult(billNum);
            } else {
                // Other bills go to the server load check. The reply returns through
                // Http_LoadCheck in onEventRunEnd.
                String loadCheckString = requestModle.toXml6(billNum,
                        etSiteNum.getText().toString().trim());
                pushEventWithProgess(YunDaEventCode.Http_LoadCheck, R.string.checking, loadCheckString);
            }

        } else {
            billMark(billNum);

        }
    }


    @Override
    public void onSaveScanData() {
        // The list is capped at the autoUploadNumber preference (default "30"). When full, the
        // last row is dropped before a new one is added.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        // The local SignComments holds the site number and is saved as nextSiteID, while the bay
        // is saved as signComments.
        String SignComments = etSiteNum.getText().toString().trim();
        String ReasonMemo = etCarVoucher.getText().toString().trim();
        String Hawb = etBillNum.getText().toString().trim();
        String associationNum = "" + etSectionNumber.getText().toString().trim();
        ScanDataDbModel scanData = new ScanDataDbModel();
        scanData.setScanType(CurrentScanType);
        scanData.setScanSite(Common.loginUser.getSiteID());
        scanData.setScanUser(Common.loginUser.getUserID());
        scanData.setProdType(expYD);
        scanData.setWORKGRP(Common.loginUser.getGroupID());
        scanData.setMessageType(Msg_Type);
        scanData.setWORKGK("ZCSC");
        scanData.setScanTime(DateUtil.getDateTime(new Date()));
        scanData.setSignComments(etLoadCarPlaceNum.getText().toString().trim());
        scanData.setReasonMemo(ReasonMemo);
        scanData.setNextSiteID(SignComments);
        scanData.setScanHawb(Hawb);
        scanData.setScanBatch(scanBatchNew);
        scanData.setUdf_04(associationNum);
        scanData.setReasonCode(CMT_ID);

        boolean result = scanDataBLL.insert(scanData);
        // data2 is refreshed whether or not the insert succeeded.
        getCompleteData(scanData);

        // On the first save, data1 becomes this same scanData object, is turned into a start
        // record (reason code "1", WORKGK from UDF_02) and inserted again. getCompleteData has
        // already copied the scan values.
        if (data1.getScanHawb().equals("")) {
            data1 = scanData;
            oldUDF_02 = UDF_02;
            scanData.setScanBatch("");
            data1.setNextSiteID("");
            data1.setReasonCode("1");
            data1.setMessageType("");
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.LoadingScan_start);
            scanDataBLL.insert(data1);
        } else if (data1 != null && !data1.getReasonMemo().equals(ReasonMemo)) {
            data1.setScanBatch("");

            data1.setNextSiteID("");
            data1.setReasonCode("2");
            data1.setMessageType("");
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.LoadingScan_end);
            scanDataBLL.insert(data1);
            data1 = null;
            data1 = scanData;
            oldUDF_02 = UDF_02;
            scanData.setScanBatch("");
            data1.setNextSiteID("");
            data1.setReasonCode("1");
            data1.setMessageType("");
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.LoadingScan_start);
            scanDataBLL.insert(data1);
        } else {
            // With the same voucher, the anchor only moves to the latest scan, so the end record
            // reflects the last scan of the session.
            data1 = scanData;
        }

        if (result) {
            // Team data is synced with action 0 only for a successful insert with section checking
            // on and a work type chosen.
            if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
                syncTeamData(SignComments, associationNum, 0);
            }
            playScanSoundAndVibrage(Hawb);
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(Hawb, ReasonMemo));
            onClearUI();
        } else {
            CommonDialog
                    .getDefaultOneButtonDismissAndErrorVoice(context,
                            R.string.insert_error);
        }
    }


    @Override
    public void onClearUI() {
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
    }

    @Override
    public void bindPosition(int position) {
        upTeam.clear();
        upTeam.add(teamDBModles.get(position));
        sendTeamListBindData(upTeam, 1, 2);

    }

    @Override
    public void onDeleteData() {
        // -1 means no row is chosen. The waybill in column 0 of the chosen row drives the team
        // sync and the database delete.
        final int position = tlv.getChoicePostion();
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill,
                    context);
            return;
        }
        final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position))
                .getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == -1) {
                            List<ScanDataDbModel> dataDbModel = scanDataBLL.getScannedData2(CurrentScanType, hawb);
                            if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && dataDbModel != null && dataDbModel.size() > 0) {
                                syncTeamData(dataDbModel.get(0).getNextSiteID(), dataDbModel.get(0).getUdf_04(), 1);
                            }
                            // The list row and count change only when the database delete
                            // succeeds.
                            if (scanDataBLL.delete(CurrentScanType, hawb)) {
                                if (position != -1) {
                                    tlv.remove(position);
                                }
                                tvCount.setText(String
                                        .valueOf(--scanCount));
                            } else {
                                AndroidCommonUtil
                                        .showMessage(
                                                R.string.database_deleted_failed,
                                                context);
                            }
                        } else if (which == -2) {
                            dialog.dismiss();
                        }
                    }
                });

    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, LoadScan1Activity.class));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etSectionNumber.isFocused()) {
                String selectionNum = etSectionNumber.getText().toString().trim();
                if (onCheckSectionNum(selectionNum)) {
                    if (selectionNum.length() == 1)
                        selection(selectionNum);
                    ListenerTool.focusVoice(context, etSiteNum, true);
                }

            } else if (etLoadCarPlaceNum.isFocused()) {
                String loadCarPlaceNum = etLoadCarPlaceNum.getText().toString().trim();
                if (onCheckLoadCarPlaceNum(loadCarPlaceNum)) {
                    onSetLoadCarPlaceNum(loadCarPlaceNum);
                    ListenerTool.focusVoice(context, etCarVoucher, true);
                } else {
                    errorSoundValid();
                }
            } else if (etCarVoucher.isFocused()) {
                String carVoucher = etCarVoucher.getText().toString().trim();
                if (onCheckCarVoucher(carVoucher)) {
                    onSetCarVoucher(carVoucher);
                }
            } else if (etSiteNum.isFocused()) {
                String siteID = etSiteNum.getText().toString().trim();
                if (RegexTool.IsValidSiteID(siteID)) {
                    // Re-runs the watcher by hand so Enter on an unchanged six-character site
                    // still confirms it and refreshes the counts.
                    siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
                }

            } else if (etBillNum.isFocused()) {
                // Enter in the bill field acts like pressing Add, which starts checkAllAndSave.
                btnAdd.performClick();
            } else if (etUser.isFocused()) {
                btnUserAdd.performClick();
            }

            // 隐藏键盘
            InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            event.getAction();
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Tracks the last accepted site ID and name. Lookups start only at six characters; the first
     * hit locks the site, and later changes need confirmation.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {
        private String old_SiteID = "";
        private String old_SiteName = "";
        private CompListBLL compListBLL = new CompListBLL();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The name is blanked on each edit, so onCheckSite fails until a lookup succeeds
            // again.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            String siteID = etSiteNum.getText().toString().trim();
            if (siteID.length() == 6) {
                // 站点未锁定时查询并锁定站点，已锁定时进入改变站点流程
                if (!IsLockedMsg) {
                    CompyDBModel model = compListBLL.findCompanyById(siteID);
                    if (model != null) {
                        old_SiteID = siteID;
                        old_SiteName = model.getSiteName();
                        // The name is set before the lock dialog, because checkMarkNum, run when
                        // that dialog is dismissed, needs it non-empty.
                        tvSiteName.setText(model.getSiteName());
                        ListenerTool.focusVoice(context, etLoadCarPlaceNum, true);
                        // 锁定站点
                        IsLockedMsg = true;
                        CommonDialog.getDefaultOneButton(context, R.string.scan_message_locked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkMarkNum();
                            }
                        });
                    }
                    // 收件网点未找到
                    else {
                        // If the site is not found, the text is selected for retyping and the name
                        // stays blank.
                        etSiteNum.requestFocus();
                        etSiteNum.selectAll();
                        ListenerTool.focusVoice(context, etLoadCarPlaceNum, false);
                    }
                }
                // 站点已锁定
                else {
                    // 如果重新输入的站点跟已锁定站点不一致
                    if (!old_SiteID.equals(siteID)) {
                        onSiteIDChanged(siteID);
                    } else {
                        // 如果重新输入的站点跟已锁定站点一致，就不做改变
                        tvSiteName.setText(old_SiteName);
                        ListenerTool.focusVoice(context, etLoadCarPlaceNum, true);
                        checkMarkNum();
                    }
                }
                // Runs for every six-character entry, even while the change dialog is still open.
                getTeamList();
            }
        }

        /**
         * 收件网点已锁定，并且发生了改变 发出提示
         */
        private void onSiteIDChanged(final String siteID) {
            // Confirming looks the new site up and locks it only if found; if it is not found,
            // old_SiteID is kept. Cancelling writes old_SiteID back, which re-runs
            // afterTextChanged through the matching branch, restoring the name and refreshing the
            // counts.
            errorSoundNoVibrage();
            CommonDialog.getDefault(context,
                    R.string.scan_message_changed,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 确定：点击了“确定”后为收件网点设置新值并锁定
                            if (which == -1) {
                                CompyDBModel sitedbModel2 = compListBLL
                                        .findCompanyById(siteID);
                                if (sitedbModel2 != null) {
                                    old_SiteID = siteID;
                                    old_SiteName = sitedbModel2.getSiteName();
                                    tvSiteName
                                            .setText(sitedbModel2.getSiteName());
                                    tvSiteName.invalidate();
                                    ListenerTool.focusNoVoice(context, etLoadCarPlaceNum);
                                    IsLockedMsg = true;
                                    checkMarkNum();
                                }
                                // 收件网点未找到
                                else {
                                    etSiteNum.requestFocus();
                                    etSiteNum.selectAll();
                                    ListenerTool.focusVoice(context, etSiteNum, false);
                                }
                            }
                            // 取消：点击了“取消”后收件网点采用上次的值
                            else if (which == -2) {
                                etSiteNum.setText(old_SiteID);
                                tvSiteName.setText(old_SiteName);
                                dialog.dismiss();
                            }
                        }
                    });
        }
    }
}
