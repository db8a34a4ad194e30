/*
 * Matrix-sorting screen with weighing. Scans fill a give station, a next site checked against the
 * company list, and a waybill that saves at once. A dynamic Bluetooth scale's readings fill the
 * weight, size and volume fields. The scale is opened in onCreate only when it is switched on and
 * a MAC address is stored, and closed in onDestroy. getBluetoothData writes each reading it is
 * given into the fields, and onSaveScanData converts them into each record, so a record holds the
 * reading shown when its bill is saved. checkAllAndSave saves new bills and offers to delete
 * repeats; scanCount backs tvCount.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.BluetoothDynamicScaleBll;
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

@ContentView(R.layout.activity_matrixsort_weight)
public class MatrixSortingWeightActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.etWeight)
    private TextView tvWeight;
    @ViewInject(R.id.etLength)
    private TextView tvLength;
    @ViewInject(R.id.etWidth)
    private TextView tvWidth;
    @ViewInject(R.id.etHeight)
    private TextView tvHeight;
    @ViewInject(R.id.etVolume)
    private TextView tvVolume;
    @ViewInject(R.id.cb_barcode)
    private CheckBox cbBarcode;
    @ViewInject(R.id.tvBlueToothState)
    private TextView tvBluetoothState;
    @ViewInject(R.id.tv_departureVoucher)
    private EditText tvDepartureVoucher;
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.etGiveCode)
    private EditText etGiveCode;
    @ViewInject(R.id.etGiveStation)
    private EditText etGiveStation;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.btnDelete)
    private Button btnDel;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    /**
     * Counter behind tvCount: +1 per insert and -1 per delete made on this screen, starting from 0
     * each time the screen opens.
     */
    private int scanCount = 0;
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    private CompListBLL compListBLL = new CompListBLL();
    /**
     * Stays null when the scale is off or no MAC is stored, which is why onDestroy checks it
     * before closing.
     */
    private BluetoothDynamicScaleBll blueTooth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Written to every record and passed to each isScanned and delete call here.
        CurrentScanType = ScanType.MatrixSorting_Weight;
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        titles.add(new TitlesListView.Title(getString(R.string.ScanAhead_BillNum), 130, 0f));
        titles.add(new TitlesListView.Title(getString(R.string.ScanAhead_NextSite_), 0, 1f));
        tlv.setTitles(titles);
        // The dynamic scale is connected as on ScanAheadActivity, when it is switched on and paired.
        if ("1".equals(Tool.readFromSharedPreferences("Key_DynamicScalesIsOpen", "0"))) {
            if (Tool.readFromSharedPreferences("Key_DynamicScalesMac", "").isEmpty()) {
                AndroidCommonUtil.showMessageVoice("请先配对动态蓝牙秤！", context, false);
                // Returning here skips only the scale set-up; the list headers are already set, so
                // scanning and saving still work without readings.
                return;
            }
            blueTooth = new BluetoothDynamicScaleBll(this);
            // The progress dialog goes up before open is called; onDestroy dismisses it as well,
            // which covers leaving while it is still showing.
            showCommProgressDialog("动态蓝牙秤连接中...");
            blueTooth.open();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (blueTooth != null) {
            blueTooth.close();
        }
        dismissCommonProgressDialog();
    }

    /**
     * A null reading resets the fields, as on ScanAheadActivity.
     */
    @Override
    public void getBluetoothData(HashMap<String, String> data) {
        // The map built here has no length, width or height, so get returns null and those fields
        // go blank. onSaveScanData then stores 0 for them, 0.0 for weight "0.00" and the text "0"
        // as volume.
        if (data == null) {
            data = new HashMap<String, String>();
            data.put("volume", "0");
            data.put("weight", "0.00");
        }
        // A key missing from a non-null reading likewise sets its field to empty text.
        tvLength.setText(data.get("length"));
        tvWidth.setText(data.get("width"));
        tvHeight.setText(data.get("height"));
        tvVolume.setText(data.get("volume"));
        tvWeight.setText(data.get("weight"));
    }

    @OnClick({R.id.btnBack, R.id.btnAdd, R.id.btnDelete})
    @Override
    public void onClick(View v) {
        if(v == btnAdd){
            checkAllAndSave();
        }else if(v == btnDel){
            onDeleteData();
        } else if (v == btnBack) {
            finish();
        }
    }


    @Override
    public void onScanned(String data) {
        // The base class handles nothing; a give station, a site from the downloaded list and a
        // waybill are told apart here, in that order, as on the dynamic-scale screens.
        super.onScanned(data);
        // Give stations are tested first, so a code matching both the give-station and site
        // formats is taken as a give station.
        if (RegexTool.IsGiveStationNum(data)) {
            etGiveStation.setText(data);
            ListenerTool.focusVoice(context, etSiteNum, true);
        } else if (RegexTool.IsValidSiteID(data)) {
            // A site id missing from the company list leaves the site fields unchanged and
            // refocuses the site field through focusVoice with false.
            CompyDBModel site = compListBLL.findCompanyById(data);
            if (site != null) {
                etSiteNum.setText(data);
                tvSiteName.setText(site.getSiteName());
                ListenerTool.focusVoice(context, etBillNum, true);
            } else {
                ListenerTool.focusVoice(context, etSiteNum, false);
            }
        } else if (RegexTool.IsValidWaybill(data)) {
            // The waybill is saved at once with the reading currently shown and whatever give
            // station and site were scanned before.
            initExpYDandBatch(etBillNum, data);
            checkAllAndSave();
        }
    }

    /**
     * A bill scanned before is offered for deletion instead of being stored twice.
     */
    private void checkAllAndSave() {
        final String hawb = etBillNum.getText().toString().trim();
        // The bill check is the only field check; site, give station and the scale fields may all
        // be empty.
        if (!onCheckBillNumNew(hawb)) {
            return;
        }
        if (!scanDataBLL.isScanned(CurrentScanType, hawb)) {
            onSaveScanData();
            return;
        }
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    // Declining clears and refocuses the bill field and keeps the stored record.
                    onClearUI();
                } else if (scanDataBLL.delete(CurrentScanType, hawb) && tlv.remove(hawb, 0) != -1) {
                    tvCount.setText(String.valueOf(--scanCount));
                }
            }
        });
    }

    /**
     * The give station goes in the sign-comments column and the departure voucher in the reason
     * memo, as on the other screens; the give code goes in udf_04. Weight and sizes are the scale's
     * readings, empty ones stored as 0.
     */
    @Override
    public void onSaveScanData() {
        String nextSiteId = etSiteNum.getText().toString().trim();
        String hawb = etBillNum.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setWORKPOS(Common.loginUser.getJobPosition());
        model.setScanTime(DateUtil.getDateTime(new Date()));
        // expYD and scanBatchNew are inherited fields, saved as product type and batch as they
        // stand at save time.
        model.setProdType(expYD);
        model.setSignComments(etGiveStation.getText().toString().trim());
        model.setReasonMemo(tvDepartureVoucher.getText().toString().trim());
        model.setUdf_04(etGiveCode.getText().toString().trim());
        String weight = tvWeight.getText().toString().trim();
        // Weight is parsed as a double, so "12.50" becomes 12.5 and empty becomes 0; non-numeric
        // text makes parseDouble throw.
        model.setWeight(weight.isEmpty() ? 0d : Double.parseDouble(weight));
        // Length, width and height go through Integer.valueOf, so they must be whole-number text:
        // "40" becomes 40 and empty becomes 0.
        model.setLength(Integer.valueOf(TextUtils.isEmpty(tvLength.getText()) ? "0" : tvLength.getText().toString().trim()));
        model.setWidth(Integer.valueOf(TextUtils.isEmpty(tvWidth.getText()) ? "0" : tvWidth.getText().toString().trim()));
        model.setHeight(Integer.valueOf(TextUtils.isEmpty(tvHeight.getText()) ? "0" : tvHeight.getText().toString().trim()));
        // Volume is stored as the displayed text without parsing.
        model.setVolume(tvVolume.getText().toString().trim());
        model.setNextSiteID(nextSiteId);
        model.setScanHawb(hawb);
        model.setScanBatch(scanBatchNew);
        // Count, row and cleared bill field follow only a successful insert; on failure the bill
        // stays for a retry.
        if (scanDataBLL.insert(model)) {
            playScanSound();
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(hawb, nextSiteId));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        // Only the bill is cleared; site, give station and the scale fields stay until the next
        // reading or scan replaces them.
        etBillNum.setText("");
        etBillNum.requestFocus();
    }

    @Override
    public void onDeleteData() {
        // position is final because the confirm listener removes that same row later.
        final int position = tlv.getChoicePostion();
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        // Column 0 holds the bill number; the record is deleted by bill and scan type, not by row.
        final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                } else if (scanDataBLL.delete(CurrentScanType, hawb)) {
                    tlv.remove(position);
                    tvCount.setText(String.valueOf(--scanCount));
                } else {
                    AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter in the bill field acts as an Add press through onClick; the event still reaches
        // the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && etBillNum.isFocused()) {
            btnAdd.performClick();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * No extras are passed; the scan type is set in onCreate and the scale is chosen from
     * preferences there.
     */
    public static void launch(Context activity) {
        Intent byIntent = new Intent(activity, MatrixSortingWeightActivity.class);
        activity.startActivity(byIntent);

    }
}
