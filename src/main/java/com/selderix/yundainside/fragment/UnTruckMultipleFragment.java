/*
 * Runs a batch unloading scan screen: the operator locks an unloading place, a departure voucher
 * and a prior site, then scans waybills, and each waybill that passes field checks, a duplicate
 * check, a weight check and intercept lookups is stored through ScanDataBLL and added to the
 * on-screen list. Entering a voucher starts a background server check whose reply sets UDF_02, and
 * that value is written into the session start and end records. data1 tracks the open session, so
 * the first save writes an Unload_start record, and a confirmed voucher change or onDestroy writes
 * an Unload_end record. data2 holds the latest waybill's Unload_complete record, which the
 * unload-complete button inserts on demand. The save flow runs checkAllAndSave, then
 * onCheckWeight, then interceptBillNum, then onSaveScanData, with dialogs able to pause or divert
 * it.
 */
package com.selderix.yundainside.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ExpInterceptEntity;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TipsEntity;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.DeparturevoucherRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;
import com.wp.tool.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Description:卸车配货扫描 （批量）
 */

public class UnTruckMultipleFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in init from getActivity(); every BLL, dialog and sound call below uses it, so nothing
     * here may run before init.
     */
    private Context context;
    /**
     * Looked up on the hosting activity rather than this fragment's view, so the activity layout
     * must contain R.id.scroll.
     */
    private ScrollView scrollView;
    /**
     * Its checked state decides UDF_05, which is copied into every record saved afterwards.
     */
    private CheckBox cbSpecialShap;

    /**
     * Returns a bare instance; the caller must set arguments with a "user" entry, because
     * getDataFromActivity reads them.
     */
    public static UnTruckMultipleFragment getInstance() {
        return new UnTruckMultipleFragment();
    }

    private EditText etBillNum, etCarSealNo, etSiteId, etCarNum;
    private TextView tvSiteName, tvMAC;
    private TitlesListView tlv;
    private CheckBox cbWeight;
    private TextView weight;
    private Spinner spGoodsType;

    private Button btnAdd, btnDelete, btnUnloadComplete;

    /**
     * Kept as a field so the site-ID lock state (old_SiteID and old_SiteName inside it) lives for
     * the whole fragment.
     */
    private SiteIDLockTextWatcher siteIDWatcher;
    /**
     * Filled from the weight label in checkAllAndSave and read by onSaveScanData; 0 means no
     * weight and is shown as an empty weight column.
     */
    private double mWeight = 0;
    private ScanDataBLL scanDataBLL;

    /**
     * Index of the row last tapped in the list, or -1 when none is selected; onDeleteData acts on
     * it and resets it to -1.
     */
    private int position = -1;
    /**
     * The voucher currently locked for the session; an 11-character voucher that differs from it
     * triggers the change dialog once a save has happened.
     */
    private String old_carNumber = "";
    /**
     * True until the first successful save path reaches onSaveScanData; while true, every valid
     * 11-character voucher is sent for checking without asking, and the next save writes the
     * session start record.
     */
    private boolean isFirstin = true;
    /**
     * Set for the duration of onSaveScanData; intercept paths that see it set show a retry message
     * instead of saving.
     */
    private boolean isInsert = false;
    /**
     * Set when the operator confirms a voucher change; the next save consumes it to close the old
     * session and open a new one.
     */
    private boolean iscarNumberChange = false;

    private InterceptBll interceptBll = new InterceptBll();
    private InterceptFourPoneBll fourPoneBll;
    private ExpInterceptEntity entityFourPone;
    private ExpInterceptNewEntity newEntity;
    private InterceptNewBll interceptNewBll = new InterceptNewBll();
    private TipsBill tipsBill = new TipsBill();
    private TipsEntity tipsEntity;
    /**
     * Session record: starts as a fresh model, then points at the latest saved waybill record;
     * onBackpressed turns it into an end record only once its waybill is non-empty.
     */
    private ScanDataDbModel data1 = new ScanDataDbModel();
    /**
     * Reused on every save and overwritten with the latest waybill's data, so the unload-complete
     * button always refers to the last saved waybill.
     */
    private ScanDataDbModel data2 = new ScanDataDbModel();
    /**
     * Posts the delayed weight reset and the delayed intercept call after the overweight dialog.
     */
    private Handler handler = new Handler();
    /**
     * Scale address from setWeightMAC; an empty value makes checking the weight box show a
     * warning.
     */
    private String weightMac = "";
    /**
     * Default "4"; replaced by the first cell of the voucher check reply, and set back to "4" on
     * every failed check.
     */
    private String UDF_02 = "4";//卸车标示
    /**
     * Copy of UDF_02 taken when a start record is written, so the matching end record carries the
     * same value even if a later voucher check changed UDF_02.
     */
    private String oldUDF_02 = "";
    /**
     * "Y1" while the special-shape box is checked, otherwise empty.
     */
    private String UDF_05 = "";


    @Override
    public void getDataFromActivity() {
        // Missing "user" yields an empty user name, which is then shown in messages and stored as
        // the scan user.
        mUser = getArguments().getString("user", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onBackpressed();
    }

    @Override
    public void init() {
        context = getActivity();
        scanDataBLL = new ScanDataBLL(context);
        initView();
        initListViewTitle();
        initLister();
    }

    private void initView() {
        etBillNum = (EditText) findViewById(R.id.bill_number);
        etCarSealNo = (EditText) findViewById(R.id.car_number);
        etSiteId = (EditText) findViewById(R.id.site_id);
        tvSiteName = (TextView) findViewById(R.id.site_name);
        etCarNum = (EditText) findViewById(R.id.etCarNum);
        tvMAC = (TextView) findViewById(R.id.tvMAC);
        tlv = (TitlesListView) findViewById(R.id.tlv);

        spGoodsType = (Spinner) findViewById(R.id.spinner);
        btnAdd = (Button) findViewById(R.id.add);
        btnDelete = (Button) findViewById(R.id.delete);
        btnUnloadComplete = (Button) findViewById(R.id.btnUnloadComplete);
        cbWeight = (CheckBox) findViewById(R.id.cbWeight);
        weight = (TextView) findViewById(R.id.weight);
        scrollView = (ScrollView) getActivity().findViewById(R.id.scroll);
        cbSpecialShap = (CheckBox) findViewById(R.id.cb_specialShape);
        // Puts initial focus on the unloading-place field without a sound, matching the scan order
        // place, voucher, site, waybill.
        ListenerTool.focusNoVoice(context, etCarNum);
    }

    private void initLister() {
        btnAdd.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnUnloadComplete.setOnClickListener(this);

        tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only records the index; deletion happens when the delete button is pressed.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                position = i;
            }
        });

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
        etCarSealNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = etCarSealNo.getText().toString().trim();
                if (text.length() == 11) {
                    InputMethodManagerTool.getInstance(context).hideInputMethod(etCarSealNo);
                    if (RegexTool.IsValidDeptCertNew3(text)) {
                        if (isFirstin) {
                            old_carNumber = text;
                            onSendMessage(old_carNumber);
                        } else if (!old_carNumber.equals("") && !old_carNumber.equals(text)) {
                            changeLockCarNoMessage(text);
                        }
                    }
                }
            }
        });
        // Clears the site name on each edit and locks the site once six characters are entered;
        // see SiteIDLockTextWatcher.
        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteId.addTextChangedListener(siteIDWatcher);
        cbWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (weightMac == null || weightMac.equals("")) {
                        AndroidCommonUtil.showMessageVoice(mUser + "-->" + "请选择电子秤", context, false);
                    }
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWeight = 0;
                            weight.setText("0.00");
                        }
                    }, 100L);

                }
            }
        });
        etCarNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = etCarNum.getText().toString().trim();
                if (text.length() == 5) {
                    InputMethodManagerTool.getInstance(context).hideInputMethod(etCarNum);
                }
            }
        });
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:     // 事件当中手指一直按着会持续产生ACTION_MOVE
                        // 禁止ScrollView拦截事件
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:   // 当父空间把事件拦截的时候手指并没有抬起会产生该事件，这时候按钮事件需要做容错处理
                        // 重新允许ScrollView拦截事件
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        cbSpecialShap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    UDF_05 = "Y1";
                } else {
                    UDF_05 = "";
                }
            }
        });
        // fourPoneBll is created here, so interceptBillNum depends on initLister having run.
        scrollView.smoothScrollBy(0, 0);
        fourPoneBll = new InterceptFourPoneBll();
    }

    /**
     * Turns the session record into an end record: batch, prior site and message type cleared,
     * reason "2", WORKGK from oldUDF_02, type Unload_end. The insert result is not checked. If no
     * waybill was saved, nothing is written.
     */
    public void onBackpressed() {
        if (data1 != null && !data1.getScanHawb().equals("")) {
            data1.setScanBatch("");
            data1.setPriorSiteID("");
            data1.setReasonCode("2");
            data1.setMessageType("");
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.Unload_end);
            scanDataBLL.insert(data1);

        }
    }

    @Override
    public void setMAC(String mac) {
        tvMAC.setText(mac);
    }

    @Override
    public void setWeightMAC(String mac) {
        super.setWeightMAC(mac);
        this.weightMac = mac;
    }

    /*初始化列表头*/
    public void initListViewTitle() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title("运单号码", 150, 0));
        titles.add(new TitlesListView.Title("上一站", 80, 0));
        titles.add(new TitlesListView.Title("发车凭证", 150, 0));
        titles.add(new TitlesListView.Title("重量", 80, 0));
        tlv.setTitles(titles);
    }

    /**
     * Uses data2, the record of the last saved waybill: an empty waybill asks for a scan first, a
     * waybill already recorded by isBeidoustation is refused, and otherwise the record is
     * inserted.
     */
    public void onPressUnloadComplete() {

        if (!data2.getScanHawb().equals("")) {
            if (scanDataBLL.isBeidoustation(ScanType.Unload_complete, data2.getScanHawb())) {
                AndroidCommonUtil.showMessageVoice("单号已使用北斗叫号", context, false);
            } else {
                if (scanDataBLL.insert(data2)) {
                    Tool.setVibrate(context);
                    AndroidCommonUtil.showMessageVoice("北斗叫号成功", context, true);
                } else {
                    CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
                }
            }
        } else {
            AndroidCommonUtil.showMessageVoice("请先扫描单号", context, false);
        }
    }

    /**
     * THREAD_POOL_EXECUTOR runs the check in parallel instead of queuing behind other AsyncTasks
     * on the default serial executor.
     */
    private void onSendMessage(final String billNum) {
        CheckDeparturevoucherAsyncTask async = new CheckDeparturevoucherAsyncTask(billNum);
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                checkAllAndSave();
                break;
            case R.id.delete:
                onDeleteData();
                break;
            case R.id.btnUnloadComplete:
                onPressUnloadComplete();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void onScanned(String code) {
        onValidtionScannedBarcode(code);
    }

    @Override
    public void onWeightData(String strWeight) {
        super.onWeightData(strWeight);
        if (cbWeight.isChecked()) {
            weight.setText(strWeight);
        } else {
            weight.setText("0.00");
        }
    }

    /**
     * The first pattern that matches wins, in this order: unloading place, voucher, site ID,
     * waybill. Returns true only for a waybill, which is saved at once; a site ID is accepted only
     * when the voucher field is non-empty.
     */
    public boolean onValidtionScannedBarcode(String code) {
        InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
        if (RegexTool.IsUnloadCarPlaceNum(code)) {
            Tool.setVibrate(context);
            etCarNum.setText(code);
            etCarSealNo.requestFocus();
            playScanSound();
            return false;
        } else if (RegexTool.IsValidDeptCertNew3(code)) {
            // Setting the voucher text fires the voucher watcher, which does the length, lock and
            // server-check handling.
            etCarSealNo.setText(code);
            return false;
        } else if (RegexTool.IsValidSiteID(code)) {
            String text = etCarSealNo.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                AndroidCommonUtil.showMessageVoice(mUser + "-->" + "请输入发车凭证！", context, false);
            } else {
                Tool.setVibrate(context);
                etSiteId.setText(code);
            }
            return false;
        } else if (RegexTool.IsValidWaybill(code)) {
            initExpYDandBatch(etBillNum, code);
            checkAllAndSave();
            return true;
        } else {
            // Any code matching none of the four patterns only plays the error sound; no field
            // changes.
            errorSoundValid();
        }
        return false;
    }

    /**
     * Declining keeps old_carNumber and the current session. The field is set back to
     * old_carNumber.
     */
    public void changeLockCarNoMessage(final String newCarNum) {
        // Positive sets iscarNumberChange, so the next save writes an end record for the old
        // session before starting a new one, then locks the new voucher through carNoEnter.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.scan_message_changed),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            iscarNumberChange = true;
                            carNoEnter(newCarNum);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // Restoring the old text fires the voucher watcher again, but the text
                            // now equals old_carNumber, so no second dialog appears.
                            etCarSealNo.setText(old_carNumber);
                            dialog.dismiss();
                        }
                    }
                });
    }


    /**
     * Updates old_carNumber before setText, so the watcher sees equal values and does not reopen
     * the change dialog. Focus goes to the site field if it is empty, otherwise to the waybill,
     * and the new voucher is then sent for checking.
     */
    public void carNoEnter(String carNo) {
        old_carNumber = carNo;
        etCarSealNo.setText(old_carNumber);
        if (etSiteId.getText().toString().equals("")) {
            ListenerTool.focusVoice(context, etSiteId, true);
        } else {
            ListenerTool.focusVoice(context, etBillNum, true);
        }
        onSendMessage(old_carNumber);
    }

    /**
     * An empty weight label gives 0, otherwise it is parsed as a double (label "12.50" gives
     * 12.5). A waybill already stored under 96 goes to the delete-or-cancel dialog instead of
     * being saved again.
     */
    private void checkAllAndSave() {
        String billNum = etBillNum.getText().toString().trim();
        if (!checkAll(billNum)) {
            errorSoundValid();
            return;
        }
        String weightStr = weight.getText().toString().trim();
        mWeight = weightStr.isEmpty() ? 0 : Double.parseDouble(weightStr);
        if (scanDataBLL.isScanned(96, billNum)) {
            onCheckBillIsScanned(billNum);
        } else {
            onCheckWeight(mWeight);
        }
    }

    /**
     * Checks run in order and the first failure stops with its own message; checkAllAndSave adds
     * the error sound. A false from onCheckBillNumNew returns without a message here.
     */
    private boolean checkAll(String billNum) {
        // 校验卸车位
        String carNum = etCarNum.getText().toString().trim();
        if (!RegexTool.IsUnloadCarPlaceNum(carNum)) {
            AndroidCommonUtil.showMessage(mUser + "-->" + "无效的卸车位", context);
            return false;
        }

        String carSealNo = etCarSealNo.getText().toString().trim();
        if (!RegexTool.IsValidDeptCertNew3(carSealNo)) {
            AndroidCommonUtil.showMessage(mUser + "-->" + "无效的发车凭证", context);
            return false;
        }

        // The site name is cleared on every site-ID edit and filled only after a successful lookup
        // in checkSiteID, so a non-empty name means the site is locked.
        String siteName = tvSiteName.getText().toString().trim();
        if (siteName.isEmpty()) {
            AndroidCommonUtil.showMessage(mUser + "-->" + "站点不能为空", context);
            return false;
        }
        if (!onCheckBillNumNew(billNum)) {
            return false;

        }
        return true;
    }

    /**
     * 是否输入重量
     */
    private void onCheckWeight(Double weightValue) {
        // Unchecked box: weight is ignored and the waybill goes on to intercept checks. Checked:
        // zero or negative is rejected; above Common.WeightThresholdValue the operator must
        // confirm, and confirming runs interceptBillNum after 20 ms while declining clears the
        // waybill.
        if (!cbWeight.isChecked()) {
            interceptBillNum(etBillNum.getText().toString().trim());
        } else if (weightValue <= 0) {
            ListenerTool.focusVoice(context, etBillNum, false);
            AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
        } else if (weightValue > Common.WeightThresholdValue) {
            ListenerTool.focusVoice(context, etBillNum, false);
            CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        interceptBillNum(etBillNum.getText()
                                                .toString().trim());
                                    }
                                }, 20L);
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                etBillNum.setText("");
                                etBillNum.requestFocus();
                            }
                        }
                    });

        } else {
            interceptBillNum(etBillNum.getText().toString().trim());
        }
    }

    public void interceptBillNum(String cpdNo) {
        // Cleared first so a message type from an earlier waybill is not carried into this save.
        Msg_Type = "";
        boolean from1 = Common.intercept_8;
        newEntity = interceptNewBll.getBycode(cpdNo, "0");
        entityFourPone = fourPoneBll.getByBill(cpdNo);
        // With Common.intercept_8 true and a new-style intercept found, the type gets an "L"
        // prefix (type "3" gives "L3") and the scan is saved when the tips or default dialog is
        // closed. With the flag true but no entity found, the next branch's !from1 is false, so
        // control goes to the four-pone check.
        if (from1 && newEntity != null) {
            MySoundUtil.getMySound(context)
                    .playIntercept();
            Msg_Type = "L" + newEntity.getType();
            tipsEntity = tipsBill.getEntity(newEntity);
            if (tipsEntity != null) {
                CommonDialog.getDefaultOneButton(context,
                        "提示消息", tipsEntity.getTips(),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                onSaveScanData();
                            }
                        });
            } else {
                CommonDialog.getDefaultOneButton(context,
                        R.string.intercept_contentNew,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                onSaveScanData();
                            }
                        });
            }
        } else if (!from1 && interceptBll.isInterceptExist(cpdNo)) {
            MySoundUtil.getMySound(context)
                    .playIntercept();

            CommonDialog.getDefaultOneButton(context,
                    "用户：" + mUser,
                    getString(R.string.intercept_content),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            if (isInsert) {
                                AndroidCommonUtil.showMessage("数据处理中，请重新扫描",
                                        context);
                            } else {
                                Msg_Type = "L1";
                                onSaveScanData();
                            }
                        }
                    });
        } else {
            // Type "7" shows the tips from getTips(entityFourPone.getUDF()) and saves as "L7"; any
            // other type saves at once with an empty message type.
            if (entityFourPone != null) {
                if (entityFourPone.getType().equals("7")) {
                    MySoundUtil.getMySound(context)
                            .playIntercept();
                    CommonDialog.getDefaultOneButton(context,
                            "提示消息", getTips(entityFourPone.getUDF()),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    Msg_Type = "L7";
                                    onSaveScanData();
                                }
                            });
                } else {
                    onSaveScanData();
                }
            } else {
                // No intercept of any kind: vibrate and save, unless a save is in progress.
                if (isInsert) {
                    AndroidCommonUtil.showMessage("数据处理中，请重新扫描",
                            context);
                } else {
                    Tool.setVibrate(context);
                    onSaveScanData();
                }
            }

        }

    }
    /**
     * 是否已扫描过该条形码
     */
    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.Tips_Barcode_Is_Scanned), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(96, hawb)) {
                        tlv.remove(hawb, 0);
                        MyLog.log("删除数据", hawb);
                        AndroidCommonUtil.showMessage(mUser + "-->" + "删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage(mUser + "-->" + "删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }
            }
        });
    }

    /*删除数据*/
    public void onDeleteData() {
        // The bound check guards against the list having shrunk below the remembered index.
        if (position != -1 && position < tlv.getCount()) {
            final CommonBindColumn column = (CommonBindColumn) tlv.getItemAtPosition(position);
            final String hawb = column.getAtIndex(0);
            CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.is_delete_this_item), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        MyLog.log("删除数据", hawb);
                        // The database delete comes first; the list row is removed only if it
                        // succeeds, so the list never loses a row that is still stored.
                        if (scanDataBLL.delete(96, hawb)) {
                            if (position != -1) {
                                tlv.remove(position);
                            }
                            position = -1;
                        } else {
                            AndroidCommonUtil.showMessage(mUser + "-->" + getString(R.string.database_deleted_failed), context);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(mUser + "-->" + getString(R.string.please_choice_deleted_bill), context);
        }
    }

    /*保存数据*/
    public void onSaveScanData() {
        isInsert = true;

        // List length cap from shared preferences, default "30"; with 30 rows and a cap of 30, the
        // row at index 29 is dropped before the new row is added, keeping 30. Only the display is
        // trimmed, not the database.
        String autoCount = Tool.readFromSharedPreferences("autoUploadNumber", "30");
        int autoUploadNumber = Integer.parseInt(autoCount);
        int tlvCount = tlv.getCount();
        if (tlvCount >= autoUploadNumber) {
            tlv.remove(tlvCount - 1);
        }

        String billNo = etBillNum.getText().toString().trim();
        String sealNo = etCarSealNo.getText().toString().trim();
        String siteID = etSiteId.getText().toString().trim();
        // 0 becomes an empty column; 12.5 becomes "12.5".
        String weightStr = mWeight == 0 ? "" : mWeight + "";

        // The unloading place goes into SignComments and the voucher into ReasonMemo; the goods
        // type code comes from the spinner position.
        ScanDataDbModel mScanData = new ScanDataDbModel();
        mScanData.setScanType(ScanType.UnloadingScan);
        mScanData.setScanSite(Common.loginUser.getSiteID());
        mScanData.setScanUser(mUser);
        mScanData.setScanTime(DateUtil.getDateTime(new Date()));
        mScanData.setProdType(expYD);
        mScanData.setPriorSiteID(siteID);
        mScanData.setScanHawb(billNo);
        mScanData.setScanBatch(scanBatchNew);
        mScanData.setSignComments(etCarNum.getText().toString().trim());
        mScanData.setReasonMemo(sealNo);
        mScanData.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));
        mScanData.setWORKGRP(Common.loginUser.getGroupID());
        mScanData.setMessageType(Msg_Type);
        mScanData.setWORKGK("XCSC");
        mScanData.setWeight(mWeight);
        mScanData.setUdf_05(UDF_05);
        boolean isSuccess = scanDataBLL.insert(mScanData);
        MyLog.log("保存数据", isSuccess + "==" + billNo);

        // Same values as the waybill record, plus reason "3" and type Unload_complete; it is only
        // inserted when the unload-complete button is pressed.
        data2.setScanType(ScanType.Unload_complete);
        data2.setScanSite(Common.loginUser.getSiteID());
        data2.setScanUser(mUser);
        data2.setScanTime(DateUtil.getDateTime(new Date()));
        data2.setProdType(expYD);
        data2.setPriorSiteID(siteID);
        data2.setWeight(mWeight);
        data2.setScanHawb(billNo);
        data2.setScanBatch(scanBatchNew);
        data2.setSignComments(etCarNum.getText().toString().trim());
        data2.setReasonMemo(sealNo);
        data2.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));
        data2.setWORKGRP(Common.loginUser.getGroupID());
        data2.setMessageType(Msg_Type);
        data2.setWORKGK("XCSC");
        data2.setReasonCode("3");
        data2.setUdf_05(UDF_05);
        // First save: data1 becomes the same object as the waybill record just inserted and is
        // rewritten into a start record (reason "1", WORKGK from UDF_02, type Unload_start) and
        // inserted again.
        if (isFirstin) {
            isFirstin = false;
            iscarNumberChange = false;
            data1 = mScanData;
            oldUDF_02 = UDF_02;
            data1.setScanBatch("");
            data1.setPriorSiteID("");
            data1.setReasonCode("1");
            data1.setMessageType("");
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.Unload_start);
            if (!scanDataBLL.insert(data1)) {
                CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
                        R.string.insert_error);
            }
        } else {
            // Confirmed voucher change: the end record for the old session is written with the old
            // oldUDF_02 value, then this waybill's record becomes the new session's start record
            // under the current UDF_02.
            if (iscarNumberChange) {
                iscarNumberChange = false;
                data1.setScanBatch("");
                data1.setPriorSiteID("");
                data1.setReasonCode("2");
                data1.setMessageType("");
                data1.setWORKGK(oldUDF_02);
                data1.setScanType(ScanType.Unload_end);
                if (!scanDataBLL.insert(data1)) {
                    CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
                            R.string.insert_error);
                }
                data1 = null;
                data1 = mScanData;
                oldUDF_02 = UDF_02;
                data1.setScanBatch("");
                data1.setPriorSiteID("");
                data1.setReasonCode("1");
                data1.setMessageType("");
                data1.setWORKGK(oldUDF_02);
                data1.setScanType(ScanType.Unload_start);
                if (!scanDataBLL.insert(data1)) {
                    CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
                            R.string.insert_error);
                }
            } else {
                // Otherwise data1 just follows the latest waybill record, so the end record
                // written on destroy carries the latest waybill's fields.
                data1 = mScanData;
            }
        }
        isInsert = false;
        // On failure the fields are kept so the operator can retry; success plays the scan sound,
        // adds the row and clears the waybill.
        if (isSuccess) {
            playScanSound();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, "用户：" + mUser,
                    getString(R.string.insert_error));

        }
        if (isSuccess) {
            tlv.addRecord(new CommonBindColumn(billNo, siteID, sealNo, weightStr));
            onClearUI();
        }
    }

    /*清空界面*/
    public void onClearUI() {
        // Only the waybill and weight are reset; place, voucher and site stay locked for the next
        // scan.
        etBillNum.setText("");
        etBillNum.requestFocus();
        mWeight = 0;
    }

    /**
     * Locks the prior site: old_SiteID and old_SiteName hold the last ID confirmed by a successful
     * company lookup.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {
        private String old_SiteID = "";
        private String old_SiteName = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the name on every edit makes checkAll reject saves until checkSiteID
            // confirms the new ID.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Acts only at exactly six characters: the login user's own site is refused, a
            // different ID from the locked one asks to change, the same ID plays a sound and looks
            // it up again, and with nothing locked the operator confirms the lock.
            String siteID = etSiteId.getText().toString().trim();
            if (siteID.length() == 6) {
                InputMethodManagerTool.getInstance(context).hideInputMethod(etSiteId);
                if (siteID.equals(Common.loginUser.getSiteID())) {
                    etSiteId.requestFocus();
                    etSiteId.selectAll();
                    ListenerTool.focusVoice(context, etSiteId, false);
                    CommonDialog.getDefaultOneButton(context, "用户：" + mUser,
                            getString(R.string.scan_message_same_siteid),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                } else if (!old_SiteID.equals("") && !old_SiteID.equals(siteID)) {
                    onSiteIDChanged(siteID);
                } else if (old_SiteID.equals(siteID)) {
                    playScanSound();
                    checkSiteID(siteID);
                } else if (old_SiteID.equals("")) {
                    onSiteIDLocked(siteID);
                }
            }
        }

        private void onSiteIDChanged(final String siteID) {
            // Positive looks up the new ID and locks it only if found. Negative restores the old
            // ID, which fires this watcher again with an equal ID and looks it up again, then
            // restores the name.
            errorSoundNoVibrage();
            CommonDialog.getDefault(context,
                    "用户：" + mUser,
                    getString(R.string.scan_message_changed), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                checkSiteID(siteID);
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                etSiteId.setText(old_SiteID);
                                tvSiteName.setText(old_SiteName);
                                dialog.dismiss();
                            }
                        }
                    });

        }

        private void onSiteIDLocked(final String siteID) {
            // The lock takes effect only when the operator presses OK and the lookup finds the
            // site.
            playScanSound();
            CommonDialog.getDefaultOneButton(context, "用户：" + mUser,
                    getString(R.string.scan_message_locked),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                checkSiteID(siteID);
                            }
                        }
                    });
        }

        /**
         * A found company becomes the locked site and focus moves to the waybill; if not found,
         * the ID is selected for re-entry and the previous lock is kept.
         */
        private void checkSiteID(String siteID) {

            CompListBLL compListBLL = new CompListBLL();
            CompyDBModel company = compListBLL.findCompanyById(siteID);
            if (company != null) {
                old_SiteID = siteID;
                old_SiteName = company.getSiteName();
                tvSiteName.setText(company.getSiteName());
                tvSiteName.invalidate();

                ListenerTool.focusNoVoice(context, etBillNum);
            } else {
                etSiteId.requestFocus();
                etSiteId.selectAll();
                ListenerTool.focusVoice(context, etSiteId, false);
            }
        }
    }

    /**
     * Sends the voucher to the server and sets UDF_02 from the reply; a progress dialog covers the
     * request.
     */
    class CheckDeparturevoucherAsyncTask extends AsyncTask<String, String, String> {

        private String voucher = "";

        public CheckDeparturevoucherAsyncTask(String voucher) {
            this.voucher = voucher;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtil.showProgress(context, getString(R.string.check_Departurevoucher));

        }

        @Override
        protected String doInBackground(String... params) {
            // "-1" is returned when there is no network or the request throws, and onPostExecute
            // treats it as a timeout.
            String responseStr = "-1";
            try {
                if (DeviceHelper.isNetworkConnected()) {
                    DeparturevoucherRequestModle modle = new DeparturevoucherRequestModle();
                    // Builds the request with toXml3 and the fixed value "85", then sends it
                    // gzip-compressed to the configured server IP and port.
                    String msg = modle.toXml3(voucher, "85");
                    responseStr = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(), msg);

                }
            } catch (Exception e) {

            }

            return responseStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ViewUtil.dismissProgress();
            try {
                if (TextUtils.isEmpty(s) || s.equals("-1")) {
                    UDF_02 = "4";
                    AndroidCommonUtil.showMessageVoice("请求数据超时", context, false);
                    return;
                } else {
                    // A null parse result is handled like a timeout.
                    BaseResponseModel model = new BaseXmlParsing().getList(s);
                    if (model != null) {
                        if ("ok".equals(model.getSt())) {
                            List<ArrayList<String>> list = model.getvWclist();
                            if (list.size() > 0) {
                                UDF_02 = list.get(0).get(0);
                                if (UDF_02.equals("er")) {
                                    final String message = list.get(0).get(1);
                                    errorSoundNoVibrage();
                                    CommonDialog.getDefault(context, message,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                        // Clearing the voucher fires its watcher with length
                                                        // 0, which does nothing, so the operator must scan a
                                                        // voucher again.
                                                        etCarSealNo.setText("");
                                                    }
                                                }
                                            });

                                }

                            } else {
                                UDF_02 = "4";
                                AndroidCommonUtil.showMessageVoice("请求数据错误", context, false);
                            }
                        } else {
                            UDF_02 = "4";
                            String err = ErrMessageTool.getErrMessage(model.getErrcode());
                            AndroidCommonUtil.showMessageVoice(err, context, false);
                            MyLog.log("[DeparturevoucherCheckeRunner]", err);
                        }
                    } else {
                        UDF_02 = "4";
                        AndroidCommonUtil.showMessageVoice("请求数据超时", context, false);
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_un_truck_multiple;
    }
}
