/*
 * Scans or types waybill numbers, checks each one with a server request, and for each accepted
 * number stores a scan record and prints a label on a paired Bluetooth printer. On create, saved
 * preferences decide whether to turn on the Bluetooth adapter and open the printer port on a
 * background thread. The result comes back through a main-thread handler, which then tries to open
 * a wireless scanner. A number that passes the local checks is sent as an Http_CheckParam event of
 * type 15. Its result, handled in onEventRunEnd, triggers a print-log request of type 16, the
 * database insert and the CPCL label job, in that order, while the text field, the port, the list
 * and the running count are shared across these steps.
 */
package com.selderix.yundainside.activity.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.command.CpclCommand;
import com.smart.io.BluetoothPort;
import com.smart.io.PortManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.activity.setting.BluetoothPrintMdActivity;
import com.selderix.yundainside.bll.BluetoothRingBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.MdPrintResponse;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Implements OnClickListener so the three buttons routed by the OnClick annotation all land in one
 * onClick, which compares the clicked view by identity.
 */
@ContentView(R.layout.activity_md_print_scan)
public class MdPrintScanActivity extends BaseScanActivity implements View.OnClickListener {

    /**
     * Holds the waybill number being processed. checkPrint, sendPrintLog and onSaveScanData each
     * read the field again rather than passing the number along, so the number saved and logged is
     * whatever the field holds when the result arrives.
     */
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.tvMac)
    private TextView tvMac;

    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;

    /**
     * Local store of scan records, queried by scan type and waybill number for duplicate checks,
     * inserts and deletes.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * A single record object reused for every save; onSaveScanData overwrites its fields before
     * each insert.
     */
    private ScanDataDbModel data = new ScanDataDbModel();

    /**
     * Rows added on this screen: raised on each successful insert and lowered on each delete. It
     * is not read from the database at start, so it begins at zero.
     */
    private int scanCount = 0;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Assigned on the connect thread and read on the main thread; null until the first connect
     * attempt runs.
     */
    public PortManager mPort;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views. What 1 means a
     * connected port and 2 a failed one, as posted by connectPrint; the progress dialog is
     * dismissed in both cases.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissCommonProgressDialog();
            switch (msg.what) {
                case 1:
                    AndroidCommonUtil.showMessage("连接打印机成功", context);
                    // The wireless scanner is tried only after the printer connects; a failed
                    // printer connection skips it.
                    connectionRing();
                    break;
                case 2:
                    AndroidCommonUtil.showMessage("连接打印机失败", context);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_mdPrint, Common.loginUser.getUserName()));
        // Set before any storage call, since every insert, delete and duplicate lookup is keyed on
        // CurrentScanType.
        CurrentScanType = ScanType.PrintMd;
        onInitTitlesListView();
        onInitEventEndListener();
        initValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // All steps share one try, so an exception in any step skips the steps after it. One
            // such case is unregistering a receiver that onInitBluetooth never registered, which
            // Android rejects with an exception.
            bluetoothAdapter.disable();
            if (null != mPort) {
                mPort.closePort();
            }
            unregisterReceiver(receiver);
            // Clearing the handler makes a connect thread that is still running drop its result
            // instead of posting to a closed screen.
            handler1 = null;
        } catch (Exception e) {
        }
    }

    private void onInitTitlesListView() {
        // Column 0 holds the waybill number: onDeleteData reads it back with getAtIndex(0), and
        // onCheckBillIsScanned matches on it with remove(hawb, 0).
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        titles.add(new TitlesListView.Title(getString(R.string.Danhao), 0, 2));
        titles.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title3), 0, 1));
        tlv.setTitles(titles);

    }

    private void onInitEventEndListener() {
        // Both the check request (type 15) and the print log (type 16) are pushed under this one
        // event code, so onEventRunEnd tells them apart by the type returned at index 1.
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);

    }

    public void initValue() {
        etBillNum.addTextChangedListener(new TextWatcher() {
            // Any text change, including the clearing done by onClearUI, wipes scanBatchNew and
            // expYD, so values set for one number are lost as soon as the field changes again.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scanBatchNew = "";
                expYD = "";
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Fetched before onInitBluetooth, which either enables the adapter or connects through it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        onInitBluetooth();

    }

    private void onInitBluetooth() {
        // Printing needs both the switch set to "1" and a saved printer address. Without the
        // switch the user is offered the printer settings screen; without the address a spoken
        // prompt is shown and nothing connects.
        String isOpen = Tool.readFromSharedPreferences("Key_BluetoothMdIsOpen", "0");
        String bluetooth = Tool.readFromSharedPreferences("Key_BluetoothMdBluetooth", "");
        if ("1".equals(isOpen)) {
            if (bluetooth.isEmpty()) {
                AndroidCommonUtil.showMessageVoice("请先配对打印机！",context,false);
                return;
            }
            tvMac.setText(bluetooth);
            showCommProgressMissDialog("打印机连接中...");
            IntentFilter bluetoothFilter = new IntentFilter();
            bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The receiver is registered only on this path and before enable() is called, so the
            // STATE_ON broadcast that follows is caught and starts connectPrint. If the adapter is
            // already on, the connection starts at once.
            MdPrintScanActivity.this.registerReceiver(receiver, bluetoothFilter);
            if (bluetoothAdapter.isEnabled()) {
                connectPrint();
            } else {
                bluetoothAdapter.enable();
            }
        }else{
            CommonDialog.getDefault(context, R.string.Tips_BlueToothPrint_Is_Close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        BluetoothPrintMdActivity.launch(context);
                        // Finishing closes this screen. onInitBluetooth runs only from onCreate,
                        // so a saved printer is picked up only on a fresh launch.
                        finish();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        CommonDialog.dialog.dismiss();
                    }
                }
            });
        }
    }

    public void connectPrint() {
        // Opening a Bluetooth port blocks, so it runs off the main thread and reports back through
        // handler1. The address is read from preferences again at call time, so whatever is saved
        // then is used.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String bluetooth = Tool.readFromSharedPreferences("Key_BluetoothMdBluetooth", "");
                mPort = new BluetoothPort(bluetooth);
                mPort.openPort();
                // Copied to a local so the null check and the send use the same reference, even if
                // onDestroy clears handler1 in between.
                Handler handler = handler1;
                if (handler == null){
                    return;
                }
                if (mPort.isConnect()) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Sets up the wireless scanner the same way as the printer: it needs the "1" switch and a
     * saved address. ringBll is created on the first call and reused on later ones.
     */
    public void connectionRing() {
        String isOpenRing = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");
        String mac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
        if ("1".equals(isOpenRing)) {
            if (TextUtils.isEmpty(mac)) {
                AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！",context,false);
                return;
            }
            if (ringBll == null) {
                ringBll = new BluetoothRingBll(this);
            }
            showCommProgressDialog("无线扫描仪连接中...");
            ringBll.open();
        }
    }

    // Builds the CPCL label for the waybill and sends it to the connected printer
    public void sendCommend(final MdPrintResponse.ResponseData data) {
        // Writing to the port blocks, so building and sending run on a new thread for each call.
        // Nothing waits for completion and an IOException is only logged, so the scan is already
        // saved even if the label never prints.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer buffer = new StringBuffer();
                // Fixed frame: header, page width and the four separator lines. The coordinates
                // below place each field inside these bands.
                buffer.append("! 0 200 200 635 1\n" +
                        "PAGE-WIDTH 532\n" +
                        "REFERENCE 0,8\n" +
                        "LEFT\n" +
                        "LINE 0 270 430 270 1\n" +
                        "LINE 0 330 525 330 1\n" +
                        "LINE 0 390 525 390 1\n" +
                        "LINE 0 510 430 510 1\n" +
                        "SETBOLD 0\n");

                // The waybill number is printed twice, as a barcode and as text below it.
                buffer.append("B 128 2 2 80 50 130 " + data.getMailNo() + "\n");
                buffer.append("TEXT 55 3 120 208 " + data.getMailNo() + "\n");
                buffer.append("TEXT 24 25 10 240 打印时间: " + data.getSystemTime() + "\n");
                buffer.append("SETMAG 2 2\n" +
                        "TEXT 4 0 457 245 \n" +
                        "SETMAG 1 1\n");
                buffer.append("BOX 10 275 60 325 2\n" +
                        "TEXT 24 3 10 275 交\n");
                buffer.append("TEXT 24 3 80 275 " + data.getReceiverCityName() + "\n");
                buffer.append("TEXT 24 3 10 335 " + data.getThreeTierCode() + "\n");
                buffer.append("TEXT 24 25 20 400 收\n" +
                        "INVERSE-LINE 15 395 50 395 35\n");
                String receiverName = data.getReceiverName();
                if (!TextUtils.isEmpty(receiverName) && receiverName.length() > 10) {
                    buffer.append("TEXT 24 25 80 400 " + receiverName.substring(0, 10) + "\n");
                    buffer.append("TEXT 24 25 80 425 " + receiverName.substring(10) + "\n");
                }else{
                    buffer.append("TEXT 24 25 80 400 " + receiverName + "\n");
                }
                buffer.append("TEXT 24 25 340 " + "400 " + data.getReceiverMobile() + "\n");
                buffer.append("BOX 15 440 73 500 1\n" +
                        "SETMAG 2 2\n" +
                        "SETBOLD 1\n" +
                        "TEXT 28 0 17 443 改\n" +
                        "SETMAG 1 1\n" +
                        "SETBOLD 0\n");
                String receiverBranchCode = data.getReceiverBranchCode();
                // Same wrap at 14 characters with a 30-unit step: a 20-character branch code
                // prints 14 characters at y 450 and 6 at y 480.
                if (!TextUtils.isEmpty(receiverBranchCode) && receiverBranchCode.length() > 14) {
                    buffer.append("TEXT 24 25 80 450 " + receiverBranchCode.substring(0, 14) + "\n");
                    buffer.append("TEXT 24 25 80 480 " + receiverBranchCode.substring(14) + "\n");
                }else{
                    buffer.append("TEXT 24 25 80 450 " + receiverBranchCode + "\n");
                }

                buffer.append("TEXT 24 25 462 435 网点\n" +
                        "TEXT 24 25 462 460 暂停\n" +
                        "SETBOLD 0\n");
                String receiverDetailAddress = data.getReceiverDetailAddress();
                // The address wraps at 20 characters: 25 characters print as 20 at y 515 and 5 at
                // y 545.
                if (!TextUtils.isEmpty(receiverDetailAddress) && receiverDetailAddress.length() > 20) {
                    buffer.append("TEXT 24 25 5 515 " + receiverDetailAddress.substring(0, 20) + "\n");
                    buffer.append("TEXT 24 25 5 545 " + receiverDetailAddress.substring(20) + "\n");
                }else{
                    buffer.append("TEXT 24 25 5 515 " + receiverDetailAddress + "\n");
                }

                buffer.append("TEXT 24 25 5 570 客户名称:" + data.getSenderName() + "\n");
                buffer.append("TEXT 0 2 5 600 操作站点: " + data.getSenderBranchCode() + "\n");
                // PRINT ends the label; every line before it only builds the page.
                buffer.append("SETMAG 1 2\nPRINT\n");
                // CpclCommand turns the text into the byte vector that the port writes.
                CpclCommand command = new CpclCommand();
                command.addStrToCommand(buffer.toString());
                Vector<Byte> datas1 = command.getCommand();
                try {
                    mPort.writeDataImmediately(datas1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onEventRunEnd(Event event) {
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_CheckParam) {
                Integer code = (Integer) event.getReturnParamAtIndex(1);
                if (code == 15) {
                    MdPrintResponse response = (MdPrintResponse) event.getReturnParamAtIndex(0);
                    // A reply counts as accepted only with code 0 and data present. The printer
                    // must also be connected; otherwise nothing is saved or printed and the number
                    // stays in the field.
                    if (response != null && response.getCode() == 0 && response.getData() != null) {
                        if (mPort != null && mPort.isConnect()) {
                            // Order matters: sendPrintLog reads the number from the field, and
                            // onSaveScanData clears it through onClearUI, so logging must come
                            // first. Saving then happens before the label job starts.
                            sendPrintLog();
                            onSaveScanData();
                            MdPrintResponse.ResponseData data = response.getData();
                            if (data != null) {
                                sendCommend(data);
                            }
                        } else {
                            AndroidCommonUtil.showMessage("打印机连接失败", context);
                        }
                    } else {
                        // On rejection the field is cleared. A null response is reported as a
                        // timeout; otherwise the server message is spoken.
                        etBillNum.setText("");
                        String msg = "";
                        if (response == null) {
                            msg = "请求超时";
                        } else {
                            msg += response.getMsg();
                        }
                        AndroidCommonUtil.showMessageVoice(msg,context,false);
                    }
                }
            }
        }
        super.onEventRunEnd(event);
    }

    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    public void onClick(View v) {
        if (v == btnAdd) {
            add();
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnBack) {
            backPressDialog();
        }
    }

    @Override
    public void onScanned(String scannedString) {
        if (RegexTool.IsValidWaybill(scannedString)) {
            initExpYDandBatch(etBillNum, scannedString);
            add();
        } else {
            errorSoundValid();
        }
    }

    /**
     * Local checks run first, so only a number that passes them costs a server request.
     */
    public void add() {
        if (checkAll()) {
            checkPrint();
        }
    }

    private void checkPrint() {
        String code = etBillNum.getText().toString().trim();
        // Type 15 asks the server whether the bill may be printed; the reply arrives in
        // onEventRunEnd.
        ParamModle modle = new ParamModle(code, "", "", 15);
        pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, modle);
    }

    private void sendPrintLog() {
        String code = etBillNum.getText().toString().trim();
        // Type 16 reports the print to the server under the same event code; its reply is not
        // acted on here.
        ParamModle modle = new ParamModle(code, "", "", 16);
        pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, modle);
    }

    @Override
    public void onSaveScanData() {
        // The list is capped at the autoUploadNumber preference (30 if unset). At the cap the row
        // at the last index is removed before the new one is added, so with 30 rows index 29 goes
        // and the count stays at 30. Only the list is trimmed; stored records and scanCount are
        // not.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String billNumber = etBillNum.getText().toString().trim();
        if (data == null) {
            data = new ScanDataDbModel();
        }
        // expYD and scanBatchNew are taken as they stand now, before onClearUI clears the field
        // and the text watcher resets them.
        data.setScanType(CurrentScanType);
        data.setScanSite(Common.loginUser.getSiteID());
        data.setScanUser(Common.loginUser.getUserID());
        data.setScanTime(DateUtil.getDateTime(new Date()));
        data.setProdType(expYD);
        data.setScanHawb(billNumber);
        data.setScanBatch(scanBatchNew);
        data.setWORKGRP(Common.loginUser.getGroupID());
        data.setMessageType(Msg_Type);
        data.setUploadStatus(1);
        // The count, the list row and the field reset happen only after a successful insert. A
        // failed insert shows an error dialog and leaves the field as it is.
        if (scanDataBLL.insert(data)) {
            playScanSoundAndVibrage(billNumber);
            scanCount++;
            tvCount.setText("" + scanCount);
            tlv.addRecord(new CommonBindColumn(billNumber, DateUtil.getDateTime(new Date())));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        etBillNum.setText("");
        etBillNum.requestFocus();
    }

    @Override
    public void onDeleteData() {
        // A position of -1 means nothing is chosen; positions past the end are rejected too.
        final int position = tlv.getChoicePostion();
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }

        CommonBindColumn column = (CommonBindColumn) tlv.getItemAtPosition(position);
        final String hawb = column.getAtIndex(0);

        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The database row is deleted first; the list row and the count change only
                    // when that succeeds.
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (position != -1) {
                            tlv.remove(position);
                        }
                        tvCount.setText(String.valueOf(--scanCount));
                    } else {
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Listens only for adapter state changes. When the adapter reaches STATE_ON, such as after
     * enable() in onInitBluetooth, the printer connection starts; other states are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                    {
                        connectPrint();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Shown when the number is already stored for this scan type. Confirming deletes the stored
     * record and its list row without saving or printing again, so the bill must be scanned once
     * more to print; cancelling clears the field. The count drops only if a matching row was found
     * in column 0.
     */
    private void onCheckBillIsScanned(final String hawb) {
        successSound();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (tlv.remove(hawb, 0) != -1) {
                            tvCount.setText("" + --scanCount);
                        }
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

    /**
     * Checks run in order and stop at the first failure: a missing group id, then an invalid
     * number format (which clears the field), then an existing record for this scan type (which
     * opens the duplicate dialog).
     */
    private boolean checkAll() {
        String billNumber = etBillNum.getText().toString().trim();
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);
            return false;
        } else if (!onCheckBillNumNew(billNumber)) {
            etBillNum.setText("");
            return false;
        } else if (scanDataBLL.isScanned(CurrentScanType, billNumber)) {
            onCheckBillIsScanned(billNumber);
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter on key-down clicks Add only while the bill field has focus. The keyboard is hidden
        // for any Enter, and the event always continues to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etBillNum.isFocused()) {
                btnAdd.performClick();
            }
            InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts this screen from any Context with no extras, since setup reads only preferences and
     * the logged-in user.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, MdPrintScanActivity.class));
    }
}
