/*
 * An Android scan screen that builds one transfer-send binding record from a slot number (gekou),
 * an optional departure voucher, a next-stop site ID and a line-body number. Scanned codes are
 * routed by pattern into these fields, and add() checks them in entry order before uploadData
 * fills the shared dbModel and pushes an Http_Terminal event. When that event reports acceptance,
 * onEventRunEnd calls onSaveScanData, which stores the same dbModel locally, adds a list row,
 * raises the counter and clears the inputs. SiteIDLockTextWatcher resolves six-character site IDs
 * to names and locks the first site it finds, so a later different site needs confirmation.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.TerminalResponseModle;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The layout and the view fields below are bound through xUtils annotations, so each ViewInject id
 * must exist in this layout.
 */
@ContentView(R.layout.activity_terminal_transfer_send_bind_scan)
public class TerminalTransferSendBindScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.cb_deperture)
    private CheckBox cbDeperture;
    @ViewInject(R.id.et_depatureVoucher)
    private EditText etDepatureVoucher;
    @ViewInject(R.id.et_gekouNumber)
    private EditText etGekouNumber;
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.etLineNumber)
    private EditText etLineNumber;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;

    /**
     * Stays false until the watcher first resolves a next-stop site. After that, a different
     * six-character ID goes through onSiteIDChanged's confirmation instead of a direct lookup.
     * Nothing in this class sets it back to false, so the lock survives onClearUI.
     */
    private boolean IsLockedMsg = false;

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Count shown in tvCount. It starts at 0 for each new activity, rises only after a successful
     * local insert and falls only after a successful local delete.
     */
    private int scanCount = 0;
    /**
     * A single instance that is reused for every record: uploadData overwrites its fields, sends
     * it with the event, and onSaveScanData inserts that same object.
     */
    private ScanDataDbModel dbModel = new ScanDataDbModel();

    /**
     * Kept as a field so dispatchKeyEvent can rerun afterTextChanged on Enter without any text
     * change.
     */
    private SiteIDLockTextWatcher siteIDWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_terminalTransferBind, Common.loginUser.getUserName()));
        // uploadData, onSaveScanData and onDeleteData all read this scan type, so it must be set
        // before any record is built.
        CurrentScanType = ScanType.TerminalTransferSendBind;
    }

    @Override
    public void init() {
        initListTitle();
        initRegisterEventListener();
        //默认禁用出仓凭证输入
        etDepatureVoucher.setEnabled(false);
        // Besides being disabled, the field is made unfocusable by touch and drawn with the grey
        // background until the checkbox is ticked.
        etDepatureVoucher.setFocusableInTouchMode(false);
        etDepatureVoucher.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
        // Without a voucher, entry starts at the slot field, so that field gets the first focus.
        ListenerTool.focusNoVoice(context, etGekouNumber);
        btnDelete.setVisibility(View.GONE);
        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteNum.addTextChangedListener(siteIDWatcher);
        //是否启用出仓凭证输入
        cbDeperture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etDepatureVoucher.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etDepatureVoucher);
                    etDepatureVoucher.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etDepatureVoucher.setEnabled(false);
                    etDepatureVoucher.setFocusableInTouchMode(false);
                    etDepatureVoucher.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(context, etGekouNumber);
                }

                // Both branches clear the voucher, so text typed while the field was enabled never
                // carries into a record after the box is unticked.
                etDepatureVoucher.setText("");
            }
        });
    }

    /**
     * 初始化ListView标题
     */
    private void initListTitle() {
        List<TitlesListView.Title> titles = new LinkedList<>();

        // Two equal-weight columns. onSaveScanData fills them with the voucher text and the site
        // name in that order, and onDeleteData reads column 0 as the delete key.
        titles.add(new TitlesListView.Title(getString(R.string.Fachepingzheng1), 0, 1.0F));
        titles.add(new TitlesListView.Title(getString(R.string.Xiayizhan2), 0, 1.0F));

        tlv.setTitles(titles);
    }

    /**
     * 注册回调事件
     */
    private void initRegisterEventListener() {
        // Only Http_Terminal completions, which uploadData pushes, are delivered to onEventRunEnd
        // through this registration.
        addAndManageOnEventEndListener(YunDaEventCode.Http_Terminal, this);
    }

    @Override
    public void onEventRunEnd(Event event) {
        // Dismissed for every finished event, success or not, because the progress dialog was
        // opened by pushEventWithProgess.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_Terminal) {
                TerminalResponseModle model = (TerminalResponseModle)event.getReturnParamAtIndex(0);

                // The upload counts as accepted only when st is "ok" and res is "1". Any other
                // reply shows the update-failure message and leaves the fields filled, so the user
                // can retry.
                if(model != null && model.getSt().equals("ok") && model.getRes().equals("1")) {
                    onSaveScanData();
                }
                else {
                    AndroidCommonUtil.showMessageVoice(R.string.updateFailu, context, false);
                }
            }
        }

        super.onEventRunEnd(event);
    }

    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    public void onClick(View view) {
        if (view == btnAdd) {
            add();
        } else if (view == btnDelete) {
            onDeleteData();
        } else if (view == btnBack) {
            backPressDialog();
        }
    }

    @Override
    public void onScanned(String code) {

        // The keyboard is hidden first, so a scan never leaves it covering the form.
        InputMethodManagerTool.getInstance(TerminalTransferSendBindScanActivity.this).hideInputMethod(etLineNumber);

        // The first matching pattern wins. The voucher pattern is tried only while the box is
        // ticked, then slot, site and line-body patterns follow. A line-body scan completes entry
        // by calling add().
        if(cbDeperture.isChecked() && RegexTool.IsValidDeptCertNew2(code)) {
            etDepatureVoucher.setText(code);
            ListenerTool.focusVoice(context, etGekouNumber, true);
        }
        else if(RegexTool.isMostTwoNumber(code)) {
            etGekouNumber.setText(code);
            ListenerTool.focusVoice(context, etSiteNum, true);
        }
        else if(RegexTool.IsValidSiteID(code)) {
            etSiteNum.setText(code);
            // Setting the site text runs the watcher, which blanks and then may refill tvSiteName.
            // A non-empty name here means the lookup succeeded.
            if (!TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {
                ListenerTool.focusVoice(context, etLineNumber, true);
            }
        }
        else if(RegexTool.isLinebodyNum1(code)) {
            etLineNumber.setText(code);
            add();
        }
        else
            errorSoundValid();
    }

    /**
     * 配置添加数据
     */
    public void add() {
        // Checks run in field order and stop at the first failure, which focuses the offending
        // field. The site is judged only by whether the watcher produced a name, not by the ID
        // text.
        String gekouNumber = etGekouNumber.getText().toString().trim();
        String depatureVoucher = etDepatureVoucher.getText().toString().trim();
        String linebodyNum = etLineNumber.getText().toString().trim();

        if(cbDeperture.isChecked() && !RegexTool.IsValidDeptCertNew2(depatureVoucher)) {
            AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_depaturevochar, context, false);
            ListenerTool.focusNoVoice(context, etDepatureVoucher);
        }
        else if (!RegexTool.isMostTwoNumber(gekouNumber)) {
            AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_gekouNumber, context, false);
            ListenerTool.focusNoVoice(context, etGekouNumber);
        }
        else if (TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.site_invalidate, context, false);
            ListenerTool.focusNoVoice(context, etSiteNum);
        }
        else if(!RegexTool.isLinebodyNum1(linebodyNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.linebodynumberCorrect, context, false);
            ListenerTool.focusNoVoice(context, etLineNumber);
        } else {
            uploadData(depatureVoucher, gekouNumber, linebodyNum);
        }
    }

    /**
     * 上传数据
     */
    private void uploadData(String depatureVoucher, String gekouNumber, String linebodyNum) {
    	// Slot maps to WORKGK, voucher to ReasonMemo, next site to NextSiteID and the stripped
    	// line to Udf_05. The login user's site, user and group, plus the current time, are added
    	// alongside.
    	dbModel.setSignComments("");
    	dbModel.setWORKGK(gekouNumber);
        dbModel.setReasonMemo(depatureVoucher);
    	dbModel.setNextSiteID(etSiteNum.getText().toString().trim());
    	dbModel.setUdf_05(getLine(linebodyNum));
    	dbModel.setScanType(CurrentScanType);
    	dbModel.setScanSite(Common.loginUser.getSiteID());
    	dbModel.setScanUser(Common.loginUser.getUserID());
    	dbModel.setWORKGRP(Common.loginUser.getGroupID());
    	dbModel.setScanTime(DateUtil.getDateTime(new Date()));
        dbModel.setUploadStatus(1);

        // Nothing is stored locally yet. Saving happens only when onEventRunEnd sees an accepted
        // reply.
        pushEventWithProgess(YunDaEventCode.Http_Terminal, R.string.update, dbModel);
    }

    /**
     * 获取 线体号
     */
    @Override
    public String getLine(String linebody) {
        // Example: "xt12 " is uppercased to "XT12 ", every "XT" is removed to give "12 ", and the
        // trim returns "12". Letters elsewhere also come back uppercase.
        linebody = linebody.toUpperCase().replace("XT", "").trim();
        return linebody;
    }

    @Override
    public void onDeleteData() {
        final int position = tlv.getChoicePostion();

        // -1 means no row is selected, and the count check guards against a stale selection after
        // removals.
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        } else {
            // The key is column 0, the voucher text saved with the row, and it is deleted together
            // with the current scan type.
            final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);

            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                    {
                        boolean is_deleted = scanDataBLL.deleteByCarVoucher(CurrentScanType, hawb);

                        if (is_deleted)
                        {
                            if (position != -1)
                                tlv.remove(position);

                            // The counter drops only when the database reports the row deleted. A
                            // failure leaves both the list and the counter unchanged.
                            tvCount.setText("" + --scanCount);
                        }
                        else
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);

                    }
                    else if (which == DialogInterface.BUTTON_NEGATIVE)
                    {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onSaveScanData() {
        //线体号
        dbModel.setUdf_05(etLineNumber.getText().toString().trim());
        dbModel.setScanType(CurrentScanType);

        // Only a successful insert plays the sound, bumps the count, adds the row and clears the
        // form. On failure, an error dialog appears and the inputs stay for another try.
        boolean isSaveSucc = scanDataBLL.insert(dbModel);

        if (isSaveSucc) {
            playScanSound();
            tvCount.setText("" + ++scanCount);
            tlv.addRecord(new CommonBindColumn(etDepatureVoucher.getText().toString().trim(), tvSiteName.getText().toString().trim()));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        etDepatureVoucher.setText("");
        etLineNumber.setText("");
        // Clearing the site text runs the watcher, which blanks tvSiteName. afterTextChanged then
        // does nothing for empty text, and the locked old_SiteID remains.
        etSiteNum.setText("");
        etGekouNumber.setText("");

        //清除完数据后聚焦到格口号码的输入框
        ListenerTool.focusNoVoice(context, etGekouNumber);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // On key-down, Enter is handled for whichever input has focus and consumed by returning
        // true. Other keys, and Enter with no input focused, go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (etDepatureVoucher.isFocused()) {
                    if (!RegexTool.IsValidDeptCertNew2(etDepatureVoucher.getText().toString().trim())) {
                        AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_depaturevochar, context, false);
                    } else {
                        ListenerTool.focusVoice(context, etGekouNumber, true);
                    }

                    return true;
                }
                else if (etGekouNumber.isFocused()) {
                    //出仓凭证不校验
                    if (!RegexTool.isMostTwoNumber(etGekouNumber.getText().toString().trim())) {
                        AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_gekouNumber, context, false);
                    } else {
                        ListenerTool.focusVoice(context, etSiteNum, true);
                    }
                    return true;
                } else if (etSiteNum.isFocused()) {
                    if (RegexTool.IsValidSiteID(etSiteNum.getText().toString().trim())) {
                        // Calling the watcher directly reruns the lookup and lock logic on the
                        // current text, for example to retry a site that was not found without
                        // retyping it.
                        siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
                    } else {
                        errorSoundValid();
                    }

                    return true;
                } else if (etLineNumber.isFocused()) {
                    if (!RegexTool.isLinebodyNum1(etLineNumber.getText().toString().trim())) {
                        AndroidCommonUtil.showMessageVoice(R.string.linebodynumberCorrect, context, false);
                    } else {
                        // performClick goes through onClick into add(), so the full validation
                        // still runs before upload.
                        btnAdd.performClick();
                    }

                    return true;
                }
             }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 下一站网点锁定观察类
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {
        /**
         * The last locked site. Cancelling a change dialog restores both ID and name from these.
         */
        private String old_SiteID = "";
        private String old_SiteName = "";
        private CompListBLL compListBLL = new CompListBLL();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit blanks the name, so add() rejects the site until afterTextChanged resolves
            // it again.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            String siteID = etSiteNum.getText().toString().trim();
            // Only text of exactly six characters is looked up. When typing by hand, the lookup
            // runs as the sixth character arrives, and shorter or longer text leaves the name
            // blank.
            if(siteID.length() == 6) {
                //扫描的下一站网点为当前网点
                if(siteID.equals(Common.loginUser.getSiteID()) )
                {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    errorSoundNoVibrage();
                    CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
                }
                //下一站网点未锁定
                else if(!IsLockedMsg) {
                    // While nothing is locked, the first ID found in the company list becomes the
                    // locked site. An unknown ID keeps focus on the field with its text selected.
                    CompyDBModel compModel = compListBLL.findCompanyById(siteID);
                    if (compModel != null) {
                        old_SiteID = siteID;
                        old_SiteName = compModel.getSiteName();
                        tvSiteName.setText(compModel.getSiteName());
                        ListenerTool.focusVoice(context, etLineNumber, true);
                        IsLockedMsg = true;

                        CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_locked);
                    }
                    else {
                        etSiteNum.requestFocus();
                        etSiteNum.selectAll();
                        ListenerTool.focusVoice(context, etSiteNum, false);
                    }
                }
                else
                {
                    // Once locked, a different ID asks for confirmation. The same ID just restores
                    // the remembered name, because onTextChanged had blanked it.
                    if(!old_SiteID.equals(siteID)) {
                        onSiteIDChanged(siteID);
                    }
                    else {
                        tvSiteName.setText(old_SiteName);
                        ListenerTool.focusVoice(context, etLineNumber, true);
                    }
                }
            }
        }

        private void onSiteIDChanged(final String siteID) {
            // The error sound plays before the confirmation dialog, to mark the change from the
            // locked site.
            errorSoundNoVibrage();

            CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Confirming looks the new ID up. If found, it replaces the locked site.
                        // If unknown, the old lock stays and the new text is left selected.
                        CompyDBModel compModel = compListBLL.findCompanyById(siteID);
                        if(compModel != null) {
                            old_SiteID = siteID;
                            old_SiteName = compModel.getSiteName();
                            tvSiteName.setText(compModel.getSiteName());
                            tvSiteName.invalidate();
                            ListenerTool.focusNoVoice(context, etLineNumber);
                            IsLockedMsg = true;
                        }
                        else {
                            etSiteNum.requestFocus();
                            etSiteNum.selectAll();
                            ListenerTool.focusVoice(context, etSiteNum, false);
                        }

                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Resetting the text to the old ID runs the watcher again. Because it
                        // matches old_SiteID, the watcher restores the name and moves focus to the
                        // line field.
                        etSiteNum.setText(old_SiteID);
                        tvSiteName.setText(old_SiteName);
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Starts this screen with no extras. All state begins empty on each launch.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, TerminalTransferSendBindScanActivity.class);
        context.startActivity(intent);
    }
}
