/*
 * Records waybill numbers for the start-intercept scan type, each optionally tagged with a section
 * code. A scan, the add button or Enter in the bill field leads to checkAllAndSave, which
 * validates the bill and then either offers to delete an already saved bill or runs the intercept
 * check. Every path that saves a record, from the local intercept callback or from the
 * Http_Ljjssjy2 event result, ends in onSaveScanData. That method reads the bill and section
 * fields together with the shared Msg_Type, scanBatchNew and expYD values, so those must be set
 * before it runs.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_cjt_start_intercept_scan)
public class CjtStartInterceptScanActivity extends BaseScanActivity {

    /**
     * Fields are bound by xUtils from the layout named in ContentView, so they are only usable
     * after injection has run.
     */
    @ViewInject(R.id.delete)
    private Button btnDelete;
    @ViewInject(R.id.add)
    private Button btnAdd;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.bill_number)
    private EditText bill_number;
    @ViewInject(R.id.scan_number)
    private TextView scan_number;
    @ViewInject(R.id.tlv)
    private TitlesListView list_view;// 扫描数据队列
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;

    /**
     * Counts rows saved while this screen is open: raised on each successful insert and lowered on
     * each delete. It starts at 0 and is not read back from the database.
     */
    private int scanCount = 0; // 累计扫描运单数量
    /**
     * Stored as the reason code on every record this screen saves.
     */
    private String CMT_ID="1";
    /**
     * Last section code accepted by selection; it is restored into the field when a change is
     * declined and cleared whenever the checkbox is toggled.
     */
    private String oldSelectionNumber = "";
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any database call, because isScanned, delete and insert are all keyed
        // by this scan type.
        CurrentScanType = ScanType.CTJStartInterceptScan;
        setTitle(getString(R.string.ctjStartInterceptScan, Common.loginUser.getUserName()));
        onInitEventEndListener();
    }

    private void onInitEventEndListener() {
        // Registers this screen for the remote intercept check, so its result reaches
        // onEventRunEnd.
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);

    }


    @Override
    public void init() {
        super.init();
        ListenerTool.focusNoVoice(context, etSectionNumber); // 首次进入焦点设置在分拨编码
        initListViewTitle();

        bill_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the bill text clears the batch and product type, so values set for
                // an earlier barcode are not saved with a different bill number.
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

        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String sectionNum = etSectionNumber.getText().toString().trim();
                // Only a code of exactly two characters triggers selection while typing;
                // one-character codes are handled by the Enter key and the scan paths instead.
                if (sectionNum.length() == 2) {
                    selection(sectionNum);
                }
            }
        });

        cbCheckSection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etSectionNumber.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etSectionNumber.setEnabled(false);
                    etSectionNumber.setFocusableInTouchMode(false);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice( context,bill_number);
                }
                // Both branches clear the code and oldSelectionNumber, so the next code entered is
                // compared against an empty previous value.
                etSectionNumber.setText("");
                oldSelectionNumber = "";
            }
        });

        // These helpers are assigned here rather than at declaration, so they exist only once init
        // has run.
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll = new InterceptFourPoneBll();
    }

    /*
     * 初始化ListView扫描队列上方的标题
     */
    public void initListViewTitle() {
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        // Two columns matching CommonBindColumn(billNum, currentTime) in onSaveScanData;
        // onDeleteData reads column 0 back as the bill number.
        titles.add(new TitlesListView.Title("运单号码", 100, 1.0f));
        titles.add(new TitlesListView.Title("扫描时间", 100, 1.0f));
        list_view.setTitles(titles);
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is dismissed for every event, whether it succeeded or failed.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_Ljjssjy2) {

                CjtResponseModle resultModel = (CjtResponseModle) event.getReturnParamAtIndex(0);
                // A null model or a status other than "ok" falls to the else branch, which still
                // saves the bill after showing the timeout message.
                if (resultModel != null && resultModel.getSt().equals("ok")) {
                    String result = resultModel.getResult();
                    // 根据拦截情况：1 是 0 否返回结果
                    if (result.equals("0")) {// 不是拦件
                        // Result "0" means not intercepted. getCJTresultSuccess then chooses a
                        // callback, and either callback saves, storing a message type only when
                        // one is reported.
                        getCJTresultSuccess(resultModel, new InterceptResult() {
                            @Override
                            public void isInterceptResult(String messageType) {
                                Msg_Type = messageType;
                                onSaveScanData();
                            }

                            @Override
                            public void noInterceptResult(String messageType) {
                                Msg_Type = "";
                                onSaveScanData();
                            }
                        });
                    } else if (result.equals("1")) {// 是拦件，直接存
                        // Result "1" means intercepted: the detail is shown and the bill is saved
                        // with Msg_Type unchanged. Any other result string saves nothing.
                        AndroidCommonUtil.showMessage(getErrDetial("" + resultModel.getDetail()), context);
                        onSaveScanData();
                    }
                } else {
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                    onSaveScanData();
                }
            }

        }

        super.onEventRunEnd(event);

    }

    @OnClick({R.id.add, R.id.delete, R.id.btnBack})
    public void click(View view) {
        if (view.getId() == R.id.add) {
            checkAllAndSave();
        } else if (view.getId() == R.id.delete) {
            onDeleteData();
        } else if (view.getId() == R.id.btnBack) {
            backPressDialog();
        }
    }

    @Override
    public void onScanned(String barcode) {
        onValidtionScannedBarcode(barcode);

    }

    @Override
    public boolean onValidtionScannedBarcode(String text) {

        // With the checkbox on, a scanned section code fills the section field instead of being
        // treated as a bill. The text watcher handles two-character codes, so one-character codes
        // are passed to selection here.
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(text)) {
            etSectionNumber.setText(text);
            if (text.length() == 1) {
                selection(text);
            }
            return false;
        } else {

            // A valid bill is placed in the field with its batch and product type. If the group id
            // is null, only focus and a voice cue follow; otherwise the bill is checked and saved
            // at once.
            if (onCheckBillNumNew(text)) {
                initExpYDandBatch(bill_number, text);
                if (isGroupidNull()) {
                    ListenerTool.focusVoice(this, bill_number, false);
                } else {
                    checkAllAndSave();
                }
                return true;
            } else {
                bill_number.setText("");
            }
            return false;
        }
    }

    public void checkAllAndSave() {
        cjtDialogdismiss();
        String billNum = bill_number.getText().toString().trim();
        String sectionNum = etSectionNumber.getText().toString().trim();
        // When the checkbox is on, a valid section code is required before the bill is examined at
        // all.
        if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(sectionNum)) {
            ListenerTool.focusVoice(this, etSectionNumber, false);
            AndroidCommonUtil.showMessageVoice(R.string.toast_areaNum, context, false);
            return;
        }
        if (!onCheckBillNumNew(billNum)) {
            bill_number.setText("");
            return;
        }
        // Special-part bills are cleared and rejected with an error sound and a one-button dialog.
        if (RegexTool.isSpecialParts(billNum)) {
            bill_number.setText("");
            this.errorSoundNoVibrage();
            CommonDialog.getDefaultOneButtonDismiss(context, R.string.speciallljParts);
            return;
        }

        // A bill already saved under this scan type is not saved again; the user is offered its
        // deletion instead.
        if (scanDataBLL.isScanned(CurrentScanType, billNum)) {
            onCheckBillIsScanned(billNum);
        } else {
            interceptBillNum(billNum);
        }
    }

    public void interceptBillNum(final String billNum) {
        // Msg_Type is reset first so a message type left from a previous bill cannot reach this
        // save.
        Msg_Type = "";
        ListenerTool.focusNoVoice1(scan_number);
        interceptResult(billNum, new InterceptResult() {
            @Override
            public void isInterceptResult(String messageType) {
                Msg_Type = messageType;
                onSaveScanData();
            }

            @Override
            public void noInterceptResult(String messageType) {
                Msg_Type = "";
                onSaveScanData();
            }
        });
    }

    /**
     * 扫描运单号已扫描，需删除
     *
     * @param hawb 欲删除
     */
    private void onCheckBillIsScanned(final String hawb) {
        this.errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {// 执行删除
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        // The counter is lowered only if the row is still in the list. The list
                        // drops rows once it reaches its cap, so a saved bill may be deleted from
                        // the database without a visible row.
                        int index = list_view.remove(hawb, 0);
                        if (index != -1) {
                            scan_number.setText("" + (--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Declining clears the bill field and refocuses it for the next scan.
                    bill_number.setText("");
                    bill_number.requestFocus();
                }
            }
        });
    }

    /**
     * 选择分拣编码
     *
     * @param selectionNum 编码
     */
    public void selection(final String selectionNum) {
        // selectionNumChange decides whether the new code replaces the old one. Accepting records
        // the code, and declining puts the previous code back into the field.
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNum;
            }

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Enter key press is handled here; other keys go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // 输入分拣码
            if (etSectionNumber.isFocused()) {
                String sectionNum = etSectionNumber.getText().toString().trim();
                // An invalid section code gives a voice prompt and leaves focus in the section
                // field.
                if (!RegexTool.isSectionNum(sectionNum)) {
                    AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                } else {
                    // One-character codes are applied here because the text watcher fires
                    // selection only at two characters. Focus then moves to the bill field.
                    if (sectionNum.length() == 1) {
                        selection(sectionNum);
                    }
                    ListenerTool.focusNoVoice(context, bill_number);
                }

            }
            // 输入运单号
            else if (bill_number.isFocused()) {
                // Enter in the bill field acts as the add button. Returning without calling super
                // keeps the key from reaching the field.
                btnAdd.performClick();
                return false;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // The matching Enter release is also kept from the default dispatch.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /*
     * 删除单条记录
     */
    @Override
    public void onDeleteData() {

        // A row must be selected and within the current list size; -1 means nothing is selected.
        final int position = list_view.getChoicePostion();
        if (position == -1 || position >= list_view.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }

        CommonBindColumn column = (CommonBindColumn) list_view.getItemAtPosition(position);
        final String hawb = column.getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 执行删除操作
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The database row is deleted first. The list row is removed and the counter
                    // lowered only if that succeeds, so on failure the screen still matches the
                    // stored data.
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {// 先删除数据库记录
                        if (position != -1) {
                            list_view.remove(position);
                        }
                        scan_number.setText("" + (--scanCount));
                    } else {
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onSaveScanData() {
        // The list cap comes from the autoUploadNumber preference, with 30 as the default, and a
        // non-numeric value makes parseInt throw. With the default cap and 30 rows shown, the row
        // at index 29 is removed before the new one is added, so the list stays at 30.
        int maxRowNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (list_view.getCount() >= maxRowNumber) {
            list_view.remove(list_view.getCount() - 1);// 删除最后一条记录
        }
        // The bill is read back from the field, so the field must still hold the checked bill when
        // a save is reached, including the save made after the asynchronous event.
        String billNum = bill_number.getText().toString().trim(); // 订单号码
        String currentTime = DateUtil.getDateTime(new Date()); // 扫描时间
        String sectionNum = etSectionNumber.getText().toString().trim(); // 分拣码

        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(currentTime); // 扫描当前时间
        model.setProdType(expYD);
        model.setScanHawb(billNum);
        model.setScanBatch(scanBatchNew);
        model.setWORKGRP(Common.loginUser.getGroupID());
        // The message type comes from the intercept callbacks, and the section code is stored in
        // Udf_04.
        model.setMessageType(Msg_Type);
        model.setReasonCode(CMT_ID);
        model.setUdf_04(sectionNum);

        // On success the count rises, the field clears and a row is added. On failure the bill
        // text is kept and an error dialog with a sound is shown.
        if (scanDataBLL.insert(model)) {
            playScanSoundAndVibrage(billNum);
            scan_number.setText("" + (++scanCount));
            bill_number.setText("");
            list_view.addRecord(new CommonBindColumn(billNum, currentTime));
            // 清空UI信息
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        // Readies the bill field for the next scan.
        bill_number.setText("");
        bill_number.requestFocus();
    }

    /**
     * Starts this screen from any context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, CjtStartInterceptScanActivity.class));
    }

}
