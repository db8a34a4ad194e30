/*
 * Runs a scan screen that records pairs of a person number and a gate number (隔口编号) as local scan
 * rows, each tagged with a fixed scan type and CMT id. A value from the hardware scanner
 * (onScanned), the Add button or the Enter key is checked by checkAll and then stored by
 * onSaveScanData, which also adds a row to the on-screen list. The spinner's position chooses
 * which field counts as the repeating one: position 0 rejects a gate that was already scanned and
 * clears the gate field after each save, while position 1 does the same for the person. Rows can
 * be deleted only while they are not yet uploaded.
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
import android.widget.Spinner;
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
 * 反转工单扫描界面
 */
@ContentView(R.layout.activity_shipments)
public class ReversalWorkOrderScanActivity extends BaseScanActivity implements
        View.OnClickListener {
    /**
     * Mode selector read as an index: 0 checks gates for duplicates and clears the gate field
     * after a save; 1 does the same for the person field.
     */
    @ViewInject(R.id.spnType)
    private Spinner spnType;
    /**
     * 人员编号
     */
    @ViewInject(R.id.etPersonNum)
    private EditText etPersonNum;
    /**
     * 隔口编号
     */
    @ViewInject(R.id.etGKNum)
    private EditText etGKNum;
    /**
     * 添加按钮
     */
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    /**
     * 删除按钮
     */
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    /**
     * 返回按钮
     */
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    /**
     * Shows the name found for the typed person number; it is only for display and is never saved.
     */
    @ViewInject(R.id.tvPersonName)
    private TextView tvPersonName;
    /**
     * 标题列表
     */
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    /**
     * Fixed id set in onCreate; it is stored as both reason code and CMT id, and every lookup,
     * insert and delete filters on it together with CurrentScanType.
     */
    private int CMT_ID;
    /**
     * Shared instance used for the pair check, insert, upload check and delete; the single-field
     * checks create their own ScanDataBLL instead.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so every query made from here on uses scan type 0 and CMT id
        // 77.
        CurrentScanType = 0;
        CMT_ID = 77;
        setTitle(getString(R.string.WorkType10, Common.loginUser.getUserName()));
        onInitPerson();
        onInitTitlesListView();
    }

    private void onInitPerson() {
        etPersonNum.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                UsersProfileBLL usersProfileBLL = new UsersProfileBLL();
                // Looks up the person on every edit; an unknown number blanks the name, and the
                // list row records the person number.
                UserProfileDbModel requestPerson = usersProfileBLL.selectByUserId(s.toString().trim());
                if (requestPerson != null) {
                    tvPersonName.setText(requestPerson.getUserName());
                } else {
                    tvPersonName.setText("");
                }
            }
        });
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        // Two columns, person then gate, in the same order as the values onSaveScanData puts into
        // each CommonBindColumn row.
        titles.add(new TitlesListView.Title(getString(R.string.Bohuorenyuan1), 150, 0));
        titles.add(new TitlesListView.Title(getString(R.string.Gekouhao1), 0, 1));
        tlv.setTitles(titles);
    }


    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    public void onClick(View view) {
        // Add runs the same checks as a scan, but gives only the error sound on failure and does
        // not fill any field.
        if (view == btnAdd) {
            if (checkAll()) {
                onSaveScanData();
            } else {
                errorSoundValid();
            }
        } else if (view == btnDelete) {
            onDeleteData();
        } else if (view == btnBack) {
            finish();
        }
    }

    /**
     * Valid only if the value is non-empty, matches the user-id pattern and exists in the user
     * profile table; in mode 1 a person already scanned under this type and id is also rejected,
     * with a message.
     */
    private boolean onCheckPersonNum(final String personNum) {
        if (TextUtils.isEmpty(personNum)) {
            // The person number cannot be empty
            return false;
        } else if (!RegexTool.IsValidUserID(personNum)) {
            // Person number format does not match
            return false;
        } else {
            UsersProfileBLL usersProfileBLL = new UsersProfileBLL();
            UserProfileDbModel requestPerson = usersProfileBLL.selectByUserId(personNum);
            if (requestPerson == null) {
                return false;
            }
            // The duplicate-person rule applies only in mode 1, so in mode 0 one person can be
            // paired with many gates.
            if (spnType.getSelectedItemPosition() == 1 && new ScanDataBLL(context).isPersonScanned(CurrentScanType, CMT_ID, personNum)) {
                AndroidCommonUtil.showMessage("该人员已扫描！", context);
                return false;
            }
        }
        return true;
    }

    private boolean onCheckGKNum(final String gkNum) {
        if (TextUtils.isEmpty(gkNum)) {
            return false;
        } else if (!RegexTool.IsValidGeKou(gkNum)) {
            return false;
        } else {
            // The duplicate-gate rule applies only in mode 0, so in mode 1 one gate can take many
            // people.
            if (spnType.getSelectedItemPosition() == 0 && new ScanDataBLL(context).isGKNumScanned2(CurrentScanType, CMT_ID, gkNum)) {
                AndroidCommonUtil.showMessage("该隔口已扫描！", context);
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects a person-and-gate pair that is already stored, with no message; it clears and
     * refocuses the mode's field so the next scan replaces it.
     */
    private boolean onCheckReversalWorkOrderScanned() {
        String personNum = etPersonNum.getText().toString().trim();
        String gkNum = etGKNum.getText().toString().trim();
        if (scanDataBLL.isReversalWorkOrderScanned(CurrentScanType, CMT_ID, personNum, gkNum)) {
            if (spnType.getSelectedItemPosition() == 0) {
                etGKNum.getEditableText().clear();
                etGKNum.requestFocus();
            } else if (spnType.getSelectedItemPosition() == 1) {
                etPersonNum.getEditableText().clear();
                etPersonNum.requestFocus();
            }
            return false;
        }
        return true;
    }

    /**
     * The checks short-circuit in order, so the pair lookup, and the field clearing it may do,
     * runs only after both single values have passed.
     */
    private boolean checkAll() {
        String puNum = etPersonNum.getText().toString().trim();
        String gkNum = etGKNum.getText().toString().trim();
        return onCheckPersonNum(puNum) &&
                onCheckGKNum(gkNum) &&
                onCheckReversalWorkOrderScanned();
    }

    @Override
    public void onSaveScanData() {
        // Caps the list at the stored setting, default 30: with 30 rows and a limit of 30, the row
        // at index 29 is removed before the new one is added.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }

        String personNum = etPersonNum.getText().toString().trim();
        String gkNum = etGKNum.getText().toString().trim();
        ScanDataDbModel scanData = new ScanDataDbModel();
        scanData.setScanType(CurrentScanType);
        scanData.setScanSite(Common.loginUser.getSiteID());
        scanData.setScanUser(Common.loginUser.getUserID());
        scanData.setScanTime(DateUtil.getDateTime(new Date()));
        // The same id goes into two columns, once as the text "77" and once as a number.
        scanData.setReasonCode(CMT_ID + "");
        scanData.setCMTID(CMT_ID);
        scanData.setBusinessMan(personNum);
        scanData.setWORKGK(gkNum);
        scanData.setWORKGRP(Common.loginUser.getGroupID());
        scanData.setWORKPOS(Common.loginUser.getJobPosition());

        // The list row is added and the form cleared only after the database insert succeeds; on
        // failure both fields keep their values for a retry.
        if (scanDataBLL.insert(scanData)) {
            tlv.addRecord(new CommonBindColumn(
                    personNum,
                    gkNum
            ));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        if (spnType.getSelectedItemPosition() == 0) {
            etGKNum.getEditableText().clear();
            etGKNum.requestFocus();
        } else if (spnType.getSelectedItemPosition() == 1) {
            etPersonNum.getEditableText().clear();
            etPersonNum.requestFocus();
        }
    }

    @Override
    public void onDeleteData() {
        // -1 means no row is chosen; the bounds check also covers a choice left over after rows
        // were removed.
        final int position = tlv.getChoicePostion();
        if (position != -1 && position < tlv.getCount()) {
            CommonBindColumn item = (CommonBindColumn) tlv.getItemAtPosition(position);
            // Column 0 is the person and column 1 the gate, matching how onSaveScanData builds
            // each row; these two values find the database row.
            final String personId = item.getAtIndex(0);
            final String GKNum = item.getAtIndex(1);
            // Rows that are already uploaded cannot be deleted; only local rows reach the confirm
            // dialog.
            if (!scanDataBLL.isReversalWorkOrderUpload(CurrentScanType, CMT_ID, personId, GKNum)) {
                CommonDialog.getDefault(context, R.string.is_delete_this_item,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:// 是
                                        // The list row is removed only when the database delete
                                        // succeeds, so the list and the table stay in step.
                                        if (scanDataBLL.deleteReversalWorkOrder(CurrentScanType, CMT_ID, personId, GKNum)) {
                                            if (position != -1) {
                                                tlv.remove(position);
                                            }
                                        } else {
                                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:// 否
                                        dialogInterface.dismiss();
                                        break;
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

    /**
     * A scanned value is tried as a person number first and only then as a gate number, so a value
     * that passes both checks always fills the person field.
     */
    @Override
    public void onScanned(String scannedText) {
        if (onCheckPersonNum(scannedText)) {
            etPersonNum.setText(scannedText);
            etGKNum.requestFocus();
            etGKNum.selectAll();
            successSound();
            Tool.setVibrate(context);
        } else if (onCheckGKNum(scannedText)) {
            etGKNum.setText(scannedText);
            Tool.setVibrate(context);
            successSound();
        } else {
            errorSoundValid();
        }
        // The save check runs after every scan, even a failed one, so scanning the second value of
        // a pair saves the pair at once.
        if (checkAll()) {
            onSaveScanData();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (etPersonNum.isFocused()) {
                    // Enter in the person field only checks it and moves focus to the gate field;
                    // nothing is saved until Enter is pressed in the gate field.
                    if (onCheckPersonNum(etPersonNum.getText().toString().trim())) {
                        ListenerTool.focusVoice(this, etGKNum, true);
                    } else {
                        errorSoundValid();
                    }
                } else if (etGKNum.isFocused()) {
                    if (checkAll()) {
                        onSaveScanData();
                    } else {
                        errorSoundValid();
                    }
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts this screen with no extras, since onCreate sets all of its state itself.
     */
    public static void launch(Context mContext) {
        Intent intent = new Intent(mContext, ReversalWorkOrderScanActivity.class);
        mContext.startActivity(intent);
    }
}
