/*
 * Records waybills for the unload exception step. A waybill comes in by scanner through onScanned,
 * or is typed and confirmed with a key or the add button. checkAllAndSave then validates it,
 * offers to delete it if it is already stored under scan type 963, or pushes a query event through
 * UnloadGKActivity when online. onSaveScanData builds a ScanDataDbModel from the field, the title
 * text, the login user and the scanBatchNew and expYD fields, then inserts it and on success adds
 * a list row and raises scanCount. The list rows, the scan_number text and scanCount change
 * together on inserts and deletes, and position holds the last tapped row for onDeleteData.
 */
package com.selderix.yundainside.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.scan.UnloadGKActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.ToastTool;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;
import com.wp.tool.SoundUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 卸车扫描(货物异常记录)界面
 */
public class UnloadGKDetailFragment extends BaseFragment implements View.OnClickListener {

    private EditText etBillNumber;
    private TextView gk_title;
    private TitlesListView list_view;
    private TextView scan_number;
    private Button btnAdd;
    private Button btnDelete;
    private Context context;
    private ScanDataBLL scanDataBLL;
    /**
     * Adapter position of the last tapped row; -1 means nothing is selected, and a successful
     * delete in onDeleteData sets it back to -1.
     */
    private int position=-1;
    /**
     * Counts records added or removed through this fragment instance and is shown in scan_number;
     * it starts at 0 for each new instance.
     */
    private int scanCount=0;

    @Override
    protected void init() {
        etBillNumber = (EditText) mRootView.findViewById(R.id.bill_number);
        gk_title = (TextView) mRootView.findViewById(R.id.GK_title);
        list_view = (TitlesListView) mRootView.findViewById(R.id.tlv);
        scan_number = (TextView) mRootView.findViewById(R.id.scan_number);
        btnAdd = (Button) mRootView.findViewById(R.id.add);
        btnDelete = (Button) mRootView.findViewById(R.id.delete);
        btnAdd.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        // context is assigned before initList and the ScanDataBLL constructor because both use it.
        context=getActivity();
        initList();
        scanDataBLL=new ScanDataBLL(context);
        etBillNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Every edit of the waybill text empties scanBatchNew and expYD, so onSaveScanData
            // stores empty strings for them unless they are set again after the last edit.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //如果运单号发生变化，则清空批次和预单号
                scanBatchNew="";
                expYD="";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void initList(){

        ListenerTool.focusNoVoice(context, etBillNumber);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The stored position is not adjusted when onSaveScanData trims the list, which is
                // why onDeleteData also checks it against getCount.
                position = i;
            }
        });
        // Column order here must match the CommonBindColumn built in onSaveScanData: waybill
        // first, previous station second.
        initListViewTitle();
    }

    @Override
    public void onClick(View v) {
        // The add button and dispatchKeyEvent both lead to checkAllAndSave, so typed and scanned
        // waybills go through the same checks.
        if (v.getId() == R.id.add) {
            checkAllAndSave();
        } else if (v.getId() == R.id.delete) {
            onDeleteData();
        }
    }

    @Override
    public void onScanned(String result) {
        InputMethodManagerTool.getInstance(context).hideInputMethod(etBillNumber);
        // An invalid scan only plays the error sound and leaves the field and the list unchanged.
        if (RegexTool.IsValidWaybill(result)) {
            Tool.setVibrate(context);
            // checkAllAndSave reads the waybill from etBillNumber, not from result, so the scanned
            // value reaches it only through initExpYDandBatch, which receives both the field and
            // the result.
            initExpYDandBatch(etBillNumber, result);
            checkAllAndSave();
        } else {
            errorSoundValid();
        }
    }

    /**
     * This never inserts a record. A waybill already stored triggers the delete prompt, and with a
     * network a query event is pushed. Offline, a new waybill is not saved and an error message is shown.
     */
    public void checkAllAndSave() {
        String billNumber = etBillNumber.getText().toString().trim();
        if (RegexTool.IsValidWaybill(billNumber)) { //步骤1：判断运单号规则是否正确
            // When onCheckBillNumNew1 returns false, this method ends without a toast or sound of
            // its own.
            if (onCheckBillNumNew1(billNumber)) {
                // The scanned check runs before the network check, so a stored waybill opens the
                // delete prompt even offline.
                if (scanDataBLL.isScanned(963, billNumber)) {//步骤2：判断运单是否已扫描
                    onCheckBillIsScanned(billNumber);
                } else if (DeviceHelper.isNetworkConnected()) { //步骤3：网络连接时向服务器查询
                    ((UnloadGKActivity) getActivity()).pushEventWithProgess(YunDaEventCode.Http_UnloadDBGKQuery, R.string.loading, etBillNumber.getText().toString().trim());
                    // The success sound plays as soon as the query event is pushed, before any
                    // reply arrives.
                    SoundUtil.getMySound(context).successSound();
                } else {
                    ToastTool.showToast(getActivity(), "网络未连接，无法查询运单");
                    errorSoundValid();
                }
            }

        } else {
            ToastTool.showToast(getActivity(), "请输入有效的运单号");
            errorSoundValid();
        }
    }

    /**
     * Plays the success sound, then asks whether to remove the stored waybill; confirming deletes
     * it from the database and from the list, and declining empties the field for the next entry.
     */
    private void onCheckBillIsScanned(final String hawb) {
        SoundUtil.getMySound(context).successSound();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {//本地数据删除扫描,并从列表中删除
                    boolean isDeleted = scanDataBLL.delete(963, hawb);
                    if (isDeleted) {
                        // remove(hawb, 0) searches column 0 and returns -1 when no row matches;
                        // the counter drops only when a row was actually removed, so a stored
                        // record that is no longer listed leaves scanCount unchanged.
                        if (list_view.remove(hawb, 0) != (-1)) {
                            scan_number.setText("" + (--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etBillNumber.setText("");
                    etBillNumber.requestFocus();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event while the waybill field has focus acts like the add button; with focus
        // elsewhere it returns true.
        if (etBillNumber.isFocused()) {
            btnAdd.performClick();
            return false;
        }
        return true;
    }

    public void onDeleteData() {
        // Example: with 5 rows, position 5 or -1 shows the "choose a bill" message instead of a
        // dialog.
        if (position == -1 || position >= list_view.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        } else {
            // Column 0 holds the waybill number, which is the key used for the database delete.
            final String hawb =  ((CommonBindColumn)list_view.getItemAtPosition(position)).getAtIndex(0);
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        boolean isDeleted = scanDataBLL.delete(963, hawb);
                        if (isDeleted) {
                            if (position != -1) {
                                list_view.remove(position);
                            }
                            // Unlike onCheckBillIsScanned, the counter drops whenever the database
                            // delete succeeds.
                            scan_number.setText("" + (--scanCount));
                            position = -1;
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    public void onSaveScanData(String preStationId, String goodsType, String carNum, String reasonMemo) {
        //列表最大条数判断
        String numberStr = Tool.readFromSharedPreferences("autoUploadNumber", "30");
        // The row limit comes from the "autoUploadNumber" preference, defaulting to "30"; a
        // non-numeric stored value makes parseInt throw NumberFormatException.
        int autoNum = Integer.parseInt(numberStr);
        // Only one row is dropped per save. Example: at 30 rows with a limit of 30, the last row
        // goes and the new one is added, leaving 30. If the limit is lowered to 20 while 30 rows
        // are shown, the count stays at 30.
        if (list_view.getCount() >= autoNum) {
            list_view.remove(list_view.getCount() - 1);
        }
        String billnumer = etBillNumber.getText().toString().trim();
        String gkName = gk_title.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(ScanType.UnloadScanGeKou);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(DateUtil.getDateTime(new Date()));
        model.setProdType(expYD);
        model.setPriorSiteID(preStationId);
        model.setScanHawb(billnumer);
        model.setReasonMemo(reasonMemo);
        model.setScanBatch(scanBatchNew);
        // The title text "无" is stored as an empty reason code, and any other title is stored as
        // is.
        model.setReasonCode(gkName.equals("无") ? "" : gkName);  //如果是无则为空
        model.setSignComments(carNum);
        model.setGoodsType(goodsType);
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setWORKPOS(Common.loginUser.getJobPosition());
        model.setWORKGK("XCGK");
        boolean isInsert = scanDataBLL.insert(model);
        if (isInsert) {
            // The sound, counter, row and field reset happen only after a successful insert; a
            // failed insert keeps the waybill in the field.
            playScanSound(billnumer);
            scan_number.setText("" + (++scanCount));
            list_view.addRecord(new CommonBindColumn(billnumer, preStationId));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    public void onClearUI() {
        etBillNumber.setText("");
        etBillNumber.requestFocus();
    }

    /**
     * Defines the two list columns, each given the same width and weight values.
     */
    public void initListViewTitle() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title("运单号码", 100, 1));
        titles.add(new TitlesListView.Title("上一站", 100, 1));
        list_view.setTitles(titles);
    }

    /**
     * Shows the chosen exception name, which onSaveScanData later reads as the reason code, and
     * returns focus to the waybill field.
     */
    public void updateUI(String gk_name) {
        gk_title.setText(gk_name);
        etBillNumber.requestFocus();
    }

    public static UnloadGKDetailFragment getInstance() {
        return new UnloadGKDetailFragment();
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_unload_gkdetail;
    }
}
