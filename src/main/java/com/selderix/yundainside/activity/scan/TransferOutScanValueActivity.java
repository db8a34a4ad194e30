/*
 * Records transfer-out scans of insured or COD waybills against a locked next-site code, with an
 * optional section number and a list of bound pickup-courier IDs. A scan, an Enter key or the add
 * button leads to checkAllAndSave, which validates the input fields and checks for duplicates. It
 * then runs the intercept check, then the optional mis-sort check as an async event, and finally
 * onSaveScanData. The async steps and the courier bind/unbind requests are pushed as events, and
 * their results come back to onEventRunEnd, which continues the chain. The fields CMT_ID, Msg_Type
 * and isOutTime carry the outcome of one scan's checks into the saved record, so they are reset at
 * the start of each attempt.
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
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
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
import com.yd.scan.api.proto.dto.ComResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity for transfer-out scans with a declared-value type. It locks the next-site code through
 * an inner text watcher, keeps the scanned waybills in a two-column list backed by the local scan
 * table, and manages courier-ID binding tied to the current section number.
 */
@ContentView(R.layout.activity_transferscanvalue)
public class TransferOutScanValueActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;//下一站箱码
    @ViewInject(R.id.tvSiteName)
    private ExTextView tvSiteName;//站箱码名称
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;//运单号
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;//扫描记录列表
    @ViewInject(R.id.tvCount)
    private TextView tvCount;//运单号个数
    @ViewInject(R.id.spnType)
    private Spinner spnType;//类型
    @ViewInject(R.id.etUserbind)
    private ListEdittext etUserbind;//揽件员工号
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;//段号
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;//是否扫段号
    @ViewInject(R.id.cb_misclassCheck)
    private CheckBox cbMisclassCheck;//误分拣校验
    @ViewInject(R.id.cb_isBind)
    private CheckBox cbisBind;//是否绑定员工号
    /**
     * Running total shown in tvCount. It is raised after each successful insert and lowered after
     * each successful delete, and it starts at zero for every new screen rather than being read
     * from the database.
     */
    private int scanCount = 0;//扫描单号个数
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    private CompListBLL compListBLL = new CompListBLL();
    /**
     * Kept as a field because dispatchKeyEvent also calls its afterTextChanged directly when Enter
     * is pressed on the site field.
     */
    private SiteIDLockTextWatcher siteIDWatcher;
    /**
     * Last section number accepted by selection; an empty value means none has been accepted yet.
     * Both checkbox handlers for the section box reset it.
     */
    private String oldSelectionNumber = "";//旧段号
    /**
     * Couriers currently bound on the server. Entries are added or removed only after a successful
     * Http_Userbind_Updata response, and sendUserbindData refuses new entries once it holds 20.
     */
    private List<ScanDataDbModel> dbModelList;//已绑定的揽件员工号
    /**
     * Set by misclassCheckCode from the mis-sort response code and saved as the record's reason
     * code. interceptBillNum resets it to empty, so a scan that skips the mis-sort check saves an
     * empty code.
     */
    private String CMT_ID = "";//误分拣的原因代码
    /**
     * Passed to playScanSound when saving. checkAllAndSave resets it, and it is set to true only
     * when the intercept or mis-sort check times out or fails.
     */
    private boolean isOutTime = false;//校验是否超时
    /**
     * Bind record waiting for its server response. A flag-1 response adds this exact object to
     * dbModelList, so it must still hold the record that was sent when that response arrives.
     */
    private ScanDataDbModel data3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.TransferScan4, Common.loginUser.getUserName()));
        // This scan type scopes the duplicate lookup, delete and insert calls on scanDataBLL, and
        // it is also written as CMTID into each bind record.
        CurrentScanType = ScanType.TransferOutScanSupportValue;
        // Views are set up before the event listeners are registered, so the watchers and list
        // exist before any response can arrive.
        initViews();
        onInitEventEndListener();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // 初始化TitlesListView
        onInitTitlesListView();

        // 初始化SiteIDWatcher
        siteIDWatcher = new SiteIDLockTextWatcher();

        // The section-number field gets focus first; the unchecked-section handler later moves
        // focus to the site field instead.
        ListenerTool.focusNoVoice(context, etSectionNumber);
        //初始化揽件员工号
        dbModelList = new ArrayList<>();
        // The raw cast passes this same list object to the popup, so later adds, removes and
        // clears made to dbModelList act on the list the widget was given.
        etUserbind.setList((ArrayList) dbModelList);
        etUserbind.setmContext(TransferOutScanValueActivity.this);
        // Picking an entry in the popup unbinds only that courier; its index travels with the
        // request so the response can remove the same entry.
        etUserbind.setListPosition(new ListEdittext.ClickPopuListPosition() {
            @Override
            public void clickposition(int position) {
                sendUserUnbindOnelistData(position);

            }
        });

        // Whenever the waybill text changes, this clears the batch and waybill-type values that
        // onSaveScanData writes, so values from an earlier number are never saved with a changed
        // one.
        etBillNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSiteNum.addTextChangedListener(siteIDWatcher);

        //段号
        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a two-character section number triggers selection here. One-character
                // numbers are handled when Enter is pressed or when the number is scanned.
                String strSectionNum = etSectionNumber.getText().toString().trim();
                if (strSectionNum.length() == 2) {
                    selection(strSectionNum);
                }
            }

        });

        // The same onCheckedChanged handles both boxes and tells them apart by view id; the
        // mis-sort box has no listener and is only read when a scan is checked.
        cbCheckSection.setOnCheckedChangeListener(this);
        cbisBind.setOnCheckedChangeListener(this);
        // The intercept and tips helpers are created once here, so they exist before the first
        // scan reaches interceptResult or the intercept-response handling.
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll=new InterceptFourPoneBll();
    }

    /**
     * 初始化TitlesListView
     */
    private void onInitTitlesListView() {
        // Column 0 holds the waybill at width 120 and column 1 the next site. onDeleteData reads
        // index 0 of the selected row as the waybill number.
        List<TitlesListView.Title> listTitle = new LinkedList<>();
        listTitle.add(new TitlesListView.Title(getString(R.string.TransferScan_Order_), 120, 0));
        listTitle.add(new TitlesListView.Title(getString(R.string.TransferScan_Next_), 0, 1));
        tlv.setTitles(listTitle);
    }

    // 初始化事件监听
    private void onInitEventEndListener() {
        // All three request types report back through onEventRunEnd on this activity, which tells
        // them apart by event code.
        addAndManageOnEventEndListener(YunDaEventCode.Http_Userbind_Updata, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_MissclassCheck, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);

    }

    //提交揽件员工号绑定
    private void sendUserbindData() {
        // Refuses a 21st courier: with 20 entries already bound, nothing is sent.
        if (dbModelList != null && dbModelList.size() >= 20) {
            AndroidCommonUtil.showMessageVoice(R.string.userBindLimit, TransferOutScanValueActivity.this, false);//揽件员工号限制20个
            return;
        }
        // A courier can only be bound under a valid section number, because that number is sent in
        // udf_04 of the bind record.
        if (!RegexTool.isSectionNum(etSectionNumber.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, TransferOutScanValueActivity.this, false);//请输入段号
            return;
        }
        if (TextUtils.isEmpty(etUserbind.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.userBindEmpty, TransferOutScanValueActivity.this, false);//员工号不能为空
            return;
        }
        data3 = new ScanDataDbModel();
        data3.setScanType(ScanType.Userbind);
        data3.setScanSite(Common.loginUser.getSiteID());
        data3.setScanUser(Common.loginUser.getUserID());
        data3.setBusinessMan(etUserbind.getText().toString().trim());//员工号
        data3.setScanTime(DateUtil.getDateTime(new Date()));
        data3.setWORKGRP(Common.loginUser.getGroupID());
        data3.setUdf_04(etSectionNumber.getText().toString().trim());//段号
        data3.setCMTID(CurrentScanType);//扫描类型
        // With no couriers bound the request is sent at once. Otherwise the loop sends only when
        // it reaches the last index without a match. For example, with A and B bound, entering C
        // passes i=0 and sends at i=1, while entering A stops at i=0 with the already-bound
        // message.
        if (dbModelList.size() == 0) {
            List<Object> list = new ArrayList<>();
            list.add(data3);
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 1, -1);
        } else {
            for (int i = 0; i < dbModelList.size(); i++) {
                if (dbModelList.get(i).getBusinessMan().equals(etUserbind.getText().toString().trim())) {
                    AndroidCommonUtil.showMessageVoice(R.string.userBinIsBinding, TransferOutScanValueActivity.this, false);
                    return;
                } else {
                    if (i == dbModelList.size() - 1) {
                        List<Object> list = new ArrayList<>();
                        list.add(data3);
                        pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 1, -1);
                    }
                }

            }

        }
    }

    //判断段号是否改变
    public void selection(final String selectionNum) {
        // The base-class selectionNumChange decides whether the new number replaces the old one.
        // On a change the number is remembered and every bound courier is unbound, because
        // bindings belong to a section. If the change is declined, the old number is written back
        // into the field.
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

    /**
     * Exiting with couriers still bound first sends an unbind-all with flag 4. onEventRunEnd then
     * clears the list and finishes even when that request fails, so the screen always closes once
     * the response arrives.
     */
    public void onBackpresse() {
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 4, -1);
        } else {
            finish();

        }
    }

    //揽件员工号解绑
    private void sendUserUnbindData() {

        // Flag 3 unbinds the whole list in one request; with nothing bound, no request is made.
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 3, -1);
        }


    }

    //揽件员工号解绑(一条一条的数据)
    private void sendUserUnbindOnelistData(int position) {

        // Flag 2 with the list index. On success, onEventRunEnd removes the entry at that same
        // position, so the list must not change order while the request is pending.
        ScanDataDbModel data4 = dbModelList.get(position);
        List<Object> list = new ArrayList<>();
        list.add(data4);
        pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 2, position);


    }

    // 监听段号和员工号绑定复选框
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the section box also unchecks the bind box if it was checked. That fires this
        // listener again for cb_isBind, which disables the courier field and sends an unbind-all.
        switch (buttonView.getId()) {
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
                    ListenerTool.focusNoVoice(this, etSiteNum);
                }
                // In both states the section text and the remembered number are cleared, so the
                // next number entered is compared against an empty previous value.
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
                    // Turning binding off releases every courier currently bound on the server.
                    sendUserUnbindData();
                }
                etUserbind.setText("");
                break;
            default:
                break;
        }

    }

    // 监听事件处理
    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is closed for every event. Failed events skip all of the handling
        // below and only reach the superclass.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_MissclassCheck) {//误分拣
                try {
                    // The mis-sort verdict is the first element of the first row in the response
                    // list. A non-"ok" status, a null response or any exception while reading it,
                    // such as an empty list, is treated as code "4", the timeout case.
                    BaseResponseModel response = (BaseResponseModel) event.getReturnParamAtIndex(0);
                    if (response != null && response.getSt().equals("ok")) {
                        misclassCheckCode((String) ((ArrayList) response.getvWclist().get(0)).get(0));//是否误分拣
                    } else {
                        misclassCheckCode("4");//按超时处理
                    }
                } catch (Exception e) {
                    misclassCheckCode("4");
                }

            } else if (eventCode == YunDaEventCode.Http_Ljjssjy2) {//出车拦截校验
                // The intercept response decides the next step. Result "0" is passed to
                // getCJTresultSuccess, where an intercepted waybill is saved with its message type
                // and any other waybill goes on to the mis-sort check. Result "1" shows the detail
                // text and then runs the mis-sort check, and any other result runs the mis-sort
                // check directly.
                final CjtResponseModle response = (CjtResponseModle) event.getReturnParamAtIndex(0);
                if (response != null && response.getSt().equals("ok")) {
                    String resultCode = response.getResult();
                    if (resultCode.equals("0")) {
                        getCJTresultSuccess(response, new InterceptResult() {
                            @Override
                            public void isInterceptResult(String msgType) { //是拦截的
                                Msg_Type = msgType;
                                onSaveScanData();
                            }
                            @Override
                            public void noInterceptResult(String msgType) {//否拦截的
                                missclassCheck(etBillNum.getText().toString().trim(), etSiteNum.getText().toString().trim());
                            }
                        });
                    } else if (resultCode.equals("1")) {
                        String errDec = response.getDetail();//获取错误信息
                        AndroidCommonUtil.showMessage(getErrDetial("" + errDec), context);
                        missclassCheck(etBillNum.getText().toString().trim(), etSiteNum.getText().toString().trim());
                    } else {
                        missclassCheck(etBillNum.getText().toString().trim(), etSiteNum.getText().toString().trim());
                    }
                } else {//接口调用失败，勾选误分拣校验则走误分拣，否则直接保存
                    // When the intercept call fails, the scan is not blocked. It goes to the
                    // mis-sort request if that box is checked; otherwise it is saved at once and
                    // marked as timed out.
                    AndroidCommonUtil.showMessageVoice(R.string.checkCJTOuttime, context);
                    if (cbMisclassCheck.isChecked()) {
                        pushEventWithProgess(YunDaEventCode.Http_MissclassCheck, R.string.checking,
                                etBillNum.getText().toString().trim(), etSiteNum.getText().toString().trim());
                    } else {
                        isOutTime = true;
                        onSaveScanData();
                    }
                }
            } else if (eventCode == YunDaEventCode.Http_Userbind_Updata) {//揽件员工号

                // The flag and position are read back as return values 1 and 2 and match the
                // values given to pushEventWithProgess: 1 bind, 2 unbind one, 3 unbind all, 4
                // unbind and exit.
                ComResp.Response commResp = (ComResp.Response) event.getReturnParamAtIndex(0);
                int flag = (int) event.getReturnParamAtIndex(1);//1绑定 2解绑一条 3全部解绑 4解绑后退出
                int position = (int) event.getReturnParamAtIndex(2);
                if (commResp != null) {
                    // Only response code 0 changes dbModelList. Any other code, or a null
                    // response, leaves the list as it was and plays the failure message.
                    if (commResp.getCode() == 0) {//上传成功
                        if (flag == 1) {//绑定上传
                            dbModelList.add(data3);
                            etUserbind.setText("");
                        } else if (flag == 2) {//解绑一条数据
                            dbModelList.remove(position);
                        } else if (flag == 3) {//全部解绑
                            dbModelList.clear();
                        }
                        AndroidCommonUtil.showMessageVoice(R.string.userBindSuccess, TransferOutScanValueActivity.this, true);//绑定成功
                    } else {
                        AndroidCommonUtil.showMessageVoice(R.string.userBindFault, TransferOutScanValueActivity.this, false);//绑定失败
                    }
                } else {
                    AndroidCommonUtil.showMessageVoice(R.string.userBindFault, TransferOutScanValueActivity.this, false);//绑定失败
                }
                // Checked outside the success branch, so a flag-4 request clears the local list
                // and closes the screen whether or not the server accepted it.
                if (flag == 4) {//解绑后退出
                    dbModelList.clear();
                    finish();
                }


            }
        }
        // Runs after the handling above for every event, failed ones included.
        super.onEventRunEnd(event);
    }

    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    public void onClick(View v) {
        // The add button takes the same path as a scanned waybill, so a typed number goes through
        // the same checks.
        if (v == btnAdd) {// 添加条码
            checkAllAndSave();
        } else if (v == btnDelete) {// 删除条码
            onDeleteData();
        } else if (v == btnBack) {
            onBackPressed();
        }
    }

    @Override

    public void onScanned(String barcode) {
        //隐藏键盘
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        // When section scanning is on, a barcode that matches the section pattern is only put into
        // the section field and never treated as a site or waybill. A one-character number calls
        // selection here because the text watcher acts only on two characters.
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(barcode)) {
            etSectionNumber.setText(barcode);
            if (barcode.length() == 1) {
                selection(barcode);
            }
            return;
        }
        ValidationResult validationResult = null;
        // A valid site code only fills etSiteNum, which lets SiteIDLockTextWatcher lock it. If the
        // site check fails, the barcode still falls through to the waybill test, since one barcode
        // may match both patterns.
        if (RegexTool.IsValidSiteID(barcode)) {//站箱码
            validationResult = onCheckSite(barcode);
            if (validationResult.isSuccess) {
                Tool.setVibrate(context);
                etSiteNum.setText(barcode);
                return;
            }
        }
        // A waybill barcode sets the waybill text, batch and type through initExpYDandBatch, and
        // then runs the full check-and-save chain.
        if (RegexTool.IsValidWaybill(barcode)) {//运单
            initExpYDandBatch(etBillNum, barcode);
            Tool.setVibrate(context);
            checkAllAndSave();
        } else {
            // Error text is shown only when the site check ran and failed. A barcode that matches
            // neither pattern just plays the error sound.
            if (validationResult != null && !TextUtils.isEmpty(validationResult.errorText))
                AndroidCommonUtil.showMessage(validationResult.errorText, context);
            errorSoundValid();
        }
    }

    private void checkAllAndSave() {
        // Resets the timeout mark and closes any open intercept dialog, so nothing from the
        // previous scan affects this one.
        isOutTime = false;
        cjtDialogdismiss();
        // When isGroupidNull reports true, the scan stops and focus returns to the waybill field
        // with a voice prompt.
        if (isGroupidNull()) {//校验分拨中心
            ListenerTool.focusVoice(TransferOutScanValueActivity.this, etBillNum, false);
        } else if (checkAll()) {
            final String strBillNum = etBillNum.getText().toString().trim();
            final String strSiteNum = etSiteNum.getText().toString().trim();
            // A second waybill rule from the base class; when it fails, this method returns
            // without a message of its own.
            if (!onCheckBillNumNew(strBillNum)) {
                return;
            }

            // A waybill already saved under this scan type is not saved again. The user is only
            // offered a dialog to delete the earlier record.
            if (scanDataBLL.isScanned(CurrentScanType, strBillNum)) {
                onCheckBillIsScanned(strBillNum);
            } else {
                interceptBillNum(strBillNum, strSiteNum);
            }
        }
    }

    /**
     * 判断是拦截的单号
     *
     * @param strBillNum
     * @param strSiteNum
     */
    public void interceptBillNum(final String strBillNum, final String strSiteNum) {
        // Clears the reason code and intercept mark left by the previous scan before the new
        // checks set them again.
        CMT_ID = "";
        Msg_Type = "";
        ListenerTool.focusNoVoice1(tvCount);
        //拦截校验
        interceptResult(strBillNum, new InterceptResult() {
            @Override
            public void isInterceptResult(String msgType) { //是拦截的
                Msg_Type = msgType;
                onSaveScanData();
            }

            @Override
            public void noInterceptResult(String msgType) {//否拦截的
                Msg_Type = "";
                missclassCheck(strBillNum, strSiteNum);//判断是否是误分拣
            }
        });

    }

    /**
     * 处理误分拣校验结果：2 需确认后保存，4 为超时，其余直接保存
     */
    private void misclassCheckCode(String code) {
        // The raw code is saved as the reason code, so a confirmed "2" is stored as "2". Codes
        // "1", "3", "5" and any unknown code are saved at once. Code "2" waits for the user to
        // confirm, and cancelling clears the waybill without saving. Code "4" marks a timeout,
        // warns, and still saves.
        CMT_ID = code;
        switch (code) {
            case "1":
            case "3":
            case "5":
                onSaveScanData();
                break;
            case "2":
                errorSoundNoVibrage();
                CommonDialog.getDefault(context, R.string.Dialog_misclassCheck, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            onSaveScanData();
                        } else {
                            etBillNum.setText("");
                        }

                    }
                });
                break;
            case "4":
                isOutTime = true;
                AndroidCommonUtil.showMessageVoice(R.string.checkOuttime, context, false);
                onSaveScanData();
                break;
            default:
                onSaveScanData();
                break;
        }

    }

    //判断是否需要误分拣校验
    private void missclassCheck(String strBillNum, String strSiteNum) {
        // When the mis-sort box is unchecked, no request is made and the scan is saved directly
        // with an empty reason code.
        if (cbMisclassCheck.isChecked()) {
            pushEventWithProgess(YunDaEventCode.Http_MissclassCheck, R.string.checking, strBillNum, strSiteNum);
        } else {
            onSaveScanData();
        }
    }

    @Override
    public void onDeleteData() {
        // A position of -1 means no row is chosen. The upper bound check also rejects a position
        // that no longer exists after rows were removed.
        final int pos = tlv.getChoicePostion();
        if (pos != -1 && pos < tlv.getCount()) {
            final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(pos)).getAtIndex(0);
            // 删除该数据
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The database row is matched by scan type and waybill. The list row and
                        // the count change only after the database delete succeeds.
                        boolean isSuccess = scanDataBLL.delete(CurrentScanType, hawb);
                        if (isSuccess) {
                            if (pos != -1) {
                                tlv.remove(pos);
                            }
                            // Pre-decrement, so the number shown is the value after the delete.
                            tvCount.setText(String.valueOf(--scanCount));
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
     * The positive button deletes the earlier record instead of saving the new one, so the waybill
     * must be scanned again to be recorded. The count is lowered only when the waybill is still
     * among the visible rows; the negative button clears the input and refocuses it.
     */
    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    boolean isSuccess = scanDataBLL.delete(CurrentScanType, hawb);
                    if (isSuccess) {
                        int pos = tlv.remove(hawb, 0);
                        if (pos != -1) {
                            tvCount.setText("" + --scanCount);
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
    public void onSaveScanData() {
        //列表达到上限时移除最后一条
         int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            // Only the list row is dropped; the saved database record and scanCount are not
            // touched.
            tlv.remove(tlv.getCount() - 1);
        }
        String strBillNum = etBillNum.getText().toString().trim();
        String strSiteNum = etSiteNum.getText().toString().trim();
        String strSection = etSectionNumber.getText().toString().trim();

        // The record collects state built up by the checks: expYD and scanBatchNew from
        // initExpYDandBatch, CMT_ID from the mis-sort check and Msg_Type from the intercept check.
        ScanDataDbModel data = new ScanDataDbModel();
        data.setScanType(CurrentScanType);
        data.setScanSite(Common.loginUser.getSiteID());
        data.setScanUser(Common.loginUser.getUserID());
        data.setScanTime(DateUtil.getDateTime(new Date()));//扫描时间
        data.setProdType(expYD);//运单类型
        // The type spinner's text decides the business type: the insured label gives "BJ", and any
        // other selection is saved as "COD".
        data.setWORKGK(spnType.getSelectedItem().toString().trim().equals("保价件") ? "BJ" : "COD");
        data.setNextSiteID(strSiteNum);//下一站
        data.setScanHawb(strBillNum);//运单号
        data.setScanBatch(scanBatchNew);
        data.setWORKGRP(Common.loginUser.getGroupID());//分拨中心
        data.setWORKPOS(Common.loginUser.getJobPosition());
        data.setUdf_04(strSection);//段号
        data.setReasonCode(CMT_ID);//误分拣的原因代码
        data.setMessageType(Msg_Type);//是否拦截之后的标识
        // On a failed insert the fields and counters are left unchanged and an error dialog with
        // sound is shown, so the same waybill can be retried.
        if (scanDataBLL.insert(data)) {
            // 更新UI
            playScanSound(strBillNum, isOutTime);
            tvCount.setText("" + (++scanCount)); // 更新条码计数
            etBillNum.setText(""); // 清空编辑文本框
            tlv.addRecord(new CommonBindColumn(strBillNum, strSiteNum));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        // Leaves the next-site code in place, so further waybills keep the locked site and only
        // the waybill field is prepared for the next scan.
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
    }

    /**
     * 扫描前检验
     *
     * @return
     */
    private boolean checkAll() {
        // The checks run in a fixed order: section, then site, then waybill. Each validator resets
        // or refocuses its own field, and the first failure's text is the one shown.
        ValidationResult validationResult = onCheckSectionCode(etSectionNumber.getText().toString().trim());//判断段号
        if (validationResult.isSuccess) {
            validationResult = onCheckSite(etSiteNum.getText().toString().trim());//判断站箱码
            if (validationResult.isSuccess) {
                validationResult = onCheckBillNum(etBillNum.getText().toString().trim());//判断运单
                if (validationResult.isSuccess) {
                    return true;
                }
            }
        }
        AndroidCommonUtil.showMessage(validationResult.errorText, context);
        errorSoundValid();
        return false;
    }

    /**
     * 扫描前校验是否输入段号
     *
     * @param sectionCode
     * @return
     */
    private ValidationResult onCheckSectionCode(String sectionCode) {
        // The section number is required only while section scanning is checked; otherwise any
        // content passes.
        if (cbCheckSection.isChecked()) {
            boolean isSectionNum = RegexTool.isSectionNum(sectionCode);
            if (!isSectionNum) {
                ListenerTool.focusVoice(this, etSectionNumber, false);
                return new ValidationResult(false, getString(R.string.toast_areaNum));//提示请输入段号
            }
        }
        return new ValidationResult(true);
    }

    /**
     * 扫描前校验下一站箱码是否正确
     *
     * @param siteNum
     * @return
     */
    private ValidationResult onCheckSite(String siteNum) {
        // There are three failure paths. An empty or badly formed code clears the field with a
        // message. An unknown company clears the field and returns no message text. The user's own
        // site fails with a message but leaves the field as it is.
        if (TextUtils.isEmpty(siteNum) || !RegexTool.IsValidSiteID(siteNum)) {
            ValidationResult result = new ValidationResult(false, "请输入有效的下一站！");
            etSiteNum.setText("");
            ListenerTool.focusNoVoice(context, etSiteNum);
            return result;
        } else {
            CompyDBModel dbModel = compListBLL.findCompanyById(siteNum);
            if (dbModel != null) {
                if (siteNum.equals(Common.loginUser.getSiteID())) {
                    return new ValidationResult(false, "不允许输入当前分拨中心");
                }
                return new ValidationResult(true);
            } else {
                etSiteNum.setText("");
                ListenerTool.focusNoVoice(context, etSiteNum);
                return new ValidationResult(false);
            }
        }
    }

    /**
     * 扫描前校验运单
     *
     * @param billNum
     * @return
     */
    private ValidationResult onCheckBillNum(String billNum) {
        // Both empty input and input that fails the waybill pattern clear the field and return
        // focus to it.
        boolean flag = !TextUtils.isEmpty(billNum) && RegexTool.IsValidWaybill(billNum);
        if (flag) {
            return new ValidationResult(true);
        } else {
            etBillNum.setText("");
            ListenerTool.focusNoVoice(context, etBillNum);
            return new ValidationResult(false, "请输入有效的运单号！");
        }
    }


    // 焦点在揽件员工号时拦截回车抬起事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter on key-down is routed by whichever field has focus, so the same key moves between
        // fields, locks the site, saves a waybill or binds a courier.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//回车
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (etSectionNumber.isFocused()) {//段号
                    String strSectionNum = etSectionNumber.getText().toString().trim();
                    if (!RegexTool.isSectionNum(strSectionNum)) {
                        AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);//请输入段号
                    } else {
                        // One-character section numbers are confirmed here, because the text
                        // watcher handles only two-character numbers.
                        if (strSectionNum.length() == 1) {
                            selection(strSectionNum);
                        }
                        // After a valid section number, focus moves to the courier field when
                        // binding is on, and to the site field otherwise.
                        if (cbisBind.isChecked()) {
                            ListenerTool.focusNoVoice(context, etUserbind);
                        } else {
                            ListenerTool.focusNoVoice(context, etSiteNum);
                        }
                    }
                } else if (etSiteNum.isFocused()) {//下一站箱码
                    // Pressing Enter does not change the text, so the watcher is called by hand to
                    // lock the site or confirm a change.
                    ValidationResult result = onCheckSite(etSiteNum.getText().toString().trim());
                    if (result.isSuccess) {
                        siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
                    } else {
                        etSiteNum.setText("");
                        AndroidCommonUtil.showMessage(result.errorText, context);
                        errorSoundValid();
                    }
                } else if (etBillNum.isFocused()) {//运单号
                    // Goes through onClick, which leads to the same checkAllAndSave path as a
                    // scanned waybill.
                    btnAdd.performClick();
                } else if (etUserbind.isFocused()) {//揽件员工号
                    sendUserbindData();
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // The Enter key-up is consumed while the courier field has focus, so it never reaches
            // the view after sendUserbindData has run on key-down.
            if (etUserbind.isFocused()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Locks the next-site code. The first valid six-character code is locked with a message, and a
     * later different code needs confirmation before it replaces the locked one.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {

        /**
         * An empty value means no site has been locked yet, so the next valid code is locked
         * without asking.
         */
        private String old_SiteID = "";// 原始的下一站箱码
        private String old_SiteName = "";// 原始的下一站箱码名称
        private CompListBLL compListBLL = new CompListBLL();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the shown site name until a complete code resolves it again.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            String site_id = etSiteNum.getText().toString().trim();
            // Acts only at exactly six characters. For example, typing a five-character code does
            // nothing, and the sixth character triggers the lookup.
            if (site_id.length() == 6) {//判断下一站箱码是否存在或当前分拨中心
                // The user's own site is never locked. The text is selected for overwriting and
                // the stored lock is left unchanged.
                if (site_id.equals(Common.loginUser.getSiteID())) {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    ListenerTool.focusVoice(context, etSiteNum, false);
                    // 下一站与登录人的分拨中心相同时提醒
                    CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
                } else if (!old_SiteID.equals("")) {
                    // A differing code asks for confirmation. The same code simply restores the
                    // stored name and moves on to the waybill field.
                    if (!old_SiteID.equals(site_id)) {
                        onSiteIDChanged(site_id); // 下一站已改变
                    } else {
                        playScanSound();
                        tvSiteName.setText(old_SiteName);
                        ListenerTool.focusNoVoice(context, etBillNum);
                    }
                } else {
                    onSiteIDLocked(site_id); // 锁定SiteID
                }
            }
        }

        private void onSiteIDLocked(String siteID) {
            // An unknown code leaves the lock empty and keeps focus on the site field with a voice
            // prompt.
            CompyDBModel dbModel = compListBLL.findCompanyById(siteID);
            if (dbModel != null) {
                playScanSound();
                old_SiteID = siteID;
                old_SiteName = dbModel.getSiteName();
                tvSiteName.setText(dbModel.getSiteName());
                tvSiteName.invalidate();
                ListenerTool.focusNoVoice(context, etBillNum);
                CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_locked);
            } else {
                etSiteNum.requestFocus();
                etSiteNum.selectAll();
                ListenerTool.focusVoice(context, etSiteNum, false);
            }
        }

        /**
         * 判断是否改变下一站箱码
         * @param siteID
         */
        private void onSiteIDChanged(final String siteID) {
            // The confirmation dialog is shown only when the new code exists in the company list.
            // Declining writes the old code back into the field, which fires this watcher again
            // with a match and so restores the old name.
            errorSoundNoVibrage();
            final CompyDBModel entity = compListBLL.findCompanyById(siteID);
            if (entity == null) {
                etSiteNum.requestFocus();
                etSiteNum.selectAll();
                ListenerTool.focusVoice(context, etSiteNum, false);
            } else {
                CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {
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
                }).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks for confirmation first; onBackpresse then unbinds any couriers
        // before the screen closes.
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
     * Starts this screen from any context; the method adds no intent extras.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, TransferOutScanValueActivity.class));
    }
}
