/*
 * Records turnover-basket (ecobag) numbers as scan rows in the local store, optionally tagging
 * each with a car voucher. Numbers arrive from the barcode scanner (onScanned), the RFID reader
 * (onRfidScanned) or the Enter key. All of them flow through checkAllAndSave, which validates with
 * onCheckAll and then inserts a ScanDataDbModel via ScanDataBLL in onSaveScanData. The
 * activity-wide state shared by these paths is scanCount, the on-screen table and the
 * repeatData/noecobagData lists, and clearData resets all of these before each RFID read or
 * refresh. rfidUtils is obtained and connected in init, and onDestroy relies on it being set
 * there.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.dialog.ListShowDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.Dt50RfidUtils;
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
 * 周转筐（笼车）扫描
 */
@ContentView(R.layout.activity_ecobag_instory_scan)
public class EcobagInstoryScanActivity extends BaseScanActivity implements View.OnClickListener {

    /**
     * Both the scanner and RFID paths write the basket number into this field, and checkAllAndSave
     * then reads it back from here.
     */
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;

    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.tvRepeatCount)
    private TextView tvRepeatCount;
    @ViewInject(R.id.tvNoecobagCount)
    private TextView tvNoecobagCount;

    @ViewInject(R.id.cb_check)
    private CheckBox cbCheck;
    /**
     * Editable only while cbCheck is ticked; its trimmed text is saved as the reason memo on every
     * record, so an empty field stores an empty memo.
     */
    @ViewInject(R.id.et_carVoucher)
    private EditText etCarVoucher;

    @ViewInject(R.id.cb_rfidConnect)
    private CheckBox cbRfidConnect;
    @ViewInject(R.id.cb_rfidShoubing)
    CheckBox cbRfidShoubing;
    private Dt50RfidUtils rfidUtils;

    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnSyn)
    private Button btnSyn;
    @ViewInject(R.id.btNoecobag)
    private Button btNoecobag;
    @ViewInject(R.id.btnRepeat)
    private Button btnRepeat;
    @ViewInject(R.id.btnBack)
    private Button btnBack;



    /**
     * Stored as the reason code on every record, and used together with CurrentScanType as the key
     * for duplicate lookups and deletions.
     */
    private String CMT_ID = Common.ecobagInstory;


    /**
     * Mirrors tvCount: it goes up on each successful insert and down on deletes, so it is not
     * reduced when onSaveScanData trims old rows from the table.
     */
    private int scanCount = 0;
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Codes from RFID reads that already exist in the store; each code is listed once, and
     * btnRepeat shows the list.
     */
    private List<String> repeatData;
    /**
     * Codes from RFID reads that fail the basket-number format; each code is listed once, and
     * btNoecobag shows the list.
     */
    private List<String> noecobagData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_ecobagInstorage, Common.loginUser.getUserName()));
        // Every insert, duplicate check and delete in this screen uses this scan type.
        CurrentScanType = ScanType.Ecobag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rfidUtils.unregister();
    }



    @Override
    public void init() {
        super.init();
        onInitTitlesListView();

        rfidUtils = Dt50RfidUtils.getInstance(this);

        // The voucher field starts locked, and only ticking cbCheck unlocks it.
        etCarVoucher.setEnabled(false);
        etCarVoucher.setFocusableInTouchMode(false);
        etCarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));

        ListenerTool.focusNoVoice(context, etEcobagNumber);
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etCarVoucher.setEnabled(true);
                    ListenerTool.focusNoVoice(EcobagInstoryScanActivity.this, etCarVoucher);
                    etCarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etCarVoucher.setEnabled(false);
                    etCarVoucher.setFocusableInTouchMode(false);
                    etCarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(EcobagInstoryScanActivity.this, etEcobagNumber);
                }
                // Cleared in both branches, so a voucher typed under the previous setting never
                // reaches a saved record.
                etCarVoucher.setText("");
            }
        });
        cbRfidConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) { // 连接RFID
                    onInitBluetoothRFID();
                } else {
                    stopRfid();
                }
            }
        });

        cbRfidShoubing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // An empty basket number with the flag set checks only the group and the
                    // voucher. On failure, unticking the box fires this listener again with false,
                    // which turns tag reading off.
                    if (!onCheckAll("", etCarVoucher.getText().toString().trim(), true)) { // 车单验证,不验证筐单
                        cbRfidShoubing.setChecked(false);
                        return;
                    }
                    // Counters and lists are reset so they describe only this read session.
                    clearData();
                    rfidUtils.setReadTag(true);
                    rfidUtils.startRead();
                } else {
                    rfidUtils.setReadTag(false);
                }
            }
        });

        // The lists are created before connect() so that RFID callbacks have somewhere to record
        // codes.
        repeatData = new ArrayList<>();
        noecobagData = new ArrayList<>();
        rfidUtils.connect();
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        // Column 0 holds the basket number and column 1 the voucher, matching
        // CommonBindColumn(ecobagNumber, cartNo); the remove calls below match on index 0.
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 150, 1.0F));
        titles.add(new TitlesListView.Title(getString(R.string.Fachepingzheng1), 150, 1.0F));
        tlv.setTitles(titles);

    }

    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnSyn, R.id.btNoecobag, R.id.btnRepeat, R.id.btnBack})
    public void onClick(View v) {
        if (v == btnAdd) {//录入
            // The manual add path asks for the database duplicate check.
            checkAllAndSave(true);
        } else if (v == btnDelete) {//删除
            onDeleteData();
        } else if (v == btnSyn) {//刷新
            // Refresh validates only the voucher. When the RFID connect box is unticked it returns
            // after validation without clearing anything.
            if (!onCheckAll("", etCarVoucher.getText().toString().trim(), true)) { // 车单验证,不验证筐单
                return;
            } else {
                if (cbRfidConnect.isChecked()) {
                    clearData();
                    syncRfidData();
                }
            }
        } else if (v == btnRepeat) {//重复
            if (repeatData.size() > 0) {
                ListShowDialog dialog = new ListShowDialog(this, repeatData);
                dialog.show();
            }
        } else if (v == btNoecobag) {//非法筐
            if (noecobagData.size() > 0) {
                ListShowDialog dialog = new ListShowDialog(this, noecobagData);
                dialog.show();
            }
        } else if (v == btnBack) {
            backPressDialog();
        }
    }


    /**
     * Resets only the in-memory lists, the table and the counters; rows already saved in the store
     * are kept.
     */
    public void clearData() {
        repeatData.clear();
        noecobagData.clear();
        tlv.clear();
        scanCount = 0;
        tvCount.setText("0");
        tvNoecobagCount.setText("0");
        tvRepeatCount.setText("0");
    }


    /**
     * 扫描回调，接收扫描到的条码
     * @param barcode 扫描进来的条码
     */
    @Override
    public void onScanned(String barcode) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        // A barcode becomes the voucher only when cbCheck is ticked and it matches the voucher
        // format. Any other barcode must match the basket format or an error sound plays. For
        // example, a voucher-format barcode with cbCheck unticked is tested as a basket number.
        if (cbCheck.isChecked() && RegexTool.IsValidDeptCertNew2(barcode)){//先读取车单
            etCarVoucher.setText(barcode);
            ListenerTool.focusVoice(context, etEcobagNumber,true);
        }else {
            if (RegexTool.isEcobagNumber2(barcode)) {
                etEcobagNumber.setText(barcode);
                checkAllAndSave(true);
            } else {
                errorSoundValid();
            }
        }
    }

    @Override
    public void onRfidScanned(String code) {
        super.onRfidScanned(code);
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        // A code with an invalid format goes to noecobagData even if it is also stored, since the
        // format test is checked first. A valid code that is already stored goes to repeatData. A
        // valid, new code is saved with isNeedCheckScan false, because the duplicate lookup has
        // just run.
        if (scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, code) ||!RegexTool.isEcobagNumber2(code)) {
            if (!RegexTool.isEcobagNumber2(code)) {// 非法筐
                // A code seen again in the same session returns early, so the counts reflect
                // distinct codes.
                if (noecobagData.contains(code))
                    return;
                noecobagData.add(""+code);
            } else {// 重复
                if (repeatData.contains(code))
                    return;
                repeatData.add(code);
            }
            // Both labels are refreshed on every rejected code, whichever list changed.
            tvNoecobagCount.setText("" + noecobagData.size());
            tvRepeatCount.setText("" + repeatData.size());
            return;
        } else {
            etEcobagNumber.setText(code);
            checkAllAndSave(false);
        }
    }

    @Override
    public void ecobagSyncComplete() {
        super.ecobagSyncComplete();
        // The sizes are copied into finals so the Runnable posted to the UI thread shows the
        // counts as they were at completion.
        final int repeatCount = repeatData.size();
        final int noEcoCount = noecobagData.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoecobagCount.setText("" + noEcoCount);
                tvRepeatCount.setText("" + repeatCount);
                AndroidCommonUtil.showMessage("刷新完成", context);
            }
        });
    }

    /**
     * With isNeedCheckScan false, the code saves directly after validation and skips the
     * stored-duplicate dialog.
     */
    public void checkAllAndSave(boolean isNeedCheckScan) {
        String ecobagNumber = etEcobagNumber.getText().toString().trim();
        if (!onCheckAll(ecobagNumber, etCarVoucher.getText().toString().trim(), false)) {
            return;
        }
        if (!isNeedCheckScan) {
            onSaveScanData();
        } else {
            if (scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, ecobagNumber)) {//单据是否扫描过
                onCheckBillIsScanned(ecobagNumber);
            } else {
                onSaveScanData();
            }
        }
    }

    /**
     * 验证所有
     */
    private boolean onCheckAll(String ecobagNumber, String carVoucher, boolean isOnlyCheckCarVoucher) {
        // When isGroupidNull reports true, every path is blocked and focus goes back to the basket
        // field.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this,etEcobagNumber, false);
            return false;
        }
        String cartNo = carVoucher;
        // The voucher format is enforced only while cbCheck is ticked; otherwise any voucher text,
        // including empty, passes.
        if (cbCheck.isChecked() && !RegexTool.IsValidDeptCertNew2(cartNo)) {
            ListenerTool.focusVoice(this, etCarVoucher, false);
            AndroidCommonUtil.showMessage(R.string.deptCert_is_error, context);
            return false;
        }
        // Refresh and handheld reading pass true because no basket number exists yet at that
        // point.
        if (!isOnlyCheckCarVoucher) {
            if (!RegexTool.isEcobagNumber2(ecobagNumber)) {
                ListenerTool.focusVoice(this, etEcobagNumber, false);
                AndroidCommonUtil.showMessage(R.string.toast_ecobagTrue, context);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查该单据是否被扫描过
     * @param ecobagNumber 筐号
     */
    private void onCheckBillIsScanned(final String ecobagNumber) {
        // Confirming the dialog deletes the stored record instead of re-saving it. The count drops
        // only when tlv.remove does not return -1, meaning the row was still in the table.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.ecobag_hasScan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                        if (tlv.remove(ecobagNumber, 0) != -1) {
                            tvCount.setText("" + (--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Declining keeps the stored record and clears the field for the next scan.
                    etEcobagNumber.setText("");
                    etEcobagNumber.requestFocus();
                }
            }
        });
    }

    @Override
    public void onDeleteData() {
        final int position = tlv.getChoicePostion();
        // A delete needs a selected row inside the table's current range; otherwise the user is
        // asked to choose one.
        if (position != -1 && position < tlv.getCount()) {
            CommonBindColumn item = (CommonBindColumn) tlv.getItemAtPosition(position);
            // The basket number from column 0 is the key for both the database delete and the
            // table removal.
            final String ecobagNumber = item.getAtIndex(0);

            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {//删除
                        boolean isSuccess = scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber);
                        if (isSuccess) {
                            if (position != -1) {
                                tlv.remove(ecobagNumber, 0);
                            }
                            // The counter drops on any successful database delete.
                            tvCount.setText("" + (--scanCount));
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {//不删除
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }

    /**
     * 保存记录
     */
    @Override
    public void onSaveScanData() {
        // The limit comes from the autoUploadNumber preference, default "30", and Integer.parseInt
        // throws NumberFormatException for non-numeric text. With the limit at 30 and 30 rows
        // shown, row 29 is removed before the add, so the table stays at 30.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        //列表超出条数时移除最后一条
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }

        String ecobagNumber = "" + etEcobagNumber.getText().toString().trim();
        String cartNo = etCarVoucher.getText().toString().trim();

        ScanDataDbModel info = new ScanDataDbModel();
        info.setScanType(CurrentScanType);
        info.setScanSite(Common.loginUser.getSiteID());
        info.setScanUser(Common.loginUser.getUserID());
        info.setScanTime(DateUtil.getDateTime(new Date()));
        info.setWORKGRP(Common.loginUser.getGroupID());
        // The basket number is stored in WORKPOS; isEcobagScanned and deleteEcobag later find the
        // record by scan type, CMT_ID and this number.
        info.setWORKPOS(ecobagNumber);
        info.setReasonCode(CMT_ID);
        info.setReasonMemo(cartNo);

        boolean isSuccess = scanDataBLL.insert(info);
        // On failure nothing is counted or listed, and the basket field keeps its text so the user
        // can retry.
        if (isSuccess) {
            playScanSoundAndVibrage();
            tvCount.setText("" + (++scanCount));// 总数量
            tlv.addRecord(new CommonBindColumn(ecobagNumber, cartNo));
            // Only the basket field is cleared, so consecutive baskets keep sharing the same
            // voucher.
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        etEcobagNumber.setText("");
        etEcobagNumber.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so one Enter press acts once. A focused voucher field is
        // validated and focus moves on; a focused basket field is validated and saved with the
        // duplicate check. The event is still passed on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (cbCheck.isChecked() && etCarVoucher.isFocused()) {
                String cartNo = etCarVoucher.getText().toString().trim();
                if (!RegexTool.IsValidDeptCertNew2(cartNo)) {
                    AndroidCommonUtil.showMessageVoice(R.string.deptCert_is_error, context, false);
                } else {
                    ListenerTool.focusVoice(this,etEcobagNumber, true);
                }
            } else if (etEcobagNumber.isFocused()) {
                if (!RegexTool.isEcobagNumber2(etEcobagNumber.getText().toString().trim())) {
                    AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                } else {
                    checkAllAndSave(true);
                }
            }
            InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts this screen from any Context with an explicit intent.
     */
    public static void launch(Context ctx) {
        ctx.startActivity(new Intent(ctx, EcobagInstoryScanActivity.class));
    }

}
