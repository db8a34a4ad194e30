/*
 * Records repair scans of eco-bag numbers: each accepted number is written as a scan record
 * through ScanDataBLL under the current scan type and reason code CMT_ID, and is shown as a row in
 * a titled list with a running count. Numbers arrive from a barcode scan, the Enter key, the Add
 * button or an RFID reader driven by Dt50RfidUtils, and all of them go through checkAllAndSave,
 * which checks the group and the number format before saving. RFID reads that are not eco-bag
 * numbers, or that are already stored, are kept in two in-memory lists shown by dialogs instead of
 * being saved. The handlers rely on init having created those lists and the reader, and clearData
 * resets the lists, the table and the three counters together.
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

@ContentView(R.layout.activity_ecobag_repair_scan)
public class EcobagRepairScanActivity extends BaseScanActivity implements View.OnClickListener {

    /**
     * Checking this box calls onInitBluetoothRFID and unchecking it calls stopRfid, so it drives
     * the reader connection.
     */
    @ViewInject(R.id.cb_rfidConnect)
    private CheckBox cbRfidConnect;
    /**
     * While checked, tag reading is on; it only stays checked if the group check in onCheckAll
     * passes.
     */
    @ViewInject(R.id.cb_rfidShoubing)
    CheckBox cbRfidShoubing;
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;
    @ViewInject(R.id.btNoecobag)
    private Button btNoecobag;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnRepeat)
    private Button btnRepeat;
    @ViewInject(R.id.btnSyn)
    private Button btnSyn;

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    @ViewInject(R.id.tvNoecobagCount)
    private TextView tvNoecobagCount;
    @ViewInject(R.id.tvRepeatCount)
    private TextView tvRepeatCount;

    /**
     * RFID reads that match the eco-bag format but are already stored for this scan type and
     * CMT_ID, each held once and listed by btnRepeat.
     */
    private List<String> repeatData;


    /**
     * Entries are never duplicated, and the list is emptied by clearData; btNoecobag lists it.
     */
    private List<String> noecobagData;//扫描到的非包袋号
    /**
     * Raised on each successful insert and lowered on each delete, then shown in tvCount; nothing
     * here reads the stored total, so it reflects only changes made on this screen since the last
     * clearData.
     */
    private int scanCount = 0;
    /**
     * Stored as the reason code of every record and, with CurrentScanType, used as the key for
     * duplicate lookups and deletes.
     */
    protected String CMT_ID = Common.ecobagRepair;
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    private Dt50RfidUtils rfidUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_allocationRepair, Common.loginUser.getUserName()));
        // Every insert, lookup and delete below uses this type, so it has to be set before any
        // scan is handled.
        CurrentScanType = ScanType.Ecobag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rfidUtils is assigned in init, so this release relies on init having run.
        rfidUtils.unregister();
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        // The reader is obtained here but only connected at the end of init, after the lists it
        // fills have been created.
        rfidUtils = Dt50RfidUtils.getInstance(this);
        ListenerTool.focusNoVoice(context, etEcobagNumber);
        cbRfidConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    onInitBluetoothRFID();
                } else {
                    stopRfid();
                }
            }
        });
        cbRfidShoubing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//开启了扫包袋
                    // An empty number with isClear set checks only the group; on failure the box
                    // is reset, which calls this listener again with false and just turns reading
                    // off.
                    if (!onCheckAll("", true)) {
                        cbRfidShoubing.setChecked(false);
                        return;
                    }
                    // Clearing first makes the counts cover only the reading session that starts
                    // here.
                    clearData();
                    rfidUtils.setReadTag(true);
                    rfidUtils.startRead();
                } else {
                    rfidUtils.setReadTag(false);
                }
            }
        });

        repeatData = new ArrayList<>();
        noecobagData = new ArrayList<>();
        // Connecting last means onRfidScanned never meets null lists.
        rfidUtils.connect();
    }


    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        // The two columns match the two values of each row added in onSaveScanData: the eco-bag
        // number and the scan time.
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 150, 1));// workposi
        titles.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title3), 150, 1));
        tlv.setTitles(titles);
    }

    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnSyn, R.id.btnRepeat, R.id.btNoecobag, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            // Saves the typed number with isScan true, so an already stored number brings up the
            // delete prompt.
            checkAllAndSave(true);
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnSyn) {
            if (!onCheckAll("", true)) {
                return;
            }
            // Sync only acts while the reader connection box is checked; it empties the lists, and
            // the result is reported through ecobagSyncComplete.
            if (cbRfidConnect.isChecked()) {
                clearData();
                syncRfidData();
            }
        } else if (v == btnRepeat) {
            // The dialogs open only when there is something to list.
            if (repeatData.size() > 0) {
                ListShowDialog dialog = new ListShowDialog(this, repeatData);
                dialog.show();
            }
        } else if (v == btNoecobag) {
            if (noecobagData.size() > 0) {
                ListShowDialog dialog = new ListShowDialog(this, noecobagData);
                dialog.show();
            }
        } else if (v == btnBack) {
            backPressDialog();
        }

    }

    /**
     * 清理缓存的数据和显示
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
    public void onScanned(String result) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        // A code that fails the format check only plays the error sound and leaves the field as it
        // was.
        if (RegexTool.isEcobagNumber2(result)) {
            etEcobagNumber.setText(result);
            checkAllAndSave(true);
        } else {
            errorSoundValid();
        }
    }

    @Override
    public void onRfidScanned(String result) {
        /**
         * 设置数据，计算数量
         */
        super.onRfidScanned(result);
        InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
        // For a read X: if X fails the format it goes to noecobagData, even if it is stored; if it
        // matches and is stored it goes to repeatData; otherwise it is saved. The inner test
        // repeats the format check to tell the two cases apart.
        if (scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, result) || !RegexTool.isEcobagNumber2(result)) {
            if (!RegexTool.isEcobagNumber2(result)) {//非包袋号
                // A read already listed returns before the labels are refreshed, so repeated reads
                // of one tag are counted once.
                if (noecobagData.contains(result)) {
                    return;
                } else {
                    noecobagData.add("" + result);
                }
            } else {//已扫描过的包袋号
                if (repeatData.contains(result)) {
                    return;
                } else {
                    repeatData.add(result);
                }
            }
            // Both labels are refreshed whichever list changed.
            tvNoecobagCount.setText("" + noecobagData.size());
            tvRepeatCount.setText("" + repeatData.size());
        } else {
            etEcobagNumber.setText(result);
            // Passing false skips the duplicate prompt, because this branch has already checked
            // that the number is not stored, and so a stream of tags never raises a dialog per
            // tag.
            checkAllAndSave(false);
        }
    }

    @Override
    public void ecobagSyncComplete() {
        super.ecobagSyncComplete();
        // The sizes are read before the update is posted, since the label update is handed to the
        // UI thread through runOnUiThread.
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
     * 检查所有条件,并保存
     *
     * @param isScan 是否为扫描方式
     */
    public void checkAllAndSave(boolean isScan) {
        // The number always comes from the field, so each caller places it there first.
        String ecobagNumber = etEcobagNumber.getText().toString().trim();
        if (!onCheckAll(ecobagNumber, false)) {
            return;
        }
        // With isScan false the record is saved without a duplicate check; with true, a stored
        // number opens the delete prompt instead of saving again.
        if (!isScan) {//同步
            onSaveScanData();
        } else if (scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, ecobagNumber)) {
            onCheckBillIsScanned(ecobagNumber);
        } else {
            onSaveScanData();
        }
    }

    /**
     * Returns false when the group id is missing; isClear skips the format check, which is how the
     * toggles and Sync call it with an empty number.
     */
    private boolean onCheckAll(String ecobagNumber, boolean isClear) {
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            return false;
        }


        if (!isClear && !RegexTool.isEcobagNumber2(ecobagNumber)) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            AndroidCommonUtil.showMessage(R.string.toast_ecobagTrue, context);
            return false;
        }

        return true;
    }

    private void onCheckBillIsScanned(final String ecobagNumber) {
        errorSoundNoVibrage();
        // Confirming deletes the stored record and does not add the number back; declining empties
        // the field for the next scan.
        CommonDialog.getDefault(context, R.string.ecobag_hasScan,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                                // The count is lowered only when the list still shows the row,
                                // because a row may already be gone after trimming in
                                // onSaveScanData or after clearData.
                                int index = tlv.remove(ecobagNumber, 0);
                                if (index != -1) {
                                    tvCount.setText("" + --scanCount);
                                }
                                AndroidCommonUtil.showMessage("删除成功", context);
                            } else {
                                AndroidCommonUtil.showMessage("删除失败", context);
                            }
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            etEcobagNumber.setText("");
                            etEcobagNumber.requestFocus();
                        }
                    }
                });
    }

    /**
     * 删除数据，在ListView中删除，在数据库中删除
     */
    @Override
    public void onDeleteData() {
        // -1 means nothing is selected; the upper bound guards against a selection left over after
        // rows were removed.
        final int position = tlv.getChoicePostion();
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        CommonBindColumn column = (CommonBindColumn) tlv.getItemAtPosition(position);
        // Column 0 of each row holds the eco-bag number used as the delete key.
        final String ecobagNumber = column.getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                        if (position != -1) {
                            tlv.remove(position);
                        }
                        tvCount.setText("" + --scanCount);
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
     * 保存扫描数据
     */
    @Override
    public void onSaveScanData() {
        // The row limit comes from shared preference "autoUploadNumber", default "30"; a
        // non-numeric stored value makes parseInt throw. With 30 rows and a limit of 30, the row
        // at the last position is removed before the new one is added, so 30 rows remain.
        int number = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= number) {
            tlv.remove(tlv.getCount() - 1);
        }
        String ecobag = "" + etEcobagNumber.getText().toString().trim();
        // The same time string goes into the record and the list row, so the two match.
        String date = DateUtil.getDateTime(new Date());
        ScanDataDbModel dataDbModel = new ScanDataDbModel();
        dataDbModel.setScanType(CurrentScanType);
        dataDbModel.setScanSite(Common.loginUser.getSiteID());
        dataDbModel.setScanUser(Common.loginUser.getUserID());
        dataDbModel.setScanTime(date);
        dataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        dataDbModel.setWORKPOS(ecobag);
        dataDbModel.setReasonCode(CMT_ID);
        // On success the sound plays, the count rises, the row is added and the field is cleared;
        // on failure an error dialog shows and the field keeps the number for a retry.
        if (scanDataBLL.insert(dataDbModel)) {
            playScanSoundAndVibrage();
            tvCount.setText("" + ++scanCount);
            tlv.addRecord(new CommonBindColumn(ecobag, date));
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
        // Only key-down is handled, so a single Enter press is not processed twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                    // Enter acts only while the number field has focus, the keyboard is hidden in
                    // either case, and the event still goes on to the superclass.
                    if (etEcobagNumber.isFocused()) {
                        String ecobagNumber = etEcobagNumber.getText().toString().trim();
                        if (!RegexTool.isEcobagNumber2(ecobagNumber)) {
                            AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                        } else {
                            checkAllAndSave(true);
                        }
                    }
                    InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, EcobagRepairScanActivity.class);
        context.startActivity(intent);
    }
}
