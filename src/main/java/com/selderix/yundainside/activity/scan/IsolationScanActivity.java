/*
 * Records isolation scans, each pairing an isolation voucher (带货凭证) with a departure voucher
 * (发车凭证) and a required photo. Scanned codes are sorted by format into the two fields, and a
 * departure voucher scan runs checkAllAndSave. That method validates both fields, starts the
 * camera when no photo exists yet, and then either offers to delete an already-scanned departure
 * voucher or saves a new row. The TakePhoto callback stores photoPath and reruns checkAllAndSave,
 * so a save resumes once the camera returns. Saved rows go to the database through ScanDataBLL, to
 * the list view and to the on-screen counter.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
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
import com.selderix.yundainside.util.Files;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 隔离扫描页面
 */
@ContentView(R.layout.activity_isolation_scan)
public class IsolationScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.etIsolatVoucher)
    EditText etIsolatVoucher;
    @ViewInject(R.id.btnPhoto)
    Button btnPhoto;
    @ViewInject(R.id.etCarVoucher)
    EditText etCarVoucher;

    @ViewInject(R.id.scan_number)
    TextView scan_number;
    /**
     * Rows saved or deleted in this screen session, shown in scan_number; it starts at 0 and is
     * not read from the database.
     */
    private int scanCount = 0;

    @ViewInject(R.id.add)
    Button add;
    @ViewInject(R.id.delete)
    Button delete;
    @ViewInject(R.id.btnBack)
    Button btnBack;

    @ViewInject(R.id.tlv)
    TitlesListView tlv;

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Created lazily by getTakePhoto; onCreate calls that first, so it exists before takePhoto()
     * or the lifecycle forwards use it.
     */
    private TakePhoto takePhoto;
    /**
     * Path of the photo for the pair being entered; empty means no photo yet, and onClearUI resets
     * it after each save.
     */
    private String photoPath;

    protected void onCreate(Bundle savedInstanceState) {
        // Creates the photo helper and gives it the saved state, so a capture started before the
        // activity was recreated can still deliver its result.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        CurrentScanType = ScanType.IsolationScan;
        setTitle(getString(R.string.title_isolation, Common.loginUser.getUserName()));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the camera result to the helper, which then calls takeSuccess, takeCancel or
        // takeFail.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        takePhoto = null;
    }

    @Override
    public void init() {
        super.init();
        // Puts focus on the isolation voucher field without sound, since that voucher is entered
        // first.
        ListenerTool.focusNoVoice(context, etIsolatVoucher);
        initListViewTitle();
    }

    public void initListViewTitle(){
        List<TitlesListView.Title> titleList = new LinkedList<TitlesListView.Title>();
        // Column 0 holds the isolation voucher and column 1 the departure voucher, matching the
        // CommonBindColumn order in onSaveScanData and the column-1 lookups used when deleting.
        titleList.add(new TitlesListView.Title("带货凭证", 100, 1));
        titleList.add(new TitlesListView.Title("发车凭证", 100, 1));
        tlv.setTitles(titleList);
    }

    @OnClick({R.id.add,R.id.delete,R.id.btnPhoto,R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == add) {
            checkAllAndSave();
        } else if (v == delete) {
            onDeleteData();
        } else if (v == btnBack) {
            backPressDialog();
        } else if (v == btnPhoto) {
            takePhoto();
        }
    }

    public void onScanned(String code) {
        // The departure voucher format is tested first and saves immediately; an isolation voucher
        // is only filled in; a code matching neither just plays the error sound.
        if (RegexTool.IsValidDeptCertNew2(code)) {
            etCarVoucher.setText(code);
            checkAllAndSave();
        } else if (RegexTool.IsValidIsolat(code)) {
            etIsolatVoucher.setText(code);
        } else {
            errorSoundValid();
        }
    }

    public void checkAllAndSave() {
        // Stops before any validation when isGroupidNull reports true, returning focus to the
        // isolation voucher field.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etIsolatVoucher, false);
            return;
        }
        String isolatNum = etIsolatVoucher.getText().toString().trim();
        String deptNum = etCarVoucher.getText().toString().trim();
        if (!RegexTool.IsValidIsolat(isolatNum)) {
            ListenerTool.focusVoice(this, etIsolatVoucher, false);
            AndroidCommonUtil.showMessage(R.string.tips_isolatVoucher, context);
            return;
        }
        if (!RegexTool.IsValidDeptCertNew2(deptNum)) {
            ListenerTool.focusVoice(this, etCarVoucher, false);
            AndroidCommonUtil.showMessage(R.string.deptCert_is_error, context);
            return;
        }

        // Without a photo the camera is opened and the save stops here; takeSuccess sets photoPath
        // and calls this method again, which then passes. A cancelled or failed capture leaves
        // photoPath empty, so nothing is saved.
        if (TextUtils.isEmpty(photoPath)) {
            takePhoto();
            return;
        }

        // A departure voucher already stored under this scan type is not saved twice; the user is
        // asked to delete the earlier record instead.
        if (scanDataBLL.isCarVoucherScanned(CurrentScanType, deptNum)) {
            onCheckBillIsScanned(deptNum);
        } else {
            onSaveScanData();
        }

    }

    /**
     * 发车凭证已扫描时提示是否删除
     * @param hawb
     *            发车凭证
     */
    private void onCheckBillIsScanned(final String hawb) {
        // Confirming deletes every stored row with this departure voucher and removes the matching
        // list row by column 1. The counter drops only when the list held such a row, since a row
        // saved in an earlier session is not listed. Declining clears the departure voucher field
        // for a rescan; neither choice saves the current pair.
        this.errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_deptCert_Is_Scanned, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.deleteByCarVoucher(CurrentScanType, hawb)) {
                        if (tlv.remove(hawb, 1) != -1) {
                            scan_number.setText(""+(--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if(which == DialogInterface.BUTTON_NEGATIVE) {
                    etCarVoucher.setText("");
                    etCarVoucher.requestFocus();
                }
            }
        });

    }

    private void takePhoto() {
        String folderPath = Files.isolationPhotoFile;
        // The millisecond timestamp gives each capture its own file name; mkdir creates only the
        // last folder level.
        String photoName = "isolation_" + System.currentTimeMillis() + ".jpg";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        // 保存图片到sd卡
        Uri uri = Uri.fromFile(new File(folderPath, photoName));
        // 设置压缩规则
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(1200).create();
        takePhoto.onEnableCompress(compressConfig, true);// 设置为需要压缩否则原图
        takePhoto.onPickFromCapture(uri);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Only success does anything: it stores the path and resumes checkAllAndSave. Cancel
            // and fail leave photoPath unchanged.
            takePhoto = new TakePhotoImpl(this, new TakePhoto.TakeResultListener() {
                @Override
                public void takeSuccess(String imagePath
                ) {
                    IsolationScanActivity.this.photoPath = imagePath;
                    checkAllAndSave();
                }

                @Override
                public void takeCancel() {
                }

                @Override
                public void takeFail(String message
                ) {
                }
            });
        }
        return takePhoto;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter on the isolation field checks its format and moves focus to the departure field
        // when valid. Enter on the departure field acts like the add button and returns false.
        // Enter key-up returns false without reaching the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etIsolatVoucher.isFocused()) {
                if (!RegexTool.IsValidIsolat(etIsolatVoucher.getText().toString().trim())) {
                    AndroidCommonUtil.showMessageVoice(R.string.tips_isolatVoucher, context, false);
                } else {
                    ListenerTool.focusNoVoice(context, etCarVoucher);
                }
            } else if (etCarVoucher.isFocused()) {
                add.performClick();
                return false;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDeleteData() {
        // Requires a selected row inside the list range. The row's departure voucher (column 1) is
        // the database key, so confirming deletes every stored row with that voucher before
        // removing the list row and decrementing the counter.
        final int position = tlv.getChoicePostion();
        if (position != -1 && position < tlv.getCount()) {
            final CommonBindColumn info = (CommonBindColumn) tlv.getItemAtPosition(position);
            final String carVoucher = info.getAtIndex(1);
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (scanDataBLL.deleteByCarVoucher(CurrentScanType, carVoucher)) {
                            if(position != -1){
                                tlv.remove(position);
                            }
                            scan_number.setText(String.valueOf(--scanCount));
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                    } else if(which == DialogInterface.BUTTON_NEGATIVE){
                        dialog.dismiss();
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }

    @Override
    public void onSaveScanData() {
        // The list limit comes from the "autoUploadNumber" preference, default 30. Once the list
        // holds that many rows, the row at the last index is dropped before the new one is added.
        // Example: 30 rows under the default means index 29 is removed.
        int maxSize = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if(tlv.getCount() >= maxSize){
            tlv.remove(tlv.getCount() - 1);
        }
        String isolatNum = etIsolatVoucher.getText().toString().trim();
        String deptNum = etCarVoucher.getText().toString().trim();

        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));

        // The isolation voucher is stored as the reason code and the departure voucher as the
        // reason memo.
        scanDataDbModel.setReasonCode(isolatNum);
        scanDataDbModel.setReasonMemo(deptNum);

        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataDbModel.setWORKPOS(Common.loginUser.getJobPosition());

        if (!(TextUtils.isEmpty(photoPath))) {
            scanDataDbModel.setPhotoFullPath(photoPath);
        }
        // On success the counter, list and departure field are updated; on failure an error dialog
        // with voice is shown and the fields stay filled for a retry.
        if (scanDataBLL.insert(scanDataDbModel)) {
            this.playScanSound();
            scan_number.setText(String.valueOf(++scanCount));
            CommonBindColumn info = new CommonBindColumn(isolatNum,deptNum);
            tlv.addRecord(info);
            this.onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        // Keeps the isolation voucher so several departure vouchers can follow it. Clearing
        // photoPath forces a new photo for each pair.
        etCarVoucher.getEditableText().clear();
        photoPath = "";
    }

    public static void launch(Context context){
        Intent intent = new Intent(context,IsolationScanActivity.class);
        context.startActivity(intent);
    }
}
