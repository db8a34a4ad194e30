/*
 * Runs the screen that records ecobag numbers into storage, each optionally paired with a car
 * voucher. Numbers arrive from the barcode scanner (onScanned), the RFID reader (onRfidScanned) or
 * the Enter key (dispatchKeyEvent). All of them lead to checkAllAndSave, which validates through
 * onCheckAll and, when asked, checks ScanDataBLL for an earlier record before onSaveScanData
 * inserts a ScanDataDbModel and appends a list row. The save reads its values from the two edit
 * texts, so every path writes the number into etEcobagNumber first. The session count, the repeat
 * and unknown lists and the RFID helper are fields shared by all handlers; the helper is created
 * and connected in init and unregistered in onDestroy.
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

@ContentView(R.layout.activity_ecobag_special_bag_instorage_scan)
public class EcobagBagInstorageScanActivity extends BaseScanActivity implements
        View.OnClickListener {

    /**
     * Shows the rows saved in this session in two columns, ecobag number then car voucher. Column
     * 0 is the key that tlv.remove matches when a record is deleted.
     */
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    /**
     * Counts rows saved since the screen opened or since clearData, not rows in the database.
     * Inserts raise it, deletes lower it, and tvCount shows it.
     */
    private int scanCount = 0;
    @ViewInject(R.id.et_carVoucher)
    private EditText etCarVoucher;
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;

    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.tvRepeatCount)
    private TextView tvRepeatCount;
    @ViewInject(R.id.tvNoecobagCount)
    private TextView tvNoecobagCount;
    @ViewInject(R.id.btnSyn)
    private Button btnSyn;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnRepeat)
    private Button btnRepeat;
    @ViewInject(R.id.btNoecobag)
    private Button btNoecobag;
    @ViewInject(R.id.cb_check)
    private CheckBox cbCheck;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.cb_rfidConnect)
    private CheckBox cbRfidConnect;
    @ViewInject(R.id.cb_rfidShoubing)
    CheckBox cbRfidShoubing;

    /**
     * Every lookup, insert and delete below passes CurrentScanType and CMT_ID, so records are
     * scoped to this scan type and reason code.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Written as the reason code of each saved record and passed to the duplicate check and to
     * deletes.
     */
    private String CMT_ID = Common.ecobagBagInstorage;
    //重复扫描单号
    private List<String> repeatData;
    //未知单号
    private List<String> noecobagData;
    /**
     * Assigned only in init, so onDestroy relies on init having run.
     */
    private Dt50RfidUtils rfidUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_instorage23,
                Common.loginUser.getUserName()));
        // Set before any scan handler runs, because each ScanDataBLL call below reads it.
        CurrentScanType = ScanType.Ecobag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the RFID helper obtained in init.
        rfidUtils.unregister();
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        rfidUtils = Dt50RfidUtils.getInstance(this);
        // The voucher field stays disabled and greyed until cbCheck is ticked, so focus starts on
        // the ecobag field.
        etCarVoucher.setEnabled(false);
        etCarVoucher.setFocusableInTouchMode(false);
        etCarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
        ListenerTool.focusNoVoice(context, etEcobagNumber);
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    etCarVoucher.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etCarVoucher);
                    etCarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etCarVoucher.setEnabled(false);
                    etCarVoucher.setFocusableInTouchMode(false);
                    etCarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(context, etEcobagNumber);
                }
                // Runs on both toggles, so a voucher typed under one mode never carries into the
                // other.
                etCarVoucher.setText("");
            }
        });
        // Ticking opens the Bluetooth RFID connection and unticking stops it.
        cbRfidConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    onInitBluetoothRFID();
                } else {
                    stopRfid();
                }
            }
        });
        cbRfidShoubing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    // Passes an empty number with isCheckEcobagNumber true, so only the group and,
                    // if required, the voucher are validated before reading starts.
                    boolean isCheckin = onCheckAll("", etCarVoucher.getText().toString().trim(), true);
                    if (isCheckin) {
                        // Counters and the list are reset, so tags read from here on are counted
                        // as a fresh batch.
                        clearData();
                        rfidUtils.setReadTag(true);
                        rfidUtils.startRead();
                    }else {
                        // Unchecking fires this listener again with false, which turns tag reading
                        // off.
                        cbRfidShoubing.setChecked(false);
                    }
                } else {
                    rfidUtils.setReadTag(false);
                }
            }
        });
        // Both lists are created before connect, so RFID results that arrive after connect can be
        // stored.
        repeatData = new ArrayList<>();
        noecobagData = new ArrayList<>();
        rfidUtils.connect();
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1),
                150, 1.0F));
        titles.add(new TitlesListView.Title(getString(R.string.Fachepingzheng1),
                150, 1.0F));
        tlv.setTitles(titles);
    }

    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnSyn, R.id.btnRepeat, R.id.btNoecobag, R.id.btnBack})
    public void onClick(View view) {
        // Views are matched by identity against the injected buttons.
        if (view == btnAdd) {
            checkAllAndSave(true);
        } else if (view == btnDelete) {
            onDeleteData();
        } else if (view == btnSyn) {
            // Sync does something only when the RFID connection box is ticked and validation
            // passes. Otherwise the tap is ignored without a message.
            boolean isCheckin = onCheckAll("", etCarVoucher.getText().toString().trim(), true);
            if (isCheckin) {
                if (cbRfidConnect.isChecked()) {
                    clearData();
                    syncRfidData();
                }
            }
        } else if (view == btnRepeat) {
            // The list dialogs open only when there is something to show.
            if (repeatData.size() > 0) {
                new ListShowDialog(this, repeatData).show();
            }
        } else if (view == btNoecobag) {
            if (noecobagData.size() > 0) {
                new ListShowDialog(this, noecobagData).show();
            }
        } else if (view == btnBack) {
            backPressDialog();
        }
    }

    @Override
    public void onScanned(String scanResult) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        // A scan counts as a voucher only while cbCheck is ticked. A code that passes both checks
        // is taken as a voucher in that mode and as an ecobag number otherwise.
        if (cbCheck.isChecked() && RegexTool.IsValidDeptCertNew2(scanResult)) {//车签单
            etCarVoucher.setText(scanResult);
            ListenerTool.focusVoice(context, etEcobagNumber, true);
        } else if (RegexTool.isEcobagNumber3(scanResult)) {
            etEcobagNumber.setText(scanResult);
            // Barcode scans ask for the duplicate check, so an ecobag already stored brings up the
            // delete prompt.
            checkAllAndSave(true);
        } else {
            errorSoundValid();
        }
    }

    @Override
    public void onRfidScanned(String ecobagNumber) {
        super.onRfidScanned(ecobagNumber);
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        // RFID reads never open a dialog. Stored or invalid tags go into the repeat or unknown
        // list instead, each tag at most once, and the labels show the list sizes.
        boolean isScanned = scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, ecobagNumber);
        if (isScanned || !RegexTool.isEcobagNumber3(ecobagNumber)) {
            if (!RegexTool.isEcobagNumber3(ecobagNumber)) {
                if (noecobagData.contains(ecobagNumber))
                    return;
                noecobagData.add("" + ecobagNumber);
            } else {
                if (repeatData.contains(ecobagNumber))
                    return;
                repeatData.add(ecobagNumber);
            }
            tvNoecobagCount.setText("" + noecobagData.size());
            tvRepeatCount.setText("" + repeatData.size());
        } else {
            etEcobagNumber.setText(ecobagNumber);
            // False skips the second duplicate lookup, since isScanned was already checked above.
            checkAllAndSave(false);
        }
    }

    @Override
    public void ecobagSyncComplete() {
        super.ecobagSyncComplete();
        // The sizes are read on the calling thread, then the labels are updated through
        // runOnUiThread, so this callback may arrive off the UI thread.
        final int repeatSize = repeatData.size();
        final int noecobagSize = noecobagData.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoecobagCount.setText("" + noecobagSize);
                tvRepeatCount.setText("" + repeatSize);
                AndroidCommonUtil.showMessage("刷新完成", context);
            }
        });
    }

    /**
     * Resets only the in-memory lists, the table and the counters. Saved database records are left
     * in place.
     */
    public void clearData() {
        repeatData.clear();
        noecobagData.clear();
        tlv.clear();
        scanCount = 0;
        tvCount.setText("0" );
        tvNoecobagCount.setText("0");
        tvRepeatCount.setText("0");
    }

    /**
     * Reads both fields at call time, so callers must write the ecobag number into etEcobagNumber
     * first. With isCheckBilled true, a stored number leads to the delete prompt instead of a
     * second insert.
     */
    public void checkAllAndSave(boolean isCheckBilled) {
        String ecobagNumber = etEcobagNumber.getText().toString().trim();
        String carVoucher = etCarVoucher.getText().toString().trim();
        boolean isCheckin = onCheckAll(ecobagNumber, carVoucher, false);
        if (!isCheckin) return;
        //包括校验单号是否已扫描和保存数据两个操作
        if (isCheckBilled) {
            boolean isScanned = scanDataBLL.isEcobagScanned(
                    CurrentScanType, CMT_ID, ecobagNumber);
            if (isScanned) {//如果单号已在库中存在
                onCheckBillIsScanned(ecobagNumber);
            } else {
                onSaveScanData();
            }
        } else {
            onSaveScanData();
        }
    }

    /**
     * Checks run in order and the first failure returns false: group ID, then the voucher (only
     * while cbCheck is ticked), then the ecobag number (only when isCheckEcobagNumber is false).
     * Example: with cbCheck unticked and isCheckEcobagNumber true, the result depends only on
     * isGroupidNull.
     */
    private boolean onCheckAll(String ecobagNumber, String carVoucher, boolean isCheckEcobagNumber) {
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            return false;
        }
        if (cbCheck.isChecked()) {
            boolean IsValidDeptCertNew = RegexTool.IsValidDeptCertNew2(carVoucher);
            if (!IsValidDeptCertNew) {
                ListenerTool.focusVoice(this, etCarVoucher, false);
                AndroidCommonUtil.showMessage(R.string.deptCert_is_error, context);
                return false;
            }
        }
        if (!isCheckEcobagNumber && !RegexTool.isEcobagNumber3(ecobagNumber)) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            AndroidCommonUtil.showMessage(R.string.toast_ecobagTrue, context);
            return false;
        }
        return true;
    }

    /**
     * 询问单号是否需要删除
     */
    private void onCheckBillIsScanned(final String ecobagNumber) {
        // Positive deletes the stored record and removes its row if the table holds it. The count
        // drops only when a row was found (index not -1), since the record may come from before
        // this session.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.ecobag_hasScan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    boolean isDelete = scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber);
                    if (isDelete) {
                        int rowsIndex = tlv.remove(ecobagNumber, 0);
                        if (rowsIndex != -1) {
                            scanCount--;
                            tvCount.setText("" + scanCount);
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (i == DialogInterface.BUTTON_NEGATIVE) {//如果不删除，就清空输入框并获得焦点
                    // Negative keeps the stored record and clears the field for the next number.
                    etEcobagNumber.setText("");
                    etEcobagNumber.requestFocus();
                }
            }
        });
    }


    /**
     * 删除选中行数据
     */
    @Override
    public void onDeleteData() {
        // Works only on a selected row inside the list bounds; otherwise it asks the user to
        // select a bill.
        final int position = tlv.getChoicePostion();
        if (position != -1 && position < tlv.getCount()) {
            CommonBindColumn commonBindRow = (CommonBindColumn) tlv
                    .getItemAtPosition(position);
            final String ecobagNumber = commonBindRow.getAtIndex(0);
            CommonDialog.getDefault(context, R.string.is_delete_this_item,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and
                            // BUTTON_NEGATIVE.
                            if (which == -1) {
                                boolean isSuccess = scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber);
                                if (isSuccess) {
                                    if (position != -1) {
                                        tlv.remove(ecobagNumber, 0);
                                        tlv.lv.clearChoices();
                                    }
                                    // Decremented without a row check, because the number was
                                    // taken from a row in the table.
                                    scanCount--;
                                    tvCount.setText("" + scanCount);
                                } else
                                    AndroidCommonUtil.showMessage(
                                            R.string.database_deleted_failed, context);
                            } else if (which == -2) {
                                dialog.dismiss();
                            }
                        }
                    });
        } else
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill,
                    context);
    }

    /**
     * 保存数据
     */
    @Override
    public void onSaveScanData() {
        // Caps the table at the autoUploadNumber preference, default 30. Example: with 30 rows,
        // the row at index 29 is removed before the new one is added, leaving 30. parseInt throws
        // if the stored value is not numeric.
        int autoUploadNumber = Integer.parseInt(Tool
                .readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String ecobagNumber = "" + etEcobagNumber.getText().toString().trim();
        String carVoucher = etCarVoucher.getText().toString().trim();

        ScanDataDbModel scanDataModel = new ScanDataDbModel();
        scanDataModel.setScanType(CurrentScanType);
        scanDataModel.setScanSite(Common.loginUser.getSiteID());
        scanDataModel.setScanUser(Common.loginUser.getUserID());
        scanDataModel.setScanTime(DateUtil.getDateTime(new Date()));
        scanDataModel.setWORKGRP(Common.loginUser.getGroupID());
        // The ecobag number is stored in WORKPOS, the voucher in ReasonMemo and CMT_ID in
        // ReasonCode.
        scanDataModel.setWORKPOS(ecobagNumber);
        scanDataModel.setReasonCode(CMT_ID);
        scanDataModel.setReasonMemo(carVoucher);
        boolean isInsert = scanDataBLL.insert(scanDataModel);
        // The counter, table and field change only after a successful insert. On failure the field
        // keeps its text so the same number can be retried.
        if (isInsert) {
            playScanSoundAndVibrage();
            scanCount++;
            tvCount.setText("" + scanCount);
            tlv.addRecord(new CommonBindColumn(ecobagNumber, carVoucher));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * 清除界面数据
     */
    @Override
    public void onClearUI() {
        // Only the ecobag field is cleared, so one voucher can cover several bags in a row.
        etEcobagNumber.setText("");
        etEcobagNumber.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is handled on key-down only. In the voucher field it validates and moves focus to
        // the ecobag field; in the ecobag field it validates and saves with the duplicate check.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (cbCheck.isChecked() && etCarVoucher.isFocused()) {
                    boolean IsValidDeptCertNew = RegexTool.IsValidDeptCertNew2(etCarVoucher.getText().toString().trim());
                    if (!IsValidDeptCertNew) {
                        AndroidCommonUtil.showMessageVoice(R.string.deptCert_is_error, context, false);
                    } else {
                        ListenerTool.focusVoice(this, etEcobagNumber, true);
                    }
                } else if (etEcobagNumber.isFocused()) {
                    String ecobagNumber = etEcobagNumber.getText().toString().trim();
                    if (!RegexTool.isEcobagNumber3(ecobagNumber)) {
                        AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                    } else {
                        checkAllAndSave(true);
                    }
                }
                InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
            }
        }
        // The event is still passed on to the superclass after the checks above.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Opens this screen from any Context with a plain explicit Intent carrying no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, EcobagBagInstorageScanActivity.class);
        context.startActivity(intent);
    }

}
