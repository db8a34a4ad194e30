/*
 * Records signed-for waybills together with the name of the person who signed. A bill number
 * arrives by onScanned, the save button or Enter. add() checks the group ID, the bill format, that
 * a signer is present and whether the bill is already stored locally. If the bill is new, add()
 * starts an Http_CODBill request. onEventRunEnd receives the result and either blocks the bill or
 * calls onSaveScanData. The batch and product values set by initExpYDandBatch are shared with the
 * text watcher, which resets them whenever the bill text changes. Bills already stored can be
 * deleted through a dialog, either from the duplicate prompt or from the selected list row.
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
import android.view.inputmethod.InputMethodManager;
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
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ResultResponse;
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
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_signscan)
public class SignScanActivity extends BaseScanActivity {
    @ViewInject(R.id.scan_number)
    private TextView scanNumber;
    /**
     * Counts rows saved since the screen opened; it starts at 0 and is not read from the database.
     */
    private int scanCount = 0;

    @ViewInject(R.id.save)
    private Button saveButton;

    @ViewInject(R.id.etOrder)
    private EditText billNumber;
    @ViewInject(R.id.tlv)
    private TitlesListView listView;

    @ViewInject(R.id.btnDelete)
    private Button delButton;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.etReceiver)
    private EditText etSignPerson;// 签收人

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(getString(R.string.SignScan, Common.loginUser.getUserName()));

        // Every ScanDataBLL query on this screen uses the sign scan type.
        CurrentScanType = ScanType.SignScan;

        onInitEventEndListener();
    }

    private void onInitEventEndListener() {
        // Subscribes to Http_CODBill, so the check that add() starts comes back through
        // onEventRunEnd.
        addAndManageOnEventEndListener(YunDaEventCode.Http_CODBill, this);
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        etSignPerson.setFocusableInTouchMode(true);
        initListener();
        ListenerTool.focusNoVoice(this, billNumber);
        // Any change to the bill text resets scanBatchNew and expYD to empty. A bill typed or
        // edited by hand therefore never inherits values set for an earlier scanned bill.
        billNumber.addTextChangedListener(new TextWatcher() {//(对运单号进行变化的监听事件)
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

    /*
     * 初始化显示列表
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        // Column 0 holds the bill number. Both delete paths find rows by this column:
        // getAtIndex(0) and remove(hawb, 0).
        titles.add(new TitlesListView.Title(getString(R.string.Disboard_OrderNum), 150, 0));// 订单编号(运单编号/签收码)
        titles.add(new TitlesListView.Title(getString(R.string.SignScan_Receiver_), 0, 1f));// 收件人
        listView.setTitles(titles);

    }

    @OnClick({R.id.btnDelete, R.id.save, R.id.btnBack})
    public void click(View v) {
        if (v.getId() == R.id.btnDelete) {// 删除
            onDeleteData();
        } else if (v.getId() == R.id.save) {// 保存
            add();
        } else if (v.getId() == R.id.btnBack) {// 返回
            backPressDialog();
        }
    }

    /**
     * 定位到签收人输入框，并弹出软键盘
     */
    private void focusSignPersonWithSoftInput() {
        // The keyboard is shown 10 ms later so that the call runs after the focus listener in
        // initListener, which hides the keyboard on every focus change.
        ListenerTool.focusVoice(context, etSignPerson, true);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(etSignPerson, InputMethodManager.SHOW_FORCED);
            }
        }, 10);
    }

    @Override
    public void onEventRunEnd(Event event) {
        // Only successful events are handled here, and the progress dialog is dismissed only in
        // that case. super receives every event.
        if (event.isSuccess()) {
            dismissCommonProgressDialog();

            if (event.getEventCode() == YunDaEventCode.Http_CODBill) {
                ResultResponse rs = (ResultResponse) event.getReturnParamAtIndex(0);
                // A response with code 0 and data "true" is rejected with an error sound and a
                // tip, and nothing is saved. Code 0 with any other data saves the bill. A null
                // response or a non-zero code shows a message (the timeout text when null) and
                // still saves, so a failed check does not block the scan.
                if (rs != null && rs.getCode() == 0) {
                    if (!TextUtils.isEmpty(rs.getData()) && rs.getData().equals("true")) {
                        this.errorSoundValid();
                        CommonDialog.getDefaultOneButtonDismiss(context, R.string.tips_codBill);
                    } else {
                        onSaveScanData();
                    }
                } else {
                    String msg = rs == null ? getString(R.string.checkOuttime) : "" + rs.getMsg();
                    AndroidCommonUtil.showMessage(msg, context);
                    onSaveScanData();
                }
            }

        }
        super.onEventRunEnd(event);
    }


    @Override
    public void onScanned(String result) {
        // After a valid scan, the bill is saved at once if a signer is already entered. onClearUI
        // clears only the bill, so one signer can cover several scans in a row. Otherwise focus
        // moves to the signer field.
        if (onCheckBillNumNew(result)) {
            this.initExpYDandBatch(billNumber, result);

            String signPerson = etSignPerson.getText().toString().trim();
            if (!TextUtils.isEmpty(signPerson)) {//有了输入的运单号和签收人才是有效的保存条件
                add();
            } else {
                //光标定到签收人
                focusSignPersonWithSoftInput();
            }
        } else {
            this.errorSoundValid();
        }
    }

    /**
     * Runs its checks in order: group ID, bill format, signer not empty, local duplicate, then the
     * remote check. The actual save happens later, in onEventRunEnd.
     */
    public void add() {

        String billNum = billNumber.getText().toString().trim();

        if (isGroupidNull()) {//组员ID不能为空
            ListenerTool.focusVoice(SignScanActivity.this, billNumber, false);
            return;
        }

        if (!onCheckBillNumNew(billNum)) {
            billNumber.setText("");
            return;
        }

        if (TextUtils.isEmpty(etSignPerson.getText().toString().trim())) {
            etSignPerson.setText("");
            ListenerTool.focusVoice(context, etSignPerson, false);
            AndroidCommonUtil.showMessageVoice("签收人不能为空!", context, false);
            return;
        }


        // For a duplicate, no request is sent; onCheckBillIsScanned offers to delete the stored
        // record instead.
        boolean isExisted = scanDataBLL.isScanned(CurrentScanType, billNum);
        if (isExisted) {
            onCheckBillIsScanned(billNum);
            return;
        }
        //本地库无数据，进行codbill检查
        pushEventWithProgess(YunDaEventCode.Http_CODBill, R.string.checking, billNum);

    }

    public void initListener() {
        etSignPerson.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Hides the keyboard both when the signer field gains focus and when it loses it.
                imm.hideSoftInputFromWindow(etSignPerson.getWindowToken(), 0);
            }
        });
    }

    /**
     * Removes every character in the set, for example "Zhang@San#" becomes "ZhangSan". If matching
     * throws, as it would on a null input, an empty string is returned.
     */
    public String stringFilter(String str)
    //过滤一些非法字符
    {
        String regEx = "[`@#$%^&*~￥]";
        String rmv = "";

        try {
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            rmv = m.replaceAll("");
            return rmv;
        } catch (Exception e) {
            return "";
        }

    }

    @Override
    public void onSaveScanData() {
        // 保存对象
        // 界面数值超过上限，移除界面一条记录
        int number = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        // Same display cap as elsewhere: default 30 rows, and the oldest-positioned last row is
        // dropped while database rows are kept.
        if (listView.getCount() >= number) {
            listView.remove(listView.getCount() - 1);
        }

        // 相关材料
        String billNum = billNumber.getText().toString().trim();
        // The list shows the signer as typed, while the database stores the filtered version from
        // stringFilter.
        String signPerson = etSignPerson.getText().toString().trim();

        ScanDataDbModel scanDataModel = new ScanDataDbModel();
        scanDataModel.setScanType(CurrentScanType);//业务类型
        scanDataModel.setScanUser(Common.loginUser.getUserID());
        scanDataModel.setScanSite(Common.loginUser.getSiteID());
        String dateTime = DateUtil.getDateTime(new Date());
        scanDataModel.setScanTime(dateTime);
        // expYD and scanBatchNew are empty unless initExpYDandBatch ran after the last edit of the
        // bill text.
        scanDataModel.setProdType(expYD);// 产品类型(包裹、单证)
        scanDataModel.setScanHawb(billNum);// 运单号/订单号/任务单号.....
        scanDataModel.setScanBatch(scanBatchNew);//批次号
        scanDataModel.setSignCustomer(stringFilter(signPerson));// 签收人
        scanDataModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataModel.setWORKPOS(Common.loginUser.getJobPosition());//岗位
        scanDataModel.setReasonCode("1");//原因代码

        if (scanDataBLL.insert(scanDataModel)) {
            playScanSoundAndVibrage(billNum);// 播放声音
            scanNumber.setText("" + (++scanCount));
            listView.addRecord(new CommonBindColumn(billNum, signPerson));
            // Clears only the bill field; the signer is kept for the next bill.
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {

        billNumber.getEditableText().clear();
        billNumber.requestFocus();

    }

    private void onCheckBillIsScanned(final String hawb) {
        // Confirming deletes the stored record and then the list row whose column 0 matches the
        // bill. The count drops only if that row was found (remove returns -1 otherwise), since
        // the cap may already have removed it from the list. Cancelling clears the bill field.
        errorSoundNoVibrage();

        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (listView.remove(hawb, 0) != -1) {
                            scanCount--;
                            scanNumber.setText("" + scanCount);
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                        // The bill text stays in the field, so saving again re-adds it after the
                        // deletion.
                        etSignPerson.requestFocus();
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    billNumber.setText("");
                    billNumber.requestFocus();
                }
            }
        });
    }


    @Override
    public void onDeleteData() {

        // 删除数据库数据
        final int position = listView.getChoicePostion();

        // A position of -1 means nothing is selected; the count check guards against a stale
        // index.
        if (position == -1 || position >= listView.getCount()) {
            AndroidCommonUtil.showMessageVoice(R.string.please_choice_deleted_bill, context, false);
            return;
        }

        CommonBindColumn view = (CommonBindColumn) listView.getItemAtPosition(position);
        final String hawb = view.getAtIndex(0);

        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The database delete runs first; the row and the counter change only if it
                    // succeeds.
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (position != -1) {
                            listView.remove(position);
                        }
                        scanCount--;
                        scanNumber.setText("" + scanCount);
                    } else {
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });

    }

    public static void launch(Context cxt) {
        Intent intent = new Intent(cxt, SignScanActivity.class);
        cxt.startActivity(intent);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //只处理运单或签收人输入框的回车键
        if ((billNumber.isFocused() || etSignPerson.isFocused())) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                // A bill that passes IsValidWaybill goes to add() if a signer is present, and
                // otherwise focus moves to the signer field. An invalid bill sends focus back to
                // the bill field.
                if (RegexTool.IsValidWaybill(billNumber.getText().toString().trim())) {//运单有效，验证签收人
                    if (!TextUtils.isEmpty(etSignPerson.getText().toString().trim())) {//签收人不为空，保存
                        add();
                    } else {//空，定位到签收人
                        focusSignPersonWithSoftInput();
                    }
                } else {
                    ListenerTool.focusVoice(SignScanActivity.this, billNumber, false);
                }

                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }

        }
        // All other keys, and Enter while neither field has focus, get the default handling.
        return super.dispatchKeyEvent(event);
    }
}
