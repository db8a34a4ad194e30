/*
 * Runs a scan screen that records special parts. A section number, a platform number and a waybill
 * are checked, then paired with a weight read from a Bluetooth scale and an optional photo, and
 * stored as one ScanDataDbModel row. Input arrives through onScanned, the Enter key or the add
 * button, and all three paths end in checkAllAndSave. That method runs onCheckAll, then either
 * offers to delete an already stored waybill or goes on to the weight check and onSaveScanData.
 * mWeight and photoPath are filled during validation and photo capture, and onClearUI resets them
 * after each save.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.activity.setting.MatchBluetoothActivity;
import com.selderix.yundainside.bll.BluetoothBll2;
import com.selderix.yundainside.bll.BluetoothRingBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.Files;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.ExButton;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 特殊件扫描
 */
@ContentView(R.layout.activity_special_shaped_parts_scan)
public class SpecialShapedPartsScanActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;
    @ViewInject(R.id.etGiveStation)
    private EditText etGiveStation;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnAdd)
    private ExButton btnAdd;
    @ViewInject(R.id.btnDelete)
    private ExButton btnDelete;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.weight)
    private TextView weigh;
    /**
     * Handed to the scale connection and parsed by onCheckAll into mWeight, so an empty text
     * counts as a weight of zero.
     */
    @ViewInject(R.id.weight)
    private TextView weight;
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    @ViewInject(R.id.btnPhoto)
    private Button btnPhoto;
    @ViewInject(R.id.cb_photo)
    private CheckBox cbPhoto;

    /**
     * Stores scan rows; isScanned, insert and delete are all keyed by CurrentScanType plus the
     * waybill.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Session counter shown in tvCount; it changes only after a successful insert or delete, so it
     * can differ from the list size once the list is trimmed.
     */
    private int scanCount;
    // 保存以前的区域号，对于输入2位的去重
    private String oldSelectionNumber = "";
    /**
     * Set in onCheckAll from the weight text, read by onCheckWeight and onSaveScanData, and reset
     * to 0.0 by onClearUI.
     */
    private Double mWeight = 0.0;
    private TakePhoto takePhoto;
    /**
     * Set by takeSuccess; cleared when cb_photo is toggled and after each save, and required to be
     * non-empty while cb_photo is checked.
     */
    private String photoPath;

    private BluetoothBll2 blueTooth;
    /**
     * Handed to the scale connection; any message it receives starts the ring scanner connection,
     * so the ring connects after the scale path has run.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 连接蓝牙
            connectionRing();
        }
    };
    protected BluetoothRingBll ringBll;
    /**
     * Saved as WORKPOS on every row this screen inserts.
     */
    private String UDF_01 = "YXJ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creates the photo helper and lets it restore saved state before super.onCreate;
        // takePhoto() later uses the field directly and relies on this call having created it.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.specialPartTitle, Common.loginUser.getUserName()));
        // Every isScanned, insert and delete call on this screen is filtered by this scan type.
        CurrentScanType = ScanType.SpecialPart;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Forwards state to the photo helper so a capture in progress survives recreation.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forward the camera result never reaches takeSuccess, and photoPath stays
        // empty.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Each connection is closed only if it was created, because both are created lazily and
        // only when their settings allow.
        if (blueTooth != null) {
            blueTooth.close();
        }
        if (ringBll != null) {
            ringBll.close();
        }
        this.handler1 = null;
        this.takePhoto = null;
        super.onDestroy();
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        // The section field takes focus first, matching the section, then platform, then waybill
        // order used by the Enter key.
        ListenerTool.focusNoVoice(context, etSectionNumber);
////////////////////////////// 地磅 ///////////////////////////////////
        onInitBluetooth();
////////////////////////////// 地磅 ///////////////////////////////////
        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit to the waybill text clears scanBatchNew and expYD, which are saved as the
            // row's batch and product type.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String selectionNumber = etSectionNumber.getText().toString().trim();
                // A section number is checked as soon as two characters are present; a
                // one-character number is checked from onScanned or on Enter instead.
                if (selectionNumber.length() == 2) {
                    selection(selectionNumber);
                }
            }
        });
        cbCheckSection.setOnCheckedChangeListener(this);
        cbPhoto.setOnCheckedChangeListener(this);
    }

    /**
     * The column order must match CommonBindColumn rows (waybill, platform, weight), because index
     * 0 is read as the waybill when deleting. The waybill column is fixed at width 150, and the
     * other two split the rest equally.
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> data = new LinkedList<>();
        data.add(new TitlesListView.Title(getString(R.string.Disboard_OrderNum), 150, 0f));
        data.add(new TitlesListView.Title(getString(R.string.platformNumber_title), 0, 1f));
        data.add(new TitlesListView.Title(getString(R.string.TruckWeight_Weight_), 0, 1f));
        tlv.setTitles(data);
    }

    /**
     * Passes the new and previous section numbers to selectionNumChange. If the change is
     * accepted, the new value is remembered; otherwise the field is set back to the previous
     * value.
     */
    public void selection(final String selectionNumber) {
        selectionNumChange(selectionNumber, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNumber;
            }

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    /**
     * The four buttons are bound by annotation, and the handler tells them apart by view identity.
     */
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack, R.id.btnPhoto})
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            checkAllAndSave();
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnBack) {
            backPressDialog();
        } else if (v == btnPhoto) {
            takePhoto();
        }
    }

    @Override
    public void onScanned(String code) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        // The section pattern is tried first, and only while cb_checkSection is checked, so a code
        // matching both the section and platform patterns fills the section field in that state.
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(code)) {
            etSectionNumber.setText(code);
            // setText already fires the watcher for two-character codes; one-character codes need
            // this explicit call.
            if (code.length() == 1) {
                selection(code);
            }
        } else if (RegexTool.IsGiveStationNum(code)) {
            Tool.setVibrate(context);
            etGiveStation.setText(code);
            // After a platform scan, focus moves to the waybill field with a voice cue.
            ListenerTool.focusVoice(context, etBillNum, true);
        } else if (RegexTool.IsValidWaybill(code)) {
            // A valid waybill saves at once, with no Enter or button press needed.
            initExpYDandBatch(etBillNum, code);
            checkAllAndSave();
        } else {
            errorSoundValid();
        }
    }

    /**
     * 对checkBox选择后的逻辑处理
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Enabling or disabling the section field also moves focus to the first field that is
            // still active.
            case R.id.cb_checkSection:
                if (isChecked) {
                    etSectionNumber.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etSectionNumber.setEnabled(false);
                    etSectionNumber.setFocusableInTouchMode(false);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(context, etGiveStation);
                }
                // Clearing the text and oldSelectionNumber means the next section number is not
                // compared against one entered before the toggle. The empty text has length 0, so
                // the watcher does not call selection.
                etSectionNumber.setText("");
                oldSelectionNumber = "";
                break;
            case R.id.cb_photo:
                // photoPath is cleared on either toggle, so a photo taken earlier is never
                // attached to a later row.
                btnPhoto.setEnabled(false);
                photoPath = "";
                if (isChecked) {
                    btnPhoto.setEnabled(true);
                }
                break;
        }
    }

    /**
     * 初始化蓝牙
     */
    private void onInitBluetooth() {
        // A flag value of "1" means the scale is enabled; any other stored value, including the
        // default "0", shows the dialog instead.
        String bluetoothIsSuccess = Tool.readFromSharedPreferences("Key_BluetoothIsOpen", "0");
        String mac = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
        if (!"1".equals(bluetoothIsSuccess)) {
            CommonDialog.getDefault(context, R.string.Tips_BlueTooth_Is_Close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Positive opens the pairing screen and closes this one.
                        MatchBluetoothActivity.launch(context);
                        SpecialShapedPartsScanActivity.this.finish();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        CommonDialog.dialog.dismiss();
                        // The scale handler never fires on this path, so the ring scanner is
                        // connected directly.
                        connectionRing();
                    }
                }
            });
        } else {
            // With no paired address, neither the scale nor the ring scanner is connected.
            if (mac.isEmpty()) {
                AndroidCommonUtil.showMessageVoice("请先配对蓝牙电子秤！", context, false);
                return;
            }
            // The connection object is created only once and reused on later calls.
            if (blueTooth == null) {
                blueTooth = new BluetoothBll2(this, this.weight, handler1);
            }
            showCommProgressDialog("蓝牙秤连接中...");
            blueTooth.open();
        }
    }

    /**
     * 连接无线扫描仪
     */
    public void connectionRing() {
        String bluetoothIsSuccess = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");
        String mac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
        if ("1".equals(bluetoothIsSuccess)) {
            // TextUtils.isEmpty also treats a null address as missing.
            if (!TextUtils.isEmpty(mac)) {
                if (ringBll == null) {
                    ringBll = new BluetoothRingBll(this);
                }
                showCommProgressDialog("无线扫描仪连接中...");
                ringBll.open();
            } else {
                AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！", context, false);
            }
        }
    }

    /**
     * 保存数据
     */
    public void checkAllAndSave() {
        String giveStation = etGiveStation.getText().toString().trim();
        String sectionNum = etSectionNumber.getText().toString().trim();
        String billNum = etBillNum.getText().toString().trim();
        if (!onCheckAll(sectionNum, giveStation, billNum))
            return;
        // Reads the same trimmed text as billNum.
        String hawb = etBillNum.getText().toString().trim();
        // A waybill already stored under this scan type goes to the delete offer and is never
        // saved twice.
        if (scanDataBLL.isScanned(CurrentScanType, hawb)) {
            onCheckBillIsScanned(hawb);
        } else {
            onCheckWeight(mWeight);
        }
    }

    private void onCheckWeight(Double weight) {
        // A weight of zero or below blocks the save; with no scale reading, mWeight is 0 and ends
        // here.
        if (weight <= 0) {
            ListenerTool.focusVoice(context, etBillNum,false);
            AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
            return;
        }
        // Only weights strictly above the threshold ask for confirmation; a weight equal to the
        // threshold saves directly.
        if (weight > Common.WeightThresholdValue) {
            ListenerTool.focusVoice(context, etBillNum,false);
            CommonDialog.getDefault(context, getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {    // 确定
                        // The save is posted 10 ms later rather than run inside the dialog click
                        // callback.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onSaveScanData();
                            }
                        }, 10);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {   // 取消
                        etBillNum.setText("");
                        etBillNum.requestFocus();
                    }
                }
            });
            return;
        }
        onSaveScanData();
    }

    /**
     * 检验各个输入的情况
     *
     * @param sectionNum   区域号
     * @param giveStation  月台号
     * @param billNum      单号
     * @return 都符合正则表达式就返回true
     */
    private boolean onCheckAll(String sectionNum, String giveStation, String billNum) {
        // Checks run in a fixed order; the first failure focuses its field, plays a cue and
        // returns false, so later checks are skipped.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum,false);
            return false;
        }
        if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(sectionNum)) {
            ListenerTool.focusVoice(this, etSectionNumber,false);
            AndroidCommonUtil.showMessageVoice(R.string.toast_areaNum, context, false);
            return false;
        }
        if (!RegexTool.IsGiveStationNum(giveStation)) {
            ListenerTool.focusVoice(this, etGiveStation,false);
            AndroidCommonUtil.showMessageVoice("无效的月台号", context, false);
            return false;
        }
        if (cbPhoto.isChecked() && TextUtils.isEmpty(photoPath)) {
            AndroidCommonUtil.showMessageVoice("请拍照", context, false);
            return false;
        }
        // Parsing happens here as a side effect: "12.5" gives mWeight 12.5, and "" gives 0.
        String strWeight = weight.getText().toString().trim();
        mWeight = strWeight.isEmpty() ? 0 : Double.parseDouble(strWeight);
        if (!onCheckBillNumNew(billNum)) {
            return false;
        }
        return true;
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The photo file name includes the current time in milliseconds. mkdir creates only the
        // last directory level of the path.
        String photoPath = Files.specialPartPhotoFile;
        String photoName = "specialPart_" + System.currentTimeMillis() + ".jpg";
        File file = new File(photoPath);
        if (!file.exists()) {
            file.mkdir();
        }
        Uri imageUri = Uri.fromFile(new File(photoPath, photoName));
        // Compression caps the photo at 200 * 1024 = 204800 bytes and 1200 pixels.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(200 * 1024).setMaxPixel(1200).create();
        takePhoto.onEnableCompress(config, true);          // 设置为需要压缩
        // The stored path arrives later through takeSuccess, not as a return value.
        takePhoto.onPickFromCapture(imageUri);
    }

    /**
     * Created once. Cancel and failure leave photoPath unchanged, so a missing photo is caught by
     * onCheckAll.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, new TakePhoto.TakeResultListener() {
                @Override
                public void takeSuccess(String photoPath) {
                    SpecialShapedPartsScanActivity.this.photoPath = photoPath;
                }

                @Override
                public void takeCancel() {

                }

                @Override
                public void takeFail(String msg) {

                }
            });
        }
        return takePhoto;
    }

    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming deletes the stored row instead of saving again, so a second scan of
                // the same waybill removes it.
                if (which == DialogInterface.BUTTON_POSITIVE) {    // 确定
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        // 删除界面显示的
                        if (tlv.remove(hawb, 0) != -1) {
                            tvCount.setText((--scanCount) + "");
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Cancelling clears the waybill so the next scan starts clean.
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }
            }
        });
    }

    @Override
    public void onSaveScanData() {
        // With the default "30", a list already holding 30 rows loses the row at its last position
        // before the new one is added, keeping at most 30.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String hawb = etBillNum.getText().toString().trim();      // 运单号
        // The section number goes into Udf_04 and the platform into SignComments.
        String selectNumber = "" + etSectionNumber.getText().toString().trim();   //区域号
        String yuetai = etGiveStation.getText().toString().trim();    //月台号
        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setProdType(expYD);
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
        scanDataDbModel.setScanHawb(hawb);
        scanDataDbModel.setScanBatch(scanBatchNew);
        scanDataDbModel.setSignComments(yuetai);
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataDbModel.setWORKPOS(UDF_01);
        scanDataDbModel.setUdf_04(selectNumber);
        scanDataDbModel.setWeight(mWeight);
        // A row without a photo has no path and no upload status set.
        if (!TextUtils.isEmpty(photoPath)) {
            scanDataDbModel.setPhotoFullPath(photoPath);
            scanDataDbModel.setImageUploadStatus(0);
        }
        if (scanDataBLL.insert(scanDataDbModel)) {
            playScanSoundAndVibrage(hawb);
            tvCount.setText((++scanCount) + "");
            etBillNum.setText("");
            // The weight column shows mWeight as text; for example, 12.5 becomes "12.5".
            tlv.addRecord(new CommonBindColumn(hawb, yuetai, mWeight + ""));
            // Section and platform values stay for the next waybill, while weight and photo are
            // reset.
            onClearUI();
        } else {
            // On failure the fields are left as they are so the same input can be retried.
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
        // The next waybill must get a fresh weight parse and a new photo.
        mWeight = 0.0;
        photoPath = "";
    }

    @Override
    public void onDeleteData() {
        final int position = tlv.getChoicePostion();
        // A position of -1 means no row is selected.
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        } else {
            CommonBindColumn commonBindColumn = (CommonBindColumn) tlv.getItemAtPosition(position);
            // The waybill is read from column 0, which is the key used for deletion in storage.
            final String hawb = commonBindColumn.getAtIndex(0);
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {    // 确定
                        boolean ok = scanDataBLL.delete(CurrentScanType, hawb);
                        if (ok) {
                            if (position != -1) {
                                tlv.remove(position);
                            }
                            // The count drops only after the stored row has been deleted.
                            tvCount.setText((--scanCount) + "");
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {   // 取消
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Only key-down Enter events are handled; other keys, and Enter in other fields,
                // go to the default dispatch.
                case KeyEvent.KEYCODE_ENTER:
                    if (etSectionNumber.isFocused()) {
                        String selectNumber = etSectionNumber.getText().toString().trim();
                        if (!RegexTool.isSectionNum(selectNumber)) {
                            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                        } else {
                            // One-character section numbers are checked here; two-character ones
                            // were already checked by the watcher.
                            if (selectNumber.length() == 1) {
                                selection(selectNumber);
                            }
                            // This branch breaks out of the switch and still calls the default
                            // dispatch, unlike the platform and waybill branches.
                            ListenerTool.focusNoVoice(context, etGiveStation);
                        }
                    } else if (etGiveStation.isFocused()) {
                        if (RegexTool.IsGiveStationNum(etGiveStation.getText().toString().trim()))
                            ListenerTool.focusNoVoice(context, etBillNum);
                        else
                            errorSoundValid();
                        // The event is consumed whether or not the platform number is valid.
                        return true;
                    } else if (etBillNum.isFocused()) {
                        // Enter in the waybill field behaves like the add button and runs
                        // checkAllAndSave.
                        btnAdd.performClick();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts this screen from any context that can start activities.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SpecialShapedPartsScanActivity.class));
    }
}
