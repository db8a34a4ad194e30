/*
 * Loads a dispatch bill by number, lets the user pick which of its boxes to take in on a separate
 * list screen, and submits the picked boxes against a chosen parent warehouse. A 13-character bill
 * that passes RegexTool.isDispatch, typed or scanned, clears the screen and fires
 * Http_Instorage_Dispatch. The reply fills the material names and the bill total, then opens
 * BoxListActivity with the response. A result with code 2 returns the edited response, and its
 * checked boxes set the in-storage count. On confirm, add builds one state-1 row per checked box
 * into entityList, which is written to the local table only after Http_MatterUpdata succeeds.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.db.TmsMatterTable;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.InstorageBillResponseModle;
import com.selderix.yundainside.model.ParentWareHouseResponseModle;
import com.selderix.yundainside.model.db.MatterDbModle;
import com.selderix.yundainside.model.http.BaseMatterResponseModle1;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_instorage_dispatch_scan)
public class InstorageDispatchScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnQuery)
    private Button btnQuery;
    @ViewInject(R.id.bill_number)
    private EditText billNumber;
    @ViewInject(R.id.tv_matterName)
    private TextView tvMatterName;
    @ViewInject(R.id.tv_billTotal)
    private TextView tvBillTotal;
    @ViewInject(R.id.tv_instorageTotal)
    private TextView tvInstorageTotal;
    @ViewInject(R.id.sp_parent)
    private Spinner spParent;
    /**
     * Number of checked boxes in the current response, shown in tvInstorageTotal.
     */
    private int count = 0;
    private List<String> spinDate = new ArrayList<>();
    private ParentWareHouseResponseModle houseResponseModle;
    private ArrayAdapter<String> adapter;
    /**
     * The current bill. onActivityResult replaces it with the returned copy, and onClearUI sets it
     * back to null.
     */
    private InstorageBillResponseModle responseModle;
    private TmsMatterTable table;
    /**
     * Rows built when the user confirms, inserted locally once the server accepts the upload.
     */
    private List<MatterDbModle> entityList;
    /**
     * Box codes sent with the upload, in the same order as entityList.
     */
    private List<String> dataList;
    /**
     * True while tvMatterName is single-line and ellipsized; each tap flips it.
     */
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs Common.loginUser to be set before the screen opens.
        setTitle(getString(R.string.matter_scanDispatchTitle, Common.loginUser.getUserName()));
    }

    @Override
    public void init() {
        onInitEventEndListener();
        entityList = new ArrayList<>();
        table = new TmsMatterTable();
        dataList = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinDate);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spParent.setAdapter(adapter);
        // Until this returns, spinDate is empty and add refuses to submit.
        pushEventWithProgess(YunDaEventCode.Http_ParentWareHouse, R.string.checking);
        // Every edit runs the watcher, including the scanner's setText and the clear after a
        // successful upload.
        billNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing comes first, so a changed or partial number never shows the previous
                // bill's data.
                onClearUI();
                String bill = billNumber.getText().toString().trim();
                // The length gate runs before the regex: a 12-character entry sends nothing, and
                // the query fires once the 13th character arrives.
                if (bill.length() == 13) {
                    if (RegexTool.isDispatch(bill)) {
                        pushEventWithProgess(YunDaEventCode.Http_Instorage_Dispatch, R.string.checking, bill);
                    }
                }

            }
        });
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_Instorage_Dispatch, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_ParentWareHouse, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_MatterUpdata, this);
    }

    @Override
    public void onScanned(String code) {
        // Only valid codes reach the field, and setText then triggers the watcher, which sends the
        // query.
        if (RegexTool.isDispatch(code)) {
            billNumber.setText(code);
        } else {
            errorSoundValid();
        }
    }

    @OnClick(value = {R.id.btnQuery,  R.id.tv_matterName,R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnQuery) {// 提交入库
            add();
        }  else if (v== tvMatterName) { // 查看物料名称
            if (flag) {
                flag = false;
                tvMatterName.setEllipsize(null);
                tvMatterName.setSingleLine(flag);
            } else {
                flag = true;
                tvMatterName.setEllipsize(TextUtils.TruncateAt.END);
                tvMatterName.setSingleLine(flag);
            }
        }else if (v == btnBack) {// 退出
            backPressDialog();
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
                //调度单查询
            if (event.getEventCode() == YunDaEventCode.Http_Instorage_Dispatch) {
                    responseModle = (InstorageBillResponseModle) event.getReturnParamAtIndex(0);
                    if (responseModle != null && responseModle.getCode().equals("Y")) {
                        if (responseModle.getData().size() > 0) {
                            int total = 0;
                            StringBuffer name = new StringBuffer();
                            // Each entry is one material: its title and code are appended with a
                            // trailing comma and its num is added to the total.
                            for (int i = 0; i < responseModle.getData().size(); i++) {
                                name.append(responseModle.getData().get(i).getMaterial_title()).append("(").append(responseModle.getData().get(i).getMaterial_code()).append(")").append(",");
                                int num = 0;
                                try {
                                    // A num that does not parse counts as 0, so "5", "x" and "3"
                                    // give a total of 8.
                                    num = Integer.parseInt(responseModle.getData().get(i).getNum());
                                } catch (Exception e) {
                                }
                                total += num;
                            }
                            // Drops the final comma, so "A(1),B(2)," becomes "A(1),B(2)".
                            tvMatterName.setText(name.toString().substring(0, name.toString().length() - 1 < 0 ? 0 : name.toString().length() - 1));
                            tvBillTotal.setText(total + "");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("object", responseModle);
                            // Opens the box list for a result, and the selection comes back
                            // through onActivityResult.
                            BoxListActivity.launchResult(this, bundle);
                        }
                    }
                //获取父级仓库
            } else if (event.getEventCode() == YunDaEventCode.Http_ParentWareHouse) {
                    // The response is stored so add can turn the spinner position into a warehouse
                    // id.
                    houseResponseModle = (ParentWareHouseResponseModle) event.getReturnParamAtIndex(0);
                    if (houseResponseModle != null && houseResponseModle.getCode().equals("Y")) {
                        if (houseResponseModle.getData().size() > 0) {
                            for (ParentWareHouseResponseModle.WareHouseData data : houseResponseModle.getData()) {
                                spinDate.add(data.getMc());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
            } else if (event.getEventCode() == YunDaEventCode.Http_MatterUpdata) {
                    BaseMatterResponseModle1 responseModle = (BaseMatterResponseModle1) event.getReturnParamAtIndex(0);
                    if (responseModle != null && responseModle.getCode().equals("Y")) {
                        // No earlier rows are deleted here; the confirmed rows are inserted as
                        // they are.
                        table.insert(entityList);
                        // Clearing the field fires the watcher, which runs onClearUI and resets
                        // the totals and the response.
                        billNumber.setText("");
                        AndroidCommonUtil.showMessageVoice(R.string.updataSuccess, context, true);
                    }
            }
        }
        super.onEventRunEnd(event);
    }


    /**
     * Checks in order: a material shown, a non-zero bill total, a non-zero checked count and
     * loaded warehouses. It then confirms with both totals, and the order number and spinner
     * position are captured before the dialog.
     */
    public void add() {
        final String instorageNo = billNumber.getText().toString().trim();
        String name = tvMatterName.getText().toString().trim();
        String billTotal = tvBillTotal.getText().toString().trim();
        String storageTotal = tvInstorageTotal.getText().toString().trim();
        final int spinCount = spinDate == null ? 0 : spinDate.size();
        final int position = spParent.getSelectedItemPosition();
        if (name.equals("")) {
            AndroidCommonUtil.showMessageVoice(R.string.matter_null, context, false);
        } else if (billTotal.equals("") || billTotal.equals("0")) {
            AndroidCommonUtil.showMessageVoice(R.string.billTotal_null, context, false);
        } else if (storageTotal.equals("") || storageTotal.equals("0")) {
            AndroidCommonUtil.showMessageVoice(R.string.inTotal_null, context, false);
        } else if (spinCount == 0) {
            AndroidCommonUtil.showMessageVoice(R.string.parentWhouse, context, false);
        } else {
            CommonDialog.getDefault(context, getString(R.string.instorageMessage, billTotal, storageTotal), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        String parentId = houseResponseModle.getData().get(position).getId();
                        // Both lists are rebuilt on each confirm, so pressing submit again does
                        // not append duplicates.
                        entityList.clear();
                        if (dataList != null) {
                            dataList.clear();
                        } else {
                            dataList = new ArrayList<>();
                        }
                        for (InstorageBillResponseModle.ResponseData data : responseModle.getData()) {
                            for (InstorageBillResponseModle.ResponseData.DataList list : data.getDataList()) {
                                // Only ticked boxes become rows, matching the count shown in
                                // tvInstorageTotal.
                                if (list.isCheck()) {
                                    MatterDbModle modle = new MatterDbModle();
                                    modle.setScanType(ScanType.matterInstore_bill);
                                    modle.setState(1);
                                    // The row's order number is read from the field at confirm
                                    // time, while the request uses instorageNo captured earlier.
                                    modle.setOrder_no(billNumber.getText().toString().trim());
                                    modle.setBoxCode(list.getBox_code());
                                    modle.setMaterial_title(data.getMaterial_title());
                                    modle.setMaterial_code(data.getMaterial_code());
                                    // The row's warehouse uses the spinner selection at confirm
                                    // time, whereas parentId uses the position captured before the
                                    // dialog.
                                    modle.setWareHouse(houseResponseModle.getData().get(spParent.getSelectedItemPosition()).getId());
                                    modle.setScanTime(DateUtil.getDateTime(new Date()));
                                    entityList.add(modle);
                                    dataList.add(list.getBox_code());
                                }
                            }
                        }
                        // Sends the bill number, the checked box codes and the warehouse id.
                        pushEventWithProgess(YunDaEventCode.Http_MatterUpdata, R.string.update, instorageNo, dataList, parentId);
                    }
                }
            });
        }
    }

    public static void launch(Context context) {
        Intent mIntent = new Intent(context, InstorageDispatchScanActivity.class);
        context.startActivity(mIntent);
    }

    /**
     * Resets the bill state and the totals; called from the watcher before each new query.
     */
    @Override
    public void onClearUI() {
        if (responseModle != null) {
            responseModle.getData().clear();
            responseModle = null;
        }
        if (entityList != null) {
            entityList.clear();
        }
        count = 0;
        tvInstorageTotal.setText(count + "");
        tvBillTotal.setText("");
        tvMatterName.setText("");
    }

    /**
     * Acts only on result code 2 and discards the old response. With a returned response whose
     * materials have 3 and 2 boxes and 4 of them ticked, the count is 4. With no data, the
     * response stays null and the count is 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            if (responseModle != null) {
                responseModle.getData().clear();
                responseModle = null;
            }
            if (entityList != null) {
                entityList.clear();
            }
            count = 0;
            if (data != null) {
                responseModle = (InstorageBillResponseModle) data.getSerializableExtra("object");
                for (InstorageBillResponseModle.ResponseData model : responseModle.getData()) {
                    for (InstorageBillResponseModle.ResponseData.DataList model1 : model.getDataList()) {
                        if (model1.isCheck()) {
                            count++;
                        }
                    }
                }
            }
            // Updated even when no data came back, so the screen shows 0 in that case.
            tvInstorageTotal.setText(count + "");
        }
    }
}
