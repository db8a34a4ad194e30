/*
 * Drives a package-collection scan screen. The operator scans or types a line body number,
 * section, eco-bag, gate number, big package label and waybill, and validated input is turned into
 * HTTP events whose results come back through onEventRunEnd and trigger the next step. A gate scan
 * asks for that gate's next site (Http_pkgNext). A big package label is checked with
 * Http_CheckParam, and checkPkgSite then sets cmt_inf by comparing the label's next site with the
 * gate's. A waybill goes through printMessage, optionally Http_PrintPkg, then add and sendpkgAuto;
 * a successful Http_Pkgcoll_Automatic reply records team rows and the scan locally. The watchers,
 * dialogs and event handlers share cmt_inf, packBatch, currentBigPack and scanCount.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.selderix.yundainside.activity.setting.BluetoothPrintActivity;
import com.selderix.yundainside.adapter.TeamNewAdapter;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.db.TmsAreaCodeTable;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.PkgCheckResponse;
import com.selderix.yundainside.model.PrintPkgResponseModle;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.print.DeviceConnFactoryManager;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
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
 * The xUtils ContentView annotation supplies the layout. The ViewInject fields below are bound to
 * the views with those ids, and onCreate reads them right after super.onCreate.
 */
@ContentView(R.layout.activity_concentratescan3)
public class PkgCollectScan3Activity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TeamNewAdapter.UnBind {


    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.sp_wortype)
    private Spinner spWorktype;
    @ViewInject(R.id.ll_team)
    LinearLayout llTeam;
    @ViewInject(R.id.btnUserAdd)
    Button btnUserAdd;
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;
    @ViewInject(R.id.etLineNumber)
    private EditText etLineNumber;
    @ViewInject(R.id.etUser)
    EditText etUser;
    @ViewInject(R.id.lvTeam)
    ListView lvTeam;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    /**
     * Optional eco-bag number. When it matches isEcobagNumber2, typing or scanning it starts
     * checkEcobagStatus through its text watcher.
     */
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;

    /**
     * When checked, a section number is required and the team (scheduled staff) panel and team
     * records come into play.
     */
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    /**
     * When checked, the line body number and gate are required, and add only sends once cmt_inf
     * holds a big-package check result.
     */
    @ViewInject(R.id.cb_checkLine)
    private CheckBox cbCheckLine;

    private CompListBLL compListBLL;

    /**
     * Number of records saved in this screen session. onSaveScanData raises it after each
     * successful insert, the delete paths lower it, and it is shown in tvCount.
     */
    private int scanCount = 0;

    /**
     * Either "|" plus four characters of the big package label, or empty. The big package watcher
     * clears it on every text change, and onSaveScanData appends it to scanBatchNew as the saved
     * batch.
     */
    private String packBatch = "";//大包批次，保存扫描记录


    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    /**
     * Set when a collection request is sent and reused by onSaveScanData, so the local record has
     * the same time that was sent to the server.
     */
    private String scanTime = "";
    @ViewInject(R.id.etBigPckg)
    private EditText etBigPckg;


    /**
     * Gate number. add and sendpkgAuto read it into a local named ecobag, and it is sent as the
     * first event argument.
     */
    @ViewInject(R.id.etGeKou)
    private EditText etGeKou;//格口
    /**
     * Filled from characters 17 to 22 of a 24-character big package label. It stays empty for
     * other lengths.
     */
    @ViewInject(R.id.tvNextSiteNum)
    private TextView tvNextSiteNum;//下一站网点编号
    @ViewInject(R.id.tv_areaName)
    TextView tvAreaName;
    @ViewInject(R.id.tvUserName)
    TextView tvUserName;
    /**
     * Next site returned by Http_pkgNext for the current line and gate. checkPkgSite compares it
     * with tvNextSiteNum.
     */
    @ViewInject(R.id.tvgkNext)
    private TextView tvgkNext;
    /**
     * Last accepted big package label. checkBigPackageNo compares a new label's first 13
     * characters with it, and the decline branch of the change dialog restores it.
     */
    private String currentBigPack = "";
    /**
     * Batch and next site of the last accepted label, put back into packBatch and tvNextSiteNum
     * when the operator declines a label change.
     */
    private String oldPackBatch = "";
    private String oldsiteNum;

    @ViewInject(R.id.scroll)
    private ScrollView scroll;

    /**
     * Last accepted section number. selectionNumChange compares against it, and the field is reset
     * to it when a change is refused.
     */
    private String oldSelectionNumber = "";

    @ViewInject(R.id.cb_print)
    private CheckBox cbPrint;


    /**
     * Sets up the spinner, the field watchers, the touch handling and the local tables, then loads
     * the team list. The adapter must exist before getTeamList is called, because getTeamList
     * pushes rows into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.concentrate3, Common.loginUser.getUserName()));
        // This scan type is the key passed to every local table query and to the collection and
        // next-site events below.
        CurrentScanType = ScanType.CollectPackageScanAuto;
        onInitTitlesListView();
        onInitEventEndListener();
        ListenerTool.focusNoVoice(context, etSectionNumber);
        // The code and name arrays are parallel and both indexed by spinner position. Entry 0
        // means no work type chosen, which hides the team panel and blocks addTeam.
        worktypeNewCode = getResources().getStringArray(R.array.worktype4_Code);
        worktypeNewName = getResources().getStringArray(R.array.worktype4);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, worktypeNewName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spWorktype.setAdapter(adapter);
        // Any edit to the waybill clears scanBatchNew and expYD, so values worked out for an
        // earlier waybill are not saved with a new one. They have to be set after the waybill text
        // changes.
        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {//单号变化时清空扫描批次和应到标识
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only a complete eco-bag number triggers a status check. Partial input while typing is
        // ignored.
        etEcobagNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String ecobag = etEcobagNumber.getText().toString().trim();
                if (RegexTool.isEcobagNumber2(ecobag)) {
                    checkEcobagStatus(ecobag);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Calling setText on this field runs onTextChanged synchronously and clears packBatch and
        // the next-site view. Code that sets the label must therefore assign packBatch afterwards.
        // A valid label then starts the server check in checkBig.
        etBigPckg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                packBatch = "";//大包号变化时清空批次，保证下一个包号的批次可以正确获取
                tvNextSiteNum.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String packNO = etBigPckg.getText().toString().trim();
                if (RegexTool.IsValidBigPkgLabel2(packNO)) {
                    checkBig(packNO);
                }
            }
        });
        // Every section edit reloads the team list. A two-character section is applied as soon as
        // it is typed; one-character sections are applied from onScanned or on Enter in
        // dispatchKeyEvent.
        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvAreaName.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = etSectionNumber.getText().toString().trim();
                getTeamList();
                if (str.length() == 2) {
                    selection(str);
                }
            }
        });

        // Editing the line number clears cmt_inf and the gate's next site. With line checking on,
        // add then refuses to send until a new gate query and big package check have run.
        etLineNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cmt_inf="";
                tvgkNext.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The gate watcher resets cmt_inf and tvgkNext in the same way. Because onClearUI empties
        // this field after each save, the next waybill needs a fresh gate and label check when
        // line checking is on.
        etGeKou.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cmt_inf="";
                tvgkNext.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shows the employee name from the local profile table once the text is a valid user
        // number. addTeam stores this displayed name.
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvUserName.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String userNum = etUser.getText().toString().trim();
                if (RegexTool.isUserNum(userNum)) {
                    UserProfileDbModel m = usersProfile.getNameById(userNum);
                    if (m != null) {
                        tvUserName.setText(m.getUserName());
                    }
                }
            }
        });

        // The team panel shows only when a work type other than entry 0 is selected and section
        // checking is on. onCheckedChanged applies the same rule when the checkbox changes.
        spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    if (cbCheckSection.isChecked()) {
                        llTeam.setVisibility(View.VISIBLE);
                    } else {
                        llTeam.setVisibility(View.GONE);
                    }
                } else {
                    llTeam.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The lists sit inside a ScrollView. On ACTION_DOWN the parent is told not to intercept,
        // so vertical drags scroll the list, and returning false leaves the list's own touch
        // handling in place.
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //禁止ScrollView拦截触摸事件
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        //恢复ScrollView拦截事件
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        lvTeam.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //禁止ScrollView拦截触摸事件
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        //恢复ScrollView拦截事件
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        scroll.smoothScrollBy(0, 0);


        // Local tables and the team adapter. Registering this activity as UnBind routes the
        // adapter's unbind action to bindPosition.
        teamTable = new TmsTeamTable();
        compListBLL = new CompListBLL();
        areaCodeTable = new TmsAreaCodeTable();
        teamNewAdapter = new TeamNewAdapter(teamDBModles, context);
        lvTeam.setAdapter(teamNewAdapter);
        teamNewAdapter.setUnBind(this);
        usersProfile = new TmsUsersProfile();
        upTeam = new ArrayList<TeamDBModle>();
        getTeamList();
        cbCheckSection.setOnCheckedChangeListener(this);
        cbCheckLine.setOnCheckedChangeListener(this);
        cbPrint.setOnCheckedChangeListener(this);
        // Printer connection manager. It is opened by the print checkbox and closed in onDestroy.
        deviceConnFactoryManager = new DeviceConnFactoryManager(this, compListBLL);
        modelList = new ArrayList<>();
    }

    /**
     * Reused buffer for the team rows written by userBindData. It is cleared before each fill.
     */
    private List<ScanDataDbModel> modelList;

    private DeviceConnFactoryManager deviceConnFactoryManager = null;
    @Override
    protected void onDestroy() {
        // Releases the printer connection. The null check covers a destroy that happens before
        // onCreate reached the assignment.
        if (deviceConnFactoryManager != null) {
            deviceConnFactoryManager.close();
        }
        super.onDestroy();
    }

    /**
     * Loads the team rows for the current section through the two-argument overload into
     * teamDBModles, then hands that list to the adapter.
     */
    public void getTeamList() {
        getTeamList(etSectionNumber.getText().toString().trim(), "");
        teamNewAdapter.setModleList(teamDBModles);
    }


    public static void launch(Context context) {
        context.startActivity(new Intent(context, PkgCollectScan3Activity.class));
    }

    /**
     * Shows the area name from the local area table, then lets selectionNumChange decide. On
     * acceptance the number is remembered and the team data is updated for it; on refusal the
     * field goes back to the previous section, which fires the section watcher again.
     */
    private void selection(final String selectionNum) {
        AreaCodeData a = areaCodeTable.getData(selectionNum);
        if (a != null) {
            tvAreaName.setText("" + a.getArea_name());
        }
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNum;
                updataTeamData(selectionNum);
            }

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    /**
     * Three columns: waybill at a fixed width of 150, then bag and eco-bag sharing the remaining
     * width by weight 1 each. onSaveScanData adds rows in this order, and onDeleteData reads index
     * 0 as the waybill.
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> lstTitles = new LinkedList<TitlesListView.Title>();
        lstTitles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 150, 0f));
        lstTitles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_), 0, 1f));
        lstTitles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 0, 1f));

        tlv.setTitles(lstTitles);
    }

    /**
     * Subscribes this screen to the five event codes that onEventRunEnd handles.
     */
    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_Pkgcoll_Automatic, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_pkgNext, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_PrintPkg, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
    }

    /**
     * If the full team list has rows, all of them are marked with upload flag 1 before the team
     * bind dialog opens for the new section. An empty or null list skips the marking, and the
     * dialog still opens.
     */
    private void updataTeamData(String selectionNum) {
        if (teamDBModlesAll == null || teamDBModlesAll.size() == 0) {

        } else {
            teamTable.UpdateUploadMsg(teamDBModlesAll, 1);
        }
        teamBindPkgAutoDialog(selectionNum, spWorktype);
    }

    /**
     * Runs after the server accepts a collection and before onClearUI empties the fields it reads.
     * With section checking on, a work type chosen and at least one team member, it writes one
     * PkgautoTeam row per member, but only when this big package has no record yet for the
     * section. For example, with three members the first waybill into a package writes three rows
     * and the next waybill into the same package writes none.
     */
    private void userBindData() {
        String bigNo = etBigPckg.getText().toString().trim();
        String selectionNum = etSectionNumber.getText().toString().trim();
        boolean isExit = scanDataBLL.isPackageExit(CurrentScanType, selectionNum, bigNo);
        if (cbCheckSection.isChecked()) {
            if (spWorktype.getSelectedItemPosition() != 0) {
                if (teamDBModles.size() > 0) {
                    if (!isExit) {//此大包号未扫描过时，将排班人员数据插入数据库
                        modelList.clear();
                        for (int i = 0; i < teamDBModles.size(); i++) {
                            ScanDataDbModel model = new ScanDataDbModel();
                            model.setScanType(ScanType.PkgautoTeam);
                            model.setScanSite(Common.loginUser.getSiteID());
                            model.setScanUser(Common.loginUser.getUserID());
                            model.setBusinessMan(teamDBModles.get(i).getUserNumber());
                            model.setNextSiteID("");//下一站
                            model.setWORKGRP(teamDBModles.get(i).getTeamType());
                            model.setUdf_04(teamDBModles.get(i).getSelectionNum());//片区
                            model.setReasonCode(teamDBModles.get(i).getJob_dtl());
                            model.setPackageNo(bigNo);//大包号
                            model.setScanBatch(packBatch);//扫描批次
                            model.setScanTime(DateUtil.getDateTime(new Date()));//扫描时间
                            modelList.add(model);
                        }
                        syncTeamData(0);
                        scanDataBLL.insert(modelList);
                    }
                }
            }
        }

    }

    /**
     * With line checking on, validates the line and gate and then asks the server for the gate's
     * next site. Its reply always leaves cmt_inf at "66". With line checking off it only moves
     * focus to the big package field.
     */
    public void checkNextNew() {
        String lineNum = etLineNumber.getText().toString().trim();
        String geKouNum = etGeKou.getText().toString().trim();
        if (cbCheckLine.isChecked()) {
            if (!RegexTool.isLinebodyNum2(lineNum)) {
                AndroidCommonUtil.showMessageVoice(getString(R.string.linebodynumberCorrect), context, false);
                ListenerTool.focusNoVoice(context, etLineNumber);
            } else if (!RegexTool.IsPhysGeKou(geKouNum)) {
                AndroidCommonUtil.showMessageVoice("隔口号不正确！", context, false);
                ListenerTool.focusNoVoice(context, etGeKou);
            } else {
                pushEventWithProgess(YunDaEventCode.Http_pkgNext, R.string.Menu_PkgCollect_Checkonline_DownloadTips,
                        lineNum, geKouNum, "", CurrentScanType);
            }
        } else {
            ListenerTool.focusNoVoice(context, etBigPckg);
        }
    }


    /**
     * Records the label-versus-gate comparison in cmt_inf: "4" when the label carried no next site
     * (as with an 18-character label), "3" when the gate query returned none, "1" on a match and
     * "2" on a mismatch. add only blocks on empty or "66", so every one of these values still lets
     * the collection be sent, with cmt_inf passed to the server.
     */
    public void checkPkgSite() {
        String site = tvNextSiteNum.getText().toString().trim();
        String gkNext = tvgkNext.getText().toString().trim();
        if (cbCheckLine.isChecked()) {
            if (TextUtils.isEmpty(site)) {
                cmt_inf = "4";
            } else {
                if (TextUtils.isEmpty(gkNext)) {
                    cmt_inf = "3";
                    errorSoundValid();
                    tvgkNext.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonDialog.getDefaultOneButtonDismiss(context, "提示", "格口查询下一站返回为空,请检查子系统配置");
                        }
                    }, 30);
                } else if (site.equals(gkNext)) {
                    cmt_inf = "1";
                } else {
                    cmt_inf = "2";
                    errorSoundValid();
                    tvgkNext.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String string = "格口号或大包牌疑似错扫,请确认!可直接扫描新大包号更换";
                            CommonDialog.getDefaultOneButtonDismiss(context, string);
                        }
                    }, 30);
                }
            }
        } else {
            ListenerTool.focusNoVoice(context, etBillNum);
        }
    }


    /**
     * Sends the collection request. The argument order is gate, big package, waybill, eco-bag,
     * time, scan type, cmt_inf, line, next site, section. The time is kept in scanTime so the
     * saved record matches.
     */
    private void sendpkgAuto() {
        String ecobag = etGeKou.getText().toString().trim();
        String expressNum = etBillNum.getText().toString().trim();
        String bigPkgNum = etBigPckg.getText().toString().trim();
        String subHawb = etEcobagNumber.getText().toString().trim();
        String lineNum = etLineNumber.getText().toString().trim();
        String nextSiteNum = tvNextSiteNum.getText().toString().trim();
        String sectionNum = etSectionNumber.getText().toString().trim();

        playScanSound(expressNum);
        scanTime = DateUtil.getDateTime(new Date());
        ListenerTool.focusNoVoice1(tvCount);
        pushEventWithProgess(YunDaEventCode.Http_Pkgcoll_Automatic, R.string.Menu_PkgCollect_Automatic_DownloadTips,
                ecobag, bigPkgNum, expressNum, subHawb, scanTime, CurrentScanType, cmt_inf, lineNum, nextSiteNum, sectionNum);
    }


    /**
     * Connects to the printer stored under Key_BluetoothPrintMAC. If none is stored, a dialog
     * either opens the Bluetooth print screen and closes this one, or unchecks the print box,
     * which runs onCheckedChanged and calls close1.
     */
    private void onInitBluetooth1() {
        String address = Tool.readFromSharedPreferences("Key_BluetoothPrintMAC", "");
        if (address.isEmpty()) {//如果没有设置过打印机，提示前往蓝牙打印页面
            CommonDialog.getDefault(context, R.string.Tips_BlueToothPrint_Is_Close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {//去蓝牙打印页
                        BluetoothPrintActivity.launch(context);
                        finish();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        CommonDialog.dialog.dismiss();
                        cbPrint.setChecked(false);
                    }
                }
            });
        } else {//代表已设置过打印机
            showCommProgressDialog(getString(R.string.tips_bluetooth_connect));
            deviceConnFactoryManager.connect();//连接打印机
        }
    }

    /**
     * With printing off it goes straight to add. With printing on it needs a connected printer and
     * a valid waybill, then sends Http_PrintPkg. The print handler in onEventRunEnd calls add
     * whatever the print result, so the scan is still submitted.
     */
    private void printMessage() {
        if (cbPrint.isChecked()) {
            String bill = etBillNum.getText().toString().trim();
            if (!deviceConnFactoryManager.isConnected()) {
                AndroidCommonUtil.showMessageVoice("请先连接打印机", context, false);
            } else {
                if (onCheckBillNumNew(bill)) {
                    if (!RegexTool.IsValidWaybill_Exclude_Nine(bill)) {
                        AndroidCommonUtil.showMessageVoice(getString(R.string.bill_format_error), context, false);
                        etBillNum.requestFocus();
                    } else {
                        pushEventWithProgess(YunDaEventCode.Http_PrintPkg, R.string.tips_print, bill, deviceConnFactoryManager);
                    }
                }
            }
        } else {
            add();
        }

    }

    /**
     * Add, Delete, team Add and Back buttons. The Enter key in dispatchKeyEvent reaches Add and
     * team Add through performClick.
     */
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnUserAdd, R.id.btnBack})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                printMessage();
                break;
            case R.id.btnDelete:
                onDeleteData();
                break;
            case R.id.btnUserAdd:
                addTeam();
                break;
            case R.id.btnBack:
                backPressDialog();
                break;
        }
    }

    /**
     * Validates section, user number and work type, then rejects a person already stored for this
     * scan type and section with flag 0. It builds a single team row whose work type code and name
     * come from the spinner position (position 2 takes element 2 of both arrays), inserts it,
     * reloads the list and clears the user field.
     */
    public void addTeam() {
        String selectionNum = etSectionNumber.getText().toString().trim();
        String userNumber = etUser.getText().toString().trim();
        if (!RegexTool.isSectionNum(selectionNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
        } else if (!RegexTool.isUserNum(userNumber)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
        } else if (spWorktype.getSelectedItemPosition() == 0) {
            AndroidCommonUtil.showMessageVoice("请选择工种类型", context, false);
        } else {
            boolean isExit = teamTable.isExit(CurrentScanType, selectionNum, "", userNumber, 0);
            if (isExit) {
                AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
            } else {
                TeamDBModle model = new TeamDBModle();
                model.setScanType(CurrentScanType);
                model.setTeamType(Common.loginUser.getGroupID());
                model.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);
                model.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);
                model.setUnloadPlace("");
                model.setUserNumber(userNumber);
                model.setName(tvUserName.getText().toString().trim());//用户姓名
                model.setNextStation("");
                model.setStationName("");
                model.setSelectionNum(selectionNum);
                model.setBagPkg("");
                model.setBindTime(DateUtil.getDateTime(new Date()));
                upTeam.clear();
                upTeam.add(model);
                teamTable.insert(upTeam);
                getTeamList();
                etUser.setText("");
            }
        }
    }

    /**
     * Starts the server check of a big package label. The reply arrives in onEventRunEnd under
     * Http_CheckParam, where a second return value of 0 selects the label handling.
     */
    public void checkBig(String code) {
        ParamModle modle = new ParamModle(code, "", "", 0);
        pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, modle);
    }


    /**
     * Only successful events are handled here; the superclass is called for every event
     * afterwards. For a collection reply, success needs status "ok" and a non-empty first row, and
     * the first element of that row is the message.
     */
    @Override
    public void onEventRunEnd(Event event) {
        if (event.isSuccess()) {
            dismissCommonProgressDialog();
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_Pkgcoll_Automatic) {
                String desc;
                BaseResponseModel baseModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
                if (baseModel != null && "ok".equals(baseModel.getSt()) && baseModel.getvWclist() != null && baseModel.getvWclist().size() > 0 && baseModel.getvWclist().get(0).size() > 0) {
                    List<String> list = (List<String>) baseModel.getvWclist().get(0);
                    desc = list.get(0);
                    // Team rows are written before onSaveScanData, because onSaveScanData clears
                    // the big package and section inputs that userBindData reads.
                    if (desc.contains("操作成功")) {
                        userBindData();
                        onSaveScanData();
                    } else {
                        errorSoundNoVibrage();
                        CommonDialog.getDefault(context, "提示", "" + desc, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                } else {
                    desc = "校验超时！";
                    AndroidCommonUtil.showMessageVoice(desc, context, false);
                }
            } else if (eventCode == YunDaEventCode.Http_pkgNext) {
                // The first result row holds the message and then the next site. tvgkNext is set
                // only on a success message with a non-empty site.
                BaseResponseModel baseModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
                String desc;
                if (baseModel != null && "ok".equals(baseModel.getSt())) {
                    List<String> list = (List<String>) baseModel.getvWclist().get(0);
                    desc = list.get(0).trim();
                    String nextSite = list.get(1).trim();
                    if (desc.contains("操作成功")) {
                        if (!TextUtils.isEmpty(nextSite)) {
                            tvgkNext.setText(nextSite);
                        }
                    }
                } else {
                    desc = "校验超时！";
                    AndroidCommonUtil.showMessageVoice(desc, context, false);
                }
                // Set whatever the reply was, so add refuses to send until a big package check
                // runs checkPkgSite and replaces this value.
                cmt_inf = "66";
                ListenerTool.focusNoVoice(context, etBigPckg);
            } else if (eventCode == YunDaEventCode.Http_PrintPkg) {//打印回调
                PrintPkgResponseModle printPkgResponseModle = (PrintPkgResponseModle) event.getReturnParamAtIndex(0);
                // A code of -1 only shows the printer message; add still runs below.
                if (printPkgResponseModle != null && printPkgResponseModle.getCode() == -1) {
                    AndroidCommonUtil.showMessage(printPkgResponseModle.getMsg(), context);
                }
                add();
            } else if (eventCode == YunDaEventCode.Http_CheckParam) {
                // The second return value chooses the reply type: 0 for a big package label check,
                // 10 for an eco-bag check.
                int namber = (Integer) event.getReturnParamAtIndex(1);
                if (namber == 0) {
                    PkgCheckResponse response = (PkgCheckResponse) event.getReturnParamAtIndex(0);
                    String desc = "校验超时！";
                    if (response != null && response.getCode() == 0 && response.getData() != null) {
                        // Concatenating with an empty string turns a null field into the text
                        // null, which does not equal true, so the branches below treat it as
                        // false.
                        String dataStatus = "" + response.getData().getDataStatus();
                        String bagType = "" + response.getData().getBagType();
                        // A label that is already used is cleared from the field, which also
                        // clears packBatch through the watcher, and no site check runs.
                        if (dataStatus.equalsIgnoreCase("true")) {
                            etBigPckg.setText("");
                            errorSoundValid();
                            CommonDialog.getDefaultOneButtonDismiss(context, "提示", "该包牌已使用,请使用新包牌集包");
                        } else {
                            // C-class bags play a sound and wait for the dialog button before the
                            // site comparison runs.
                            if (bagType.equalsIgnoreCase("true")) {
                                MySoundUtil.getMySound(context).playCpkg();
                                CommonDialog.getDefaultOneButton(context, "提示", "C类包", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkPkgSite();
                                    }
                                });
                            } else {
                                checkPkgSite();
                            }
                        }
                    } else {
                        // A failed or empty check still runs the site comparison, so cmt_inf is
                        // set, and then shows the server message or the timeout text.
                        checkPkgSite();
                        if (response != null) {
                            desc = "" + response.getMsg();
                        }
                        AndroidCommonUtil.showMessage(desc, context);
                    }
                } else if (namber == 10) {
                    ResultResponse resultResponse = (ResultResponse) event.getReturnParamAtIndex(0);
                    // A true result clears and refocuses the eco-bag field; otherwise input moves
                    // on to the gate.
                    if (checkEcobagResult(resultResponse)) {
                        etEcobagNumber.setText("");
                        ListenerTool.focusNoVoice(context, etEcobagNumber);
                    } else {
                        ListenerTool.focusVoice(this, etGeKou, true);
                    }
                }
            }
        }
        super.onEventRunEnd(event);
    }

    //getnext接口状态
    private String cmt_inf = "";

    /**
     * Turning line checking on or off clears cmt_inf and the line number. Turning section checking
     * off clears the section and its remembered value, hides the team panel and runs
     * updataTeamData with an empty section. The print box connects or releases the printer.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_checkLine:
                cmt_inf = "";
                if (isChecked) {
                    etLineNumber.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etLineNumber);
                    etLineNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etLineNumber.setEnabled(false);
                    etLineNumber.setFocusableInTouchMode(false);
                    etLineNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(context, etEcobagNumber);
                }
                etLineNumber.setText("");
                break;
            case R.id.cb_checkSection:
                if (isChecked) {
                    etSectionNumber.setEnabled(true);
                    ListenerTool.focusNoVoice(context, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                    if (spWorktype.getSelectedItemPosition() != 0) {
                        llTeam.setVisibility(View.VISIBLE);
                    }
                } else {
                    etSectionNumber.setEnabled(false);
                    etSectionNumber.setFocusableInTouchMode(false);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    etSectionNumber.setText("");
                    oldSelectionNumber = "";
                    ListenerTool.focusNoVoice(context, etEcobagNumber);
                    llTeam.setVisibility(View.GONE);
                    updataTeamData("");
                }
                break;
            case R.id.cb_print://蓝牙打印
                if (isChecked) {
                    onInitBluetooth1();
                } else {
                    deviceConnFactoryManager.close1();
                }
                break;
        }
    }

    /**
     * A scanned code goes to the first pattern it matches, in this order: line (only with line
     * checking on), section (only with section checking on), user (only while the user field has
     * focus), eco-bag, gate, big package label, waybill. Anything else plays the error sound, and
     * reordering the tests changes which field gets a code that matches more than one pattern.
     */
    @Override
    public void onScanned(String hawb) {
        if (cbCheckLine.isChecked() && RegexTool.isLinebodyNum(hawb)) {
            etLineNumber.setText(getLine(hawb));
            if (cbCheckSection.isChecked()) {
                ListenerTool.focusVoice(context, etSectionNumber, true);
            } else {
                ListenerTool.focusVoice(context, etEcobagNumber, true);
            }
        } else if (cbCheckSection.isChecked() && RegexTool.isSectionNum(hawb)) {
            etSectionNumber.setText(hawb);
            // Two-character sections are applied by the text watcher, so only a one-character scan
            // calls selection directly.
            if (hawb.length() == 1) {
                selection(hawb);
            }
        } else if (etUser.isFocused() && RegexTool.isUserNum(hawb)) {
            etUser.setText(hawb);
            addTeam();
        } else if (RegexTool.isEcobagNumber2(hawb)) {
            etEcobagNumber.setText(hawb);
        } else if (RegexTool.IsPhysGeKou(hawb)) {
            etGeKou.setText(hawb);
            checkNextNew();
        } else if (RegexTool.IsValidBigPkgLabel2(hawb)) {
            Tool.setVibrate(context);
            checkBigPackageNo(hawb);
        } else if (RegexTool.IsValidWaybill_Exclude_Nine(hawb)) {
            Tool.setVibrate(context);
            initExpYDandBatch(etBillNum, hawb);
            printMessage();
        } else {
            errorSoundValid();
        }
    }

    /**
     * A label whose first 13 characters are not the start of currentBigPack needs confirmation,
     * but only while the reminder status is 0 and a label was accepted before. A label sharing
     * that 13-character start is accepted silently. Once accepted, an 18- or 24-character label
     * gives packBatch as "|" plus characters 13 to 16 (for example "|ABCD"), and a 24-character
     * label also gives the next site from characters 17 to 22.
     */
    private void checkBigPackageNo(final String packNO) {
        if (cbCheckLine.isChecked() && !RegexTool.isLinebodyNum2(etLineNumber.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice("请先扫描线体号", context, false);
        } else if (cbCheckLine.isChecked() && !RegexTool.IsPhysGeKou(etGeKou.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice("请先扫描隔口号", context, false);
        } else if (AppHelper.getPkgremindStatus() == 0 && !TextUtils.isEmpty(currentBigPack) && !currentBigPack.startsWith(packNO.substring(0, 13))) {
            errorSoundValid();
            CommonDialog.getDefault(context, "是否变更大包号", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // setText runs the watcher first, clearing packBatch and starting
                        // checkBig, so the batch is worked out only after it. A label of any other
                        // length keeps the empty batch the watcher left.
                        etBigPckg.setText(packNO);
                        currentBigPack = etBigPckg.getText().toString();
                        if (packNO.length() == 18 || packNO.length() == 24) {
                            packBatch = "|" + packNO.substring(13, 17);//大包批次
                        }
                        oldPackBatch = packBatch;
                        if (packNO.length() == 24) {
                            String site = packNO.substring(17, 23);
                            tvNextSiteNum.setText(site);//下一站
                            oldsiteNum = site;
                        } else {
                            tvNextSiteNum.setText("");//下一站
                            oldsiteNum = "";
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Restoring the old text also fires the watcher, so packBatch and the next
                        // site are put back after it.
                        etBigPckg.setText(currentBigPack);
                        packBatch = oldPackBatch;
                        tvNextSiteNum.setText(oldsiteNum);
                    }
                }
            });
        } else {
            etBigPckg.setText(packNO);
            currentBigPack = etBigPckg.getText().toString();
            if (packNO.length() == 18 || packNO.length() == 24) {
                packBatch = "|" + packNO.substring(13, 17);//大包批次
            }
            oldPackBatch = packBatch;
            if (packNO.length() == 24) {
                String site = packNO.substring(17, 23);
                tvNextSiteNum.setText(site);//下一站
                oldsiteNum = site;
            } else {
                tvNextSiteNum.setText("");//下一站
                oldsiteNum = "";
            }
        }
    }

    /**
     * Enter-key variant for a label typed into the field. The text is already present, so nothing
     * is parsed: packBatch and tvNextSiteNum stay as the watcher left them, which is empty. Only
     * the accepted label and batch are remembered, and declining restores the previous label.
     */
    private void checkBigPackageNo1(final String packNO) {
        if (cbCheckLine.isChecked() && !RegexTool.isLinebodyNum2(etLineNumber.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(getString(R.string.linebodynumberCorrect), context, false);
        } else if (cbCheckLine.isChecked() && !RegexTool.IsPhysGeKou(etGeKou.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice("请先扫描隔口号", context, false);
        } else if (AppHelper.getPkgremindStatus() == 0 && !TextUtils.isEmpty(currentBigPack) && !currentBigPack.startsWith(packNO.substring(0, 13))) {
            errorSoundValid();
            CommonDialog.getDefault(context, "是否变更大包号", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        currentBigPack = etBigPckg.getText().toString();
                        oldPackBatch = packBatch;
                        oldsiteNum = "";
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        etBigPckg.setText(currentBigPack);
                        packBatch = oldPackBatch;
                        tvNextSiteNum.setText(oldsiteNum);
                    }
                }
            });
        } else {
            currentBigPack = etBigPckg.getText().toString();
            oldPackBatch = packBatch;
        }
    }

    /**
     * Checks inputs in a fixed order and stops at the first problem, focusing the field concerned:
     * line, section, team members, gate, eco-bag format, gate format, waybill, big package. A
     * waybill already stored for this scan type opens the delete prompt instead of sending. With
     * line checking on, it also needs cmt_inf set and not "66".
     */
    public void add() {
        String ecobag = etGeKou.getText().toString().trim();
        String expressNum = etBillNum.getText().toString().trim();
        String pkgNum = etBigPckg.getText().toString().trim();
        String subHawb = etEcobagNumber.getText().toString().trim();
        String selectionNum = etSectionNumber.getText().toString().trim();
        String lineNum = etLineNumber.getText().toString().trim();

        if (cbCheckLine.isChecked() && !RegexTool.isLinebodyNum2(lineNum)) {
            AndroidCommonUtil.showMessageVoice(getString(R.string.linebodynumberCorrect), context, false);
        } else if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(selectionNum)) {
            AndroidCommonUtil.showMessageVoice(getString(R.string.toast_areaNum), context, false);
        } else if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && teamDBModles.size() == 0) {
            ListenerTool.focusNoVoice(context, etUser);
            AndroidCommonUtil.showMessageVoice("请绑定排班人员！", context, false);
        } else if (TextUtils.isEmpty(ecobag)) {
            AndroidCommonUtil.showMessageVoice("隔口号不能为空！", context, false);
            etGeKou.requestFocus();
        } else if (!TextUtils.isEmpty(subHawb) && !RegexTool.isEcobagNumber2(subHawb)) {
            AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
            ListenerTool.focusNoVoice(context, etEcobagNumber);
        } else if (!RegexTool.IsPhysGeKou(ecobag)) {
            AndroidCommonUtil.showMessageVoice("隔口号不正确！", context, false);
            etGeKou.requestFocus();
        } else if (onCheckBillNumNew(expressNum)) {
            if (!RegexTool.IsValidWaybill_Exclude_Nine(expressNum)) {
                AndroidCommonUtil.showMessageVoice(getString(R.string.bill_format_error), context, false);
                etBillNum.requestFocus();
            } else if (TextUtils.isEmpty(pkgNum)) {
                AndroidCommonUtil.showMessageVoice("大包号不能为空！", context, false);
                etBigPckg.requestFocus();
            } else if (!RegexTool.IsValidBigPkgLabel2(pkgNum)) {
                AndroidCommonUtil.showMessageVoice("大包号不正确！", context, false);
                etBigPckg.requestFocus();
            } else if (scanDataBLL.isScanned(CurrentScanType, expressNum)) {//判断此单号是否扫描过
                onCheckBillIsScanned(expressNum);
            } else {
                if (cbCheckLine.isChecked()) {
                    if (TextUtils.isEmpty(cmt_inf)) {
                        AndroidCommonUtil.showMessageVoice(getString(R.string.notCheckPkg), context, false);
                    } else if (cmt_inf.equals("66")) {
                        AndroidCommonUtil.showMessageVoice("请重新扫描大包号", context, false);
                    } else {
                        sendpkgAuto();
                    }
                } else {
                    sendpkgAuto();
                }
            }

        }
    }

    /**
     * The list is capped by the autoUploadNumber preference, 30 by default: with 30 rows shown,
     * the row at the last position is removed before the new one is added. The batch saved is
     * scanBatchNew followed by packBatch. The count and the list change only when the local insert
     * succeeds, and the inputs are then cleared.
     */
    @Override
    public void onSaveScanData() {
        int maxAutoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= maxAutoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }
        String pkgNum = etBigPckg.getText().toString().trim();
        String expressNum = etBillNum.getText().toString().trim();
        String subHawb = etEcobagNumber.getText().toString().trim();
        String site = tvNextSiteNum.getText().toString().trim();
        String lineNum = etLineNumber.getText().toString().trim();
        String selectionNum = etSectionNumber.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);                    //1.扫描业务类型
        model.setScanSite(Common.loginUser.getSiteID());        //2.扫描流水点
        model.setScanUser(Common.loginUser.getUserID());        //3.操作人
        model.setScanTime(scanTime);                            //4.扫描时间
        model.setProdType(expYD);                //5.产品类型
        model.setPackageNo(pkgNum);                //6.大包号
        model.setNextSiteID(site);            //7.下一流水点
        model.setScanHawb(expressNum);        //8.单号
        model.setReasonCode("ZD");                //9.原因代码
        model.setScanBatch(scanBatchNew + packBatch);                //10.扫描批次
        model.setWORKGRP(Common.loginUser.getGroupID());        //11.班组递交数据保存
        model.setWORKGK(etGeKou.getText().toString().trim());    //12.格口号 递交数据保存
        model.setWORKPOS(Common.loginUser.getJobPosition());    //13.岗位ID 递交数据保存
        model.setSubScanHawb(subHawb);        //14.子单号
        model.setUdf_05(lineNum);
        model.setUdf_04(selectionNum);
        if (scanDataBLL.insert(model)) {
            tvCount.setText(String.valueOf(++scanCount));//保存一条，count+1，显示在TextView
            tlv.addRecord(new CommonBindColumn(expressNum, pkgNum, subHawb));            //保存一条，TitlesListView加一条记录，显示到列表中
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    /**
     * Confirming deletes the local record for the waybill. The count drops only if the waybill was
     * also found in column 0 of the list, and team data is synced with 1 when team binding is
     * active. Declining clears the waybill field for a new scan.
     */
    private void onCheckBillIsScanned(final String hawb) {//单号已扫描时提示是否删除
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (tlv.remove(hawb, 0) != -1) {
                            tvCount.setText("" + --scanCount);
                        }
                        if (cbCheckSection.isChecked()) {
                            if (spWorktype.getSelectedItemPosition() != 0) {
                                syncTeamData(1);
                            }
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etBillNum.setText("");                                        //清除单号
                    etBillNum.requestFocus();                                    //并获取焦点
                }
            }
        });
    }

    /**
     * Clearing the gate resets cmt_inf, and clearing the big package clears packBatch, both
     * through their watchers. currentBigPack is kept, so rescanning the same label is accepted
     * without the change dialog.
     */
    @Override
    public void onClearUI() {
        ListenerTool.focusNoVoice(context, etEcobagNumber);
        etGeKou.setText("");
        etEcobagNumber.setText("");
        etBillNum.setText("");                //清除ecobag和单号
        etBigPckg.setText("");//大包号
        tvNextSiteNum.setText("");//下一站
    }

    /**
     * Adapter unbind callback. It marks the chosen team row with upload flag 1 and reloads the
     * list for the current section.
     */
    @Override
    public void bindPosition(int position) {
        upTeam.clear();
        upTeam.add(teamDBModles.get(position));
        teamTable.UpdateUploadMsg(upTeam, 1);
        getTeamList();
    }

    @Override
    public void onDeleteData() {
        // A selected row is required. Its column 0 holds the waybill used as the delete key.
        final int position = tlv.getChoicePostion();
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (position != -1)
                            tlv.remove(position);
                        if (cbCheckSection.isChecked()) {
                            if (spWorktype.getSelectedItemPosition() != 0) {
                                syncTeamData(1);
                            }
                        }
                        // The count is lowered only after the local delete succeeds.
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
     * Accepts a non-empty label that matches IsValidBigPkgLabel2; otherwise it warns and returns
     * false.
     */
    private boolean onCheckBigPackage(String packNo) {
        if (TextUtils.isEmpty(packNo) || !RegexTool.IsValidBigPkgLabel2(packNo)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的大包号！", context, false);
            return false;
        }
        return true;
    }

    /**
     * On Enter key-down, the focused field decides the next step: validate and move focus on,
     * query the gate, confirm the typed label, or click Add or team Add. The event is always
     * passed to the superclass afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etSectionNumber.isFocused()) {
                String number = etSectionNumber.getText().toString().trim();
                if (!RegexTool.isSectionNum(number)) {
                    AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                } else {
                    // As with scans, only one-character sections need an explicit call here;
                    // two-character ones were applied while typing.
                    if (number.length() == 1) {
                        selection(number);
                    }
                    ListenerTool.focusNoVoice(context, etEcobagNumber);
                }
            } else if (etLineNumber.isFocused()) {
                String nb = etLineNumber.getText().toString().trim();
                if (RegexTool.isLinebodyNum2(nb)) {
                    ListenerTool.focusVoice(context, etEcobagNumber, true);
                } else {
                    AndroidCommonUtil.showMessageVoice(getString(R.string.linebodynumberCorrect), context, false);
                }
            } else if (etEcobagNumber.isFocused()) {
                String ecobag = etEcobagNumber.getText().toString().trim();
                // An empty eco-bag is allowed, because the number is optional and add checks it
                // only when present.
                if (TextUtils.isEmpty(ecobag) || RegexTool.isEcobagNumber2(ecobag)) {
                    ListenerTool.focusVoice(this, etGeKou, true);
                } else {
                    AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
                }
            } else if (etGeKou.isFocused()) {
                if (RegexTool.IsPhysGeKou(etGeKou.getText().toString().trim())) {
                    checkNextNew();
                } else {
                    errorSoundValid();
                }
            } else if (etBigPckg.isFocused()) {
                if (onCheckBigPackage(etBigPckg.getText().toString().trim())) {
                    checkBigPackageNo1(etBigPckg.getText().toString().trim());
                } else {
                    errorSoundValid();
                }
            } else if (etBillNum.isFocused()) {
                btnAdd.performClick();
            } else if (etUser.isFocused()) {
                btnUserAdd.performClick();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
