/*
 * Drives package-collection scanning. The operator scans or types a section code, an eco-bag
 * number, a big-package label, a destination site and a waybill, and each accepted waybill is
 * stored as a local scan record tied to that package and site. onScanned and dispatchKeyEvent
 * route input to the matching field. add() validates the fields and checks site mismatch,
 * duplicates and package size, then vary(), interceptBillNum and onlineCheck either save at once
 * or send a server check whose reply reaches checkResult through onEventRunEnd. Shared fields such
 * as Msg_Type, CMT_ID, UDF_05, packBatch and scanBatchNew carry the current scan's state into
 * onSaveScanData or onSaveScanData1, which build the record. The flags islock, isLockPkgSite and
 * lockStatid decide whether a site change is checked directly or needs confirmation.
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

/**
 * xUtils sets the layout from ContentView and binds each ViewInject field below to the view with
 * the given id.
 */
@ContentView(R.layout.activity_pkg_collect_check_new_scanctivity)
public class PkgCollectCheckNewScanActivity extends BaseScanActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.etBigPckg)
    private EditText etBigPckg;
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    @ViewInject(R.id.scroll)
    private ScrollView scroll;

    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;

    @ViewInject(R.id.cb_checkTeam)
    private CheckBox cbTeam;
    @ViewInject(R.id.tvTeam)
    private TextView tvTeam;
    @ViewInject(R.id.btnTeam)
    private Button btnTeam;
    /**
     * When checked, onlineCheck sends each waybill to the server check; unchecking it opens a
     * confirmation whose negative button re-checks it.
     */
    @ViewInject(R.id.cb_checkOnline)
    private CheckBox cbCheckOnline;// 是否建包网上稽查
    /**
     * Its checked state is mirrored into UDF_05, which every saved record carries.
     */
    @ViewInject(R.id.cb_wrongReturn)
    private CheckBox cbWrongReturn;// 是否错分回检
    /**
     * The watcher refreshes the team list on every edit and runs selection once the text has two
     * characters; onScanned and the Enter key run it for one-character codes.
     */
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;// 业务员片区编码
    @ViewInject(R.id.sp_goodsType)
    private Spinner spGoodsType;// 货物类型
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;// 生态袋号码

    @ViewInject(R.id.ll_visible)
    private LinearLayout llVisible;

    /**
     * Checking it enables the section field and the team checkbox; unchecking it clears the
     * section and, after confirmation, the team choice as well.
     */
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    /**
     * Counts the records saved in this activity instance only: incremented on each successful
     * insert and decremented on each delete, then shown in tvCount.
     */
    private int scanCount = 0;
    // 记录当前扫描的大包号
    private String currentBigPack = "";
    /**
     * Local store of scan records, keyed here by CurrentScanType: insert, delete by waybill,
     * duplicate check, count per package and saved site per package.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Holds "|" plus characters 13 to 16 of a package label of length 18 or 24, else empty; it is
     * cleared on any package edit and appended to the waybill batch when saving.
     */
    private String packBatch = "";
    /**
     * Copy of packBatch kept so that declining a package change in checkBigPackageNo can restore
     * it.
     */
    private String oldPackBatch = "";

    /**
     * Site id last accepted by setStationId; checkStation compares against it and the negative
     * buttons restore it.
     */
    private String oldStationStr = "";
    // 包含94或99的大包扫描，站点锁定
    private boolean isLockPkgSite = false;

    /**
     * When true, any six-character site entry goes through checkStation. When false and the
     * package locks the site, the site watcher calls setStationId directly and skips the lock
     * prompt.
     */
    private boolean islock = true;
    // 运单条码中的目的站点
    private String barStatid = "";
    /**
     * Set true once setStationId accepts a site. checkStation then asks before switching to a
     * different site, and checkBigPackageNo may ask before switching package; loading a site from
     * a package clears it.
     */
    private boolean lockStatid = false;
    /**
     * Company row found by the last stationIdIsExist call, reset to null at the start of each
     * call; setStationId reads its name and site id.
     */
    private CompyDBModel entity = null;
    /**
     * Section code last accepted through selectionNumChange; it is passed as the previous value
     * and written back to the field when the change is declined.
     */
    private String oldSelectionNumber = "";
    /**
     * Holds "Y1" while the wrong-sort return checkbox is checked, otherwise empty.
     */
    private String UDF_05 = "";// 是否错分回检
    /**
     * Reason code "1" to "6" chosen by checkResult from the server check, reset in vary, and saved
     * as the record's reason code.
     */
    private String CMT_ID = "";// 选择原因
    private int packageNumber = 0;

    /**
     * Work type passed both to the team list query and to TeamManagerScanActivity.
     */
    private String worktypeCode = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs Common.loginUser to be set before this activity opens, since the title and every
        // saved record read from it.
        setTitle(getString(R.string.concentrate4, Common.loginUser.getUserName()));
        // Every scanDataBLL query, insert and delete in this activity uses this scan type as its
        // key.
        CurrentScanType = ScanType.CollectPackageNewScan;// 快件集包扫描
        // Subscribes to the three event codes that onEventRunEnd handles: team binding, the server
        // package check and the interception check.
        onInitEventEndListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads teams on each resume, so teams changed in TeamManagerScanActivity show when the
        // user returns.
        this.getTeamList();
    }

    public void getTeamList() {
        // Filters teams by the current section text and this screen's work type.
        getTeamList(etSectionNumber.getText().toString().trim(), "", worktypeCode);
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        ListenerTool.focusNoVoice(context, etSectionNumber);
        // teamTable comes from the base class and is created here before any team query uses it.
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
                String siteNum = etSiteNum.getText().toString().trim();
                // Only a six-character site is looked up; any other length just clears the shown
                // site name.
                if (siteNum.length() != 6) {
                    tvSiteName.setText("");
                } else {
                    // islock true sends the site through checkStation, which may ask before
                    // changing a locked site. With islock false, a package-locked site is accepted
                    // straight through setStationId.
                    if (islock) {
                        checkStation(siteNum);
                    } else {
                        if (isLockPkgSite) {
                            setStationId();
                        } else {
                            checkStation(siteNum);
                        }

                    }


                }
            }
        });
        // Any edit of the waybill clears scanBatchNew, expYD and barStatid, so values from the
        // previous waybill never reach the next record; code that fills them must run after the
        // text is written.
        etBillNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scanBatchNew = "";
                expYD = "";
                barStatid = "";

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A package edit clears packBatch, re-enables the site field and drops the site lock, so
        // checkBigPackageNo must set those values after it writes the package text.
        etBigPckg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                packBatch = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
                etSiteNum.setEnabled(true);
                isLockPkgSite = false;
                // The eco-bag number is cleared only after a package has once been set, so an
                // eco-bag scanned before the first package survives typing that package.
                if (!currentBigPack.equals("")) {
                    etEcobagNumber.setText("");
                }

            }
        });
        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sectionNum = etSectionNumber.getText().toString().trim();
                getTeamList();
                if (sectionNum.length() == 2) {
                    selection(sectionNum);
                }
            }
        });
        // On touch down the outer ScrollView is told not to intercept, so the list can scroll
        // inside it; only a cancel gives interception back. Returning false leaves the list's own
        // handling in place.
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下时请求外层ScrollView不拦截触摸事件
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        scroll.smoothScrollBy(0, 0);
        // All four checkboxes report to onCheckedChanged, which switches on the view id.
        cbCheckOnline.setOnCheckedChangeListener(this);
        cbCheckSection.setOnCheckedChangeListener(this);
        cbWrongReturn.setOnCheckedChangeListener(this);
        cbTeam.setOnCheckedChangeListener(this);
        llVisible.setVisibility(View.VISIBLE);
        // These helpers are base-class fields used by the interception checks that interceptResult
        // and getCJTresultSuccess run.
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll = new InterceptFourPoneBll();

    }

    /**
     * Column order matches CommonBindColumn(waybill, package, eco-bag) in the save methods; the
     * waybill column has a fixed width of 150 and the other two share the remaining space by
     * weight 1.
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 150, 0.0F));
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_), 0, 1.0F));
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 0, 1.0F));
        tlv.setTitles(titles);
    }

    private void onInitEventEndListener() {
        this.addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
        this.addAndManageOnEventEndListener(YunDaEventCode.Http_Pkgcoll_NewCheck, this);
        this.addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);

    }

    /**
     * selectionNumChange compares the new code with oldSelectionNumber. A declined change writes
     * the old code back, and an accepted one stores the new code and sends a team unbind.
     */
    private void selection(final String selectionNum) {
        this.selectionNumChange(selectionNum, this.oldSelectionNumber, new SelectinNumResult() {

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }

            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNum;
                sendTeamUnbindData();
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean b) {
        switch (v.getId()) {
            // 是否建包网上稽查
            case R.id.cb_checkOnline:
                // Only unchecking prompts. The negative button re-checks the box; the positive
                // button leaves online checking off.
                if (!b) {
                    CommonDialog.getDefault(context, getString(R.string.tips_cancelPkgCheck),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        cbCheckOnline.setChecked(true);
                                    }
                                }
                            });
                }
                break;

            // 是否错分回检
            case R.id.cb_wrongReturn:
                if (b) {
                    UDF_05 = "Y1";
                } else {
                    UDF_05 = "";
                }
                break;
            // 是否选择片区
            case R.id.cb_checkSection:
                if (b) {
                    etSectionNumber.setEnabled(true);
                    cbTeam.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    // With a team chosen the user must confirm. On confirm, unchecking cbTeam
                    // fires the team case with cbCheckSection already off, so that case disables
                    // btnTeam and sends a team unbind without a second dialog.
                    if (cbTeam.isChecked()) {
                        CommonDialog.getDefault(context, "是否取消勾选", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    etSectionNumber.setEnabled(false);
                                    etSectionNumber.setFocusableInTouchMode(false);
                                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                                    etSectionNumber.setText("");
                                    oldSelectionNumber = "";
                                    cbTeam.setChecked(false);
                                    cbTeam.setEnabled(false);
                                    ListenerTool.focusNoVoice(context, etEcobagNumber);
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    // Re-checking fires this case again with true, which
                                    // re-enables the section field and team checkbox.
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
            case R.id.cb_checkTeam:
                if (b) {
                    btnTeam.setEnabled(true);
                } else {
                    // While a section is still in use, dropping the team needs confirmation; the
                    // negative button re-checks the box, which just re-enables btnTeam.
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
            default:
                break;
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is closed for every event, including failed ones, before any result
        // is handled.
        this.dismissCommonProgressDialog();
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_Pkgcoll_NewCheck) {
                checkResult(event);
            }
            // 拦截件校验
            else if (eventCode == YunDaEventCode.Http_Ljjssjy2) {
                // A reply that is not "ok", or whose result is not "0", shows a message and still
                // continues with onlineCheck, so a failed interception check does not stop the
                // scan.
                CjtResponseModle model = (CjtResponseModle) event.getReturnParamAtIndex(0);
                if (model != null && model.getSt().equals("ok")) {
                    if (model.getResult().equals("0")) {
                        getCJTresultSuccess(model, new InterceptResult() {

                            @Override
                            public void noInterceptResult(String message) {
                                Msg_Type = "";// 成功时清空
                                // 网上稽查
                                onlineCheck();
                            }

                            @Override
                            public void isInterceptResult(String msgType) {
                                // An intercepted waybill is saved at once with its message type
                                // and skips the online package check.
                                Msg_Type = msgType;
                                // 保存拦截件数据
                                onSaveScanData();
                            }
                        });
                    } else {
                        AndroidCommonUtil.showMessage(getErrDetial(model.getDetail() + ""), context);
                        onlineCheck();
                    }
                } else {
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                    onlineCheck();
                }
            } else if (eventCode == YunDaEventCode.Http_TeamBind) {
                // Parameter 1 is the bind action and parameter 2 the method; method 2 returns
                // before super.onEventRunEnd, so the base class does not see that reply.
                int bindAction = (Integer) event.getReturnParamAtIndex(1);
                int method = (Integer) event.getReturnParamAtIndex(2);
                if (method == 2) {
                    return;
                }
                getTeamList();
                // The team list is reloaded after any other bind reply, and bind action 1 also
                // reports a successful unbind.
                if (bindAction == 1) {
                    AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
                }
            }
        }
        super.onEventRunEnd(event);
    }

    /**
     * Maps the server check to CMT_ID and a save path. For example, rows [["0"],["1"]] give "1"
     * and save at once; [["0"],["2"]] give "2" and ask first; a first row "1" gives "3" or "4"
     * with a dialog; "3" gives "5"; anything else, an empty list or a non-ok reply gives "6".
     * Codes "0" and "1" need at least two rows.
     */
    public void checkResult(Event event) {
        BaseResponseModel model = (BaseResponseModel) event.getReturnParamAtIndex(0);
        // 集包校验结果返回成功
        if (model != null && "ok".equals(model.getSt())) {
            List<ArrayList<String>> temp = model.getvWclist();
            // web层业务校验 返回的list为空 提示 校验超时
            if (temp == null || temp.size() == 0) {
                CMT_ID = "6";
                AndroidCommonUtil.showMessageVoice("校验超时", context, false);
                onSaveScanData1();
                return;
            }
            // 返回码 0
            if (temp.get(0).get(0).equals("0")) {
                // 特殊标记 1：特殊
                if (temp.get(1).get(0).equals("1")) {
                    CMT_ID = "1";
                    onSaveScanData1();
                } else {
                    CMT_ID = "2";
                    saveDataAfterCheck(R.string.check_route_is_correct);
                }

                // 返回码 1
            } else if (temp.get(0).get(0).equals("1")) {
                // 特殊标记 1：特殊
                if (temp.get(1).get(0).equals("1")) {
                    CMT_ID = "3";
                } else {
                    CMT_ID = "4";
                }
                errorSoundNoVibrage();
                // Positive saves through onSaveScanData with the normal scan sound; negative
                // discards the waybill and returns focus to it.
                CommonDialog
                        .getDefaultFocus(context, true, "此件为特殊件，请按照DL包方案集包!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    onSaveScanData();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    etBillNum.setText("");
                                    ListenerTool.focusNoVoice(context, etBillNum);
                                }
                            }
                        });
                // 返回码 3
            } else if (temp.get(0).get(0).equals("3")) {
                // Code "3" saves with vibration only and shows no prompt.
                CMT_ID = "5";
                onSaveScanData1();
            } else {// 其他判定为超时
                CMT_ID = "6";
                AndroidCommonUtil.showMessageVoice("校验超时", context, false);
                onSaveScanData1();
            }

        }
        // 超时 直接保存数据
        else {
            CMT_ID = "6";
            AndroidCommonUtil.showMessageVoice("校验超时", context, false);
            onSaveScanData1();
        }
    }

    /**
     * xUtils OnClick routes the four buttons here, and the branches match on view identity.
     */
    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnTeam, R.id.btnBack})
    public void onClick(View v) {
        if (v == btnAdd) {
            add();
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnTeam) {
            addTeam();
        } else if (v == btnBack) {
            backPressDialog();
        }
    }

    public void addTeam() {

        String section = etSectionNumber.getText().toString().trim();
        // Team management opens only for a valid section code, since that code is passed on as the
        // team filter.
        if (!RegexTool.isSectionNum(section)) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
            return;
        }
        TeamManagerScanActivity.launch(context, CurrentScanType, worktypeCode, section, "", "");
    }

    @Override
    public void onScanned(String hawb) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);// 隐藏软键盘
        // The order of pattern tests decides the field: a code matching several patterns goes to
        // the first match, and section codes count only while the section checkbox is ticked.
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(hawb)) {
            etSectionNumber.setText(hawb);
            // One-character codes are handled here; two-character ones reach selection through the
            // section watcher.
            if (hawb.length() == 1) {
                selection(hawb);
            }
        }
        // 生态袋号码
        else if (RegexTool.isEcobagNumber2(hawb)) {
            etEcobagNumber.setText(hawb);
            // After an eco-bag scan, focus moves on to the package field, following the same chain
            // as the Enter key.
            ListenerTool.focusVoice(this, etBigPckg, true);
        } else if (RegexTool.IsValidBigPkgLabel2(hawb)) {
            Tool.setVibrate(context);
            // islock is set before checkBigPackageNo so that the site written from the package is
            // checked through checkStation.
            islock = true;
            checkBigPackageNo(hawb);
        } else if ((RegexTool.IsValidSiteID(hawb))
                || RegexTool.IsValidSiteID2(hawb)) {
            Tool.setVibrate(context);
            // A site longer than six characters that starts with "J" loses that letter, so
            // "J123456" becomes "123456".
            if (hawb.length() > 6 && hawb.startsWith("J")) {
                hawb = hawb.substring(1);
            }
            islock = true;
            // A site taken from a 94 or 99 package label cannot be replaced by a scanned site
            // until the package changes.
            if (isLockPkgSite) {
                AndroidCommonUtil.showMessageVoice("该站点已锁定，不允许变更", context, false);
            } else {
                etSiteNum.setText(hawb);
            }

        }

        else if (RegexTool.IsValidWaybill_Exclude_Nine(hawb)) {
            Tool.setVibrate(context);
            barStatid = "";
            // barStatid is cleared first and then filled after initExpYDandBatch, so a short
            // waybill leaves it empty and skips the mismatch check.
            initExpYDandBatch(etBillNum, hawb);
            // 长条码中截取目的站点
            String withoutPrefix = hawb.replaceFirst("YD", "");
            // The length test uses the code without its first "YD". The site is cut from that same
            // code at indexes 17 to 22, six characters, with index 23 excluded.
            if (withoutPrefix.length() == 24) {
                barStatid = withoutPrefix.substring(17, 23);
            }
            // A scanned waybill is submitted at once, without pressing Enter.
            add();
        } else {
            errorSoundValid();
        }

    }

    /**
     * Checks run in a fixed order, and only the first failure is reported: group, section,
     * eco-bag, team, package, site, then the waybill through onCheckBillNumNew. Any dialog left
     * from an interception check is closed first.
     */
    public void add() {

        cjtDialogdismiss();

        final String siteID = etSiteNum.getText().toString().trim();
        final String waybillNum = etBillNum.getText().toString().trim();
        final String bigNumber = etBigPckg.getText().toString().trim();
        final String section = etSectionNumber.getText().toString().trim();
        final String ecobagNumber = etEcobagNumber.getText().toString().trim();
        // When the base class reports no group, nothing is checked and focus returns to the
        // waybill field.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);// 获得焦点
            return;
        }
        // 没有输入片区编码或者片区编码不正确
        if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(section)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的片区编码", context, false);
            return;
        }
        // 生态袋号码不正确
        if (!TextUtils.isEmpty(ecobagNumber) && !RegexTool.isEcobagNumber2(ecobagNumber)) {
            AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
            return;
        }
        // 勾选分组内集包但分组信息为空
        if (cbTeam.isChecked() && teamDBModles.size() == 0) {
            AndroidCommonUtil.showMessageVoice(this.getString(R.string.team_messageNull), context, false);
            return;
        }
        if (TextUtils.isEmpty(bigNumber)) {
            AndroidCommonUtil.showMessageVoice("大包号不能为空", context, false);
        } else if (!RegexTool.IsValidBigPkgLabel2(bigNumber)) {
            AndroidCommonUtil.showMessageVoice("非法大包号！大包号规则：900开头或93、94、99开头的纯数字", context,
                    false);
        }
        else if (TextUtils.isEmpty(siteID)) {
            AndroidCommonUtil.showMessageVoice("站点不能为空", context, false);
        } else if (!stationIdIsExist()) {
            AndroidCommonUtil.showMessageVoice("站点不正确", context, false);
        } else if (onCheckBillNumNew(waybillNum)) {
            // 运输单号输入不正确
            if (!RegexTool.IsValidWaybill_Exclude_Nine(waybillNum)) {
                AndroidCommonUtil.showMessageVoice("运单号格式不正确", context, false);
                // 运单条码中的目的站点与当前站点不一致
            } else if (!"".equals(barStatid)
                    && !barStatid.equals(etSiteNum.getText().toString()
                    .trim())) {
                errorSoundNoVibrage();
                CommonDialog.getDefault(this, "此快件集包目的地与实际目的地不一致，是否继续？",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 检查是否重复扫描
                                            if (scanDataBLL.isScanned(CurrentScanType, waybillNum)) {
                                                onCheckBillIsScanned(waybillNum);
                                            } else {
                                                vary();
                                            }
                                        }
                                    }, 20L);

                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    etBillNum.setText("");
                                    etBillNum.requestFocus();
                                }
                            }
                        });
                // 检查是否重复扫描
            } else if (scanDataBLL.isScanned(CurrentScanType, waybillNum)) {
                onCheckBillIsScanned(waybillNum);
            } else {
                vary();
            }
        }

    }

    /**
     * Clears Msg_Type and CMT_ID so a previous waybill's interception type or reason code is not
     * saved with this one.
     */
    public void vary() {
        Msg_Type = "";// 重置拦截类型为空
        CMT_ID = "";
        // 建包数量控制
        int count = scanDataBLL.selectCountByPackageNo(etBigPckg.getText().toString().trim());
        // Prompts at 200 records and at every further multiple of 50: 150 or 230 pass straight on,
        // 200, 250 and 300 ask first.
        if (count < 200 || (count >= 200 && count % 50 != 0)) {
            interceptBillNum(etBillNum.getText().toString().trim());
        } else {
            MySoundUtil.getMySound(PkgCollectCheckNewScanActivity.this).playfault();
            CommonDialog.getDefault(this, "当前大包集包已超出" + count + "票，是否继续?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The confirmed path reads the waybill again 10 ms later on the
                                // handler, so it uses whatever the field then holds.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        interceptBillNum(etBillNum.getText().toString().trim());
                                    }
                                },10L);
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                etBillNum.setText("");
                            }
                        }
                    });
        }
    }

    public void interceptBillNum(String waybillNum) {
        Msg_Type = "";// 重置拦截类型为空
        ListenerTool.focusNoVoice1(tvCount);

        // interceptResult decides: no interception continues to onlineCheck, while an interception
        // saves at once with its message type.
        interceptResult(waybillNum, new InterceptResult() {
            @Override
            public void noInterceptResult(String message) {
                Msg_Type = "";// 成功时清空
                // 网上稽查
                onlineCheck();
            }

            @Override
            public void isInterceptResult(String msgType) {
                Msg_Type = msgType;
                // 保存拦截件数据
                onSaveScanData();
            }
        });

    }

    /**
     * With online checking on, sends waybill, site and 0 as parameters; the reply arrives as
     * Http_Pkgcoll_NewCheck and is handled by checkResult. Otherwise the record is saved directly.
     */
    private void onlineCheck() {
        if (cbCheckOnline.isChecked()) {
            playScanSound();
            // 启动查询返回值
            pushEventWithProgess(YunDaEventCode.Http_Pkgcoll_NewCheck,
                    R.string.Menu_PkgCollect_Checkonline_DownloadTips,
                    etBillNum.getText().toString().trim(),
                    etSiteNum.getText().toString().trim(), 0);
        } else {
            onSaveScanData();
        }
    }

    /*
     * 设置大包号及其批次、站点
     */
    private void checkBigPackageNo(final String bigNumber) {

        // 判断是否需要提醒
        if (AppHelper.getPkgremindStatus() == 0 && !currentBigPack.startsWith(bigNumber.substring(0, 13)) && lockStatid) {
            // The prompt appears only when the reminder setting is 0, a site is already locked,
            // and the current package does not begin with the first 13 characters. The number must
            // have at least 13 characters, or substring throws.
            errorSoundValid();
            // Positive applies the new package with the same steps as the branch below; negative
            // writes back currentBigPack, oldStationStr and oldPackBatch.
            CommonDialog.getDefault(context, "大包信息已锁定,是否更改",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Writing the text fires the package watcher, which clears
                                // packBatch and the site lock, so both are set again afterwards.
                                etBigPckg.setText(bigNumber);
                                currentBigPack = etBigPckg.getText()
                                        .toString();
                                // 大包号以94或者99开头且总长度为24位，锁定站点，否则单独设置站点
                                String str = bigNumber.substring(0, 2);
                                // For example, a 24-character label starting with "94" locks the
                                // site field to the site inside the label, while an 18-character
                                // label looks up a site saved earlier for that package.
                                if (bigNumber.length() == 24
                                        && (str.equals("94") || str
                                        .equals("99"))) {
                                    isLockPkgSite = true;
                                    etSiteNum.setEnabled(false);
                                } else {
                                    isLockPkgSite = false;
                                    setBigPackageNumber();
                                    etSiteNum.setEnabled(true);
                                }

                                // 大包号长度为18或24，截取包号
                                if (bigNumber.length() == 18
                                        || bigNumber.length() == 24) {
                                    // Only labels of length 18 or 24 carry a batch; for other
                                    // lengths packBatch stays as the watcher left it.
                                    packBatch = "|"
                                            + bigNumber.substring(13, 17);
                                }
                                oldPackBatch = packBatch;

                                // 大包号长度为24，从中截取站点
                                if (bigNumber.length() == 24) {
                                    // lockStatid is cleared before the site is written, so the
                                    // site watcher's checkStation accepts the label's site without
                                    // the lock prompt.
                                    lockStatid = false;
                                    String packageSite = bigNumber.substring(17, 23);
                                    etSiteNum.setText(packageSite);
                                }

                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                etBigPckg.setText(currentBigPack);
                                etSiteNum.setText(oldStationStr);
                                // packBatch is restored after the two setText calls, because the
                                // package watcher clears it when the old label is written back.
                                packBatch = oldPackBatch;
                            }
                        }
                    });
        } else {
            // Same steps as the confirmed path above, taken when no reminder is needed.
            etBigPckg.setText(bigNumber);
            currentBigPack = etBigPckg.getText().toString();
            // 大包号以94或者99开头且总长度为24位，锁定站点，否则单独设置站点
            String str = bigNumber.substring(0, 2);
            if (bigNumber.length() == 24
                    && (str.equals("94") || str.equals("99"))) {
                isLockPkgSite = true;
                etSiteNum.setEnabled(false);
            } else {
                isLockPkgSite = false;
                // 查询该大包已有的站点
                setBigPackageNumber();
                etSiteNum.setEnabled(true);
            }
            // 大包号长度为18或24，截取包号
            if (bigNumber.length() == 18
                    || bigNumber.length() == 24) {
                packBatch = "|" + bigNumber.substring(13, 17);
            }
            // Saved so that a later declined package change can bring this batch back.
            oldPackBatch = packBatch;
            // 大包号长度为24，从中截取站点
            if (bigNumber.length() == 24) {
                // Characters 17 to 22 of a 24-character label are the site, and lockStatid is
                // cleared first so that writing it does not prompt.
                lockStatid = false;
                String packageSite = bigNumber.substring(17, 23);
                etSiteNum.setText(packageSite);
            }
        }
    }

    /**
     * Looks up the site saved earlier for this package under this scan type. A found site clears
     * islock; an empty result sets islock, focuses the site field and also clears it.
     */
    private void setBigPackageNumber() {
        String siteID1 = scanDataBLL.getSiteIDByPkgNo(CurrentScanType, etBigPckg
                .getText().toString());
        if (!"".equals(siteID1)) {
            islock = false;
        } else {
            islock = true;
            ListenerTool.focusVoice(context, etSiteNum, true);
        }
        lockStatid = false;
        etSiteNum.setText(siteID1);

    }

    private void checkStation(String StationStr) {

        // Asks only when a site is locked and the new entry differs. Writing the old site back on
        // the negative button fires the watcher again, and since that value equals oldStationStr
        // it passes straight through.
        if (lockStatid && !oldStationStr.equals(StationStr)) {
            ListenerTool.focusVoice(this, etBillNum, false);
            CommonDialog.getDefault(context, "站点信息已锁定,是否更改", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        setStationId();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        etSiteNum.setText(oldStationStr);
                    }

                }
            });

        } else {
            setStationId();
        }
    }

    /**
     * A package is required before any site is accepted. On success the site name is shown, focus
     * moves to the waybill field, and the site becomes the locked oldStationStr.
     */
    private boolean setStationId() {
        if ("".equals(etBigPckg.getText().toString())) {
            AndroidCommonUtil.showMessageVoice("请扫描或者输入大包号", this, false);
            ListenerTool.focusNoVoice(this, etBigPckg);
            return false;
        }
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

    // 提示后由用户确认是否保存
    public void saveDataAfterCheck(int msgTips) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, msgTips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onSaveScanData();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etBillNum.setText("");
                    ListenerTool.focusNoVoice(context, etBillNum);
                }
            }
        });
    }

    // 特殊的处理保存
    public void onSaveScanData1() {
        // 查询限制条数
        String strAuto = Tool.readFromSharedPreferences("autoUploadNumber", "30");
        // The list limit comes from the autoUploadNumber preference, default "30"; a non-numeric
        // value makes parseInt throw.
        int autoUploadNumber = Integer.parseInt(strAuto);

        // For example, with a limit of 30 and 30 rows, the row at index 29 is removed before the
        // new one is added, so the count stays at 30.
        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        final String bigNumber = etBigPckg.getText().toString().trim();
        final String siteID = etSiteNum.getText().toString().trim();
        final String waybillNum = etBillNum.getText().toString().trim();
        final String section = etSectionNumber.getText().toString().trim();
        final String ecobagNumber = etEcobagNumber.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(DateUtil.getDateTime(new Date()));
        model.setProdType(expYD);
        model.setPackageNo(bigNumber);
        model.setNextSiteID(siteID);
        model.setScanHawb(waybillNum);
        // The waybill batch is joined with the package batch, for example scanBatchNew followed by
        // "|" and four label characters, or nothing when the label carries no batch.
        model.setScanBatch(scanBatchNew + packBatch);// 运单批次加大包批次
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setMessageType(Msg_Type);
        model.setUdf_04(section);// 片区编码
        model.setReasonCode(CMT_ID);
        model.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));
        model.setSubScanHawb(ecobagNumber);
        model.setUdf_05(UDF_05);
        // On a failed insert, only an error dialog is shown and the fields stay filled, so the
        // same scan can be retried.
        if (scanDataBLL.insert(model)) {
            Tool.setVibrate(context);
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(waybillNum, bigNumber, ecobagNumber));// 更新lv显示
            // Only the waybill is cleared, so package, site, section and eco-bag stay set for the
            // next scan.
            onClearUI();// 清空UI
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }

    }

    /**
     * Used for intercepted waybills, scans without online checking and every confirmed dialog
     * path; success plays the scan sound with vibration.
     */
    @Override
    public void onSaveScanData() {

        // 查询限制条数
        String strAuto = Tool.readFromSharedPreferences("autoUploadNumber", "30");
        int autoUploadNumber = Integer.parseInt(strAuto);

        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        final String bigNumber = etBigPckg.getText().toString().trim();
        final String siteID = etSiteNum.getText().toString().trim();
        final String waybillNum = etBillNum.getText().toString().trim();
        final String section = etSectionNumber.getText().toString().trim();
        final String ecobagNumber = etEcobagNumber.getText().toString().trim();

        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);// 扫描类型
        model.setScanSite(Common.loginUser.getSiteID());// 扫描网点
        model.setScanUser(Common.loginUser.getUserID());// 扫描用户工号
        model.setScanTime(DateUtil.getDateTime(new Date()));// 扫描时间
        model.setProdType(expYD);
        model.setPackageNo(bigNumber);// 大包条码
        model.setNextSiteID(siteID);// 站点条码
        model.setScanHawb(waybillNum);// 运单号码
        model.setScanBatch(scanBatchNew + packBatch);// 运单批次加大包批次
        model.setWORKGRP(Common.loginUser.getGroupID());// 分组id
        model.setMessageType(Msg_Type);// 拦截信息
        model.setUdf_04(section);// 片区编码
        model.setReasonCode(CMT_ID);// 集包校验
        model.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));
        model.setSubScanHawb(ecobagNumber);
        model.setUdf_05(UDF_05);// 是否错分回检
        if (scanDataBLL.insert(model)) {
            playScanSoundAndVibrage(waybillNum);
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(waybillNum, bigNumber, ecobagNumber));// 更新lv显示
            onClearUI();// 清空UI
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        // Focus moves before clearing; the clear itself fires the waybill watcher, which resets
        // the waybill batch, expYD and barStatid.
        ListenerTool.focusNoVoice(context, etBillNum);
        etBillNum.setText("");
    }

    /**
     * Deletes the selected row's waybill from the store by scan type and waybill, then removes
     * that row and lowers the counter; nothing is deleted without confirmation.
     */
    @Override
    public void onDeleteData() {
        // 获取选中项的位置
        final int position = tlv.getChoicePostion();
        // 未选中
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, this.context);
            return;
        }

        // 获取选中项的bean类
        CommonBindColumn commonBindColumn = (CommonBindColumn) tlv.getItemAtPosition(position);
        // 运单号
        final String hawb = commonBindColumn.getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (position != -1) {
                            // 从TitleListView 移除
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

    /**
     * Confirming deletes the earlier record for this waybill and leaves the current text in the
     * field, so the user can submit it again.
     */
    private void onCheckBillIsScanned(final String waybillNum) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, waybillNum)) {
                        int position = tlv.remove(waybillNum, 0);
                        // The counter drops only when the list still showed the row, since the
                        // list cap may already have removed it.
                        if (position != -1) {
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

    /**
     * Rejects an empty label or one that does not match the big-package pattern, with a spoken
     * message.
     */
    private boolean onCheckBigPackage(String bigNumber) {
        if (TextUtils.isEmpty(bigNumber) || !RegexTool.IsValidBigPkgLabel2(bigNumber)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的大包号！", context, false);
            return false;
        }

        return true;
    }

    /**
     * 验证站点是否正确
     */
    public boolean stationIdIsExist() {
        // entity is reset first, so after a failed check setStationId cannot use a company from an
        // earlier site.
        entity = null;
        String stationID = etSiteNum.getText().toString().trim();
        // 目的站点不能是本站点
        if (Common.loginUser.getSiteID().equals(stationID)) {
            etSiteNum.requestFocus();
            etSiteNum.selectAll();
            ListenerTool.focusNoVoice(context, etSiteNum);
            CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
            return false;
        }
        // 判断目的站点在数据库是否存在
        entity = (new CompListBLL()).findCompanyById(stationID);
        if (entity != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only Enter key-down is handled, and only for the focused field; focus then moves along
        // the chain section, eco-bag, package, waybill.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            //片区
            if (etSectionNumber.isFocused()) {
                String sectionNum = etSectionNumber.getText().toString().trim();
                if (!RegexTool.isSectionNum(sectionNum)) {
                    AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                } else {
                    // One-character codes need this call; two-character codes were already handled
                    // by the section watcher.
                    if (sectionNum.length() == 1) {
                        selection(sectionNum);
                    }
                    ListenerTool.focusNoVoice(context, etEcobagNumber);
                }
            }
            //生态袋号
            else if (etEcobagNumber.isFocused()) {
                String ecobagNumber = etEcobagNumber.getText().toString().trim();
                // An empty eco-bag number is allowed and moves focus on; a non-empty one must
                // match the pattern.
                if (!TextUtils.isEmpty(ecobagNumber) && !RegexTool.isEcobagNumber2(ecobagNumber)) {
                    AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                } else {
                    ListenerTool.focusNoVoice(context, etBigPckg);
                }
            }
            //大包号
            else if (etBigPckg.isFocused()) {
                // 表明要更改大包 开启站点
                islock = true;
                // islock is set before the check so that the site written from the package goes
                // through checkStation.
                String bigNumber = etBigPckg.getText().toString();
                if (onCheckBigPackage(bigNumber)) {
                    checkBigPackageNo(bigNumber);
                } else {
                    AndroidCommonUtil.showMessageVoice("大包号为空或格式不正确", this, false);
                    ListenerTool.focusNoVoice(this, etBigPckg);
                }
            }
            //运单号
            else if (etBillNum.isFocused()) {
                if (RegexTool.IsValidWaybill_Exclude_Nine(etBillNum.getText().toString().trim() + "")) {
                    // A typed waybill carries no site, so barStatid and scanBatchNew are cleared
                    // and add() skips the mismatch prompt.
                    barStatid = "";
                    scanBatchNew = "";
                    add();
                } else {
                    AndroidCommonUtil.showMessageVoice("运单号为空或格式不正确", this, false);
                    ListenerTool.focusNoVoice(this, etBillNum);
                }
            }
            //站点
            else if (etSiteNum.isFocused()) {
                checkStation(etSiteNum.getText().toString().trim());
            }
            // The soft keyboard is hidden after any handled Enter, whichever field had focus.
            InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            event.getAction();
        }
        // Every key event still goes to the base dispatch, Enter included.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts this screen from any Context with no extras; all state begins empty.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, PkgCollectCheckNewScanActivity.class));

    }
}
