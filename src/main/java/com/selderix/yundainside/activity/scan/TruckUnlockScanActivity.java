/*
 * Records unlock scans, one row per vehicle voucher, empty-bay code and seal number, and stores
 * each row through ScanDataBLL. Input comes from a hardware scanner (onScanned) or from Enter
 * presses in the three fields. A scanned barcode is tried against the voucher check, then the bay
 * check, then the seal check. The first check that passes fills its field and moves focus on, and
 * a valid seal triggers checkAll and a save. Typing a valid voucher also sends a server check
 * whose reply, handled in onEventRunEnd, sets UDF_02, which is later saved as the row's WORKGK.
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
import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ValidationResult;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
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

/**
 * 解轧
 */
@ContentView(R.layout.activity_deblocking)
public class TruckUnlockScanActivity extends BaseScanActivity implements View.OnClickListener {

    /**
     * Shows the saved rows in two columns: voucher at index 0 and seal at index 1. onDeleteData
     * reads the seal from index 1.
     */
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;

    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    @ViewInject(R.id.btnAdd)
    private Button btnAdd;

    @ViewInject(R.id.btnDelete)
    private Button btnDelete;

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.etCarVoucher)
    private EditText etCarVoucher;

    @ViewInject(R.id.etEmptyStorhouse)
    private EditText etEmptyStorhouse;

    @ViewInject(R.id.etFacingSlip)
    private EditText etFacingSlip;

    /**
     * Counts inserts minus deletes made in this activity instance only; it is not loaded from the
     * database.
     */
    private int scanCount = 0;

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    /**
     * Emptied when a new valid voucher is typed, filled from the server reply, and forced to "4"
     * when the reply is missing or malformed; the value it holds at save time goes into WORKGK.
     */
    private String UDF_02 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any save, duplicate check or delete, because every one of them passes
        // it to scanDataBLL.
        CurrentScanType = ScanType.TruckUnlockScan;
        this.setTitle(getString(R.string.WorkType2, Common.loginUser.getUserName()));
        onInitTitlesListView();
        // Registers for the voucher-check event so that its reply reaches onEventRunEnd.
        onInitEventEndListener();
    }

    @Override
    public void init() {
        super.init();
        // The watcher also fires on setText calls, so a voucher filled in by onScanned starts the
        // same server check as a typed one.
        etCarVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = etCarVoucher.getText().toString().trim();
                // Partial input does nothing; only a string that passes the full voucher check
                // sends a request.
                if (RegexTool.IsValidDeptCertNew3(code)) {
                    // Clears the value left by the previous voucher; if onSendMessage sends no
                    // request, it stays empty.
                    UDF_02 = "";
                    onSendMessage(code, "98");
        }
            }
        });
        }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        // The column order must match the CommonBindColumn built in onSaveScanData and the index
        // read in onDeleteData.
        titles.add(new TitlesListView.Title(getString(R.string.CarVercherAndBarcode), 150, 0));
        titles.add(new TitlesListView.Title(getString(R.string.Fengqianhao), 0, 1));
        tlv.setTitles(titles);
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_Voucher_Check, this);
    }

    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            // checkAll speaks the first failing message itself, so a failure here needs no further
            // handling.
            if (checkAll()) {
                    final String sealsNo = etFacingSlip.getText().toString().trim();
                    // A seal already stored under this scan type is refused with a dialog, so it
                    // is never inserted twice.
                    if (scanDataBLL.isFacingSlipScanned(CurrentScanType, sealsNo)) {
                        onCheckBillIsScanned();
                    } else {
                        onSaveScanData();
                    }
            }
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnBack) {
            backPressDialog();
        }
    }

    @Override
    public void onScanned(String barcode) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etFacingSlip);
        ValidationResult result = onCheckCarVoucher(barcode);
        if (result.isSuccess) {
            Tool.setVibrate(context);
            ListenerTool.focusVoice(context, etEmptyStorhouse, true);
            // This also fires the voucher TextWatcher, which may start the server check.
            etCarVoucher.setText(barcode);
            // Clears the bay and seal so that a new voucher always starts a fresh set of three
            // values.
            etEmptyStorhouse.setText("");
            etFacingSlip.setText("");
        } else {
            result = onCheckEmptyRestorhouse(barcode);
            if (result.isSuccess) {
                Tool.setVibrate(context);
                etEmptyStorhouse.setText(barcode);
                etFacingSlip.setText("");
                ListenerTool.focusVoice(context, etFacingSlip, true);
            } else {
                result = onCheckFacingSlip(barcode);
                if (result.isSuccess) {
                    Tool.setVibrate(context);
                    etFacingSlip.setText(barcode);
                    // A valid seal saves the whole set at once, by the same path as the Add
                    // button.
                    if (checkAll()) {
                        final String sealsNo = etFacingSlip.getText().toString().trim();
                        if (scanDataBLL.isFacingSlipScanned(CurrentScanType, sealsNo)) {
                            onCheckBillIsScanned();
                        } else {
                            onSaveScanData();
                        }
                    }
                } else {
                    // Reached only when the barcode fails all three checks.
                    errorSoundValid();
                }
            }
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // Dismissed for every event, successful or not, before the reply is handled.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_Voucher_Check) {
                    BaseResponseModel response = (BaseResponseModel) event.getReturnParamAtIndex(0);
                    if (null != response && "ok".equals(response.getSt())) {
                        List<ArrayList<String>> vWclist = response.getvWclist();
                        // Needs at least one row with two or more entries: entry 0 becomes UDF_02
                        // and entry 1 is the message shown to the user.
                        if (vWclist != null && vWclist.size() > 0 && vWclist.get(0).size() > 1) {
                            UDF_02 = vWclist.get(0).get(0);
                            // A first entry longer than five characters is replaced by "4", the
                            // same value used for the error paths below.
                            if (UDF_02.length() > 5) {
                                UDF_02 = "4";
                            }
                            // Any value other than "1" shows the server message. Its negative
                            // button clears the voucher, and the watcher then sees an invalid
                            // empty string, so no new request is sent.
                            if (!UDF_02.equals("1")) {
                                String message = vWclist.get(0).get(1);
                                errorSoundNoVibrage();
                                CommonDialog.getDefault(context, "" + message,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                    etCarVoucher.setText("");
                }
            }
        });
                            }
                        } else {
                            // The reply was "ok" but had no usable row.
                            UDF_02 = "4";
                            AndroidCommonUtil.showMessageVoice("请求数据错误", context, false);
    }
                    } else {
                        // The reply was null or its status was not "ok".
                        UDF_02 = "4";
                        AndroidCommonUtil.showMessageVoice("请求错误", context, false);
                    }
    }
        }
        // Called after the voucher handling, for every event.
        super.onEventRunEnd(event);
    }

    private void onSendMessage(String barcode, String scanType) {
        // The sound plays before the prefix test, so it sounds even when no request is sent.
        successSound();
        String sub = barcode.substring(0, 2);
        // Only vouchers starting with "68" or "88" are checked remotely; any other voucher leaves
        // UDF_02 empty.
        if (sub.equals("68") || sub.equals("88")) {
            // Sends the barcode and scan type as event parameters; the reply arrives later in
            // onEventRunEnd.
            pushEventWithProgess(YunDaEventCode.Http_Voucher_Check, R.string.check_Departurevoucher, barcode,
                    scanType);
        }
    }

    private void onCheckBillIsScanned() {
        errorSoundNoVibrage();
        CommonDialog.getDefaultOneButton(context, R.string.Tips_FacingSlip_Is_Scanned,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the seal is cleared; the voucher and bay stay, so the next scan
                        // simply replaces the seal.
                        etFacingSlip.setText("");
                        etFacingSlip.requestFocus();
                    }
                });
    }

    @Override
    public void onClearUI() {
        // Keeps the voucher and bay, so several seals can be saved in a row under the same voucher
        // and bay.
        etFacingSlip.getEditableText().clear();
        etFacingSlip.requestFocus();
    }

    @Override
    public void onDeleteData() {
        final int choicePostion = tlv.getChoicePostion();
        // -1 means nothing is selected; the upper bound rejects a selection that points past the
        // list.
        if (choicePostion == -1 || choicePostion >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        final CommonBindColumn item = (CommonBindColumn) tlv.getItemAtPosition(choicePostion);
        // The seal is the delete key, so deletion removes database rows by seal under the current
        // scan type.
        final String sealsNo = item.getAtIndex(1);
        final int position = choicePostion;
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The list row and the count change only when the database delete succeeds.
                    if (scanDataBLL.deleteByFacingSlip(CurrentScanType, sealsNo)) {
                        if (position != -1) {
                            tlv.remove(position);
                        }
                        scanCount--;
                        tvCount.setText(String.valueOf(scanCount));
                    } else {
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onSaveScanData() {
        // The row limit comes from preferences and defaults to "30" when nothing is stored.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        // Trims only the displayed list, never the database. With the limit at 30 and 30 rows
        // shown, row 29 is removed, and the add below brings the list back to 30.
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String carVoucher = etCarVoucher.getText().toString().trim();
        String emptyHouse = etEmptyStorhouse.getText().toString().trim();
        String facingSlip = etFacingSlip.getText().toString().trim();
        ScanDataDbModel scan = new ScanDataDbModel();
        scan.setScanType(CurrentScanType);
        scan.setScanSite(Common.loginUser.getSiteID());
        scan.setScanUser(Common.loginUser.getUserID());
        scan.setScanTime(DateUtil.getDateTime(new Date()));
        // The voucher is stored in ReasonMemo, the bay in Volume and the seal in SealsNo.
        scan.setReasonMemo(carVoucher);
        scan.setVolume(emptyHouse);
        scan.setSealsNo(facingSlip);
        scan.setWORKGRP(Common.loginUser.getGroupID());
        scan.setWORKPOS(Common.loginUser.getJobPosition());
        // Holds whatever the last voucher check left: empty if no request was sent, "4" after an
        // error, otherwise the server value.
        scan.setWORKGK(UDF_02);
        if (scanDataBLL.insert(scan)) {
            playScanSound();
            scanCount += 1;
            tvCount.setText(String.valueOf(scanCount));
            // The list row carries only the voucher and seal; the bay is kept in the database row
            // alone.
            this.tlv.addRecord(new CommonBindColumn(carVoucher, facingSlip));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on ACTION_DOWN makes one Enter press act once, not again on key release.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (etCarVoucher.isFocused()) {
                    ValidationResult result = onCheckCarVoucher(etCarVoucher.getText().toString().trim());
                    if (result.isSuccess) {
                        etEmptyStorhouse.setText("");
                        etFacingSlip.setText("");
                        ListenerTool.focusVoice(context, etEmptyStorhouse, true);
                    } else {
                        // An invalid voucher is cleared and its error message is spoken, so the
                        // user can scan again at once.
                        etCarVoucher.getEditableText().clear();
                        AndroidCommonUtil.showMessageVoice(result.errorText, context, false);
                    }
                } else if (etEmptyStorhouse.isFocused()) {
                    ValidationResult result = onCheckEmptyRestorhouse(etEmptyStorhouse.getText().toString().trim());
                    if (result.isSuccess) {
                        etFacingSlip.setText("");
                        ListenerTool.focusVoice(context, etFacingSlip, true);
                    } else {
                        errorSoundValid();
                    }
                } else if (etFacingSlip.isFocused()) {
                    // Enter in the seal field runs the Add button path, which includes the checks
                    // and the duplicate test.
                    btnAdd.performClick();
                }
            }
        }
        // The event is always passed on, so normal key handling still runs after the custom steps.
        return super.dispatchKeyEvent(event);
    }

    private ValidationResult onCheckCarVoucher(String certno) {
        // The empty case is tested first so it gets its own message; either message is returned in
        // errorText.
        if (TextUtils.isEmpty(certno)) {
            return new ValidationResult(false, "发车凭证/交件条码不能为空！");
        } else if (!RegexTool.IsValidDeptCertNew3(certno)) {
            return new ValidationResult(false, "请输入有效的发车凭证/交件条码！");
        }
        return new ValidationResult(true);
    }

    /**
     * 验证空仓代码
     *
     * @param emptyHouse 空仓
     * @return 是否通过
     */
    private ValidationResult onCheckEmptyRestorhouse(String emptyHouse) {
        if (TextUtils.isEmpty(emptyHouse)) {
            return new ValidationResult(false, "空仓不能为空！");
        } else if (!RegexTool.IsEmptyHouse(emptyHouse)) {
            return new ValidationResult(false, "请输入有效的空仓！");
        }
        return new ValidationResult(true);
    }

    /**
     * 验证封签
     *
     * @param facingSlip 封签号
     * @return 是否通过
     */
    private ValidationResult onCheckFacingSlip(String facingSlip) {
        if (TextUtils.isEmpty(facingSlip)) {
            return new ValidationResult(false, "封签不能为空！");
        } else if (!RegexTool.IsValidTruckSeals1(facingSlip)) {
            return new ValidationResult(false, "请输入有效的封签号！");
        }
        return new ValidationResult(true);
    }

    /**
     * Checks the voucher, then the bay, then the seal, and stops at the first failure. For
     * example, a valid voucher with an empty bay gives the bay-empty message, and the seal is
     * never checked.
     */
    private boolean checkAll() {
        String carVoucher = etCarVoucher.getText().toString().trim();
        String emptyHouse = etEmptyStorhouse.getText().toString().trim();
        String facingSlip = etFacingSlip.getText().toString().trim();
        ValidationResult result = onCheckCarVoucher(carVoucher);
        if (result.isSuccess) {
            result = onCheckEmptyRestorhouse(emptyHouse);
            if (result.isSuccess) {
                result = onCheckFacingSlip(facingSlip);
                if (result.isSuccess) {
                    return true;
                }
            }
        }
        // result holds the failing check's errorText at this point, since every passing path has
        // already returned true.
        AndroidCommonUtil.showMessageVoice("" + result.errorText, this, false);
        return false;
    }

    /**
     * 启动本Activity
     *
     * @param context 上下文对象
     */
    public static void launch(Context context) {
        // Sends no extras; the activity reads the user only from Common.loginUser.
        Intent intent = new Intent(context, TruckUnlockScanActivity.class);
        context.startActivity(intent);
    }
}
