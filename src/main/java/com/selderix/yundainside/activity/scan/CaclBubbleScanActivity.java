/*
 * Records parcel dimension scans. Each record holds a waybill number, a platform number, length,
 * width and height, a volume that is recomputed on every edit, and a weight that a Bluetooth scale
 * writes into the weight view. add() runs a chain of checks: group, platform number, volume type,
 * bill number, dimensions, duplicates and size thresholds. It then moves through onCheckWeight and
 * getCamera, goes through the photo activity when needed, and reaches intercept, which saves
 * through onSaveScanData. Bluetooth setup is also a chain: onInitBluetoothRing opens the scale, a
 * message on handler1 runs connectRing, which opens the ring scanner or falls through to
 * onInitBluetoothPK. EventBus events then fill the dimension fields and drive repeated measuring
 * through startMeasure and doLoop. The flow shares state across these steps in mWeight, UDF_02,
 * imagePath, Msg_Type and scanCount.
 */
package com.selderix.yundainside.activity.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.activity.setting.MatchBluetoothActivity;
import com.selderix.yundainside.bll.BluetoothBll2;
import com.selderix.yundainside.bll.BluetoothRingBll;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.MsgEvent;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.ToastTool;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.ExButton;
import com.selderix.yundainside.view.ExTextView;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import speedata.com.blelib.bean.LWHData;
import speedata.com.blelib.utils.DataManageUtils;
import speedata.com.blelib.utils.PK30DataUtils;

/**
 * 材积扫描
 *
 */
@ContentView(R.layout.activity_bubble)
public class CaclBubbleScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;//运单号
    @ViewInject(R.id.et_platformNumber)
    private EditText etPlatformNumber;//平台号

    @ViewInject(R.id.etLength)
    private EditText etLength;//长度
    @ViewInject(R.id.etWidth)
    private EditText etWidth;//宽度
    @ViewInject(R.id.etHeight)
    private EditText etHeight;//高度

    @ViewInject(R.id.tvVolum)
    private TextView tvVolum;//体积

    @ViewInject(R.id.spinner)
    private Spinner spinner;//下拉框
    @ViewInject(R.id.btnAdd)
    private ExButton btnAdd;//添加
    @ViewInject(R.id.tvCount)
    private ExTextView tvCount;//条数
    @ViewInject(R.id.btnDelete)
    private ExButton btnDelete;//删除
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;//清单

    private String scanBatch = "";
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Counts the records saved while this screen is open. onSaveScanData raises it after a
     * successful insert and both delete paths lower it; tvCount shows it.
     */
    private int scanCount = 0;//扫描条数
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    @ViewInject(R.id.btnConnect)
    private Button btnConnect;
    @ViewInject(R.id.weight)
    private TextView weight;// 重量

    /**
     * Created lazily in onInitBluetoothRing and closed in onDestroy, so it stays null if the scale
     * is turned off in settings.
     */
    private BluetoothBll2 blueTooth;

    /**
     * Handed to BluetoothBll2. Any message it receives, whatever its content, runs connectRing, so
     * the scale step moves on to the ring scanner or the PK device.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            connectRing();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.Bubble, Common.loginUser.getUserName()));
        // Every duplicate check, delete and saved record uses this type as its key, so it must be
        // set before any scan is handled.
        CurrentScanType = ScanType.CaclBubbleScan;
        onInitEventEndListener();

    }

    /**
     * Unregisters from EventBus here; the matching register call is in onInitBluetoothRing.
     */
    @Override
    protected void onDestroy() {
        if (blueTooth != null) {
            blueTooth.close();
        }
        dismissCommonProgressDialog();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void init() {

        //默认平台号获取焦点
        ListenerTool.focusNoVoice(context, etPlatformNumber);
        onInitTitlesListView();
        // A copy of the PK pairing settings made once, when the screen starts. The connect and
        // back buttons use these fields, so pairing changes made later are not seen until the
        // activity is created again. "1" means enabled.
        isOpen = Tool.readFromSharedPreferences("blueToothPKIscheck", "0");
        macAddr = Tool.readFromSharedPreferences("blueToothPKAddress", "");

        //运单号文本改变时，清空批次号和产品类型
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
        // 高度文本改变时，重新计算体积，高度达到阈值时提示
        etHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone leading "0" is cleared at once, so a dimension can never start with zero.
                // For example, typing "0" leaves the field empty.
                if (start == 0 && s.toString().equals("0")) {
                    etHeight.setText("");
                }
                // start greater than 1 means the edit begins at the third character. If the
                // three-digit value is above 300 it is replaced with "300", so "350" becomes
                // "300". The setText call fires these watchers again with the new text.
                if (start > 1) {

                    int inputNum = Integer.parseInt(s.toString());
                    if (inputNum > 300) {
                        int num = 300;
                        String src = String.valueOf(num);
                        etHeight.setText(src);
                    } else if (inputNum < 300) {
                        int num = 300;
                        String src = String.valueOf(num);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty fields count as "0" here, so the volume view updates even when only some
                // dimensions are filled in.
                String length = etLength.getText().toString().trim().equals("") ? "0" : etLength.getText().toString().trim();
                String width = etWidth.getText().toString().trim().equals("") ? "0" : etWidth.getText().toString().trim();
                String height = etHeight.getText().toString().trim().equals("") ? "0" : etHeight.getText().toString().trim();
                tvVolum.setText(Tool.getVolum(length, width, height));
                // Shows a warning toast once the height reaches Common.sizeth. The value is not
                // blocked; add() handles it later through the oversize dialog.
                if (Integer.valueOf(height) >= Common.sizeth) {
                    ToastTool.showColorToast(CaclBubbleScanActivity.this, getString(R.string.attention_input));
                }
            }
        });
        // 长度文本改变时，重新计算体积，长度达到阈值时提示
        etLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rules as the height watcher: a leading zero is cleared and a third digit
                // above 300 is capped at "300".
                if (start == 0 && s.toString().equals("0")) {
                    etLength.setText("");
                }
                if (start > 1) {
                    int inputNum = Integer.parseInt(s.toString());
                    if (inputNum > 300) {
                        int num = 300;
                        String src = String.valueOf(num);
                        etLength.setText(src);
                    } else if (inputNum < 300) {
                        int num = 300;
                        String src = String.valueOf(num);
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the volume from all three fields and warns when the length reaches
                // Common.sizeth.
                String length = etLength.getText().toString().trim().equals("") ? "0" : etLength.getText().toString().trim();
                String width = etWidth.getText().toString().trim().equals("") ? "0" : etWidth.getText().toString().trim();
                String height = etHeight.getText().toString().trim().equals("") ? "0" : etHeight.getText().toString().trim();
                tvVolum.setText(Tool.getVolum(length, width, height));
                if (Integer.valueOf(length) >= Common.sizeth) {
                    ToastTool.showColorToast(CaclBubbleScanActivity.this, getString(R.string.attention_input));
                }
            }
        });
        // 宽度文本改变时，重新计算体积，宽度达到阈值时提示
        etWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same zero and 300-cap rules as the other two dimension fields.
                if (start == 0 && s.toString().equals("0")) {
                    etWidth.setText("");
                }
                if (start > 1) {
                    int inputNum = Integer.parseInt(s.toString());
                    if (inputNum > 300) {
                        int num = 300;
                        String src = String.valueOf(num);
                        etWidth.setText(src);
                    } else if (inputNum < 300) {
                        int num = 300;
                        String src = String.valueOf(num);
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the volume and warns when the width reaches Common.sizeth.
                String length = etLength.getText().toString().trim().equals("") ? "0" : etLength.getText().toString().trim();
                String width = etWidth.getText().toString().trim().equals("") ? "0" : etWidth.getText().toString().trim();
                String height = etHeight.getText().toString().trim().equals("") ? "0" : etHeight.getText().toString().trim();
                tvVolum.setText(Tool.getVolum(length, width, height));
                if (Integer.valueOf(width) >= Common.sizeth) {
                    ToastTool.showColorToast(CaclBubbleScanActivity.this, getString(R.string.attention_input));
                }
            }
        });
        // These four fields are not declared in this class, so they come from the base activity.
        // They are created here during init, before any add can reach the intercept checks.
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll = new InterceptFourPoneBll();
    }

    private String isOpen;
    private String macAddr;
    /**
     * Holds the PK30 model indices still waiting to be sent. startMeasure fills it and doLoop
     * empties it, one index for each reading.
     */
    private Queue<Integer> queue;

    /**
     * Column 0 holds the waybill number; onDeleteData and onCheckBillIsScanned read or remove rows
     * by that column.
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        titles.add(new TitlesListView.Title(getString(R.string.Bubble_Title1), 120, 0));
        titles.add(new TitlesListView.Title(getString(R.string.platformNumber_title), 0, 1));
        titles.add(new TitlesListView.Title(getString(R.string.Bubble_Title3), 0, 2));
        titles.add(new TitlesListView.Title(getString(R.string.TruckWeight_Weight_), 0, 1));
        tlv.setTitles(titles);
    }


    /**
     * Subscribes this screen to the end of the Http_Ljjssjy2 request, so onEventRunEnd receives
     * its result.
     */
    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
    }

    /**
     * A successful Http_Ljjssjy2 event saves through onSaveScanData in every branch. Result "0"
     * saves through the getCJTresultSuccess callbacks, with Msg_Type set or cleared. Any other
     * result shows its detail first and a missing or non-"ok" response shows a timeout message
     * first. A failed event saves nothing.
     */
    @Override
    public void onEventRunEnd(Event e) {

        dismissCommonProgressDialog();
        if (e.isSuccess()) {
            if (e.getEventCode() == YunDaEventCode.Http_Ljjssjy2) {
                CjtResponseModle model = (CjtResponseModle) e.getReturnParamAtIndex(0);
                if (model != null && model.getSt().equals("ok")) {
                    if (model.getResult().equals("0")) {
                        getCJTresultSuccess(model, new InterceptResult() {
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

                    } else {

                        AndroidCommonUtil.showMessage(getErrDetial(model.getDetail() + ""), context);
                        onSaveScanData();
                    }
                } else {
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                    onSaveScanData();
                }
            }
        }
        super.onEventRunEnd(e);
    }

    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnConnect, R.id.btnBack})
    @Override
    public void onClick(View v) {
        // btnConnect starts measuring only when the PK device is enabled and has a stored address;
        // otherwise it asks for pairing.
        if (v == btnAdd) {
            add();
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnConnect) {
            //点击开始测量
            if (isOpen.equals("1")) {
                if (macAddr.isEmpty()) {
                    AndroidCommonUtil.showMessageVoice("请先配对PK30！", context, false);
                    return;
                }
                startMeasure();
            } else {
                AndroidCommonUtil.showMessageVoice("请先配对PK30！", context, false);
            }
        } else if (v == btnBack) {
            // After confirmation, an enabled PK device is disconnected on a worker thread, which
            // waits one second before finishing; otherwise the screen finishes at once.
            backPressDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (isOpen.equals("1")) {
                            showCommProgressDialog("PK设备正在断开");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // 断开蓝牙
                                    try {
                                        closeBluetooth();
                                        Thread.sleep(1000);
                                    } catch (Exception e) {

                                    }
                                    finish();
                                }
                            }).start();
                        } else {
                            finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onScanned(String barCode) {

        cjtDialogdismiss();

        // The platform-number pattern is checked first, so a code that matches it is never treated
        // as a waybill.
        if (RegexTool.IsGiveStationNum(barCode)) {
            etPlatformNumber.setText(barCode);
        } else if (onCheckBillNumNew(barCode)) {

            initExpYDandBatch(etBillNum, barCode);
            //扫描运单号后，焦点移到长度文本框；
            ListenerTool.focusVoice(this, etLength, true);
        }
    }

    /**
     * Filled from the weight view each time add() runs. onCheckWeight reads it and onSaveScanData
     * stores it.
     */
    private double mWeight = 0.0;
    private Handler handler = new Handler();
    /**
     * Set to "SCJ" only when the user accepts the oversize dialog. getCamera uses it to decide on
     * a photo and it is saved in the WORKGK column.
     */
    private String UDF_02 = "";
    /**
     * Set only from the photo activity's result in onActivityResult. If it is empty, the record is
     * saved without a photo path.
     */
    private String imagePath = "";

    /**
     * Entry point of the save chain. It clears UDF_02 and imagePath first so that a previous
     * parcel's oversize flag or photo is not reused. An empty weight becomes 0.0, which
     * onCheckWeight later rejects.
     */
    public void add() {
        //这是按钮入口
        cjtDialogdismiss();
        UDF_02 = "";
        imagePath = "";
        final String billNum = etBillNum.getText().toString().trim();
        String platformNumber = etPlatformNumber.getText().toString().trim();
        String weightStr = weight.getText().toString().trim();
        mWeight = weightStr.isEmpty() ? 0.0 : Double.parseDouble(weightStr);

        final String llength = etLength.getText().toString().trim();
        final String width = etWidth.getText().toString().trim();
        final String height = etHeight.getText().toString().trim();
        final String volume = tvVolum.getText().toString().trim();
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);
            return;
        }
        //平台号不正确时提示“请输入平台号”
        if (!RegexTool.IsGiveStationNum(platformNumber)) {
            AndroidCommonUtil.showMessageVoice(R.string.toast_platformNumber, context, false);
            return;
        }
        //未选择材积类型时提示“请选择材积类型”
        if (spinner.getSelectedItemPosition() == 0) {
            AndroidCommonUtil.showMessageVoice(R.string.cargo_size1, context, false);
            return;
        }
        // checkAll short-circuits, so only the first empty or zero dimension is reported.
        if (onCheckBillNumNew(billNum)) {
            if (checkAll()) {
                //判断扫描列表是否已有此单号
                if (scanDataBLL.isScanned(CurrentScanType, billNum)) {
                    onCheckBillIsScanned(billNum);
                } else {
                    //三边尺寸、三边之和或体积超过阈值时，提示按转三部处理

                    if (onCheckSize(llength)
                            || onCheckSize(width)
                            || onCheckSize(height) || Tool.add(llength, width, height) >= 300
                            || Integer.parseInt(volume) >= 500000) {
                        errorSoundNoVibrage();
                        CommonDialog.getDefaultOneButton(context,
                                R.string.Bubble_threePart,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        UDF_02 = "SCJ";
                                        // The weight check is posted to run on a later loop pass,
                                        // after this dialog's click callback has returned.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                onCheckWeight(mWeight);
                                            }
                                        }, 5);
                                    }
                                });
                    } else {
                        onCheckWeight(mWeight);
                    }
                }
            }
        }
    }

    /**
     * A weight of zero or less, which includes an empty weight view, stops the save. A weight
     * above Common.WeightThresholdValue needs confirmation; declining it clears the bill number.
     */
    private void onCheckWeight(Double mWeight) {

        if (mWeight <= 0) {
            ListenerTool.focusVoice(context, etBillNum, false);
            AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
        } else {
            if (mWeight > Common.WeightThresholdValue) {//和阈值比较，如果大于阈值，弹出确认提示，否则直接继续
                ListenerTool.focusNoVoice(context, etBillNum);
                errorSoundNoVibrage();
                CommonDialog.getDefault(
                        context,
                        getString(R.string.Tips_Weight_Out,
                                Common.WeightThresholdValue),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                                int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getCamera();
                                        }
                                    }, 5);
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    etBillNum.setText("");
                                    etBillNum.requestFocus();
                                }
                            }
                        });
            } else {
                getCamera();
            }
        }
    }

    /**
     * substring throws on an empty bill number; the exception is caught and s stays "". A photo is
     * taken only for a bill marked "SCJ" whose first character is not "9". The photo's result
     * comes back in onActivityResult, which then calls intercept.
     */
    private void getCamera() {
        String s = "";
        try {
            s = etBillNum.getText().toString().trim().substring(0, 1);
        } catch (Exception e) {
        }

        if (UDF_02.equals("SCJ") && !s.equals("9")) {
            CaclBubbTakePictureActivity.launch(context,
                    etBillNum.getText().toString().trim());//拍照
        } else {
            intercept(etBillNum.getText().toString().trim());
        }
    }

    //拦截判断后保存
    public void intercept(final String billNum) {
        Msg_Type = "";
        ListenerTool.focusNoVoice1(tvCount);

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

    //连接PK设备
    public void onInitBluetoothPK() {
        String isOpen = Tool.readFromSharedPreferences("blueToothPKIscheck", "0");
        String macAddr = Tool.readFromSharedPreferences("blueToothPKAddress", "");
        if (isOpen.equals("1")) {
            if (macAddr.isEmpty() == true) {
                AndroidCommonUtil.showMessageVoice("请先配对PK设备！", context, false);
                return;
            }
            showCommProgressDialog("PK设备连接中...");
            if (bluetoothAdapter.isEnabled()) {
                YunDaApplication.application.getDevice();
            } else {
                bluetoothAdapter.enable();
            }
        }
    }

    /**
     * The first step of the Bluetooth chain and the only place this screen registers with
     * EventBus. If the scale is turned off, the dialog offers the pairing screen; accepting it
     * opens that screen and closes this one.
     */
    @Override
    protected void onInitBluetoothRing() {
        EventBus.getDefault().register(this);
        String isOpen = Tool.readFromSharedPreferences("Key_BluetoothIsOpen", "0");
        String macAddr = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
        if ("1".equals(isOpen)) {
            if ((macAddr.isEmpty() == true)) {
                AndroidCommonUtil.showMessageVoice("请先配对蓝牙电子秤！", context, false);
                return;
            }
            showCommProgressDialog("蓝牙秤连接中...");
            if (blueTooth == null) {
                blueTooth = new BluetoothBll2(this, weight, handler1);
            }
            blueTooth.open();
        } else {
            CommonDialog.getDefault(context, R.string.Tips_BlueTooth_Is_Close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        MatchBluetoothActivity.launch(CaclBubbleScanActivity.this);
                        finish();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        CommonDialog.dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Runs after the scale has reported through handler1. If the ring scanner is usable and turned
     * on it is opened; in all other cases the flow moves on to the PK device.
     */
    private void connectRing() {
        String isOpen = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");
        String macAddr = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
        if (isEnableBluetoothRing() && "1".equals(isOpen)) {
            if (TextUtils.isEmpty(macAddr) == true) {
                AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！", context, false);
                return;
            }
            if (ringBll == null) {
                ringBll = new BluetoothRingBll(this, true);
            }
            showCommProgressDialog("无线扫描仪连接中...");
            ringBll.open();
        } else {
            onInitBluetoothPK();
        }
    }

    /**
     * Accepting deletes the stored record and its list row so the bill can be scanned again. The
     * count drops only when a row is found, because the list may already have dropped that row
     * when it was trimmed.
     */
    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (tlv.remove(hawb, 0) != -1) {
                            tvCount.setText((--scanCount) + "");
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


    //长度不能为空
    private boolean onCheckLength() {
        String length = etLength.getText().toString().trim();
        if (TextUtils.isEmpty(length)) {
            AndroidCommonUtil.showMessageVoice(R.string.Bubble_toast1, context, false);
            return false;
        }
        if (Integer.parseInt(length) == 0) {
            AndroidCommonUtil.showMessage("长度请在正确范围内，范围为1--300", context);
            return false;
        }
        return true;
    }

    //宽度不能为空
    private boolean onCheckWidth() {
        String width = etWidth.getText().toString().trim();
        if (TextUtils.isEmpty(width)) {
            AndroidCommonUtil.showMessageVoice(R.string.Bubble_toast2, context, false);
            return false;
        }
        if (Integer.parseInt(width) == 0) {
            AndroidCommonUtil.showMessage("宽度请在正确范围内，范围为1--300", context);
            return false;
        }
        return true;
    }

    //高度不能为空
    private boolean onCheckHeight() {
        String height = etHeight.getText().toString().trim();
        // Like the length and width checks: an empty field fails first, then a parsed value of
        // zero fails.
        if (TextUtils.isEmpty(etHeight.getText().toString())) {
            AndroidCommonUtil.showMessageVoice(R.string.Bubble_toast3, context, false);
            return false;
        }
        if (Integer.parseInt(height) == 0) {
            AndroidCommonUtil.showMessage("高度请在正确范围内，范围为1--300", context);
            return false;
        }
        return true;
    }

    //尺寸是否达到阈值
    private boolean onCheckSize(String size) {
        return Integer.parseInt(size) >= Common.sizeth;
    }

    //所有尺寸是否添加
    private boolean checkAll() {
        return onCheckLength() && onCheckWidth() && onCheckHeight();
    }


    /**
     * Called at the end of both save paths. The list view is capped at autoUploadNumber rows, 30
     * by default: at 30 rows, the row at index 29 is removed before the new one is added. Only the
     * view is trimmed; stored records are not touched.
     */
    @Override
    public void onSaveScanData() {
        //保存扫描数据
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String mailNum = etBillNum.getText().toString().trim();
        // These parse without trimming. add() has already checked all three fields with checkAll
        // before any path gets here.
        int length = Integer.valueOf(etLength.getText().toString());
        int width = Integer.valueOf(etWidth.getText().toString());
        int height = Integer.valueOf(etHeight.getText().toString());
        int volType = spinner.getSelectedItemPosition();
        // A weight of zero is shown as blank in the list column, but the numeric field below still
        // stores it.
        String weightStr = mWeight != 0 ? mWeight + "" : "";
        String platformNumber = etPlatformNumber.getText().toString().trim();
        String volum = tvVolum.getText().toString().trim();

        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setProdType(expYD);
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
        scanDataDbModel.setScanHawb(mailNum);
        scanDataDbModel.setScanBatch(scanBatchNew);
        scanDataDbModel.setLength(length);
        scanDataDbModel.setWidth(width);
        scanDataDbModel.setHeight(height);
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataDbModel.setMessageType(Msg_Type);
        scanDataDbModel.setWORKGK(UDF_02);
        // Spinner position 1 is saved as "1" and any other non-zero position as "3"; position 2,
        // for example, becomes "3". Position 0 leaves the type unset.
        if (volType != 0) {
            String volTypeStr = (volType == 1) ? "1" : "3";
            scanDataDbModel.setVolumeType(volTypeStr);
        }
        scanDataDbModel.setWeight(mWeight);
        scanDataDbModel.setSignComments(platformNumber);
        scanDataDbModel.setVolume(volum);
        // A photo path is stored, with image upload status 0, only when the photo activity
        // returned one.
        if (!TextUtils.isEmpty(imagePath)) {
            scanDataDbModel.setPhotoFullPath(imagePath);
            scanDataDbModel.setImageUploadStatus(0);
        }
        if (scanDataBLL.insert(scanDataDbModel)) {
            playScanSound(mailNum);
            tvCount.setText(String.valueOf(++scanCount));
            etBillNum.getEditableText().clear();
            // The third column is built as length*width*height followed by "=" and the shown
            // volume, for example "40*30*20=" and then the volume text.
            tlv.addRecord(new CommonBindColumn(mailNum, platformNumber,
                    length + "*" + width + "*" + height + "=" + volum, weightStr));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * Clears the bill number and the three dimensions only. The platform number and volume type
     * stay as they are, so parcels scanned one after another share them.
     */
    @Override
    public void onClearUI() {
        etLength.getEditableText().clear();
        etWidth.getEditableText().clear();
        etHeight.getEditableText().clear();
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
    }

    /**
     * The row selected in the list supplies the waybill from column 0. After confirmation the
     * stored record is deleted first, and the row is removed and the count lowered only if that
     * delete succeeds.
     */
    @Override
    public void onDeleteData() {
        final int position = tlv.getChoicePostion();
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        CommonBindColumn dataModel = (CommonBindColumn) tlv.getItemAtPosition(position);
        final String hawb = dataModel.getAtIndex(0);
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
    }

    //处理蓝牙回调信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msgEvent) {
        // Dispatches on the event's type string. Some types, such as "G", "SOFT", "HARD",
        // "codeResult" and "MODEL", are received without any action.
        String type = msgEvent.getType();
        Object msg = msgEvent.getMsg();
        MyLog.log("PK30TYPE:", type);
        if ("BluetoothRing".equals(type)) {
            onInitBluetoothPK();
        } else if ("ServiceConnectedStatus".equals(type)) {
            boolean connEnable = (boolean) msg;
            // A successful connection starts measuring on a worker thread after a 600 ms wait; a
            // failed connection disconnects.
            if (connEnable) { //连接成功然后直接开始测量
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(600);
                        } catch (InterruptedException e) {
                        }
                        startMeasure();
                    }
                }).start();
            } else {
                closeBluetooth();
            }
            dismissCommonProgressDialog();
        } else if ("Save6DataErr".equals(type) || "Save6Data".equals(type)) {
            dismissCommonProgressDialog();
            AndroidCommonUtil.showMessageVoice((String) msg, context, false);
        } else if ("LWHData".equals(type)) {
            // Each side is rounded half-up to a whole number, so 35.5 becomes "36". setText fires
            // the dimension watchers, so the volume is recomputed and the 300 cap applies.
            LWHData data = (LWHData) msg;
            String l = new BigDecimal(data.L).setScale(0,
                    BigDecimal.ROUND_HALF_UP).toString();
            String w = new BigDecimal(data.W).setScale(0,
                    BigDecimal.ROUND_HALF_UP).toString();
            String h = new BigDecimal(data.H).setScale(0,
                    BigDecimal.ROUND_HALF_UP).toString();
            etHeight.setText("" + h);
            etLength.setText("" + l);
            etWidth.setText("" + w);

        } else if ("Test6Data".equals(type)) {
            // A "Test6Data" payload is handled exactly like a scanned barcode.
            onScanned((String) msg);
        } else if ("L".equals(type)) {
            // Each single-side reading is rounded half-up like the LWHData case. doLoop then asks
            // for the next side.
            String l = new BigDecimal((String) msg).setScale(0,
                    BigDecimal.ROUND_HALF_UP).toString();
            etLength.setText(l);
            doLoop();
        } else if ("W".equals(type)) {
            String w = new BigDecimal((String) msg).setScale(0,
                    BigDecimal.ROUND_HALF_UP).toString();
            etWidth.setText(w);
            doLoop();
        } else if ("H".equals(type)) {
            String h = new BigDecimal((String) msg).setScale(0,
                    BigDecimal.ROUND_HALF_UP).toString();
            etHeight.setText(h);
            doLoop();
        } else if ("G".equals(type)) {
        } else if ("SOFT".equals(type)) {
        } else if ("HARD".equals(type)) {
        } else if (type.equals("codeResult")) {
        } else if ("MODEL".equals(type)) {
            switch ((String) msg) {
                case "01":
                    break;
                case "02":
                    break;
            }
        } else if ("SHUTDOWN".equals(type)) {
            String shutDownResult = (String) msg;
            if ("01".equals(shutDownResult)) {
                AndroidCommonUtil.showMessageVoice("关机成功", this, false);
            } else {
                AndroidCommonUtil.showMessageVoice("关机失败", this, false);
            }
        } else if ("FENGMING".equals(type)) {
            // The payload is a hex string, converted with DataManageUtils.HexToInt before it is
            // shown.
            int min = DataManageUtils.HexToInt((String) msg);
            AndroidCommonUtil.showMessageVoice("蜂鸣器时长设置为" + min, this, false);
        } else if ("KP".equals(type)) {
            dismissCommonProgressDialog();
        }
    }

    //处理蓝牙设置信息
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(final MsgEvent msgEvent) {
        String type = msgEvent.getType();
        Object msg = msgEvent.getMsg();
        if ("Save6DataSuccess".equals(type)) {
            YunDaApplication.application.writeCharacteristic6("AA0A020100000000000000000000000000000200");
        }
    }

    /**
     * Sends the next queued model index to PK30DataUtils.setModel. startMeasure sends 0; each L, W
     * or H reading then sends 1 and then 2. The next reading finds the queue empty and restarts at
     * 0, so measuring repeats for as long as readings arrive. Nothing happens before the queue
     * exists.
     */
    private void doLoop() {
        if (queue != null) {
            Integer num = queue.poll();
            if (num != null) {
                PK30DataUtils.setModel(num);
            } else {
                startMeasure();
            }
        }
    }

    private void closeBluetooth() {
        closeBle();
    }

    /**
     * Replaces the queue, dropping any indices still pending, and sends index 0 at once. It is
     * called both from the connect button and from the worker thread started on connection; the
     * returned value is always true.
     */
    private boolean startMeasure() {
        queue = new LinkedList<>();
        queue.offer(0);
        queue.offer(1);
        queue.offer(2);
        doLoop();
        return true;
    }

    /**
     * Both the back button and a failed connection status drop the BLE link through the
     * application object.
     */
    private void closeBle() {
        YunDaApplication.application.wantDisconnectBle();
        YunDaApplication.application.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 with data means the photo activity returned. Its "list" extra becomes
        // the photo path, and saving continues through intercept just as it does when no photo is
        // needed. Any other result saves nothing.
        if (resultCode == 100 && data != null) {
            imagePath = data.getStringExtra("list");
            intercept(etBillNum.getText().toString().trim());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter moves focus from the bill number to length, then width, then height. Pressing
        // Enter on height presses Add. A failed field check plays an error sound and keeps focus
        // where it is.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etBillNum.isFocused()) {
                if (onCheckBillNumNew(etBillNum.getText().toString().trim())) {
                    ListenerTool.focusVoice(this, etLength, true);
                }
            }else if (etLength.isFocused()){
                if (onCheckLength()) {
                    ListenerTool.focusVoice(this, etWidth, true);
                }else {
                    errorSoundValid();
                }
            }else if (etWidth.isFocused()){
                if (onCheckWidth()) {
                    ListenerTool.focusVoice(this, etHeight, true);
                }else {
                    errorSoundValid();
                }
            }else if (etHeight.isFocused()){
                btnAdd.performClick();
            }
        }
        else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The back key goes through the back button's confirm dialog and is consumed here, so
            // the default back handling never runs.
            btnBack.performClick();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts this screen from any context without extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CaclBubbleScanActivity.class);
        context.startActivity(intent);

    }
}
