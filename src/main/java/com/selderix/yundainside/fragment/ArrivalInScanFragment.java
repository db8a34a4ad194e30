package com.selderix.yundainside.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MultipleBTActivity;
import com.selderix.yundainside.bll.BarcodeDistributeBLL;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.SiteIsDistributionBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.db.TmsBarcodeIsUsed;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.BarcodeDistributeDBModel;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ExpInterceptEntity;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TipsEntity;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.ExButton;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Arrival scan screen. Each scan is routed by its barcode format into the give-station, give-code,
 * site or bill field. A bill is saved as a type-17 record only after the site, give station and
 * give code all pass their checks.
 */
public class ArrivalInScanFragment extends BaseFragment implements View.OnClickListener{

    private ScrollView scrollView;
    private Spinner spnType;
    private TitlesListView tlv;
    private ExButton btnAdd;
    private ExButton btnDelete;
    private EditText etBillNum;
    private EditText etSiteNum;
    private TextView tvSiteName;
    private EditText etGiveStation;
    private EditText et_givecode;
    private Button btnComplete;
    private TextView tvMAC;
    private String UDF_02 ="";
    /**
     * Holds the last saved record, retyped to 172 for the complete button. It starts as an empty
     * model, so that button refuses until the first save.
     */
    private ScanDataDbModel data2 = new ScanDataDbModel();
    private InterceptBll interceptBll = new InterceptBll();
    private InterceptNewBll interceptNewBll =new InterceptNewBll();
    private InterceptFourPoneBll fourPoneBll;
    private TipsBill tipsBill=new TipsBill();
    private ExpInterceptNewEntity newEntity;
    private ExpInterceptEntity entityFourPone;
    private TipsEntity tipsEntity;
    private SiteIsDistributionBLL siteIsDistributionBLL = new SiteIsDistributionBLL();
    private SiteIDLockTextWatcher siteIDWatcher;

    private BarcodeDistributeBLL barcodeDistributeBLL = new BarcodeDistributeBLL();

    private Handler handler = new Handler();

    private Context context;
    private ScanDataBLL scanDataBLL;

    /**
     * Set once in isVary from permission 2008. When it is false, vary skips the
     * barcode-distribution check entirely.
     */
    private boolean isUsedBarcodeVary = false;

    public static ArrivalInScanFragment getInstance(){
        return new ArrivalInScanFragment();
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();

        TitlesListView.Title tmtBillNum = new TitlesListView.Title(getString(R.string.Disboard_OrderNum), 150, 0);
        TitlesListView.Title tmtReceiveSiteName = new TitlesListView.Title(getString(R.string.Income_pre), 150, 0);

        titles.add(tmtBillNum);
        titles.add(tmtReceiveSiteName);

        tlv.setTitles(titles);
    }

    @Override
    public void getDataFromActivity() {
        mUser = getArguments().getString("user", "");
    }

    @Override
    protected void init() {
        context=getActivity();
        initView();
        onInitTitlesListView();
        initLister();
        isVary();
    }
    private void initView() {
        spnType=(Spinner)findViewById(R.id.spinner);
        etGiveStation=(EditText) findViewById(R.id.etGiveStation);
        etSiteNum = (EditText) findViewById(R.id.etSiteNum);
        tvSiteName = (TextView) findViewById(R.id.tvSiteName);
        etBillNum = (EditText) findViewById(R.id.etBillNum);
        btnAdd = (ExButton) findViewById(R.id.btnAdd);
        tvMAC = (TextView) findViewById(R.id.tvMAC);
        btnDelete = (ExButton) findViewById(R.id.btnDelete);
        tlv = (TitlesListView) findViewById(R.id.tlv);
        et_givecode = (EditText) findViewById(R.id.et_givecode);
        btnComplete = (Button) findViewById(R.id.btnComplete);
        scrollView = (ScrollView)getActivity().findViewById(R.id.scroll);
        etGiveStation.requestFocus();

        scanDataBLL=new ScanDataBLL(context);
        fourPoneBll=new InterceptFourPoneBll();
    }
    /**
     * If the permission lookup throws, the flag keeps its previous value, which is false on first
     * init.
     */
    protected void isVary() {
        try {
            TmsBarcodeIsUsed tmsBarcodeIsUsed = new TmsBarcodeIsUsed();
            boolean isUsed = tmsBarcodeIsUsed.getJurisdictionById(2008);
            if (isUsed) {
                isUsedBarcodeVary = true;
            } else {
                isUsedBarcodeVary = false;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setMAC(String mac) {
        tvMAC.setText(mac);
    }

    private void initLister() {
        btnDelete.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnComplete.setOnClickListener(this);
        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteNum.addTextChangedListener(siteIDWatcher);
        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the bill field drops the product type and batch worked out for the
                // earlier bill. This keeps them from leaking into the next saved record.
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_givecode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the keyboard once the typed give code is complete and valid.
                if (RegexTool.IsValidDeptCertNew(et_givecode.getText().toString().trim())) {
                    InputMethodManagerTool.getInstance(context).hideInputMethod(et_givecode);
                }
            }
        });

        etGiveStation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A give station is five characters, so the keyboard is hidden once five have been
                // entered.
                if (etGiveStation.getText().toString().trim().length() == 5) {
                    InputMethodManagerTool.getInstance(context).hideInputMethod(etGiveStation);
                }
            }
        });

        // Stops the outer ScrollView from taking drags that start on the list. Returning false
        // still lets the list handle the touch. The scroll view is released again only on
        // ACTION_CANCEL.
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        scrollView.smoothScrollBy(0, 0);
    }

    /**
     * Records a type-172 copy of the last saved bill. It refuses if nothing has been saved yet, if
     * that record had no give code, or if a type-172 record already exists for the bill.
     */
    public void onPressUnloadComplete(){
        if (!data2.getScanHawb().equals("")) {
            if (data2.getReasonMemo().equals("")) {
                AndroidCommonUtil.showMessageVoice(mUser+"-->前一票数据没有使用交件条码",context,false);
                return;
            }

            if (scanDataBLL.isBeidoustation(ScanType.ArrivalInScan_Complete, data2.getScanHawb())) {
                AndroidCommonUtil.showMessageVoice(mUser+"-->单号已使用北斗叫号",context,false);
                return;
            } else {
                if (scanDataBLL.insert(data2)) {
                    Tool.setVibrate(context);
                    AndroidCommonUtil.showMessageVoice(mUser+"-->北斗叫号成功",context,true);
                } else {
                    CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
                }
            }
        }else {
            AndroidCommonUtil.showMessageVoice(mUser+"-->请先扫描单号",context,false);
            return;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:
                onDeleteData();
                break;
            case R.id.btnAdd:
                checkAllAndSave();
                break;
            case R.id.btnComplete:
                onPressUnloadComplete();
                break;
        }
    }

    @Override
    public void onScanned(String scannedData) {
        onValidtionScannedBarcode(scannedData);
    }

    /**
     * The formats are tested in this order, and the first match wins, so a code matching two
     * patterns goes to the earlier field. Returns true only when the scan was taken as a bill.
     */
    public boolean onValidtionScannedBarcode(String billNum){
        InputMethodManagerTool.getInstance(context).hideInputMethod(etSiteNum);
        //判断返回件交接台
        if (RegexTool.IsGiveStationNum(billNum)) {
            Tool.setVibrate(context);
            etGiveStation.setText(billNum);
            etSiteNum.requestFocus();
            return false;
        }
        if (RegexTool.IsValidDeptCertNew(billNum)) {
            Tool.setVibrate(context);
            et_givecode.setText(billNum);
            etSiteNum.requestFocus();
            return false;
        }
        // A site scan is refused until a give station has been entered.
        if (RegexTool.IsValidSiteID(billNum)) {
            if (TextUtils.isEmpty(etGiveStation.getText().toString().trim())) {
                AndroidCommonUtil.showMessage(mUser+"-->"+"请输入交件台", context);
                ListenerTool.focusVoice(context, etGiveStation, false);//声音提醒
                return false;
            }
            Tool.setVibrate(context);
            etSiteNum.setText(billNum);
            // Changing site clears any half-entered bill.
            etBillNum.setText("");
            return false;
        }
        if(RegexTool.IsValidWaybill(billNum)){
            initExpYDandBatch(etBillNum, billNum);
            checkAllAndSave();
            return true;
        } else {
            errorSoundValid();
            return false;
        }
    }

    /**
     * Rechecks every field before each save, whether it came from a scan or the add button. A bill
     * already stored as type 17 is not saved again; the user is offered its deletion instead.
     */
    public void checkAllAndSave() {
        if (!onCheckAll(etSiteNum.getText().toString().trim(), etGiveStation.getText().toString().trim(),
                etBillNum.getText().toString().trim(), et_givecode.getText().toString().trim())) {
            errorSoundValid();
            return;
        }
        String billNum = etBillNum.getText().toString().trim();
        if (scanDataBLL.isScanned(17, billNum)) {
            onCheckBillIsScanned(billNum);
        } else {
            vary();
        }
    }

    /**
     * An empty site name means the site was never confirmed by checkSiteID. The watcher clears the
     * name on every edit of the site field.
     */
    private boolean onCheckAll(String siteNum, String giveSation, String billNum, String giveCode) {
        if(TextUtils.isEmpty(tvSiteName.getText().toString().trim())){
            ListenerTool.focusVoice(context, etSiteNum, false);
            AndroidCommonUtil.showMessageVoice(mUser+"-->" +
                    getString(R.string.site_invalidate), context, false);
            return false;
        }

        if (!RegexTool.IsGiveStationNum(giveSation)) {
            AndroidCommonUtil.showMessage(mUser+"-->无效的交件台", context);
            return false;
        }
        if (!RegexTool.IsValidDeptCertNew(giveCode)) {
            ListenerTool.focusVoice(context, et_givecode, false);
            AndroidCommonUtil.showMessageVoice(mUser+"-->无效的交件条码", context, false);
            return false;
        }
        if (!onCheckBillNumNew(billNum)) {
            return false;
        }
        return true;
    }

    /**
     * Builds and inserts the type-17 record from the current fields, then resets the bill field
     * for the next scan.
     */
    public void onSaveScanData() {

        // Caps the visible list at the "autoUploadNumber" preference, default 30. With 30 rows
        // showing, the last row is removed before the new one is added. A non-numeric preference
        // makes parseInt throw.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));

        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String billNum = etBillNum.getText().toString().trim();
        String siteNum = etSiteNum.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(ScanType.ArrivalInScan);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(mUser);
        model.setScanTime(DateUtil.getDateTime(new Date()));
        model.setProdType(expYD);
        model.setPriorSiteID(siteNum);
        model.setScanHawb(billNum);
        model.setScanBatch(scanBatchNew);
        model.setSignComments(etGiveStation.getText().toString().trim());
        model.setGoodsType(goodsCode(spnType.getSelectedItemPosition()));
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setWORKGK(UDF_02);
        model.setMessageType(Msg_Type);
        model.setReasonMemo(et_givecode.getText().toString().trim());
        boolean isSave = scanDataBLL.insert(model);

        // data2 is switched to type 172 only after the insert above, so the row written first is
        // type 17. data2 is replaced even when the insert fails.
        data2=model;
        data2.setScanType(ScanType.ArrivalInScan_Complete);
        data2.setReasonCode("3");

        if(isSave) {
            playScanSound();
            etBillNum.setText("");
            tlv.addRecord(new CommonBindColumn(billNum, siteNum));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,"用户："+
                    mUser, getString(R.string.insert_error));
        }
    }

    public void onClearUI() {
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
    }

    public void onDeleteData(){
        final int position = tlv.getChoicePostion();
        // A position of -1 means no row is chosen.
        if (position != -1 && position < tlv.getCount()) {
            CommonBindColumn data = (CommonBindColumn) tlv.getItemAtPosition(position);
            final String hawb = data.getAtIndex(0);
            CommonDialog.getDefault(context, "用户："+mUser,
                    getString(R.string.is_delete_this_item), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
                    if (which == -1) {
                        if(scanDataBLL.delete(17, hawb)){
                            tlv.remove(position);
                        }else {
                            AndroidCommonUtil.showMessage(
                                    mUser+"-->"+getString(R.string.database_deleted_failed), context);
                        }
                    } else if (which == -2) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(mUser+"-->"+getString(R.string.please_choice_deleted_bill), context);
        }
    }

    /**
     * Confirming deletes the stored type-17 record and its list row. The new scan itself is never
     * saved here. Cancelling clears the bill field for a fresh scan.
     */
    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, "用户：" + mUser,
                getString(R.string.Tips_Barcode_Is_Scanned), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == -1) {
                    if (scanDataBLL.delete(17, hawb)) {
                        tlv.remove(hawb, 0);
                        AndroidCommonUtil.showMessage(mUser+"-->删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage(mUser+"-->删除失败", context);
                    }
                } else if (i == -2){
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }
            }
        });
    }

    /**
     * Locks the prior site. old_SiteID stays empty until checkSiteID finds the site in the company
     * list. After that, a different site needs confirmation, while the same site reuses the cached
     * name without a lookup.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {

        private String old_SiteID = "";
        private String old_SiteName = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the name here invalidates the site for onCheckAll until it is confirmed
            // again.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            final String siteID = etSiteNum.getText().toString().trim();
            // Only a six-character site ID is acted on; shorter input is left alone.
            if (siteID.length() == 6) {
                InputMethodManagerTool.getInstance(context).hideInputMethod(etSiteNum);
                // The user's own login site cannot be the prior site.
                if (siteID.equals(Common.loginUser.getSiteID())) {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    ListenerTool.focusVoice(context, etSiteNum, false);
                    CommonDialog.getDefaultOneButton(context, "用户：" + mUser,
                            getString(R.string.scan_message_same_siteid), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == -1) {
                                dialogInterface.dismiss();
                            }
                        }
                    });
                } else {
                    // A site missing from the distribution list only triggers a warning. After it
                    // is confirmed, the site still goes to onSetSiteNum.
                    if (!siteIsDistributionBLL.isExist(siteID)) {
                        errorSoundNoVibrage();
                        CommonDialog.getDefaultOneButton(context, "用户：" + mUser,
                                getString(R.string.Tips_Verify_Is_Exist), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSetSiteNum(siteID);
                                    }
                                }, 50);
                            }
                        });
                        return;
                    }
                    onSetSiteNum(siteID);
                }
            }
        }


        /**
         * Chooses among three paths: first site → lock dialog; different site → change dialog;
         * same site → restore the cached name.
         */
        private void onSetSiteNum(final String siteID) {
            if (!old_SiteID.equals("")) {
                if (!old_SiteID.equals(siteID)) {
                    onSiteIDChanged(siteID);
                } else {
                    playScanSound();
                    tvSiteName.setText(old_SiteName);
                    ListenerTool.focusNoVoice(context, etBillNum);
                }
            } else {
                onSiteIDLocked(siteID);
            }
        }

        private void onSiteIDLocked(final String siteID) {
            playScanSound();
            CommonDialog.getDefaultOneButton(context, "用户：" + mUser,
                    getString(R.string.scan_message_locked), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == -1) {
                        checkSiteID(siteID);
                    }
                }
            });
        }

        private void onSiteIDChanged(final String siteID) {
            errorSoundNoVibrage();
            CommonDialog.getDefault(context, "用户：" + mUser,
                    getString(R.string.scan_message_changed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == -1) {
                        checkSiteID(siteID);
                    } else if (i == -2) {
                        // Setting the text runs this watcher again. With the old six-character ID,
                        // that pass takes the same-site branch and restores the cached name.
                        etSiteNum.setText(old_SiteID);
                        tvSiteName.setText(old_SiteName);
                        dialogInterface.dismiss();
                    }
                }
            });
        }

        /**
         * The only place old_SiteID is set. An unknown site leaves the name empty and the ID
         * selected so it can be rescanned.
         */
        private void checkSiteID(String siteID) {
            CompListBLL compListBLL = new CompListBLL();
            CompyDBModel compyDBModel = compListBLL.findCompanyById(siteID);
            if (compyDBModel != null) {
                old_SiteID = siteID;
                old_SiteName = compyDBModel.getSiteName();
                tvSiteName.setText(compyDBModel.getSiteName());
                tvSiteName.invalidate();
                ListenerTool.focusNoVoice(context, etBillNum);
            } else {
                etSiteNum.requestFocus();
                etSiteNum.selectAll();
                ListenerTool.focusVoice(context, etSiteNum, false);
            }
        }
    }

    /**
     * Marks the bill with its distribution-check result in UDF_02, which is saved as WORKGK. The
     * values are "zzjy1" for in range and not expired, "zzjy3" for expired, "zzjy2" for no range
     * found, and "" when the check is off. The warnings never block: after OK the bill still goes
     * on to the intercept check.
     */
    public void vary() {
        final String billNo = etBillNum.getText().toString().trim();
        List<BarcodeDistributeDBModel> list = barcodeDistributeBLL.getDataBetween(billNo);
        if (list.size() > 0 && isUsedBarcodeVary) {
            // Only the end time of the first matching range is compared with now.
            long time = DateUtil.parseDate(list.get(0).getEndTime()).getTime();
            long nowTime = new Date().getTime();
            if (nowTime - time > 0) {
                errorSoundNoVibrage();
                CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.Tips_Verify_Barcode_Lose), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UDF_02 = "zzjy3";
                                interceptBillNum(billNo);
                            }
                        }, 20);
                    }
                });
            } else {
                UDF_02 = "zzjy1";
                interceptBillNum(billNo);
            }
        } else if (isUsedBarcodeVary) {
            errorSoundNoVibrage();
            CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.Tips_Verify_Barcode_Not), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UDF_02 = "zzjy2";
                            interceptBillNum(billNo);
                        }
                    }, 20);
                }
            });
        }else {
            UDF_02 = "";
            interceptBillNum(billNo);
        }
    }
    /**
     * Common.intercept_8 picks which intercept source is consulted: the new table when true, the
     * old one when false. The type-7 entry from fourPoneBll is checked only when neither of those
     * hits. Every path ends in onSaveScanData, after a dialog when intercepted. Msg_Type becomes
     * "L" plus the intercept type, "L1" or "L7", and is reset to "" first so a previous bill's
     * mark is not reused.
     */
    public void interceptBillNum(String billNum) {
        boolean isDbIntercept = Common.intercept_8;
        Msg_Type="";
        newEntity= interceptNewBll.getBycode(billNum,"0");
        entityFourPone=fourPoneBll.getByBill(billNum);
        if(isDbIntercept&&newEntity!=null){
            MySoundUtil.getMySound(context).playIntercept();
            Msg_Type="L"+newEntity.getType();
            tipsEntity=tipsBill.getEntity(newEntity);
            if(tipsEntity!=null){
                CommonDialog.getDefaultOneButton(context, "提示消息", tipsEntity.getTips(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onSaveScanData();
                    }
                });
            }else {
                CommonDialog.getDefaultOneButton(context, R.string.intercept_contentNew, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onSaveScanData();
                    }
                });
            }

        }else if (!isDbIntercept&&interceptBll.isInterceptExist(billNum)){
            MySoundUtil.getMySound(context).playIntercept();
            CommonDialog.getDefaultOneButton(context,"用户："+mUser , getString(R.string.intercept_content), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Msg_Type="L1";
                    onSaveScanData();
                }
            });

        }else {
            if(entityFourPone!=null){
                if(entityFourPone.getType().equals("7")){
                    MySoundUtil.getMySound(context).playIntercept();
                    CommonDialog.getDefaultOneButton(context, "提示消息", getTips(entityFourPone.getUDF()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Msg_Type="L7";
                            onSaveScanData();
                        }
                    });
                }else {
                    Tool.setVibrate(context);
                    onSaveScanData();
                }
            }else {
                Tool.setVibrate(context);
                onSaveScanData();
            }

        }
    }
    public static void launch(Context context) {
        // The fragment is shown by the split-screen activity, as its business type 17.
        MultipleBTActivity.launch(context, 17);
    }

    /**
     * Hides the keyboard on any key. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
        return false;
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_arrival_in_scan;
    }

}
