/*
 * Records parcel scans for the ScanBehind scan type. Each scan ties a waybill to a give station
 * and a previous site, and carries dimensions, volume and, optionally, a weight read from a
 * Bluetooth dynamic scale. Barcodes arrive through onScanned, or through the Enter key in
 * dispatchKeyEvent, and are routed as station, site or waybill. checkAllAndSave validates the
 * station, the site and the bill, then either offers to delete a duplicate or goes through
 * onCheckWeight to onSaveScanData, which inserts the row and appends it to the list. Scale
 * readings come in through getBluetoothData, and any message posted to handler1 starts the ring
 * scanner connection.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.selderix.yundainside.activity.setting.DynamicScalesMatchActivity;
import com.selderix.yundainside.bll.BluetoothDynamicScaleBll;
import com.selderix.yundainside.bll.BluetoothRingBll;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own click listener and its own checkbox listener. The cbWeight checkbox
 * picks weight mode or volume-only mode, and that choice drives both the validation and how scale
 * readings are shown.
 */
@ContentView(R.layout.activity_scannoweight)
public class ScanNoWeightActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.btnBack)
    private Button btnBack;// 返回按钮
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDel;
    @ViewInject(R.id.etVolume)
    private TextView tvVolume; // 体积
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;// 上一站名称
    @ViewInject(R.id.etGiveStation)
    private EditText etGiveStation;// 交件站点
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;// 上一站点
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;// 条码
    @ViewInject(R.id.etWeight)
    private TextView tvWeight; // 重量
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;// 列表
    @ViewInject(R.id.tvCount)
    private TextView tvCount;// 已扫描

    @ViewInject(R.id.cbWeight)
    private CheckBox cbWeight;

    @ViewInject(R.id.etLength)
    private TextView tvLength; // 长

    @ViewInject(R.id.etWidth)
    private TextView tvWidth; // 宽

    @ViewInject(R.id.etHeight)
    private TextView tvHeight; // 高

    @ViewInject(R.id.tvBlueToothState)
    private TextView tvBluetoothState;

    /**
     * Counts records saved while this screen is open. It starts at 0 rather than being read from
     * the database, goes up on each successful insert and goes down on each delete.
     */
    private int scanCount = 0; // 已扫描数量
    /**
     * Parsed from tvWeight in checkAllAndSave and written into the saved model. It is reset to 0
     * by onClearUI and when the checkbox is unchecked.
     */
    private double mWeight = 0;

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    private CompListBLL compListBLL = new CompListBLL();
    /**
     * Created lazily, only when the dynamic scale is enabled and a MAC address is stored.
     * Otherwise it stays null, which is why onDestroy checks it.
     */
    private BluetoothDynamicScaleBll blueTooth;

    /**
     * The Handler is handed to the scale object. Whatever message arrives, it only starts the ring
     * scanner connection, so the ring is connected after the scale has posted.
     */
    private Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            connectionRing();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.TruckWeight_Menu5, Common.loginUser.getUserName()));
        // Set before any scan is handled, because every duplicate check, insert and delete below
        // is keyed by CurrentScanType.
        CurrentScanType = ScanType.ScanBehind;// 设置扫描类型
        onInitTitlesListView();
        onInitBluetooth();

        // Any edit to the bill text clears scanBatchNew and expYD. These are the values later
        // saved as the batch and the product type, so a typed or changed bill does not keep the
        // previous barcode's values.
        etBillNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titleList = new LinkedList<TitlesListView.Title>();
        // The first column has a fixed width of 130 and weight 0, and the second takes all
        // remaining space with weight 1. Rows hold the bill number and the previous site ID, in
        // that order.
        titleList.add(new TitlesListView.Title(getString(R.string.ScanAhead_BillNum), 130, 0f));
        titleList.add(new TitlesListView.Title(getString(R.string.TruckWeight_Start_), 0, 1f));
        tlv.setTitles(titleList);
        cbWeight.setOnCheckedChangeListener(this);
    }

    private void onInitBluetooth() {
        // Both settings are stored as strings. The flag counts as on only when it is exactly "1",
        // and the default "0" means off.
        String dynamicScalesIsOpen = Tool.readFromSharedPreferences("Key_DynamicScalesIsOpen", "0");
        String bluetoothDynamicMac = Tool.readFromSharedPreferences("Key_DynamicScalesMac", "");
        // There are three outcomes. Enabled with no MAC shows a message and stops, so the ring
        // scanner is never connected on this path. Enabled with a MAC opens the scale behind a
        // progress dialog. Disabled asks whether to go and pair a scale.
        if ("1".equals(dynamicScalesIsOpen)) {
            if (bluetoothDynamicMac.isEmpty()) {
                AndroidCommonUtil.showMessageVoice("请先配对动态蓝牙秤！", context, false);
                return;
            }
            if (blueTooth == null) {
                blueTooth = new BluetoothDynamicScaleBll(this, handler1);
            }
            this.showCommProgressDialog("动态蓝牙秤连接中...");
            blueTooth.open();

        } else {
            CommonDialog.getDefault(context, R.string.Tips_Dynamic_Is_Close, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // -1 and -2 are the dialog's positive and negative buttons. Positive opens the
                    // scale matching screen and closes this one. Negative carries on without a
                    // scale and connects only the ring scanner.
                    if (id == -1) {
                        DynamicScalesMatchActivity.launch(ScanNoWeightActivity.this);
                        ScanNoWeightActivity.this.finish();
                    } else if (id == -2) {
                        CommonDialog.dialog.dismiss();
                        connectionRing();
                    }
                }
            });
        }
    }

    /**
     * Mirrors the scale setup for the ring scanner using the inherited ringBll field. It does
     * nothing when the ring setting is off, and only shows a prompt when no MAC address is paired.
     */
    public void connectionRing() {
        String scanGunisOpen = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0"); // 当前配对状态
        String bluetoothScanGunMac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
        if ("1".equals(scanGunisOpen)) {
            if (TextUtils.isEmpty(bluetoothScanGunMac)) {
                AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！", context, false);
                return;
            }
            if (ringBll == null) {
                ringBll = new BluetoothRingBll(this);
            }
            this.showCommProgressDialog("无线扫描仪连接中...");
            ringBll.open();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes and releases the scale. It also dismisses the progress dialog, which may still be
        // showing if the screen closes while a connection is in progress.
        super.onDestroy();
        if (blueTooth != null) {
            blueTooth.close();
            blueTooth = null;
        }
        this.dismissCommonProgressDialog();
    }

    @OnClick({ R.id.btnBack, R.id.btnAdd, R.id.btnDelete })
    @Override
    public void onClick(View v) {
        // Matches the view by reference against the injected buttons, so the ids in the annotation
        // and these fields must refer to the same views.
        if (v == btnBack) {
            finish();
        } else if (v == btnAdd) {// 添加
            checkAllAndSave();
        } else if (v == btnDel) {// 删除
            onDeleteData();
        }
    }

    @Override
    public void onScanned(String barCode) {
        // The order matters: station first, then site, then waybill. A station scan resets the
        // site, the bill and the site name, then moves focus to the site field. A site barcode is
        // accepted only once a valid station is in its field. Otherwise onCheckSite warns and the
        // barcode falls through to the waybill test.
        if (RegexTool.IsGiveStationNum(barCode) && onCheckGiveStation(barCode)) {// 交件站点有变化
            etGiveStation.setText(barCode);
            etSiteNum.setText("");
            etBillNum.setText("");
            tvSiteName.setText("");
            ListenerTool.focusVoice(context, etSiteNum, true);
        } else if (RegexTool.IsValidSiteID(barCode) && onCheckSite(barCode)) {
            etBillNum.setText("");
            setSiteNum(barCode);
        } else if (RegexTool.IsValidWaybill(barCode)) {
            // A waybill scan fills the bill field and then runs the same validation and save path
            // as pressing Add.
            initExpYDandBatch(etBillNum, barCode);
            checkAllAndSave();
        }
    }

    private void checkAllAndSave() {
        String billNum = etBillNum.getText().toString().trim();
        String SiteId = etSiteNum.getText().toString().trim();
        // Validation runs in this order: station and site, then the bill through the inherited
        // onCheckBillNumNew. Any failure stops here after that check has given its own feedback.
        if (!onCheckSite(SiteId)) {
            return;
        }
        if (!this.onCheckBillNumNew(billNum)) {
            return;
        }

        String weightstr = tvWeight.getText().toString().trim();
        // An empty weight counts as 0; for example, "1.25" becomes 1.25.
        this.mWeight = weightstr.isEmpty() ? 0 : Double.parseDouble(weightstr);
        // 是否已经扫描过
        if (this.scanDataBLL.isScanned(CurrentScanType, billNum)) {
            onCheckBillIsScanned(billNum);
        } else {
            this.onCheckWeight(mWeight);
        }
    }

    @Override
    public void onSaveScanData() {
        // This caps the list length, with a default of 30. For example, with 30 rows the row at
        // index 29 is removed before the new one is added, so the count stays at 30. The database
        // itself is not touched.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));// 自动上传数目
        if (this.tlv.getCount() >= autoUploadNumber) {
            this.tlv.remove(this.tlv.getCount() - 1);// 超出上限时移除最后一条
        }
        String siteId = etSiteNum.getText().toString().trim();
        String billNum = etBillNum.getText().toString().trim();
        String length = tvLength.getText().toString().trim();
        String width = tvWidth.getText().toString().trim();
        String height = tvHeight.getText().toString().trim();
        // Dimensions are saved as whole numbers, and an empty field becomes 0.
        int len = length.isEmpty() ? 0 : Integer.parseInt(length);
        int wid = width.isEmpty() ? 0 : Integer.parseInt(width);
        int hig = height.isEmpty() ? 0 : Integer.parseInt(height);

        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setWORKPOS(Common.loginUser.getJobPosition());
        model.setScanTime(DateUtil.getDateTime(new Date()));

        model.setProdType(expYD);
        model.setWeight(mWeight);
        // The give station is stored in SignComments and the previous site in PriorSiteID. Volume
        // is stored as the displayed text.
        model.setSignComments(etGiveStation.getText().toString().trim());
        model.setLength(len);
        model.setWidth(wid);
        model.setHeight(hig);
        model.setVolume(tvVolume.getText().toString().trim());
        model.setPriorSiteID(siteId);
        model.setScanHawb(billNum);
        model.setScanBatch(scanBatchNew);
        // Feedback, the counter, the list row and clearing the form all happen only after a
        // successful insert. On failure the fields are left as they are so the scan can be
        // retried.
        if (scanDataBLL.insert(model)) {
            playScanSound();
            tvCount.setText(String.valueOf(++scanCount));
            this.tlv.addRecord(new CommonBindColumn(billNum, siteId));
            this.onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        etBillNum.setText("");
        etBillNum.requestFocus();
        mWeight = 0;
    }

    @Override
    public void onDeleteData() {
        // -1 means no row is selected. The upper bound also rejects a selection index that is no
        // longer in the list.
        final int position = tlv.getChoicePostion();
        if (position != -1 && position < tlv.getCount()) {
            // The bill number is read from column 0 before the dialog opens, so the confirmation
            // deletes the row that was selected when Delete was pressed.
            final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);

            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (id == -1) {
                        // The database record is removed first. The list row and the counter
                        // change only if that succeeds.
                        if (scanDataBLL.delete(CurrentScanType, hawb)) {
                            if (position != -1) {
                                tlv.remove(position);// 删除当前条目
                            }
                            tvCount.setText(String.valueOf(--scanCount));// 已扫描数目
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                    } else if (id == -2) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }

    /**
     * With the checkbox off, only the volume is checked and it must parse as a positive integer.
     * Text such as "12.5" or an empty value throws, leaves the volume at 0 and is rejected. With
     * the checkbox on, a weight of 0 or less is rejected. A weight above
     * Common.WeightThresholdValue needs confirmation, and confirming saves without the success
     * sound or vibration.
     */
    public void onCheckWeight(Double weight) {// 判空、阈值检测
        if (!cbWeight.isChecked()) {
            String volumeStr = tvVolume.getText().toString().trim();
            int volume = 0;
            try {
                volume = Integer.parseInt(volumeStr);
            } catch (Exception e) {

            }
            if (volume <= 0) {
                ListenerTool.focusVoice(context, etBillNum, false);
                AndroidCommonUtil.showMessage(R.string.Tips_Volume_Is_Null, context);
            } else {
                successSound();
                Tool.setVibrate(context);
                this.onSaveScanData();
            }
        } else if (weight <= 0) {
            ListenerTool.focusVoice(context, etBillNum, false);
            AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
        } else if (weight > Common.WeightThresholdValue) {
            ListenerTool.focusVoice(context, etBillNum, false);
            CommonDialog.getDefault(context, getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (id == -1) {
                        onSaveScanData();
                    } else if (id == -2) {
                        etBillNum.setText("");
                        etBillNum.requestFocus();
                    }
                }
            });
        } else {
            successSound();
            Tool.setVibrate(context);
            this.onSaveScanData();
        }
    }

    /**
     * Confirming deletes the stored record for this bill and does not save the new scan. The bill
     * has to be scanned again to record it.
     */
    private void onCheckBillIsScanned(final String hawb) {
        this.errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (id == -1) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        // remove matches the bill in column 0 and returns -1 when no row has it,
                        // for example a record saved before this screen opened. The counter is
                        // decremented only when a row is actually removed.
                        if (tlv.remove(hawb, 0) != -1) {
                            tvCount.setText(String.valueOf(--scanCount));// 已扫描
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (id == -2) {
                    // Declining just clears the bill so the next barcode can be scanned.
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }
            }
        });
    }

    /**
     * Looks the site up in the local company list. If it is found, the number and name are filled
     * in and focus moves to the bill. If not, focus stays on the site with its text selected so
     * the next entry replaces it.
     */
    private void setSiteNum(String siteNum) {
        CompyDBModel compyDBModel = compListBLL.findCompanyById(siteNum);
        if (compyDBModel != null) {
            etSiteNum.setText(siteNum);
            tvSiteName.setText(compyDBModel.getSiteName());
            ListenerTool.focusVoice(context, etBillNum, true);
        } else {
            etSiteNum.requestFocus();
            etSiteNum.selectAll();
            ListenerTool.focusVoice(context, etSiteNum, false);
        }
    }

    private boolean onCheckGiveStation(String giveStation) {
        // Returns false with a spoken warning for empty text or text that does not match the
        // station pattern.
        if (TextUtils.isEmpty(giveStation) || !RegexTool.IsGiveStationNum(giveStation)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的交件台！", context, false);
            return false;
        }
        return true;
    }

    private boolean onCheckSite(String SiteId) {
        // The station field is checked first, so even a well-formed site ID is rejected while the
        // station field is empty or invalid.
        if (!onCheckGiveStation(etGiveStation.getText().toString().trim())) {
            return false;
        }
        if (TextUtils.isEmpty(SiteId) || !RegexTool.IsValidSiteID(SiteId)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的上一站！", context, false);
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacting only to key-down keeps one Enter press from firing twice. The event is still
        // passed on to the superclass afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (etGiveStation.isFocused()) {
                    String Station = etGiveStation.getText().toString().trim();
                    if (onCheckGiveStation(Station)) {
                        etGiveStation.setText(Station);
                        ListenerTool.focusVoice(context, etSiteNum, true);
                    } else {
                        errorSoundValid();
                    }
                } else if (etSiteNum.isFocused()) {
                    String SiteId = etSiteNum.getText().toString().trim();
                    if (onCheckSite(SiteId)) {
                        setSiteNum(SiteId);
                    } else {
                        errorSoundValid();
                    }
                } else if (etBillNum.isFocused()) {
                    // Enter in the bill field goes through the Add button, so typed bills follow
                    // the same checkAllAndSave path as scans.
                    btnAdd.performClick();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void btStateChanged(int state) {
        // -1 and 0 show red labels and 1 shows a blue one. Any other value leaves the previous
        // label unchanged.
        switch (state) {
        case -1:
            tvBluetoothState.setTextColor(Color.RED);
            tvBluetoothState.setText("已关闭");
            break;
        case 0:
            tvBluetoothState.setTextColor(Color.RED);
            tvBluetoothState.setText("未连接");
            break;
        case 1:
            tvBluetoothState.setTextColor(Color.BLUE);
            tvBluetoothState.setText("已连接");
            break;
        }
    }

    @Override
    public void getBluetoothData(HashMap<String, String> map) {
        // A null map resets the readings: blank dimensions, volume "0" and weight "0.00".
        if (map == null) {
            tvLength.setText("");
            tvWidth.setText("");
            tvHeight.setText("");
            tvVolume.setText("0");
            tvWeight.setText("0.00");
        } else {
            // The weight is shown only in weight mode. In volume mode the field shows "0.00", so
            // checkAllAndSave saves a weight of 0.
            if (cbWeight.isChecked()) {
                tvWeight.setText(map.get("weight")); // 重量

            } else {
                tvWeight.setText("0.00"); // 重量
            }
            tvLength.setText(map.get("length"));
            tvWidth.setText(map.get("width"));
            tvHeight.setText(map.get("height"));
            tvVolume.setText(map.get("volume"));

        }
    }

    public static void launch(Context context) {
        // Entry point for other screens. It only needs a Context and passes no extras.
        context.startActivity(new Intent(context, ScanNoWeightActivity.class));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking clears any weight shown, so a reading taken in weight mode cannot be saved in
        // volume mode. Checking changes nothing until the next scale reading fills the weight
        // field.
        if (!isChecked) {
            this.mWeight = 0;
            tvWeight.setText("0.00");
        }
    }
}
