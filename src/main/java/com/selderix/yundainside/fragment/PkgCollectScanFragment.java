/*
 * Runs a scanning screen that collects waybills into a big package. The operator fills in a
 * big-package number, a next-site code, and optionally a section code and an eco-bag number, then
 * scans waybills; each accepted waybill becomes a local scan record and a row in the list.
 * onScanned sends each barcode to a field by pattern. A waybill scan calls add(), which validates
 * the fields, then interceptBillNum checks the local intercept tables and PkgCheckOnlineTask may
 * check online before onSaveScanData writes the record. The flags lockStatid, isLockPkgSite and
 * islock, with currentBigPack and oldStationStr, decide when a site change needs confirmation;
 * Msg_Type and CMT_ID are reset for each waybill and read by the save.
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
import com.selderix.yundainside.model.http.PkgcollCheckRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;
import com.wp.tool.ViewUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Description: 	大包集货
 */
public class PkgCollectScanFragment extends BaseFragment implements View.OnClickListener {

    private EditText etBigPckg;//大包号
    private EditText etSiteNum;//站点号
    private TextView tvSiteName;//站点名称
    private EditText etSectionNumber;//片区编码
    private EditText etBillNum;//运单号
    private CheckBox cbCheckSection;//启用片区
    private Button btnAdd;//确定
    private TextView tvCount;//扫描总数
    private Button btnDelete;//删除
    private TitlesListView tlv;
    private TextView tvMAC;//mac地址
    private ScrollView scrollView;
    private Context context;
    /**
     * Kept in step with successful inserts and deletes on this screen only; it starts at 0 for
     * each fragment instance and is not loaded from the database.
     */
    private int scanCount = 0;//当前扫描总数
    /**
     * Big-package number last confirmed by setBigPackageNumber; checkBigPackageNo compares new
     * scans against it, and the big-package watcher clears the eco-bag field only once it is
     * non-empty.
     */
    private String currentBigPack = "";
    /**
     * Either empty or "|" plus characters 13–16 of an 18- or 24-character big-package number;
     * appended to the scan batch on save and cleared on every edit of the big-package field.
     */
    private String packBatch = "";
    /**
     * Holds packBatch from before a scanned package overwrote the field, so that declining the
     * change in checkBigPackageNo can restore it.
     */
    private String oldPackBatch = "";

    /**
     * Site ID last accepted by setStationId or setBigPackageNumber; checkStation asks for
     * confirmation only when a new code differs from it.
     */
    private String oldStationStr = "";
    /**
     * True when the site came from a 24-character big package starting with 94 or 99; the site
     * field is then disabled and scanned site barcodes are refused.
     */
    private boolean isLockPkgSite = false;
    /**
     * setBigPackageNumber sets this false when local scans already record a site for the package;
     * the site watcher then calls setStationId directly if isLockPkgSite is set, skipping the
     * confirmation in checkStation.
     */
    private boolean islock = true;//大包号根据当前大包号锁定 站点号
    /**
     * Site parsed from the current waybill barcode in onScanned; empty means add() skips the
     * destination comparison.
     */
    private String barStatid = "";

    private CheckBox cbCheckOnline;
    private Spinner spGoodsType;
    private EditText etEcobagNumber;
    /**
     * Set once a site has been validated; while true, a different site prompts in checkStation and
     * a different big package prompts in checkBigPackageNo. The big-package watcher resets it.
     */
    private boolean lockStatid = false;
    /**
     * Company record found by stationIdIsExist, which sets it to null first; callers read it right
     * after that call.
     */
    private CompyDBModel entity = null;
    /**
     * Last section code accepted by selectionNumChange; restored into the field when a change is
     * refused.
     */
    private String oldSelectionNumber = "";
    private ScanDataBLL scanDataBLL;

    private InterceptBll interceptBll = new InterceptBll();
    private TipsEntity tipsEntity;
    private TipsBill tipsBill = new TipsBill();
    private InterceptNewBll interceptNewBll = new InterceptNewBll();
    private InterceptFourPoneBll fourPoneBll;
    private ExpInterceptNewEntity newEntity;
    private ExpInterceptEntity entityFourPone;



    /**
     * Bound to the thread that creates the fragment; add() uses it to delay the follow-up check
     * after a dialog click.
     */
    private Handler handler = new Handler();
    /**
     * Result code of the online check, saved as the record's reason code; onlineCheck resets it to
     * "" and a failed or timed-out check sets it to "4".
     */
    private String CMT_ID = "";

    /**
     * Returns a new fragment each call, with no arguments attached.
     */
    public static PkgCollectScanFragment getInstance() {
        return new PkgCollectScanFragment();
    }

    /**
     * Order matters: context must exist before ScanDataBLL is built, and the views must be found
     * before initValue attaches listeners to them.
     */
    @Override
    protected void init() {
        context = getActivity();
        scanDataBLL = new ScanDataBLL(context);

        initView();
        initValue();
        onInitTitlesListView();
    }

    @Override
    public void getDataFromActivity() {
        // The operator name read here prefixes every message and dialog title on this screen; a
        // missing "user" key gives an empty name.
        mUser = getArguments().getString("user","");
    }

    @Override
    public void setMAC(String currentMAC) {
        tvMAC.setText(currentMAC);
    }


    private void initView() {
        etBigPckg = (EditText) findViewById(R.id.etBigPckg);
        etSiteNum = (EditText) findViewById(R.id.etSiteNum);
        tvSiteName = (TextView) findViewById(R.id.tvSiteName);
        etSectionNumber = (EditText) findViewById(R.id.etSectionNumber);
        etBillNum = (EditText) findViewById(R.id.etBillNum);
        cbCheckSection = (CheckBox) findViewById(R.id.cb_checkSection);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        tvCount = (TextView) findViewById(R.id.tvCount);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        tlv = (TitlesListView) findViewById(R.id.tlv);
        tvMAC = (TextView) findViewById(R.id.tvMAC);
        // Looked up in the host activity, not the fragment layout, so the activity's layout must
        // contain R.id.scroll.
        scrollView = (ScrollView) getActivity().findViewById(R.id.scroll);
        cbCheckOnline = (CheckBox) findViewById(R.id.cb_checkOnline);
        spGoodsType = (Spinner) findViewById(R.id.sp_goodsType);
        etEcobagNumber = (EditText) findViewById(R.id.etEcobagNumber);
    }

    private void initValue() {
        btnAdd.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        // Lookup only starts when the trimmed site code is exactly 6 characters; for example,
        // typing "12345" clears the site name, and the sixth character triggers the check.
        etSiteNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                String stationId = etSiteNum.getText().toString().trim();
                if (stationId.length() != 6) {
                    tvSiteName.setText("");
                } else {
                    InputMethodManagerTool.getInstance(context).hideInputMethod(etSiteNum);
                    // islock true or both flags false goes through checkStation, which may ask for
                    // confirmation; islock false with a package-locked site applies the code
                    // directly.
                    if (islock) {
                        checkStation(stationId);
                    } else if (isLockPkgSite) {
                        setStationId();
                    } else {
                        checkStation(stationId);
                    }
                }
            }
        });

        //当运单号修改时，清空扫描批次号
        etBillNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the waybill-derived values later saved as scan batch and product type,
                // and the parsed site, so a typed or cleared waybill never inherits the previous
                // scan's values.
                scanBatchNew = "";
                expYD = "";
                barStatid = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etBigPckg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the batch; onScanned and checkBigPackageNo recompute it after
                // their setText calls.
                packBatch = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Editing the package unlocks the site. Because setText from code also fires this,
            // onScanned saves lockStatid before setting the text and restores it afterwards.
            @Override
            public void afterTextChanged(Editable s) {
                etSiteNum.setEnabled(true);
                isLockPkgSite = false;
                lockStatid = false;

                if (!currentBigPack.equals("")) {
                    etEcobagNumber.setText("");
                }
            }

        });

        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String selectionNumber = etSectionNumber.getText().toString().trim();
                // Two-character codes are applied as soon as they are typed; one-character codes
                // need Enter in the key listener or a scan.
                if (selectionNumber.length() == 2) {
                    selection(selectionNumber);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        cbCheckSection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling moves focus to the section field and disabling moves it back to the
                // big-package field; both paths then clear the code and oldSelectionNumber, so the
                // next code is compared against nothing.
                if (isChecked) {
                    etSectionNumber.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etSectionNumber.setEnabled(false);
                    etSectionNumber.setFocusableInTouchMode(false);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(context, etBigPckg);
                }

                etSectionNumber.setText("");
                oldSelectionNumber = "";

            }
        });

        // On ACTION_DOWN the list stops the surrounding scroll view from taking the gesture so it
        // can scroll itself; the hold is released only on ACTION_CANCEL. Returning false leaves
        // the event to the list.
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return false;
            }
        });

        scrollView.smoothScrollBy(0, 0);



        // Created here rather than as a field initializer; interceptBillNum dereferences it, so
        // initValue must run before any waybill is processed.
        fourPoneBll = new InterceptFourPoneBll();

        // Handles Enter on key-up only: a valid one-character section code is applied,
        // two-character codes are already handled by the watcher, and an invalid code plays the
        // error sound. Returning false lets the key continue.
        etSectionNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (etSectionNumber.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        String section = etSectionNumber.getText().toString().trim();
                        if(RegexTool.isSectionNum(section)){
                            if (section.length() == 1) {
                                selection(section);
                            }
                        }else{
                            errorSoundValid();
                        }
                    }
                }

                return false;
            }
        });
    }
    /**
     * Column order must match the CommonBindColumn built in onSaveScanData; index 0 is the
     * waybill, which the delete methods use as the key.
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 150, 0.0F));
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_), 150, 0.0F));
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 150, 0.0F));
        tlv.setTitles(titles);
    }


    /**
     *
     * @param selectionNumber 片区编码
     */
    public void selection(final String selectionNumber) {
        // The change is judged against oldSelectionNumber: accepting stores the new code, refusing
        // writes the old code back into the field.
        selectionNumChange(selectionNumber, oldSelectionNumber,new BaseFragment.SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNumber;
            }
            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
        InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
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
    public void onScanned(String barCode) {
        InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
        // Checks run in order, so a barcode matching several patterns goes to the first branch:
        // section (only while enabled), big package, eco-bag, site, then waybill.
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(barCode)) {
            etSectionNumber.setText(barCode);
            if(barCode.length() == 1){
                selection(barCode);
            }
        } else if (RegexTool.IsValidBigPkgLabel2(barCode)) {
            Tool.setVibrate(context);
            // packBatch is saved before setText clears it, and lockStatid is saved and restored
            // around setText because the watcher resets it; checkBigPackageNo needs the old lock
            // to decide whether to prompt.
            oldPackBatch = packBatch;
            boolean pkgLocked = lockStatid;
            etBigPckg.setText(barCode);
            lockStatid = pkgLocked;
            islock = true;
            checkBigPackageNo(barCode);
            ListenerTool.focusVoice(context, etSiteNum, true);
        } else if (RegexTool.isEcobagNumber2(barCode)) {
            etEcobagNumber.setText(barCode);
            ListenerTool.focusVoice(context, etBigPckg, true);
        } else if (RegexTool.IsValidSiteID(barCode) || RegexTool.IsValidSiteID2(barCode)) {
            Tool.setVibrate(context);
            // A site barcode longer than 6 characters with a leading J loses the J, for example
            // "J123456" becomes "123456", which is 6 long and triggers the site watcher.
            if (barCode.length() > 6 && barCode.startsWith("J")) {
                barCode = barCode.substring(1);
            }
            islock = true;
            // A site taken from a 94/99 big package cannot be replaced by scanning.
            if (isLockPkgSite) {
                AndroidCommonUtil.showMessageVoice(mUser+"-->该站点已锁定，不允许变更",context,false);
            } else {
                etSiteNum.setText(barCode);
            }
        } else if (RegexTool.IsValidWaybill_Exclude_Nine(barCode)) {
            Tool.setVibrate(context);
            barStatid = "";
            initExpYDandBatch(etBillNum, barCode);

            // The site is taken from characters 17–22 of ydNo, the code without its prefix, and
            // only when ydNo is 24 long. add() compares it with the site field and asks for
            // confirmation when they differ. When the check is skipped, barStatid stays empty and
            // add() accepts any site.
            String ydNo = barCode.replaceFirst("YD", "").trim();
            if (ydNo.length() == 24) {
                barStatid = ydNo.substring(17, 23);
            }

            // A scanned waybill is submitted at once; typed waybills go through the add button.
            add();
        } else {
            errorSoundValid();
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with a voiced message. Only when all
     * pass does it compare the waybill's parsed site with the entered site: a match or no parsed
     * site goes straight on, and a mismatch asks the operator first.
     */
    public void add(){
        String siteNum = etSiteNum.getText().toString().trim();
        String billNumStr = etBillNum.getText().toString().trim();
        String bigPackNum = etBigPckg.getText().toString().trim();
        String sectionNum = etSectionNumber.getText().toString().trim();
        String ecobagNum = etEcobagNumber.getText().toString().trim();

        if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(sectionNum)) {
            AndroidCommonUtil.showMessageVoice(mUser + "-->请输入正确的片区编码", context, false);
        } else if (!TextUtils.isEmpty(ecobagNum) && !RegexTool.isEcobagNumber2(ecobagNum)) {
            AndroidCommonUtil.showMessageVoice(mUser +"-->"+getString(R.string.toast_ecobagTrue), context, false);
        } else if (TextUtils.isEmpty(bigPackNum)){
            AndroidCommonUtil.showMessageVoice(mUser+"-->大包号不能为空",context,false);
        } else if (!RegexTool.IsValidBigPkgLabel2(bigPackNum))
        {
            AndroidCommonUtil.showMessageVoice(mUser+"-->非法大包号！大包号规则：900开头或93、94、99开头的纯数字",context,false);
        } else if (TextUtils.isEmpty(siteNum)) {
            AndroidCommonUtil.showMessageVoice(mUser + "-->站点不能为空", context, false);
        } else if (!stationIdIsExist()) {
            AndroidCommonUtil.showMessageVoice(mUser + "-->站点不正确", context, false);
        } else if (!onCheckBillNumNew(billNumStr)) {
            return;
        } else if (!RegexTool.IsValidWaybill_Exclude_Nine(billNumStr)) {
            AndroidCommonUtil.showMessageVoice(mUser + "-->运单号格式不正确", context, false);
        }else if ("".equals(barStatid) || barStatid.equals(etSiteNum.getText().toString().trim())) {
            // A waybill already stored under scan kind 3, the same kind used by delete and
            // getSiteIDByPkgNo, goes to the delete prompt instead of being saved again.
            if(scanDataBLL.isScanned(3,billNumStr)){
                onCheckBillIsScanned(billNumStr);
            }else{
                vary();
            }
        }else{
            errorSoundNoVibrage();
            CommonDialog.getDefault(context, "用户：" + mUser, "此快件集包目的地与实际目的地不一致，是否继续？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs the duplicate check and save 20 ms later on the handler's thread, after
                    // the click callback has returned.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(scanDataBLL.isScanned(3,billNumStr)){
                                onCheckBillIsScanned(billNumStr);
                            }else{
                                vary();
                            }
                        }
                    }, 20);
                }
            });
        }
    }

    public void vary(){
        // Reads the field values at call time, so a delayed call from the dialog sees any edits
        // made meanwhile.
        interceptBillNum(etBillNum.getText().toString().trim(),etSiteNum.getText().toString().trim());
    }

    public void interceptBillNum(final String billNum,final String sitNum){
        // Reset for each waybill. The branches below set it to "L" plus the new-table type, "L1"
        // or "L7", and onSaveScanData stores it as the message type.
        Msg_Type ="";
        boolean intercept_8 = Common.intercept_8;
        newEntity = interceptNewBll.getBycode(billNum,"0");
        entityFourPone = fourPoneBll.getByBill(billNum);
        // Sources are tried in priority order: the new intercept table only when
        // Common.intercept_8 is set, the old table only when it is not, then the four-pone table.
        // A new-table hit saves after the dialog without the online check; an old-table hit still
        // goes through onlineCheck.
        if(intercept_8 && newEntity!=null){
            MySoundUtil.getMySound(context).playIntercept();
            Msg_Type = "L"+newEntity.getType();
            tipsEntity = tipsBill.getEntity(newEntity);
            if(tipsEntity!=null){
                CommonDialog.getDefaultOneButton(context, "提示消息",
                        tipsEntity.getTips(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onSaveScanData();
                            }
                        });
            }else {
                CommonDialog.getDefaultOneButton(context, R.string.intercept_contentNew, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSaveScanData();
                    }
                });
            }
        }else if(!intercept_8 && interceptBll.isInterceptExist(billNum)){
            MySoundUtil.getMySound(context).playIntercept();
            CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.intercept_content), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Msg_Type = "L1";
                    onlineCheck(billNum,sitNum);
                }
            });
        }else if(entityFourPone!=null){
            // Only type "7" shows a dialog before saving; any other four-pone type saves at once,
            // also skipping the online check.
            if(entityFourPone.getType().equals("7")){
                MySoundUtil.getMySound(context).playIntercept();
                CommonDialog.getDefaultOneButton(context, "提示消息",
                        getTips(entityFourPone.getUDF()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Msg_Type = "L7";
                                onSaveScanData();
                            }
                        });
            }else {
                onSaveScanData();
            }
        }else {
            onlineCheck(billNum,sitNum);
        }
    }

    private void onlineCheck(String billNum,String sitNum) {
        // Cleared before both paths so an offline save never carries the code from a previous
        // waybill.
        CMT_ID = "";

        if (cbCheckOnline.isChecked()) {
            PkgCheckOnlineTask task = new PkgCheckOnlineTask(billNum,sitNum);
            task.execute();
        } else {
            onSaveScanData();
        }
    }

    /**
     * 处理扫描到的大包号，大包信息已锁定时先询问是否更改
     *
     * @param bigNumber 大包号
     */
    private void checkBigPackageNo(final String bigNumber) {
        // Prompts only when a different package arrives while the previous site was locked. In the
        // dialog, -1 and -2 are the DialogInterface BUTTON_POSITIVE and BUTTON_NEGATIVE values.
        if (!currentBigPack.equals(bigNumber) && (lockStatid)) {
            errorSoundValid();
            CommonDialog.getDefault(context, "用户："+mUser+"大包信息已锁定，是否更改",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == -1) {
                                // Setting the text again fires the watcher, which clears packBatch
                                // and the locks; the steps below rebuild them.
                                etBigPckg.setText(bigNumber);
                                String check = bigNumber.substring(0, 2);

                                // A 24-character package starting with 94 or 99 fixes the site to
                                // characters 17–22 and disables the site field; other packages
                                // look up a site already used with them.
                                if (bigNumber.length() == 24 && (check.equals("94") || check.equals("99"))) {
                                    isLockPkgSite = true;
                                    etSiteNum.setText(bigNumber.substring(17, 23));
                                    etSiteNum.setEnabled(false);
                                } else {
                                    isLockPkgSite = false;
                                    setBigPackageNumber();

                                    etSiteNum.setEnabled(true);
                                }

                                if (bigNumber.length() == 18 || bigNumber.length() == 24) {
                                    // Worked example: for "123456789012345678", substring(13, 17)
                                    // is "4567", so packBatch becomes "|4567".
                                    packBatch = "|" + bigNumber.substring(13, 17);
                                }

                                // Every 24-character package writes characters 17–22 into the site
                                // field, even when setBigPackageNumber has just filled it; the
                                // site watcher then runs again.
                                if(bigNumber.length() == 24){
                                    String atationId = bigNumber.substring(17, 23);
                                    etSiteNum.setText(atationId);
                                }
                            } else if (which == -2) {
                                // Declining restores the previous package text first, because that
                                // setText clears packBatch through the watcher; only then is the
                                // old batch put back.
                                etBigPckg.setText(currentBigPack);
                                setBigPackageNumber();
                                packBatch = oldPackBatch;
                            }
                        }
                    });

        } else {

            // Same handling as an accepted change in the dialog above, without the prompt.
            String check = bigNumber.substring(0, 2);
            if (bigNumber.length() == 24 && (check.equals("94") || check.equals("99"))) {
                isLockPkgSite = true;
                etSiteNum.setText(bigNumber.substring(17, 23));
                etSiteNum.setEnabled(false);
            } else {
                isLockPkgSite = false;
                setBigPackageNumber();
                etSiteNum.setEnabled(true);
            }

            if (bigNumber.length() == 18 || bigNumber.length() == 24) {
                packBatch = "|" + bigNumber.substring(13, 17);
            }

            if(bigNumber.length() == 24){
                String atationId = bigNumber.substring(17, 23);
                etSiteNum.setText(atationId);
            }
        }
    }

    private void setBigPackageNumber() {

        // Looks up the site recorded in earlier local scans of this package, with the same scan
        // kind 3 as add(); a non-empty result clears islock so the site watcher skips
        // confirmation.
        String atationNum = scanDataBLL.getSiteIDByPkgNo(3, etBigPckg.getText().toString());
        currentBigPack = etBigPckg.getText().toString();

        if (!"".equals(atationNum)) {
            islock = false;
        } else {
            islock = true;
        }

        // Focus moves to the waybill first; if the site turns out invalid, the else branch moves
        // it back to the site field.
        ListenerTool.focusVoice(context, etBillNum, true);
        // Firing the site watcher here means checkStation or setStationId may also run for the
        // looked-up code.
        etSiteNum.setText(atationNum);
        if (stationIdIsExist() && entity != null) {
            oldStationStr = entity.getSiteID();
            etSiteNum.setText(oldStationStr);
            tvSiteName.setText(entity.getSiteName());
            lockStatid = true;
        } else {
            tvSiteName.setText("");
            ListenerTool.focusNoVoice(context, etSiteNum);
        }
    }

    /**
     *
     * @param stationId 站点号
     */
    private void checkStation(final String stationId) {
        // Prompts only when a site is already locked and the new code differs. Declining writes
        // oldStationStr back, which fires the watcher with the old code; that code equals
        // oldStationStr, so it goes straight to setStationId.
        if (lockStatid && !oldStationStr.equals(stationId)) {
            CommonDialog.getDefault(context, "用户："+mUser+"站点信息已锁定，是否更改", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        setStationId();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        etSiteNum.setText(oldStationStr);
                        setStationId();
                    }
                }
            });
            // Runs as soon as the dialog is shown, not after the operator answers.
            ListenerTool.focusVoice(context, etBillNum, false);
        } else {
            setStationId();
        }
    }

    /**
     * Refuses to accept a site until a big package is entered (checked untrimmed). Success shows
     * the site name, records it as oldStationStr and locks it; failure clears the name and leaves
     * focus on the site field.
     */
    private boolean setStationId() {
        if ("".equals(etBigPckg.getText().toString())) {
            AndroidCommonUtil.showMessageVoice(mUser+"-->请扫描或者输入大包号", context, false);
            ListenerTool.focusNoVoice(context, etBigPckg);
            return false;
        }
        if (stationIdIsExist() && entity != null) {
            tvSiteName.setText(entity.getSiteName());
            ListenerTool.focusVoice(context, etBillNum, true);
            oldStationStr = entity.getSiteID();
            lockStatid = true;
            return true;
        } else {
            tvSiteName.setText("");
            ListenerTool.focusVoice(context, etSiteNum, false);
            return false;
        }
    }

    /**
     * 保存信息到数据库
     */
    public void onSaveScanData() {
        // The list is capped by the autoUploadNumber preference, default 30: with 30 rows and a
        // limit of 30, the row at index 29 is removed before the new one is added, so the list
        // stays at 30.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }

        String bigPackage = etBigPckg.getText().toString().trim();
        String stationId = etSiteNum.getText().toString().trim();
        String waybillNum = etBillNum.getText().toString().trim();
        String sectionNum = etSectionNumber.getText().toString().trim();
        String ecobagNum = etEcobagNumber.getText().toString().trim();

        // This local record shadows the entity field, which keeps the company found by
        // stationIdIsExist.
        ScanDataDbModel entity = new ScanDataDbModel();
        entity.setScanType(ScanType.CollectPackageScan);
        entity.setScanSite(Common.loginUser.getSiteID());
        entity.setProdType(expYD);
        entity.setScanUser(mUser);
        entity.setScanTime(DateUtil.getDateTime(new Date()));
        entity.setPackageNo(bigPackage);
        entity.setNextSiteID(stationId);
        entity.setScanHawb(waybillNum);

        // Joins the waybill batch with the package batch, for example "B1" and "|4567" give
        // "B1|4567"; packBatch is empty when the package was neither 18 nor 24 characters long.
        entity.setScanBatch(scanBatchNew + packBatch);


        entity.setWORKGRP(Common.loginUser.getGroupID());
        entity.setMessageType(Msg_Type);
        entity.setUdf_04(sectionNum);
        entity.setReasonCode(CMT_ID);
        entity.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));//物品类别
        entity.setSubScanHawb(ecobagNum);

        // Count, list and field reset happen only after a successful insert; clearing the waybill
        // fires its watcher, which also clears the batch, product type and parsed site.
        if (scanDataBLL.insert(entity)) {
            playScanSound();
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(waybillNum, bigPackage, ecobagNum));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * Focus is moved before clearing so the next scan or typed waybill lands in the waybill field.
     */
    public void onClearUI() {
        etBillNum.requestFocus();
        etBillNum.setText("");
    }

    /**
     * 删除以选中的数据
     */
    public void onDeleteData() {
        // -1 means no row is selected; the upper bound check guards against a selection left over
        // after rows were removed.
        final int position = tlv.getChoicePostion();

        if (position != -1 && position < tlv.getCount()) {

            // Deletes by the waybill in column 0 of the selected row; the count changes only when
            // the database delete succeeds.
            final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
            CommonDialog.getDefault(context, "用户："+mUser, getString(R.string.is_delete_this_item), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (scanDataBLL.delete(3, hawb)) { // 删除成功
                            if (position != -1) { // 把数据在listview表中删除
                                tlv.remove(position);
                            }

                            tvCount.setText(String.valueOf(--scanCount));
                        } else { // 删除失败
                            AndroidCommonUtil.showMessage(mUser+"-->"+getString(R.string.database_deleted_failed),context);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) { // 取消删除
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(mUser+"-->"+getString(R.string.please_choice_deleted_bill),context);
        }
    }

    /**
     * 检查当前运单是否已经扫描<br/>
     * <p>
     * 如果已经扫描，提示用户是否删除
     * </p>
     *
     * @param waybillNumber 运单号
     */
    private void onCheckBillIsScanned(final String waybillNumber) {
        // Confirming deletes the stored record of the repeated waybill and does not save it again.
        // The count drops only when the list still had that row, since rows trimmed by the size
        // cap stay in the database.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, "用户："+mUser, getString(R.string.Tips_Barcode_Is_Scanned), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(3, waybillNumber)) { //删除数据
                        if (tlv.remove(waybillNumber, 0) != -1) { // 在listview中删除
                            tvCount.setText("" + --scanCount);
                        }

                        AndroidCommonUtil.showMessage(mUser+"-->删除成功",context);
                    } else { // 删除失败
                        AndroidCommonUtil.showMessage(mUser+"-->删除失败",context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // 回到扫描状态
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }

            }
        });
    }

    /**
     * 检查大包号是否合法
     */
    private boolean onCheckBigPackage(String bigPackage) {
        // Accepts only a non-empty value that matches the big-package pattern; otherwise it shows
        // a voiced message and returns false.
        if (!TextUtils.isEmpty(bigPackage) && RegexTool.IsValidBigPkgLabel2(bigPackage)) {// 合法
            return true;
        } else {
            AndroidCommonUtil.showMessageVoice(mUser+"-->请输入有效的大包号！", context, false);
            return false;
        }
    }

    /**
     * 检查下一级组织是否合法
     */
    private boolean onCheckSite(String stationID) {
        // 首先检查大包号
        if (!onCheckBigPackage(etBigPckg.getText().toString().trim())) {
            return false;
        }

        if (TextUtils.isEmpty(stationID) || !RegexTool.IsValidSiteID(stationID)) {
            AndroidCommonUtil.showMessageVoice(mUser+"-->请输入有效的下一站！", context, false);
            return false;
        } else {
            CompListBLL bll = new CompListBLL();
            if (bll.findCompanyById(stationID) == null) {

                return false;
            }

            // 检测是否当前登录的站点号
            if (stationID.equals(Common.loginUser.getSiteID())) {
                etSiteNum.setText("");
                etSiteNum.requestFocus();
                AndroidCommonUtil.showMessage(mUser+"-->"+getString(R.string.scan_message_same_siteid),context);
                return false;
            }

            return true;
        }
    }

    /**
     * 服务器检测成功后，手工选择是否保存到本地数据库
     *
     * @param dialogID 提示消息的id
     */
    public void saveDataAfterCheck(int dialogID) {
        // Positive saves the waybill after the route question, negative clears it and returns
        // focus for the next scan.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, dialogID, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    playScanSound();
                    onSaveScanData();// 保存运单号
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etBillNum.setText("");
                    ListenerTool.focusNoVoice(context, etBillNum);
                }
            }
        });

    }

    public boolean stationIdIsExist() {
        // Cleared first so a failed lookup never leaves the previous company for callers to read.
        // The login site is refused with a dialog and entity stays null; otherwise the result of
        // the company lookup decides.
        entity = null;
        String atationNum = etSiteNum.getText().toString().trim();
        if (Common.loginUser.getSiteID().equals(atationNum)) {
            etSiteNum.requestFocus();
            etSiteNum.selectAll();
            ListenerTool.focusNoVoice(context, etSiteNum);
            CommonDialog.getDefaultOneButtonDismiss(context, "用户："+mUser, getString(R.string.scan_message_same_siteid));
            return false;
        }
        CompListBLL bll = new CompListBLL();
        entity = bll.findCompanyById(atationNum);
        return entity != null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false so the fragment never consumes key events passed on by the activity.
        return false;
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_pkg_collect_scan;
    }

    /**
     * Keeps the waybill and site it was created with, so the request uses the values from when the
     * check started. A progress dialog stays up from onPreExecute until onPostExecute.
     */
    class PkgCheckOnlineTask extends AsyncTask<String, String, String> {

        private String billNum = "";
        private String sitNum = "";

        public PkgCheckOnlineTask(String billNum,String sitNum){
            this.billNum = billNum;
            this.sitNum = sitNum;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtil.showProgress(context, getString(R.string.Menu_PkgCollect_Checkonline_DownloadTips));
        }

        @Override
        protected String doInBackground(String... params) {
            // "-1" is returned when there is no network or the request throws; any exception is
            // dropped here and shows up as that value.
            String result = "-1";

            try {
                if (DeviceHelper.isNetworkConnected()) { // 说明网络正常
                    String url = AppHelper.getPkgcheckAddress();
                    PkgcollCheckRequestModle requestModle = new PkgcollCheckRequestModle();
                    requestModle.setBillNum(billNum);
                    requestModle.setSitNum(sitNum);
                    String xml = requestModle.toxml2(requestModle.dataStr());
                    MyLog.log("[PkgcollCheckRunner.xml]", xml);
                    // Sends the request XML to the configured check address with the configured
                    // timeout; both the request and the response are written to the log.
                    result = HttpUtil.doGetDelayTime(AppHelper.getpkgcheckOvertime(), xml, url);
                    MyLog.log("[PkgcollCheckRunner]", "响应报文:" + result);
                }
            } catch (Exception e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ViewUtil.dismissProgress();

            BaseResponseModel responseModel = null;

            try {
                // Only a non-empty result other than "-1" is parsed; anything else leaves
                // responseModel null and goes to the timeout branch.
                if (!TextUtils.isEmpty(result) && !result.equals("-1")) {
                    BaseXmlParsing xmlParsing = new BaseXmlParsing();
                    responseModel = xmlParsing.getList(result);
                }

                if (responseModel != null && "ok".equals(responseModel.getSt())) {
                    // The first value of the first row becomes CMT_ID. Code "2" asks the operator
                    // to confirm the route before saving; any other code saves at once.
                    List<String> array = (List) responseModel.getvWclist().get(0);
                    CMT_ID = array.get(0);

                    if (!CMT_ID.equals("2")) {
                        onSaveScanData();
                    } else {
                        saveDataAfterCheck(R.string.check_route_is_correct);
                    }
                } else {
                    // A failed or timed-out check still saves the waybill, marked with reason code
                    // "4".
                    CMT_ID = "4";
                    AndroidCommonUtil.showMessageVoice("校验超时", context, false);
                    onSaveScanData();
                }
            } catch (Exception e) {
                // Any exception in this block, for example an empty result list, shows a
                // check-failed message; the waybill is not saved unless the save had already run.
                AndroidCommonUtil.showMessageVoice(mUser + "-->校验失败", context, false);
            }
        }

    }


}
