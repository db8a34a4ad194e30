/*
 * Activity for unpacking scans. Each saved record pairs a big-package number with an optional
 * waybill and an optional eco-bag number, and can also carry a section code. onScanned routes each
 * barcode by pattern. A scanned waybill is first checked by the server (request type 13), and that
 * reply fills in the big-package number before add() validates the form and onSaveScanData writes
 * a row through ScanDataBLL. When the section checkbox is ticked, staff for that section can be
 * bound and unbound with sendTeamListBindData and sendTeamUnbindData, and onEventRunEnd handles
 * both kinds of reply. Shared state includes scanCount, packBatch, oldSelectionNumber and the
 * inherited scanBatchNew, expYD, teamDBModles and upTeam.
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
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.db.TmsAreaCodeTable;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.PrintPkgResponseModle;
import com.selderix.yundainside.model.UserBindStateResponse;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_unpackscan)
public class UnpackScanActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TeamNewAdapter.UnBind {

    /**
     * Used for insert, duplicate checks and deletes of scan rows, all keyed by CurrentScanType.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Counts rows saved or deleted through this screen and is shown in tvCount. It starts at 0 on
     * each creation, and nothing here reloads it from the database.
     */
    private int scanCount = 0;
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.etBigPack)
    private EditText etBigPack;
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;
    /**
     * Outer scroller. Both inner lists stop it from intercepting their touch gestures.
     */
    @ViewInject(R.id.scroll)
    private ScrollView scroll;

    /**
     * Team-binding panel. It is visible only while the section checkbox is ticked and the
     * work-type spinner is on a position other than 0.
     */
    @ViewInject(R.id.ll_team)
    LinearLayout llTeam;
    @ViewInject(R.id.btnUserAdd)
    Button btnUserAdd;
    @ViewInject(R.id.etUser)
    EditText etUser;
    /**
     * Position 0 counts as no work type selected. Team binding and team sync run only for other
     * positions.
     */
    @ViewInject(R.id.sp_wortype)
    private Spinner spWorktype;

    @ViewInject(R.id.lvTeam)
    ListView lvTeam;

    @ViewInject(R.id.tvUserName)
    TextView tvUserName;

    @ViewInject(R.id.tv_areaName)
    TextView tvAreaName;

    /**
     * Suffix appended to scanBatchNew when a row is saved. checkBigPackageNo sets it, and any edit
     * of etBigPack clears it.
     */
    private String packBatch = "";

    /**
     * Last section code accepted by selection(). selectionNumChange compares against it, and it is
     * reset to empty when the checkbox is unticked.
     */
    private String oldSelectionNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Common.loginUser must already be set, because its name is formatted into the title here
        // and its ids are used on every save.
        setTitle(getString(R.string.UnpackScan, Common.loginUser.getUserName()));
        CurrentScanType = ScanType.UnpackingScan;
        // Registers for the results of the two HTTP events so that onEventRunEnd receives them.
        onInitEventEndListener();
    }


    /**
     * Reloads the team rows for the current section code by calling the two-argument overload with
     * an empty second argument. It then hands teamDBModles to the adapter so lvTeam redraws. It
     * dereferences teamNewAdapter, so it can only run once init has created the adapter.
     */
    public void getTeamList() {
        String selectionNum = etSectionNumber.getText().toString().trim();
        getTeamList(selectionNum, "");
        teamNewAdapter.setModleList(teamDBModles);
    }

    /**
     * 初始化控件
     */
    @Override
    public void init() {
        // Sets the column titles first, so the list has headers before any record is added.
        onInitTitlesListView();

        ListenerTool.focusNoVoice(context, etSectionNumber);

        // 初始化工种
        worktypeNewCode = getResources().getStringArray(R.array.worktype7_Code);
        worktypeNewName = getResources().getStringArray(R.array.worktype7);
        ArrayAdapter arrayAdapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item, worktypeNewName);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spWorktype.setAdapter(arrayAdapter);

        // Any edit of the waybill field discards the batch and product type computed for the
        // previous waybill, so stale values are not saved with new text. onClearUI also triggers
        // this after each save.
        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Any edit of the big-package field drops packBatch. For this reason checkBigPackageNo
        // writes the text before assigning the suffix.
        etBigPack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                packBatch = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The team list is refreshed on every edit. selection() runs here only for two-character
        // codes, while one-character codes reach selection() from onScanned or the Enter key
        // instead.
        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tvAreaName.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String selectionNum = etSectionNumber.getText().toString().trim();
                getTeamList();
                if (selectionNum.length() == 2) {
                    selection(selectionNum);
                }
            }
        });

        // The name label is blanked on each edit and refilled only when the text matches the
        // employee-number pattern and the local profile table has that number. Otherwise the name
        // stays empty, and addTeam then stores an empty name.
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tvUserName.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String userNum = etUser.getText().toString().trim();
                if (RegexTool.isUserNum(userNum)) {
                    UserProfileDbModel userNew = usersProfile.getNameById(userNum);
                    if (userNew != null) {
                        tvUserName.setText(userNew.getUserName());
                    }
                }
            }
        });

        // Applies the same visibility rule as onCheckedChanged: the team panel shows only for a
        // non-zero work type with the checkbox ticked.
        spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    llTeam.setVisibility(View.GONE);
                } else if (cbCheckSection.isChecked()) {
                    llTeam.setVisibility(View.VISIBLE);
                } else {
                    llTeam.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // On ACTION_DOWN the outer ScrollView is told not to intercept, so vertical drags scroll
        // the record list instead of the page. Interception is allowed again on ACTION_CANCEL.
        // Returning false leaves the list to handle the event normally.
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // Allow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        // Same touch handling for the team list inside the ScrollView.
        lvTeam.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // Allow ScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        //上下滚动
        scroll.smoothScrollBy(0, 0);
        //片区编码选框监听
        cbCheckSection.setOnCheckedChangeListener(this);
        // The tables, the adapter and upTeam are created here, after the listeners are attached.
        // getTeamList, selection and addTeam all dereference them.
        teamTable = new TmsTeamTable();
        areaCodeTable = new TmsAreaCodeTable();
        teamNewAdapter = new TeamNewAdapter(teamDBModles, context);
        lvTeam.setAdapter(teamNewAdapter);
        // Routes the adapter's unbind action to bindPosition.
        teamNewAdapter.setUnBind(this);
        usersProfile = new TmsUsersProfile();
        upTeam = new ArrayList<>();
        // Must come after the adapter is created, because getTeamList passes the list to it.
        getTeamList();
    }


    /**
     * 设置列表栏目 初始化tlv
     */
    private void onInitTitlesListView() {
        // Three equal-width columns: waybill, big package, eco-bag. This order must match the
        // CommonBindColumn built in onSaveScanData, and onDeleteData and onCheckBillIsScanned read
        // the package number from column index 1.
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 0, 1f));
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_), 0, 1f));
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 0, 1f));
        tlv.setTitles(titles);
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
    }

    /**
     * 显示片区名称，片区编码变更时解绑原片区的排班人员
     *
     * @param selectionNum 片区编码
     */
    private void selection(final String selectionNum) {
        // The area name is shown only when the local area table knows the code. An unknown code
        // leaves the label empty and still goes on to the change check.
        AreaCodeData areaCodeData = areaCodeTable.getData(selectionNum);
        if (areaCodeData != null) {
            tvAreaName.setText("" + areaCodeData.getArea_name());
        }
        // changeNum records the new code and sends an unbind request tagged 4. A successful
        // Http_TeamBind result with bind type 4 then opens teamBindDialog for the current code.
        // noChangeNum writes the previous code back into the field, which runs the section watcher
        // again.
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNum;
                sendTeamUnbindData(selectionNum, "", 4);
            }

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    /**
     * 检验包裹信息是否合法
     */
    private void checkPackageMessage() {
        String billnum = etBillNum.getText().toString().trim();
        // Request type 13 marks a waybill check. onEventRunEnd picks up the reply under
        // Http_CheckParam with httpType 13 and only then fills the big package and calls add().
        ParamModle paramModle = new ParamModle(billnum, "", "", 13);
        pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, paramModle);
        // Moves focus off the input fields while the check runs.
        ListenerTool.focusNoVoice1(tvCount);
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is dismissed for every event, failed ones included. Only successful
        // events are handled below, and the base class always gets the event last.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_TeamBind) {
                // Return index 1 is the send type (0 bind, 1 unbind, matching addTeam and
                // bindPosition). Index 2 is the bind type.
                int sendType = (int) event.getReturnParamAtIndex(1);
                int bindType = (int) event.getReturnParamAtIndex(2);
                getTeamList();
                if (bindType == 3) {
                    // Selecting position 1 fires the spinner listener, which shows the team panel
                    // when the checkbox is ticked.
                    spWorktype.setSelection(1);
                } else if (bindType == 4) {
                    teamBindDialog(etSectionNumber.getText().toString().trim(), "");
                }
                if (sendType == 1) {
                    String title = "解绑成功";
                    AndroidCommonUtil.showMessageVoice(title, context, true);
                } else if (sendType == 0) {
                    String title = "绑定成功";
                    AndroidCommonUtil.showMessageVoice(title, context, true);
                }
            } else if (eventCode == YunDaEventCode.Http_CheckParam) {
                int httpType = (int) event.getReturnParamAtIndex(1);
                if (httpType == 13) {
                    PrintPkgResponseModle modle = (PrintPkgResponseModle) event.getReturnParamAtIndex(0);
                    // Success needs a non-null reply with code 1000 and data. If the returned bag
                    // id fails the big-package pattern, nothing is saved and no message is shown.
                    if (modle != null && modle.getCode() == 1000 && modle.getData() != null) {

                        PrintPkgResponseModle.DataMessage messages = modle.getData();
                        if (RegexTool.IsValidBigPkgLabel2(messages.getElecBagFullId())) {
                            // Fills etBigPack and packBatch from the server's bag id before add()
                            // reads the form.
                            checkBigPackageNo(messages.getElecBagFullId());
                            add();
                        }
                    } else {
                        String errorMessage;
                        if (modle == null) {
                            // A null reply is reported as a timeout. Any other failure shows the
                            // server's message.
                            errorMessage = "校验超时";
                        } else {
                            errorMessage = "" + modle.getMsg();
                        }
                        AndroidCommonUtil.showMessageVoice(errorMessage, context, false);
                    }
                } else if (httpType == 18) {
                    // Type 18 carries a user bind-state reply, which userBindTips presents.
                    UserBindStateResponse response = (UserBindStateResponse) event.getReturnParamAtIndex(0);
                    userBindTips(response);
                }
            }
        }
        super.onEventRunEnd(event);
    }

    @Override
    public void onScanned(String barcode) {
        InputMethodManagerTool.getInstance(UnpackScanActivity.this).hideInputMethod(etBillNum);

        // Branches are tried in order and the first match wins. Section codes are accepted only
        // while the checkbox is ticked, and employee numbers only while etUser has focus. A
        // barcode matching several patterns therefore goes to the earliest branch.
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(barcode)) {
            etSectionNumber.setText(barcode);
            // Two-character codes already reach selection() through the section watcher, so only
            // one-character codes need the explicit call.
            if (barcode.length() == 1) {
                selection(barcode);
            }
        } else if (etUser.isFocused() && RegexTool.isUserNum(barcode)) {
            etUser.setText(barcode);
            addTeam();
        } else if (RegexTool.isEcobagNumber2(barcode)) {
            etEcobagNumber.setText(barcode);
        } else if (RegexTool.IsValidBigPkgLabel2(barcode)) {
            // A scanned big package is saved at once with whatever waybill and eco-bag are in the
            // fields, with no server check.
            checkBigPackageNo(barcode);
            add();
        } else if (RegexTool.IsValidWaybill_Exclude_Nine(barcode)) {
            Tool.setVibrate(context);
            // A waybill is not saved directly. The check reply in onEventRunEnd decides whether
            // add() runs.
            initExpYDandBatch(etBillNum, barcode);
            checkPackageMessage();
        } else {
            errorSoundValid();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_checkSection:
                //勾选分配，输入框可输入，选中框
                if (isChecked == true) {
                    etSectionNumber.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                    if (spWorktype.getSelectedItemPosition() != 0) {
                        llTeam.setVisibility(View.VISIBLE);
                    }
                } else {
                    //输入框，选择框设置无效
                    etSectionNumber.setEnabled(false);
                    // Unticking clears the code, which runs the section watcher with empty text.
                    // It also forgets the old code and sends an unbind request with an empty
                    // section code, tagged 0.
                    etSectionNumber.setFocusableInTouchMode(false);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    etSectionNumber.setText("");
                    oldSelectionNumber = "";
                    ListenerTool.focusNoVoice(context, etEcobagNumber);
                    llTeam.setVisibility(View.GONE);
                    sendTeamUnbindData("", "", 0);
                }
                break;

            default:
                break;
        }
    }

    @OnClick({R.id.btnAdd, R.id.btnBack, R.id.btnDelete, R.id.btnUserAdd})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An invalid waybill here is ignored silently. The record is added only after the
            // check reply arrives.
            case R.id.btnAdd:
                String bill = etBillNum.getText().toString().trim();
                //运单号添加判断
                if (RegexTool.IsValidWaybill_Exclude_Nine(bill)) {
                    //经过检验了返回值在添加--2个判断同时进行了
                    checkPackageMessage();
                }
                break;
            case R.id.btnUserAdd:
                addTeam();
                break;
            case R.id.btnDelete:
                onDeleteData();
                break;
            case R.id.btnBack:
                backPressDialog();
                break;
        }
    }

    public void addTeam() {
        String selectionNum = etSectionNumber.getText().toString().trim();//编码
        String userNum = etUser.getText().toString().trim();//员工号

        // Checks run in order and the first failure stops with a spoken message. Local duplicates
        // for the same scan type, section and employee are refused.
        if (!RegexTool.isSectionNum(selectionNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
        } else if (!RegexTool.isUserNum(userNum)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
        } else if (spWorktype.getSelectedItemPosition() == 0) {
            String wortypeMsg = "请选择工种类型";
            AndroidCommonUtil.showMessageVoice(wortypeMsg, context, false);
        } else if (teamTable.isExit(CurrentScanType, selectionNum, "", userNum, 0)) {
            String defaultFail = "该数据已录入";
            AndroidCommonUtil.showMessageVoice(defaultFail, context, false);
        } else {
            TeamDBModle teamAddModle = new TeamDBModle();
            teamAddModle.setScanType(CurrentScanType);
            teamAddModle.setTeamType(Common.loginUser.getGroupID());
            // The spinner position indexes both parallel arrays, so the code and the display name
            // always come from the same entry.
            teamAddModle.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);
            teamAddModle.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);
            teamAddModle.setUnloadPlace("");
            teamAddModle.setUserNumber(userNum);
            // The name is read before etUser is cleared below, because clearing it runs the
            // watcher that blanks tvUserName.
            teamAddModle.setName(tvUserName.getText().toString().trim());
            teamAddModle.setNextStation("");
            teamAddModle.setStationName("");
            teamAddModle.setSelectionNum(selectionNum);
            teamAddModle.setBagPkg("");
            teamAddModle.setBindTime(DateUtil.getDateTime(new Date()));

            // upTeam is reused as a one-element batch. Send type 0 is reported as a bind success
            // when the reply returns.
            upTeam.clear();
            upTeam.add(teamAddModle);
            sendTeamListBindData(upTeam, 0, 2);
            etUser.setText("");
        }
    }

    /**
     * 添加运单号
     */
    public void add() {

        String bill = etBillNum.getText().toString().trim();//运单号
        String etBigPackNo = etBigPack.getText().toString().trim();//大包号
        String selectionNum = etSectionNumber.getText().toString().trim();//编码
        String ecobagNo = etEcobagNumber.getText().toString().trim();

        // Validation cascade: group, section code, bound staff, eco-bag, big package, waybill,
        // duplicate package. Only the first failing check reports, and nothing is saved unless all
        // pass.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(UnpackScanActivity.this, etBillNum, false);
        } else if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(selectionNum)) {//是否选中选框//判断格式
            AndroidCommonUtil.showMessageVoice("请输入正确的片区编码", context, false);
        } else if (cbCheckSection.isChecked() && (spWorktype.getSelectedItemPosition() != 0) && teamDBModles.size() == 0) {
            ListenerTool.focusNoVoice(context, etUser);
            AndroidCommonUtil.showMessageVoice("请绑定排班人员！", context, false);
        } else if (! TextUtils.isEmpty(ecobagNo) && !RegexTool.isEcobagNumber2(ecobagNo)) {
            AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
        } else if (TextUtils.isEmpty(etBigPackNo)) {
            AndroidCommonUtil.showMessageVoice("大包号不能为空", context, false);
        } else if (!RegexTool.IsValidBigPkgLabel2(etBigPackNo)) {
            AndroidCommonUtil.showMessageVoice("非法大包号！大包号规则：900开头或93、94、99开头的纯数字", context, false);
        } else if (!TextUtils.isEmpty(bill) && !onCheckBillNumNew(bill)) {
            // 运单号校验未通过，不保存
        } else if (!TextUtils.isEmpty(bill) && !RegexTool.IsValidWaybill_Exclude_Nine(bill)) {//不为空+不能是9开头
            AndroidCommonUtil.showMessageVoice("运单号格式不正确", context, false);
        } else if (scanDataBLL.isScannedPkg(CurrentScanType, etBigPackNo) ) {//没有判断所属运单
            onCheckBillIsScanned(etBigPackNo);
        } else {
            Msg_Type = "";
            ListenerTool.focusNoVoice1(tvCount);
            onSaveScanData();
        }
    }

    private void checkBigPackageNo(String packageNo) {
        etBigPack.setText(packageNo);
        // Only 18- or 24-character numbers get a batch suffix: "|" plus the four characters at
        // indexes 13 to 16. For example, an 18-character number yields "|" followed by its 14th to
        // 17th characters. Other lengths leave packBatch empty, because setText above has just
        // cleared it through the watcher.
        if (packageNo.length() == 18 || packageNo.length() == 24) {
            packBatch = "|" + packageNo.substring(13, 17);
        }
    }

    private boolean onCheckBigPackage(String packageNo) {
        // Used by the Enter key on the big-package field. It shows a plain message without voice
        // and rejects empty or badly formed input.
        if (TextUtils.isEmpty(packageNo) || !RegexTool.IsValidBigPkgLabel2(packageNo)) {
            AndroidCommonUtil.showMessage("输入有效的大包号！", context);
            return false;
        }
        return true;
    }

    /**
     * 保存数据表
     */
    @Override
    public void onSaveScanData() {
        //达到自动上传条数时删除列表最后一条
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        // The preference is parsed as an integer (default 30). With the default, a 30th row makes
        // the list drop its last row before the new one is added. Only the visible list is
        // trimmed; saved rows stay in the database.
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }

        String etBigPackNo = etBigPack.getText().toString().trim();
        String bill = etBillNum.getText().toString().trim();//运单号
        String selectionNum = etSectionNumber.getText().toString().trim();//编码
        String ecobagNo = etEcobagNumber.getText().toString().trim();

        ScanDataDbModel dbModel = new ScanDataDbModel();
        dbModel.setScanType(CurrentScanType);
        dbModel.setScanSite(Common.loginUser.getSiteID());
        dbModel.setScanUser(Common.loginUser.getUserID());
        dbModel.setScanTime(DateUtil.getDateTime(new Date()));
        dbModel.setProdType(expYD);
        dbModel.setPackageNo(etBigPackNo);
        dbModel.setScanHawb(bill);//运单号
        // Batch is the waybill batch plus the package suffix, for example scanBatchNew followed by
        // "|" and four characters. With no waybill check it is just packBatch.
        dbModel.setScanBatch(scanBatchNew + packBatch);//扫描批次
        dbModel.setWORKGRP(Common.loginUser.getGroupID());
        dbModel.setMessageType(Msg_Type);
        dbModel.setUdf_04(selectionNum);//片区编码
        dbModel.setSubScanHawb(ecobagNo);
        // The UI and counter change only after a successful insert. On failure the fields are kept
        // so the scan can be retried.
        if (scanDataBLL.insert(dbModel)) {
            if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
                // Team data is synced with 0 on save and with 1 on delete, and only in section
                // mode with a work type chosen.
                syncTeamData(0);
            }
            playScanSound(bill);//播放
            Tool.setVibrate(context);
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(bill, etBigPackNo, ecobagNo));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * 清空EditText
     */
    @Override
    public void onClearUI() {
        // Only waybill and big package are cleared, so eco-bag and section code carry over to the
        // next scan. The watchers also reset scanBatchNew, expYD and packBatch.
        etBillNum.setText("");
        etBigPack.setText("");
    }

    @Override
    public void bindPosition(int position) {
        upTeam.clear();
        upTeam.add(teamDBModles.get(position));
        sendTeamListBindData(upTeam, 1, 2);
    }

    /**
     * 删除所选的运单号
     * 包含确认弹窗
     */
    @Override
    public void onDeleteData() {
        // -1 means no row is selected. The package number is read from column 1 of the selected
        // record.
        final int position = tlv.getChoicePostion();
        if (position != -1 && position < tlv.getCount()) {
            final String pkgNum = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(1);
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        // The database delete by package number decides success. The list row, the
                        // team sync and the counter change only after it succeeds.
                        if (scanDataBLL.deletePkg(CurrentScanType, pkgNum)) {
                            if (position != -1) {
                                tlv.remove(position);
                            }
                            if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
                                syncTeamData(1);
                            }
                            tvCount.setText(String.valueOf(--scanCount));
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                    } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                        dialogInterface.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }

    /**
     * 检验是否已扫描，重新扫描提示语音
     */
    private void onCheckBillIsScanned(final String pkgNum) {
        // The new scan is never saved here. Confirming deletes the earlier record so the package
        // can be scanned again, and declining clears the waybill field.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.deletePkg(CurrentScanType, pkgNum)) {
                        // The counter drops only when a matching row is still in the list, which
                        // the auto-upload trim may already have removed.
                        if (tlv.remove(pkgNum, 1) != -1) {
                            tvCount.setText("" + --scanCount);
                        }
                        if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
                            syncTeamData(1);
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


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter advances through the fields by focus: section code, then eco-bag, then waybill.
        // Enter on the big package saves directly, Enter on the waybill starts the server check
        // through btnAdd, and Enter on the employee field binds through btnUserAdd.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etSectionNumber.isFocused()) {
                String selectionNum = etSectionNumber.getText().toString().trim();
                if (!RegexTool.isSectionNum(selectionNum)) {
                    AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                } else {
                    // As in onScanned, one-character codes need the explicit selection() call,
                    // while two-character ones are handled by the watcher.
                    if (selectionNum.length() == 1) {
                        selection(selectionNum);
                    }
                    ListenerTool.focusNoVoice(context, etEcobagNumber);
                }
            } else if (etEcobagNumber.isFocused()) {
                String ecobagNumber = etEcobagNumber.getText().toString().trim();
                if (TextUtils.isEmpty(ecobagNumber) || RegexTool.isEcobagNumber2(ecobagNumber)) {
                    ListenerTool.focusVoice(context, etBillNum, true);
                } else {
                    AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                }
            } else if (etBigPack.isFocused()) {
                if (onCheckBigPackage(etBigPack.getText().toString())) {
                    add();
                }
            } else if (etBillNum.isFocused()) {
                btnAdd.performClick();
            } else if (etUser.isFocused()) {
                btnUserAdd.performClick();
            }
            InputMethodManagerTool.getInstance(UnpackScanActivity.this).hideInputMethod(etBillNum);
        }
        // The key event is always passed on, so the base class and focused view still receive
        // Enter after the handling above.
        return super.dispatchKeyEvent(event);
    }

    public static void launch(Context context) {
        // Starts this screen from any Context. Without FLAG_ACTIVITY_NEW_TASK the Android platform
        // requires an Activity context here.
        context.startActivity(new Intent(context, UnpackScanActivity.class));
    }
}
