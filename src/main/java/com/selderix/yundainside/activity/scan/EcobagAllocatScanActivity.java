/*
 * Runs the box allocation scan screen: the operator sets a destination site, picks an allocation
 * type, enters a departure voucher, then scans box numbers by barcode, keyboard or RFID. The site
 * ID is looked up in the local company table and locked by SiteIDLockTextWatcher. A valid voucher
 * triggers an HTTP car-line request, and onEventRunEnd fills nextList with the stations that
 * checkNext compares against the site. onCheckAll gates every save: the site name must be filled,
 * a type chosen and the voucher valid before onSaveScanData writes a ScanDataDbModel row and
 * appends it to the table. RFID reads that are not saved are sorted into repeatData and
 * noecobagData.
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
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.dialog.ListShowDialog;
import com.selderix.yundainside.model.CarlineResponseModle;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.Dt50RfidUtils;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/***
 *
 * @description: 箱子调拨扫描
 */
@ContentView(R.layout.activity_ecobag_allocat)
public class EcobagAllocatScanActivity extends BaseScanActivity implements View.OnClickListener {
    /**
     * Table of saved records with columns box number, voucher and destination site; column 0 is
     * the key that remove() and onDeleteData look up.
     */
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.btnSyn)
    private Button btnSyn;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.cb_rfidConnect)
    private CheckBox cbRfidConnect;
    @ViewInject(R.id.sp_type)
    Spinner spType;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    //发车凭证
    @ViewInject(R.id.et_carVoucher)
    private EditText etCarVoucher;
    //箱子编号
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;

    @ViewInject(R.id.btnRepeat)
    private Button btnRepeat;
    @ViewInject(R.id.tvRepeatCount)
    private TextView tvRepeatCount;
    @ViewInject(R.id.btNoecobag)
    private Button btNoecobag;
    @ViewInject(R.id.tvNoecobagCount)
    private TextView tvNoecobagCount;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.cb_rfidShoubing)
    CheckBox cbRfidShoubing;
    /**
     * Obtained and connected in init, and unregistered in onDestroy.
     */
    private Dt50RfidUtils rfidUtils;


    /**
     * Station IDs parsed from the last successful car-line reply; emptied whenever a new valid
     * voucher is typed.
     */
    private List<String> nextList;
    /**
     * Codes from an array resource, indexed by spinner position; onCheckAll rejects position 0, so
     * on the save paths shown index 0 is never stored.
     */
    private String[] allocatType;
    //重复
    private List<String> repeatData;
    //非箱子编号
    private List<String> noecobagData;
    private SiteIDLockTextWatcher siteIDWatcher;
    /**
     * Last car-line reply. It is null until a reply arrives and is reset to null when a new valid
     * voucher is typed; while it is null or has a non-zero code, checkNext lets any site pass.
     */
    private CarlineResponseModle modle;
    /**
     * Mirrors tvCount; raised on each insert, lowered on each delete, zeroed by clearData.
     */
    private int scanCount = 0;
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Stored as the reason code of every row and passed to the duplicate check and delete calls,
     * so those only see rows of this allocation kind.
     */
    private String CMT_ID = Common.ecobagAllot;

    /**
     * Set true by the first successful site lookup and never reset here; after that, any change of
     * site needs confirmation through onSiteIDChanged.
     */
    private boolean IsLockedMsg = false;//站点ID是否锁定标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //标题
        setTitle(getString(R.string.title_allocation, Common.loginUser.getUserName()));
        // Every database query and insert in this class is keyed by CurrentScanType, so it is set
        // here.
        CurrentScanType = ScanType.Ecobag;
        onInitEventEndListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the RFID reader that init registered; rfidUtils must not be null here, so init
        // has to have run.
        rfidUtils.unregister();
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        rfidUtils = Dt50RfidUtils.getInstance(this);
        ListenerTool.focusNoVoice(context, etSiteNum);
        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteNum.addTextChangedListener(siteIDWatcher);
        // Ticking connects the Bluetooth RFID reader and unticking stops it; btnSyn only syncs
        // while this is ticked.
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
                if (isChecked) {
                    // Validates with isRead true, so the box field is not checked, since no box
                    // number exists before reading; on failure the box is unticked again.
                    if (!onCheckAll("", etCarVoucher.getText().toString().trim(), true)) {
                        cbRfidShoubing.setChecked(false);
                        return;
                    }
                    // Clears earlier counts and repeat lists so they describe only the coming read
                    // session.
                    clearData();
                    rfidUtils.setReadTag(true);
                    rfidUtils.startRead();
                } else {
                    rfidUtils.setReadTag(false);
                }
            }
        });
        etCarVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String carNo = etCarVoucher.getText().toString().trim();
                // Only a voucher that passes the format check triggers a request; the stale reply
                // and station list are dropped first so checkNext cannot match against the
                // previous voucher's stations.
                if (RegexTool.IsValidDeptCertNew2(carNo)) {
                    modle = null;
                    nextList.clear();
                    pushEventWithProgess(YunDaEventCode.Http_carLineinfo, R.string.check_Departurevoucher, carNo);
                }
            }
        });
        // The lists are created here, before any scan or text change can reach the callbacks that
        // use them.
        allocatType = getResources().getStringArray(R.array.allocationType1_code);
        repeatData = new ArrayList<String>();
        noecobagData = new ArrayList<String>();
        rfidUtils.connect();
        nextList = new ArrayList<String>();
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        // Column order must match the CommonBindColumn built in onSaveScanData: box number,
        // voucher, destination site.
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 150, 0));
        titles.add(new TitlesListView.Title(getString(R.string.Fachepingzheng1), 150, 0));
        titles.add(new TitlesListView.Title(getString(R.string.useStation1), 0, 1));
        tlv.setTitles(titles);
    }

    private void onInitEventEndListener() {
        // Registers this activity so the car-line request result comes back through onEventRunEnd.
        addAndManageOnEventEndListener(YunDaEventCode.Http_carLineinfo, this);
    }

    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnSyn, R.id.btnBack, R.id.btnRepeat, R.id.btNoecobag})
    public void onClick(View v) {
        if (v == btnAdd) {
            checkAllAndSave(true);
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnSyn) {
            // Sync needs the same form check as handheld reading, but no box number.
            if (!this.onCheckAll("", etCarVoucher.getText().toString().trim(), true)) {
                return;
            }
            if (cbRfidConnect.isChecked()) {
                // The old table and counters are cleared before the reader data is synced;
                // ecobagSyncComplete later refreshes the counts.
                clearData();
                syncRfidData();
            }
        } else if (v == btnRepeat) {
            // The repeat and non-box buttons only open a list when there is something to show.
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
     * Resets only what is on screen and in memory; rows already written through scanDataBLL are
     * not touched here.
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
    public void onScanned(String qrcode) {
        // Scans are dispatched by format in a fixed order: site ID first, then voucher, then box
        // number. Setting a field's text fires its watcher, so a site scan runs the lock logic and
        // a voucher scan starts the car-line lookup.
        InputMethodManagerTool.getInstance(this).hideInputMethod(etSiteNum);
        if (RegexTool.IsValidSiteID(qrcode)) {//站点
            Tool.setVibrate(context);
            etSiteNum.setText(qrcode);
        } else if (RegexTool.IsValidDeptCertNew2(qrcode)) {//风车单
            etCarVoucher.setText(qrcode);
            ListenerTool.focusVoice(context, etEcobagNumber, true);
        } else if (RegexTool.isEcobagNumber2(qrcode)) {//箱子
            etEcobagNumber.setText(qrcode);
            // Barcode box scans go through the duplicate check, which can offer to delete the
            // earlier record.
            checkAllAndSave(true);
        } else {
            errorSoundValid();
        }
    }

    @Override
    public void onRfidScanned(String data) {
        super.onRfidScanned(data);
        InputMethodManagerTool.getInstance(this).hideInputMethod(etSiteNum);
        // Only a well-formed box number that has not been scanned is saved, with isScaned false,
        // because the duplicate check has just been done here.
        if (!scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, data) && RegexTool.isEcobagNumber2(data)) {//没扫描过的箱子
            etEcobagNumber.setText(data);
            checkAllAndSave(false);
        } else {
            // Rejected reads are sorted: a malformed value goes to noecobagData, and a well-formed
            // one that was already scanned goes to repeatData. Each value is listed only once, so
            // a tag read twice leaves its count at 1.
            if (!RegexTool.isEcobagNumber2(data)) {
                if (noecobagData.contains(data)) {
                    return;
                }
                noecobagData.add("" + data);
            } else {
                if (repeatData.contains(data)) {
                    return;
                }
                repeatData.add(data);
            }
            tvNoecobagCount.setText("" + noecobagData.size());
            tvRepeatCount.setText("" + repeatData.size());
        }
    }

    @Override
    public void ecobagSyncComplete() {
        super.ecobagSyncComplete();
        // The sizes are read before posting so the Runnable shows the counts as they were at
        // completion; runOnUiThread keeps the view updates on the UI thread.
        final int finalCount = repeatData.size();
        final int finalnoEcobagCount = noecobagData.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoecobagCount.setText("" + finalnoEcobagCount);
                tvRepeatCount.setText("" + finalCount);
                AndroidCommonUtil.showMessage("刷新完成", context);
            }
        });
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is dismissed for every finished event, including failed ones, before
        // the result is checked.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_carLineinfo) {
                modle = (CarlineResponseModle) event.getReturnParamAtIndex(0);
                if (modle != null && modle.getCode() == 0) {
                    // The reply data is a '|'-separated station list; blank pieces are skipped, so
                    // "100001| |200002" yields the stations 100001 and 200002.
                    String[] data = modle.getData().split("\\|");
                    for (int i = 0; i < data.length; i++) {
                        if (TextUtils.isEmpty(data[i].trim())) {
                            continue;
                        }
                        nextList.add(data[i].trim());
                    }
                    ListenerTool.focusVoice(context, etEcobagNumber, true);
                } else {
                    // A null reply is reported as a timeout; otherwise the server message is shown
                    // and voiced.
                    AndroidCommonUtil.showMessageVoice(modle == null ? "请求超时" : ("" + modle.getMsg()), context, false);
                }
            }
        }
        super.onEventRunEnd(event);
    }

    /**
     * isScaned true (barcode, keyboard, Add button) checks the database for the box and asks
     * before re-saving; false (RFID) saves at once because onRfidScanned has already checked.
     */
    public void checkAllAndSave(boolean isScaned) {
        final String ecobagNumber = etEcobagNumber.getText().toString().trim();
        if (!onCheckAll(ecobagNumber, etCarVoucher.getText().toString().trim(), false)) {
            return;
        }
        if (isScaned) {
            if (scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, ecobagNumber)) {//校验是否重复
                onCheckBillIsScanned(ecobagNumber);
            } else {
                onSaveScanData();//保存扫描信息到本地数据库中
            }
        } else {
            onSaveScanData();//保存扫描信息到本地数据库中
        }
    }

    /***
     * 表格数据完整校验
     */
    private boolean onCheckAll(String ecobagNumber, String carno, boolean isRead) {
        // Checks run in this order: group ID, site name, allocation type, voucher format,
        // voucher-to-site match, and then box format unless isRead is set. The first failure
        // returns false and moves focus or shows a message, so only one problem is reported per
        // attempt.
        if (this.isGroupidNull()) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            return false;
        }
        // The site name is only filled after a successful lookup, so this also rejects a site ID
        // typed but not yet resolved.
        if (TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {// 站点为空
            ListenerTool.focusVoice(this, etSiteNum, false);
            AndroidCommonUtil.showMessage(R.string.site_invalidate, context);
            return false;
        }
        if (spType.getSelectedItemPosition() == 0) {
            AndroidCommonUtil.showMessageVoice(R.string.allocat_null, context, false);
            return false;
        }


        if (!RegexTool.IsValidDeptCertNew2(carno)) {//发车凭证
            ListenerTool.focusVoice(this, etCarVoucher, false);
            AndroidCommonUtil.showMessage(R.string.deptCert_is_error, context);
            return false;
        }
        if (!this.checkNext()) {//校验目的站点和发车凭证匹配
            return false;
        }

        if (!isRead && !RegexTool.isEcobagNumber2(ecobagNumber)) {//箱子编号不匹配
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            AndroidCommonUtil.showMessage(R.string.toast_ecobagTrue, context);
            return false;
        }
        return true;
    }

    public boolean checkNext() {
        String site = etSiteNum.getText().toString().trim();
        // The site is only enforced after a successful lookup. With nextList [100001, 200002],
        // site 300003 fails: the dialog clears the site field and returns focus to it.
        if (modle != null && modle.getCode() == 0) {
            if (nextList.contains(site)) {
                return true;
            }
            errorSoundValid();
            CommonDialog.getDefaultOneButton(context, R.string.carlineNoNext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    etSiteNum.setText("");
                    ListenerTool.focusNoVoice(context, etSiteNum);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Handles a box already saved. Confirming deletes it from the database and the table;
     * cancelling clears the box field for the next scan.
     */
    private void onCheckBillIsScanned(final String ecobagNumber) {
        this.errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.ecobag_hasScan, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {// 确认从数据库中删除该记录
                    if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                        int index = tlv.remove(ecobagNumber, 0);
                        // The count is lowered only if the row was still in the table; remove
                        // returns -1 when the row was trimmed by the row limit or cleared by
                        // clearData.
                        if (index != -1) {
                            tvCount.setText("" + (--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);

                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {// 取消
                    etEcobagNumber.setText("");
                    etEcobagNumber.requestFocus();
                }
            }
        });
    }

    @Override
    public void onDeleteData() {
        // Deletes the selected row by the box number in column 0 after confirmation.
        final int position = tlv.getChoicePostion();//选中的位置
        // The upper bound check keeps a stale selection from reading past the end of the table
        // after rows were removed.
        if (position != -1 && position < tlv.getCount()) {// 已选中有效行
            final String ecobagNumber = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {// 确认从数据库中删除该记录
                        if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                            if (position != -1) {
                                tlv.remove(ecobagNumber, 0);
                                tlv.lv.clearChoices();
                            }
                            // Unlike onCheckBillIsScanned, the count is lowered on every
                            // successful database delete.
                            tvCount.setText("" + (--scanCount));
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {// 取消
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }


    @Override
    public void onSaveScanData() {
        // The table is capped by the autoUploadNumber preference, 30 by default; a non-numeric
        // stored value makes parseInt throw NumberFormatException.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        // With 30 rows and a limit of 30, the row at index 29 is dropped before the new record is
        // added, so the table never grows past the limit.
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }

        final String target = etSiteNum.getText().toString().trim();
        String ecobagNumer = "" + etEcobagNumber.getText().toString().trim();
        String carNo = etCarVoucher.getText().toString().trim();

        // 保存该条扫描信息到扫描数据库中
        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
        scanDataDbModel.setNextSiteID(target);
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        // The record fields are reused: WORKPOS holds the box number, ReasonMemo the voucher, and
        // TransType the code for the chosen spinner position.
        scanDataDbModel.setWORKPOS(ecobagNumer);//箱子编号 WORKPOS
        scanDataDbModel.setReasonCode(CMT_ID);
        scanDataDbModel.setReasonMemo(carNo);//风车单
        scanDataDbModel.setTransType(allocatType[spType.getSelectedItemPosition()]);//调拨类型
        // On a failed insert the counter, table and box field are left as they are, so the same
        // box can be retried.
        if (scanDataBLL.insert(scanDataDbModel)) {
            // 保存成功，计数加1
            playScanSoundAndVibrage();
            tvCount.setText("" + (++scanCount));
            tlv.addRecord(new CommonBindColumn(ecobagNumer, carNo, target));// 显示当前录入的信息
            onClearUI();
        } else {// 保存失败
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        // Only the box field is cleared; site, voucher and allocation type stay set for the next
        // box.
        etEcobagNumber.setText("");
        etEcobagNumber.requestFocus();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On Enter key-down, the voucher field checks the format and moves focus to the box field,
        // and the box field checks the format before saving with the duplicate prompt.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                if (etCarVoucher.isFocused()) {// 发车凭证框已聚焦
                    String sVehID = etCarVoucher.getText().toString().trim();
                    if (!RegexTool.IsValidDeptCertNew2(sVehID)) {
                        AndroidCommonUtil.showMessageVoice(R.string.deptCert_is_error, context, false);
                    } else {
                        ListenerTool.focusVoice(this, etEcobagNumber, true);
                    }
                } else if (etEcobagNumber.isFocused()) {// 箱子编号框已聚焦
                    String ecobagNumber = etEcobagNumber.getText().toString().trim();
                    if (!RegexTool.isEcobagNumber2(ecobagNumber)) {//箱子编号不匹配
                        AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                    } else {
                        checkAllAndSave(true);
                    }
                }
                InputMethodManagerTool.getInstance(this).hideInputMethod(etSiteNum);
            }
        }
        // The event is always passed on, so Enter still reaches the focused view after this
        // handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 启动Activity
     */
    public static void launch(Context context) {
        // No extras are passed; the screen starts with an empty form.
        Intent intent = new Intent(context, EcobagAllocatScanActivity.class);
        context.startActivity(intent);
    }

    /**
     * Locks the destination site. The first valid 6-character ID, different from the user's own
     * site, is looked up and locked; later different IDs need confirmation, and cancelling
     * restores the locked one.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {
        private CompListBLL compListBLL = new CompListBLL();

        /**
         * The last accepted site ID and name, restored when a site change is cancelled.
         */
        private String old_SiteID = "", old_SiteName = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 站点信息清空
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            String myText = etSiteNum.getText().toString().trim();
            // Nothing happens until exactly 6 characters are present, so partial input leaves the
            // site name empty and onCheckAll fails.
            if (myText.length() == 6) {
                // 判断目的站点与当前所在站点是否相同
                if (myText.equals(Common.loginUser.getSiteID())) {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    errorSoundNoVibrage();
                    CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
                } else {// 站点不同
                    if (!IsLockedMsg) {// 站点还未锁定
                        // A site that is not in the local company table leaves the form unlocked
                        // and keeps focus on the site field.
                        CompyDBModel model = compListBLL.findCompanyById(myText);
                        if (model != null) {// 站点编号正确
                            this.old_SiteID = myText;
                            this.old_SiteName = model.getSiteName();
                            tvSiteName.setText(model.getSiteName());
                            ListenerTool.focusVoice(context, etCarVoucher, true);
                            IsLockedMsg = true;// 站点锁定
                            CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_locked);
                        } else {// 站点ID不正确
                            etSiteNum.requestFocus();
                            etSiteNum.selectAll();
                            ListenerTool.focusVoice(context, etSiteNum, false);
                        }
                    } else {// 站点已经锁定
                        // A rescan of the locked site just restores its name, which onTextChanged
                        // had cleared, and moves on to the voucher field.
                        if (!old_SiteID.equals(myText)) {// 扫描站点与原来锁定的不同时
                            onSiteIDChanged(myText);
                        } else {
                            tvSiteName.setText(this.old_SiteName);
                            ListenerTool.focusVoice(context, etCarVoucher, true);
                        }
                    }
                }
            }
        }

        /**
         * Asks before switching the locked site. Confirming looks the new ID up again, and
         * cancelling writes the old ID back.
         */
        private void onSiteIDChanged(final String siteID) {
            errorSoundNoVibrage();
            CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {// 切换站点
                        CompyDBModel model = compListBLL.findCompanyById(siteID);
                        if (model != null) {// 站点编号正确
                            SiteIDLockTextWatcher.this.old_SiteID = siteID;
                            SiteIDLockTextWatcher.this.old_SiteName = model.getSiteName();
                            tvSiteName.setText(model.getSiteName());
                            tvSiteName.invalidate();
                            // 移动光标至ET_CarVoucher
                            ListenerTool.focusNoVoice(context, etCarVoucher);
                            IsLockedMsg = true;// 站点锁定
                        } else {// 站点ID不正确
                            etSiteNum.requestFocus();
                            etSiteNum.selectAll();
                            ListenerTool.focusVoice(context, etSiteNum, false);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {// 取消切换站点
                        // Setting the old ID fires the watcher again: onTextChanged clears the
                        // name, and afterTextChanged finds it equal to old_SiteID and restores the
                        // name and voucher focus.
                        etSiteNum.setText(SiteIDLockTextWatcher.this.old_SiteID);
                        tvSiteName.setText(SiteIDLockTextWatcher.this.old_SiteName);
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
