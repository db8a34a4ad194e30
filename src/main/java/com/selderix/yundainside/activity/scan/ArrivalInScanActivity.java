/*
 * Drives the arrival scan screen: it collects a section number, hand-in station, hand-in code,
 * previous site and waybill, checks them, and saves each accepted waybill as a local
 * ScanDataDbModel record. Scanner input and the Enter key move focus along the fields, and the add
 * button runs checkAllAndSave. Waybills then go through the variant-barcode check (vary), then
 * interceptResult, then billMark, and most paths end in onSaveScanData. Asynchronous server
 * replies return through onEventRunEnd and continue that chain. A second track binds staff numbers
 * to the section and releases them when the section changes, when binding is switched off, or
 * before the screen closes.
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
import com.selderix.yundainside.bll.BarcodeDistributeBLL;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ErCompBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.SiteIsDistributionBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.db.TmsBillMarkTable;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.BillMarkNewResponse;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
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
import com.selderix.yundainside.view.ExButton;
import com.selderix.yundainside.view.ListEdittext;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;
import com.yd.scan.api.proto.dto.ComResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen activity for arrival scanning; it listens to its own buttons and to three check boxes.
 */
@ContentView(R.layout.activity_incomescan)
public class ArrivalInScanActivity extends BaseScanActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnComplete)
    private Button btnComplete;
    @ViewInject(R.id.btnAdd)
    private ExButton btnAdd;
    @ViewInject(R.id.btnDelete)
    private ExButton btnDelete;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.etGiveStation)
    private EditText etGiveStation;
    @ViewInject(R.id.spinner)
    private Spinner spnType;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    @ViewInject(R.id.et_givecode)
    private EditText et_givecode;
    /**
     * 工号绑定
     */
    @ViewInject(R.id.etUserbind)
    private ListEdittext etUserbind;
    @ViewInject(R.id.cb_isBind)
    private CheckBox cbisBind;
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;
    /**
     * Staff records bound to the current section, at most 20. The same list object is handed to
     * etUserbind, so changes made here show up in its popup list.
     */
    private List<ScanDataDbModel> dbModelList;
    @ViewInject(R.id.cb_wrongReturn)
    private CheckBox cbWrongReturn;
    /**
     * 当前有效运单号个数
     */
    private int scanCount;
    /**
     * Kept as a field so dispatchKeyEvent can rerun the site check when Enter is pressed on an
     * unchanged site number.
     */
    private SiteIDLockTextWatcher siteIDWatcher;
    /**
     * Result code of the vary() check, saved as WORKGK on every record. It is reset to empty for
     * KY bills.
     */
    private String UDF_02 = "";
    /**
     * Set to "Y1" while the wrong-return box is checked and to empty otherwise; it is stored as
     * udf_05.
     */
    private String UDF_05 = "";
    /**
     * Read from the "SiteOffSetting" preference, default 0. Only the value 1 lets the special site
     * number "0" pass the site checks.
     */
    private int status;
    private boolean isVary = false;

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /***
     * 当前站点是否分拨
     **/
    private SiteIsDistributionBLL siteIsDistributionBLL = new SiteIsDistributionBLL();
    /**
     * 判断运单号是否是变形码
     **/
    private BarcodeDistributeBLL barcodeDistributeBLL = new BarcodeDistributeBLL();
    /**
     * Copy of the last record built in onSaveScanData, with scan type ArrivalInScan_Complete and
     * reason code "3". onPressUnloadComplete inserts it when the complete button is pressed.
     */
    private ScanDataDbModel data2 = new ScanDataDbModel();
    /**
     * The staff-bind record that is waiting for a server reply. onEventRunEnd adds it to
     * dbModelList only when the send-type-1 request succeeds.
     */
    private ScanDataDbModel data3;
    private ErCompBLL erCompBLL;
    /**
     * Last section number that selectionNumChange accepted; a different entry is compared with it
     * before any unbinding.
     */
    private String oldSelectionNumber = "";

    /**
     * Sets CurrentScanType before registering the listeners, so every record and query made later
     * uses the arrival scan type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.Income, Common.loginUser.getUserName()));
        this.CurrentScanType = ScanType.ArrivalInScan;
        onInitEventEndListener();
    }

    /**
     * Wires the widgets and creates the business helpers that the intercept, bill-mark and arrears
     * checks use later.
     */
    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        status = Tool.readFromSharedPreferences("SiteOffSetting", 0);
        ListenerTool.focusNoVoice(context, etSectionNumber);
        dbModelList = new ArrayList<>();
        // dbModelList must exist before this call. The cast works because the list was just
        // created as an ArrayList.
        etUserbind.setList((ArrayList<ScanDataDbModel>) dbModelList);
        etUserbind.setmContext(this);
        // Picking an entry in the bind popup unbinds only that staff number, using its position in
        // dbModelList.
        etUserbind.setListPosition(new ListEdittext.ClickPopuListPosition() {
            @Override
            public void clickposition(int position) {
                sendUserUnbindOnelistData(position);
            }
        });
        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteNum.addTextChangedListener(siteIDWatcher);
        // Any edit to the bill number clears scanBatchNew and expYD. A value set before the text
        // changes does not survive into the saved record.
        etBillNum.addTextChangedListener(new TextWatcher() {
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

        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String selection = etSectionNumber.getText().toString().trim();
                // The unbind check runs only when the text reaches two characters. One-character
                // section numbers are handled on Enter or on scan instead.
                if (selection.length() == 2) {
                    selection(selection);
                }
            }
        });
        // One listener, onCheckedChanged, handles all three boxes and tells them apart by view id.
        cbCheckSection.setOnCheckedChangeListener(this);
        cbisBind.setOnCheckedChangeListener(this);
        cbWrongReturn.setOnCheckedChangeListener(this);
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        this.fourPoneBll = new InterceptFourPoneBll();
        erCompBLL = new ErCompBLL();
        markTable = new TmsBillMarkTable();
        markParamModel = new ParamModle();
    }

    /**
     * Two columns: the waybill in column 0, which onDeleteData reads back, and the previous site
     * in column 1.
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> mTitles = new LinkedList<>();
        mTitles.add(new TitlesListView.Title(getString(R.string.Disboard_OrderNum), 150, 0));
        mTitles.add(new TitlesListView.Title(getString(R.string.Income_pre), 0, 1));
        tlv.setTitles(mTitles);
    }

    /**
     * These three event codes come back through onEventRunEnd, which handles the bind,
     * intercept-check and parameter-check replies.
     */
    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_Userbind_Updata, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
    }

    /**
     * 发送UserBind
     */
    private void sendUserbindData() {
        // Checks run in this order: the 20-entry limit, a valid section number, then a non-empty
        // staff number. Each failed check plays the error voice and sends nothing.
        if (dbModelList != null && dbModelList.size() >= 20) {
            AndroidCommonUtil.showMessageVoice(R.string.userBindLimit, this, false);
            return;
        }
        if (!RegexTool.isSectionNum(etSectionNumber.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, this, false);
            return;
        }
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
        data3.setUdf_04(etSectionNumber.getText().toString().trim());
        data3.setCMTID(CurrentScanType);
        // Duplicate check: the request is sent only once the loop reaches the last index without
        // finding a match. Example: with 3 bound entries and no match, the send happens at i == 2.
        // A match at any index returns without sending.
        if (dbModelList.size() != 0) {
            for (int i = 0; i < dbModelList.size(); i++) {
                if (dbModelList.get(i).getBusinessMan().equals(etUserbind.getText().toString().trim())) {
                    AndroidCommonUtil.showMessageVoice(R.string.userBinIsBinding, this, false);
                    return;
                } else if (i == (dbModelList.size() - 1)) {
                    List<ScanDataDbModel> list = new ArrayList<>();
                    list.add(data3);
                    pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 1, -1);
                }
            }
        } else {
            List<ScanDataDbModel> list = new ArrayList<>();
            list.add(data3);
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 1, -1);
        }
    }

    /**
     * With staff still bound, this sends a send-type-4 unbind of the whole list, and onEventRunEnd
     * finishes the screen when the reply arrives. With none bound it finishes at once.
     */
    public void onBackpresse() {
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 4, -1);
        } else {
            finish();
        }
    }

    /**
     * 解除绑定   输入框中的数据有改变  就发送请求去解绑
     *
     * @param selection
     */
    public void selection(final String selection) {
        // Whether the number counts as changed is decided by selectionNumChange. A change unbinds
        // everyone bound under the old section. Refusing the change puts the old number back in
        // the field.
        selectionNumChange(selection, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selection;
                sendUserUnbindData();
            }

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    /**
     * 解绑分区
     */
    private void sendUserUnbindData() {
        // Does nothing when no staff are bound, so turning off binding with an empty list makes no
        // request.
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 3, -1);
        }
    }

    /**
     * 一键解绑绑定
     *
     * @param position
     */
    private void sendUserUnbindOnelistData(int position) {
        // The position is sent with the request so that onEventRunEnd removes the same index once
        // the server confirms.
        ScanDataDbModel dataDbModel = dbModelList.get(position);
        List<ScanDataDbModel> list = new ArrayList<>();
        list.add(dataDbModel);
        pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 2, position);
    }

    /**
     * Handles each reply only when the event succeeded, then always passes the event to the
     * superclass.
     */
    @Override
    public void onEventRunEnd(Event event) {
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_Userbind_Updata) {
                ComResp.Response quey_response = (ComResp.Response) event.getReturnParamAtIndex(0);
                // The send type follows the values this class passes when sending: 1 bind one, 2
                // unbind one, 3 unbind all, 4 unbind all before exit. Position matters only for
                // type 2.
                int sendType = (int) event.getReturnParamAtIndex(1);
                int position = (int) event.getReturnParamAtIndex(2);
                if (quey_response != null) {
                    if (quey_response.getCode() == 0) {//发送userbind是否成功
                        // The local list changes only after a response with code 0, so a failed
                        // request leaves it as it was.
                        if (sendType == 1) {
                            dbModelList.add(data3);
                            etUserbind.setText("");
                        } else if (sendType == 2) {
                            dbModelList.remove(position);
                        } else if (sendType == 3) {
                            dbModelList.clear();
                        }
                        AndroidCommonUtil.showMessageVoice(R.string.userBindSuccess, this, true);
                    } else {
                        AndroidCommonUtil.showMessageVoice(R.string.userBindFault, this, false);
                    }
                } else {
                    AndroidCommonUtil.showMessageVoice(R.string.userBindFault, this, false);
                }
                // Runs after the success and failure branches, so the list is cleared and the
                // screen closes even when the final unbind failed.
                if (sendType == 4) {
                    dbModelList.clear();
                    finish();
                }
            } else if (eventCode == YunDaEventCode.Http_Ljjssjy2) {
                // Reply to the intercept check. Every failure path (no model, status not "ok",
                // result other than "0") shows a message and still continues with billMark, so the
                // waybill is not blocked.
                CjtResponseModle model = (CjtResponseModle) event.getReturnParamAtIndex(0);
                if (model != null) {
                    if (model.getSt().equals("ok")) {
                        if (model.getResult().equals("0")) {
                            // An intercepted bill is saved at once with the intercept type as its
                            // message type. A bill that is not intercepted goes on to the
                            // bill-mark query.
                            getCJTresultSuccess(model, new InterceptResult() {
                                @Override
                                public void isInterceptResult(String type) {
                                    Msg_Type = type;
                                    onSaveScanData();
                                }

                                @Override
                                public void noInterceptResult(String reason) {
                                    billMark(etBillNum.getText().toString().trim());
                                }
                            });
                        } else {
                            String erro = "" + model.getDetail();
                            String errMsg = getErrDetial(erro);
                            AndroidCommonUtil.showMessage(errMsg, context);
                            billMark(etBillNum.getText().toString().trim());
                        }
                    } else {
                        AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                        billMark(etBillNum.getText().toString().trim());
                    }
                } else {
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                    billMark(etBillNum.getText().toString().trim());
                }
            } else if (eventCode == YunDaEventCode.Http_CheckParam) {
                // Return parameter 1 selects the kind of check: 9 waybill mark, 11 package mark,
                // 14 presale. Other values do nothing here.
                int checkParamType = (int) event.getReturnParamAtIndex(1);
                if (checkParamType == 9) {//运单标记
                    BillMarkNewResponse markResponse = (BillMarkNewResponse) event.getReturnParamAtIndex(0);
                    if (markResponse != null) {
                        if (markResponse.getCode() == 0 && markResponse.getData() != null) {
                            // The two-tier branch code is looked up in erCompBLL only when the
                            // bill's start station equals the login site.
                            final String bil_cod = markResponse.getData().getTwoTierBranchCode();
                            String startStat = markResponse.getData().getStrt_dbct_cd();
                            if (!TextUtils.isEmpty(startStat) && Common.loginUser.getSiteID().equals(startStat)) {
                                // When the branch code is listed, the bill is rejected with the
                                // arrears dialog and cleared. Every other branch of the type-9
                                // reply shows the mark tips and saves.
                                if (erCompBLL.exists(bil_cod)) {
                                    errorSoundNoVibrage();
                                    CommonDialog.getDefaultOneButtonDismiss(this, R.string.companyArrears);//公司欠款提示
                                    etBillNum.setText("");
                                } else {
                                    isBillMarkTips(event, CurrentScanType + "");
                                    onSaveScanData();
                                }
                            } else {//出发站不匹配才提示是否拦截
                                isBillMarkTips(event, CurrentScanType + "");
                                onSaveScanData();
                            }
                        } else {
                            isBillMarkTips(event, CurrentScanType + "");
                            onSaveScanData();
                        }
                    } else {
                        isBillMarkTips(event, CurrentScanType + "");
                        onSaveScanData();
                    }
                } else if (checkParamType == 11) {//包裹标记
                    {
                        isPkgMarkTips(event);
                        onSaveScanData();
                    }
                } else if (checkParamType == 14) {
                    // Unlike types 9 and 11, the presale reply saves only when isPkgPresaleTips
                    // returns true.
                    if (isPkgPresaleTips(event, CurrentScanType + "", etBillNum.getText().toString().trim())) {
                        onSaveScanData();
                    }
                }
            }
        }
        super.onEventRunEnd(event);
    }

    /**
     * Each box also changes which field gets focus, so that the next scan or Enter lands in the
     * right place.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_checkSection://是否区段件
                if (isChecked) {
                    etSectionNumber.setEnabled(true);
                    cbisBind.setEnabled(true);
                    ListenerTool.focusNoVoice(this, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etSectionNumber.setEnabled(false);
                    cbisBind.setEnabled(false);
                    // Unchecking bind here fires this listener again for cb_isBind, and that call
                    // unbinds the staff already bound.
                    cbisBind.setChecked(false);
                    etSectionNumber.setFocusableInTouchMode(false);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(this, etGiveStation);
                }
                // Clearing oldSelectionNumber means the next section number entered is compared
                // against nothing.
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
                    ListenerTool.focusNoVoice(this, etGiveStation);
                    // Switching binding off releases every bound staff number on the server; the
                    // list is cleared when the reply reports success.
                    sendUserUnbindData();
                }
                etUserbind.setText("");
                break;
            case R.id.cb_wrongReturn:
                if (isChecked) {
                    // The value is read only when the next record is saved, so toggling the box
                    // affects later scans, not ones already saved.
                    UDF_05 = "Y1";//是
                } else {
                    UDF_05 = "";
                }
                break;

        }
    }

    /**
     * Back runs the confirming onBackPressed instead of closing directly, so bound staff are
     * unbound first.
     */
    @Override
    @OnClick({R.id.btnAdd, R.id.btnBack, R.id.btnDelete, R.id.btnComplete})
    public void onClick(View v) {

        if (v == btnAdd) {
            checkAllAndSave();
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnBack) {
            onBackPressed();
        } else if (v == btnComplete) {
            onPressUnloadComplete();
        }
    }

    /**
     * Inserts the ArrivalInScan_Complete copy of the last saved waybill. It needs a valid waybill
     * in data2 and a non-empty hand-in code.
     */
    public void onPressUnloadComplete() {

        //在点击之后 需要判断下是否有单号  在判断交件条码
        if (TextUtils.isEmpty(data2.getScanHawb()) || !RegexTool.IsValidWaybill(data2.getScanHawb())) {
            AndroidCommonUtil.showMessageVoice("请先扫描单号", this, false);
            return;
        }
        // The waybill check above returns first, so by this point data2 has been filled by at
        // least one call to onSaveScanData.
        if (data2.getReasonMemo().equals("")) {
            AndroidCommonUtil.showMessageVoice("前一票数据没有使用交件条码", this, false);
            return;
        } else {
            // A waybill that already has a complete record is refused, so the same record is not
            // inserted twice.
            if (scanDataBLL.isBeidoustation(ScanType.ArrivalInScan_Complete, data2.getScanHawb())) {
                AndroidCommonUtil.showMessageVoice("单号已使用北斗叫号", this, false);
                return;
            }
            // A failed insert shows the error dialog and skips the success vibration and message.
            if (!scanDataBLL.insert(data2)) {
                CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
                return;
            }
            Tool.setVibrate(this);
            AndroidCommonUtil.showMessageVoice("北斗叫号成功", this, true);

        }

    }

    /**
     * Every scanner read goes through the same classifier as the validation hook.
     */
    @Override
    public void onScanned(String barcode) {
        onValidtionScannedBarcode(barcode);
    }

    /**
     * Sorts a scanned code by pattern. The first match wins: section number (only while the
     * section box is checked), hand-in station, hand-in code, then waybill or KY bill, then site
     * ID. It returns true only when a bill was passed to checkAllAndSave.
     */
    @Override
    public boolean onValidtionScannedBarcode(String barcode) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(barcode)) {//区段
            etSectionNumber.setText(barcode);
            // A one-character section number never reaches the two-character watcher, so the
            // unbind check is called here directly.
            if (barcode.length() == 1) {
                selection(barcode);
            }
            return false;
        }
        // Each recognised field fills its box and moves focus to the next one in the chain:
        // station, then code, then site.
        if (RegexTool.IsGiveStationNum(barcode)) {//交件台
            Tool.setVibrate(context);
            etGiveStation.setText(barcode);
            et_givecode.requestFocus();
            return false;
        }
        if (RegexTool.IsValidDeptCertNew(barcode)) {//交件条码
            Tool.setVibrate(context);
            et_givecode.setText(barcode);
            etSiteNum.requestFocus();
            return false;
        }
        // Codes that are neither a site ID nor the special "0" (allowed only when status is 1) are
        // treated as bills. Anything else that fails both bill patterns plays the error sound.
        if (!RegexTool.IsValidSiteID(barcode) && !(status == 1 && barcode.equals("0"))) {
            if (RegexTool.IsValidWaybill(barcode)) {
                initExpYDandBatch(etBillNum, barcode);
                checkAllAndSave();
            } else if (RegexTool.IsKYbill(barcode)) {
                // Only the first 15 characters of a KY bill are kept as the bill number.
                etBillNum.setText(barcode.substring(0, 15));
                checkAllAndSave();
            } else {
                errorSoundValid();
                return false;
            }
            return true;
        }
        // Setting the site text runs SiteIDLockTextWatcher, which locks the site or asks to change
        // it. The bill box is cleared so a new site starts with an empty bill.
        Tool.setVibrate(context);
        etSiteNum.setText(barcode);
        etBillNum.setText("");
        return false;
    }

    /**
     * Entry point for saving one bill: checks the fields, handles duplicates, then saves KY bills
     * directly and sends other bills through vary().
     */
    public void checkAllAndSave() {
        cjtDialogdismiss();
        // When the group ID is missing, nothing is saved; focus returns to the bill box with the
        // error voice.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);
            return;
        }
        String siteNumber = etSiteNum.getText().toString().trim();
        String giveStation = etGiveStation.getText().toString().trim();
        final String billNum = etBillNum.getText().toString().trim();
        String giveCode = et_givecode.getText().toString().trim();

        if (!onCheckAll(etSectionNumber.getText().toString().trim(), siteNumber, giveStation, billNum, giveCode)) {
            return;
        }
        // 验证到件单号是否已扫描
        if (scanDataBLL.isScanned(CurrentScanType, billNum)) {
            // Offers to delete the earlier record instead of saving a duplicate; the current scan
            // is not saved in either case.
            onCheckBillIsScanned(billNum);
            return;
        }
        // KY bills skip the variant-barcode and intercept checks, so the codes those checks would
        // set are cleared here first.
        if (RegexTool.IsKYbill(billNum)) {
            UDF_02 = "";
            Msg_Type = "";
            onSaveScanData();
        } else {
            vary();
        }
    }

    /**
     * Returns false on the first invalid field, after focusing it and playing the error voice.
     * Order: section (only when checked), hand-in station, hand-in code, site name, then bill
     * number.
     */
    private boolean onCheckAll(String regional, String siteid, String giveStation, String etbillnum, String giveCode) {
        if (cbCheckSection.isChecked()) {
            if (!RegexTool.isSectionNum(regional)) {
                ListenerTool.focusVoice(this, etSectionNumber, false);
                AndroidCommonUtil.showMessageVoice(R.string.toast_areaNum, context, false);
                return false;
            }
        }
        // The station and code are checked on every save, not only when they are scanned, so typed
        // values pass through the same patterns.
        if (!RegexTool.IsGiveStationNum(giveStation)) {
            ListenerTool.focusVoice(this, etGiveStation, false);
            AndroidCommonUtil.showMessageVoice("无效的交件台", context, false);
            return false;
        }
        if (!RegexTool.IsValidDeptCertNew(giveCode)) {
            ListenerTool.focusVoice(this, et_givecode, false);
            AndroidCommonUtil.showMessageVoice("无效的交件条码", context, false);
            return false;
        }
        // An empty site name is accepted only for site "0" with status 1. That early return still
        // applies the bill-number check.
        if (TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {
            if (status == 1 && siteid.equals("0")) {
                return RegexTool.IsKYbill(etbillnum) || onCheckBillNumNew(etbillnum);
            } else {
                ListenerTool.focusVoice(this, etSiteNum, false);
                AndroidCommonUtil.showMessageVoice(R.string.site_invalidate, context, false);
                return false;
            }
        }
        // KY bills bypass onCheckBillNumNew, whose rules apply only to ordinary waybills.
        if (!RegexTool.IsKYbill(etbillnum)) {
            if (!onCheckBillNumNew(etbillnum)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears any old message type so a bill that is not intercepted saves with an empty one; focus
     * moves to tvCount while the check runs.
     */
    public void interceptBillNum(final String billNum) {
        Msg_Type = "";
        ListenerTool.focusNoVoice1(tvCount);
        // An intercepted bill is saved with the intercept type. Any other result continues with
        // the bill-mark query for the same number.
        interceptResult(billNum, new InterceptResult() {
            @Override
            public void isInterceptResult(String type) {
                Msg_Type = type;
                onSaveScanData();
            }

            @Override
            public void noInterceptResult(String reason) {
                billMark(billNum);
            }
        });
    }

    /**
     * Builds and inserts the arrival record from the current fields, and fills data2 the same way
     * for the complete button.
     */
    @Override
    public void onSaveScanData() {
        // Caps the visible list at the autoUploadNumber preference (default "30"). Example: at 30
        // rows the row at index 29 is removed before the new one is added, so the list stays at
        // 30.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String billNum = etBillNum.getText().toString().trim();
        String siteNum = etSiteNum.getText().toString().trim();
        String regionNo = "" + etSectionNumber.getText().toString().trim();
        // Group ID, WORKGK, message type, hand-in code, section and wrong-return flag all come
        // from state set earlier in the chain, so they must be current before this runs.
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setProdType(this.expYD);
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(DateUtil.getDateTime(new Date()));
        model.setPriorSiteID(siteNum);
        model.setScanHawb(billNum);
        model.setScanBatch(scanBatchNew);
        model.setSignComments(etGiveStation.getText().toString().trim());
        model.setGoodsType(goodsCode(spnType.getSelectedItemPosition()));
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setWORKGK(UDF_02);
        model.setMessageType(Msg_Type);
        model.setReasonMemo("" + et_givecode.getText().toString().trim());
        model.setUdf_04(regionNo);
        model.setUdf_05(UDF_05);

        // data2 is filled before the insert result is known, so after a failed insert it still
        // holds the bill that was just rejected.
        data2.setScanType(ScanType.ArrivalInScan_Complete);
        data2.setScanSite(Common.loginUser.getSiteID());
        data2.setScanUser(Common.loginUser.getUserID());
        data2.setProdType(this.expYD);
        data2.setScanTime(DateUtil.getDateTime(new Date()));
        data2.setPriorSiteID(siteNum);
        data2.setScanHawb(billNum);
        data2.setScanBatch(scanBatchNew);
        data2.setSignComments(etGiveStation.getText().toString().trim());
        data2.setGoodsType(goodsCode(spnType.getSelectedItemPosition()));
        data2.setWORKGRP(Common.loginUser.getGroupID());
        data2.setWORKGK(UDF_02);
        data2.setMessageType(Msg_Type);
        data2.setReasonMemo("" + et_givecode.getText().toString().trim());
        data2.setReasonCode("3");
        data2.setUdf_04(regionNo);
        data2.setUdf_05(UDF_05);

        if (scanDataBLL.insert(model)) {
            // 是否保存成功
            playScanSoundAndVibrage(billNum);
            // The count rises only after a successful insert; a failed insert leaves the count and
            // the list unchanged.
            tvCount.setText("" + (++scanCount));
            etBillNum.setText("");
            tlv.addRecord(new CommonBindColumn(billNum, siteNum));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
    }

    /**
     * Deletes the selected row and its stored records after a confirmation dialog.
     */
    @Override
    public void onDeleteData() {
        final int position = tlv.getChoicePostion();
        // -1 means no row is selected. An index at or past the end is also refused.
        if (position == -1 || !(position < tlv.getCount())) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        // The waybill is read before the dialog opens and captured in the listener, so the row
        // that gets deleted is the one that was selected when the button was pressed.
        final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Deletes by scan type and waybill together, so records of other scan types
                    // for the same bill remain.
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
    }

    /**
     * Asks whether to delete the earlier scan of this bill. Yes removes it so the bill can be
     * scanned again; no clears the bill box for the next scan.
     */
    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        // The count drops only when the bill was also found in the visible list. A
                        // record that was already pushed out of the capped list is deleted without
                        // changing the count.
                        if (tlv.remove(hawb, 0) != -1) {
                            tvCount.setText("" + (--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Clearing the text also clears scanBatchNew and expYD through the bill
                    // watcher.
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }
            }
        });
    }


    /**
     * 判断是不是变形码
     */
    public void vary() {
        // Sets UDF_02 from the variant-barcode ranges before the intercept check. A range match
        // that has not expired gives "zzjy1", an expired match gives "zzjy3", no match gives
        // "zzjy2", and "" when the check is off.
        final String billNo = etBillNum.getText().toString().trim();
        List<BarcodeDistributeDBModel> list = barcodeDistributeBLL.getDataBetween(billNo);
        // Only the first matching range is looked at, and only when isUsedBarcodeVary is on.
        if (list.size() > 0 && isUsedBarcodeVary) {
            String time = list.get(0).getEndTime();
            Date date = DateUtil.parseDate(time);
            long longtime = date.getTime();
            // A positive difference means the range's end time is already past. Example: an end
            // time one minute ago gives about 60000 ms, which takes the expired branch.
            if (new Date().getTime() - longtime > 0) {
                MySoundUtil.getMySound(ArrivalInScanActivity.this).playfault();
                CommonDialog.getDefaultOneButton(context, R.string.Tips_Verify_Barcode_Lose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The expired and no-match cases still go on to the intercept check, but
                        // only after the user dismisses the dialog, after a 5 ms delay.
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
            MySoundUtil.getMySound(ArrivalInScanActivity.this).playfault();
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
            // With the check off, the bill goes straight to the intercept check with no code.
            UDF_02 = "";
            interceptBillNum(billNo);
        }
    }

    /**
     * Enter moves through the fields in order: section, then the bind box or hand-in station, then
     * hand-in code, site, and bill. Enter on the bill box presses add. It is consumed for station,
     * site and bill; the other fields also pass it to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 回车
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // An invalid section number only plays the warning and keeps focus. A valid one also
            // runs the unbind check for one-character numbers, which the watcher skips.
            if (etSectionNumber.isFocused()) {
                String section = etSectionNumber.getText().toString().trim();
                if (!RegexTool.isSectionNum(section)) {
                    AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                } else {
                    if (section.length() == 1) {
                        selection(section);
                    }
                    if (cbisBind.isChecked()) {
                        ListenerTool.focusNoVoice(context, etUserbind);
                    } else {
                        ListenerTool.focusNoVoice(context, etGiveStation);
                    }
                }
            } else if (etGiveStation.isFocused()) {
                // On an invalid station, focus stays put and the error sound plays; the key is
                // consumed either way.
                if (RegexTool.IsGiveStationNum(etGiveStation.getText().toString().trim())) {
                    ListenerTool.focusNoVoice(context, et_givecode);
                } else {
                    errorSoundValid();
                }
                return true;
            } else if (et_givecode.isFocused()) {
                if (RegexTool.IsValidDeptCertNew(et_givecode.getText().toString().trim())) {
                    ListenerTool.focusNoVoice(context, etSiteNum);
                } else {
                    errorSoundValid();
                }
            } else if (etSiteNum.isFocused()) {
                if (RegexTool.IsValidSiteID(etSiteNum.getText().toString().trim())) {
                    // Calling the watcher directly reruns the site lock when Enter is pressed
                    // without the text changing, since no text event would fire in that case.
                    siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
                } else {
                    errorSoundValid();
                }
                return true;
            } else if (etBillNum.isFocused()) {
                // Goes through the add button so that Enter and a tap share checkAllAndSave.
                btnAdd.performClick();
                return true;
            } else if (etUserbind.isFocused()) {
                //输入框输入完多选框发送给后台校验有效性
                sendUserbindData();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // The key-up is consumed for the bind box so the Enter that sent the bind request has
            // no further effect on that field.
            if (etUserbind.isFocused()) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks for confirmation first; only the positive button goes on to unbind and close.
     */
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

    /**
     * Keeps the locked previous site. old_SiteID stays empty until checkSiteID confirms a site,
     * and later entries are compared against it.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {
        private String old_SiteID = "";
        private String old_SiteName = "";


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the shown site name. An empty name is what makes onCheckAll reject
            // the site until it is confirmed again.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            final String siteID = etSiteNum.getText().toString().trim();
            // Only six-character IDs are checked. Shorter or longer text does nothing unless it is
            // "0" with status 1.
            if (siteID.length() == 6) {
                // The login site cannot be its own previous site; the text is selected so the next
                // scan replaces it.
                if (siteID.equals(Common.loginUser.getSiteID())) {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    ListenerTool.focusVoice(context, etSiteNum, false);
                    CommonDialog.getDefaultOneButton(context, R.string.scan_message_same_siteid, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else if (!siteIsDistributionBLL.isExist(siteID)) {
                    // A site that is not a distribution site can still be used after the dialog;
                    // isVary records which path was taken.
                    errorSoundNoVibrage();
                    CommonDialog.getDefaultOneButton(context, R.string.Tips_Verify_Is_Exist, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isVary = false;
                                    onSetSiteNum(siteID);
                                }
                            }, 50);
                        }
                    });
                } else {
                    isVary = true;
                    onSetSiteNum(siteID);
                }
            } else if (status == 1 && siteID.equals("0")) {
                // The special "0" skips the same-site and distribution checks.
                onSetSiteNum(siteID);
            }
        }

        /**
         * With no site locked yet, the site is locked after a prompt. A different ID asks whether
         * to change the site. The same ID just restores the stored name and moves focus to the
         * bill box.
         */
        private void onSetSiteNum(String siteID) {
            if (!old_SiteID.equals("")) {
                if (!old_SiteID.equals(siteID)) {
                    onSiteIDChanged(siteID);
                } else {
                    playScanSound();
                    tvSiteName.setText(old_SiteName);
                    ListenerTool.focusNoVoice(context, etBillNum);
                }
            } else {
                onSiteIDLocked(siteID);
            }
        }

        /**
         * Locking takes effect only after the positive button, through checkSiteID.
         */
        private void onSiteIDLocked(final String siteID) {
            playScanSound();
            CommonDialog.getDefaultOneButton(context, R.string.scan_message_locked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        checkSiteID(siteID);
                    }
                }
            });
        }

        /**
         * On cancel the old ID is written back, which reruns this watcher and clears the name.
         * That is why the name is set again afterwards.
         */
        private void onSiteIDChanged(final String siteID) {
            errorSoundNoVibrage();
            CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        checkSiteID(siteID);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        etSiteNum.setText(old_SiteID);
                        tvSiteName.setText(old_SiteName);
                        dialog.dismiss();
                    }
                }
            });
        }

        /**
         * A site found in the company list becomes the locked site and shows its name. Otherwise
         * only "0" with status 1 is locked, with an empty name; any other ID keeps the old lock
         * and returns focus to the site box.
         */
        private void checkSiteID(String siteID) {
            // 验证站点
            CompListBLL compListBLL = new CompListBLL();
            CompyDBModel model = compListBLL.findCompanyById(siteID);
            if (model != null) {
                old_SiteID = siteID;
                old_SiteName = model.getSiteName();
                tvSiteName.setText(model.getSiteName());
                tvSiteName.invalidate();
                ListenerTool.focusNoVoice(context, etBillNum);
            } else {
                if (status == 1 && siteID.equals("0")) {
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
    }


    /**
     * Starts this screen from any Context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ArrivalInScanActivity.class));
    }

}
