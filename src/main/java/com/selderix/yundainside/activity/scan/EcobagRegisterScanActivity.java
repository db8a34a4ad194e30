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
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 环保袋登记
 */
@ContentView(R.layout.activity_ecobag_register_scan)
public class EcobagRegisterScanActivity extends BaseScanActivity implements View.OnClickListener {


    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;// 网点编号
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;// 网点名称
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;


    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    /**
     * Stays false until the first site lookup succeeds and is only ever set to true here; once
     * true, typing a different site ID asks for confirmation instead of switching silently.
     */
    private boolean IsLockedMsg = false;
    private int scanCount = 0;
    private SiteIDLockTextWatcher siteIDWatcher;
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    private String CMT_ID = Common.ecobagRegister;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ecobagMenu_registerScan, Common.loginUser.getUserName()));
        // Together with CMT_ID, this value keys every insert, duplicate check and delete in this
        // screen.
        CurrentScanType = ScanType.Ecobag;
    }


    @Override
    public void init() {
        super.init();

        onInitTitlesListView();

        ListenerTool.focusNoVoice(context, etSiteNum);

        siteIDWatcher = new SiteIDLockTextWatcher();
        etSiteNum.addTextChangedListener(siteIDWatcher);
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        // Column 0 holds the bag number and column 1 the site; onDeleteData reads both back.
        TitlesListView.Title titleScanbreakNumber = new TitlesListView.Title(getString(R.string.ecobag_number1), 150, 0);
        TitlesListView.Title titleBank = new TitlesListView.Title(getString(R.string.belongStation1), 0, 1);
        titles.add(titleScanbreakNumber);
        titles.add(titleBank);
        tlv.setTitles(titles);
    }

    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            checkAllAndSave();
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnBack) {
            backPressDialog();
        }
    }


    @Override
    public void onScanned(String barcode) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etSiteNum);
        // The site ID pattern is tested first, so a barcode matching both patterns is taken as a
        // site.
        if (RegexTool.IsValidSiteID(barcode)) {
            Tool.setVibrate(context);
            // Setting the text fires SiteIDLockTextWatcher, which does the site lookup.
            etSiteNum.setText(barcode);
        } else if (RegexTool.isEcobagNumber3(barcode)) {
            etEcobagNumber.setText(barcode);
            // A scanned bag is saved at once; typed bag numbers are saved on Enter instead.
            checkAllAndSave();
        } else {
            // 错误声音提示
            errorSoundValid();
        }
    }

      public void checkAllAndSave() {
        final String ecobagNumber = etEcobagNumber.getText().toString().trim();
        final String siteNum = etSiteNum.getText().toString().trim();
        // 检查数据的有效性
        if (!onCheckAll(ecobagNumber)) {
            return;
        }

        // A bag counts as already registered only for the same scan type, CMT_ID, bag number and
        // site.
        boolean isEcobagScaned = scanDataBLL.isEcobagRegisterScanned(CurrentScanType, CMT_ID, ecobagNumber, siteNum);
        if (isEcobagScaned) {
            AndroidCommonUtil.showMessageVoice("请勿重复注册", context, false);
            // Only the bag field is cleared; the site stays for the next scan.
            etEcobagNumber.setText("");
            etEcobagNumber.requestFocus();
        } else {
            onSaveScanData();
        }

    }


    private boolean onCheckAll(String ecobagNumber) {
        // 1.检查Groupid是否为空
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            return false;
        }
        // 2.检查站点ID
        if (TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {
            ListenerTool.focusVoice(this, etSiteNum, false);
            AndroidCommonUtil.showMessage(R.string.site_invalidate, context);
            return false;
        }
        // 3.检查环保袋格式是否正确
        if (!RegexTool.isEcobagNumber3(ecobagNumber)) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
            AndroidCommonUtil.showMessage(R.string.toast_ecobagTrue, context);
            return false;
        }

        return true;
    }


    private void onCheckBillIsScanned(final String ecobagNumber) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.ecobag_hasScan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {
                        if (tlv.remove(ecobagNumber, 0) != -1) {
                            tvCount.setText(String.valueOf(--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etEcobagNumber.setText("");
                    etEcobagNumber.requestFocus();
                }
            }
        });
    }


    @Override
    public void onDeleteData() {
        // Indexes of the bag-number and site columns set in onInitTitlesListView.
        int bagNumberColumn = 0, siteColumn = 1;
        final int position = tlv.getChoicePostion();
        // Rejects both "nothing chosen" and a stale choice past the end of the list.
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        final CommonBindColumn commonBindColumn = (CommonBindColumn) tlv.getItemAtPosition(position);
        final String ecobagNumber = commonBindColumn.getAtIndex(bagNumberColumn);
        final String siteNum = commonBindColumn.getAtIndex(siteColumn);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // A bag may be registered to several sites; only the chosen row's site goes.
                    if (scanDataBLL.deleteEcobagBySite(CurrentScanType, CMT_ID, ecobagNumber, siteNum)) {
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

    @Override
    public void onSaveScanData() {
        // 1.列表达到上限时移除最后一条

        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadNumber) {
            // With 30 rows and a limit of 30, the row at position 29 is dropped from the display
            // only; scanCount is not reduced, so tvCount counts saved records, not visible rows.
            tlv.remove(tlv.getCount() - 1);
        }

        // 2.获取数据
        final String siteNum = etSiteNum.getText().toString().trim();
        String ecobagNumber = "" + etEcobagNumber.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(DateUtil.getDateTime(new Date()));
        model.setDestSiteID(siteNum);
        model.setWORKGRP(Common.loginUser.getGroupID());
        // The bag number is stored in WORKPOS and the register category in ReasonCode.
        model.setWORKPOS(ecobagNumber);
        model.setReasonCode(CMT_ID);
        boolean isSussess = scanDataBLL.insert(model);
        if (isSussess) {
            //声音和震动
            playScanSoundAndVibrage();
            // The count moves only after a successful insert.
            tvCount.setText(String.valueOf(++scanCount));
            this.tlv.addRecord(new CommonBindColumn(ecobagNumber, siteNum));
            // Only the bag field is reset, so a run of bags is registered against the same site.
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }


    @Override
    public void onClearUI() {
        // 只清除环保袋的UI
        etEcobagNumber.setText("");
        etEcobagNumber.requestFocus();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Enter saves only from the bag field; in the site field the lookup is left to the
                // watcher.
                if (etEcobagNumber.isFocused()) {
                    String strEcobagNumber = etEcobagNumber.getText().toString().trim();
                    if (!RegexTool.isEcobagNumber3(strEcobagNumber)) {
                        AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                    } else {
                        checkAllAndSave();
                    }
                }
                InputMethodManagerTool.getInstance(this).hideInputMethod(etSiteNum);
            }
        }
        // The key is still passed on, so normal Enter handling still runs.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 跳转到当前activity
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, EcobagRegisterScanActivity.class);
        context.startActivity(intent);
    }

    class SiteIDLockTextWatcher extends SimpleTextWatcher {

        private String old_SiteID = "";
        private String old_SiteName = "";
        private CompListBLL compListBLL = new CompListBLL();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit blanks the site name, which blocks saving until afterTextChanged finds the
            // site again.
            tvSiteName.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            String siteNum = etSiteNum.getText().toString().trim();
            // Only an exact six-character ID is looked up; any other length leaves the name blank.
            if (siteNum.length() == 6) {
                // The user's own site is rejected as the destination.
                if (siteNum.equals(Common.loginUser.getSiteID())) {
                    etSiteNum.requestFocus();
                    etSiteNum.selectAll();
                    errorSoundNoVibrage();
                    CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
                } else if (!IsLockedMsg) {
                    //查询网点简称
                    CompyDBModel comp = compListBLL.findCompanyById(siteNum);
                    if (comp != null) {
                        old_SiteID = siteNum;
                        old_SiteName = comp.getSiteName();
                        tvSiteName.setText(comp.getSiteName());
                        ListenerTool.focusVoice(context, etEcobagNumber, true);
                        // The first valid site locks the entry; later changes go through
                        // onSiteIDChanged.
                        IsLockedMsg = true;
                        CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_locked);
                    } else {
                        etSiteNum.requestFocus();
                        etSiteNum.selectAll();
                        ListenerTool.focusVoice(context, etSiteNum, false);
                    }
                } else if (!old_SiteID.equals(siteNum)) {
                    onSiteIDChanged(siteNum);
                } else {//均一致
                    tvSiteName.setText(old_SiteName);
                    ListenerTool.focusVoice(context, etEcobagNumber, true);
                }
            }
        }

        private void onSiteIDChanged(final String siteID) {
            errorSoundNoVibrage();
            CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {

                        // The site is looked up again on confirmation; if it is not found, the
                        // previous lock values are kept.
                        CompyDBModel comp = compListBLL.findCompanyById(siteID);
                        if (comp != null) {
                            old_SiteID = siteID;
                            old_SiteName = comp.getSiteName();
                            tvSiteName.setText(comp.getSiteName());
                            tvSiteName.invalidate();
                            ListenerTool.focusNoVoice(context, etEcobagNumber);
                            IsLockedMsg = true;
                        } else {
                            etSiteNum.requestFocus();
                            etSiteNum.selectAll();
                            ListenerTool.focusVoice(context, etSiteNum, false);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Restoring the old ID re-enters the watcher, which clears the name and
                        // then restores it because the ID matches old_SiteID; the next line sets
                        // it again explicitly.
                        etSiteNum.setText(old_SiteID);
                        tvSiteName.setText(old_SiteName);
                        dialog.dismiss();
                    }
                }
            });
        }

    }
}
