/*
 * Handles arrival scanning of departure vouchers and truck seal numbers under scan type 84,
 * keeping a two-column list of barcode and scan time plus a running count. A scanned code, the Add
 * button and the Enter key all go through onValidtionScannedBarcode, which checks the code's
 * pattern and asks ScanDataBLL whether it is already stored. A stored code leads to a delete
 * prompt in onCheckBillIsScanned, and a new code to onSaveScanData, which inserts a record and
 * appends a row. The handlers share the selected row index and the counter, and both are kept in
 * step with the list after every add or delete.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 到站
 */
@ContentView(R.layout.activity_disboardend)
public class TruckInboundScanActivity extends BaseScanActivity {
    /**
     * Column 0 holds the barcode, which the delete paths read back or match to find a row.
     */
    @ViewInject(R.id.tlv)
    private TitlesListView list_view;
    @ViewInject(R.id.etCarVoucher)
    private EditText car_no;
    @ViewInject(R.id.tvCount)
    private TextView scan_number;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;

    /**
     * Index of the last tapped row, or -1 when nothing is selected; it is reset after each add or
     * delete so a stale index is not reused.
     */
    private int position = -1;
    /**
     * Counts only the rows added by this activity instance, not records already in the database.
     */
    private int scanCount = 0;
    private ScanDataBLL scanDataBLL;

    public TruckInboundScanActivity() {
        // One instance is shared by the validation, save and delete handlers.
        scanDataBLL = new ScanDataBLL(this);
    }

    /**
     * 启动到站页面
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, TruckInboundScanActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any scan can arrive, because every lookup, insert and delete passes this
        // value as the scan type.
        CurrentScanType = 84;
        // 标题显示操作人员
        setTitle(this.getString(R.string.Into_Station, Common.loginUser.getUserName()));
    }

    /**
     * 初始化页面元素。设置一些监听
     */
    @Override
    public void init() {
        ListenerTool.focusNoVoice(context, car_no);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only remembers the index; onDeleteData later reads the barcode from this row.
                TruckInboundScanActivity.this.position = position;
            }
        });
        initListViewTitle();
    }

    public void initListViewTitle() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title(getString(R.string.CertificateAndSeal1), 100, 1.0f));
        titles.add(new TitlesListView.Title("扫描时间", 100, 1.0f));
        list_view.setTitles(titles);
    }

    /**
     * 扫描到之后执行方法
     */
    @Override
    public void onScanned(String barCode) {
        // The boolean result is not needed here, since validation itself starts the save or
        // duplicate flow.
        onValidtionScannedBarcode(barCode);
    }

    /**
     * 验证扫描到的条码是否合法, 如果合法返回true, 否则返回false并播放语音相应提示
     */
    @Override
    public boolean onValidtionScannedBarcode(String barCode) {
        super.onValidtionScannedBarcode(barCode);
        boolean bl = false;
        // Voucher matching is tried first, so a code that fits both patterns is treated as a
        // voucher.
        if (RegexTool.IsValidDeptCert(barCode)) {// 发车凭证
            Tool.setVibrate(context);
            // The code is copied into the input field because onSaveScanData reads the barcode
            // from the field, not from this argument.
            car_no.setText(barCode);
            if (scanDataBLL.isCarVoucherScanned(CurrentScanType, barCode)) {
                bl = true;
            }
        } else if (RegexTool.IsValidTruckSeals(barCode)) {// 车封签号
            Tool.setVibrate(context);
            car_no.setText(barCode);
            if (scanDataBLL.isFacingSlipScanned(CurrentScanType, barCode)) {
                bl = true;
            }
        } else {
            AndroidCommonUtil
                    .showMessageVoice("无效发车凭证/封签号", context, false);
            return false;
        }
        // For example, a seal already stored under type 84 makes bl true and opens the delete
        // prompt, while an unseen one is saved.
        if (bl) {
            onCheckBillIsScanned(barCode);
        } else {
            onSaveScanData();
        }
        return true;
    }

    /**
     * Button的点击方法
     */
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    public void click(View view) {
        if (view.getId() == R.id.btnAdd) {
            // Manually typed text takes the same path as a scanned code after trimming.
            onValidtionScannedBarcode(car_no.getText().toString().trim());
        } else if (view.getId() == R.id.btnDelete) {
            onDeleteData();
        } else if (view.getId() == R.id.btnBack) {// 退出前询问
            backPressDialog();
        }
    }

    /**
     * 接管回车键: 输入框有焦点时按下回车等同于点击添加
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter pressed in the input field acts as Add, and returning false without calling super
        // keeps the key from reaching the field.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && car_no.isFocused()) {
                btnAdd.performClick();
                return false;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // 回车抬起不处理
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 当条码已经存在数据库中的处理方法
     */
    private void onCheckBillIsScanned(final String barcode) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, "该发车凭证/封签号已存在,是否删除?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int whichButton) {
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                            boolean bl = false;
                            // The code is classified again to choose the matching delete call; if
                            // neither pattern matches, bl stays false and failure is reported.
                            if (RegexTool.IsValidDeptCert(barcode)) {
                                bl = scanDataBLL.deleteByCarVoucher(CurrentScanType,
                                        barcode);
                            } else if (RegexTool.IsValidTruckSeals(barcode)) {
                                bl = scanDataBLL.deleteByFacingSlip(CurrentScanType,
                                        barcode);
                            }
                            if (bl) {
                                // Removes the row whose column 0 equals the barcode; the counter
                                // changes only when such a row exists, so deleting a record saved
                                // in an earlier session leaves the count as it is.
                                if (list_view.remove(barcode, 0) != -1) {
                                    scan_number.setText(--scanCount + "");
                                    position = -1;
                                }
                                AndroidCommonUtil.showMessage("删除成功", context);
                            } else {
                                AndroidCommonUtil.showMessage("删除失败", context);
                            }
                        } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                            // Declining clears the field so the next scan starts empty.
                            car_no.setText("");
                            car_no.requestFocus();
                        }
                    }
                });
    }

    // 删除数据
    @Override
    public void onDeleteData() {
        // The bound check covers a list that has shrunk since the row was tapped, for example
        // through trimming in onSaveScanData.
        if (position != -1 && position < list_view.getCount()) {
            String temp = ((CommonBindColumn) list_view.getItemAtPosition(position)).getAtIndex(0);
            // This local copy of the row's barcode shadows the input field for use inside the
            // listener.
            final String car_no = temp;
            CommonDialog.getDefault(context, R.string.is_delete_this_item,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                boolean bl = false;
                                if (RegexTool.IsValidDeptCert(car_no)) {
                                    bl = scanDataBLL.deleteByCarVoucher(CurrentScanType, car_no);
                                } else if (RegexTool.IsValidTruckSeals(car_no)) {
                                    bl = scanDataBLL.deleteByFacingSlip(CurrentScanType, car_no);
                                }
                                if (bl) {
                                    if (position != -1) {
                                        list_view.remove(position);
                                    }
                                    // The counter is decremented together with removing the
                                    // selected row.
                                    scan_number.setText(String.valueOf(--scanCount));
                                    position = -1;
                                } else {
                                    AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                                }
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                dialog.dismiss();
                            }
                        }
                    });
        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }

    /**
     * 保存扫描数据
     */
    @Override
    public void onSaveScanData() {
        super.onSaveScanData();
        // 列表条数达到自动上传条数配置时移除最后一条
        int number = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (list_view.getCount() >= number) {
            list_view.remove(list_view.getCount() - 1);
        }
        // 获取条码
        String barCode = car_no.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(DateUtil.getDateTime(new Date()));
        // A voucher is stored in the reason memo, while a seal goes into the seals number with the
        // work position "jyc".
        if (RegexTool.IsValidDeptCert(barCode)) {// 发车凭证
            model.setReasonMemo(barCode);
        } else if (RegexTool.IsValidTruckSeals(barCode)) {// 车封签号
            model.setSealsNo(barCode);
            model.setWORKPOS("jyc");
        }
        model.setWORKGRP(Common.loginUser.getGroupID());
        // On success the row gets its own timestamp taken after the insert; on failure an error
        // dialog appears and the field keeps its text for a retry.
        if (scanDataBLL.insert(model)) {
            playScanSound();
            scan_number.setText(++scanCount + "");
            list_view.addRecord(new CommonBindColumn(barCode,
                    DateUtil.getDateTime(new Date())));
            position = -1;
            onClearUI();
        } else {
            // 插入失败
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
                    R.string.insert_error);
        }
    }

    /**
     * 扫描结束后清空界面
     */
    @Override
    public void onClearUI() {
        // Refocusing the field prepares it for the next scan or typed entry.
        car_no.setText("");
        car_no.requestFocus();
    }
}
