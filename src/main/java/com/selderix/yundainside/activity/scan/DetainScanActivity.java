/*
 * Records detained-parcel scans. A waybill number comes in one of two ways: from the scanner
 * through onScanned, or typed and confirmed with Enter or the Add button through checkAllAndSave.
 * Either way it is validated, then checked for an existing record of scan type 2. A new number is
 * saved with the chosen reason by onSaveScanData; an existing one opens a dialog that can delete
 * the earlier record. The list view, the count label and scanCount are kept in step by the save
 * and delete paths. The batch and product-type fields are cleared on every edit of the number
 * field.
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
import android.widget.Button;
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
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ProblemDbModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

// 滞留扫描
@ContentView(R.layout.activity_remainscan)
public class DetainScanActivity extends BaseScanActivity implements View.OnClickListener {
    @ViewInject(R.id.etNum)
    private EditText etBillNum;
    @ViewInject(R.id.spnReason)
    private Spinner spnReason;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;

    /**
     * Reads, inserts and deletes scan records; it is built with this activity during field
     * initialization.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    /**
     * Number of records saved while this screen is open, shown in tvCount; it goes up on each
     * insert and down on each delete.
     */
    private int scanCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.RemainScan, Common.loginUser.getUserName()));

        // Only problems of type "2" become reasons, so an empty result leaves the spinner with no
        // selection and blocks every save.
        List<ProblemDbModel> problems = new ProblemBLL().getAllByProblemType("2");
        spnReason.setAdapter(new DetainScanSpinnerAdapter(problems));

        onInitTitlesListView();

        // Every isScanned, insert and delete call passes this type, so duplicates and deletions
        // match detained-scan records only.
        this.CurrentScanType = (short) 2;

        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit wipes the batch and product type left from the previous bill. A typed
                // number is therefore saved with both empty unless the scanner path refills them.
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        // The two columns match the two values of each CommonBindColumn added after a save: the
        // bill number and the reason name.
        titles.add(new TitlesListView.Title(getString(R.string.ProblemScan_Title4), 150, 0F));
        titles.add(new TitlesListView.Title(getString(R.string.RemainScan_Title2), 0, 1F));

        tlv.setTitles(titles);
    }

    @Override
    public void onScanned(String barcode) {
        // The boolean result is dropped here; feedback reaches the user through sounds, dialogs
        // and the cleared field.
        onValidtionScannedBarcode(barcode);
    }

    @Override
    public boolean onValidtionScannedBarcode(String barcode) {

        // With no reason selected the scan is rejected and the field is left as it was.
        if (spnReason.getSelectedItemPosition() == spnReason.INVALID_POSITION) {
            AndroidCommonUtil.showMessageVoice(R.string.ProblemScan_Not_Select_Reason, context, false);
            return false;
        }

        // 运单模式新增
        if (onCheckBillNumNew(barcode)) {
            // The bill number is read back from the edit field after initExpYDandBatch has seen
            // it, rather than taken from the raw barcode.
            Tool.setVibrate(context);
            initExpYDandBatch(etBillNum, barcode);

            String orderID = etBillNum.getText().toString().trim();

            // A bill already stored under this scan type goes to the duplicate dialog instead of
            // being inserted again.
            if (scanDataBLL.isScanned(CurrentScanType, orderID)) {
                onCheckBillIsScanned(orderID);
            } else {
                this.onSaveScanData();
            }
            // Returns true for a duplicate as well, since the barcode itself passed validation.
            return true;
        } else {
            // A number that fails validation is cleared so the next scan starts from an empty
            // field.
            etBillNum.setText("");
            return false;
        }
    }

    /**
     * Manual path used by the Add button and the Enter key. Unlike the scanner path it neither
     * vibrates nor calls initExpYDandBatch.
     */
    public void checkAllAndSave() {

        if (spnReason.getSelectedItemPosition() == spnReason.INVALID_POSITION) {
            AndroidCommonUtil.showMessageVoice(R.string.ProblemScan_Not_Select_Reason, context, false);
            return;
        }

        String billNum = etBillNum.getText().toString().trim();

        if (onCheckBillNumNew(billNum)) {
            if (scanDataBLL.isScanned(CurrentScanType, billNum)) {
                onCheckBillIsScanned(billNum);
            } else {
                this.onSaveScanData();
            }
        } else {
            etBillNum.setText("");
            return;
        }
    }

    @Override
    public void onSaveScanData() {
        // The list is capped by the stored "autoUploadNumber" setting, which defaults to 30. With
        // 30 rows shown, the row at index 29 is removed before the new one is added. Only the
        // on-screen row goes; the stored record stays.
        int num = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= num) {
            tlv.remove(tlv.getCount() - 1);
        }

        // Read before the field is cleared below, because the same text is used for the record,
        // the sound and the list row.
        String etBillNumStr = etBillNum.getText().toString().trim();

        // The spinner adapter is built from ProblemDbModel objects, so the selected item casts
        // directly to one.
        ProblemDbModel pm = (ProblemDbModel) spnReason.getSelectedItem();

        ScanDataDbModel sm = new ScanDataDbModel();
        sm.setScanType(CurrentScanType);
        sm.setScanSite(Common.loginUser.getSiteID());
        sm.setScanUser(Common.loginUser.getUserID());
        sm.setScanTime(DateUtil.getDateTime(new Date()));
        sm.setProdType(expYD);
        sm.setScanHawb(etBillNumStr);
        sm.setScanBatch(scanBatchNew);
        sm.setReasonCode(pm.getCode());
        sm.setWORKGRP(Common.loginUser.getGroupID());
        sm.setWORKPOS(Common.loginUser.getJobPosition());

        // Only a successful insert updates the sound, count, field and list. On failure the number
        // stays in the field so it can be retried.
        if (scanDataBLL.insert(sm)) {
            playScanSound(etBillNumStr);

            tvCount.setText(String.valueOf(++scanCount));
            etBillNum.getEditableText().clear();
            tlv.addRecord(new CommonBindColumn(etBillNumStr, pm.getName()));

            this.onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onDeleteData() {

        // -1 means no row is chosen. A position at or past the count is rejected as well.
        final int position = tlv.getChoicePostion();

        // 判断是否选中
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }

        // 获取订单号
        final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);

        // 删除
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The row and the count change only after the database delete succeeds.
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (position != -1) {
                            tlv.remove(position);
                        }
                        tvCount.setText("" + (--scanCount));
                    } else {
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }

            }
        });

    }

    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            this.checkAllAndSave();
        } else if (v == btnDelete) {
            this.onDeleteData();
        } else if (v == btnBack) {
            this.backPressDialog();
        }
    }

    private void onCheckBillIsScanned(final String orderID) {
        // Plays the error sound before the dialog asks whether to delete the earlier record.
        this.errorSoundNoVibrage();

        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The list is searched by bill number in column 0. If no row is found, remove
                    // returns -1 and the count is left unchanged.
                    if (scanDataBLL.delete(CurrentScanType, orderID)) {
                        if (tlv.remove(orderID, 0) != -1) {
                            tvCount.setText("" + (--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Keeping the earlier record empties the field and returns focus to it for the
                    // next scan.
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }

            }
        });
    }

    @Override
    public void onClearUI() {
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter in the number field is routed through btnAdd, and so to checkAllAndSave. The event
        // is consumed so it goes no further.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && etBillNum.isFocused()) {

            btnAdd.performClick();

            return true;
        } else {
            return super.dispatchKeyEvent(event); // 交回给Activity处理,
        }
    }

    /**
     * Starts this screen from any Context with a plain explicit Intent.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DetainScanActivity.class);
        context.startActivity(intent);
    }

}
