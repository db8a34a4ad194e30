/*
 * Records returned-piece scans for one user: each accepted bill becomes a ScanDataDbModel row in
 * the local table through ScanDataBLL, and a matching row in a one-column TitlesListView. A scan
 * or the add button goes through add. Air waybills are saved at once; other bills must pass the
 * inherited onCheckBillNumNew and then interceptBillNum, which may show an intercept dialog whose
 * button runs the save. Msg_Type, expYD and scanBatchNew are inherited fields written by this code
 * and read by onSaveScanData, and any edit to the bill field clears expYD and scanBatchNew.
 * Deleting removes the chosen row only after a confirm dialog and a successful database delete.
 */
package com.selderix.yundainside.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ExpInterceptEntity;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TipsEntity;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 回流件扫描 (type 90) for the split screen: the bill scan of RefluxPiecesScanActivity, built like
 * ArrivalInScanFragment. As in the other split-screen fragments, records carry the user of this
 * half and only the local intercept tables are checked; the activity's team binding and online
 * checks are not part of it.
 */
public class RefluxPiecesScanFragment extends BaseFragment implements View.OnClickListener {

    private ScrollView scrollView;
    private TitlesListView tlv;
    private Button btnAdd;
    private Button btnDelete;
    private EditText etBillNum;
    private TextView tvMAC;
    /**
     * Old intercept table, used only when Common.intercept_8 is false.
     */
    private InterceptBll interceptBll = new InterceptBll();
    /**
     * New intercept table, used only when Common.intercept_8 is true.
     */
    private InterceptNewBll interceptNewBll = new InterceptNewBll();
    /**
     * Built in initView; looked up on every interceptBillNum call for the type-7 case.
     */
    private InterceptFourPoneBll fourPoneBll;
    private TipsBill tipsBill = new TipsBill();
    /**
     * newEntity, entityFourPone and tipsEntity are overwritten on each interceptBillNum call and
     * hold only the latest bill's lookups.
     */
    private ExpInterceptNewEntity newEntity;
    private ExpInterceptEntity entityFourPone;
    private TipsEntity tipsEntity;

    private Context context;
    private ScanDataBLL scanDataBLL;

    /**
     * No arguments are attached here, but getDataFromActivity reads the "user" key from them, so
     * the caller must set a bundle before the fragment runs.
     */
    public static RefluxPiecesScanFragment getInstance() {
        return new RefluxPiecesScanFragment();
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title(getString(R.string.Danhao), 0, 1.0f));
        tlv.setTitles(titles);
    }

    @Override
    public void getDataFromActivity() {
        // Falls back to "" when the key is missing; mUser is stamped on every saved record and
        // shown in dialog titles.
        mUser = getArguments().getString("user", "");
    }

    @Override
    protected void init() {
        // initView must come before the other two calls, since they use tlv and scrollView, which
        // it looks up.
        context = getActivity();
        initView();
        onInitTitlesListView();
        initLister();
    }

    private void initView() {
        etBillNum = (EditText) findViewById(R.id.etBillNum);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        tvMAC = (TextView) findViewById(R.id.tvMAC);
        tlv = (TitlesListView) findViewById(R.id.tlv);
        // Looked up in the activity's views rather than this fragment's layout, so the hosting
        // activity must hold R.id.scroll, or initLister fails on a null scrollView.
        scrollView = (ScrollView) getActivity().findViewById(R.id.scroll);
        etBillNum.requestFocus();

        // ScanDataBLL needs a context, which is why it is built after context is set in init.
        scanDataBLL = new ScanDataBLL(context);
        fourPoneBll = new InterceptFourPoneBll();
    }

    @Override
    public void setMAC(String mac) {
        tvMAC.setText(mac);
    }

    private void initLister() {
        btnDelete.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the bill field drops the product type and batch worked out for the
                // earlier bill.
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Stops the outer ScrollView from taking drags that start on the list.
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false lets the list still handle the touch itself.
                return false;
            }
        });
        scrollView.smoothScrollBy(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:
                onDeleteData();
                break;
            case R.id.btnAdd:
                add();
                break;
        }
    }

    @Override
    public void onScanned(String barcode) {
        InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
        // For a normal waybill, initExpYDandBatch is handed the field and barcode before add reads
        // the field.
        if (RegexTool.IsValidWaybill(barcode)) {
            initExpYDandBatch(etBillNum, barcode);
            add();
        } else if (RegexTool.IsKYbill(barcode)) {
            // Only the first 15 characters of an air waybill are kept.
            etBillNum.setText(barcode.substring(0, 15));
            add();
        } else {
            errorSoundValid();
        }
    }

    /**
     * As in the activity, an air waybill is saved without the intercept check, any other bill
     * must pass onCheckBillNumNew first, and a bill may be recorded more than once.
     */
    public void add() {
        // add reads the field, not a barcode, so it serves both the scanner path and the add
        // button.
        String billNum = etBillNum.getText().toString().trim();
        if (RegexTool.IsKYbill(billNum)) {
            // Clears any flag left by an earlier intercepted bill.
            Msg_Type = "";
            onSaveScanData();
        } else if (onCheckBillNumNew(billNum)) {
            interceptBillNum(billNum);
        } else {
            // A bill that fails the check is dropped from the field and nothing is saved.
            etBillNum.setText("");
        }
    }

    public void onSaveScanData() {
        // The visible list is capped at the "autoUploadNumber" preference, default 30.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String billNum = etBillNum.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(ScanType.RefluxPiecesScan);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(mUser);
        // Time comes from the device clock.
        model.setScanTime(DateUtil.getDateTime(new Date()));
        model.setProdType(expYD);
        model.setScanHawb(billNum);
        model.setScanBatch(scanBatchNew);
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setMessageType(Msg_Type);
        // The field is cleared only when the insert succeeds, so after an error the bill stays in
        // place for another try.
        if (scanDataBLL.insert(model)) {
            playScanSoundAndVibrage(billNum);
            tlv.addRecord(new CommonBindColumn(billNum));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, "用户：" +
                    mUser, getString(R.string.insert_error));
        }
    }

    public void onClearUI() {
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
    }

    public void onDeleteData() {
        // The count check also rejects a chosen position beyond the current rows.
        final int position = tlv.getChoicePostion();
        // A position of -1 means no row is chosen.
        if (position != -1 && position < tlv.getCount()) {
            CommonBindColumn data = (CommonBindColumn) tlv.getItemAtPosition(position);
            final String hawb = data.getAtIndex(0);
            CommonDialog.getDefault(context, "用户：" + mUser,
                    getString(R.string.is_delete_this_item), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Deletes by scan type 90 and bill number; the list row goes only after
                        // the database reports success.
                        if (scanDataBLL.delete(90, hawb)) {
                            tlv.remove(position);
                        } else {
                            AndroidCommonUtil.showMessage(
                                    mUser + "-->" + getString(R.string.database_deleted_failed), context);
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
     * Common.intercept_8 picks the intercept source: the new table when true, the old one when
     * false. The type-7 entry from fourPoneBll is checked only when neither of those hits. Every
     * path ends in onSaveScanData, after a dialog when intercepted.
     */
    public void interceptBillNum(String billNum) {
        // The flag is read once, so all branches of this call use the same setting.
        boolean isDbIntercept = Common.intercept_8;
        // Reset first so a bill with no intercept is saved with an empty flag.
        Msg_Type = "";
        // Both lookups run on every call, even when a branch does not use their result.
        newEntity = interceptNewBll.getBycode(billNum, "0");
        entityFourPone = fourPoneBll.getByBill(billNum);
        if (isDbIntercept && newEntity != null) {
            MySoundUtil.getMySound(context).playIntercept();
            // Set before the dialog, unlike the other branches, which set it in the click handler;
            // e.g. an entity of type 3 gives "L3".
            Msg_Type = "L" + newEntity.getType();
            // A null result falls back to the generic intercept text.
            tipsEntity = tipsBill.getEntity(newEntity);
            if (tipsEntity != null) {
                CommonDialog.getDefaultOneButton(context, "提示消息", tipsEntity.getTips(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onSaveScanData();
                    }
                });
            } else {
                CommonDialog.getDefaultOneButton(context, R.string.intercept_contentNew, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onSaveScanData();
                    }
                });
            }
        } else if (!isDbIntercept && interceptBll.isInterceptExist(billNum)) {
            MySoundUtil.getMySound(context).playIntercept();
            CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.intercept_content), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Msg_Type = "L1";
                    onSaveScanData();
                }
            });
        } else if (entityFourPone != null && entityFourPone.getType().equals("7")) {
            MySoundUtil.getMySound(context).playIntercept();
            CommonDialog.getDefaultOneButton(context, "提示消息", getTips(entityFourPone.getUDF()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Msg_Type = "L7";
                    onSaveScanData();
                }
            });
        } else {
            // No intercept: vibrate and save at once with Msg_Type still "".
            Tool.setVibrate(context);
            onSaveScanData();
        }
    }

    /**
     * Hides the keyboard on any key. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs before any key, so scanner key input never leaves the soft keyboard open.
        InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNum);
        return false;
    }

    @Override
    protected int inflateView() {
        // Layout must provide etBillNum, btnAdd, btnDelete, tvMAC and tlv, which initView looks
        // up.
        return R.layout.fragment_reflux_pieces_scan;
    }
}
