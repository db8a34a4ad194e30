/*
 * Records presale temporary scans of waybills in a local store and lists them with their scan
 * times. Scanner input, the add button and Enter in the waybill field all lead to checkAllAndSave.
 * A waybill already stored for this scan type prompts for its deletion; a new one goes to
 * interceptResult. interceptResult checks for an intercept in a local table or online through
 * Http_Ljjssjy2, then onSaveScanData writes the record. Msg_Type carries any intercept code into
 * that record, and scanCount is the on-screen counter that saves and deletes adjust.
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
import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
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
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_presale_temporary_scan)
public class PresaleTemporaryScanActivity extends BaseScanActivity {

    @ViewInject(R.id.bill_number)
    private EditText bill_number;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.tlv)
    private TitlesListView list_view;
    @ViewInject(R.id.scan_number)
    private TextView scan_number;
    @ViewInject(R.id.add)
    private Button btnAdd;
    @ViewInject(R.id.delete)
    private Button btnDelete;
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    /**
     * Starts at zero on each launch and changes only through saves and deletes made on this
     * screen, so it counts this session's records rather than the stored total.
     */
    private int scanCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scan type is set first because duplicate checks, deletes and saved records are all
        // keyed by it.
        CurrentScanType = ScanType.PresaleTemporaryScan;
        setTitle(getString(R.string.title_presale, Common.loginUser.getUserName()));

        onInitEventEndListener();
    }

    private void onInitEventEndListener() {
        // Registering Http_Ljjssjy2 routes the online intercept reply to onEventRunEnd, which also
        // performs the save for that path.
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
    }

    @Override
    public void init() {
        super.init();
        ListenerTool.focusNoVoice(context, bill_number);
        initListViewTitle();
        bill_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the field drops the batch and product values from an earlier scan, so a
                // typed number is saved with empty values instead of another code's.
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both helpers are created here and used by interceptResult and onEventRunEnd.
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
    }

    public void initListViewTitle() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        // The two columns match the CommonBindColumn(hawb, time) rows added on save; delete reads
        // the waybill from column 0.
        titles.add(new TitlesListView.Title("运单号码", 100, 1));
        titles.add(new TitlesListView.Title("扫描时间", 100, 1));
        list_view.setTitles(titles);
    }

    @Override
    public void onEventRunEnd(Event event) {
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_Ljjssjy2) {
                CjtResponseModle response = (CjtResponseModle) event.getReturnParamAtIndex(0);
                if (response != null && response.getSt().equals("ok")) {
                    if (response.getResult().equals("0")) {
                        String msg = response.getDetail();
                        if (!TextUtils.isEmpty(msg)) {
                            // The detail is split on '#' into at most four parts, and the first
                            // part is the intercept type; for example "42#..." yields type 42 and
                            // Msg_Type "L42". Only types 1 and 42 sound the intercept tone and
                            // show a tip.
                            String[] strings = msg.split("#", 4);
                            if (strings != null && !TextUtils.isEmpty(strings[0])&& (strings[0].equals("1")||strings[0].equals("42"))) {
                                Msg_Type = "L" + strings[0];
                                tipsEntity = tipsBill.getEntity1(msg);
                                MySoundUtil.getMySound(context).playIntercept();
                                if (tipsEntity != null) {
                                    CommonDialog.getDefaultOneButtonDismiss(context, "提示消息", tipsEntity.getTips());
                                } else {
                                    CommonDialog.getDefaultOneButtonDismiss(context, R.string.intercept_contentNew);
                                }
                            }

                        }
                    } else {
                        // A result other than "0" shows the server's error detail.
                        AndroidCommonUtil.showMessage(getErrDetial("" + response.getDetail()), context);
                    }
                } else {
                    // A missing response, or a status other than "ok", shows the timeout message.
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                }
                // The save runs after every successful reply, so an intercept only warns and the
                // scan is still recorded; a failed event saves nothing.
                onSaveScanData();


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
    public boolean onValidtionScannedBarcode(String barcode) {
        if (!RegexTool.IsValidWaybill(barcode)) {
            bill_number.setText("");
            return false;
        }
        initExpYDandBatch(bill_number, barcode);
        checkAllAndSave();
        return true;
    }


    public void checkAllAndSave() {
        //运单号码检查
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, bill_number, false);
            return;
        }
        String billNum = bill_number.getText().toString().trim();
        if (!onCheckBillNumNew(billNum)) {
            bill_number.setText("");
            return;
        }

        // A waybill already stored for this scan type is not saved again; the user is asked
        // whether to delete it instead.
        if (scanDataBLL.isScanned(CurrentScanType, billNum)) {
            //计数器减少
            onCheckBillIsScanned(billNum);
        }else {
            // A new waybill gets the scan sound and counter focus before the intercept check
            // decides how it is saved.
            playScanSoundAndVibrage(billNum);
            ListenerTool.focusNoVoice1(scan_number);
            interceptResult(billNum);
        }
    }
    /**
     * 拦截查询线上服务
     */
    public void interceptResult(String billNum) {
        // Reset so an intercept code from the previous waybill is not stored with this one.
        Msg_Type = "";
        newEntity = interceptNewBll.getBycode(billNum, "0");
        // With online checking on, the save waits for onEventRunEnd. Otherwise a local entry of
        // type 1 or 42 warns and sets Msg_Type before saving; other types, or no entry, save with
        // an empty Msg_Type.
        boolean isInterceptNet = isInterceptOnline();
        if (!isInterceptNet && newEntity != null) {
            if (newEntity.getType().equals("42") || newEntity.getType().equals("1")) {
                MySoundUtil.getMySound(this).playIntercept();
                tipsEntity = tipsBill.getEntity(newEntity);
                Msg_Type = "L" + newEntity.getType();
                if (tipsEntity != null) {
                    CommonDialog.getDefaultOneButtonDismiss(this, "提示消息", tipsEntity.getTips());
                } else {
                    CommonDialog.getDefaultOneButtonDismiss(this, R.string.intercept_contentNew);
                }
            }
            onSaveScanData();

        } else if (isInterceptNet) {
            pushEventWithProgess(YunDaEventCode.Http_Ljjssjy2, R.string.checking, billNum);
        } else {
            onSaveScanData();
        }
    }

    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        //删除 并列表移动
                        int choiposition = list_view.remove(hawb, 0);
                        if (choiposition != -1) {
                            scan_number.setText(--scanCount + "");
                        }

                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }

                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Declining clears the field and refocuses it for the next scan.
                    bill_number.setText("");
                    bill_number.requestFocus();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter pressed while the waybill field has focus clicks add. Both Enter down there and
        // any Enter up return without calling super, so the field never receives the Enter key
        // itself.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (bill_number.isFocused()) {
                btnAdd.performClick();
                return false;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDeleteData() {
        int choicePosition = list_view.getChoicePostion();

        // A selection is required and must still be inside the list.
        if (choicePosition == -1 || choicePosition >= list_view.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        CommonBindColumn model = (CommonBindColumn) list_view.getItemAtPosition(choicePosition);
        // Column 0 holds the waybill, which keys the stored record.
        final String hawb = model.getAtIndex(0);

        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (choicePosition != -1)
                            list_view.remove(choicePosition);
                        // The row and counter change only after the stored record is deleted; on
                        // failure the list stays as it was.
                        scan_number.setText(--scanCount + "");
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
        // The display cap comes from SharedPreferences, default 30. When the list already holds
        // that many rows, the last row is dropped before the new one is added, so 30 rows become
        // 29 and then 30 again. Stored records are not affected.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (list_view.getCount() >= autoUploadNumber)
            list_view.remove(list_view.getCount() - 1);

        // The waybill is read from the field at save time, so after an online check the field must
        // still hold the number that was checked.
        String hawb = bill_number.getText().toString().trim();
        String time = DateUtil.getDateTime(new Date());
        // 保存到本地
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(time);
        // The product and batch values from initExpYDandBatch are stored as they are; they are
        // empty if the number was typed or edited after the scan.
        model.setProdType(expYD);
        model.setScanHawb(hawb);
        model.setScanBatch(scanBatchNew);
        model.setMessageType(Msg_Type);
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setWORKPOS(Common.loginUser.getJobPosition());
        // Only a successful insert raises the counter, clears the field and adds the row; a failed
        // insert keeps the number and plays an error voice.
        if (scanDataBLL.insert(model)) {
            scan_number.setText(++scanCount + "");
            bill_number.setText("");
            this.list_view.addRecord(new CommonBindColumn(hawb, time));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }


    @Override
    public void onClearUI() {
        bill_number.setText("");
        ListenerTool.focusNoVoice(context, bill_number);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, PresaleTemporaryScanActivity.class);
        context.startActivity(intent);
    }
}
