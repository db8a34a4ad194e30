/*
 * Runs a scanning screen that links a waybill to a sorting port, an ecobag number and a big
 * package label, checks each link with the server, and stores accepted scans locally. Scanner
 * input comes through onScanned and Enter keys through dispatchKeyEvent. Both fill the fields in
 * the order port, big package, ecobag, waybill, and a waybill leads to add. add validates the
 * fields and pushes the Http_Pkgcoll_Automatic event; onEventRunEnd reads the reply and, on a
 * success message, calls onSaveScanData, which inserts the row, updates the list and counter and
 * clears the fields. The fields packBatch, oldPackBatch, currentBigPack and scanTime carry state
 * between these steps.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_ecobag_setpackage_auto_scan)
public class EcobagSetpackageAutoScanActivity extends BaseScanActivity implements View.OnClickListener {


    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    /**
     * Counts rows saved while this screen is open. onSaveScanData raises it and both delete paths
     * lower it, and it is shown in tvCount. It starts at zero, whatever rows the database already
     * holds.
     */
    private int scanCount = 0;

    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;
    @ViewInject(R.id.etBigPckg)
    private EditText etBigPckg;
    @ViewInject(R.id.etGeKou)
    private EditText etGeKou;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;

    /**
     * Suffix appended to scanBatchNew when a row is saved: either empty, or a bar followed by four
     * characters taken from the big package label. Any edit of etBigPckg resets it to empty
     * through the watcher set in init.
     */
    private String packBatch = "";

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    @ViewInject(R.id.btnAdd)
    private Button btnAdd;

    @ViewInject(R.id.btnDelete)
    private Button btnDelete;

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    /**
     * Fixed value written as the reason code of every saved row.
     */
    private String CMT_ID = "1";

    /**
     * Set in add just before the server check and read back by onSaveScanData, so the stored time
     * is when the check was sent, not when the reply arrived.
     */
    private String scanTime = "";

    /**
     * Last accepted big package label; checkBigPackageNo compares a new label's first 13
     * characters with it. onClearUI does not reset it, so the comparison spans consecutive scans.
     */
    private String currentBigPack = "";
    /**
     * Copy of packBatch taken each time a label is accepted, put back when the user declines a
     * change of label.
     */
    private String oldPackBatch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ecobagPkgAutoMenu, Common.loginUser.getUserName()));
        // This scan type keys the duplicate check, both deletes and every stored row.
        CurrentScanType = ScanType.EcobagPkgAuto;
    }

    @Override
    public void init() {
        onInitTitlesListView();
        onInitEventEndListener();
        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onSaveScanData stores expYD as the product type, so any edit of the waybill
                // clears it and a value set for an earlier waybill cannot be saved with a new one.
                expYD = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etBigPckg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText also fires this watcher, so code that sets the big package text must
                // assign packBatch afterwards, and clearing the field in onClearUI also empties
                // packBatch.
                packBatch = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        // Column 0 holds the waybill and column 1 the big package, matching the CommonBindColumn
        // order in onSaveScanData; both delete paths read index 0 to get the waybill.
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 150, 0));
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_), 0, 1));
        tlv.setTitles(titles);
    }

    private void onInitEventEndListener() {
        // Registers this screen so the server check's result comes back through onEventRunEnd.
        addAndManageOnEventEndListener(YunDaEventCode.Http_Pkgcoll_Automatic, this);
    }

    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            add();
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnBack) {
            backPressDialog();
        }
    }

    @Override
    public void onScanned(String scannedData) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        // The patterns are tested in this order and the first match wins, so a string that fits
        // more than one pattern is treated as the earlier kind.
        if (RegexTool.IsPhysGeKou(scannedData)) {
            etGeKou.setText(scannedData);
            Tool.setVibrate(context);
            ListenerTool.focusVoice(this, etBigPckg, true);
        } else if (RegexTool.IsValidBigPkgLabel2(scannedData)) {
            Tool.setVibrate(context);
            checkBigPackageNo(scannedData);
        } else if (RegexTool.isEcobagNumber2(scannedData)) {
            etEcobagNumber.setText(scannedData);
            ListenerTool.focusVoice(this, etBillNum, true);
        } else if (RegexTool.IsValidWaybill_Exclude_Nine(scannedData)) {
            Tool.setVibrate(context);
            // A scanned waybill fills the field and is submitted at once, so port, big package and
            // ecobag must already be filled or add stops with an error.
            initExpYDandBatch(etBillNum, scannedData);
            add();
        } else {
            errorSoundValid();
        }
    }

    private void checkBigPackageNo(final String bigNumber) {
        // A confirmation appears only when the reminder setting reads 0, a label is already held,
        // and the first 13 characters of the new label differ from the held one. When those first
        // 13 characters match, or nothing is held yet, the new label is taken silently in the else
        // branch.
        if (AppHelper.getPkgremindStatus() == 0 && !TextUtils.isEmpty(currentBigPack) && !currentBigPack.startsWith(bigNumber.substring(0, 13))) {
            errorSoundValid();
            CommonDialog.getDefault(context, "是否变更大包号", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        etBigPckg.setText(bigNumber);
                        currentBigPack = etBigPckg.getText().toString();
                        // For an 18- or 24-character label, the characters at indexes 13 to 16
                        // become the suffix, giving "|" plus four characters. packBatch is
                        // assigned after setText because the watcher empties it.
                        if (bigNumber.length() == 18 || bigNumber.length() == 24) {
                            packBatch = "|" + bigNumber.substring(13, 17);
                        }
                        oldPackBatch = packBatch;// 旧 包段，以防用户取消
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Putting the old label back fires the watcher, which empties packBatch,
                        // so the saved oldPackBatch is restored after it.
                        etBigPckg.setText(currentBigPack);
                        packBatch = oldPackBatch;
                    }
                    ListenerTool.focusVoice(context, etEcobagNumber, true);
                }
            });
        } else {
            etBigPckg.setText(bigNumber);
            currentBigPack = etBigPckg.getText().toString();
            if (bigNumber.length() == 18 || bigNumber.length() == 24) {
                packBatch = "|" + bigNumber.substring(13, 17);
            }
            oldPackBatch = packBatch;// 旧 包段，以防用户取消
            ListenerTool.focusVoice(context, etEcobagNumber, true);
        }
    }


    public void add() {
        String GeKou = etGeKou.getText().toString().trim();
        String BillNum = etBillNum.getText().toString().trim();
        String BigPackage = etBigPckg.getText().toString().trim();
        String EcobagNumber = etEcobagNumber.getText().toString().trim();

        // The checks run in order and stop at the first failure, focusing the field to correct.
        // The waybill, big package and duplicate checks run only when onCheckBillNumNew accepts
        // the number.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
        } else if (TextUtils.isEmpty(GeKou)) {
            AndroidCommonUtil.showMessageVoice("隔口号不能为空！", context, false);
            etGeKou.requestFocus();
        } else if (!RegexTool.IsPhysGeKou(GeKou)) {
            AndroidCommonUtil.showMessageVoice("隔口号不正确！", context, false);
            etGeKou.requestFocus();
        } else if (!RegexTool.isEcobagNumber2(EcobagNumber)) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            AndroidCommonUtil.showMessage(R.string.toast_ecobagTrue, context);
        } else if (onCheckBillNumNew(BillNum)) {
            if (!RegexTool.IsValidWaybill_Exclude_Nine(BillNum)) {
                AndroidCommonUtil.showMessageVoice("运单号不正确！", context, false);
                etBillNum.requestFocus();
            } else if (TextUtils.isEmpty(BigPackage)) {
                AndroidCommonUtil.showMessageVoice("大包号不能为空！", context, false);
                etBigPckg.requestFocus();
            } else if (!RegexTool.IsValidBigPkgLabel2(BigPackage)) {
                AndroidCommonUtil.showMessageVoice("大包号不正确！", context, false);
                etBigPckg.requestFocus();
            } else if (scanDataBLL.isScanned(CurrentScanType, BillNum)) {
                onCheckBillIsScanned(BillNum);
            } else {
                playScanSound(BillNum);//播放扫描声音
                scanTime = DateUtil.getDateTime(new Date());
                // The row is not saved here. onSaveScanData reads the big package, waybill and
                // ecobag from the fields again when the reply arrives, not these local values.
                ListenerTool.focusNoVoice1(tvCount);
                //从服务器校验
                pushEventWithProgess(YunDaEventCode.Http_Pkgcoll_Automatic,
                        R.string.Menu_PkgCollect_Automatic_DownloadTips, GeKou, BigPackage, BillNum, EcobagNumber, scanTime,
                        CurrentScanType, "", "", "", "");
            }
        }

    }

    @Override
    public void onSaveScanData() {
        //防止超过数量上限
        int maxShowCount = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        // Only the visible list is capped, and the rows stay in the database. With the default of
        // 30 and 30 rows showing, the row at index 29 is removed before the new one is added, so
        // the list stays at 30.
        if (tlv.getCount() >= maxShowCount) {
            tlv.remove(tlv.getCount() - 1);
        }
        String BigPackage = etBigPckg.getText().toString().trim();
        String BillNum = etBillNum.getText().toString().trim();
        String SubPackage = etEcobagNumber.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(scanTime);
        model.setProdType(expYD);
        model.setPackageNo(BigPackage);
        model.setScanHawb(BillNum);//运单号
        model.setReasonCode(CMT_ID);
        // The stored batch is scanBatchNew followed by packBatch, so it ends either with nothing
        // or with "|" and four characters from the label.
        model.setScanBatch(scanBatchNew + packBatch);// 场次和包段都放这存入
        model.setWORKGRP(Common.loginUser.getGroupID());//分拣组
        model.setWORKGK(etGeKou.getText().toString().trim());//隔口
        model.setSubScanHawb(SubPackage);//小包
        model.setUploadStatus(1);
        // The counter, list and field clearing happen only when the insert succeeds. On failure
        // the fields keep their values, so the user can see what was not saved.
        if (scanDataBLL.insert(model)) {
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(BillNum, BigPackage));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }


    /**
     * On confirm, the earlier stored row for this waybill is deleted along with its list row. The
     * counter drops only when remove finds the waybill in column 0, because it returns -1
     * otherwise. On decline, the waybill field is cleared. Neither path submits the new scan.
     */
    private void onCheckBillIsScanned(final String scanData) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, scanData)) {
                        if (tlv.remove(scanData, 0) != -1) {
                            tvCount.setText("" + --scanCount);
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etBillNum.setText("");
                    etBillNum.requestFocus();
                }

            }
        });
    }

    @Override
    public void onClearUI() {
        // The port field is kept, so consecutive packages for the same port need no port rescan.
        // Focus returns to the big package field, the next one in scan order.
        ListenerTool.focusNoVoice(context, etBigPckg);
        etBillNum.setText("");
        etBigPckg.setText("");
        etEcobagNumber.setText("");
    }

    @Override
    public void onDeleteData() {
        final int position = tlv.getChoicePostion();
        // -1 means no row is selected; the upper bound check covers a selection left beyond the
        // list after rows were removed.
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        // The waybill in column 0 is the key for the database delete.
        final String scanData = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, scanData)) {
                        if (position != -1) {
                            tlv.remove(position);
                        }
                        tvCount.setText(String.valueOf(--scanCount));
                    } else {
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });

    }

    private boolean onCheckBigPackage(String bigPackage) {
        if (TextUtils.isEmpty(bigPackage) || !RegexTool.IsValidBigPkgLabel2(bigPackage)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的大包号！", context, false);
            return false;
        }
        return true;
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is dismissed here only for successful events; everything else is
        // left to the superclass.
        if (event.isSuccess()) {
            dismissCommonProgressDialog();
            int EventCode = event.getEventCode();
            BaseResponseModel model = (BaseResponseModel) event.getReturnParamAtIndex(0);
            if (EventCode == YunDaEventCode.Http_Pkgcoll_Automatic) {
                if (model == null || !"ok".equals(model.getSt())) {
                    AndroidCommonUtil.showMessageVoice("校验超时！", context, false);
                } else {
                    // The message sits in the first cell of the first row of vWclist, and the scan
                    // is saved only when that text contains the success phrase. Any other text is
                    // shown in a dialog and nothing is stored.
                    List vwc = model.getvWclist();
                    List list = (List) vwc.get(0);
                    String val = (String) list.get(0);
                    if (val.contains("操作成功")) {//校验成功
                        onSaveScanData();
                    } else {//校验失败
                        errorSoundNoVibrage();
                        CommonDialog.getDefault(this, "提示", val + "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                }
            }
        }
        // The superclass always receives the event, including results not handled above.
        super.onEventRunEnd(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter moves through the fields in scan order. A field hands focus on only when its value
        // passes the same pattern onScanned uses. The big package field goes through
        // checkBigPackageNo, so it can open the change prompt, and on the waybill field Enter
        // clicks btnAdd.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etGeKou.isFocused()) {
                if (RegexTool.IsPhysGeKou(etGeKou.getText().toString().trim())) {
                    ListenerTool.focusVoice(context, etBigPckg, true);
                } else {
                    errorSoundValid();
                }
            } else if (etBigPckg.isFocused()) {
                if (onCheckBigPackage(etBigPckg.getText().toString().trim())) {
                    checkBigPackageNo(etBigPckg.getText().toString().trim());
                } else {
                    errorSoundValid();
                }
            } else if (etEcobagNumber.isFocused()) {
                if (RegexTool.isEcobagNumber2(etEcobagNumber.getText().toString().trim())) {
                    ListenerTool.focusVoice(this, etBillNum, true);
                } else {
                    errorSoundValid();
                }
            } else if (etBillNum.isFocused()) {
                btnAdd.performClick();
            }
        }

        // The key is always passed on to the superclass, so the focused view still receives it.
        return super.dispatchKeyEvent(event);
    }

    public static void launch(final Context context) {
        // Starts this screen with no extras. All its state starts empty and is built up from
        // scans.
        context.startActivity(new Intent(context, EcobagSetpackageAutoScanActivity.class));
    }


}
