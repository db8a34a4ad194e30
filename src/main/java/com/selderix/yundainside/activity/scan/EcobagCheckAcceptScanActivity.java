/*
 * Accepts eco-bags against a waybill. The operator enters or scans a waybill number and picks a
 * reason code from the spinner. Eco-bag numbers then arrive from a barcode scan, the Enter key or
 * a Bluetooth RFID reader. Each bag passes onCheckAll and, for non-RFID input, a prior-scan
 * lookup, then is stored as a ScanDataDbModel row and appended to the list with a running count.
 * RFID tags that are not eco-bag numbers, or are already scanned, go into two lists shown in
 * dialogs instead of being saved. rfidUtils is assigned in init, so onDestroy relies on init
 * having run.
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
 * 环保箱点接Activity
 */
@ContentView(R.layout.activity_ecobag_check_accept_scan)
public class EcobagCheckAcceptScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.et_billNumber)
    private EditText etBillNumber;
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;  //环保袋扫描框
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv; //显示已扫描环保袋的TitlesListView
    @ViewInject(R.id.btnRepeat)
    private Button btnRepeat;
    @ViewInject(R.id.btNoecobag)
    private Button btNoecobag;
    @ViewInject(R.id.tvRepeatCount)
    private TextView tvRepeatCount;
    @ViewInject(R.id.tvNoecobagCount)
    private TextView tvNoecobagCount;
    @ViewInject(R.id.cb_rfidConnect)
    private CheckBox cbRfidConnect;
    @ViewInject(R.id.cb_rfidShoubing)
    CheckBox cbRfidShoubing;
    @ViewInject(R.id.btnSyn)
    private Button btnSyn;
    @ViewInject(R.id.spinner)
    private Spinner spinner;
    /**
     * Counts successful inserts this session and is decremented on delete; onSaveScanData trims
     * old rows from tlv without changing it, so it can exceed the rows on screen.
     */
    private int scanCount = 0; //已扫描环保袋的个数

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    private Dt50RfidUtils rfidUtils;
    /**
     * Constant key passed to every isEcobagScanned and deleteEcobag lookup, and written as the
     * reason code of each saved row.
     */
    private String CMT_ID = Common.ecobagCheckAccept;
    /**
     * Holds the code of the selected spinner item and is saved as WORKGK; the placeholder item at
     * position 0 sets it back to "".
     */
    private String UDF_02 = "";//原因代码
    /**
     * Filled only from onRfidScanned with valid bag numbers that already have a record; each
     * number is kept once, and clearData empties it.
     */
    private List<String> repeatData;//RFID读到的已扫描环保袋号
    private List<String> noecobagData;//RFID读到的非环保袋号


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_accept, Common.loginUser.getUserName()));
        // Every database call in this screen uses this scan type, so it must be set before any
        // scan arrives.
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
        initReasonValue();
        rfidUtils = Dt50RfidUtils.getInstance(this);
        ListenerTool.focusNoVoice(context, etBillNumber);
        etBillNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the waybill discards the batch and product type derived for the
                // previous number, so onSaveScanData cannot store them under a different waybill.
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /**
         * 选择的spinner项
         */
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A failed cast or a null item is swallowed, which leaves UDF_02 at its
                    // previous value.
                    ProblemDbModel problemDbModel = (ProblemDbModel) spinner.getSelectedItem();
                    UDF_02 = problemDbModel.getCode();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        /**
         * 蓝牙RFID连接
         */
        cbRfidConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking connects the Bluetooth reader through onInitBluetoothRFID; unchecking
                // stops it through stopRfid.
                if (isChecked) {
                    onInitBluetoothRFID();
                } else {
                    stopRfid();
                }
            }
        });
        /**
         * RFID连续读取
         */
        cbRfidShoubing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //选中并且连接
                    if (!onCheckAll("", etBillNumber.getText().toString().trim(), true)) {
                        cbRfidShoubing.setChecked(false);
                        return;
                    }
                    // Each new read session starts with empty repeat and non-bag lists and an
                    // empty table.
                    clearData();
                    rfidUtils.setReadTag(true);
                    rfidUtils.startRead();
                } else {
                    //未选中
                    rfidUtils.setReadTag(false);
                }
            }
        });
        repeatData = new ArrayList<>();
        noecobagData = new ArrayList<>();
        rfidUtils.connect();
    }

    /**
     * 初始化已扫描环保袋的TilesListView
     */
    private void onInitTitlesListView() {
        // The bag number must stay in column 0, because onCheckEcobagIsScanned removes rows by
        // column 0 and onDeleteData reads the number from index 0.
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 150, 1.0F));  //环保袋标题
        titles.add(new TitlesListView.Title(getString(R.string.Danhao), 150, 1.0F)); //单号标题
        tlv.setTitles(titles);
    }

    /**
     * 给控件添加事件
     */
    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnSyn, R.id.btnRepeat, R.id.btNoecobag, R.id.btnBack})
    public void onClick(View v) {
        if (v == btnAdd) {
            checkAllAndSave(true);
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnSyn) {
            // Sync runs the same checks as continuous reading, and only clears and resyncs when
            // the RFID connect box is checked; ecobagSyncComplete later refreshes the counters.
            if (!onCheckAll("", etBillNumber.getText().toString().trim(), true)) {
                return;
            }
            if (cbRfidConnect.isChecked()) {
                //选中
                clearData();
                syncRfidData();
            }
        } else if (v == btnRepeat) {
            if (repeatData.size() > 0) {
                new ListShowDialog(this, repeatData).show();
            }
        } else if (v == btNoecobag) {
            if (noecobagData.size() > 0) {
                new ListShowDialog(this, noecobagData).show();
            }
        } else if (v == btnBack) {
            backPressDialog();
        }

    }

    /**
     * Resets only in-memory lists, the table and the counters; saved database rows are left in
     * place.
     */
    public void clearData() {
        repeatData.clear();
        noecobagData.clear();
        tlv.clear();
        scanCount = 0;
        tvCount.setText("" + 0);
        tvNoecobagCount.setText("" + 0);
        tvRepeatCount.setText("" + 0);
    }


    /**
     * 扫描后操作事件
     */
    @Override
    public void onScanned(String scanData) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber); //禁止弹出软件盘
        // A waybill scan fills the bill field and moves focus to the bag field. A bag scan saves
        // at once with the duplicate prompt enabled. Anything else only plays the error sound.
        if (RegexTool.IsValidWaybill(scanData)) {
            initExpYDandBatch(etBillNumber, scanData);
            ListenerTool.focusVoice(context, etEcobagNumber, true);
        } else if (RegexTool.isEcobagNumber2(scanData)) {
            etEcobagNumber.setText(scanData);
            checkAllAndSave(true);
        } else {
            errorSoundValid();
        }
    }

    /**
     * RFID扫瞄
     */
    @Override
    public void onRfidScanned(String data) {
        super.onRfidScanned(data);
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber); //禁止弹出软件盘
        // A new, valid bag is saved with isYd=false, because the prior-scan check has already been
        // done here. If onCheckAll then fails, the tag is saved nowhere and not recorded in either
        // list.
        if (!scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, data) && RegexTool.isEcobagNumber2(data)) {
            etEcobagNumber.setText(data);
            checkAllAndSave(false);
        } else {
            // A tag that is not a bag number goes to noecobagData, and a valid but already-scanned
            // one goes to repeatData. A tag already in its list returns early, so the counters are
            // only refreshed when a list grows.
            if (!RegexTool.isEcobagNumber2(data)) {
                if (noecobagData.contains(data)) {
                    return;
                } else {
                    noecobagData.add("" + data);
                }
            } else if (repeatData.contains(data)) {
                return;
            } else {
                repeatData.add(data);
            }
            tvNoecobagCount.setText("" + noecobagData.size());
            tvRepeatCount.setText("" + repeatData.size());
        }
    }

    /**
     * 同步完成
     */
    @Override
    public void ecobagSyncComplete() {
        super.ecobagSyncComplete();
        // The list sizes are read first and the labels are updated through runOnUiThread, so this
        // callback can also come from a thread other than the main one.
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
     * 绑定原因代码的值到spinner控件上
     */
    public void initReasonValue() {
        ProblemBLL problemBLL = new ProblemBLL();
        // Only problem type "3" is offered. Inserting an empty item at index 0 makes position 0
        // mean "no reason", which onCheckAll rejects. A null list reaches the adapter without that
        // placeholder.
        List<ProblemDbModel> list = problemBLL.getAllByProblemType("3");
        if (list != null) {
            list.add(0, new ProblemDbModel("", "", ""));
        }
        spinner.setAdapter(new DetainScanSpinnerAdapter(list));
    }

    /**
     * 检测所有条件并保存
     */
    public void checkAllAndSave(boolean isYd) {
        // isYd is true for the add button, Enter and barcode scans, which triggers the prior-scan
        // prompt; onRfidScanned passes false because it has already done that lookup.
        String ecobagNumber = etEcobagNumber.getText().toString().trim();//环保袋号
        String billNumber = etBillNumber.getText().toString().trim();//单号
        //基础验证
        if (!onCheckAll(ecobagNumber, billNumber, false)) { //验证基础数据
            return;
        }
        if (isYd) {
            //是否重复
            if (scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, ecobagNumber)) {
                //已经扫描的
                onCheckEcobagIsScanned(ecobagNumber);
            } else {
                onSaveScanData();
            }
        } else {
            onSaveScanData();
        }
    }

    /**
     * 验证基础信息
     */
    private boolean onCheckAll(String ecobagNumber, String billNumber, boolean isCheckAll) {
        // The checks run in order: work group, reason, bag format, waybill. The first failure
        // returns false, so later checks and their messages are skipped.
        if (isGroupidNull()) { //组班次字段检测
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            return false;
        }
        // Position 0 is the empty placeholder and -1 means nothing is selected; both block saving.
        if (spinner.getSelectedItemPosition() <= 0) {
            //选择了空的数据
            AndroidCommonUtil.showMessageVoice(R.string.ProblemScan_Not_Select_Reason, context, false);
            return false;
        }
        /*环保袋号验证*/
        if (!isCheckAll && !RegexTool.isEcobagNumber2(ecobagNumber)) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            AndroidCommonUtil.showMessage(R.string.toast_ecobagTrue, context);//提示
            return false;
        }
        /**
         * 判断运单是否合规
         */
        if (!onCheckBillNumNew(billNumber)) {
            return false;
        }
        return true;
    }

    /**
     * 已经扫描，是否删除
     */
    private void onCheckEcobagIsScanned(final String ecobagNumber) {
        // Positive deletes the stored record and then the table row. scanCount only drops when
        // tlv.remove finds the row, since an older row may already have been trimmed from the
        // table. Negative clears the bag field for the next scan.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.ecobag_hasScan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                        int position = tlv.remove(ecobagNumber, 0);
                        if (position != -1) {
                            tvCount.setText("" + (--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context); //提示
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etEcobagNumber.setText("");
                    etEcobagNumber.requestFocus();
                }
            }
        });
    }


    /**
     * 删除已扫描的环保袋
     */
    @Override
    public void onDeleteData() {
        // A value of -1 or one past the end means no usable row is selected. The bag number is
        // read from column 0 before the dialog opens, so the delete acts on the row selected at
        // this moment.
        final int position = tlv.getChoicePostion();
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        final CommonBindColumn commonBindColumn = (CommonBindColumn) tlv.getItemAtPosition(position);
        final String ecobagNumber = commonBindColumn.getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                        if (position != -1) {
                            tlv.remove(ecobagNumber, 0);
                            tlv.lv.clearChoices();
                        }
                        // scanCount drops only after the database delete succeeds; if the delete
                        // fails, the table and the count stay as they were.
                        tvCount.setText("" + (--scanCount));
                    } else {
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context); //提示
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 保存环保袋扫描数据
     */
    @Override
    public void onSaveScanData() {
        // The table size limit comes from the autoUploadNumber preference, default "30". With a
        // limit of 30 and 30 rows shown, the row at index 29 is removed before the new one is
        // added, so the table stays at 30. A non-numeric preference makes parseInt throw.
        int autoMessage = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoMessage) { //轮询插入
            tlv.remove(tlv.getCount() - 1); //移除尾部
        }
        String ecobagNumber = "" + etEcobagNumber.getText().toString().trim();//环保袋号
        String billNumber = etBillNumber.getText().toString().trim();//单号
        //插入数据库  环保袋扫描到工作任务表
        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));

        // The field mapping: the bag number goes into WORKPOS, the waybill into ScanHawb, CMT_ID
        // into ReasonCode and the spinner code into WORKGK.
        scanDataDbModel.setProdType(expYD);
        scanDataDbModel.setScanBatch(scanBatchNew);
        scanDataDbModel.setScanHawb(billNumber);
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataDbModel.setWORKPOS(ecobagNumber);
        scanDataDbModel.setReasonCode(CMT_ID);
        scanDataDbModel.setWORKGK(UDF_02);

        // On success the count, the table and the cleared bag field are updated together. On
        // failure only a dialog appears and the bag field keeps its text for a retry.
        if (scanDataBLL.insert(scanDataDbModel)) {//插入成功
            playScanSoundAndVibrage(billNumber);
            tvCount.setText("" + (++scanCount));
            CommonBindColumn commonBindColumn = new CommonBindColumn(ecobagNumber, billNumber);
            tlv.addRecord(commonBindColumn);//添加到UI;
            onClearUI();
        } else { //插入失败
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * 界面显示还原初始状态
     */
    @Override
    public void onClearUI() {
        etEcobagNumber.setText("");
        etEcobagNumber.requestFocus();
    }

    /**
     * 硬件按钮事件的拦截
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of Enter is handled, and the event is still passed to super afterwards.
        // On the bag field the format is checked before saving; on the bill field a valid waybill
        // moves focus to the bag field.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                    if (etEcobagNumber.isFocused()) { //强制回车提交
                        if (!RegexTool.isEcobagNumber2(etEcobagNumber.getText().toString().trim())) {
                            AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false); //提示
                        } else {
                            checkAllAndSave(true);
                        }
                    } else if (etBillNumber.isFocused()) {
                        String billNumberStr = etBillNumber.getText().toString().trim();
                        if (RegexTool.IsValidWaybill(billNumberStr)) {
                            //单号合规
                            ListenerTool.focusVoice(context, etEcobagNumber, true);
                        } else {
                            AndroidCommonUtil.showMessageVoice(R.string.bill_format_error, context, false);
                            ListenerTool.billNumberFocusSelectAll(etBillNumber);
                        }
                    }
                    InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts the screen with no extras; the title, scan type and reason list all come from Common
     * and the database.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, EcobagCheckAcceptScanActivity.class);
        context.startActivity(intent);
    }
}
