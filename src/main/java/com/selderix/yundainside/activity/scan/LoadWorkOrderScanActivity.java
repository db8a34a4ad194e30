/*
 * Records which worker loaded or unloaded a truck. A truck number and a worker id, typed or
 * scanned, are checked and stored as one scan record, then shown as a row in the list. The
 * work-order id from the launching intent picks the title, field label and list header, and goes
 * with CurrentScanType into every duplicate, upload and delete check. The scan path and the Enter
 * key both run checkAll before onSaveScanData. A successful save stores the record, adds the row
 * and clears only the worker field, so one truck can take many workers in a row. onDeleteData
 * removes a selected row and its record only while it is not uploaded.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.UsersProfileBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 装卸工单
 */
@ContentView(R.layout.activity_entrucking)
public class LoadWorkOrderScanActivity extends BaseScanActivity implements View.OnClickListener {
    /**
     * Intent extra key for the work-order id; launch writes it and onCreate reads it, giving 0
     * when it is absent.
     */
    public static final String Extra_CMTID = "EXTRA_CMTID";

    @ViewInject(R.id.etPersonNum)
    private EditText etPersonNum;

    @ViewInject(R.id.etCarNum)
    private EditText etCarNum;

    @ViewInject(R.id.tvPersonName)
    private TextView tvPersonName;

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;

    @ViewInject(R.id.btnAdd)
    private Button btnAdd;

    @ViewInject(R.id.btnDelete)
    private Button btnDelete;

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.tvlabel)
    private TextView tvlabel;

    /**
     * Work-order id from the intent. 78 and 73 are the only values the title, label and list
     * header react to; it is also stored on every record and passed to each ScanDataBLL query
     * here.
     */
    private int CMT_ID;
    /**
     * Built with this activity at field initialisation; it serves the insert, the duplicate and
     * upload checks, and the deletes.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed scan type 0 for this screen; it is written to each record and passed with CMT_ID
        // to every ScanDataBLL check and delete below.
        CurrentScanType = 0;
        // A missing extra gives 0, which matches no case in the three set-up methods: no title is
        // set, the label keeps its layout text and the list gets only the truck column.
        CMT_ID = getIntent().getIntExtra(Extra_CMTID, 0);

        // All three set-up calls switch on CMT_ID, so it has to be read before them.
        onInitTitle();
        onInitLabel();
        onInitPerson();
        onInitTitlesListView();
    }

    private void onInitTitle() {
        // 78 picks the loading title and 73 the unloading one; both strings take the logged-in
        // user's name as a format argument. Any other id sets no title.
        switch (CMT_ID) {
            case 78:
                setTitle(getString(R.string.WorkType8, Common.loginUser.getUserName()));
                break;

            case 73:
                setTitle(getString(R.string.WorkType9, Common.loginUser.getUserName()));
                break;
        }
    }

    private void onInitLabel() {
        switch (CMT_ID) {
            case 78:
                tvlabel.setText("装车人员:");
                break;

            case 73:
                tvlabel.setText("卸车人员:");
                break;
        }
    }

    private void onInitPerson() {
        // The lookup runs on every edit. An unknown id clears the name, so tvPersonName only ever
        // shows the name for the id currently typed. The list and the record keep the id.
        etPersonNum.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable ed) {
                // A fresh lookup runs per keystroke on the trimmed text, so " 123 " and "123" find
                // the same profile.
                UsersProfileBLL usersProfileBLL = new UsersProfileBLL();
                UserProfileDbModel userProfileDbModel = usersProfileBLL.selectByUserId(ed.toString().trim());
                if (userProfileDbModel != null) {
                    tvPersonName.setText(userProfileDbModel.getUserName());
                } else {
                    tvPersonName.setText("");
                }
            }
        });
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> list = new LinkedList<>();
        // The truck column always comes first; the worker column is added only for 78 or 73,
        // matching the (truck number, worker id) pairs that onSaveScanData adds.
        list.add(new TitlesListView.Title(getString(R.string.Cheliangma1), 100, 0));
        switch (CMT_ID) {
            case 78:
                list.add(new TitlesListView.Title("装车人员", 0, 1));
                break;

            case 73:
                list.add(new TitlesListView.Title("卸车人员", 0, 1));
                break;
        }

        tlv.setTitles(list);
    }

    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    public void onClick(View v) {
        // Add saves only when both fields pass; otherwise the error sound plays and nothing is
        // stored.
        if (v == btnAdd) {
            if (checkAll()) {
                onSaveScanData();
            } else {
                errorSoundValid();
            }

        } else if (v == btnDelete) {
            onDeleteData();

        } else if (v == btnBack) {
            finish();

        }
    }

    /**
     * 验证车牌号
     *
     * @param truckNum 车牌号
     * @return {@code true} 车牌号验证通过
     */
    private boolean onCheckCarNum(String truckNum) {
        // Empty text fails before the format check is tried.
        if (TextUtils.isEmpty(truckNum)) {
            return false;
        }

        if (!RegexTool.IsTruckNum(truckNum)) {
            return false;
        }
        return true;
    }

    /**
     * 验证人ID
     *
     * @param personId 验证人ID
     * @return {@code true} 人员ID验证通过
     */
    private boolean onCheckPersonNum(String personId) {
        // Failures here return false without a message, leaving the sound to the caller; only the
        // duplicate case below shows text.
        if (TextUtils.isEmpty(personId)) {
            return false;
        }

        if (!RegexTool.IsValidUserID(personId)) {
            return false;
        }

        // The id must also belong to a known user profile, not just match the format.
        UsersProfileBLL usersProfileBLL = new UsersProfileBLL();
        if (usersProfileBLL.selectByUserId(personId) == null) {
            return false;
        }

        // A worker already recorded under the same scan type and work-order id is refused, with a
        // message.
        if (scanDataBLL.isPersonScanned(CurrentScanType, CMT_ID, personId)) {
            AndroidCommonUtil.showMessage("该人员已扫描", context);
            return false;
        }
        return true;
    }

    private boolean checkAll() {
        String carNum = etCarNum.getText().toString().trim();
        String personId = etPersonNum.getText().toString().trim();
        // Both values are trimmed; && stops at the truck check, so a bad truck number skips the
        // worker lookup and its duplicate message.
        return onCheckCarNum(carNum) && onCheckPersonNum(personId);
    }

    /**
     * 记录数达到设置的自动上传数时，删除最后一行
     */
    @Override
    public void onSaveScanData() {
        // Row cap from the autoUploadNumber preference, 30 when unset; Integer.parseInt throws if
        // the stored text is not a number.
        int settingCount = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        // With a cap of 30 and 30 rows shown, row 29 is dropped before the new row is added,
        // leaving 30. Only the displayed row goes; no stored record is deleted here.
        if (tlv.getCount() >= settingCount) {
            tlv.remove(tlv.getCount() - 1);
        }

        String carNum = etCarNum.getText().toString().trim();
        String personId = etPersonNum.getText().toString().trim();

        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
        // The id is stored as text, so 78 becomes "78", and in CMT_ID, which filters
        // isPersonScanned, isPersonUpload and deleteByPersonId.
        scanDataDbModel.setReasonCode(CMT_ID + "");
        scanDataDbModel.setCMTID(CMT_ID);
        scanDataDbModel.setTruckNo(carNum);
        scanDataDbModel.setBusinessMan(personId);
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataDbModel.setWORKPOS(Common.loginUser.getJobPosition());

        // The sound, the new row and the cleared worker field follow only a successful insert; on
        // failure both fields keep their values so the save can be retried.
        if (scanDataBLL.insert(scanDataDbModel)) {
            playScanSound();
            tlv.addRecord(new CommonBindColumn(carNum, personId));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * 每次保存成功清空人员编号，等待人员再次扫描
     */
    @Override
    public void onClearUI() {
        // The truck number is kept, so the next worker scanned is saved against the same truck.
        etPersonNum.setText("");
        etPersonNum.requestFocus();
    }

    /**
     * 删除当前选中的记录
     */
    @Override
    public void onDeleteData() {
        // -1 means nothing is selected; the upper bound rejects a position past the current rows.
        int position = tlv.getChoicePostion();
        if (position != -1 && position < tlv.getCount()) {
            // Column 1 holds the worker id written by onSaveScanData; the record is found and
            // deleted by that id together with scan type and CMT_ID, not by row.
            final String personId = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(1);

            // Uploaded records cannot be deleted: the voiced warning is shown and the confirm
            // dialog never opens.
            if (!scanDataBLL.isPersonUpload(CurrentScanType, CMT_ID, personId)) {
                CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The row goes only after the stored record is deleted, so the list
                            // does not drop a row whose record remains.
                            if (scanDataBLL.deleteByPersonId(CurrentScanType, CMT_ID, personId)) {
                                if (position != -1) {
                                    tlv.remove(position);
                                }
                            } else {
                                AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                            }
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        }
                    }
                });

            } else {
                AndroidCommonUtil.showMessageVoice(R.string.bill_uploaded_not_limit_delete, context, false);
            }

        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }

    @Override
    public void onScanned(String data) {
        // A scan is tried as a truck number first, then as a worker id. A truck scan clears the
        // worker field and moves focus there for the next worker.
        if (onCheckCarNum(data)) {
            etCarNum.setText(data);
            etPersonNum.setText("");
            ListenerTool.focusVoice(context, etPersonNum, true);
            Tool.setVibrate(context);

        } else if (onCheckPersonNum(data)) {
            etPersonNum.setText(data);

            Tool.setVibrate(context);

        } else {
            errorSoundValid();
        }

        // Both fields are re-checked after either branch. Scanning a truck leaves the worker field
        // empty, so nothing is saved; scanning a valid worker next passes both checks, stores the
        // record and clears the worker field again.
        if (checkAll()) {
            onSaveScanData();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter in the truck field only validates and moves focus to the worker field; Enter in
        // the worker field runs the same check-and-save as Add. The event is always passed on to
        // the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etCarNum.isFocused()) {
                if (onCheckCarNum(etCarNum.getText().toString().trim())) {
                    ListenerTool.focusVoice(context, etPersonNum, true);
                } else {
                    errorSoundValid();
                }

            } else if (etPersonNum.isFocused()) {
                if (checkAll()) {
                    onSaveScanData();
                } else {
                    errorSoundValid();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The id travels as the Extra_CMTID int; 78 and 73 are the values the screen has a title,
     * label and header for.
     */
    public static void launch(Context activity, int CMTID) {
        Intent intent = new Intent(activity, LoadWorkOrderScanActivity.class);
        intent.putExtra(LoadWorkOrderScanActivity.Extra_CMTID, CMTID);
        activity.startActivity(intent);
    }
}
