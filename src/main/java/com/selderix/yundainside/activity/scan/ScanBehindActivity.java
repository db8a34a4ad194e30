/*
 * Records parcels arriving from a previous site: an operator supplies a hand-over desk code, a
 * previous-site ID and a waybill, and each accepted waybill is stored as a scan record and listed
 * on screen. Input arrives from onScanned, the Enter key or the Add button, and all of it funnels
 * into checkAllAndSave, then the duplicate check or onCheckWeight, and finally onSaveScanData.
 * Weight and dimensions are not typed; getBluetoothData fills them from a Bluetooth dynamic scale.
 * The scale is opened first, and the wireless scanner is connected afterwards through handler1 or
 * the scale dialog. scanCount, mWeight and the inherited scanBatchNew and expYD are shared between
 * these steps.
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
import com.selderix.yundainside.util.CRCVerifyUtils;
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
 * 扫描上一站界面
 */
@ContentView(R.layout.activity_scanbehind)
public class ScanBehindActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDel;

    /**
     * The weight and dimension fields are only written by getBluetoothData and read back as text
     * in checkAllAndSave and onSaveScanData.
     */
    @ViewInject(R.id.etWeight)
    private TextView tvWeight;
    @ViewInject(R.id.etGiveStation)
    private EditText etGiveStation;
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    @ViewInject(R.id.etLength)
    private TextView tvLength;
    @ViewInject(R.id.etWidth)
    private TextView tvWidth;
    @ViewInject(R.id.etHeight)
    private TextView tvHeight;
    @ViewInject(R.id.etVolume)
    private TextView tvVolume;


    /**
     * Number of records saved while this screen is open; it goes up on each successful insert and
     * down on each successful delete, and is shown in tvCount.
     */
    private int scanCount = 0;
    /**
     * Weight parsed in checkAllAndSave and written into the record by onSaveScanData; onClearUI
     * resets it to zero.
     */
    private double mWeight = 0.0;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    /**
     * 蓝牙动态秤
     */
    private BluetoothDynamicScaleBll blueTooth;
    /**
     * 扫描数据
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Looks up site records so setSiteNum can show the name for a scanned or typed site ID.
     */
    private CompListBLL compListBLL = new CompListBLL();
    @ViewInject(R.id.tvBlueToothState)
    private TextView tvBluetoothState;

    /**
     * This handler is given to the scale object, and any message it receives starts the wireless
     * scanner connection, so the scanner connects after the scale.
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
        this.setTitle(getString(R.string.TruckWeight_Menu5, Common.loginUser.getUserName()));

        // Set before any saving or duplicate lookup, because both the record and the scanDataBLL
        // queries are keyed by this type.
        CurrentScanType = ScanType.ScanBehind;
        onInitTitlesListView();
        onInitBluetooth();
        // Any edit to the waybill field clears the batch and product type, so values taken from an
        // earlier scanned waybill are not saved with a different one.
        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scanBatchNew = "";
                expYD = "";
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Column order matches CommonBindColumn(billNum, siteNum) in onSaveScanData, and onDeleteData
     * reads the waybill back from index 0.
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title(getString(R.string.ScanAhead_BillNum), 130, 0.0F));
        titles.add(new TitlesListView.Title(getString(R.string.TruckWeight_Start_), 0, 1.0F));
        tlv.setTitles(titles);
    }

    //初始化蓝牙动态秤
    private void onInitBluetooth() {
        // Both settings are strings; only "1" counts as enabled, and the MAC defaults to empty
        // when the scale was never paired.
        String isOpen = Tool.readFromSharedPreferences("Key_DynamicScalesIsOpen", "0");
        String mac = Tool.readFromSharedPreferences("Key_DynamicScalesMac", "");
        if ("1".equals(isOpen)) {
            // Returning here also skips the scanner connection, because connectionRing is only
            // reached through handler1 or the dialog below.
            if (mac.isEmpty()) {
                AndroidCommonUtil.showMessageVoice("请先配对动态蓝牙秤！", context, false);
                return;
            }
            if (null == blueTooth) {
                blueTooth = new BluetoothDynamicScaleBll(this, handler1);
            }
            showCommProgressDialog("动态蓝牙秤连接中...");
            blueTooth.open();
        } else {
            // With the scale disabled, the positive button leaves for the pairing screen and
            // closes this one, and the negative button carries on without a scale.
            CommonDialog.getDefault(context, R.string.Tips_Dynamic_Is_Close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        DynamicScalesMatchActivity.launch(ScanBehindActivity.this);
                        finish();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // The scanner is connected directly here because no scale exists to
                        // trigger handler1.
                        CommonDialog.dialog.dismiss();
                        connectionRing();
                    }
                }
            });
        }
    }

    //连接蓝牙扫描仪
    public void connectionRing() {
        // Same pattern as the scale: the scanner is only opened when its switch is "1" and a MAC
        // is stored, and the existing ringBll is reused.
        String isOpen = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");
        String mac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");

        if ("1".equals(isOpen)) {
            if (TextUtils.isEmpty(mac)) {
                AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！", context, false);
                return;
            }
            if (null == ringBll) {
                ringBll = new BluetoothRingBll(this);
            }
            showCommProgressDialog("无线扫描仪连接中...");
            ringBll.open();
        }
    }

    //界面已销毁，关闭动态蓝牙秤
    @Override
    protected void onDestroy() {
        // Only the scale is closed here; blueTooth is null when the scale switch was off or no MAC
        // was stored.
        super.onDestroy();

        if (null != blueTooth) {
            blueTooth.close();
        }
        dismissCommonProgressDialog();
    }

    @Override
    public void sendBluetoothData() {
        // Does nothing when no scale object was created, so requests are only sent once
        // onInitBluetooth has built one.
        if (null != blueTooth) {
            blueTooth.writeData(CRCVerifyUtils.ReqToBytes("02"));
        }
    }

    @Override
    @OnClick({R.id.btnBack, R.id.btnAdd, R.id.btnDelete})
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnAdd) {
            checkAllAndSave();
        } else if (v == btnDel) {
            onDeleteData();//删除行
        }
    }

    @Override
    public void onScanned(String code) {
        // Codes are tested in a fixed order: desk code, then site ID, then waybill. A desk code
        // resets the site, waybill and site name so the next scan starts a new group.
        if (RegexTool.IsGiveStationNum(code) && onCheckGiveStation(code)) {
            etGiveStation.setText(code);
            etSiteNum.setText("");
            etBillNum.setText("");
            tvSiteName.setText("");
            ListenerTool.focusVoice(context, etSiteNum, true);
        } else if (RegexTool.IsValidSiteID(code) && onCheckSite(code)) {
            etBillNum.setText("");
            setSiteNum(code);
        } else if (RegexTool.IsValidWaybill(code)) {
            initExpYDandBatch(etBillNum, code);
            checkAllAndSave();
        }
    }

    //扫描进行检验
    private void checkAllAndSave() {
        // Checks run from the outside in: desk code and site (both inside onCheckSite), then the
        // waybill, and only then the weight.
        String billNum = etBillNum.getText().toString().trim();
        if (!onCheckSite(etSiteNum.getText().toString().trim())) {
            return;
        }
        if (!onCheckBillNumNew(billNum)) {
            return;
        }
        String weight = tvWeight.getText().toString().trim();
        // An empty weight field becomes 0, which onCheckWeight rejects; "12.5" becomes 12.5.
        mWeight = weight.isEmpty() ? 0 : Double.parseDouble(weight);

        // A waybill already stored for this scan type never reaches the weight check, so it is not
        // saved a second time; the operator may only delete the old record.
        if (scanDataBLL.isScanned(CurrentScanType, billNum)) {
            onCheckBillIsScanned(billNum);
        } else {
            onCheckWeight(mWeight);
        }
    }

    /**
     * 保存扫描数据
     */
    @Override
    public void onSaveScanData() {
        //列表达到上传条数上限时删除最后一条记录
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        // Keeps the list at the limit: with the default 30 and 30 rows shown, the row at index 29
        // is removed before the new row is added, so 30 rows remain. Only the on-screen row goes;
        // the stored record stays.
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }

        String siteNum = etSiteNum.getText().toString().trim();
        String billNum = etBillNum.getText().toString().trim();

        String _LENGTH = tvLength.getText().toString().trim();
        String _WIDTH = tvWidth.getText().toString().trim();
        String _HEIGHT = tvHeight.getText().toString().trim();
        // Empty dimension fields are saved as 0.
        int length = Integer.valueOf(TextUtils.isEmpty(_LENGTH) ? "0" : _LENGTH);
        int width = Integer.valueOf(TextUtils.isEmpty(_WIDTH) ? "0" : _WIDTH);
        int height = Integer.valueOf(TextUtils.isEmpty(_HEIGHT) ? "0" : _HEIGHT);

        ScanDataDbModel scanData = new ScanDataDbModel();
        scanData.setScanType(CurrentScanType);
        scanData.setScanSite(Common.loginUser.getSiteID());
        scanData.setScanUser(Common.loginUser.getUserID());
        scanData.setWORKGRP(Common.loginUser.getGroupID());
        scanData.setWORKPOS(Common.loginUser.getJobPosition());
        scanData.setScanTime(DateUtil.getDateTime(new Date()));
        scanData.setProdType(expYD);                       //产品类别
        scanData.setWeight(mWeight);                       //重量
        scanData.setSignComments(etGiveStation.getText().toString().trim());
        scanData.setLength(length);                        //长度
        scanData.setWidth(width);                          //宽度
        scanData.setHeight(height);                        //高度
        scanData.setVolume(tvVolume.getText().toString().trim());//体积
        scanData.setPriorSiteID(siteNum);                  //上一站
        scanData.setScanHawb(billNum);                     //运单号
        scanData.setScanBatch(scanBatchNew);               //批次
        // The screen changes only after a successful insert; on failure the fields keep their
        // values so the operator can retry.
        boolean isSuccess = scanDataBLL.insert(scanData);
        if (isSuccess) {
            playScanSound();
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(billNum, siteNum));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * 清空界面
     */
    @Override
    public void onClearUI() {
        // Desk code and site are kept, so following waybills are recorded against the same
        // previous site; the weight field is left for the next scale reading.
        etBillNum.setText("");
        etBillNum.requestFocus();//设置光标在运单号输入框中
        mWeight = 0.00;
    }

    /**
     * 删除数据
     */
    @Override
    public void onDeleteData() {
        //1、判断是否选中要删除的数据
        final int position = tlv.getChoicePostion();
        // -1 means no row is selected.
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        // Index 0 holds the waybill, as added in onSaveScanData, and delete needs it together with
        // the scan type.
        CommonBindColumn cbc = (CommonBindColumn) tlv.getItemAtPosition(position);
        final String hawb = cbc.getAtIndex(0);

        //2、提示是否删除
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    //3、删除记录
                    boolean isSuccess = scanDataBLL.delete(CurrentScanType, hawb);
                    if (isSuccess) {//4、刷新ListView数据
                        if (position != -1){
                            tlv.remove(position);
                        }
                        // The counter is lowered only after the database delete succeeds, so it
                        // matches the stored records.
                        tvCount.setText(String.valueOf(--scanCount));
                    } else {//删除失败
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    //不删除
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 判断重量是否超过阈值
     *
     * @param weight：待检测重量
     */
    public void onCheckWeight(Double weight) {
        // Zero or a negative weight, for example from an empty field or the "0.00" reset in
        // getBluetoothData, is never saved; focus goes back to the waybill for a rescan.
        if (weight <= 0) {
            ListenerTool.focusVoice(context, etBillNum, false);
            AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
        } else if (weight > Common.WeightThresholdValue) {
            ListenerTool.focusVoice(context, etBillNum, false);
            CommonDialog.getDefault(context, getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        onSaveScanData();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        etBillNum.setText("");
                        etBillNum.requestFocus();
                    }
                }
            });
        } else {
            //播放提示音
            successSound();
            Tool.setVibrate(context);
            onSaveScanData();
        }
    }

    /**
     * 判断该运单号是否已经扫描过
     * @param hawb ：所扫描的运单号
     */
    private void onCheckBillIsScanned(final String hawb) {
        //播放错误警告音，不震动
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        // Finds the row by matching column 0 to the waybill; the counter drops
                        // only when such a row was on screen, although the stored record is
                        // deleted either way.
                        int position = tlv.remove(hawb, 0);
                        if (position != -1) tvCount.setText(""+(--scanCount));
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }
            }
        });
    }

    // 设置上一站 并查询出站点名称
    private void setSiteNum(String siteNum){
        // The site must exist in the local site list; otherwise the field is selected so the
        // operator can type over it, and the old site name stays.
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

    // 检查交件台是否有效
    private boolean onCheckGiveStation(String giveStation) {
        if (TextUtils.isEmpty(giveStation) || !RegexTool.IsGiveStationNum(giveStation)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的交件台！", context, false);
            return false;
        }
        return true;
    }

    // 检查上一站是否有效
    private boolean onCheckSite(String site) {
        // A site is accepted only after the desk code field holds a valid code, which makes the
        // desk code the first step of every save.
        if (!onCheckGiveStation(etGiveStation.getText().toString().trim())){
            return false;
        }
        if (TextUtils.isEmpty(site) || !RegexTool.IsValidSiteID(site)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的上一站！", context, false);
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter moves the operator through the fields: a valid desk code moves focus to the site,
        // a valid site shows its name and moves to the waybill, and on the waybill it acts as the
        // Add button.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (etGiveStation.isFocused()) {
                    String giveStation = etGiveStation.getText().toString().trim();
                    if (onCheckGiveStation(giveStation)) {
                        etGiveStation.setText(giveStation);
                        ListenerTool.focusVoice(context, etSiteNum, true);
                    } else {
                        errorSoundValid();
                    }
                } else if (etSiteNum.isFocused()) {
                    String siteNum = etSiteNum.getText().toString().trim();
                    if (onCheckSite(siteNum)){
                        setSiteNum(siteNum);
                    } else {
                        errorSoundValid();
                    }
                } else if (etBillNum.isFocused()) {
                    // Goes through onClick, so it runs the same checkAllAndSave path as pressing
                    // Add.
                    btnAdd.performClick();
                }
            }
        }
        // The event is always passed on, including Enter keys handled above.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void btStateChanged(int state) {
        // -1 means off and 0 means not connected, both shown in red; 1 means connected, in blue.
        // Any other value leaves the label unchanged.
        switch (state){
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
    public void getBluetoothData(HashMap<String, String> dataMap) {
        // A null map clears the dimensions and sets weight to "0.00", which checkAllAndSave parses
        // to 0 and onCheckWeight then refuses.
        if (null == dataMap) {//没有数据
            tvLength.setText("");
            tvWidth.setText("");
            tvHeight.setText("");
            tvVolume.setText("0");
            tvWeight.setText("0.00");
        } else {
            tvLength.setText(dataMap.get("length"));
            tvWidth.setText(dataMap.get("width"));
            tvHeight.setText(dataMap.get("height"));
            tvVolume.setText(dataMap.get("volume"));
            tvWeight.setText(dataMap.get("weight"));
        }
    }

    /**
     * Opens this screen from any Context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ScanBehindActivity.class));
    }
}
