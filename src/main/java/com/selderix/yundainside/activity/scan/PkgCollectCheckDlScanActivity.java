/*
 * Drives a scanning screen that puts waybills into a big package bound for a destination site,
 * checks each waybill, and writes one record per accepted scan to the local scan store. Input
 * comes from the scanner through onScanned, or from Enter in the focused field through
 * dispatchKeyEvent, and both lead into checkBigPackageNo, checkStation and add. add validates the
 * form, then hands off through vary, interceptBillNum and onlineCheck. Asynchronous answers come
 * back in onEventRunEnd, which ends in onSaveScanData or onSaveScanData1. Text watchers and
 * checkbox handlers share flag fields (islock, isLockPkgSite, lockStatid, packBatch, barStatid)
 * that decide whether a site change needs confirmation, so the order in which fields are set
 * matters.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.activity.team.TeamManagerScanActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_pkg_collect_check_dl_scan)
public class PkgCollectCheckDlScanActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * After each save only this field is cleared. Package, site and section stay filled, and the
     * ecobag is cleared only when the package changes, so one package and destination serve many
     * waybill scans.
     */
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.etBigPckg)
    private EditText etBigPckg;
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;
    @ViewInject(R.id.sp_goodsType)
    private Spinner spGoodsType;
    /**
     * Team checkbox. It is only enabled while the section checkbox is checked, and add() refuses
     * to save while it is checked and teamDBModles is empty.
     */
    @ViewInject(R.id.cb_checkTeam)
    private CheckBox cbTeam;
    /**
     * 当前扫描票数
     */
    private int scanCount = 0;
    /**
     * 当前大包
     */
    private String currentBigPack = "";
    /**
     * 扫描本地缓存接口
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    /**
     * Destination site field. Its watcher acts only on text of exactly six characters. Both the
     * six characters cut from a 24-character big package label and scanned site codes fill it, so
     * they trigger the same checks.
     */
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    /**
     * When checked, onlineCheck sends each waybill to the route check before saving. Unchecking
     * asks for confirmation, and the cancel button checks it again.
     */
    @ViewInject(R.id.cb_checkOnline)
    private CheckBox cbCheckOnline;
    /**
     * 从大包号中截取的批次
     */
    private String packBatch = "";
    /**
     * 上一次的大包批次，取消更改大包时恢复
     */
    private String oldPackBatch = "";
    /**
     * 上次扫描的目的站点id
     */
    private String oldStationStr = "";
    /**
     * 是否锁定集包站点的界面变量
     */
    private boolean isLockPkgSite = false;
    /**
     * 站点变化时是否需要校验站点锁定
     */
    private boolean islock = true;
    /**
     * 当前订单号的站点id
     */
    private String barStatid = "";
    /**
     * 是否锁住站点信息
     */
    private boolean lockStatid = false;

    /**
     * Sets UDF_05 to "Y1" while checked and back to empty when cleared; every saved record carries
     * that value.
     */
    @ViewInject(R.id.cb_wrongReturn)
    private CheckBox cbWrongReturn;
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;
    /**
     * Controls whether the section field is editable and whether onScanned routes section-number
     * scans to it.
     */
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    /**
     * Site record found by the last stationIdIsExist call. Each call resets it to null first, so
     * it only holds a site right after a call that returned true.
     */
    private CompyDBModel entity = null;
    @ViewInject(R.id.scroll)
    private ScrollView scroll;
    @ViewInject(R.id.btnTeam)
    private Button btnTeam;
    @ViewInject(R.id.ll_visible)
    private LinearLayout llVisible;

    /**
     * 历史成功保存的片区号
     */
    private String oldSelectionNumber = "";
    /**
     * 错发退回标记
     */
    private String UDF_05 = "";
    /**
     * 校验结果原因码
     */
    private String CMT_ID = "";
    @ViewInject(R.id.tvTeam)
    private TextView tvTeam;

    private int packageNumber = 0;
    /**
     * Work type code passed to the team list lookup and to TeamManagerScanActivity.
     */
    private String worktypeCode = "3";
    /**
     * Stored as the WORKPOS of every saved record.
     */
    private String UDF_01 = "DLB";

    /**
     * Fixes CurrentScanType before any scan arrives, since it keys every local store lookup,
     * insert and delete on this screen. It also registers this activity for the three async
     * results it handles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.concentrate5, Common.loginUser.getUserName()));
        CurrentScanType = ScanType.CollectPackageDlScan;
        onInitEventEndListener();
    }

    /**
     * Reloads the team list each time the screen comes back to the foreground, for example when
     * TeamManagerScanActivity, opened from addTeam, closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getTeamList();
    }

    /**
     * Refreshes the team list for the section number now in the field, with this screen's work
     * type; an empty section is passed as it is.
     */
    public void getTeamList() {
        getTeamList(etSectionNumber.getText().toString().trim(), "", worktypeCode);
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        ListenerTool.focusNoVoice(context, etSectionNumber);
        teamTable = new TmsTeamTable();
        etSiteNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String siteid = etSiteNum.getText().toString().trim();
                // Any length other than six only clears the shown site name; no lookup runs for
                // partial input.
                if (siteid.length() != 6) {
                    tvSiteName.setText("");
                } else {
                    // With islock true the path may prompt before a locked site changes. With
                    // islock false the prompt is skipped only while isLockPkgSite is set, meaning
                    // a 24-character 94/99 label filled the site; otherwise checkStation still
                    // runs.
                    if (islock) {
                        checkStation(siteid);
                    } else {
                        if (isLockPkgSite) {
                            setStationId();
                        } else {
                            checkStation(siteid);
                        }
                    }
                }
            }
        });
        etBillNum.addTextChangedListener(new TextWatcher() {//运单号
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the waybill, including clearing it after a save, drops the batch,
                // waybill type and parcel site taken from the previous code, so the next number
                // never reuses them.
                scanBatchNew = "";
                expYD = "";
                barStatid = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etBigPckg.addTextChangedListener(new TextWatcher() {//大包号
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared on every edit. checkBigPackageNo sets it again only after its own
                // setText, which is why that order has to stay.
                packBatch = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new package unlocks the site field. checkBigPackageNo locks it again
                // afterwards when the label is a 24-character 94/99 one.
                etSiteNum.setEnabled(true);
                isLockPkgSite = false;
                // Nothing is cleared for the first package, while currentBigPack is still empty.
                if (!currentBigPack.equals("")) { //当大包号发生变化时，清空生态袋号
                    etEcobagNumber.setText("");
                }
            }
        });
        etSectionNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String selectionNum = etSectionNumber.getText().toString().trim();
                // The team list is refreshed on every edit, but the section change itself is
                // handled only at exactly two characters. One-character sections are handled by
                // onScanned and the Enter key instead.
                getTeamList();
                if (selectionNum.length() == 2) {
                    selection(selectionNum);
                }

            }
        });
        // On ACTION_DOWN the surrounding ScrollView is told not to intercept, so the list can
        // scroll inside it. The request is released only on ACTION_CANCEL. Returning false lets
        // the list handle the touch as usual.
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int Action = event.getAction();
                switch (Action) {
                    case MotionEvent.ACTION_DOWN: {
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            }
        });
        scroll.smoothScrollBy(0, 0);
        // All four checkboxes share onCheckedChanged, which tells them apart by view id.
        cbCheckOnline.setOnCheckedChangeListener(this);
        cbCheckSection.setOnCheckedChangeListener(this);
        cbWrongReturn.setOnCheckedChangeListener(this);
        cbTeam.setOnCheckedChangeListener(this);
        llVisible.setVisibility(View.VISIBLE);
        // These helpers are assigned here, before any scan can reach the interception flow.
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll = new InterceptFourPoneBll();
    }

    /**
     * 初始化标题栏
     */
    private void onInitTitlesListView() {
        // Column order must match the values passed to CommonBindColumn in the save methods:
        // waybill, big package, ecobag. onDeleteData reads the waybill from index 0.
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 150, 0.0f));
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_), 0, 1.0f));
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 0, 1.0f));
        tlv.setTitles(titles);
    }

    /**
     * 给异步事件绑定监听器
     */
    private void onInitEventEndListener() {
        // These registrations route the route check, interception and team bind results to
        // onEventRunEnd.
        addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Pkgcoll_NewCheck, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
    }


    /**
     * Compares the new section with oldSelectionNumber through selectionNumChange. On a change,
     * the new value becomes the stored one and the team binding is released. On refusal, the field
     * is put back to the stored value.
     */
    private void selection(final String selectionNum) {
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNum;
                sendTeamUnbindData();
            }

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_checkOnline://在线校验
                // Only unchecking prompts. The negative button checks the box again, which fires
                // this handler with isChecked true and does nothing more.
                if (!isChecked) {
                    CommonDialog.getDefault(context, getString(R.string.tips_cancelPkgCheck), new DialogInterface
                            .OnClickListener
                            () {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                cbCheckOnline.setChecked(true);
                            }
                        }
                    });
                }
                break;
            case R.id.cb_checkSection:
                if (isChecked) {
                    etSectionNumber.setEnabled(true);
                    cbTeam.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    // Unchecking while the team box is checked asks first. On confirm the team box
                    // is cleared, which re-enters this handler for cb_checkTeam; the section box
                    // is already unchecked there, so it disables the team button and unbinds
                    // without a second prompt.
                    if (cbTeam.isChecked()) {
                        CommonDialog.getDefault(context, "是否取消勾选", new DialogInterface
                                .OnClickListener
                                () {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    etSectionNumber.setEnabled(false);
                                    etSectionNumber.setFocusableInTouchMode(false);
                                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable
                                            .shape_disable_edittext_bg));
                                    // Clearing the text fires the section watcher, which refreshes
                                    // the team list; at length 0 no selection runs.
                                    etSectionNumber.setText("");
                                    oldSelectionNumber = "";
                                    cbTeam.setChecked(false);
                                    cbTeam.setEnabled(false);
                                    ListenerTool.focusNoVoice(context, etEcobagNumber);
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    // Checking the box again runs the isChecked branch above,
                                    // which enables the section field and team box again.
                                    cbCheckSection.setChecked(true);
                                }
                            }
                        });
                    } else {
                        etSectionNumber.setEnabled(false);
                        etSectionNumber.setFocusableInTouchMode(false);
                        etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                        etSectionNumber.setText("");
                        oldSelectionNumber = "";
                        ListenerTool.focusNoVoice(context, etEcobagNumber);
                    }
                }
                break;
            case R.id.cb_wrongReturn:
                if (isChecked) {
                    UDF_05 = "Y1";
                } else {
                    UDF_05 = "";
                }
                break;
            case R.id.cb_checkTeam:
                // Unchecking while sections are on asks first. Otherwise the team button is
                // disabled and the binding released at once.
                if (isChecked) {
                    btnTeam.setEnabled(true);
                } else {
                    if (cbCheckSection.isChecked()) {
                        CommonDialog.getDefault(context, "是否取消勾选?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    btnTeam.setEnabled(false);
                                    sendTeamUnbindData();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    cbTeam.setChecked(true);
                                }
                            }
                        });
                    } else {
                        btnTeam.setEnabled(false);
                        sendTeamUnbindData();
                    }
                }
                break;
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // Closes the progress dialog for every event, then handles only successful ones; failed
        // events go straight to the base handler.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_Pkgcoll_NewCheck) {//接口返回校验结果
                    checkResult(event);
            } else if (event.getEventCode() == YunDaEventCode.Http_Ljjssjy2) {
                    //拦截校验
                    CjtResponseModle basebody11 = (CjtResponseModle) event.getReturnParamAtIndex(0);
                    // Any answer other than st "ok" with result "0" is shown as a message and
                    // falls through to onlineCheck, so a failed interception call does not stop
                    // the scan.
                    if (basebody11 != null && basebody11.getSt().equals("ok")) {
                        if (basebody11.getResult().equals("0")) {
                            //表示返回成功
                            getCJTresultSuccess(basebody11, new InterceptResult() {
                                @Override
                                public void isInterceptResult(String msgType) {
                                    Msg_Type = msgType;
                                    onSaveScanData();
                                }

                                @Override
                                public void noInterceptResult(String msgType) {
                                    Msg_Type = "";
                                    onlineCheck();
                                }
                            });
                        } else {
                            AndroidCommonUtil.showMessage(getErrDetial("" + basebody11.getDetail()), context);
                            onlineCheck();
                        }
                    } else {
                        AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                        onlineCheck();
                    }
            } else if (event.getEventCode() == YunDaEventCode.Http_TeamBind) {
                    // Index 1 carries the bind type and index 2 a status code. With status 2 the
                    // method returns before the team list refresh and before super.onEventRunEnd.
                    int type = (int) event.getReturnParamAtIndex(1);
                    int statusCode = (int) event.getReturnParamAtIndex(2);
                    if (statusCode == 2) {
                        return;
                    }
                    getTeamList();
                    // Only type 1 announces an unbind; other types refresh silently.
                    if (type == 1) {
                        AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
                    }
            }
        }
        super.onEventRunEnd(event);
    }

    /**
     * 根据接口返回的结果判断运单号是否可集包
     *
     * @param event 接口返回的结果
     */
    public void checkResult(Event event) {
        // Every branch either saves or, for status "0" and a wrong route, asks first. CMT_ID is
        // set before saving so the reason code is stored in the record.
        BaseResponseModel basebody = (BaseResponseModel) event.getReturnParamAtIndex(0);
        if (basebody != null && "ok".equals(basebody.getSt())) {
            List<ArrayList<String>> vWclist = basebody.getvWclist();
            if (vWclist == null || vWclist.size() == 0) {//返回数据为空，按校验超时保存
                CMT_ID = "6";
                AndroidCommonUtil.showMessageVoice("校验超时", context, false);
                onSaveScanData1();
                return;
            }
            // Row 0 column 0 holds the status and row 1 column 0 a second value, so statuses "0"
            // and "1" need at least two rows. Trace: [["1"],["1"]] saves with reason "3",
            // [["1"],["2"]] asks with reason "4", [["3"]] saves with "5", and any other status
            // saves with "6".
            String statmentRslt = vWclist.get(0).get(0);
            if (statmentRslt.equals("0")) {//返回0为普通件
                CMT_ID = vWclist.get(1).get(0);//取出原因码
                errorSoundNoVibrage();
                CommonDialog.getDefaultFocus(context, true, "此件为普通件，请按照正常集包方案集包!", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {//继续保存
                            // Continuing saves through onSaveScanData, which plays the scan sound,
                            // not through onSaveScanData1.
                            onSaveScanData();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {//取消
                            etBillNum.setText("");
                            ListenerTool.focusNoVoice(context, etBillNum);
                        }
                    }
                });
            } else if (statmentRslt.equals("1")) {
                String rFlag = vWclist.get(1).get(0);
                if (rFlag.equals("1")) {//1为正常集包
                    CMT_ID = "3";
                    onSaveScanData1();
                } else {//其他为集包站点错误
                    CMT_ID = "4";
                    saveDataAfterCheck(R.string.check_route_is_correct);
                }
            } else if (statmentRslt.equals("3")) {
                CMT_ID = "5";
                onSaveScanData1();
            } else {//返回其他状态按校验超时保存
                CMT_ID = "6";
                AndroidCommonUtil.showMessageVoice("校验超时", context, false);
                onSaveScanData1();
            }
        } else {
            //加载数据有问题
            CMT_ID = "6";
            AndroidCommonUtil.showMessageVoice("校验超时", context, false);
            onSaveScanData1();
        }
    }


    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnTeam, R.id.btnBack})
    public void onClick(View v) {
        // Buttons are wired through xUtils @OnClick and matched here by view reference.
        if (v == btnAdd) {//添加
            add();
        } else if (v == btnDelete) {//删除
            onDeleteData();
        } else if (v == btnTeam) {
            addTeam();
        } else if (v == btnBack) {//返回
            backPressDialog();
        }
    }

    /**
     * Requires a valid section number. The team manager opens for it with this screen's scan type
     * and work type, and onResume reloads the teams when it closes.
     */
    public void addTeam() {
        String selection = etSectionNumber.getText().toString().trim();
        if (!RegexTool.isSectionNum(selection)) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
        } else {
            TeamManagerScanActivity.launch(context, CurrentScanType, worktypeCode, selection, "", "");
        }
    }

    @Override
    public void onScanned(String barcode) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(barcode)) {
            etSectionNumber.setText(barcode);
            // Setting a two-character section fires the section watcher, which calls selection. A
            // one-character section never passes that watcher's length check, so it is handled
            // here.
            if (barcode.length() == 1) {
                selection(barcode);
            }
        } else if (RegexTool.isEcobagNumber2(barcode)) {//生态袋号
            etEcobagNumber.setText(barcode);
            ListenerTool.focusVoice(this, etBigPckg, true);
        } else if (RegexTool.IsValidBigPkgLabel2(barcode)) {//大包
            Tool.setVibrate(context);
            // islock true makes the site watcher run checkStation when the package fills a
            // six-character site.
            islock = true;
            checkBigPackageNo(barcode);
        } else if (RegexTool.IsValidSiteID(barcode) || RegexTool.IsValidSiteID2(barcode)) {//站点
            Tool.setVibrate(context);
            // A site code longer than six characters that starts with J loses the J; for example,
            // J followed by six characters becomes those six.
            if (barcode.length() > 6 && barcode.startsWith("J")) {
                barcode = barcode.substring(1);
            }
            islock = true;
            if (isLockPkgSite) {
                // While a 24-character 94/99 label holds the site, scanned sites are refused; the
                // package has to change first.
                AndroidCommonUtil.showMessageVoice("该站点已锁定，不允许变更", context, false);
            } else {
                etSiteNum.setText(barcode);
            }
        } else if (RegexTool.IsValidWaybill_Exclude_Nine(barcode)) {
            Tool.setVibrate(context);
            // Cleared first so that a code of another length cannot keep the previous parcel's
            // site.
            barStatid = "";
            initExpYDandBatch(etBillNum, barcode);
            //24位运单号中截取快件站点
            if (barcode.replaceFirst("YD", "").length() == 24) {
                // Applies to a code that is 24 characters once a first "YD" is removed. Characters
                // 17..22 of that 24-character code are kept as the parcel's own site, and add() warns
                // when it differs from the entered destination. It is assigned after
                // initExpYDandBatch; the waybill watcher clears it on any text change.
                barStatid = barcode.replaceFirst("YD", "").substring(17, 23);
            }
            // A waybill scan commits at once: add() stores it with the package and site now on
            // screen.
            add();
        } else {
            errorSoundValid();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and stops: group,
     * section (if enabled), ecobag format (if filled), team list (if enabled), package present and
     * valid, site present and known, then onCheckBillNumNew and the waybill format.
     * stationIdIsExist also refreshes entity.
     */
    public void add() {
        cjtDialogdismiss();
        final String siteNum = etSiteNum.getText().toString().trim();//站点
        final String billNumStr = etBillNum.getText().toString().trim();//运单号
        String bigPackNum = etBigPckg.getText().toString().trim();//大包号
        String selectionNum = etSectionNumber.getText().toString().trim();
        final String ecobagNum = etEcobagNumber.getText().toString().trim();
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);
        } else if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(selectionNum)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的片区编码", context, false);
        } else if (!TextUtils.isEmpty(ecobagNum) && !RegexTool.isEcobagNumber2(ecobagNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
        } else if (cbTeam.isChecked() && teamDBModles.size() == 0) {
            AndroidCommonUtil.showMessageVoice(getString(R.string.team_messageNull), context, false);
        } else if (TextUtils.isEmpty(bigPackNum)) {
            AndroidCommonUtil.showMessageVoice("大包号不能为空", context, false);
        } else if (!RegexTool.IsValidBigPkgLabel2(bigPackNum)) {
            AndroidCommonUtil.showMessageVoice("非法大包号！大包号规则：900开头或93、94、99开头的纯数字", context,
                    false);
        } else if (TextUtils.isEmpty(siteNum)) {//验证目的站点
            AndroidCommonUtil.showMessageVoice("站点不能为空", context, false);
        } else if (!stationIdIsExist()) {//站点不存在
            AndroidCommonUtil.showMessageVoice("站点不正确", context, false);
        } else if (onCheckBillNumNew(billNumStr)) {
            if (!RegexTool.IsValidWaybill_Exclude_Nine(billNumStr)) {
                AndroidCommonUtil.showMessageVoice("运单号格式不正确", context, false);
            } else {
                // barStatid is set only for scanned 24-character waybills, so typed waybills and
                // other lengths skip this comparison.
                if (!"".equals(barStatid) && !barStatid.equals(etSiteNum.getText().toString().trim())) {
                    //与目的地不相同
                    errorSoundNoVibrage();
                    CommonDialog.getDefault(this, "此快件集包目的地与实际目的地不一致，是否继续？", new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The duplicate check runs on handler 20 ms after the dialog
                                // button, not inside the click callback.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A waybill already stored under this scan type is not
                                        // saved again; onCheckBillIsScanned only offers to delete
                                        // it.
                                        if (scanDataBLL.isScanned(CurrentScanType, billNumStr)) {
                                            onCheckBillIsScanned(billNumStr);
                                        } else {
                                            vary();
                                        }
                                    }
                                }, 20);

                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                etBillNum.setText("");
                                etBillNum.requestFocus();
                                return;
                            }
                        }
                    });
                } else {
                    if (scanDataBLL.isScanned(CurrentScanType, billNumStr)) {
                        onCheckBillIsScanned(billNumStr);
                    } else {
                        vary();
                    }
                }
            }
        }
    }

    /**
     * 检查当前大包票数后进行拦截校验
     */
    public void vary() {
        // Reason code and message type are reset so values from the previous waybill are not
        // stored with this one.
        Msg_Type = "";
        CMT_ID = "";
        int count = scanDataBLL.selectCountByPackageNo(etBigPckg.getText().toString().trim());
        // Warns at 200 and at every 50 after that, so 200, 250 and 300 prompt while 201 to 249 do
        // not. The count covers stored records for this package, not the current waybill.
        if (count >= 200 && count % 50 == 0) {
            MySoundUtil.getMySound(this).playfault();
            CommonDialog.getDefault(this, "当前大包集包已超出" + count + "票，是否继续?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed task reads the waybill from the field again when it
                                // runs.
                                interceptBillNum(etBillNum.getText().toString().trim());
                            }
                        }, 10);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        etBillNum.setText("");
                        return;
                    }
                }
            });
        } else {
            interceptBillNum(etBillNum.getText().toString().trim());
        }
    }

    public void interceptBillNum(final String billNumStr) {
        Msg_Type = "";
        ListenerTool.focusNoVoice1(tvCount);
        // interceptResult decides the path: save at once with the returned message type, or
        // continue to onlineCheck with an empty one.
        interceptResult(billNumStr, new InterceptResult() {
            @Override
            public void isInterceptResult(String msgType) {
                //拦截接口返回Tips，直接保存数据到本地
                Msg_Type = msgType;
                onSaveScanData();
            }

            @Override
            public void noInterceptResult(String msgType) {
                //拦截接口无返回Tips，走路由校验接口
                Msg_Type = "";
                onlineCheck();
            }
        });

    }

    private void onlineCheck() {
        // The route check is asynchronous. The request carries waybill, site and 1, and
        // checkResult handles the answer through onEventRunEnd. When unchecked, the record is
        // saved at once with the reason code left empty by vary.
        if (cbCheckOnline.isChecked()) {//勾选时进行在线路由校验
            playScanSound();
            pushEventWithProgess(YunDaEventCode.Http_Pkgcoll_NewCheck, R.string.Menu_PkgCollect_Checkonline_DownloadTips,
                    etBillNum.getText().toString().trim(), etSiteNum.getText().toString().trim(), 1);
        } else {//未勾选直接保存在本地
            onSaveScanData();
        }
    }


    private void checkBigPackageNo(final String bigNumber) {
        // The change prompt appears only when the reminder setting is 0, a site is locked, and
        // currentBigPack does not begin with the first 13 characters of the scan. bigNumber must
        // be at least 13 characters or substring throws.
        if (AppHelper.getPkgremindStatus() == 0 && !currentBigPack.startsWith(bigNumber.substring(0, 13)) &&
                lockStatid) {
            errorSoundValid();
            CommonDialog.getDefault(context, "大包信息已锁定,是否更改", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // setText fires the package watcher first, which clears packBatch and
                        // unlocks the site, so the lock flag and batch have to be assigned after
                        // it.
                        etBigPckg.setText(bigNumber);
                        currentBigPack = etBigPckg.getText().toString();
                        String tripCode = bigNumber.substring(0, 2);
                        // Only 24-character labels starting with 94 or 99 lock the site to the
                        // value inside the label. Every other label goes through
                        // setBigPackageNumber, which looks for a site already stored for that
                        // package.
                        if (bigNumber.length() == 24 && (tripCode.equals("94") || tripCode.equals("99"))) {
                            isLockPkgSite = true;
                            etSiteNum.setEnabled(false);
                        } else {
                            isLockPkgSite = false;
                            setBigPackageNumber();
                            etSiteNum.setEnabled(true);
                        }
                        if (bigNumber.length() == 18 || bigNumber.length() == 24) {
                            // Lengths 18 and 24 give a batch of "|" plus the four characters at
                            // index 13 to 16, five characters in all. Other lengths keep the empty
                            // value the watcher left.
                            packBatch = "|" + bigNumber.substring(13, 17);
                        }
                        // Kept so that a later cancelled change can restore it.
                        oldPackBatch = packBatch;
                        if (bigNumber.length() == 24) {//24位大包号自动填入站点
                            // lockStatid is cleared before the site is filled, so checkStation
                            // does not ask to confirm a site that comes from the label itself. The
                            // site is characters 17 to 22 of the label.
                            lockStatid = false;
                            String siteid = bigNumber.substring(17, 23);
                            etSiteNum.setText(siteid);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Restores the previous package and site. Setting the package text clears
                        // packBatch through the watcher, hence the assignment afterwards.
                        etBigPckg.setText(currentBigPack);
                        etSiteNum.setText(oldStationStr);
                        packBatch = oldPackBatch;
                    }
                }
            });
        } else {
            // Same steps as the confirmed change above, used when no prompt is needed.
            etBigPckg.setText(bigNumber);
            currentBigPack = etBigPckg.getText().toString();
            String tripCode = bigNumber.substring(0, 2);
            if (bigNumber.length() == 24 && (tripCode.equals("94") || tripCode.equals("99"))) {
                isLockPkgSite = true;
                etSiteNum.setEnabled(false);
            } else {
                isLockPkgSite = false;
                setBigPackageNumber();
                etSiteNum.setEnabled(true);
            }
            if (bigNumber.length() == 18 || bigNumber.length() == 24) {
                packBatch = "|" + bigNumber.substring(13, 17);
            }
            oldPackBatch = packBatch;
            if (bigNumber.length() == 24) {//24位大包号自动填入站点
                lockStatid = false;
                String siteid = bigNumber.substring(17, 23);
                etSiteNum.setText(siteid);
            }
        }
    }

    /**
     * Takes the site from records already stored for this package, so later scans into an existing
     * package reuse its site. A found site sets islock false. An empty result sets islock true and
     * moves focus to the site field. lockStatid is cleared before setText so the check that
     * follows does not prompt.
     */
    private void setBigPackageNumber() {
        String stationId = scanDataBLL.getSiteIDByPkgNo(CurrentScanType, etBigPckg.getText()
                .toString());
        if (!"".equals(stationId)) {
            islock = false;
        } else {
            islock = true;
            ListenerTool.focusVoice(context, etSiteNum, true);
        }
        lockStatid = false;
        etSiteNum.setText(stationId);
    }

    /**
     * 检查站点是否正确
     */
    private void checkStation(final String stationCode) {
        // Asks only when a site was confirmed before and the new code differs from it; the same
        // code, or no earlier confirmation, goes straight to setStationId.
        if (lockStatid && !oldStationStr.equals(stationCode)) {
            ListenerTool.focusVoice(this, etBillNum, false);
            CommonDialog.getDefault(context, "站点信息已锁定,是否更改", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        setStationId();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Putting the old text back fires the site watcher again with a code equal
                        // to oldStationStr, so it does not prompt again.
                        etSiteNum.setText(oldStationStr);
                    }
                }
            });
        } else {
            setStationId();
        }
    }

    /**
     * 设置站点id
     */
    private boolean setStationId() {
        // A site cannot be confirmed without a package. On success the name is shown, the site is
        // kept in oldStationStr and lockStatid is set, so any later, different site needs
        // confirmation.
        if ("".equals(etBigPckg.getText().toString())) {
            AndroidCommonUtil.showMessageVoice("请扫描或者输入大包号",
                    this, false);
            ListenerTool.focusNoVoice(this, etBigPckg);
            return false;
        } else {
            if (stationIdIsExist() && entity != null) {
                tvSiteName.setText(entity.getSiteName());
                ListenerTool.focusVoice(this, etBillNum, true);
                oldStationStr = entity.getSiteID();
                lockStatid = true;
                return true;
            } else {
                tvSiteName.setText("");
                ListenerTool.focusVoice(this, etSiteNum, false);
                return false;
            }
        }
    }


    /**
     * 校验路由校验完保存数据
     */
    public void saveDataAfterCheck(int promptResID) {
        // Used when the route check reports a wrong site. Saving needs the positive button and
        // keeps the reason code already set; the negative button clears the waybill.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, promptResID, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {//继续保存
                    onSaveScanData();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {//取消
                    etBillNum.setText("");
                    ListenerTool.focusNoVoice(context, etBillNum);
                }
            }
        });
    }

    @Override
    public void onSaveScanData() {
        // The on-screen list is capped by the autoUploadNumber setting, default 30: with 30 rows
        // shown the last row is removed before the new one is added.
        int autoUploadMinNumer = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadMinNumer) {
            tlv.remove(tlv.getCount() - 1);
        }
        String bigPckg = etBigPckg.getText().toString().trim();
        String siteId = etSiteNum.getText().toString().trim();
        String BillNum = etBillNum.getText().toString().trim();
        String selectionNum = etSectionNumber.getText().toString().trim();
        String ecobagNum = etEcobagNumber.getText().toString().trim();
        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
        scanDataDbModel.setProdType(expYD);//运单类型
        scanDataDbModel.setPackageNo(bigPckg);//大包号
        scanDataDbModel.setNextSiteID(siteId);//站点
        scanDataDbModel.setScanHawb(BillNum);//运单号
        // The batch is scanBatchNew followed by packBatch, for example an empty waybill batch plus
        // "|" and four package characters.
        scanDataDbModel.setScanBatch(scanBatchNew + packBatch);//批次
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataDbModel.setMessageType(Msg_Type);
        scanDataDbModel.setUdf_04(selectionNum);
        scanDataDbModel.setReasonCode(CMT_ID);
        scanDataDbModel.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));
        scanDataDbModel.setSubScanHawb(ecobagNum);
        scanDataDbModel.setWORKPOS(UDF_01);
        scanDataDbModel.setUdf_05(UDF_05);
        // Count and list change only when the insert succeeds; a failed insert leaves the waybill
        // in the field.
        if (scanDataBLL.insert(scanDataDbModel)) {//本地数据库保存成功
            // This is the only difference from onSaveScanData1: this path plays the scan sound and
            // vibrates, while onSaveScanData1 only vibrates.
            playScanSoundAndVibrage(BillNum);
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(BillNum, bigPckg, ecobagNum));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * 校验数据后保存
     */
    public void onSaveScanData1() {
        // Builds the same record as onSaveScanData. It is called after the route check answers or
        // is treated as timed out.
        int autoUploadMinNumer = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= autoUploadMinNumer) {
            tlv.remove(tlv.getCount() - 1);
        }
        String bigPckg = etBigPckg.getText().toString().trim();
        String siteId = etSiteNum.getText().toString().trim();
        String BillNum = etBillNum.getText().toString().trim();
        String selectionNum = etSectionNumber.getText().toString().trim();
        String ecobagNum = etEcobagNumber.getText().toString().trim();
        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
        scanDataDbModel.setScanUser(Common.loginUser.getUserID());
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
        scanDataDbModel.setProdType(expYD);//运单类型
        scanDataDbModel.setPackageNo(bigPckg);//大包号
        scanDataDbModel.setNextSiteID(siteId);//站点
        scanDataDbModel.setScanHawb(BillNum);//运单号
        scanDataDbModel.setScanBatch(scanBatchNew + packBatch);//批次
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
        scanDataDbModel.setMessageType(Msg_Type);
        scanDataDbModel.setUdf_04(selectionNum);
        scanDataDbModel.setReasonCode(CMT_ID);
        scanDataDbModel.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));
        scanDataDbModel.setSubScanHawb(ecobagNum);
        scanDataDbModel.setWORKPOS(UDF_01);
        scanDataDbModel.setUdf_05(UDF_05);
        if (scanDataBLL.insert(scanDataDbModel)) {//本地数据库保存成功
            Tool.setVibrate(context);
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(BillNum, bigPckg, ecobagNum));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        // Clearing the waybill fires its watcher, which also drops scanBatchNew, expYD and
        // barStatid before the next scan.
        ListenerTool.focusNoVoice(context, etBillNum);
        etBillNum.setText("");
    }

    @Override
    public void onDeleteData() {
        // A row has to be selected, and -1 means none. The waybill is read from column 0 and
        // removed from the store first, then from the list, and scanCount drops by one.
        final int position = tlv.getChoicePostion();
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        } else {
            final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {//删除提示
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (scanDataBLL.delete(CurrentScanType, hawb)) {//删除运单
                            if (position != -1) {
                                tlv.remove(position);//删除编辑控件中的运单
                            }
                            tvCount.setText(String.valueOf(--scanCount));//修改扫描次数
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

    /**
     * 单号已在本地保存过时提示是否删除
     */
    private void onCheckBillIsScanned(final String barCode) {
        // The positive button deletes the stored record rather than saving again. scanCount drops
        // only if the waybill was found in the list, since tlv.remove returns -1 otherwise, but
        // the success message shows either way.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, barCode)) {
                        if (tlv.remove(barCode, 0) != -1) {
                            tvCount.setText("" + (--scanCount));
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

    /**
     * 校验大包号合法性
     */
    private boolean onCheckBigPackage(String bigPack) {
        // Empty and badly formed labels are both rejected with the same message.
        if (TextUtils.isEmpty(bigPack) || !RegexTool.IsValidBigPkgLabel2(bigPack)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的大包号！", context, false);
            return false;
        }
        return true;
    }

    public boolean stationIdIsExist() {
        // The login user's own site is rejected as a destination, and focus and selection go back
        // to the site field. Otherwise the site is looked up in the company list, and the result
        // is kept in entity for setStationId.
        entity = null;
        String siteId = etSiteNum.getText().toString().trim();
        if (Common.loginUser.getSiteID().equals(siteId)) {
            etSiteNum.requestFocus();
            etSiteNum.selectAll();
            ListenerTool.focusNoVoice(context, etSiteNum);
            CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
            return false;
        }
        entity = new CompListBLL().findCompanyById(siteId);
        return entity == null ? false : true;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter acts only on key down and only for the focused field, moving focus on from section
        // to ecobag to big package. The event is always passed on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            if (etSectionNumber.isFocused()) {
                String selectionNO = etSectionNumber.getText().toString().trim();
                if (!RegexTool.isSectionNum(selectionNO)) {
                    AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                } else {
                    // As in onScanned, only one-character sections need an explicit selection
                    // call; two-character ones were handled by the watcher while typing.
                    if (selectionNO.length() == 1) {
                        selection(selectionNO);
                    }
                    ListenerTool.focusNoVoice(context, etEcobagNumber);
                }
            } else if (etEcobagNumber.isFocused()) {
                String maoCode = etEcobagNumber.getText().toString().trim();
                if (!TextUtils.isEmpty(maoCode) && !RegexTool.isEcobagNumber2(maoCode)) {
                    AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                } else {
                    ListenerTool.focusNoVoice(context, etBigPckg);
                }
            } else if (etBigPckg.isFocused()) {
                islock = true;
                String bigNumber = etBigPckg.getText().toString();
                if (onCheckBigPackage(bigNumber)) {
                    checkBigPackageNo(bigNumber);
                } else {
                    AndroidCommonUtil.showMessageVoice("大包号为空或格式不正确", this, false);
                    ListenerTool.focusNoVoice(this, etBigPckg);
                }
            } else if (etBillNum.isFocused()) {
                if (RegexTool.IsValidWaybill_Exclude_Nine("" + etBillNum.getText().toString().trim())) {
                    // With barStatid cleared, a typed waybill skips the destination comparison in
                    // add().
                    barStatid = "";
                    scanBatchNew = "";
                    add();
                } else {
                    AndroidCommonUtil.showMessageVoice("运单号为空或格式不正确", this, false);
                    ListenerTool.focusNoVoice(this, etBillNum);
                }
            } else if (etSiteNum.isFocused()) {
                checkStation(etSiteNum.getText().toString().trim());
            }
            InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            event.getAction();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts the screen from any Context; the intent carries no extras.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, PkgCollectCheckDlScanActivity.class));
    }
}
