/*
 * A scanning screen that records a seal number against a departure voucher and an empty-hold code.
 * Input arrives from the scanner through onScanned or from the Enter key through dispatchKeyEvent,
 * and fills the fields in order: voucher, empty hold, seal. A valid voucher in the voucher field
 * starts a check through the text watcher; the results come back in onEventRunEnd and set UDF_02.
 * When all three fields pass checkAll and the seal is not yet stored for this scan type,
 * onSaveScanData writes a row through ScanDataBLL, starts an upload event and adds the row to the
 * on-screen list. UDF_02 is shared by the watcher, the event handler and the save, and it is
 * stored as WORKGK, so a row carries the quality result only if the check has finished before the
 * save.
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
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CarOnlineResponse;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.UploadStatusEnum;
import com.selderix.yundainside.model.ValidationResult;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen for one scan type. Every database lookup, delete and insert below is keyed by
 * CurrentScanType, so the value set in onCreate decides which records this screen sees.
 */
@ContentView(R.layout.activity_truck_lock_scan)
public class TruckLockScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.etCarVoucher)
    private EditText etCarVoucher;

    @ViewInject(R.id.etEmptyStorhouse)
    private EditText etEmptyStorhouse;

    @ViewInject(R.id.etFacingSlip)
    private EditText etFacingSlip;

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.cb_check)
    private CheckBox cbCheck;


    /**
     * Count of rows saved or deleted in this screen instance, shown in tvCount. It starts at zero
     * each time and is not loaded from the database, so it counts only this session's changes.
     */
    private int scanCount = 0;

    // 此工位扫描实例化
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    // 质检结果标识
    private String UDF_02= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any scan or click runs, because isFacingSlipScanned,
        // deleteByFacingSlip and the saved model all read it.
        CurrentScanType = ScanType.TruckLockScan;
        setTitle(getString(R.string.WorkType3, Common.loginUser.getUserName()));
        onInitTitlesListView();
        onInitEventEndListener();
        // The checkbox chooses whether a new voucher first goes through the online check
        // (Http_CarOnline) or straight to the quality check.
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 切换状态及时清空车卡
                etCarVoucher.setText("");
                ListenerTool.focusNoVoice(context, etCarVoucher);
            }
        });
        // 发车凭证输入完成后自动校验
        etCarVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires on programmatic setText, as in onScanned, so a
                // scanned voucher takes the same check path as a typed one.
                String carVoucher = etCarVoucher.getText().toString().trim();
                if (RegexTool.IsValidDeptCertNew3(carVoucher)) {
                    // Reset before a new check starts, so that the quality result of the previous
                    // voucher is not saved with this one.
                    UDF_02 = "";
                    if (cbCheck.isChecked()) {
                        // The online check's handler in onEventRunEnd calls onSendMessage itself,
                        // so with the box checked the quality check runs second; with the box
                        // unchecked it runs at once with "99".
                        pushEventWithProgess(YunDaEventCode.Http_CarOnline, R.string.check_Departurevoucher,carVoucher);
                    } else {
                        onSendMessage(carVoucher, "99");
                    }

                }
            }
        });
    }

    private void onInitTitlesListView() {
        // The two columns match the CommonBindColumn built in onSaveScanData: index 0 is the
        // voucher and index 1 is the seal, which onDeleteData reads back.
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title(getString(R.string.Fachepingzheng1), 150, 0f));
        titles.add(new TitlesListView.Title(getString(R.string.Fengqianhao), 0, 1f));
        tlv.setTitles(titles);
    }

    private void onInitEventEndListener() {
        //添加事件完成监听
        addAndManageOnEventEndListener(YunDaEventCode.Http_CarOnline, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Voucher_Check, this);
    }

    /**
     * Plays the success sound for every call, but pushes the quality check only when the first two
     * characters are "68" or "88". For example, a voucher starting "68" is checked, while one
     * starting with any other prefix sends nothing, and UDF_02 stays "" as set by the watcher.
     * substring needs at least two characters.
     */
    private void onSendMessage(String carVoucher, String quality){
        successSound();
        String carType = carVoucher.substring(0, 2);
        if(carType.equals("68") || carType.equals("88")) {
           pushEventWithProgess(YunDaEventCode.Http_Voucher_Check, R.string.check_Departurevoucher,carVoucher,quality);
        }
    }

    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    public void onClick(View v) {
        // The Add path is the same as the seal branch of onScanned: validate all fields, reject a
        // seal already stored for this scan type, otherwise save.
        if (v == btnAdd) {
            if (checkAll()) {
                String facingSlip = etFacingSlip.getText().toString().trim();
                if (scanDataBLL.isFacingSlipScanned(CurrentScanType, facingSlip)) {
                    onCheckBillIsScanned();
                } else {
                    onSaveScanData();
                }
            }
        } else if (v == btnDelete) {
            //删除
            onDeleteData();
        } else if (v == btnBack) {
            backPressDialog();//返回键操作
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Starts an upload when the screen closes, so rows saved since the last upload are sent.
        pushEvent(YunDaEventCode.Http_Upload_ScanData);
    }

    @Override
    public void onScanned(String code) {
        //隐藏软键盘
        InputMethodManagerTool.getInstance(this).hideInputMethod(etFacingSlip);

        // A code is tried as a voucher first, then as an empty hold, then as a seal. The first
        // pattern that matches decides which field it fills, so a code matching two patterns
        // always lands in the earlier field.
        ValidationResult carVoucher = onCheckCarVoucher(code);
        if (carVoucher.isSuccess) {
            //车卡扫描
            Tool.setVibrate(context);
            // Setting the voucher text triggers the watcher, which starts the online or quality
            // check for this code.
            etCarVoucher.setText(code);
            etEmptyStorhouse.setText("");
            etFacingSlip.setText("");
            // Clearing both later fields makes the next scans belong to the new voucher.
            focusWithSoftInput();

        } else {
            ValidationResult emptyRestorhouse = onCheckEmptyRestorhouse(code);
            if (emptyRestorhouse.isSuccess) {
                //空仓扫描
                Tool.setVibrate(context);
                etEmptyStorhouse.setText(code);
                etFacingSlip.setText("");
                ListenerTool.focusVoice(context, etFacingSlip, true);

            } else {
                ValidationResult facingSlip = onCheckFacingSlip(code);
                if (facingSlip.isSuccess) {
                    etFacingSlip.setText(code);
                    // A scanned seal saves at once when every field is valid, with no Add press
                    // needed.
                    if (checkAll()) {
                        String facingSlipCode = etFacingSlip.getText().toString().trim();
                        if (scanDataBLL.isFacingSlipScanned(CurrentScanType, facingSlipCode)) {
                            onCheckBillIsScanned();
                        } else {
                            //保存扫描
                            onSaveScanData();
                        }
                    } else {
                        errorSoundValid();
                    }
                } else {
                    errorSoundValid();
                }
            }
        }
    }

    @Override
    public void onEventRunEnd(Event e) {
        // The progress dialog is closed for every finished event; failed events skip the handling
        // below and reach only super.
        dismissCommonProgressDialog();
        if (e.isSuccess()) {
            int eventCode = e.getEventCode();
            if (eventCode == YunDaEventCode.Http_CarOnline) {
                    //车辆上线校验
                    CarOnlineResponse carOnlineResponse = (CarOnlineResponse) e.getReturnParamAtIndex(0);
                    if (carOnlineResponse != null && carOnlineResponse.getCode()==0) {
                        // A result of "1" stops the flow: an error sound and dialog are shown, the
                        // voucher is cleared when the dialog is closed, and no quality check is
                        // sent. Any other result moves focus on and sends the quality check.
                        if (carOnlineResponse.getData()!=null&&carOnlineResponse.getData().getResult().equals("1")) {
                            errorSoundValid();
                            CommonDialog.getDefaultOneButton(context, R.string.tips_carOnline,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            etCarVoucher.setText("");
                                            ListenerTool.focusNoVoice(context,etCarVoucher);
                                        }
                                    });

                        }
                        else{
                            ListenerTool.focusNoVoice(context,etEmptyStorhouse);
                            onSendMessage(etCarVoucher.getText().toString().trim(), "99");
                        }
                    }
                    else {
                        // A null response gets a fixed message in place of the server's. In both
                        // failure cases the quality check is still sent, so a failed online check
                        // does not block the voucher.
                        String text = carOnlineResponse==null?"请求超时":""+carOnlineResponse.getMsg();
                        AndroidCommonUtil.showMessage(text,context);
                        onSendMessage(etCarVoucher.getText().toString().trim(), "99");
                     }
            } else if (eventCode == YunDaEventCode.Http_Voucher_Check) {
                    //发车凭证质检校验结果
                    BaseResponseModel baseResponseModel = (BaseResponseModel) e.getReturnParamAtIndex(0);
                    //质量管控校验
                    if (baseResponseModel != null && "ok".equals(baseResponseModel.getSt())) {
                        List<ArrayList<String>> list = baseResponseModel.getvWclist();
                        // The first row must hold at least two entries: index 0 is the result code
                        // and index 1 is the message shown when the result is not "1".
                        if(list!=null && list.size()>0 && list.get(0).size()>1) {
                            //质检结果
                            UDF_02 = list.get(0).get(0);
                            //长度超过5时按4处理
                            if(UDF_02.length()>5){
                                UDF_02 = "4";
                            }
                            if (!UDF_02.equals("1")) {
                                String info = list.get(0).get(1);
                                // UDF_02 keeps this non-"1" value, so a seal saved without
                                // clearing the voucher stores it. The negative button clears the
                                // voucher, which runs the watcher again.
                                errorSoundNoVibrage();
                                CommonDialog.getDefault(context, "" + info, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                                            etCarVoucher.setText("");
                                        }
                                    }
                                });
                            }
                        }
                        else {
                            // A malformed list and an error status both store "4", the same value
                            // used for an over-long result.
                            UDF_02 = "4";
                            AndroidCommonUtil.showMessageVoice("请求数据错误", context, false);
                        }
                    } else {
                        //请求错误
                        UDF_02 = "4";
                        AndroidCommonUtil.showMessageVoice("请求错误", context, false);
                    }
            }
        }
        // super runs after the local handling, for every event, whether it succeeded or not.
        super.onEventRunEnd(e);
    }

    private void focusWithSoftInput() {
        ListenerTool.focusVoice(context, etEmptyStorhouse, true);
        // The keyboard request is posted 10 ms later instead of being made directly, so it runs
        // after the focus change on etEmptyStorhouse. imm comes from the base class.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(etEmptyStorhouse, InputMethodManager.SHOW_FORCED);
            }
        }, 10);
    }

    /**
     * Only the seal is cleared after the dialog, so the voucher and empty hold stay for the next
     * seal.
     */
    private void onCheckBillIsScanned() {
        errorSoundValid();
        CommonDialog.getDefaultOneButton(context, R.string.Tips_FacingSlip_Is_Scanned,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        etFacingSlip.setText("");
                        etFacingSlip.requestFocus();
                    }
                });
    }

    @Override
    public void onClearUI() {
        // Only the seal is cleared after a save, so several seals can be recorded in a row under
        // the same voucher and empty hold.
        etFacingSlip.getEditableText().clear();
        etFacingSlip.requestFocus();
    }

    @Override
    public void onDeleteData() {
        final int position = tlv.getChoicePostion();
        // -1 means no row is selected. The upper bound check guards against a stale selection
        // after rows were removed.
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        //获取到单号
        final CommonBindColumn commonBindColumn = (CommonBindColumn) tlv.getItemAtPosition(position);
        // Index 1 is the seal, matching the order used in addRecord, and the database row is found
        // by seal plus scan type.
        final String facingSlip = commonBindColumn.getAtIndex(1);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    //是
                    boolean flag = scanDataBLL.deleteByFacingSlip(CurrentScanType, facingSlip);
                    // The list row and counter change only when the database delete succeeds, so
                    // the screen never shows a row as removed while it is still stored.
                    if (flag) {
                        if (position != -1) {
                            tlv.remove(position);
                        }
                        scanCount--;
                        tvCount.setText(String.valueOf(scanCount));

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
        // The list is capped at the autoUploadNumber setting, "30" by default. At 30 rows, the row
        // at index 29 is removed before a new one is added. A non-numeric stored value would make
        // parseInt throw.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber",
                "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }

        String carVoucher = etCarVoucher.getText().toString().trim();
        String emptyStorhouse = etEmptyStorhouse.getText().toString().trim();
        String facingSlip = etFacingSlip.getText().toString().trim();


        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(DateUtil.getDateTime(new Date()));

        // Field mapping used by the stored row: the voucher goes in ReasonMemo, the empty hold in
        // Volume and the seal in SealsNo.
        model.setReasonMemo(carVoucher);
        model.setVolume(emptyStorhouse);
        model.setSealsNo(facingSlip);

        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setWORKPOS(Common.loginUser.getJobPosition());

        // Whatever UDF_02 holds at save time is stored. It is "" if the quality check has not
        // answered or was never sent for this voucher's prefix.
        model.setWORKGK(UDF_02);
        boolean flag = scanDataBLL.insert(model);
        // The upload event is skipped only while the status is UPLOADING, and it is pushed even
        // when the insert failed.
        if (Common.uploadStatus != UploadStatusEnum.UPLOADING) {
            //自动上传，不管是否保存成功
            pushEvent(YunDaEventCode.Http_Upload_ScanData);
        }
        if (flag) {
            playScanSoundAndVibrage();
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(carVoucher, facingSlip));

            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter moves the entry forward field by field: voucher to empty hold, empty hold to seal,
        // seal to the Add button. The key event is still passed to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etCarVoucher.isFocused()) {
                ValidationResult carVoucher = onCheckCarVoucher(etCarVoucher.getText().toString().trim());
                if (carVoucher.isSuccess) {
                    etEmptyStorhouse.setText("");
                    etFacingSlip.setText("");
                    ListenerTool.focusVoice(context, etEmptyStorhouse, true);
                } else {
                    // An invalid voucher is cleared and its error text is spoken, unlike the
                    // empty-hold branch, which only plays an error sound.
                    etCarVoucher.getEditableText().clear();
                    AndroidCommonUtil.showMessageVoice(carVoucher.errorText, context, false);
                }
            } else if (etEmptyStorhouse.isFocused()) {
                ValidationResult emptyRestorhouse = onCheckEmptyRestorhouse(etEmptyStorhouse.getText().toString().trim());
                if (emptyRestorhouse.isSuccess) {
                    etFacingSlip.setText("");
                    ListenerTool.focusVoice(context, etFacingSlip, true);
                } else {
                    errorSoundValid();
                }
            } else if (etFacingSlip.isFocused()) {
                btnAdd.performClick();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Checks emptiness before format, so the message always names the first rule that failed. The
     * same pattern decides whether the watcher starts a check.
     */
    private ValidationResult onCheckCarVoucher(String carVoucher) {
        ValidationResult validationResult;
        if (TextUtils.isEmpty(carVoucher)) {
            validationResult = new ValidationResult(false, "发车凭证不能为空！");
        } else if (!RegexTool.IsValidDeptCertNew3(carVoucher)) {
            validationResult = new ValidationResult(false, "请输入有效的发车凭证！");
        } else {
            validationResult = new ValidationResult(true);
        }
        return validationResult;
    }

    private ValidationResult onCheckEmptyRestorhouse(String emptyRestorhouse) {
        ValidationResult validationResult;
        if (TextUtils.isEmpty(emptyRestorhouse)) {
            validationResult = new ValidationResult(false, "空仓不能为空！");
        } else if (!RegexTool.IsEmptyHouse(emptyRestorhouse)) {
            validationResult = new ValidationResult(false, "请输入有效的空仓！");
        } else {
            validationResult = new ValidationResult(true);
        }
        return validationResult;
    }

    private ValidationResult onCheckFacingSlip(String facingSlip) {
        ValidationResult validationResult;
        if (TextUtils.isEmpty(facingSlip)) {
            validationResult = new ValidationResult(false, "封签不能为空！");
        } else if (!RegexTool.IsValidTruckSeals1(facingSlip)) {
            validationResult = new ValidationResult(false, "请输入有效的封签号！");
        } else {
            validationResult = new ValidationResult(true);
        }
        return validationResult;
    }

    /**
     * Fields are checked in entry order. The result variable keeps the first failing check, so
     * only that message is shown.
     */
    private boolean checkAll() {
        String carVoucher = etCarVoucher.getText().toString().trim();
        String emptyStorhouse = etEmptyStorhouse.getText().toString().trim();
        String facingSlip = etFacingSlip.getText().toString().trim();

        // When isGroupidNull reports true, this returns false without showing a message here and
        // puts focus back on the voucher field.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this,etCarVoucher,false);
            return false ;
        }

        ValidationResult result = onCheckCarVoucher(carVoucher);
        if (result.isSuccess) {
            result = onCheckEmptyRestorhouse(emptyStorhouse);
            if (result.isSuccess) {
                result = onCheckFacingSlip(facingSlip);
                if (result.isSuccess) {
                    return true;
                }
            }
        }
        AndroidCommonUtil.showMessageVoice("" + result.errorText, this, false);
        return false;
    }

    /**
     * Starts this screen from any Context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, TruckLockScanActivity.class));
    }
}
