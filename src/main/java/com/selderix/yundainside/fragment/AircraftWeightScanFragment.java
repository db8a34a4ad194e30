/*
 * Drives an air-weight scanning screen where the operator fixes an origin and a destination site,
 * then stores one scan record per waybill together with the weight last reported by the scale.
 * Barcodes enter through onValidtionScannedBarcode, which fills the focused site field or, for a
 * waybill, calls add. add runs checkAll, then either offers to delete an already stored waybill or
 * continues through onCheckWeight, vary and interceptBillNum, ending in onSaveScanData. Any of
 * these steps may show a dialog, and that dialog's button resumes the chain. The two site watchers
 * fill the site-name labels, and checkAll treats a non-empty label as a valid site. Shared state
 * such as mWeight, UDF_02 and the inherited Msg_Type is set step by step along this chain and read
 * when the record is built.
 */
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.bll.BarcodeDistributeBLL;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ErCompBLL;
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
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 航空称重扫描
 *
 */
public class AircraftWeightScanFragment extends BaseFragment implements View.OnClickListener {
    private EditText etSiteNum;// 始发地序号
    private EditText des_siteId;// 目的地序号
    private TextView tvSiteName;// 始发地
    private TextView des_siteName;// 目的地
    private EditText etBillNum;
    private Button btnAdd;
    private TextView tvCount;
    private Button btnDelete;

    private Spinner spnType;
    /**
     * Reason code stored with each record: it stays -1 until the spinner reports a selection, and
     * is then the zero-based position plus one, so the first item gives 1.
     */
    private int spnTypeVlue = -1;
    private TextView weight;
    /**
     * Parsed from the weight label by checkAll just before the checks that use it; onClearUI
     * resets it to 0.0 after each successful save.
     */
    private Double mWeight = 0.0;

    private TextView tvMAC;

    private ScrollView scrollView;
    private TitlesListView tlv;

    private ScanDataBLL scanDataBLL;
    /**
     * Mirrors the number shown in tvCount: raised on each successful insert and lowered on
     * deletes, as described at each delete path.
     */
    private int scanCount;//累计扫描个数

    private StartSiteIDLockTextWatcher startSiteIDWatcher;
    private DestSiteIDLockTextWatcher destSiteIDWatcher;

    /**
     * Tag chosen by vary according to which barcode-distribution branch was taken and written as
     * the record's WORKGK; it is set to empty when that control is off.
     */
    private String UDF_02 = "";
    /**
     * Lookup result refreshed by interceptBillNum for the waybill being saved.
     */
    private ExpInterceptEntity entityFourPone;
    private InterceptFourPoneBll fourPoneBll;

    private InterceptBll interceptBll = new InterceptBll();
    private InterceptNewBll interceptNewBll = new InterceptNewBll();
    private ExpInterceptNewEntity newEntity;
    private TipsBill tipsBill = new TipsBill();
    private TipsEntity tipsEntity;

    private SiteIsDistributionBLL siteIsDistributionBLL = new SiteIsDistributionBLL();
    private BarcodeDistributeBLL barcodeDistributeBLL = new BarcodeDistributeBLL();
    private Context context;
    /**
     * Runs the short delayed continuations posted from dialog button handlers, so the next step
     * starts after the click callback has returned.
     */
    private Handler handler = new Handler();
    /**
     * 是否开启运单绑定逻辑控制
     */
    private boolean isUsedBarcodeVary = false;

    public static AircraftWeightScanFragment getInstance() {
        return new AircraftWeightScanFragment();
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_aircraft_weight_scan;
    }

    /**
     * The order matters: context and views must exist before initValue attaches listeners to them,
     * and the list titles are set before any record row can be added.
     */
    @Override
    protected void init() {
        context = getActivity();
        scanDataBLL = new ScanDataBLL(context);
        initView();
        initValue();
        onInitTitlesListView();

        // 是否开启运单绑定逻辑控制
        isVary();

    }

    private void initView() {
        spnType = (Spinner) findViewById(R.id.spnType);
        etSiteNum = (EditText) findViewById(R.id.etSiteNum);
        tvSiteName = (TextView) findViewById(R.id.tvSiteName);
        des_siteId = (EditText) findViewById(R.id.des_siteId);
        des_siteName = (TextView) findViewById(R.id.des_siteName);
        etBillNum = (EditText) findViewById(R.id.etBillNum);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        tvCount = (TextView) findViewById(R.id.tvCount);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        tlv = (TitlesListView) findViewById(R.id.tlv);
        weight = (TextView) findViewById(R.id.weight);
        tvMAC = (TextView) findViewById(R.id.tvMAC);
        // Focus starts on the origin field, so the first scanned site code is routed there by
        // onValidtionScannedBarcode.
        etSiteNum.requestFocus();
        // The ScrollView is looked up in the hosting activity rather than in this fragment's own
        // layout.
        scrollView = (ScrollView) getActivity().findViewById(R.id.scroll);
    }

    private void initValue() {
        // Edits to either site field start the lookups that fill the name labels, and checkAll
        // later depends on those labels.
        etSiteNum.addTextChangedListener(startSiteIDWatcher = new StartSiteIDLockTextWatcher());
        des_siteId.addTextChangedListener(destSiteIDWatcher = new DestSiteIDLockTextWatcher());
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int
                    position, long id) {
                spnTypeVlue = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etBillNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit to the waybill text clears the inherited batch and product-type
                // values, so values set for an earlier waybill are not carried over to new text.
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


        btnAdd.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        // While a finger is down on the list, the outer ScrollView is told not to intercept, so
        // the list can scroll by itself. Returning false leaves normal list handling intact.
        // Interception is re-allowed only on ACTION_CANCEL.
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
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
        fourPoneBll = new InterceptFourPoneBll();
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> list = new LinkedList<>();
        // These three columns match the three values that onSaveScanData passes to
        // CommonBindColumn: waybill, weight and destination site.
        list.add(new TitlesListView.Title(getString(R.string.Disboard_OrderNum), 150, 0));
        list.add(new TitlesListView.Title(getString(R.string.TruckWeight_Weight_), 80, 0));
        list.add(new TitlesListView.Title(getString(R.string.AirWeight_Target_), 80, 0));

        tlv.setTitles(list);
    }


    /**
     * If the permission lookup throws, the exception is swallowed and isUsedBarcodeVary keeps its
     * current value, which is false by default.
     */
    protected void isVary() {
        try {

            if (new TmsBarcodeIsUsed().getJurisdictionById(2008)) {
                isUsedBarcodeVary = true;
            } else {
                isUsedBarcodeVary = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onWeightData(String data) {
        super.onWeightData(data);
        // A scale reading only updates the label; mWeight is taken from this text when add runs
        // checkAll.
        weight.setText(data);

    }

    @Override
    public void getDataFromActivity() {
        // The operator name is read from the fragment arguments and defaults to empty. It is
        // prefixed to messages and stored as the record's scan user.
        mUser = getArguments().getString("user", "");
    }

    @Override
    public void setMAC(String mac) {
        tvMAC.setText(mac);
    }

    @Override
    public void onClick(View v) {

        if (v == btnAdd) {
            add();
        } else if (v == btnDelete) {
            onDeleteData();
        }
    }

    @Override
    public void onScanned(final String barcode) {
        onValidtionScannedBarcode(barcode);
    }

    /**
     * The site checks come first, so a code valid as a site ID goes into whichever site field has
     * focus. Any other valid waybill is submitted at once, and anything else only plays an error
     * sound. Returns true only for the waybill case.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean onValidtionScannedBarcode(String barcode) {
        InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
        boolean isPaQingJianCai = false;
        if (etSiteNum.isFocused() && RegexTool.IsValidSiteID(barcode)) {// 收到始发站
            Tool.setVibrate(context);
            etSiteNum.setText(barcode);
        } else if (des_siteId.isFocused() && RegexTool.IsValidSiteID(barcode)) {// 收到目的站
            // Only checks that origin text exists, not that it resolved to a site name; checkAll
            // enforces that later.
            if (TextUtils.isEmpty(etSiteNum.getText().toString().trim())) {// 始发站为空
                AndroidCommonUtil.showMessageVoice(mUser + "-->" + "请输入有效的始发站", context, false);
            } else {
                Tool.setVibrate(context);
                des_siteId.setText(barcode);
            }
        } else if (RegexTool.IsValidWaybill(barcode)) {
            initExpYDandBatch(etBillNum, barcode);
            Tool.setVibrate(context);
            add();
            isPaQingJianCai = true;
        } else {
            errorSoundValid();
        }
        return isPaQingJianCai;
    }

    /**
     * Shared entry for the Add button and for scanned waybills. checkAll also loads mWeight. A
     * waybill already stored under key 44 goes to the delete prompt instead of being saved a
     * second time.
     */
    public void add() {
        final String hawb = etBillNum.getText().toString().trim();
        if (checkAll()) {
            if (scanDataBLL.isScanned(44, hawb)) {
                onCheckBillIsScanned(hawb);
            } else {
                onCheckWeight(mWeight);
            }

        }
    }

    /**
     * The positive button deletes the stored record and, if the waybill is still in the visible
     * list, its row as well. The negative button clears the field for the next scan.
     */
    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.Tips_Barcode_Is_Scanned), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(44, hawb)) {
                        if (tlv.remove(hawb, 0) != -1) {
                            // The count drops only when a row was actually removed. A record whose
                            // row was already trimmed by onSaveScanData is deleted without
                            // changing the counter.
                            tvCount.setText((--scanCount) + "");
                        }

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

    /**
     * A weight of zero or less stops the flow with a message. A weight above
     * Common.WeightThresholdValue needs confirmation before vary runs. For example, if the
     * threshold were 50, a reading of 60 would prompt and a reading of 30 would go straight on.
     */
    public void onCheckWeight(Double weight) {
        if (weight <= 0) {
            ListenerTool.focusVoice(context, etBillNum, false);
            AndroidCommonUtil.showMessage(mUser + "-->" + getString(R.string.Tips_Weight_Is_Null), context);
        } else if (weight > Common.WeightThresholdValue) {
            ListenerTool.focusVoice(context, etBillNum, false);
            CommonDialog.getDefault(context, getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    // The chosen branch runs 50 ms later from the handler instead of inside the
                    // dialog's click callback.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                vary();
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                etBillNum.setText("");
                                etBillNum.requestFocus();
                            }
                        }
                    }, 50);
                }
            });
        } else {
            vary();
        }

    }

    /**
     * Decides which intercept notice, if any, comes before saving, and sets Msg_Type for the
     * record. With Common.intercept_8 on, the new intercept table is used; with it off,
     * InterceptBll is used. In either mode, a miss falls through to the fourPoneBll entry. Every
     * branch ends in onSaveScanData, so an intercept warns but never stops the save.
     */
    public void interceptBillNum(String hawb) {
        boolean inter = Common.intercept_8;
        // Cleared first so that a type set for the previous waybill cannot end up in this record.
        Msg_Type = "";// 清空消息标识类型
        newEntity = interceptNewBll.getBycode(hawb, "0");
        entityFourPone = fourPoneBll.getByBill(hawb);
        if (inter && newEntity != null) {
            MySoundUtil.getMySound(context).playIntercept();
            // The tag joins a fixed prefix with the entity's type; for example, type 3 gives "L3".
            Msg_Type = "L" + newEntity.getType();
            // A tip configured for this entity replaces the generic intercept text shown in the
            // dialog.
            tipsEntity = tipsBill.getEntity(newEntity);
            if (tipsEntity != null) {
                CommonDialog.getDefaultOneButton(context, "用户" + mUser, tipsEntity.getTips(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSaveScanData();
                    }
                });
            } else {
                CommonDialog.getDefaultOneButton(context, R.string.intercept_contentNew, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSaveScanData();
                    }
                });
            }
        } else if (!inter && interceptBll.isInterceptExist(hawb)) {
            MySoundUtil.getMySound(context).playIntercept();
            CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.intercept_content), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Msg_Type = "L1";//拦截消息标识类型为1
                    onSaveScanData();
                }
            });
        } else if (entityFourPone != null) {
            // Only type "7" shows a notice and sets "L7". Any other type saves at once with
            // Msg_Type left empty.
            if (entityFourPone.getType().equals("7")) {
                MySoundUtil.getMySound(context).playIntercept();
                CommonDialog.getDefaultOneButton(context, "提示消息", getTips(entityFourPone.getUDF()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Msg_Type = "L7";//拦截消息标识类型为7
                        onSaveScanData();
                    }
                });
            } else {
                Tool.setVibrate(context);
                onSaveScanData();
            }
        } else {
            Tool.setVibrate(context);
            onSaveScanData();
        }
    }

    /**
     * Builds one scan record from the current fields and inserts it. The visible list is capped by
     * the autoUploadNumber preference, which defaults to 30: when the list already holds that many
     * rows, the row at the last position is removed first. With 30 rows, the list therefore stays
     * at 30.
     */
    public void onSaveScanData() {

        int numbers = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= numbers) {
            tlv.remove(tlv.getCount() - 1);
        }
        final String hawb = etBillNum.getText().toString().trim();
        String startSiteID = etSiteNum.getText().toString().trim();
        String destSiteID = des_siteId.getText().toString().trim();
        ScanDataDbModel scanDataDbModelTW = new ScanDataDbModel();
        scanDataDbModelTW.setScanType(ScanType.AirWeightScan);// 扫描类型
        scanDataDbModelTW.setScanSite(Common.loginUser.getSiteID());// 登陆站点
        scanDataDbModelTW.setScanUser(mUser);
        scanDataDbModelTW.setScanTime(DateUtil.getDateTime(new Date()));
        scanDataDbModelTW.setProdType(expYD);
        scanDataDbModelTW.setScanHawb(hawb);
        scanDataDbModelTW.setScanBatch(scanBatchNew);
        scanDataDbModelTW.setPriorSiteID(startSiteID);
        scanDataDbModelTW.setNextSiteID(destSiteID);
        scanDataDbModelTW.setWeight(mWeight);
        // Saved as "-1" when no spinner item was ever selected.
        scanDataDbModelTW.setReasonCode(spnTypeVlue + "");
        scanDataDbModelTW.setWORKGRP(Common.loginUser.getGroupID());
        // UDF_02 and Msg_Type hold the values that vary and interceptBillNum left for this
        // waybill.
        scanDataDbModelTW.setWORKGK(UDF_02);
        scanDataDbModelTW.setMessageType(Msg_Type);//拦截消息类型标识

        // Only a successful insert changes the counter and list and clears the input. On failure,
        // the waybill stays in the field so it can be tried again.
        if (scanDataBLL.insert(scanDataDbModelTW)) {
            playScanSound();
            tvCount.setText((++scanCount) + "");
            tlv.addRecord(new CommonBindColumn(hawb, mWeight + "", destSiteID));
            onClearUI();
        } else {// 保存失败
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    public void onClearUI() {
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
        // The weight label is not cleared, so the next add reads whatever the scale last reported.
        mWeight = 0.0;
    }

    public void onDeleteData() {
        // The record to delete is found by the waybill in the first column of the selected row.
        final int position = tlv.getChoicePostion();
        if (position != -1 && position < tlv.getCount()) {
            CommonBindColumn commonBindColumn = (CommonBindColumn) tlv.getItemAtPosition(position);
            final String hawb = commonBindColumn.getAtIndex(0);
            CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.is_delete_this_item), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (scanDataBLL.delete(44, hawb)) {
                            if (position != -1) {
                                tlv.remove(position);
                            }
                            // Unlike the re-scan path, the count drops on every successful delete,
                            // because the chosen row is always removed.
                            tvCount.setText((--scanCount) + "");
                        } else {
                            AndroidCommonUtil.showMessage(mUser + "-->" + getString(R.string.database_deleted_failed), context);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(mUser + "-->" + getString(R.string.please_choice_deleted_bill), context);// 请选择要删除的运单
        }
    }

    /**
     * Resolves the destination only once the trimmed code reaches six characters. The name label
     * is cleared on every edit, so a partial or unknown code leaves it empty, and onCheckDestSite
     * then rejects the destination.
     */
    class DestSiteIDLockTextWatcher extends SimpleTextWatcher {
        private CompListBLL compListBLL = new CompListBLL();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            des_siteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            String siteID = des_siteId.getText().toString().trim();
            if (siteID.length() == 6) {
                InputMethodManagerTool.getInstance(context).hideInputMethod(des_siteId);
                // The login site is refused as destination: the field stays selected so the next
                // entry replaces it.
                if (siteID.equals(Common.loginUser.getSiteID())) {// 登陆站
                    des_siteId.requestFocus();
                    des_siteId.selectAll();
                    ListenerTool.focusVoice(context, des_siteId, false);
                    CommonDialog.getDefaultOneButtonDismiss(context, "用户：" + mUser, getString(R.string.scan_message_same_siteid));

                } else {
                    onSiteIDChanged(siteID);
                }
            }
        }

        /**
         * For a known site, shows its name and moves focus to the waybill field. Otherwise it
         * reselects the code and plays the focus voice prompt. The scan sound plays in both cases.
         */
        private void onSiteIDChanged(String siteID) {
            playScanSound();
            CompyDBModel compyDBModel = compListBLL.findCompanyById(siteID);
            if (compyDBModel == null) {
                des_siteId.requestFocus();
                des_siteId.selectAll();
                ListenerTool.focusVoice(context, des_siteId, false);
            } else {
                des_siteName.setText(compyDBModel.getSiteName());
                etBillNum.requestFocus();
                etBillNum.selectAll();
            }
        }

    }

    /**
     * Uses the same six-character trigger as the destination watcher, with two extra gates. A site
     * missing from siteIsDistributionBLL only triggers a warning, and the lookup still runs after
     * the dialog button. A site found by errCompBLL gets no name.
     */
    class StartSiteIDLockTextWatcher extends SimpleTextWatcher {
        private ErCompBLL errCompBLL = new ErCompBLL();
        private CompListBLL compListBLL = new CompListBLL();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            final String siteID = etSiteNum.getText().toString().trim();
            if (siteID.length() == 6) {
                InputMethodManagerTool.getInstance(context).hideInputMethod(etSiteNum);
                if (siteID.equals(Common.loginUser.getSiteID())) {// 登陆站
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    ListenerTool.focusVoice(context, etSiteNum, false);
                    CommonDialog.getDefaultOneButtonDismiss(context, "用户：" + mUser, getString(R.string.scan_message_same_siteid));

                } else if (!siteIsDistributionBLL.isExist(siteID)) {
                    errorSoundNoVibrage();
                    CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.Tips_Verify_Is_Exist), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onSiteIDChanged(siteID);
                                }
                            }, 50);
                        }
                    });
                } else {
                    onSiteIDChanged(siteID);
                }
            }
        }

        private void onSiteIDChanged(String siteID) {
            CompyDBModel compyDBModel = compListBLL.findCompanyById(siteID);

            if (compyDBModel == null) {
                errorSoundNoVibrage();
                etSiteNum.requestFocus();
                etSiteNum.selectAll();
                ListenerTool.focusVoice(context, etSiteNum, false);
            } else {
                // A site found here keeps an empty name label, so checkAll rejects it as origin
                // even though the site lookup succeeded.
                if (errCompBLL.exists(siteID)) {
                    errorSoundNoVibrage();
                    CommonDialog.getDefaultOneButtonDismiss(context, "该公司已欠费");
                } else {
                    playScanSound();
                    tvSiteName.setText(compyDBModel.getSiteName());
                    des_siteId.requestFocus();
                    // After a valid origin, focus moves to the destination field, so the next
                    // scanned site code goes there.
                    des_siteId.selectAll();
                }
            }
        }

    }

    /**
     * Checks origin, then destination, then waybill, and stops at the first failure, so mWeight is
     * refreshed only when all three pass. An empty weight label gives 0, which onCheckWeight then
     * rejects.
     */
    private boolean checkAll() {
        if (!onCheckStartSite()) {
            return false;
        }
        if (!onCheckDestSite()) {
            return false;
        }

        if (!onCheckBillNumNew(etBillNum.getText().toString().trim())) {
            return false;
        }
        String string = weight.getText().toString().trim();
        mWeight = string.isEmpty() ? 0 : Double.parseDouble(string);
        return true;
    }

    /**
     * Chooses UDF_02 by checking whether the waybill lies in a distributed barcode range and
     * whether that range's end time has passed. Only the first range returned is inspected. All
     * three paths then hand the waybill to interceptBillNum.
     */
    public void vary() {//运单绑定差异控制
        final String billNo = etBillNum.getText().toString().trim();
        List<BarcodeDistributeDBModel> dataBetween = barcodeDistributeBLL.getDataBetween(billNo);
        if (dataBetween.size() > 0 && isUsedBarcodeVary) {//在已发放条码内，并开启绑定计时
            String endTime = dataBetween.get(0).getEndTime();
            long time = DateUtil.parseDate(endTime).getTime();
            long nowTime = new Date().getTime();
            // A positive difference means the current time is after the range's end time. For
            // example, an end at 10:00 with the current time 10:05 gives 300000 ms and shows the
            // expired warning. At or before the end time, the waybill is tagged without any
            // prompt.
            long less = nowTime - time;
            if (less > 0) {//现在开始绑定的时间已过
                errorSoundNoVibrage();

                CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.Tips_Verify_Barcode_Lose), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Two nested 20 ms posts delay the continuation by about 40 ms after the
                        // button click.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UDF_02 = "zzjy3";
                                        interceptBillNum(billNo);
                                    }
                                }, 20);
                            }
                        }, 20);
                    }
                });

            } else {
                UDF_02 = "zzjy1";
                interceptBillNum(billNo);
            }
        } else if (isUsedBarcodeVary) {//空条码不在发放范围内并开启控制
            errorSoundNoVibrage();
            CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.Tips_Verify_Barcode_Not), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UDF_02 = "zzjy2";
                            interceptBillNum(billNo);
                        }
                    }, 20);
                }
            });
        } else {
            // Control is off: the tag is emptied so that a value from an earlier waybill is not
            // stored.
            UDF_02 = "";
            interceptBillNum(billNo);
        }

    }

    private boolean onCheckStartSite() {
        // Validity is judged from the name label, which only a successful watcher lookup fills,
        // not from the code typed in the field.
        if (TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {
            ListenerTool.focusVoice(context, etSiteNum, false);
            AndroidCommonUtil.showMessage(mUser + "-->" + "无效的始发地", context);
            return false;
        }

        return true;
    }

    private boolean onCheckDestSite() {
        if (TextUtils.isEmpty(des_siteName.getText().toString().trim())) {
            ListenerTool.focusVoice(context, des_siteId, false);
            AndroidCommonUtil.showMessage(mUser + "-->" + "无效的目的地", context);
            return false;
        }
        return true;
    }


    // 不显示软键盘
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hides the keyboard on every key event and returns false, so the event is still passed on
        // for normal handling.
        InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
        return false;
    }


}
