/*
 * Screen for transfer-out scanning where each waybill or ecobag number is saved with the next site
 * it goes to, optionally with a section number, team, departure voucher, special-shape flag and
 * goods type. Scans and Enter presses are routed by the focused field or by the pattern the data
 * matches. A six-character site ID appearing in the site field starts checkAllAndSave through
 * SiteIDLockTextWatcher; the ID can be typed, picked from the recent-sites popup, cut from a
 * 24-character label or returned by the Http_TransBianfen lookup. checkAllAndSave validates inputs
 * and handles duplicates, then for waybills runs interception and the optional misclassification
 * check, whose asynchronous results arrive in onEventRunEnd and end in onSaveScanData. The fields
 * CMT_ID, Msg_Type, UDF_05, isOutTime, scanBatchNew and expYD carry state between these steps and
 * into the saved record.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.activity.team.TeamManagerScanActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ValidationResult;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.ExTextView;
import com.selderix.yundainside.view.ListEdittext;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own click and checked-change listener, so the single onClick and
 * onCheckedChanged below dispatch on the view or its ID for every button and checkbox wired here.
 */
@ContentView(R.layout.activity_transfer_out_bianfen_scan)
public class TransferOutBianfenScanActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Next-site input; each text change passes through SiteIDLockTextWatcher, and its popup offers
     * the recent site IDs kept in stringList.
     */
    @ViewInject(R.id.etSiteNum)
    private ListEdittext etSiteNum;
    @ViewInject(R.id.sp_wortype)
    private Spinner spWorktype;
    @ViewInject(R.id.btnTeam)
    private Button btnTeam;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.tvSiteName)
    private ExTextView tvSiteName;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    @ViewInject(R.id.cb_misclassCheck)
    private CheckBox cbMisclassCheck;
    @ViewInject(R.id.cb_specialShape)
    private CheckBox cbSpecialShape;
    @ViewInject(R.id.cb_checkTeam)
    private CheckBox cbTeam;
    @ViewInject(R.id.et_carVoucher)
    private EditText etcarVoucher;
    @ViewInject(R.id.cb_carVoucher)
    private CheckBox cbcarVoucher;
    /**
     * Kept in a field so the same watcher instance stays attached to etSiteNum for the activity's
     * life.
     */
    private SiteIDLockTextWatcher siteIDWatcher;
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.sp_goodsType)
    private Spinner spGoodsType;
    /**
     * Codes parallel to the R.array.worktype display names, read by the spinner's selected
     * position; stays null until init loads it, so getTeamList must not run before init.
     */
    private String[] worktypeCode;
    /**
     * Number of records saved on this screen, shown in tvCount; raised on each insert and lowered
     * on each delete that removes a row.
     */
    private int scanCount = 0;
    /**
     * Last section number accepted by selectionNumChange; restored into the field when a change is
     * refused and reset to empty when the section checkbox is cleared.
     */
    private String oldSelectionNumber = "";
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    private CompListBLL compListBLL = new CompListBLL();
    /**
     * Result code of the misclassification check, saved as the record's reason code; reset to
     * empty before interception and before saving an ecobag.
     */
    private String CMT_ID = "";
    /**
     * Special-shape flag written to udf_05: "Y1" while cb_specialShape is checked, empty
     * otherwise.
     */
    private String UDF_05 = "";
    /**
     * Set when a remote check failed or timed out and the record is saved anyway; reset at the
     * start of checkAllAndSave and passed to playScanSound so the save sounds different.
     */
    private boolean isOutTime = false;
    /**
     * Most recent next-site IDs, newest first, at most six; shared by reference with etSiteNum's
     * popup, so changes here show in the popup.
     */
    private List<String> stringList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title embeds the logged-in user's name through a format string.
        setTitle(getString(R.string.TransferScan6, Common.loginUser.getUserName()));
        // CurrentScanType tags every saved record and scopes the duplicate and delete lookups in
        // ScanDataBLL.
        CurrentScanType = ScanType.TransferOutBianfenScan;
        // Registration happens once here, so all four event codes are delivered to onEventRunEnd
        // for the activity's lifetime.
        onInitEventEndListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so teams bound or unbound in TeamManagerScanActivity show up
        // when the user returns.
        getTeamList();
    }


    public void getTeamList() {
        // Queries teams for the current section number and the work-type code at the spinner's
        // position, e.g. position 0 uses worktypeCode[0].
        getTeamList(etSectionNumber.getText().toString().trim(), "", worktypeCode[spWorktype.getSelectedItemPosition()]);
    }

    @Override
    public void init() {
        // The base init runs first so that inherited helpers and state exist before this screen's
        // setup.
        super.init();
        onInitTitlesListView();
        ListenerTool.focusNoVoice(context, etSectionNumber);
        // Shared team table and the interception helpers created at the end of this method are
        // base-class fields that the inherited interception and team calls use.
        teamTable = new TmsTeamTable();
        worktypeCode = getResources().getStringArray(R.array.worktype_Code);
        String[] worktypes = getResources().getStringArray(R.array.worktype);//获取工种
        ArrayAdapter<String> workTypeAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, worktypes);
        workTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spWorktype.setAdapter(workTypeAdapter);
        // The popup holds a reference to stringList, so addListSite updates it without calling the
        // setter again.
        etSiteNum.setStringList(stringList);
        etSiteNum.setmContext(context, "站点");
        etSiteNum.setListPosition(new ListEdittext.ClickPopuListPosition() {
            @Override
            public void clickposition(int listItem) {
                // Choosing a recent site sets the text, which fires SiteIDLockTextWatcher and can
                // start checkAllAndSave right away.
                etSiteNum.setText(stringList.get(listItem));
            }
        });
        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteNum.addTextChangedListener(siteIDWatcher);
        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit of the bill number drops the batch and product type set for the earlier
                // number, since onSaveScanData writes both into the record.
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change to the section number refreshes the team list; only an exact
                // two-character value goes through selection for the bind or unbind decision.
                String num = etSectionNumber.getText().toString().trim();
                getTeamList();
                if (num.length() == 2) {
                    selection(num);
                }
            }
        });
        spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the work type changes the team query key, so the list is reloaded.
                getTeamList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Routed to onCheckedChanged, which tells the five boxes apart by view ID.
        cbCheckSection.setOnCheckedChangeListener(this);
        cbcarVoucher.setOnCheckedChangeListener(this);
        cbMisclassCheck.setOnCheckedChangeListener(this);
        cbSpecialShape.setOnCheckedChangeListener(this);
        cbTeam.setOnCheckedChangeListener(this);
        // Fresh helpers for the inherited interception flow; interceptResult and
        // getCJTresultSuccess depend on them.
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll = new InterceptFourPoneBll();

    }


    private void onInitTitlesListView() {
        List<TitlesListView.Title> inStationTitles = new LinkedList<>();
        // The first column has a fixed width of 150 with weight 0, and the next-site column takes
        // the rest with weight 1; the order matches CommonBindColumn(hawb, newSiteId) in
        // onSaveScanData and getAtIndex(0) in onDeleteData.
        inStationTitles.add(new TitlesListView.Title("运单/环保袋号", 150, 0.0f));
        inStationTitles.add(new TitlesListView.Title(getString(R.string.TransferScan_Next_), 0, 1.0f));
        tlv.setTitles(inStationTitles);
    }

    private void onInitEventEndListener() {
        // Each registered code is answered in onEventRunEnd; codes not registered here never reach
        // that handler.
        addAndManageOnEventEndListener(YunDaEventCode.Http_MissclassCheck, this);// 匹配验证
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);// 拦截验证
        addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_TransBianfen, this);
    }

    private void selection(final String selectionNum) {
        // The inherited selectionNumChange compares the new and the previous section number and
        // reports through one of the two callbacks below.
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                // The new number is stored before unbinding, so a later comparison uses it as the
                // previous value.
                oldSelectionNumber = selectionNum;
                sendTeamUnbindData();
            }

            @Override
            public void noChangeNum() {
                // Putting the old value back fires the section watcher again, which reloads the
                // team list for that number.
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    private void checkSiteOnline() {
        String billNum = etBillNum.getText().toString().trim();
        // Only a valid ecobag or waybill number is looked up; anything else leaves the site field
        // as it is.
        if (RegexTool.isEcobagNumber1(billNum) || RegexTool.IsValidWaybill(billNum)) {
            // The site field is cleared first, so the old site cannot trigger a save while the
            // lookup runs; an empty field never reaches the six-character check in the watcher.
            etSiteNum.setText("");
            ListenerTool.focusNoVoice(context, etSiteNum);
            // The answer comes back as Http_TransBianfen in onEventRunEnd, which fills in the site
            // and so can start the save through the watcher.
            pushEventWithProgess(YunDaEventCode.Http_TransBianfen, R.string.loading, billNum);
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is closed for every event, successful or not, before any branch
        // runs.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            int code = event.getEventCode();
            if (code == YunDaEventCode.Http_MissclassCheck) {
                try {
                    // An "ok" response holds the check code as the first item of the first list in
                    // vWclist; a missing response, another status or any cast or index failure is
                    // treated as code "4", the timeout case.
                    BaseResponseModel baseResponseModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
                    if (baseResponseModel != null && baseResponseModel.getSt().equals("ok")) {
                        List<?> misclassCheckVoWs = baseResponseModel.getvWclist();
                        ArrayList<?> misclassCheckVoW = (ArrayList<?>) misclassCheckVoWs.get(0);
                        misclassCheckCode((String) misclassCheckVoW.get(0));
                    } else {
                        misclassCheckCode("4");
                    }
                } catch (Exception e) {
                    misclassCheckCode("4");
                }
            } else if (code == YunDaEventCode.Http_Ljjssjy2) {
                CjtResponseModle cjtResponseModle = (CjtResponseModle) event.getReturnParamAtIndex(0);
                // A non-null "ok" response is read by its result field: "0" goes to the inherited
                // getCJTresultSuccess, "1" shows the detail then continues, and any other value
                // continues silently to the misclassification check.
                if (cjtResponseModle != null && cjtResponseModle.getSt().equals("ok")) {
                    String result = cjtResponseModle.getResult();
                    if (result.equals("0")) {
                        getCJTresultSuccess(cjtResponseModle, new InterceptResult() {
                            @Override
                            public void isInterceptResult(String messageType) {
                                // An intercepted bill is still saved, with the intercept message
                                // type stored in the record and the misclassification check
                                // skipped.
                                Msg_Type = messageType;
                                onSaveScanData();
                            }

                            @Override
                            public void noInterceptResult(String fourpone) {
                                missclassCheck(etBillNum.getText().toString().trim(), etSiteNum.getText().toString().trim());
                            }
                        });
                    } else if (result.equals("1")) {
                        AndroidCommonUtil.showMessage(getErrDetial("" + cjtResponseModle.getDetail()), context);
                        missclassCheck(etBillNum.getText().toString().trim(), etSiteNum.getText().toString().trim());

                    } else {
                        missclassCheck(etBillNum.getText().toString().trim(), etSiteNum.getText().toString().trim());
                    }
                } else {
                    // With no usable interception answer, the flow still goes on: it runs the
                    // misclassification check if enabled, otherwise it marks the save as
                    // out-of-time and saves.
                    AndroidCommonUtil.showMessageVoice(R.string.checkCJTOuttime, context);
                    if (cbMisclassCheck.isChecked()) {
                        pushEventWithProgess(YunDaEventCode.Http_MissclassCheck, R.string.checking, etBillNum.getText().toString().trim(),
                                etSiteNum.getText().toString().trim());
                    } else {
                        isOutTime = true;
                        onSaveScanData();
                    }
                }

            } else if (code == YunDaEventCode.Http_TeamBind) {
                // Parameters 1 and 2 hold the message id and the operation type; operation type 2
                // ends here with no refresh.
                int messageId = (int) event.getReturnParamAtIndex(1);
                int operaType = (int) event.getReturnParamAtIndex(2);
                if (operaType == 2) {
                    return;
                }
                getTeamList();
                if (messageId == 1) {
                    // Message id 1 reports a successful unbind; other ids only refresh the list.
                    AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
                }
            } else if (code == YunDaEventCode.Http_TransBianfen) {
                String siteId = (String) event.getReturnParamAtIndex(0);
                if (!TextUtils.isEmpty(siteId)) {
                    // Setting a non-empty site fires SiteIDLockTextWatcher, so a six-character ID
                    // from the lookup can save the scan at once.
                    etSiteNum.setText(siteId);
                } else {
                    AndroidCommonUtil.showMessageVoice("无信息", context, false);
                }
            }
        }
        // The base handler runs for every event, after this screen's handling.
        super.onEventRunEnd(event);
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.cb_checkSection:
                // Checking the section box also enables the team box and the work-type spinner,
                // since both depend on a section number.
                if (b) {
                    etSectionNumber.setEnabled(true);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                    cbTeam.setEnabled(true);
                    spWorktype.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etSectionNumber);
                } else {
                    // While a team is bound the user must confirm; declining re-checks the box,
                    // which runs the enabling branch again.
                    if (cbTeam.isChecked()) {
                        CommonDialog.getDefault(context, "是否取消勾选", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    etSectionNumber.setEnabled(false);
                                    etSectionNumber.setFocusableInTouchMode(false);
                                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                                    etSectionNumber.setText("");
                                    oldSelectionNumber = "";
                                    // Unchecking the team box here enters the cb_checkTeam case
                                    // while cbCheckSection is already unchecked, so it takes the
                                    // no-dialog branch and sends the unbind directly.
                                    cbTeam.setChecked(false);
                                    cbTeam.setEnabled(false);
                                    spWorktype.setEnabled(false);
                                    ListenerTool.focusNoVoice(context, etBillNum);
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    cbCheckSection.setChecked(true);
                                }
                            }
                        });
                    } else {
                        // With no team bound, the section field is disabled and cleared without
                        // asking.
                        etSectionNumber.setEnabled(false);
                        etSectionNumber.setFocusableInTouchMode(false);
                        etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                        etSectionNumber.setText("");
                        oldSelectionNumber = "";
                        ListenerTool.focusNoVoice(context, etBillNum);
                    }
                }
                break;
            case R.id.cb_carVoucher:
                if (b) {
                    etcarVoucher.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etcarVoucher);
                    etcarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etcarVoucher.setEnabled(false);
                    etcarVoucher.setFocusableInTouchMode(false);
                    etcarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(context, etBillNum);
                }
                // The voucher text is cleared both when turning the option on and off, so a
                // voucher never carries over a toggle.
                etcarVoucher.setText("");
                break;
            case R.id.cb_specialShape:
                if (b) {
                    // UDF_05 takes effect only at the next onSaveScanData, where it is written to
                    // udf_05.
                    UDF_05 = "Y1";
                } else {
                    UDF_05 = "";
                }
                break;
            case R.id.cb_checkTeam:
                if (b) {
                    btnTeam.setEnabled(true);
                    spWorktype.setEnabled(true);
                } else {
                    // While section checking is on, removing the team needs confirmation;
                    // declining re-checks the team box.
                    if (cbCheckSection.isChecked()) {
                        CommonDialog.getDefault(context, "是否取消勾选?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    spWorktype.setEnabled(false);
                                    btnTeam.setEnabled(false);
                                    // The unbind result comes back as Http_TeamBind in
                                    // onEventRunEnd.
                                    sendTeamUnbindData();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    cbTeam.setChecked(true);
                                }
                            }
                        });
                    } else {
                        spWorktype.setEnabled(false);
                        btnTeam.setEnabled(false);
                        sendTeamUnbindData();
                    }
                }
                break;
        }
    }

    /**
     * xUtils binds these four button IDs to onClick, so no setOnClickListener calls are needed.
     */
    @OnClick({R.id.btnTeam, R.id.btnDelete, R.id.btnAdd, R.id.btnBack})
    @Override
    public void onClick(View view) {
        // The views are compared by identity against the injected button fields.
        if (view == btnAdd) {
            checkAllAndSave();
        } else if (view == btnDelete) {
            onDeleteData();
        } else if (view == btnTeam) {
            addTeam();
        } else if (view == btnBack) {
            backPressDialog();
        }
    }

    public void addTeam() {
        String sectionNumber = etSectionNumber.getText().toString().trim();
        // A team can only be managed for a valid section number; otherwise a voiced prompt is
        // shown.
        if (!RegexTool.isSectionNum(sectionNumber)) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
        } else {
            // The team screen receives the scan type, the selected work-type code and the section
            // number; the two trailing arguments are empty.
            TeamManagerScanActivity.launch(context, CurrentScanType, worktypeCode[spWorktype.getSelectedItemPosition()],
                    sectionNumber, "", "");
        }
    }

    @Override
    public void onScanned(String data) {
        // Scanned data is tried in this order: section number (only while the box is checked),
        // site ID, departure voucher (only while its box is checked), then waybill or ecobag
        // number.
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(data)) {
            etSectionNumber.setText(data);
            // A one-character section number goes through selection here, while two-character
            // values reach it through the section field's watcher.
            if (data.length() == 1) {
                selection(data);
            }
        } else {
            ValidationResult result = null;
            if (RegexTool.IsValidSiteID(data)) {
                // onCheckSite clears and focuses the site field when the site is unknown or
                // invalid, and a site that matches the site pattern but fails still falls through
                // to the other checks below.
                result = onCheckSite(data);
                if (result.isSuccess) {
                    etSiteNum.setText(data);
                    return;
                }
            }
            if (cbcarVoucher.isChecked() && RegexTool.IsValidDeptCertNew1(data)) {
                etcarVoucher.setText(data);
                ListenerTool.focusVoice(context, etBillNum, true);
            } else if (RegexTool.isEcobagNumber1(data) || RegexTool.IsValidWaybill(data)) {
                // The inherited initExpYDandBatch receives the bill field and the scanned data.
                initExpYDandBatch(etBillNum, data);
                if (RegexTool.IsValidBigPkgLabel2(data)) {
                    // From a 24-character label the next site is taken from positions 17 to 22,
                    // e.g. a label whose characters 17 to 22 spell a six-character ID sets that
                    // ID, and the site watcher then starts the save.
                    if (data.length() == 24) {
                        String siteId = data.substring(17, 23);
                        etSiteNum.setText(siteId);
                    }
                } else {
                    // Other numbers get their site from the remote lookup; checkSiteOnline reads
                    // the bill field rather than data.
                    checkSiteOnline();
                }
            } else {
                // result is only non-null when the data matched the site pattern, so the site
                // error text is shown only in that case; every other unmatched scan just plays the
                // error sound.
                if (result != null && !TextUtils.isEmpty(result.errorText)) {
                    AndroidCommonUtil.showMessage(result.errorText, context);
                }
                errorSoundValid();
            }
        }
    }

    @Override
    public void onDeleteData() {
        // The selected row must be a real row; INVALID_POSITION or an index past the end shows a
        // prompt instead.
        final int position = tlv.getChoicePostion();
        if (position == ListView.INVALID_POSITION || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        } else {
            // Column 0 of the row is the bill or ecobag number, which picks which table the delete
            // goes to.
            final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Ecobags are removed with deleteEcobagInsdoc and waybills with
                                // delete; the list row and count change only after the database
                                // delete returns true.
                                if (!RegexTool.isEcobagNumber1(hawb) && scanDataBLL.delete(CurrentScanType, hawb)) {
                                    if (position != ListView.INVALID_POSITION) {
                                        tlv.remove(position);
                                    }
                                    tvCount.setText("" + (--scanCount));
                                } else if (RegexTool.isEcobagNumber1(hawb) && scanDataBLL.deleteEcobagInsdoc(CurrentScanType, hawb)) {
                                    if (position != ListView.INVALID_POSITION) {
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
        }
    }

    private void checkAllAndSave() {
        // Each save attempt starts with no out-of-time mark, and an open inherited interception
        // dialog is closed first.
        isOutTime = false;
        cjtDialogdismiss();
        // When isGroupidNull returns true, nothing is saved and focus goes back to the bill field.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);
        } else if (checkAll()) {
            final String billNum = etBillNum.getText().toString().trim();
            final String station = etSiteNum.getText().toString().trim();
            // Ecobags skip interception and the misclassification check; a new ecobag is saved at
            // once with empty reason code and message type.
            if (RegexTool.isEcobagNumber1(billNum)) {
                if (scanDataBLL.isEcobagScanned1(CurrentScanType, billNum)) {
                    onCheckBillIsScanned1(billNum);
                } else {
                    CMT_ID = "";
                    Msg_Type = "";
                    onSaveScanData();
                }
            } else {
                // The inherited onCheckBillNumNew can stop a waybill before the duplicate check.
                if (!onCheckBillNumNew(billNum)) {
                    return;
                }
                // A duplicate waybill is not saved again; the dialog offers to delete the earlier
                // record instead.
                if (scanDataBLL.isScanned(CurrentScanType, billNum)) {
                    onCheckBillIsScanned(billNum);
                } else {
                    // A new waybill goes through interception, then the misclassification check,
                    // then onSaveScanData.
                    interceptBillNum(billNum, station);
                }
            }
        }
    }

    private void onCheckBillIsScanned(final String hawb) {
        // Neither dialog answer saves the current scan: confirming deletes the earlier record,
        // declining clears the input.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        // The row is located by the number in column 0; the count drops only when
                        // a row was found, so a record already trimmed from the list leaves the
                        // count as is.
                        int position = tlv.remove(hawb, 0);
                        if (position != ListView.INVALID_POSITION) {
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

    private void onCheckBillIsScanned1(final String hawb) {
        // Same as onCheckBillIsScanned, but for ecobags, using deleteEcobagInsdoc and its own
        // prompt.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, "该环保袋号已经存在,是否删除?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.deleteEcobagInsdoc(CurrentScanType, hawb)) {
                        int position = tlv.remove(hawb, 0);
                        if (position != ListView.INVALID_POSITION) {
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

    private ValidationResult onCheckSectionNum(String sectionNum) {
        // The section number is only enforced while the section box is checked; with the box off
        // any value passes.
        if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(sectionNum)) {
            ListenerTool.focusNoVoice(context, etSiteNum);
            return new ValidationResult(false, "请输入有效的片区编码！");
        }
        return new ValidationResult(true);
    }

    private ValidationResult onCheckcarVoucher(String carVoucher) {
        // The voucher is only required while its box is checked, and then it must match
        // IsValidDeptCertNew1.
        if (cbcarVoucher.isChecked() && !RegexTool.IsValidDeptCertNew1(carVoucher)) {
            return new ValidationResult(false, "请输入有效的发车凭证");
        }
        return new ValidationResult(true);
    }


    private boolean checkAll() {
        // With team binding on, at least one team must be loaded in teamDBModles before anything
        // is saved.
        if (cbTeam.isChecked() && teamDBModles.size() == 0) {
            AndroidCommonUtil.showMessageVoice(getString(R.string.team_messageNull), context, false);
            return false;
        }
        // onCheckBillNum covers the section, voucher, site and bill checks; a failure shows its
        // text and plays the error sound.
        ValidationResult v = onCheckBillNum(etBillNum.getText().toString().trim());
        if (!v.isSuccess) {
            AndroidCommonUtil.showMessage(v.errorText, context);
            errorSoundValid();
            return false;
        } else {
            return true;
        }
    }

    private ValidationResult onCheckSite(String siteID) {
        // Three outcomes: empty or malformed ID clears the field and returns the "next site"
        // error; an ID not in the local company list clears the field and returns failure with no
        // text; the login user's own site returns failure but keeps the text.
        if (!TextUtils.isEmpty(siteID) && RegexTool.IsValidSiteID(siteID)) {
            if (compListBLL.findCompanyById(siteID) == null) {
                etSiteNum.setText("");
                ListenerTool.focusNoVoice(context, etSiteNum);
                return new ValidationResult(false);
            } else if (siteID.equals(Common.loginUser.getSiteID())) {
                return new ValidationResult(false, "不允许输入当前分拨中心");
            }
            return new ValidationResult(true);
        } else {
            etSiteNum.setText("");
            ListenerTool.focusNoVoice(context, etSiteNum);
            return new ValidationResult(false, "请输入有效的下一站！");
        }
    }

    private ValidationResult onCheckBillNum(String billNumber) {
        // All three checks run before any result is read, so an invalid site is cleared even when
        // the section or voucher check is the one reported.
        ValidationResult siteResult = onCheckSite(etSiteNum.getText().toString().trim());
        ValidationResult sectionResult = onCheckSectionNum(etSectionNumber.getText().toString().trim());
        ValidationResult carVoucher = onCheckcarVoucher(etcarVoucher.getText().toString().trim());
        // Failures are reported in a fixed order: section, voucher, site, then bill number, and
        // focus goes to the first failing field.
        if (!sectionResult.isSuccess) {
            ListenerTool.focusNoVoice(context, etSectionNumber);
            return sectionResult;
        } else if (!carVoucher.isSuccess) {
            ListenerTool.focusNoVoice(context, etcarVoucher);
            return carVoucher;
        } else if (!siteResult.isSuccess) {
            return siteResult;
        } else {
            // The bill must be a waybill or an ecobag number; otherwise the field is cleared and
            // focused.
            if (TextUtils.isEmpty(billNumber) || !(RegexTool.IsValidWaybill(billNumber) || RegexTool.isEcobagNumber1(billNumber))) {
                etBillNum.setText("");
                ListenerTool.focusNoVoice(context, etBillNum);
                return new ValidationResult(false, "请输入有效的运单号或者23开头环保袋号！");
            }
        }
        return new ValidationResult(true);
    }

    public void interceptBillNum(final String billNum, final String station) {
        // Reason code and message type are cleared so a prior bill's values are never saved with
        // this one.
        CMT_ID = "";
        Msg_Type = "";
        ListenerTool.focusNoVoice1(tvCount);
        // The inherited interceptResult decides the branch: intercepted bills are saved with the
        // message type, the rest go on to the misclassification check.
        interceptResult(billNum, new InterceptResult() {
            @Override
            public void isInterceptResult(String messageType) {
                Msg_Type = messageType;
                onSaveScanData();
            }

            @Override
            public void noInterceptResult(String fourpone) {
                Msg_Type = "";
                missclassCheck(billNum, station);
            }
        });
    }

    private void missclassCheck(String billNum, String station) {
        // With the box checked the result arrives as Http_MissclassCheck in onEventRunEnd;
        // otherwise the record is saved with an empty reason code.
        if (cbMisclassCheck.isChecked()) {
            pushEventWithProgess(YunDaEventCode.Http_MissclassCheck, R.string.checking, billNum, station);
        } else {
            onSaveScanData();
        }
    }

    private void misclassCheckCode(String code) {
        // The code is stored first, so every branch below saves it as the reason code.
        CMT_ID = code;
        switch (code) {
            case "2":
                errorSoundNoVibrage();
                // Code "2" needs confirmation: confirming saves, any other button clears the bill
                // number without saving.
                CommonDialog.getDefault(context, R.string.Dialog_misclassCheck, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    onSaveScanData();
                                } else {
                                    etBillNum.setText("");
                                }
                            }
                        }
                );
                break;
//	    	只做警告
            case "1":
            case "3":
            case "5":
                onSaveScanData();
                break;
            case "4":
                // Code "4", also used when the response could not be read, saves anyway but marks
                // the save out-of-time and voices a timeout notice.
                isOutTime = true;
                AndroidCommonUtil.showMessageVoice(R.string.checkOuttime, context, false);
                onSaveScanData();
                break;
            // Unknown codes are saved like the warning-only codes.
            default:
                onSaveScanData();
                break;
        }
    }

    @Override
    public void onSaveScanData() {
        // The cap comes from the "autoUploadNumber" preference, default "30"; with 30 rows shown,
        // row 29 is removed before the new one is added, so the list stays at 30.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String hawb = etBillNum.getText().toString().trim();
        String newSiteId = etSiteNum.getText().toString().trim();
        // The empty-string prefix makes sectionNum a new String; it is saved to udf_04.
        String sectionNum = "" + etSectionNumber.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(DateUtil.getDateTime(new Date()));
        model.setProdType(expYD);
        model.setNextSiteID(newSiteId);// 新站点
        // An ecobag goes into subScanHawb and a waybill into scanHawb, which is how the delete
        // paths tell them apart.
        if (RegexTool.isEcobagNumber1(hawb)) {
            model.setSubScanHawb(hawb);
        } else {
            model.setScanHawb(hawb);
        }
        // scanBatchNew and expYD are the values set for the current bill; editing the bill field
        // resets both to empty.
        model.setScanBatch(scanBatchNew);
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setMessageType(Msg_Type);
        model.setUdf_04(sectionNum);
        model.setUdf_05(UDF_05);
        // The voucher text is saved as the reason memo and CMT_ID as the reason code.
        model.setReasonMemo(etcarVoucher.getText().toString().trim());
        model.setReasonCode(CMT_ID);
        model.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));
        // On a failed insert the inputs are kept and an error dialog is shown, so the user can
        // retry.
        boolean isSuccess = scanDataBLL.insert(model);
        if (isSuccess) {
            playScanSound(hawb, isOutTime);
            Tool.setVibrate(context);
            tvCount.setText("" + (++scanCount));
            // Clearing the bill field fires its watcher, which resets scanBatchNew and expYD
            // before the next scan.
            etBillNum.setText("");
            tlv.addRecord(new CommonBindColumn(hawb, newSiteId));
            // onClearUI records the site in the recent list before clearing it.
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        // Must run before etSiteNum is cleared, since addListSite reads the site from that field.
        addListSite();
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
        // Clearing the site gives an empty text, which the site watcher ignores because it only
        // acts on six characters.
        etSiteNum.setText("");
    }

    public void addListSite() {
        String newSiteId = etSiteNum.getText().toString().trim();
        // With six entries stored, index 5 is dropped first; the new ID is then put at the front
        // unless already present, e.g. a list of six plus a new ID keeps the newest six.
        if (stringList.size() >= 6) {
            stringList.remove(5);
        }
        boolean isSave = false;
        for (int i = 0; i < stringList.size(); i++) {
            if (newSiteId.equals(stringList.get(i))) {
                isSave = true;
                break;
            }
        }
        if (!isSave) {
            stringList.add(0, newSiteId);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only Enter key-down is handled, and the action depends on which field has focus; the
        // event is still passed to the base class afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etSectionNumber.isFocused()) {
                String sectionNum = etSectionNumber.getText().toString().trim();
                ValidationResult sectionResult = onCheckSectionNum(sectionNum);
                if (!sectionResult.isSuccess) {
                    ListenerTool.focusVoice(context, etSectionNumber, false);
                    AndroidCommonUtil.showMessage("请输入有效的片区编码！", this);
                } else {
                    // As in onScanned, a one-character section number is sent through selection
                    // here; valid input then moves focus to the bill field.
                    if (sectionNum.length() == 1) {
                        selection(sectionNum);
                    }
                    ListenerTool.focusVoice(context, etBillNum, true);
                }
            } else if (etcarVoucher.isFocused()) {
                String carVoucher = etcarVoucher.getText().toString().trim();
                if (!RegexTool.IsValidDeptCertNew1(carVoucher)) {
                    AndroidCommonUtil.showMessageVoice("请输入有效发车凭证!", this, false);
                } else {
                    ListenerTool.focusVoice(context, etBillNum, true);
                }
            } else if (etSiteNum.isFocused()) {
                // Enter on a valid site saves directly; an invalid one clears the field, shows the
                // error text and plays the error sound.
                ValidationResult result = onCheckSite(etSiteNum.getText().toString().trim());
                if (result.isSuccess) {
                    checkAllAndSave();
                } else {
                    etSiteNum.setText("");
                    AndroidCommonUtil.showMessage(result.errorText, context);
                    errorSoundValid();
                }
            } else if (etBillNum.isFocused()) {
                String billNum = etBillNum.getText().toString().trim();
                // Enter on a valid bill number starts the remote site lookup; an invalid one does
                // nothing here.
                if (RegexTool.isEcobagNumber1(billNum) || RegexTool.IsValidWaybill(billNum)) {
                    checkSiteOnline();
                }
            }
            // The soft keyboard is hidden after every Enter key-down.
            InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

        }
        return super.dispatchKeyEvent(event);
    }



    /**
     * Starts the screen with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, TransferOutBianfenScanActivity.class);
        context.startActivity(intent);
    }

    /**
     * Inner class so it can reach the activity's fields and call checkAllAndSave.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {
        private CompListBLL compListBLL;

        public SiteIDLockTextWatcher() {
            compListBLL = new CompListBLL();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the shown site name until a full ID is looked up again.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            String siteId = etSiteNum.getText().toString().trim();
            // Only a six-character ID is checked; the login user's own site is refused, its text
            // selected and a voiced warning given.
            if (siteId.length() == 6) {
                if (siteId.equals(Common.loginUser.getSiteID())) {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    ListenerTool.focusVoice(context, etSiteNum, false);
                    AndroidCommonUtil.showMessageVoice(R.string.scan_message_same_siteid, context, false);
                } else {
                    onSiteIDLocked(siteId);
                }
            }
        }


        /**
         * A site found in the local company list shows its name and starts the save; an unknown
         * site plays the error sound and selects the text for re-entry.
         */
        private void onSiteIDLocked(String siteID) {
            CompyDBModel company = compListBLL.findCompanyById(siteID);
            if (company != null) {
                tvSiteName.setText(company.getSiteName());
                tvSiteName.invalidate();
                checkAllAndSave();
            } else {
                errorSoundNoVibrage();
                etSiteNum.requestFocus();
                etSiteNum.selectAll();
                ListenerTool.focusVoice(context, etSiteNum, false);
            }
        }
    }
}
