/*
 * Runs one scanning screen where the operator enters a give-station code, then a next-site code,
 * then a waybill number, and saves each waybill with the size and weight read from a Bluetooth
 * dynamic scale into the local scan database. Codes arrive from the scanner through onScanned or
 * from the Enter key in dispatchKeyEvent, and both lead to checkAllAndSave. That method validates
 * the fields in order, stops at a duplicate waybill or a bad weight, and otherwise calls
 * onSaveScanData, which inserts the record and adds a list row. In onCreate the scale connects
 * first, and the ring scanner connects only after handler1 receives a message.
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

@ContentView(R.layout.activity_scanahead)
public class ScanAheadActivity extends BaseScanActivity implements View.OnClickListener {
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.etGiveStation)
    private EditText etGiveStation;
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.etLength)
    private TextView tvLength;
    @ViewInject(R.id.etWidth)
    private TextView tvWidth;
    @ViewInject(R.id.etHeight)
    private TextView tvHeight;
    @ViewInject(R.id.etVolume)
    private TextView tvVolume;
    @ViewInject(R.id.etWeight)
    private TextView tvWeight;

    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDel;
    @ViewInject(R.id.tvBlueToothState)
    private TextView tvBluetoothState;

    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    /**
     * Created only when the dynamic scale is switched on and has a stored MAC, so every use of it
     * checks for null first.
     */
    private BluetoothDynamicScaleBll blueTooth;

    /**
     * Number of records saved on this screen and shown in tvCount; each successful delete lowers
     * it by one.
     */
    private int scanCount = 0;
    /**
     * Weight parsed in checkAllAndSave and read again by onSaveScanData, possibly after a confirm
     * dialog; onClearUI resets it to 0.
     */
    private double mWeight = 0d;

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    private CompListBLL compListBLL = new CompListBLL();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.setTitle(getString(R.string.TruckWeight_Menu4, Common.loginUser.getUserName()));

        // The scan type is set before any scan or database call, because the duplicate check,
        // insert and delete all use CurrentScanType as their key.
        CurrentScanType = ScanType.ScanAhead;
        onInitTitlesListView();

        onInitBluetooth();

        // Any edit to the waybill text clears the batch and product-type values, so values derived
        // for one waybill are not saved with another.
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

    private void onInitTitlesListView() { // 初始化扫描列表
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        // The waybill column has a fixed width of 130 and weight 0; the next-site column takes the
        // remaining width with weight 1.
        titles.add(new TitlesListView.Title(getString(R.string.ScanAhead_BillNum), 130, 0f));
        titles.add(new TitlesListView.Title(getString(R.string.ScanAhead_NextSite_), 0, 1f));
        tlv.setTitles(titles);
    }

    /**
     * Connects the dynamic scale when its setting is "1". If the scale is on but no MAC is stored,
     * the method returns with a voice prompt and does not connect the ring scanner either.
     */
    private void onInitBluetooth() {
        // 1.判断动态秤是否开启
        String dynamicIsOpen = Tool.readFromSharedPreferences("Key_DynamicScalesIsOpen", "0");
        String dynamicMac = Tool.readFromSharedPreferences("Key_DynamicScalesMac", "");

        if ("1".equals(dynamicIsOpen)) {
            if (dynamicMac.isEmpty()) {
                AndroidCommonUtil.showMessageVoice("请先配对动态蓝牙秤！", context, false);
                return;
            }
            // The scale object is created once and reused if this method runs again.
            if (blueTooth == null) {
                blueTooth = new BluetoothDynamicScaleBll(this, handler1);
            }

            showCommProgressDialog("动态蓝牙秤连接中...");
            blueTooth.open();

        } else {
            // When the scale is off, the positive button leaves for the pairing screen and closes
            // this one, while the negative button carries on without a scale and connects the ring
            // scanner directly.
            CommonDialog.getDefault(context, R.string.Tips_Dynamic_Is_Close, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        DynamicScalesMatchActivity.launch(ScanAheadActivity.this);
                        finish();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        CommonDialog.dialog.dismiss();

                        connectionRing();
                    }
                }
            });
        }


    }

    /**
     * Created as a field on the UI thread, so handleMessage runs on that thread. Any message from
     * the scale object starts the ring-scanner connection, whatever its content.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            connectionRing();
        }
    };

    /**
     * Connects the ring scanner only when its setting is "1" and a MAC is stored. The scanner
     * object is created once and reused.
     */
    public void connectionRing() {
        String BluetoothIsOpen = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");
        String m_BluetoothMac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");//蓝牙
        if ("1".equals(BluetoothIsOpen)) {
            if (TextUtils.isEmpty(m_BluetoothMac)) {
                AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！", context, false);
                return;
            }
            if (ringBll == null) {
                ringBll = new BluetoothRingBll(this);
            }
            showCommProgressDialog("无线扫描仪连接中...");
            ringBll.open();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the scale is closed here, and only if it was created.
        if (blueTooth != null)
            blueTooth.close();

        dismissCommonProgressDialog();
    }

    @Override
    public void sendBluetoothData() {
        // Sends a request frame built by CRCVerifyUtils.ReqToBytes from the command code; if no
        // scale was created, nothing is sent.
        if (blueTooth != null)
            blueTooth.writeData(CRCVerifyUtils.ReqToBytes("03"));
    }

    @OnClick({R.id.btnBack, R.id.btnAdd, R.id.btnDelete})
    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            this.finish();
        } else if (v == btnAdd) {
            checkAllAndSave();
        } else if (v == btnDel) {
            onDeleteData();
        }
    }

    @Override
    public void onScanned(String barcode) {
        // 1.判断交件台
        if (RegexTool.IsGiveStationNum(barcode) && onCheckGiveStation(barcode)) {
            // A new give station clears the site, waybill and site name, so the fields after it
            // always belong to the current station.
            etGiveStation.setText(barcode);
            etSiteNum.setText("");
            etBillNum.setText("");
            tvSiteName.setText("");
            ListenerTool.focusVoice(context, etSiteNum, true);
        } else if (RegexTool.IsValidSiteID(barcode) && onCheckSite(barcode)) { // 2.判断下一站
            etBillNum.setText("");
            setSiteNum(barcode);
        } else if (RegexTool.IsValidWaybill(barcode)) { // 3.判断是否是运单号
            // A waybill scan saves at once, with no button press.
            initExpYDandBatch(etBillNum, barcode);

            checkAllAndSave();
        }
    }


    /**
     * 检查所有的扫描数据、并保存
     */
    private void checkAllAndSave() {
        final String hawb = etBillNum.getText().toString().trim();
        // onCheckSite also checks the give station, so a failure here can report either a bad
        // station or a bad site.
        if (!onCheckSite(etSiteNum.getText().toString().trim()))
            return;
        if (!onCheckBillNumNew(hawb))
            return;

        String strWeight = tvWeight.getText().toString().trim();
        // An empty weight becomes 0, which onCheckWeight then rejects; the scale reset in
        // getBluetoothData writes "0.00", which is also rejected.
        mWeight = strWeight.isEmpty() ? 0d : Double.parseDouble(strWeight);

        // The duplicate check comes before the weight check, so a repeated waybill never reaches
        // onCheckWeight or the save.
        if (scanDataBLL.isScanned(CurrentScanType, hawb)) {// 检查是否是已经扫描过的条码
            onCheckBillIsScanned(hawb);
        } else {
            onCheckWeight(mWeight);
        }
    }

    //保存数据到本地数据库
    @Override
    public void onSaveScanData() {
        // The row limit comes from the "autoUploadNumber" setting, default 30. With the default
        // and 30 rows shown, the row at index 29 is removed before the new one is added, so the
        // list stays at 30 rows.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        int count = tlv.getCount();
        if (count >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);// 列表超过规定条数删除最后一行数据
        }

        final String nextSiteId = etSiteNum.getText().toString().trim();
        final String hawb = etBillNum.getText().toString().trim();
        String length = tvLength.getText().toString().trim();
        String width = tvWidth.getText().toString().trim();
        String height = tvHeight.getText().toString().trim();
        // An empty size field is stored as 0; for example, if the scale sent no height, "" becomes
        // 0.
        int intlength = Integer.valueOf(TextUtils.isEmpty(length) ? "0" : length);
        int intwidth = Integer.valueOf(TextUtils.isEmpty(width) ? "0" : width);
        int intheight = Integer.valueOf(TextUtils.isEmpty(height) ? "0" : height);
        //插入新记录到数据库
        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataDbModel.setWORKPOS(Common.loginUser.getJobPosition());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
        // expYD and scanBatchNew come from the base class. The waybill TextWatcher clears both
        // whenever the waybill text changes.
        scanDataDbModel.setProdType(expYD);
        scanDataDbModel.setWeight(mWeight);
        // The give-station code is stored in the sign-comments column.
        scanDataDbModel.setSignComments(etGiveStation.getText().toString().trim());
        scanDataDbModel.setLength(intlength);
        scanDataDbModel.setWidth(intwidth);
        scanDataDbModel.setHeight(intheight);
        scanDataDbModel.setVolume(tvVolume.getText().toString().trim());
        scanDataDbModel.setNextSiteID(nextSiteId);
        scanDataDbModel.setScanHawb(hawb);
        scanDataDbModel.setScanBatch(scanBatchNew);

        // The count, list row and field reset change only when the insert succeeds; on failure the
        // waybill stays on screen so it can be tried again.
        if (scanDataBLL.insert(scanDataDbModel)) {
            playScanSound();
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(hawb, nextSiteId));
            onClearUI();
        }else{
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * 恢复UI界面到扫描之前
     */
    @Override
    public void onClearUI() {
        // Only the waybill field is cleared. The give station, site and scale readings stay, so
        // the next waybill reuses them.
        etBillNum.setText("");
        etBillNum.requestFocus();
        mWeight = 0d;
    }

    @Override
    public void onDeleteData() {
        // -1 means no row is selected. The upper bound check also guards against a stale selection
        // after rows are removed.
        final int position = tlv.getChoicePostion(); // 删除选中的行
        if (position != -1 && position < tlv.getCount()) {
            // Column 0 of each row holds the waybill number, which is the delete key used together
            // with the scan type.
            final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (scanDataBLL.delete(CurrentScanType, hawb)) {
                            if (position != -1)
                                tlv.remove(position);
                            tvCount.setText(String.valueOf(--scanCount));
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }

                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }

    // 提示重量超出者的规则
    public void onCheckWeight(Double weight) {
        // Zero or negative weight blocks the save with a prompt. Weight above
        // Common.WeightThresholdValue saves only after confirmation. Any other weight saves at
        // once with a sound and vibration.
        if (weight <= 0d) {
            ListenerTool.focusVoice(context, etBillNum, false);
            AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
        } else if (weight > Common.WeightThresholdValue) {
            ListenerTool.focusVoice(context, etBillNum, false);
            CommonDialog.getDefault(context, getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                onSaveScanData();
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // Declining the over-weight confirm discards this waybill and
                                // returns focus to the waybill field for the next scan.
                                etBillNum.setText("");
                                etBillNum.requestFocus();
                            }
                        }
                    });
        } else {
            successSound();
            Tool.setVibrate(context);
            onSaveScanData();
        }
    }

    /**
     * 判断条码是否已经扫描过
     *
     * @param hawb 运单号
     */
    private void onCheckBillIsScanned(final String hawb) {
        // On a repeated waybill, the positive button deletes the stored record instead of saving
        // again, and the negative button discards the scan.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        // The row is found by matching column 0 to the waybill. The count is
                        // lowered only if such a row was shown, because the record may have been
                        // saved earlier and already trimmed from the list.
                        if (tlv.remove(hawb, 0) != -1)
                            tvCount.setText("" + --scanCount);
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

    private void setSiteNum(String barcode) {
        // The code is looked up in the local company list. If no company matches, focus stays on
        // the site field with its text selected, so the next scan or keypress replaces it.
        CompyDBModel temp = compListBLL.findCompanyById(barcode);
        if (temp != null) {
            etSiteNum.setText(barcode);
            tvSiteName.setText(temp.getSiteName());
            ListenerTool.focusVoice(context, etBillNum, true);
        } else {
            etSiteNum.requestFocus();
            etSiteNum.selectAll();
            ListenerTool.focusVoice(context, etSiteNum, false);
        }
    }

    private boolean onCheckGiveStation(String giveStation) {
        // The regex check repeats the test in onScanned, so on that path only the Enter-key entry
        // can fail here.
        if (TextUtils.isEmpty(giveStation) || !RegexTool.IsGiveStationNum(giveStation)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的交件台！", context, false);
            return false;
        }

        return true;
    }

    private boolean onCheckSite(String nextSiteId) {
        if (!onCheckGiveStation(etGiveStation.getText().toString().trim()))
            return false;

        if (TextUtils.isEmpty(nextSiteId) || !RegexTool.IsValidSiteID(nextSiteId)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的下一站！", context, false);
            return false;
        }

        return true;
    }

    /**
     * Runs the site check (which also checks the give station), then rejects an empty waybill and
     * then one that fails the waybill pattern, each with its own voice message.
     */
    private boolean onCheckBillNum(String hawb) {
        if (!onCheckSite(etSiteNum.getText().toString().trim()))
            return false;

        if (TextUtils.isEmpty(hawb)) {
            AndroidCommonUtil.showMessageVoice("运单号不能为空！", context, false);
            return false;
        }
        if (!RegexTool.IsValidWaybill(hawb)) {
            AndroidCommonUtil.showMessageVoice("无效运单号！", context, false);
            return false;
        }
        return true;
    }

    // 拦截Enter事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of Enter is handled, so one press acts once. The event is always
        // passed to super afterwards, so the default Enter handling still runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etGiveStation.isFocused()) {
                String barcode = etGiveStation.getText().toString().trim();
                if (onCheckGiveStation(barcode)) {
                    etGiveStation.setText(barcode);
                    ListenerTool.focusVoice(context, etSiteNum, true);
                } else
                    errorSoundValid();
            } else if (etSiteNum.isFocused()) {
                String barcode = etSiteNum.getText().toString().trim();
                if (onCheckSite(barcode)) {
                    setSiteNum(barcode);
                } else
                    errorSoundValid();
            } else if (etBillNum.isFocused()) {
                // Enter in the waybill field goes through the Add button and so through the same
                // checkAllAndSave path as a button press.
                btnAdd.performClick();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void btStateChanged(int status) {
        // Status 1 means connected, 0 not connected and -1 closed; any other value leaves the
        // label unchanged.
        switch (status) {
            case 1:
                tvBluetoothState.setTextColor(Color.BLUE);
                tvBluetoothState.setText("已连接");
                break;
            case 0:
                tvBluetoothState.setTextColor(Color.RED);
                tvBluetoothState.setText("未连接");
                break;
            case -1:
                tvBluetoothState.setTextColor(Color.RED);
                tvBluetoothState.setText("已关闭");
                break;
        }
    }

    @Override
    public void getBluetoothData(HashMap<String, String> data) {
        // A null reading clears the sizes and sets volume to "0" and weight to "0.00", so a save
        // cannot go ahead until the scale sends a new weight.
        if (data == null) {
            tvLength.setText("");
            tvWidth.setText("");
            tvHeight.setText("");
            tvVolume.setText("0");
            tvWeight.setText("0.00");
        } else {
            // Values are shown as the scale sends them under the keys length, width, height,
            // volume and weight. A missing key gives null text, which onSaveScanData treats as
            // empty, so 0.
            tvLength.setText(data.get("length"));
            tvWidth.setText(data.get("width"));
            tvHeight.setText(data.get("height"));
            tvVolume.setText(data.get("volume"));
            tvWeight.setText(data.get("weight"));
        }
    }

    /**
     * Starts this screen from any Context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ScanAheadActivity.class));
    }
}
