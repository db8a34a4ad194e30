/*
 * Records damaged eco-bag scans. The user picks a reason from the spinner, can lock in a waybill
 * number, and then enters bag numbers by barcode scan, by pressing Enter in the bag field, or by
 * RFID read. Each bag number passes onCheckAll, is checked against earlier scans, and is inserted
 * as a ScanDataDbModel before it appears in the list. RFID tags that fail the bag-number format,
 * or that were already recorded, go into two in-memory lists that the user can view in dialogs.
 * rfidUtils is obtained and connected in init and unregistered in onDestroy. The inherited
 * scanBatchNew and expYD are saved with every record.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.adapter.DetainScanSpinnerAdapter;
import com.selderix.yundainside.bll.ProblemBLL;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.dialog.ListShowDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ProblemDbModel;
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
 * 环保袋损坏扫描
 */
@ContentView(R.layout.activity_ecobag_damage)
public class EcobagDamageScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.et_billNumber)
    private EditText etBillNumber;
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;
    @ViewInject(R.id.cb_check)
    private CheckBox cbCheck;
    @ViewInject(R.id.cb_rfidConnect)
    private CheckBox cbRfidConnect;
    @ViewInject(R.id.cb_rfidShoubing)
    CheckBox cbRfidShoubing;
    @ViewInject(R.id.spinner)
    private Spinner spinner;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.btnSyn)
    private Button btnSyn;
    @ViewInject(R.id.tvRepeatCount)
    private TextView tvRepeatCount;
    @ViewInject(R.id.btnRepeat)
    private Button btnRepeat;
    @ViewInject(R.id.tvNoecobagCount)
    private TextView tvNoecobagCount;
    @ViewInject(R.id.btNoecobag)
    private Button btNoecobag;

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    /**
     * Rows saved minus rows deleted in this session, mirrored in tvCount. clearData resets it to
     * zero, but database rows stay where they are.
     */
    private int scanCount = 0;
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Fixed key used both as the saved record's reason code and in the isEcobagScanned and
     * deleteEcobag lookups, so that saving, duplicate detection and deletion all match the same
     * rows.
     */
    private String CMT_ID = Common.ecobagDestroy;
    /**
     * Code of the reason currently selected in the spinner. It is written to WORKGK on each saved
     * record.
     */
    private String UDF_02 = "";
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;

    /**
     * 重复集合
     */
    private List<String> repeatData;
    /**
     * 不存在集合
     */
    private List<String> noecobagData;

    private Dt50RfidUtils rfidUtils;

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_damage, Common.loginUser.getUserName()));
        // Every lookup, insert and delete against scanDataBLL in this activity is keyed by this
        // scan type.
        CurrentScanType = ScanType.Ecobag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the RFID helper that init obtained and connected.
        rfidUtils.unregister();
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        //加载原因信息
        initReasonValue();

        rfidUtils = Dt50RfidUtils.getInstance(EcobagDamageScanActivity.this);

        // 锁定单号输入框
        etBillNumber.setEnabled(false);
        etBillNumber.setFocusableInTouchMode(false);
        // The waybill field stays disabled and grey until cbCheck is ticked, so by default bag
        // scans are saved with whatever waybill text is present.
        etBillNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));

        //软件盘不跳动获取焦点
        ListenerTool.focusNoVoice(context, etEcobagNumber);

        etBillNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the waybill text discards the batch and product type derived from
                // the previous waybill, so a record is never saved with values from another
                // waybill.
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads the code of the chosen reason. The placeholder row added in
                    // initReasonValue is also selectable, but onCheckAll rejects position 0 before
                    // any save. A failed cast or a null model is swallowed, which leaves UDF_02
                    // unchanged.
                    ProblemDbModel model = (ProblemDbModel) spinner.getSelectedItem();
                    UDF_02 = model.getCode();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box enables manual waybill entry and focuses that field. Unticking
                // locks the field again and returns focus to the bag field. In both cases the text
                // is cleared, and through the TextWatcher this also clears scanBatchNew and expYD.
                if (isChecked) {
                    etBillNumber.setEnabled(true);
                    ListenerTool.focusNoVoice(EcobagDamageScanActivity.this, etBillNumber);
                    etBillNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etBillNumber.setEnabled(false);
                    etBillNumber.setFocusableInTouchMode(false);
                    etBillNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(EcobagDamageScanActivity.this, etEcobagNumber);
                }
                etBillNumber.setText("");
            }
        });

        cbRfidConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 连接RFID
                if (isChecked) onInitBluetoothRFID();
                else stopRfid();
            }
        });

        cbRfidShoubing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Handheld RFID reading starts only if the group, the reason and, in waybill
                    // mode, the waybill number pass validation. The empty scanId together with
                    // isShouRf true skips the bag-format check. On failure the box is unticked,
                    // and this re-enters the listener with false, which turns tag reading off.
                    if (onCheckAll("", etBillNumber.getText().toString().trim(), true)) {
                        clearData();
                        rfidUtils.setReadTag(true);
                        rfidUtils.startRead();
                    } else cbRfidShoubing.setChecked(false);
                } else {
                    rfidUtils.setReadTag(false);
                }
            }
        });
        repeatData = new ArrayList<>();
        noecobagData = new ArrayList<>();

        // Starts the RFID connection only after the listeners and both result lists are in place.
        rfidUtils.connect();
    }

    /**
     * titles修改
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 150, 1.0f));
        titles.add(new TitlesListView.Title(getString(R.string.Danhao), 150, 1.0f));
        tlv.setTitles(titles);
    }

    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnSyn, R.id.btnRepeat, R.id.btNoecobag, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            // btnAdd saves the typed bag number with the duplicate prompt enabled.
            checkAllAndSave(true);
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnSyn) {
            // Sync runs only after validation passes. The list and counters are cleared and
            // resynced only while the RFID connection box is ticked; otherwise the button does
            // nothing further.
            if (!onCheckAll("", etBillNumber.getText().toString().trim(), true)) return;
            // 连接RFID
            if (cbRfidConnect.isChecked()) {
                clearData();
                syncRfidData();
            }
        } else if (v == btnRepeat) {
            if (repeatData.size() > 0) {
                ListShowDialog d = new ListShowDialog(EcobagDamageScanActivity.this, repeatData);
                d.show();
            }
        } else if (v == btNoecobag) {
            if (noecobagData.size() > 0) {
                ListShowDialog d = new ListShowDialog(EcobagDamageScanActivity.this, noecobagData);
                d.show();
            }
        } else if (v == btnBack) backPressDialog();
    }

    /**
     * Resets only what is shown on screen and the two in-memory RFID lists. Saved records are not
     * deleted.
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
    public void onScanned(String scanCode) {

        //隐藏软键盘
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        // While waybill mode is on, the waybill pattern is tested first, so a code matching both
        // patterns fills the waybill field (through initExpYDandBatch) rather than being saved as
        // a bag. Bag numbers are saved with the duplicate prompt enabled.
        if (cbCheck.isChecked() && RegexTool.IsValidWaybill(scanCode)) {
            initExpYDandBatch(etBillNumber, scanCode);
            ListenerTool.focusVoice(context, etEcobagNumber, true);
        } else if (RegexTool.isEcobagNumber2((scanCode))) {
            etEcobagNumber.setText(scanCode);
            checkAllAndSave(true);
        } else {
            errorSoundValid();
        }
    }

    @Override
    public void onRfidScanned(String scanCode) {
        super.onRfidScanned(scanCode);
        //隐藏软键盘
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        // 错误 之前已被扫描
        if (scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, scanCode) || !RegexTool.isEcobagNumber2((scanCode))) {
            if (!RegexTool.isEcobagNumber2(scanCode)) {//不存在
                if (noecobagData.contains(scanCode)) return;
                else noecobagData.add("" + scanCode);
            } else {//重复
                if (repeatData.contains(scanCode)) return;
                else repeatData.add(scanCode);
            }
            tvNoecobagCount.setText("" + noecobagData.size());
            tvRepeatCount.setText("" + repeatData.size());
        } else {//正确
            etEcobagNumber.setText(scanCode);
            checkAllAndSave(false);
        }
    }

    @Override
    public void ecobagSyncComplete() {
        super.ecobagSyncComplete();
        // List sizes are captured at call time and the labels are updated via runOnUiThread,
        // because this callback may arrive off the main thread.
        final int finalRepeatCount = repeatData.size();
        final int finalNoEcoCount = noecobagData.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoecobagCount.setText("" + finalNoEcoCount);
                tvRepeatCount.setText("" + finalRepeatCount);
                AndroidCommonUtil.showMessage("刷新完成", context);
            }
        });
    }

    /**
     * 初始化原因下拉框信息
     */
    public void initReasonValue() {
        ProblemBLL problemBLL = new ProblemBLL();
        // Loads the reasons of problem type "3". A placeholder is inserted at index 0 so that
        // position 0 means no reason chosen. A null list is passed to the adapter without a
        // placeholder.
        List<ProblemDbModel> reasonList = problemBLL.getAllByProblemType("3");
        if (reasonList != null) {
            reasonList.add(0, new ProblemDbModel("", "", ""));
        }
        DetainScanSpinnerAdapter adapter = new DetainScanSpinnerAdapter(reasonList);
        spinner.setAdapter(adapter);
    }

    /**
     * 验证并保存（重复提示扫描id 不重复 则继续）
     */
    public void checkAllAndSave(boolean isRepeat) {
        // With isRepeat true, a bag number already recorded opens the delete prompt instead of
        // being saved again. With isRepeat false the lookup is skipped, because onRfidScanned
        // already did it.
        String scanId = etEcobagNumber.getText().toString().trim();
        if (!onCheckAll(scanId, etBillNumber.getText().toString().trim(), false)) return;
        if (isRepeat) {
            if (scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, scanId)) {
                onCheckEcobagIsScanned(scanId);
            } else {
                onSaveScanData();
            }
        } else {
            onSaveScanData();
        }
    }

    /**
     * 验证流程
     *
     * @param scanId   扫描id
     * @param billNum  导入单号
     * @param isShouRf 是否手动RF
     * @return 是否验证通过
     */
    private boolean onCheckAll(String scanId, String billNum, boolean isShouRf) {
        //验证组ID
        if (isGroupidNull()) {
            // Checks run in this order: group ID, reason, bag format (skipped for handheld RFID),
            // then waybill when cbCheck is ticked. The first failing check supplies the message
            // and stops the save.
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            return false;
        }
        //原因信息必须选择
        if (spinner.getSelectedItemPosition() <= 0) {
            AndroidCommonUtil.showMessageVoice(R.string.ProblemScan_Not_Select_Reason, context, false);
            return false;
        }
        //扫描条码必须满足环保袋号规则
        if (!isShouRf && !RegexTool.isEcobagNumber2(scanId)) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            AndroidCommonUtil.showMessage(R.string.toast_ecobagTrue, context);
            return false;
        }
        //验证Check
        if (cbCheck.isChecked()) {
            //验证单号
            return onCheckBillNumNew(billNum);
        }
        // With waybill mode off, no waybill check is needed and an empty waybill is allowed.
        return true;
    }

    /**
     * RF重复时显示提示
     *
     * @param scanId 扫描id
     */
    private void onCheckEcobagIsScanned(final String scanId) {
        // The positive button (-1, DialogInterface.BUTTON_POSITIVE) deletes the earlier record and
        // removes its row by matching column 0. The counter drops only if a matching row was
        // found, since the earlier record may not be in the list. The negative button (-2) clears
        // the field for the next scan.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.ecobag_hasScan,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == -1) {
                            if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, scanId)) {
                                int position = tlv.remove(scanId, 0);
                                if (position != -1) tvCount.setText("" + --scanCount);
                                AndroidCommonUtil.showMessage("删除成功", context);
                            } else {
                                AndroidCommonUtil.showMessage("删除失败", context);
                            }
                        } else if (which == -2) {
                            etEcobagNumber.setText("");
                            etEcobagNumber.requestFocus();
                        }
                    }
                });
    }

    @Override
    public void onDeleteData() {
        // Needs a selected row inside the list bounds. Column 0 holds the bag number, matching the
        // title order set in onInitTitlesListView.
        final int selectedItemPosition = tlv.getChoicePostion();
        if (selectedItemPosition == -1 || selectedItemPosition >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        } else {
            final String ecobagNumber = ((CommonBindColumn) tlv.getItemAtPosition(selectedItemPosition)).getAtIndex(0);
            CommonDialog.getDefault(context, R.string.is_delete_this_item,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == -1) {
                                // The database row is deleted first. The list row and counter
                                // change only if that delete succeeds, so the display does not
                                // lose a record that is still stored.
                                if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                                    if (selectedItemPosition != -1)
                                        tlv.remove(selectedItemPosition);
                                    tvCount.setText("" + --scanCount);
                                } else {
                                    AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                                }
                            } else if (which == -2) {
                                dialog.dismiss();
                            }
                        }
                    });
        }
    }

    @Override
    public void onSaveScanData() {
        //限制数量
        int maxCount = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= maxCount) {
            tlv.remove(tlv.getCount() - 1);
        }
        String ecobagNum = etEcobagNumber.getText().toString().trim() + "";
        String waybill = etBillNumber.getText().toString().trim();

        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
        scanDataDbModel.setProdType(expYD);
        scanDataDbModel.setScanBatch(scanBatchNew);
        scanDataDbModel.setScanHawb(waybill);
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataDbModel.setWORKPOS(ecobagNum);
        // The fixed CMT_ID goes into the reason code and the spinner selection goes into WORKGK.
        // The bag number is stored in WORKPOS and the waybill in ScanHawb; the waybill may be
        // empty when waybill mode is off.
        scanDataDbModel.setReasonCode(CMT_ID);
        scanDataDbModel.setWORKGK(UDF_02);// 所选原因代码

        // Only a successful insert updates the counter and list and clears the bag field. On
        // failure the typed number is kept, so the user can retry after the error dialog.
        if (scanDataBLL.insert(scanDataDbModel)) {
            //播放声音和震动
            playScanSoundAndVibrage(waybill);

            tvCount.setText("" + ++scanCount);
            tlv.addRecord(new CommonBindColumn(ecobagNum, waybill));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
                    R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        etEcobagNumber.setText("");
        etEcobagNumber.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on ACTION_DOWN, so one Enter press triggers one save. A valid bag number in
        // the bag field is saved with the duplicate prompt. In waybill mode a valid waybill moves
        // focus to the bag field, while an invalid one is selected for retyping. The event is
        // still passed on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etEcobagNumber.isFocused()) {
                String ecobagNum = etEcobagNumber.getText().toString().trim();
                if (!RegexTool.isEcobagNumber2(ecobagNum)) {
                    AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                } else {
                    checkAllAndSave(true);
                }
            } else if (cbCheck.isChecked() && etBillNumber.isFocused()) {
                String waybill = etBillNumber.getText().toString().trim();
                if (RegexTool.IsValidWaybill(waybill)) {
                    ListenerTool.focusVoice(context, etEcobagNumber, true);
                } else {
                    AndroidCommonUtil.showMessageVoice(R.string.bill_format_error, context, false);
                    ListenerTool.billNumberFocusSelectAll(etBillNumber);
                }
            }
            //隐藏软键盘
            InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts this screen from any Context without extras, since all state is set up in init.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, EcobagDamageScanActivity.class);
        context.startActivity(i);
    }
}
