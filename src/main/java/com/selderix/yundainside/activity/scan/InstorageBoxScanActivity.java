/*
 * Lets a user scan boxes one at a time into a pending batch for inbound storage, then either park
 * the batch in the local matter table or submit it to the server against a chosen parent
 * warehouse. init registers the event listeners and requests the parent-warehouse list, which
 * fills the spinner when Http_ParentWareHouse completes. Each box code, whether scanned or entered
 * with Enter in the box field, goes through checkBox. That method reuses rows the local table
 * returns for the box, or else asks the server through Http_Instorage_Box and lets onEventRunEnd
 * build a row. matterDbModles and count hold the batch shared by the scan, park and submit paths,
 * and a successful Http_MatterUpdata rewrites the batch locally with state 1 and clears it.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.selderix.yundainside.model.InstorageBoxResponseModle;
import com.selderix.yundainside.model.ParentWareHouseResponseModle;
import com.selderix.yundainside.model.db.MatterDbModle;
import com.selderix.yundainside.model.http.BaseMatterResponseModle1;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_instorage_box_scan)
public class InstorageBoxScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnTstore)
    private Button btnTstore;
    @ViewInject(R.id.btnQuery)
    private Button btnQuery;
    @ViewInject(R.id.tv_number)
    private TextView billNumber;
    @ViewInject(R.id.tv_count)
    private TextView tvCount;
    @ViewInject(R.id.tv_matterName)
    private TextView tvMatterName;
    @ViewInject(R.id.et_box)
    private EditText etBox;
    /**
     * Backs the spinner with spinDate, so entries added to that list appear only after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> adapter;
    @ViewInject(R.id.sp_parent)
    private Spinner spParent;
    /**
     * Null until the warehouse request succeeds; its getData() order matches spinDate, so a
     * spinner position indexes the warehouse id directly.
     */
    private ParentWareHouseResponseModle houseResponseModle;
    private List<String> spinDate = new ArrayList<>();
    /**
     * The pending batch; it is created in init, so no scan or button path may run before init.
     */
    private List<MatterDbModle> matterDbModles;
    /**
     * Number of rows added to the batch, shown in tvCount and reset to 0 whenever the batch is
     * cleared.
     */
    private int count;
    TmsMatterTable table = new TmsMatterTable();
    /**
     * True while tvMatterName is single-line and ellipsized at the end; each tap on the name flips
     * it.
     */
    private boolean flag = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Formats the title with the logged-in user's name, so Common.loginUser must be set before
        // this screen opens.
        setTitle(getString(R.string.matter_scanBoxTitle, Common.loginUser.getUserName()));
    }

    @Override
    public void init() {
        // Listeners are registered before the first push so that the warehouse reply reaches
        // onEventRunEnd.
        onInitEventEndListener();
        matterDbModles = new ArrayList<>();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinDate);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spParent.setAdapter(adapter);
        // Asynchronous: until it returns, spinDate stays empty and add refuses to submit.
        pushEventWithProgess(YunDaEventCode.Http_ParentWareHouse, R.string.checking);
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_Instorage_Box, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_ParentWareHouse, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_MatterUpdata, this);
    }

    @Override
    public void onScanned(String code) {
        // Writes the code into the field so checkBox reads it back the same way as typed input.
        etBox.setText(code);
        checkBox();
    }

    @OnClick(value = {R.id.btnQuery, R.id.btnTstore, R.id.btnBack, R.id.tv_matterName})
    @Override
    public void onClick(View v) {
        if (v == btnQuery) {// 提交入库
            add();
        } else if (v == btnTstore) {// 暂存
            temporyInsert();
        }else if (v == tvMatterName) {// 查看物料名称
            // Tapping the name toggles between the full multi-line text and one ellipsized line.
            if (flag) {
                flag = false;
                tvMatterName.setEllipsize(null);
                tvMatterName.setSingleLine(flag);
            } else {
                flag = true;
                tvMatterName.setEllipsize(TextUtils.TruncateAt.END);
                tvMatterName.setSingleLine(flag);
            }
        } else if (v == btnBack) {// 退出
            backPressDialog();
        }
    }

    /**
     * Rejects text that fails RegexTool.isBox by clearing the field and playing the error sound,
     * and rejects a box already in the batch with boxHaScan.
     */
    public void checkBox() {
        String boxCode = etBox.getText().toString().trim();
        if (RegexTool.isBox(boxCode)) {
            boolean exist = false;
            for (MatterDbModle model : matterDbModles) {
                if (boxCode.equals(model.getBoxCode())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                // Uses the same 9993 and 0 values that the park and upload paths pass to
                // deleteByBoxCode.
                List<MatterDbModle> modle = table.getByBox(9993, boxCode, 0);
                if (modle != null && modle.size() > 0) {
                    matterDbModles.addAll(modle);
                    // Grows by the number of rows found; for example, a box with 3 stored rows
                    // adds 3 to the count.
                    count += modle.size();
                    // The order number and material shown are those of the first row in the batch,
                    // not of the box just scanned.
                    billNumber.setText(matterDbModles.get(0).getOrder_no());
                    tvMatterName.setText(matterDbModles.get(0).getMaterial_title() + "(" + matterDbModles.get(0).getMaterial_code() + ")");
                    tvCount.setText("" + count);
                } else {
                    // Puts the trimmed code back so onEventRunEnd reads the same value when it
                    // builds the row.
                    etBox.setText(boxCode);
                    pushEventWithProgess(YunDaEventCode.Http_Instorage_Box, R.string.checking, boxCode);
                }
            } else {
                AndroidCommonUtil.showMessageVoice(R.string.boxHaScan, context, false);
            }
        } else {
            etBox.setText("");
            errorSoundValid();
        }

    }

    /**
     * Parks the batch locally and resets the screen; an empty batch does nothing.
     */
    public void temporyInsert() {
        if (matterDbModles.size() > 0) {
            for (MatterDbModle modle : matterDbModles) {
                modle.setScanTime(DateUtil.getDateTime(new Date()));
                //再次缓存保证上次离线数据状态不改变，已上传还是上传
                table.deleteByBoxCode(modle.getOrder_no(), modle.getBoxCode(), 0, 9993);
            }
            // The insert runs after every delete, so the fresh copies cannot be removed by the
            // loop above.
            table.insert(matterDbModles);
            tvMatterName.setText("");
            etBox.setText("");
            tvCount.setText("0");
            count = 0;
            matterDbModles.clear();
        }
    }

    /**
     * Requires loaded warehouses and a non-empty batch, then confirms with the count. The spinner
     * position and the order number are captured before the dialog opens.
     */
    public void add() {
        final int spinCount = spinDate == null ? 0 : spinDate.size();
        final int position = spParent.getSelectedItemPosition();
        final String dispatch = billNumber.getText().toString().trim();
        if (spinCount == 0) {
            AndroidCommonUtil.showMessageVoice(R.string.parentWhouse, context, false);
        } else if (matterDbModles.size() == 0) {
            AndroidCommonUtil.showMessageVoice(R.string.upload_null, context, false);
        } else {
            CommonDialog.getDefault(context, getString(R.string.instorageBoxMessage, "" + count), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The position captured before the dialog indexes the warehouse response,
                        // because spinDate was filled in the same order.
                        String parentId = houseResponseModle.getData().get(position).getId();
                        List<String> list = new ArrayList<String>();
                        for (MatterDbModle modle : matterDbModles) {
                            // Stamps the chosen warehouse on every pending row so the local copy
                            // written after success records it.
                            modle.setWareHouse(parentId);
                            list.add(modle.getBoxCode());
                        }
                        // Sends the order number from the label, the box codes and the warehouse
                        // id, and the reply arrives in onEventRunEnd.
                        pushEventWithProgess(YunDaEventCode.Http_MatterUpdata, R.string.update, dispatch, list, parentId);
                    }
                }
            });
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is dismissed first for every event, failed ones included.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_Instorage_Box) {
                    // This event's box list is read from return index 1, while the other two
                    // events read index 0.
                    List<InstorageBoxResponseModle.BoxResponseData> dataList = (List<InstorageBoxResponseModle.BoxResponseData>) event.getReturnParamAtIndex(1);
                    if (dataList != null) {
                        // A reply is accepted when its first entry has yrk 0 and a non-empty order
                        // number; yrk 1 gives hasInstorage, and anything else gives returnDataErr.
                        if (dataList.size() > 0 && dataList.get(0).getYrk() == 0 && !TextUtils.isEmpty(dataList.get(0).getOrder_no())) {
                            String billNo = billNumber.getText().toString().trim();
                            // One batch holds one order: with "A" shown and a reply for order "B",
                            // the orderNo message plays and the box is not added.
                            if (billNo.equals("") || billNo.equals(dataList.get(0).getOrder_no())) {
                                count++;
                                billNumber.setText(dataList.get(0).getOrder_no());
                                tvMatterName.setText(dataList.get(0).getMaterial_code());
                                tvCount.setText("" + count);
                                MatterDbModle modle = new MatterDbModle();
                                modle.setScanType(ScanType.matterInstore_box);
                                modle.setBoxCode(etBox.getText().toString().trim());
                                modle.setMaterial_code(dataList.get(0).getMaterial_code());
                                modle.setMaterial_title(dataList.get(0).getMaterial_title());
                                modle.setOrder_no(dataList.get(0).getOrder_no());
                                modle.setState(0);
                                // getSelectedItemPosition is -1 when the spinner is empty, and
                                // then the warehouse is left unset here and filled in at submit.
                                int housePosition = spParent.getSelectedItemPosition();
                                if (housePosition >= 0 && housePosition < spinDate.size()) {
                                    modle.setWareHouse(houseResponseModle.getData().get(housePosition).getId());
                                }
                                modle.setScanTime(DateUtil.getDateTime(new Date()));
                                matterDbModles.add(modle);
                            } else {
                                AndroidCommonUtil.showMessageVoice(R.string.orderNo, context, false);
                                // This return also skips the super.onEventRunEnd call at the end
                                // of the method.
                                return;
                            }

                        } else if (dataList.size() > 0 && dataList.get(0).getYrk() == 1) {
                            etBox.setText("");
                            AndroidCommonUtil.showMessageVoice(R.string.hasInstorage, context, false);
                        } else {
                            etBox.setText("");
                            AndroidCommonUtil.showMessageVoice(R.string.returnDataErr, context, false);
                        }
                    }
            } else if (event.getEventCode() == YunDaEventCode.Http_ParentWareHouse) {
                    // Kept so that add and the box reply can turn a spinner position into a
                    // warehouse id.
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
                        // Earlier copies are deleted before the state changes to 1, and the whole
                        // batch is then inserted once.
                        for (MatterDbModle model : matterDbModles) {
                            //先删除之前缓存的未上状态数据，然后新增已上传状态数据
                            table.deleteByBoxCode(model.getOrder_no(), model.getBoxCode(), 0, 9993);
                            model.setState(1);
                        }
                        table.insert(matterDbModles);
                        etBox.setText("");
                        count = 0;
                        tvCount.setText("0");
                        matterDbModles.clear();
                        AndroidCommonUtil.showMessageVoice(R.string.updataSuccess, context, true);
                    }
            }
        }
        // Reached for every event except the order-mismatch return above.
        super.onEventRunEnd(event);
    }

    /**
     * Enter key-down runs checkBox only while the box field has focus, but hides the keyboard in
     * every case. The event is still passed on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etBox.isFocused()) {
                checkBox();
            }
            InputMethodManagerTool.getInstance(this).hideInputMethod(etBox);
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Opens this screen with a plain intent and no extras.
     */
    public static void launch(Context context) {
        Intent mIntent = new Intent(context, InstorageBoxScanActivity.class);
        context.startActivity(mIntent);
    }

}
