/*
 * Records turnover-box numbers for arrival inbound scanning, taken from barcode scans, typed entry
 * with Enter or btnAdd, and RFID reads, and saves each as a ScanDataDbModel row tagged with
 * CurrentScanType and CMT_ID. Barcode, Enter and RFID input is first written into etEcobagNumber,
 * then checkAllAndSave validates it through onCheckAll and hands off to onSaveScanData, which
 * inserts the row and adds it to the two-column list. RFID reads that fail the number pattern or
 * already exist locally are collected in noecobagData and repeatData, which the user can open in
 * list dialogs. init creates those lists and rfidUtils before any RFID callback, and onDestroy
 * unregisters rfidUtils.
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
 * 周转箱到件入站 扫描
 */
@ContentView(R.layout.activity_ecobag_news_instorage_scan)
public class EcobagNewsInstorageScanActivity extends BaseScanActivity implements View.OnClickListener {

    /**
     * Shows scanCount, the rows saved in this session minus those deleted here.
     */
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    /**
     * Number of distinct RFID EPCs that did not match the turnover-box pattern.
     */
    @ViewInject(R.id.tvNoecobagCount)
    private TextView tvNoecobagCount;
    /**
     * Number of distinct RFID EPCs that match the pattern but are already stored locally.
     */
    @ViewInject(R.id.tvRepeatCount)
    private TextView tvRepeatCount;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnSyn)
    private Button btnSyn;
    @ViewInject(R.id.btnRepeat)
    private Button btnRepeat;
    @ViewInject(R.id.btNoecobag)
    private Button btNoecobag;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.cb_rfidConnect)
    private CheckBox cbRfidConnect;
    @ViewInject(R.id.cb_rfidShoubing)
    CheckBox cbRfidShoubing;

    /**
     * Goes up on each successful insert, down on each delete that is found in the list, and back
     * to 0 in clearData; trimming the list in onSaveScanData does not lower it, so it can exceed
     * the visible row count.
     */
    private int scanCount = 0;

    private Dt50RfidUtils rfidUtils;

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Written as the reason code of every saved row and passed as a key to isEcobagScanned and
     * deleteEcobag, so lookups and deletes cover only this screen's records.
     */
    protected String CMT_ID = Common.ecobagNewsInstorage;

    /**
     * repeatData holds valid EPCs already in the database and noecobagData holds EPCs failing the
     * pattern; both live only in memory, hold no duplicates and are emptied by clearData.
     */
    private List<String> repeatData;
    private List<String> noecobagData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_arrivalInstorage, Common.loginUser.getUserName()));
        // Every insert, lookup and delete on this screen uses this scan type.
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
        // rfidUtils is fetched before the listeners below are attached, because their callbacks
        // call it.
        rfidUtils = Dt50RfidUtils.getInstance(this);
        ListenerTool.focusNoVoice(context, etEcobagNumber);

        cbRfidConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking calls onInitBluetoothRFID and unchecking calls stopRfid.
                if (isChecked) {
                    // RFID初始化
                    onInitBluetoothRFID();
                } else {
                    // 停止RFID
                    stopRfid();
                }

            }
        });

        cbRfidShoubing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // With an empty number and isCheckBill true, only the group id is checked; if
                    // it is missing the box is unchecked again, so reading never starts without a
                    // group.
                    if (!onCheckAll("", true)) {
                        cbRfidShoubing.setChecked(false);
                        return;
                    }
                    // The session lists and counters are reset before reading starts, so the
                    // counts reflect only this read run.
                    clearData();
                    rfidUtils.setReadTag(true);
                    rfidUtils.startRead();
                } else {
                    rfidUtils.setReadTag(false);
                }
            }
        });
        // The lists exist before connect is called, since onRfidScanned adds to them.
        repeatData = new ArrayList<>();
        noecobagData = new ArrayList<>();
        rfidUtils.connect();
    }

    /**
     * 初始化 TitlesListView
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        // Column 0 holds the box number and column 1 the scan time, matching the CommonBindColumn
        // built in onSaveScanData.
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 150, 1));
        titles.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title3), 150, 1));
        tlv.setTitles(titles);
    }

    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnSyn, R.id.btnRepeat, R.id.btNoecobag,
            R.id.btnBack})
    @Override
    public void onClick(View view) {
        if (view == btnAdd) {
            // Passes true, so a number already stored locally opens the delete prompt instead of
            // being saved again.
            checkAllAndSave(true);
        } else if (view == btnDelete) { // 删除
            onDeleteData();
        } else if (view == btnSyn) {
            // Sync needs a group id and runs only while the RFID connection box is checked; its
            // end is reported through ecobagSyncComplete.
            if (!onCheckAll("", true)) {
                return;
            }
            if (cbRfidConnect.isChecked()) {
                clearData();
                syncRfidData();
            }
        } else if (view == btnRepeat) {
            // Each dialog opens only when its list has entries.
            if (repeatData.size() > 0) {
                new ListShowDialog(this, repeatData).show();
            }

        }  else if (view == btNoecobag) {
            if (noecobagData.size() > 0) {
                new ListShowDialog(this, noecobagData).show();
            }
        } else if (view == btnBack) {
            backPressDialog();
        }
    }

    /**
     * Resets only in-memory lists, the visible list and the counters; rows already in the database
     * stay.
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

    @Override
    public void onScanned(String barcode) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        // A barcode matching the pattern is handled like manual entry, with the local duplicate
        // check; anything else only plays the error sound.
        if (RegexTool.isEcobagNumber2(barcode)) {
            etEcobagNumber.setText(barcode);
            checkAllAndSave(true);
        } else {
            errorSoundValid();
        }
    }

    @Override
    public void onRfidScanned(String epc) {
        super.onRfidScanned(epc);
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        // A new, valid EPC is saved with isShoudong false, because the duplicate check has just
        // been done here. Otherwise it goes to noecobagData if invalid or repeatData if already
        // stored, once each; for example, the same tag read three times after its save adds one
        // repeat entry, and the third read returns early.
        if (!scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, epc) && RegexTool.isEcobagNumber2(epc)) {
                etEcobagNumber.setText(epc);
                checkAllAndSave(false);
        } else {
            if (!RegexTool.isEcobagNumber2(epc)) {
                if (noecobagData.contains(epc)) {
                   return;
                }
                noecobagData.add(""+epc);
            } else {
                if (repeatData.contains(epc)) {
                    return;
                }
                repeatData.add(epc);
            }
            // Both counters are refreshed after either list grows.
            tvNoecobagCount.setText(""+noecobagData.size());
            tvRepeatCount.setText(""+repeatData.size());
        }
    }

    @Override
    public void ecobagSyncComplete() {
        super.ecobagSyncComplete();
        // The sizes are read now, and the view updates are posted with runOnUiThread.
        final int r = repeatData.size();
        final int n = noecobagData.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoecobagCount.setText(""+n);
                tvRepeatCount.setText(""+r);
                AndroidCommonUtil.showMessage("刷新完成", context);
            }
        });
    }

    /**
     * 检查可用并保存
     */
    public void checkAllAndSave(boolean isShoudong) {
        // An entry that fails onCheckAll stops here; with isShoudong true, a number already stored
        // opens onCheckBillIsScanned, otherwise the row is saved.
        String billCode = etEcobagNumber.getText().toString().trim();
        if (!onCheckAll(billCode, false)) return;

        // 手动录入时判断是否已扫描
        if (isShoudong) {
            // 判断本地是否存在
            if(scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, billCode)) {
                onCheckBillIsScanned(billCode);
                return;
            } else {
                onSaveScanData();
            }
        } else {
            onSaveScanData();
        }
    }

    /**
     * 检查
     *
     * @param billCode 周转箱号
     * @return true 通过验证
     */
    private boolean onCheckAll(String billCode, boolean isCheckBill) {

        // 判断是否设置了组号
        if (isGroupidNull()) {
            // The group id check comes first, and it is the only check when isCheckBill is true.
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            return false;
        }

        // With isCheckBill false, the number must match the turnover-box pattern.
        if (!isCheckBill && !RegexTool.isEcobagNumber2(billCode)) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            AndroidCommonUtil.showMessage(R.string.toast_ecobagTrue, context);
            return false;
        }
        return true;
    }

    /**
     * 提示周转箱已扫描，确认后删除该记录
     *
     * @param ecobagNumber 周转箱号
     */
    private void onCheckBillIsScanned(final String ecobagNumber) {
        // Confirming deletes the stored row and its list entry; cancelling clears the input for
        // the next scan.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.ecobag_hasScan,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // 确定
                                if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                                    // The remove call returns -1 when column 0 holds no such
                                    // number, for example after the row was trimmed off the list,
                                    // and then the counter is left unchanged.
                                    int deletePostion = tlv.remove(ecobagNumber, 0);
                                    if (deletePostion != -1) {
                                        tvCount.setText(""+(--scanCount));
                                    }
                                    AndroidCommonUtil.showMessage("删除成功", context);
                                } else {
                                    AndroidCommonUtil.showMessage("删除失败", context);
                                }

                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // 取消
                                etEcobagNumber.setText("");
                                etEcobagNumber.requestFocus();
                                break;
                        }
                    }
                });
    }

    @Override
    public void onDeleteData() {
        // A selection must exist and lie inside the current row count before the delete prompt
        // opens.
        final int position = tlv.getChoicePostion();
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }

        // Column 0 of the selected row holds the turnover-box number.
        final String ecobagNumber = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);

        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // 确定
                        if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                            boolean deleteSuc = false;
                            if (position != -1) {
                                deleteSuc = true;
                                tlv.remove(ecobagNumber, 0);
                                // Clearing the choice keeps a later delete from reusing a stale
                                // position.
                                tlv.lv.clearChoices();
                            }
                            if (deleteSuc) {
                                tvCount.setText(""+(--scanCount));
                            }
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // 取消
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void onSaveScanData() {
        // The display cap comes from preferences, default 30; at the cap the last row is removed
        // before the new one is added, so with 30 rows row 29 goes and the count stays 30. Only
        // the list is trimmed, not the database. A non-numeric stored value makes parseInt throw
        // NumberFormatException.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }

        String ecobagNumber = etEcobagNumber.getText().toString().trim() + "";
        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        // WORKPOS carries the box number, WORKGRP the user's group and ReasonCode the CMT_ID.
        scanDataDbModel.setWORKPOS(ecobagNumber);
        scanDataDbModel.setReasonCode(CMT_ID);

        // On success the counter goes up, the row is added with the current time and the input is
        // cleared; on failure an error dialog shows and the typed number stays.
        if (scanDataBLL.insert(scanDataDbModel)) {
            playScanSoundAndVibrage();
            tvCount.setText("" + (++scanCount));
            tlv.addRecord(new CommonBindColumn(ecobagNumber, DateUtil.getDateTime(new Date())));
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
        // Enter is handled on key down only, and only while the number field has focus; an invalid
        // number gets a toast, and a valid one is saved as manual entry.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // 键盘回车
            if (etEcobagNumber.isFocused()) {//判断焦点是否在周转箱号上
                if (!RegexTool.isEcobagNumber2(etEcobagNumber.getText().toString().trim())) {
                    AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                } else {
                    checkAllAndSave(true);
                }
            }

            InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        }
        // The event is still passed on, so default Enter handling also runs.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts this screen from any Context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, EcobagNewsInstorageScanActivity.class));
    }
}
