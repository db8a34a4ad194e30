/*
 * Records loading scans for one user. That user first fixes a next site, a load place and a
 * departure voucher, then scans waybills that onSaveScanData stores locally. onScanned routes each
 * code by pattern. checkAllAndSave validates site, voucher and load place, then checks for a
 * duplicate and for interception before saving. Every save also updates two shared records: data2
 * becomes the loading-complete record that loadComplete writes, and data1 tracks the open voucher
 * session, written as a start record when it opens and as an end record when the voucher changes
 * or the fragment is destroyed. The site lock in SiteIDLockTextWatcher gates later changes.
 * CheckDeparturevoucherAsyncTask sets UDF_02, which session records carry in WORKGK.
 */
package com.selderix.yundainside.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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
 * 装车扫描 (type 97) for the split screen: load place, departure voucher, next site and bill as in
 * LoadScan1Activity, built like UnTruckMultipleFragment (voucher check in an AsyncTask, session
 * records 973/974, complete record 975, local intercept tables, records under the user of this
 * half). The activity's team binding, carline, online load and mark checks are not part of it.
 */
public class LoadScanFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned in init from getActivity(). Dialogs, toasts, sounds and scanDataBLL all depend on
     * it, so no handler may run before init.
     */
    private Context context;
    /**
     * The scroll container belongs to the activity, not to this fragment's view. The list's touch
     * listener stops it from taking touches.
     */
    private ScrollView scrollView;

    /**
     * The returned fragment has no arguments. getDataFromActivity calls getArguments().getString,
     * so the caller must set arguments before that runs.
     */
    public static LoadScanFragment getInstance() {
        return new LoadScanFragment();
    }

    /**
     * initView maps etCarNum to the load-place field and etCarLine to the voucher field.
     */
    private EditText etBillNum, etLoadCarPlaceNum, etCarVoucher, etSiteNum;
    private TextView tvSiteName, tvMAC;
    private TitlesListView tlv;
    private Button btnAdd, btnDelete, btnComplete;

    private SiteIDLockTextWatcher siteIDWatcher;
    /**
     * Created in init with the activity context, so it is null until init has run.
     */
    private ScanDataBLL scanDataBLL;

    /**
     * The load place last accepted. When a change is declined, the field is reset to this value.
     */
    private String currentLoadCarPlaceNum = "";//当前正确的装车位
    /**
     * Stays empty until the first voucher matching IsValidDeptCertNew3. While it is empty, or
     * equal to the typed voucher, the voucher watcher accepts it without a prompt.
     */
    private String currentCarVoucher = "";//当前正确的发车凭证
    /**
     * Set once a site is locked. It gates changes to the load place and the voucher.
     */
    private boolean IsLockedMsg = false;

    private InterceptBll interceptBll = new InterceptBll();
    /**
     * Created in initLister rather than here, so interceptBillNum needs init to have run.
     */
    private InterceptFourPoneBll fourPoneBll;
    /**
     * Holds the last fourth-table lookup. interceptBillNum overwrites it on every call.
     */
    private ExpInterceptEntity entityFourPone;
    /**
     * Holds the last lookup in the intercept_8 table. interceptBillNum overwrites it on every
     * call.
     */
    private ExpInterceptNewEntity newEntity;
    private InterceptNewBll interceptNewBll = new InterceptNewBll();
    private TipsBill tipsBill = new TipsBill();
    /**
     * A custom tip for newEntity, if one exists. It replaces the standard intercept text in the
     * dialog.
     */
    private TipsEntity tipsEntity;
    /**
     * Record of the open voucher session. An empty ScanHawb means no session has started.
     */
    private ScanDataDbModel data1 = new ScanDataDbModel();
    /**
     * Copy of the last saved scan, reused as the loading-complete record.
     */
    private ScanDataDbModel data2 = new ScanDataDbModel();
    /**
     * Work code taken from the voucher check. "4" is used whenever the check fails or its value is
     * longer than 5 characters.
     */
    private String UDF_02 = "4";
    /**
     * UDF_02 as it was when the current session opened.
     */
    private String oldUDF_02 = "";

    @Override
    public void getDataFromActivity() {
        // mUser is stored as ScanUser in every record and prefixes every message. Each user's
        // scans and prompts therefore stay apart.
        mUser = getArguments().getString("user", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open voucher session here, so its end record is written however the fragment
        // is destroyed.
        onBackpressed();
    }

    @Override
    public void init() {
        // context is set first because initView already uses it for the focus call. scanDataBLL
        // must also exist before any listener can save.
        context = getActivity();
        scanDataBLL = new ScanDataBLL(context);
        initView();
        initListViewTitle();
        // Listeners are attached only after the views and the list titles exist, since they
        // reference those fields.
        initLister();
    }

    private void initView() {
        etLoadCarPlaceNum = (EditText) findViewById(R.id.etCarNum);
        etCarVoucher = (EditText) findViewById(R.id.etCarLine);
        etSiteNum = (EditText) findViewById(R.id.etSiteNum);
        tvSiteName = (TextView) findViewById(R.id.tvSiteName);
        etBillNum = (EditText) findViewById(R.id.etBillNum);
        tvMAC = (TextView) findViewById(R.id.tvMAC);
        tlv = (TitlesListView) findViewById(R.id.tlv);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnComplete = (Button) findViewById(R.id.btnComplete);
        // Looked up in the activity's layout, not the fragment's.
        scrollView = (ScrollView) getActivity().findViewById(R.id.scroll);
        ListenerTool.focusNoVoice(context, etSiteNum);
    }

    private void initLister() {
        btnAdd.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnComplete.setOnClickListener(this);

        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates the batch and product type taken from the previous code.
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCarVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String carVoucher = etCarVoucher.getText().toString().trim();
                // With no voucher yet, or the same one, it is checked at once; a different one
                // goes through the lock prompt in onSetCarVoucher.
                if (RegexTool.IsValidDeptCertNew3(carVoucher)) {
                    InputMethodManagerTool.getInstance(context).hideInputMethod(etCarVoucher);
                    // Accepting an equal voucher starts a new server check. Restoring the text
                    // after a declined change therefore checks the old voucher again.
                    if (currentCarVoucher.equals("") || currentCarVoucher.equals(carVoucher)) {
                        currentCarVoucher = carVoucher;
                        onSendMessage(currentCarVoucher);
                    } else {
                        // A different voucher while one is current goes through onSetCarVoucher.
                        // That prompts only once the site is locked.
                        onSetCarVoucher(carVoucher);
                    }
                }
            }
        });
        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteNum.addTextChangedListener(siteIDWatcher);
        // Returning false lets the list still handle its own scrolling and clicks.
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down on the list, the outer ScrollView may not
                        // intercept, so the list scrolls instead of the page.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture gives interception back to the ScrollView.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        scrollView.smoothScrollBy(0, 0);
        // Created last in initLister. interceptBillNum is the only user of this lookup.
        fourPoneBll = new InterceptFourPoneBll();
    }

    /**
     * Runs from onDestroy and writes the closing type-974 record, reason "2", of an open voucher
     * session.
     */
    public void onBackpressed() {
        // A non-empty ScanHawb means onSaveScanData opened a session. Without one, nothing is
        // written.
        if (!data1.getScanHawb().equals("")) {
            // Per-scan fields are blanked, so the end record carries only the bill, voucher, load
            // place and user of the session's last save.
            data1.setScanBatch("");
            data1.setNextSiteID("");
            data1.setReasonCode("2");
            data1.setMessageType("");
            // The end record uses oldUDF_02, the work code from when the session opened, not the
            // current UDF_02.
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.LoadingScan_end);
            // The insert result is not checked; data1 is not reset here.
            scanDataBLL.insert(data1);
        }
    }

    @Override
    public void setMAC(String mac) {
        // Shows the MAC value passed in by the activity for this half.
        tvMAC.setText(mac);
    }

    /*初始化列表头*/
    public void initListViewTitle() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        // Column 0 is the waybill number. The duplicate-delete path matches rows by this column
        // with tlv.remove(hawb, 0).
        titles.add(new TitlesListView.Title("运单号码", 0, 1));
        titles.add(new TitlesListView.Title("发车凭证", 0, 1));
        tlv.setTitles(titles);
    }

    /**
     * A voucher starting "68" or "88" is checked with the server; any other one sets UDF_02 to
     * "0".
     */
    private void onSendMessage(String currentVoucher) {
        playScanSound();
        // substring(0, 2) needs at least two characters. Both callers pass only text that has
        // passed IsValidDeptCertNew3.
        String sub = currentVoucher.substring(0, 2);
        if (sub.equals("68") || sub.equals("88")) {
            CheckDeparturevoucherAsyncTask async = new CheckDeparturevoucherAsyncTask(currentVoucher);
            // Runs on the thread pool. Until onPostExecute runs, UDF_02 keeps its earlier value.
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Other prefixes skip the server. For example, a voucher starting "12" gives UDF_02
            // "0" at once.
            UDF_02 = "0";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                checkAllAndSave();
                break;
            case R.id.btnDelete:
                onDeleteData();
                break;
            case R.id.btnComplete:
                loadComplete();
                break;
            default:
                break;
        }
    }

    /**
     * Returning false consumes no keys.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Patterns are tried in this order and the first match wins.
     */
    @Override
    public void onScanned(String code) {
        // The keyboard is hidden for every scanned code, whatever field has focus.
        InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
        // A load place is checked before a voucher. A code matching both patterns is therefore
        // always taken as a load place.
        if (RegexTool.IsLoadCarPlaceNum(code)) {
            Tool.setVibrate(context);
            onSetLoadCarPlaceNum(code);
            playScanSound();
        } else if (RegexTool.IsValidDeptCertNew3(code) && onCheckCarVoucher(code)) {
            Tool.setVibrate(context);
            // Setting the text fires the voucher watcher, which runs the server check or the lock
            // prompt.
            etCarVoucher.setText(code);
        } else if (RegexTool.IsValidSiteID(code)) {
            Tool.setVibrate(context);
            // Setting the text fires the site watcher, which resolves or confirms the ID.
            etSiteNum.setText(code);
            // Changing the next site clears the bill field.
            etBillNum.setText("");
        } else if (RegexTool.IsValidWaybill(code)) {
            // The bill number, product type and batch come from initExpYDandBatch. onSaveScanData
            // reads all three.
            initExpYDandBatch(etBillNum, code);
            checkAllAndSave();
        } else if (RegexTool.IsKYbill(code) && code.length() == 20) {
            // Only the first 15 of the 20 characters are stored. Setting the text fires the bill
            // watcher, which empties expYD and scanBatchNew, so a KY record is saved with an empty
            // product type and batch.
            etBillNum.setText(code.substring(0, 15));
            checkAllAndSave();
        } else {
            errorSoundValid();
        }
    }

    /**
     * Load place, voucher and site must be valid first. A KY bill skips the bill-number check and
     * the intercept check. A bill already stored as type 97 leads to a delete offer instead.
     */
    private void checkAllAndSave() {
        String billNum = etBillNum.getText().toString().trim();
        // onCheckSite also checks the voucher and the load place, so this one call validates the
        // whole header. The first failure shows its own message.
        if (!onCheckSite(etSiteNum.getText().toString().trim())) {
            errorSoundValid();
            return;
        }
        boolean isKY = RegexTool.IsKYbill(billNum);
        // A KY bill skips onCheckBillNumNew. It also skips the intercept lookup further down.
        if (!isKY && !onCheckBillNumNew(billNum)) {
            errorSoundValid();
            return;
        }
        // The duplicate check by type 97 runs for KY and ordinary bills alike, before any
        // intercept dialog.
        if (scanDataBLL.isScanned(97, billNum)) {
            onCheckBillIsScanned(billNum);
        } else if (isKY) {
            // interceptBillNum, which normally resets Msg_Type, is skipped here. Without this
            // reset, a KY bill would inherit the previous bill's interception mark.
            Msg_Type = "";
            onSaveScanData();
        } else {
            interceptBillNum(billNum);
        }
    }

    /**
     * 校验装车位
     */
    private boolean onCheckLoadCarPlaceNum(String loadCarPlaceNum) {
        // Both checks must pass; the message names this half's user.
        if (!TextUtils.isEmpty(loadCarPlaceNum) && RegexTool.IsLoadCarPlaceNum(loadCarPlaceNum)) {
            return true;
        }
        AndroidCommonUtil.showMessageVoice(mUser + "-->" + "请输入有效的装车位！", context, false);
        return false;
    }

    /**
     * 校验出车凭证; the load place is checked first.
     */
    private boolean onCheckCarVoucher(String carVoucher) {
        // Reads the load place from the field, not from currentLoadCarPlaceNum. A declined change
        // has already restored the field.
        if (!onCheckLoadCarPlaceNum(etLoadCarPlaceNum.getText().toString().trim())) {
            return false;
        }
        if (!TextUtils.isEmpty(carVoucher) && RegexTool.IsValidDeptCertNew3(carVoucher)) {
            return true;
        }
        AndroidCommonUtil.showMessageVoice(mUser + "-->" + "请输入有效的发车凭证！", context, false);
        return false;
    }

    /**
     * 校验下站; the voucher (and so the load place) is checked first. A site is valid only with a
     * name shown, which the lock watcher sets after a local lookup.
     */
    private boolean onCheckSite(String siteNum) {
        if (!onCheckCarVoucher(etCarVoucher.getText().toString().trim())) {
            return false;
        }
        // tvSiteName is emptied on every edit and filled only after a local lookup succeeds. An ID
        // that matches IsValidSiteID but is not in the company table therefore fails here.
        if (!TextUtils.isEmpty(tvSiteName.getText().toString().trim()) && RegexTool.IsValidSiteID(siteNum)) {
            return true;
        }
        AndroidCommonUtil.showMessageVoice(mUser + "-->" + "请输入有效的下一站！", context, false);
        return false;
    }

    /**
     * 确定新的装车位; once the site is locked a different one needs confirmation.
     */
    private void onSetLoadCarPlaceNum(final String loadCarPlaceNum) {
        // Before the site is locked, any load place replaces the current one silently. Re-scanning
        // the same place never prompts.
        if (!currentLoadCarPlaceNum.equals(loadCarPlaceNum) && IsLockedMsg) {
            errorSoundNoVibrage();
            CommonDialog.getDefault(context, "用户：" + mUser, "扫描信息已锁定，是否更改？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        currentLoadCarPlaceNum = loadCarPlaceNum;
                    }
                    // Runs for every button. Confirming stores the new place; any other answer
                    // keeps the old one, and the field shows currentLoadCarPlaceNum either way.
                    etLoadCarPlaceNum.setText(currentLoadCarPlaceNum);
                    etCarVoucher.requestFocus();
                    etCarVoucher.selectAll();
                }
            });
        } else {
            currentLoadCarPlaceNum = loadCarPlaceNum;
            etLoadCarPlaceNum.setText(loadCarPlaceNum);
            etCarVoucher.requestFocus();
            etCarVoucher.selectAll();
        }
    }

    /**
     * 确定新的出车凭证; once the site is locked a different one needs confirmation.
     */
    private void onSetCarVoucher(final String carVoucher) {
        // Reached only with a different voucher than a non-empty current one. Before locking, it
        // is accepted and checked at once.
        if (IsLockedMsg) {
            errorSoundNoVibrage();
            CommonDialog.getDefault(context, "用户：" + mUser, "扫描信息已锁定，是否更改？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        currentCarVoucher = carVoucher;
                        onSendMessage(currentCarVoucher);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Restoring the text runs the voucher watcher again, which checks the old
                        // voucher again.
                        etCarVoucher.setText(currentCarVoucher);
                    }
                }
            });
        } else {
            currentCarVoucher = carVoucher;
            onSendMessage(currentCarVoucher);
        }
        // Focus moves to the bill field right away, before any answer to the dialog.
        ListenerTool.focusNoVoice(context, etBillNum);
    }

    /**
     * Msg_Type is reset first so an interception mark never carries over to the next waybill.
     * Common.intercept_8 chooses which table to consult. Only the fourth-table lookup applies when
     * neither of the first two hits.
     */
    public void interceptBillNum(String billNum) {
        Msg_Type = "";
        // A static switch. When set, only the new intercept table is tried first; otherwise only
        // the older table is.
        boolean from1 = Common.intercept_8;
        newEntity = interceptNewBll.getBycode(billNum, "0");
        // Both lookups run on every call, even when the first branch alone decides the result.
        entityFourPone = fourPoneBll.getByBill(billNum);
        if (from1 && newEntity != null) {
            MySoundUtil.getMySound(context).playIntercept();
            // For example, a hit of type "3" saves the bill with MessageType "L3". The mark is set
            // before the dialog, while the other branches set it only on OK.
            Msg_Type = "L" + newEntity.getType();
            tipsEntity = tipsBill.getEntity(newEntity);
            if (tipsEntity != null) {
                CommonDialog.getDefaultOneButton(context, "提示消息", tipsEntity.getTips(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bill is saved only after the user acknowledges the dialog.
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
        } else if (!from1 && interceptBll.isInterceptExist(billNum)) {
            MySoundUtil.getMySound(context).playIntercept();
            CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.intercept_content), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Msg_Type = "L1";
                    onSaveScanData();
                }
            });
        } else if (entityFourPone != null && entityFourPone.getType().equals("7")) {
            MySoundUtil.getMySound(context).playIntercept();
            CommonDialog.getDefaultOneButton(context, "提示消息", getTips(entityFourPone.getUDF()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Msg_Type = "L7";
                    onSaveScanData();
                }
            });
        } else {
            // No interception: a short vibration, then an immediate save.
            Tool.setVibrate(context);
            onSaveScanData();
        }
    }

    /**
     * 是否已扫描过该条形码: confirming deletes the stored scan and its list row; declining clears
     * the field for the next scan.
     */
    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.Tips_Barcode_Is_Scanned), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Deletes by type 97 and bill. The list row is removed by its column-0 value,
                    // so a bill already dropped from the list is still deleted from the database.
                    if (scanDataBLL.delete(97, hawb)) {
                        tlv.remove(hawb, 0);
                        AndroidCommonUtil.showMessage(mUser + "-->" + "删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage(mUser + "-->" + "删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Declining clears only the bill field; the stored scan stays.
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }
            }
        });
    }

    /*删除数据*/
    public void onDeleteData() {
        final int position = tlv.getChoicePostion();
        if (position != -1 && position < tlv.getCount()) {
            // The bill is taken from column 0 of the selected row.
            final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
            CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.is_delete_this_item), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (scanDataBLL.delete(97, hawb)) {
                            // Removes by position, unlike the duplicate path, which removes by
                            // value.
                            tlv.remove(position);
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

    /**
     * Records the last saved bill as loading complete (type 975), once per bill.
     */
    public void loadComplete() {
        // data2 gets the voucher on every onSaveScanData call. Without a voucher, it is refused.
        if (TextUtils.isEmpty(data2.getReasonMemo())) {
            AndroidCommonUtil.showMessageVoice(mUser + "-->" + "发车凭证不能为空", context, false);
            return;
        }
        // At most one completion record per bill. A second attempt for the same last bill is
        // refused.
        if (scanDataBLL.isScanned1(975, data2.getScanHawb())) {
            AndroidCommonUtil.showMessageVoice(mUser + "-->" + "该单号已装车完成，不允许重复", context, false);
        } else {
            CommonDialog.getDefault(context, "用户：" + mUser, "是否确认装车完成?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Writes data2 as it stands: the last saved bill, marked with reason code
                        // 3 and type LoadingScan_complete.
                        scanDataBLL.insert(data2);
                        AndroidCommonUtil.showMessageVoice(mUser + "-->" + "添加成功", context, true);
                    }
                }
            });
        }
    }

    /*保存数据*/
    public void onSaveScanData() {
        // The preference caps the visible list, with a default of 30.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            // Keeps the on-screen list at the preference size. For example, with the default 30
            // and 30 rows shown, row 29 is removed before the insert, even if the insert then
            // fails.
            tlv.remove(tlv.getCount() - 1);
        }
        String siteID = etSiteNum.getText().toString().trim();
        String voucher = etCarVoucher.getText().toString().trim();
        String billNo = etBillNum.getText().toString().trim();

        ScanDataDbModel scanData = new ScanDataDbModel();
        scanData.setScanType(ScanType.LoadingScan);
        scanData.setScanSite(Common.loginUser.getSiteID());
        // ScanUser is this half's user, not Common.loginUser. The site and work group still come
        // from the login user.
        scanData.setScanUser(mUser);
        scanData.setProdType(expYD);
        scanData.setWORKGRP(Common.loginUser.getGroupID());
        scanData.setMessageType(Msg_Type);
        // Every record this fragment writes has WORKGK "ZCSC", except session records, which carry
        // the voucher work code instead.
        scanData.setWORKGK("ZCSC");
        scanData.setScanTime(DateUtil.getDateTime(new Date()));
        // The load place goes to SignComments and the voucher to ReasonMemo, which loadComplete
        // checks.
        scanData.setSignComments(etLoadCarPlaceNum.getText().toString().trim());
        scanData.setReasonMemo(voucher);
        scanData.setNextSiteID(siteID);
        scanData.setScanHawb(billNo);
        scanData.setScanBatch(scanBatchNew);
        // The result only decides the feedback below. data2 and the session records are updated
        // even when the insert fails.
        boolean isSuccess = scanDataBLL.insert(scanData);
        MyLog.log("保存数据", isSuccess + "==" + billNo);

        // data2 copies the record before the session block below blanks fields of the same
        // object.
        data2.setScanType(ScanType.LoadingScan_complete);
        // data2 is refilled whether or not the insert succeeded, so loadComplete always refers to
        // the last attempted bill.
        data2.setScanSite(Common.loginUser.getSiteID());
        data2.setScanUser(mUser);
        data2.setProdType(scanData.getProdType());
        data2.setWORKGRP(Common.loginUser.getGroupID());
        data2.setMessageType(scanData.getMessageType());
        data2.setWORKGK("ZCSC");
        data2.setScanTime(scanData.getScanTime());
        data2.setSignComments(scanData.getSignComments());
        data2.setReasonMemo(voucher);
        data2.setNextSiteID(siteID);
        data2.setScanHawb(billNo);
        data2.setScanBatch(scanData.getScanBatch());
        data2.setReasonCode("3");

        // The first save opens a voucher session (type 973, reason 1). A save with another voucher
        // closes it (type 974, reason 2) and opens a new one. Otherwise data1 follows the latest
        // scan, which onBackpressed closes.
        if (!data1.getScanHawb().equals("") && !data1.getReasonMemo().equals(voucher)) {
            data1.setScanBatch("");
            data1.setNextSiteID("");
            data1.setReasonCode("2");
            data1.setMessageType("");
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.LoadingScan_end);
            scanDataBLL.insert(data1);
            // The fresh model has an empty ScanHawb, so the next block opens the new session.
            data1 = new ScanDataDbModel();
        }
        if (data1.getScanHawb().equals("")) {
            // data1 is the same object as scanData from here on. The copy into data2 above is why
            // data2 keeps the scan's own fields.
            data1 = scanData;
            // The work code is frozen for the whole session, so a later voucher check does not
            // change this session's end record.
            oldUDF_02 = UDF_02;
            data1.setScanBatch("");
            data1.setNextSiteID("");
            data1.setReasonCode("1");
            data1.setMessageType("");
            data1.setWORKGK(oldUDF_02);
            data1.setScanType(ScanType.LoadingScan_start);
            scanDataBLL.insert(data1);
        } else {
            // data1 follows the latest scan, so an end record written later names that voucher's
            // last bill.
            data1 = scanData;
        }

        if (isSuccess) {
            playScanSoundAndVibrage(billNo);
            // Built from the local strings, not from scanData, whose fields the session block may
            // already have blanked.
            tlv.addRecord(new CommonBindColumn(billNo, voucher));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, "用户：" + mUser,
                    getString(R.string.insert_error));
        }
    }

    /*清空界面*/
    public void onClearUI() {
        // Only the bill field is cleared. Site, load place and voucher stay for the next scan.
        etBillNum.setText("");
        etBillNum.requestFocus();
    }

    /**
     * Only 6-character IDs are processed. The first site found locally is locked; a different one
     * later needs confirmation.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {
        private String old_SiteID = "";
        private String old_SiteName = "";
        /**
         * Uses its own lookup instance, separate from the fragment's other BLLs.
         */
        private CompListBLL compListBLL = new CompListBLL();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The name is cleared on every edit, so the site stays invalid until it is resolved
            // again.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            String siteID = etSiteNum.getText().toString().trim();
            // IDs are resolved only at exactly 6 characters. Other lengths leave the name empty,
            // so onCheckSite fails.
            if (siteID.length() == 6) {
                InputMethodManagerTool.getInstance(context).hideInputMethod(etSiteNum);
                if (!IsLockedMsg) {
                    CompyDBModel model = compListBLL.findCompanyById(siteID);
                    if (model != null) {
                        old_SiteID = siteID;
                        old_SiteName = model.getSiteName();
                        tvSiteName.setText(model.getSiteName());
                        ListenerTool.focusVoice(context, etLoadCarPlaceNum, true);
                        // Never reset in this class. From the first locked site on, changing the
                        // site, load place or voucher always needs confirmation.
                        IsLockedMsg = true;
                        CommonDialog.getDefaultOneButtonDismiss(context, "用户：" + mUser,
                                getString(R.string.scan_message_locked));
                    } else {
                        etSiteNum.requestFocus();
                        etSiteNum.selectAll();
                        ListenerTool.focusVoice(context, etSiteNum, false);
                    }
                } else if (!old_SiteID.equals(siteID)) {
                    // There is no own-site check here. A different 6-character ID while locked
                    // goes straight to the change prompt.
                    onSiteIDChanged(siteID);
                } else {
                    // Re-entering the locked ID restores the name that onTextChanged just cleared.
                    tvSiteName.setText(old_SiteName);
                    ListenerTool.focusVoice(context, etLoadCarPlaceNum, true);
                }
            }
        }

        private void onSiteIDChanged(final String siteID) {
            errorSoundNoVibrage();
            CommonDialog.getDefault(context, "用户：" + mUser,
                    getString(R.string.scan_message_changed), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The new ID is looked up only after confirmation. The lock stays
                                // in place.
                                CompyDBModel model = compListBLL.findCompanyById(siteID);
                                if (model != null) {
                                    old_SiteID = siteID;
                                    old_SiteName = model.getSiteName();
                                    tvSiteName.setText(model.getSiteName());
                                    tvSiteName.invalidate();
                                    ListenerTool.focusNoVoice(context, etLoadCarPlaceNum);
                                } else {
                                    // Unknown ID: old_SiteID is unchanged and the name stays
                                    // empty, so saves fail until a valid ID is entered.
                                    etSiteNum.requestFocus();
                                    etSiteNum.selectAll();
                                    ListenerTool.focusVoice(context, etSiteNum, false);
                                }
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // Restoring the old ID re-enters afterTextChanged, which restores
                                // the name.
                                etSiteNum.setText(old_SiteID);
                                // The watcher fired by setText has already restored this name;
                                // this line sets the same value again.
                                tvSiteName.setText(old_SiteName);
                                dialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * The departure-voucher check of LoadScan1Activity (message type "84"), run off the UI thread
     * against the produce server as in UnTruckMultipleFragment.
     */
    class CheckDeparturevoucherAsyncTask extends AsyncTask<String, String, String> {

        private String voucher = "";

        public CheckDeparturevoucherAsyncTask(String voucher) {
            this.voucher = voucher;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator stays up until onPostExecute dismisses it, on success or
            // failure.
            ViewUtil.showProgress(context, getString(R.string.check_Departurevoucher));
        }

        /**
         * "-1" is returned when there is no network or the request throws.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseStr = "-1";
            try {
                // Without a network, the request is skipped and "-1" is returned.
                if (DeviceHelper.isNetworkConnected()) {
                    DeparturevoucherRequestModle modle = new DeparturevoucherRequestModle();
                    // Message type "84" selects the departure-voucher check in the request body.
                    String msg = modle.toXml3(voucher, "84");
                    responseStr = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(), AppHelper.getProduceServerPort(), msg);
                }
            } catch (Exception e) {
                MyLog.log("[DeparturevoucherCheckeRunner]", e.getMessage());
            }
            return responseStr;
        }

        /**
         * Column 0 of the first row becomes UDF_02 ("4" when longer than 5 characters or on any
         * failure). Any value other than "1" shows column 1 and asks whether to go on; declining
         * clears the voucher.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ViewUtil.dismissProgress();
            // Reset before parsing, so every failure path below leaves UDF_02 at "4".
            UDF_02 = "4";
            BaseResponseModel model = null;
            // The "-1" sentinel and empty responses skip parsing; a parse exception leaves model
            // null.
            if (!TextUtils.isEmpty(s) && !s.equals("-1")) {
                try {
                    model = new BaseXmlParsing().getList(s);
                } catch (Exception e) {
                    MyLog.log("[DeparturevoucherCheckeRunner]", e.getMessage());
                }
            }
            // Covers no network, a request exception and unparsable XML alike.
            if (model == null) {
                AndroidCommonUtil.showMessageVoice(mUser + "-->" + "请求超时", context, false);
            } else if (!"ok".equals(model.getSt())) {
                String err = ErrMessageTool.getErrMessage(model.getErrcode());
                AndroidCommonUtil.showMessageVoice(mUser + "-->" + err, context, false);
                MyLog.log("[DeparturevoucherCheckeRunner]", err);
            } else {
                List<ArrayList<String>> list = model.getvWclist();
                if (list != null && list.size() > 0 && list.get(0).size() > 1) {
                    // For example, "1" gives UDF_02 "1" and no dialog; "23" shows a dialog with
                    // column 1; "123456" keeps "4" and also shows the dialog.
                    if (list.get(0).get(0).length() <= 5) {
                        UDF_02 = list.get(0).get(0);
                    }
                    if (!UDF_02.equals("1")) {
                        errorSoundNoVibrage();
                        CommonDialog.getDefault(context, "用户：" + mUser, list.get(0).get(1) + "",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the negative button clears the voucher field.
                                        // currentCarVoucher and the UDF_02 just set are kept in
                                        // both cases.
                                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                                            etCarVoucher.setText("");
                                        }
                                    }
                                });
                    }
                } else {
                    // Fewer than two columns in the first row counts as bad data. UDF_02 stays
                    // "4".
                    AndroidCommonUtil.showMessageVoice(mUser + "-->" + "请求数据错误", context, false);
                }
            }
        }
    }

    @Override
    protected int inflateView() {
        // The layout ID consumed by BaseFragment.
        return R.layout.fragment_load_scan;
    }
}
