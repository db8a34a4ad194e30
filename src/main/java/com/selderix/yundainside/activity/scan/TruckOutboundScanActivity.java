/*
 * Records truck departure vouchers for the logged-in user. A voucher comes either from the scanner
 * through onScanned or from the edit box through the add button, and Enter in the box also clicks
 * that button. Both paths check the text with onCheckCarVoucher. If the voucher is not yet stored
 * for this scan type, it is saved through scanDataBLL and added to the list; if it is already
 * stored, the user is offered its deletion. scanCount starts at zero for each screen instance and
 * is changed only after a database insert or delete succeeds.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ValidationResult;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_disboardend)
public class TruckOutboundScanActivity extends BaseScanActivity implements View.OnClickListener {
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    // 扫描计数
    private int scanCount = 0;
    @ViewInject(R.id.etCarVoucher)
    private EditText etCarVoucher;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnBack)
    private Button btnBcak;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.Disboard, Common.loginUser.getUserName()));
        // This value tags every record that is saved and every lookup or delete in scanDataBLL, so
        // it is set before any scan can arrive.
        CurrentScanType = 85;
        onInitTitlesListView();
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> list = new LinkedList<>();
        // The two titles correspond to the two values in each CommonBindColumn row built in
        // onSaveScanData: the voucher, then the scan time.
        list.add(new TitlesListView.Title(getString(R.string.Disboard_Title1), 120, 0));
        list.add(new TitlesListView.Title(getString(R.string.Disboard_Title2), 0, 1f));
        tlv.setTitles(list);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // Enter only submits while the voucher box has focus, and the event is still passed to
            // super afterwards.
            if (keyCode == KeyEvent.KEYCODE_ENTER && etCarVoucher.isFocused()) {
                btnAdd.performClick();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onScanned(String code) {
        // 校验结果
        ValidationResult result = onCheckCarVoucher(code);
        if (result.isSuccess) {
            Tool.setVibrate(context);
            // The code is written into the box first because onSaveScanData reads the voucher back
            // from the box, not from the argument.
            etCarVoucher.setText(code);
            successSound();
            // A voucher already stored under the same scan type is not saved twice; the user is
            // asked about deleting it instead.
            if (scanDataBLL.isCarVoucherScanned(CurrentScanType, code)) {
                onCheckBillIsScanned(code);
            } else {
                onSaveScanData();
            }
        } else {
            AndroidCommonUtil.showMessageVoice(result.errorText, context, false);
        }
    }

    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    public void onClick(View v) {
        if (v == btnAdd) {
            // The text is trimmed, so input made only of spaces becomes empty and fails the first
            // check.
            String deptCert = etCarVoucher.getText().toString().trim();
            ValidationResult result = onCheckCarVoucher(deptCert);
            if (result.isSuccess) {
                if (scanDataBLL.isCarVoucherScanned(CurrentScanType, deptCert)) {
                    onCheckBillIsScanned(deptCert);
                } else {
                    onSaveScanData();
                }
            } else {
                AndroidCommonUtil.showMessageVoice(result.errorText, context, false);
            }
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnBcak) {
            backPressDialog();
        }
    }

    /**
     * 检验发车凭证
     */
    private ValidationResult onCheckCarVoucher(String deptCert) {
        // 发车凭证不能为空
        if (TextUtils.isEmpty(deptCert)) {
            // The check is only two steps: emptiness first, then the format test in RegexTool.
            return new ValidationResult(false, "发车凭证不能为空！");
        }
        // 判断发车凭证是否合法
        if (!RegexTool.IsValidDeptCert(deptCert)) {
            return new ValidationResult(false, "请输入有效的发车凭证！");
        }
        return new ValidationResult(true);
    }

    /**
     * 存储数据
     */
    @Override
    public void onSaveScanData() {
        // 自动上传阀值
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        // 达到设置阀值时，删除列表中的最后一条记录
        if (tlv.getCount() >= autoUploadNumber) {
            // The list is capped at the auto-upload threshold, which defaults to 30 when no
            // preference is set. For example, with 30 rows and a threshold of 30, the row at index
            // 29 is removed, and the new row brings the count back to 30.
            tlv.remove(tlv.getCount() - 1);
        }
        String deptCert = etCarVoucher.getText().toString().trim();
        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
        // The voucher is stored in the reason memo field of the scan record.
        scanDataDbModel.setReasonMemo(deptCert);
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataDbModel.setWORKPOS(Common.loginUser.getJobPosition());
        // 将数据存储到数据库
        if (scanDataBLL.insert(scanDataDbModel)) {
            playScanSound();
            // The counter and the list change only after the insert succeeds, so a failed insert
            // leaves both as they were and shows an error dialog instead.
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(deptCert, DateUtil.getDateTime(new Date())));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * 数据提交后UI的更新
     */
    @Override
    public void onClearUI() {
        // Clears the box and returns focus to it, so that the next typed voucher and Enter go to
        // the add path.
        etCarVoucher.getEditableText().clear();
        etCarVoucher.requestFocus();
    }

    private void onCheckBillIsScanned(final String carVoucher) {
        // Called when the voucher already exists. The error sound plays before the confirmation
        // dialog opens.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_deptCert_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The value -1 is the positive button and -2 is the negative one.
                if (which == -1) {
                    if (scanDataBLL.deleteByCarVoucher(CurrentScanType, carVoucher)) {
                        // 查询数据集合中是否存在当前单号
                        // 更新显示的数据
                        int postion = tlv.remove(carVoucher, 0);
                        // 更新Count
                        if (postion != -1) {
                            // The count drops only if the voucher is found in the visible list. A
                            // stored voucher can be missing from the list after the threshold
                            // trim, and in that case the database row is deleted but the count
                            // stays the same.
                            tvCount.setText(String.valueOf(--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == -2) {
                    // 清空输入框并重新获取焦点
                    etCarVoucher.setText("");
                    // On cancel, the box is emptied and refocused so the next voucher can be
                    // entered.
                    etCarVoucher.requestFocus();
                }
            }
        });
    }

    @Override
    public void onDeleteData() {
        // 得到选中的位置
        final int position = tlv.getChoicePostion();
        // 是否选中了Item
        if (position != -1 && position < tlv.getCount()) {
            // 取得选中项的发车凭证
            final String carVoucher = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
            // The voucher is taken from the first column of the selected row and used to delete
            // every stored record for it under this scan type.
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON1) {// 确认删除
                        if (scanDataBLL.deleteByCarVoucher(CurrentScanType, carVoucher)) {
                            if (position != -1) {
                                // The row is removed by position, and then the count drops by one
                                // whenever the database delete succeeds.
                                tlv.remove(position);
                            }
                            // 减少总数
                            tvCount.setText(String.valueOf(--scanCount));
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                    } else if (which == DialogInterface.BUTTON2) {// 关闭对话框
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }

    /**
     * Starts this screen from any Context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, TruckOutboundScanActivity.class));
    }
}
