/*
 * Records consolidated-package arrivals. The operator scans a big-package label, a six-character
 * next-site code, an optional eco-bag number, an optional section code with a crew, and then
 * waybills. Each waybill goes through local checks in add(), a duplicate check, a 200-piece limit,
 * interception and a server check, and finally onSaveScanData writes a row through ScanDataBLL and
 * shows it in the list. The label, site and batch state (currentBigPack, packBatch, lockStatid,
 * isLockPkgSite, islock, barStatid, CMT_ID, UDF_02) is shared between the text watchers, the scan
 * and Enter handlers and the server replies. Those replies arrive in onEventRunEnd, split by event
 * code and then by the check type in the reply's second return parameter.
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
import com.selderix.yundainside.adapter.TeamNewAdapter;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.db.TmsAreaCodeTable;
import com.selderix.yundainside.db.TmsBillMarkTable;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.PkgCheckResponse;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.UserBindStateResponse;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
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
 * 功能描述： --集包到件
 */
@ContentView(R.layout.activity_pkg_collect_arrival_scan)
public class PkgCollectArrivalScanActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TeamNewAdapter.UnBind {
    /**
     * Waybill field. Its watcher blanks scanBatchNew, expYD and barStatid on every edit, including
     * the clearing done by onClearUI, so no value from one waybill carries into the next.
     */
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    /**
     * Big-package label field. Every edit blanks packBatch and UDF_02, unlocks the site field, and
     * sends a server check once the text has a valid label format.
     */
    @ViewInject(R.id.etBigPckg)
    private EditText etBigPckg;
    /**
     * Next-site field. Only text that is exactly six characters is validated; any other length
     * just blanks the site name.
     */
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.tvSiteName)

    private TextView tvSiteName;
    /**
     * 钮
     */
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    /**
     * Count shown in tvCount. It goes up by one on each saved row and down by one on each delete
     * done from this screen.
     */
    private int scanCount = 0;
    /**
     * Last label that was accepted. While lockStatid is true, checkBigPackageNo compares a new
     * label with this one to decide whether to ask for confirmation before switching.
     */
    private String currentBigPack = "";
    /**
     * 数据dbbll
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;
    @ViewInject(R.id.tv_areaName)
    TextView tvAreaName;
    @ViewInject(R.id.ll_team)
    LinearLayout llTeam;
    @ViewInject(R.id.etEcobagNumber)
    EditText etEcobagNumber;
    // 批次
    private String packBatch = "";
    /**
     * Batch suffix to put back if the user declines a label change. packBatch itself holds "|"
     * plus four characters of the label and is appended to scanBatchNew when a row is saved.
     */
    private String oldPackBatch = "";
    //老站点
    private String oldStationStr = "";
    /**
     * True while the site comes from a 24-character label starting with "94" or "99". The site
     * field is then disabled, scanned site codes are refused, and the site watcher applies the
     * site without the lock dialog.
     */
    private boolean isLockPkgSite = false;
    /**
     * 是锁定
     */
    private boolean islock = true;

    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    @ViewInject(R.id.tv_profiled)
    TextView tvProfiled;
    /**
     * Destination cut from a 24-character waybill in onScanned. When it is not empty, add()
     * compares it with the site field and asks before continuing on a mismatch.
     */
    private String barStatid = "";
    /**
     * Set once setStationId accepts a site. While it is true, a different site or label needs a
     * confirmation dialog. It is cleared before the code itself fills the site field.
     */
    private boolean lockStatid = false;
    @ViewInject(R.id.btnUserAdd)
    Button btnUserAdd;
    @ViewInject(R.id.etUser)
    EditText etUser;
    @ViewInject(R.id.lvTeam)
    ListView lvTeam;
    @ViewInject(R.id.tvUserName)
    TextView tvUserName;
    @ViewInject(R.id.scroll)
    private ScrollView scroll;
    @ViewInject(R.id.sp_wortype)
    private Spinner spWorktype;
    @ViewInject(R.id.sp_goodsType)
    private Spinner spGoodsType;
    /**
     * Company record found by the last stationIdIsExist call. It is null when the site is unknown
     * or equals the login site; setStationId reads the name and ID from it.
     */
    private  CompyDBModel  entity = null;
    // 保存老的片区号
    private String oldSelectionNumber = "";
    /**
     * Stored as udf_05 on each row. init sets it to "Y1" when AppHelper.getProfiledStatus()
     * returns 0 and to empty otherwise.
     */
    private String UDF_05 = "";

    /**
     * Reason code saved on each row. checkFaultPkg resets it to "1", a type 6 reply can set it to
     * the returned code 1 to 3, and a confirmed mismatch dialog sets it to 4, 5 or 6.
     */
    private String CMT_ID="1";
    /**
     * Work-condition code saved as WORKGK. It is set to "CLB" when a type 0 label check reports
     * the bag type as true, and it is cleared on every label edit.
     */
    private  String UDF_02="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.Menu_PkgCollect_arrivalTitle, Common.loginUser.getUserName()));
        // The scan type must be set here, because every ScanDataBLL and team-table call below
        // filters or stores by CurrentScanType.
        CurrentScanType = ScanType.ArrivalCollectPackageScan;
        // Registers the three event codes that onEventRunEnd handles, so their replies reach this
        // activity.
        onInitEventEndListener();
    }
    /**
     * Reloads the crew for the current section code through the base getTeamList, then hands
     * teamDBModles to the adapter. Runs at start-up, on every section edit and after every
     * team-bind reply.
     */
    public  void getTeamList(){
        getTeamList(etSectionNumber.getText().toString().trim(),"");
        teamNewAdapter.setModleList(teamDBModles);
    }
    /**
     * Sets up the list, the spinners and the field watchers, then creates the helpers and tables.
     * The adapter must exist before the last getTeamList call, because that call feeds it data.
     */
    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        ListenerTool.focusNoVoice(context, etSectionNumber);
        //工种的初始化===================================================================================
        worktypeNewCode = getResources().getStringArray(R.array.worktype3_Code);
        worktypeNewName = getResources().getStringArray(R.array.worktype3);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, worktypeNewName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spWorktype.setAdapter(adapter);
        //工种的初始化===================================================================================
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
                if (siteNum.length() != 6) {
                    tvSiteName.setText("");
                } else {
                    // islock is true after a label scan or Enter, or when no stored site exists
                    // for the label; in that case the site always goes through checkStation. When
                    // islock is false and the label fixes the site, the site is applied directly
                    // without the lock dialog.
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
        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing these on each change makes the waybill handlers recompute them for the
                // new number instead of reusing the previous waybill's values.
                scanBatchNew = "";
                expYD = "";
                barStatid = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etEcobagNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ecobagNumber = etEcobagNumber.getText().toString().trim();
                // The eco-bag status is checked as soon as the text matches the bag format, and
                // the reply comes back as check type 10.
                if (RegexTool.isEcobagNumber2(ecobagNumber)) {
                    checkEcobagStatus(ecobagNumber);
                }
            }
        });

        etBigPckg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //清空批次
                packBatch = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any label edit first drops the site lock and the C-class flag. checkBigPackageNo
                // sets them again after it writes the label, so its assignments must come after
                // setText.
                etSiteNum.setEnabled(true);
                isLockPkgSite = false;
                //清除工况代码
                UDF_02="";
                String bigNumberStr = etBigPckg.getText().toString().trim();
                if (RegexTool.IsValidBigPkgLabel3(bigNumberStr)) {
                    checkBig(bigNumberStr);
                }
            }
        });
        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvAreaName.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String sectionStr = etSectionNumber.getText().toString().trim();
                //每次获取对应排班片区的人
                getTeamList();
                // The crew list is refreshed on every keystroke, but selection, which may rebind
                // the crew, runs only for two-character codes. One-character codes are handled in
                // onScanned and on Enter instead.
                if (sectionStr.length() == 2) {
                    selection(sectionStr);
                }
            }
        });
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvUserName.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String userNum = etUser.getText().toString().trim();
                // The name is looked up only for valid employee numbers. Otherwise tvUserName
                // stays blank, because onTextChanged cleared it, and addTeam then stores a blank
                // name.
                if (RegexTool.isUserNum(userNum)) {
                    UserProfileDbModel userProfileDbModel = usersProfile.getNameById(userNum);
                    if (userProfileDbModel != null) {
                        tvUserName.setText(userProfileDbModel.getUserName());
                    }
                }
            }
        });
        spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The crew panel shows only when a real job type is chosen and the section box is
                // ticked. onCheckedChanged applies the same rule from the checkbox side.
                if (position != 0 && cbCheckSection.isChecked()) {
                    llTeam.setVisibility(View.VISIBLE);
                } else {
                    llTeam.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tlv.lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, the outer ScrollView is told not to intercept, so the list inside it
                // can scroll. Returning false leaves normal touch handling to the list.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scroll.requestDisallowInterceptTouchEvent(false);
                    default:
                        break;
                }
                return false;
            }

        });
        // Same gesture handling for the crew list nested in the ScrollView.
        lvTeam.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scroll.requestDisallowInterceptTouchEvent(false);
                    default:
                        break;
                }
                return false;
            }

        });
        scroll.smoothScrollBy(0, 0);
        cbCheckSection.setOnCheckedChangeListener(this);
        // =========================分拣到件需要的初始化==========================================================
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll = new InterceptFourPoneBll();
        teamTable = new TmsTeamTable();
        areaCodeTable = new TmsAreaCodeTable();
        // Created before the getTeamList call at the end of init, because getTeamList passes the
        // loaded list to this adapter.
        teamNewAdapter = new TeamNewAdapter(teamDBModles, context);
        lvTeam.setAdapter(teamNewAdapter);
        teamNewAdapter.setUnBind(this);
        usersProfile = new TmsUsersProfile();
        markTable = new TmsBillMarkTable();
        markParamModel =new ParamModle();
        upTeam = new ArrayList<>();
        //开机查询当前的班组
        getTeamList();
        //判断站内件有没选择的权限
        if (AppHelper.getProfiledStatus()==0){
            // A status of 0 marks every saved row with "Y1" and shows tvProfiled; any other status
            // leaves the field empty and hides the view.
            UDF_05 = "Y1";
            tvProfiled.setVisibility(View.VISIBLE);
        }else {
            tvProfiled.setVisibility(View.GONE);
            UDF_05="";
        }
    }



    /**
     * The columns are bill, bag and eco-bag, in the same order as the values in the
     * CommonBindColumn built in onSaveScanData. onDeleteData reads the bill from index 0.
     */
    private void onInitTitlesListView() {
        List<TitlesListView.Title> titles = new LinkedList<>();
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 150,0));
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_),0 , 1));
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1),0 , 1));
        tlv.setTitles(titles);
    }

    /**
     * These three codes are the only ones onEventRunEnd branches on.
     */
    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
    }

    /**
     * Shows the area name when the code is in the local table. The base selectionNumChange then
     * compares the code with oldSelectionNumber. On a change it records the new code and sends a
     * team unbind request with 4; otherwise it puts the old code back in the field.
     */
    public void selection(final String selectionNum) {
        AreaCodeData areaCodeData = areaCodeTable.getData(selectionNum);
        if (areaCodeData != null) {
            tvAreaName.setText("" + areaCodeData.getArea_name());
        }
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNum;
                sendTeamUnbindData(selectionNum, "", 4);
            }

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    /**
     * Sends the label alone with type 0. The reply is read in the type 0 branch of onEventRunEnd,
     * which handles a used label and the C-class flag.
     */
    public void checkBig(final String id) {

        ParamModle paramModle =new ParamModle(id,"","",0);
        pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking,paramModle);
    }

    /**
     * Runs after interception. It resets the reason code, then labels starting with "94", "961" or
     * "962" are checked against the site and bill on the server as type 6, and all other labels go
     * straight to billMark. For example, a label starting with "9621" is checked, and one starting
     * with "900" is not.
     */
    public void checkFaultPkg() {
        CMT_ID="1";
        String stationId = etSiteNum.getText().toString().trim();
        String billNumStr = etBillNum.getText().toString().trim();
        String bigNumberStr = etBigPckg.getText().toString().trim();
        if (bigNumberStr.startsWith("94")||bigNumberStr.startsWith("961")||bigNumberStr.startsWith("962")){
            ParamModle paramModle =new ParamModle(bigNumberStr,stationId,billNumStr,6);
            pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking,paramModle);

        }else {
            billMark(billNumStr);
        }
    }



    /**
     * Ticking enables the section field and may show the crew panel. Unticking clears the section
     * and oldSelectionNumber, so the next code counts as a change. It also moves focus to the
     * eco-bag field, hides the panel and sends an unbind with an empty section.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_checkSection) {
            if (isChecked) {
                etSectionNumber.setEnabled(true);
                ListenerTool.focusNoVoice(context, etSectionNumber);
                etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                if (spWorktype.getSelectedItemPosition() != 0)
                    llTeam.setVisibility(View.VISIBLE);
            } else {
                etSectionNumber.setEnabled(false);
                etSectionNumber.setFocusableInTouchMode(false);
                etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                etSectionNumber.setText("");
                //已经绑定的班组地址也要传空
                oldSelectionNumber = "";
                //不选片区的时候，焦点要转向环保带号码
                ListenerTool.focusNoVoice(context, etEcobagNumber);
                llTeam.setVisibility(View.GONE);
                sendTeamUnbindData("", "", 0);
            }
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is closed for every reply. Failed events skip all branches below and
        // go only to super.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_Ljjssjy2) {
                CjtResponseModle cjtResponseModle = (CjtResponseModle) event.getReturnParamAtIndex(0);

                // A reply with st "ok" and result "0" goes through the base getCJTresultSuccess.
                // Any other result shows the detail, and a missing or non-ok reply shows a timeout
                // message. In every case the flow then continues with checkFaultPkg or a save, so
                // this check never stops the scan.
                if (cjtResponseModle != null && cjtResponseModle.getSt().equals("ok")) {
                    if (cjtResponseModle.getResult().equals("0")) {//0：标识完全成功
                        getCJTresultSuccess(cjtResponseModle, new InterceptResult() {

                            @Override
                            public void isInterceptResult(String msgType) {
                                // 短信拦截  后的点击回调
                                Msg_Type = msgType;
                                onSaveScanData();
                            }

                            @Override
                            public void noInterceptResult(String msgType) {
                                // 没有短信拦截后的点击回调
                                checkFaultPkg();
                            }

                        });

                    } else {
                        AndroidCommonUtil.showMessage(getErrDetial("" + cjtResponseModle.getDetail()), context);
                        checkFaultPkg();
                    }
                } else {
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                    checkFaultPkg();
                }

            }  else if (eventCode == YunDaEventCode.Http_CheckParam) {
                // The second return parameter is the check type and chooses the branch below.
                final int checkType = (int) event.getReturnParamAtIndex(1);
                String msg1 = "校验超时！";
                if (checkType==0){
                    PkgCheckResponse pkgcheckResponse = (PkgCheckResponse) event.getReturnParamAtIndex(0);
                    // The status is tested first, so a label that is already used is cleared with
                    // an error and never marked C-class. Both values are turned into strings, so
                    // only the text "true" matches. When the code is not 0 or the data is missing,
                    // the reply message or "校验超时！" is shown.
                    if (pkgcheckResponse!=null&&pkgcheckResponse.getCode()==0&&pkgcheckResponse.getData()!=null){
                        String statusStr =pkgcheckResponse.getData().getDataStatus()+"";
                        String checkbull =pkgcheckResponse.getData().getBagType()+"";
                        if (statusStr.equalsIgnoreCase("true")){
                            etBigPckg.setText("");
                            errorSoundValid();
                            CommonDialog.getDefaultOneButtonDismiss(context, "提示", "该包牌已使用,请使用新包牌集包");
                        }else if (checkbull.equalsIgnoreCase("true")){
                            //C类包
                            UDF_02="CLB";
                            MySoundUtil.getMySound(context).playCpkg();
                            CommonDialog.getDefaultOneButtonDismiss(context, "提示", "C类包");
                        }
                    }else {
                        AndroidCommonUtil.showMessageVoice(pkgcheckResponse!=null?""+pkgcheckResponse.getMsg():msg1, context, false);
                    }
                }else if (checkType==6){
                    ResultResponse resultResponse = (ResultResponse) event.getReturnParamAtIndex(0);
                    if (resultResponse != null) {
                        // Codes 1 to 3 become the reason code, and the bill is then marked. Codes
                        // 7, 8 and 9 report a label mismatch and ask the user: confirming sets the
                        // reason to 4, 5 or 6 and marks the bill, and declining clears the bill.
                        // For example, code 8 confirmed gives reason "5". Other codes show the
                        // message and mark with reason "1".
                        switch (resultResponse.getCode()) {
                            case 1:
                            case 2:
                            case 3:
                                CMT_ID=resultResponse.getCode()+"";
                                billMark(etBillNum.getText().toString().trim());
                                break;
                            case 7:
                                errorSoundNoVibrage();
                                CommonDialog.getDefault(context, "大包牌与票件下级地不符,请检查大包牌后选择是否继续集包", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            CMT_ID="4";
                                            billMark(etBillNum.getText().toString().trim());
                                        } else {
                                            etBillNum.setText("");
                                        }
                                    }
                                });
                                break;
                            case 8:
                                errorSoundNoVibrage();
                                CommonDialog.getDefault(context, "大包牌与票件末端码不符，请检查大包牌后选择是否继续集包", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            CMT_ID="5";
                                            billMark(etBillNum.getText().toString().trim());
                                        } else {
                                            etBillNum.setText("");
                                        }
                                    }
                                });
                                break;
                            case 9:
                                errorSoundNoVibrage();
                                CommonDialog.getDefault(context, "大包牌与票件派送码不符,请检查大包牌后选择是否继续集包", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            CMT_ID="6";
                                            billMark(etBillNum.getText().toString().trim());
                                        } else {
                                            etBillNum.setText("");
                                        }
                                    }
                                });
                                break;

                            default:
                                AndroidCommonUtil.showMessage("错误类型 " + resultResponse.getCode() + ": " + resultResponse.getMessage(), context);
                                billMark(etBillNum.getText().toString().trim());
                                break;
                        }
                    } else {
                        // In this branch the response is null, so the bill is still marked and the
                        // "校验超时！" text is what shows.
                        billMark(etBillNum.getText().toString().trim());
                        String msg = "校验超时！";
                        AndroidCommonUtil.showMessageVoice(resultResponse != null ? "" + resultResponse.getMsg() : msg, context, false);
                    }
                }else if (checkType==9){
                    // Type 9 shows the mark tips with "07" and then saves the row regardless of
                    // what the tips report.
                    isBillMarkTips(event,"07");
                    onSaveScanData();
                }else if (checkType==10){
                    // When checkEcobagResult returns true, the bag number is cleared for a new
                    // scan; when it returns false, focus moves on to the label field.
                    if (checkEcobagResult((ResultResponse) event.getReturnParamAtIndex(0))) {
                        etEcobagNumber.setText("");
                        ListenerTool.focusNoVoice(context, etEcobagNumber);
                    } else {
                        ListenerTool.focusVoice(context, etBigPckg,true);
                    }
                }else if (checkType==18){
                    UserBindStateResponse userBindStateResponse = (UserBindStateResponse) event.getReturnParamAtIndex(0);
                    userBindTips(userBindStateResponse);
                }

            } else if (eventCode == YunDaEventCode.Http_TeamBind) {
                // The second parameter is the bind action and the third is a code. The list is
                // reloaded first, so the dialog and the spinner see the current crew. Code 3
                // selects the first real job type, and code 4 opens teamBindDialog for the current
                // section.
                int bindAction = (int) event.getReturnParamAtIndex(1);
                final int scanCodeType = (int) event.getReturnParamAtIndex(2);
                getTeamList();
                if (scanCodeType == 3) {
                    spWorktype.setSelection(1);
                } else if (scanCodeType == 4) {
                    //先判定是否识别是否所有班组绑定
                    teamBindDialog(etSectionNumber.getText().toString().trim(), "");
                }
                if (bindAction == 1) {
                    AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
                } else if (bindAction == 0) {
                    AndroidCommonUtil.showMessageVoice("绑定成功", context, true);
                }
            }
        }
        // Called for every event, whether it succeeded or failed, so the base class can run its
        // own handling after this one.
        super.onEventRunEnd(event);
    }

    /**
     * The handler is attached through the annotation and matches buttons by identity. The back
     * button goes through the confirmation in backPressDialog.
     */
    @OnClick({R.id.btnAdd, R.id.btnBack, R.id.btnDelete, R.id.btnUserAdd})
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {//添加
            add();
        } else if (v == btnDelete) { //删除
            onDeleteData();
        } else if (v == btnUserAdd) {
            addTeam();
        } else if (v == btnBack) {
            backPressDialog();
        }
    }

    /**
     * Checks run in order: section code, employee number, job type, then whether the same member
     * is already in teamTable for this scan type. Only the new member is put in upTeam and sent
     * with action 0; station and bag fields stay empty, and the bind time is now.
     */
    public void addTeam() {

        String sectionCodeStr = etSectionNumber.getText().toString().trim();
        String userCodeStr = etUser.getText().toString().trim();
        if (!RegexTool.isSectionNum(sectionCodeStr)) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
        } else if (!RegexTool.isUserNum(userCodeStr)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
        } else if (spWorktype.getSelectedItemPosition() == 0) {
            AndroidCommonUtil.showMessageVoice("请选择工种类型", context, false);
        } else if (teamTable.isExit(CurrentScanType, sectionCodeStr, "", userCodeStr, 0)) {
            AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
        } else {
            TeamDBModle teamDBModle = new TeamDBModle();
            teamDBModle.setScanType(CurrentScanType);
            teamDBModle.setTeamType(Common.loginUser.getGroupID());
            teamDBModle.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);
            teamDBModle.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);
            teamDBModle.setUnloadPlace("");

            teamDBModle.setUserNumber(userCodeStr);
            teamDBModle.setName(tvUserName.getText().toString().trim());
            teamDBModle.setNextStation("");
            teamDBModle.setStationName("");
            teamDBModle.setSelectionNum(sectionCodeStr);
            teamDBModle.setBagPkg("");
            teamDBModle.setBindTime(DateUtil.getDateTime(new Date()));
            upTeam.clear();
            upTeam.add(teamDBModle);
            sendTeamListBindData(upTeam, 0, 2);
            etUser.setText("");
        }


    }

    @Override
    public void onScanned(final String barcode) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        // The order of these tests decides which field a barcode fills when it matches more than
        // one format. Section codes are taken only while the box is ticked, and employee numbers
        // only while etUser has focus.
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(barcode)) {
            etSectionNumber.setText(barcode);
            // A one-character code calls selection here because the section watcher only does so
            // for two-character codes.
            if (barcode.length() == 1) {
                selection(barcode);
            }
        } else if (etUser.isFocused() && RegexTool.isUserNum(barcode)) {
            etUser.setText(barcode);
            addTeam();
        }  else if (RegexTool.IsValidBigPkgLabel3(barcode)) {
            Tool.setVibrate(context);
            // Setting islock makes the site watcher run the full checkStation when
            // checkBigPackageNo later writes a site.
            islock = true;
            checkBigPackageNo(barcode);
        } else if (RegexTool.isEcobagNumber2(barcode)) {
            etEcobagNumber.setText(barcode);
        } else if (RegexTool.IsValidSiteID(barcode) || RegexTool.IsValidSiteID2(barcode)) {
            Tool.setVibrate(context);
            // Codes longer than six characters that start with "J" lose the J; for example,
            // "J123456" becomes "123456". Other long codes are written as they are and are not
            // validated by the watcher, which needs exactly six characters.
            String s = barcode;
            if (barcode.length() > 6) {
                if (barcode.startsWith("J")) {
                    s = barcode.substring(1);
                }
            }
            islock = true;
            // While a label fixes the site, scanned site codes are refused, although islock has
            // already been set.
            if (isLockPkgSite) {
                AndroidCommonUtil.showMessageVoice("该站点已锁定，不允许变更", context, false);
            } else {
                etSiteNum.setText(s);
            }
        } else if (RegexTool.IsValidWaybill_Exclude_Nine(barcode)) {
            Tool.setVibrate(context);
            initExpYDandBatch(etBillNum, barcode);
            // Only the first "YD", wherever it occurs, is removed before the length test. Waybills
            // that are not 24 characters after removal leave barStatid as it was.
            String replaceFirst = barcode.replaceFirst("YD", "");
            // The bill must be 24 characters once the first "YD" is removed. Characters 18 to 23
            // of that 24-character code are then kept as the destination the piece was packed for,
            // and add() compares them with the site field.
            if (replaceFirst.length()==24){
                //快件集包的批次不要不去除，作用：用于目的地校验用
                barStatid =  replaceFirst.substring(17, 23);

            }
            // A valid waybill scan goes straight into the same add flow as pressing Enter in the
            // bill field.
            add();
        } else {
            errorSoundValid();
        }
    }

    public void add() {
        // The checks run in order and the first failure stops the flow: group ID, section code,
        // bound crew, label present and well formed, eco-bag format, site present and valid, then
        // the base onCheckBillNumNew. Only after all of these are the waybill format and the
        // destination checked.
        cjtDialogdismiss();
        // ============获取数据=========================
        final String siteIDStr = etSiteNum.getText().toString().trim();
        final String billNumStr = etBillNum.getText().toString().trim();
        final String bigNumberStr = etBigPckg.getText().toString().trim();
        final String sectionCodeStr = etSectionNumber.getText().toString().trim();
        String ecobag_str = etEcobagNumber.getText().toString().trim();
        //=================数据验证========================
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etBillNum, false);
        } else if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(sectionCodeStr)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的片区编码", context, false);
        } else if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && teamDBModles.size() == 0) {
            ListenerTool.focusNoVoice(context, etUser);
            AndroidCommonUtil.showMessageVoice("请绑定排班人员！", context, false);
        } else if (TextUtils.isEmpty(bigNumberStr)) {
            AndroidCommonUtil.showMessageVoice("大包号不能为空", context, false);
        } else if (!RegexTool.IsValidBigPkgLabel3(bigNumberStr)) {
            AndroidCommonUtil.showMessageVoice("非法大包号！大包号规则：900开头或93、94、99开头的纯数字", context, false);
        } else if (!TextUtils.isEmpty(ecobag_str) && !RegexTool.isEcobagNumber2(ecobag_str)) {
            AndroidCommonUtil.showMessageVoice("环保袋号不正确！", context, false);
            etEcobagNumber.requestFocus();
        }else if (TextUtils.isEmpty(siteIDStr)) {
            AndroidCommonUtil.showMessageVoice("站点不能为空", context, false);
        } else if (!stationIdIsExist()) {
            AndroidCommonUtil.showMessageVoice("站点不正确", context, false);
        } else if (onCheckBillNumNew(billNumStr)) {//重点在这里
            if (!RegexTool.IsValidWaybill_Exclude_Nine(billNumStr)) {
                AndroidCommonUtil.showMessageVoice("运单号格式不正确", context, false);
            } else if (!"".equals(barStatid) && !barStatid.equals(etSiteNum.getText().toString().trim())) {
                errorSoundNoVibrage();
                CommonDialog.getDefault(PkgCollectArrivalScanActivity.this, "此快件集包目的地与实际目的地不一致，是否继续？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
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
                        }
                    }
                });
            } else {
                // A bill already stored for this scan type goes to the delete prompt instead of
                // being saved again.
                if (scanDataBLL.isScanned(CurrentScanType, billNumStr)) {//已经扫描过
                    onCheckBillIsScanned(billNumStr);
                } else {
                    vary();
                }
            }
        }
    }

    /**
     * Counts the stored rows for the current label. At 200 or more, for example 200, the user must
     * confirm before interception; at 199 it goes on directly. After confirmation the bill is read
     * again when the delayed task runs, and cancelling clears it.
     */
    public void vary() {
        Msg_Type = "";//初始化短信状态

            //在查看是否超过200件
            int packageSum = scanDataBLL.selectCountByPackageNo(etBigPckg.getText().toString().trim());
            if (packageSum >= 200) {
                // 超过200件
                MySoundUtil.getMySound(this).playfault();
                CommonDialog.getDefault(this, R.string.PkgCollect_overNumber, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interceptBillNum(etBillNum.getText().toString().trim());
                                }
                            }, 10);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            etBillNum.setText("");
                        }
                    }
                });
            } else {
                interceptBillNum(etBillNum.getText().toString().trim());
            }
    }

    /**
     * 拦截单号
     *
     * @param billNum
     */
    public void interceptBillNum(final String billNum) {
        Msg_Type = "";//初始化短信状态
        // Focus leaves the bill field before the interception flow, which may open dialogs.
        ListenerTool.focusNoVoice1(tvCount);

            // If the base interception reports a hit, the row is saved with that message type and
            // the fault check is skipped. Otherwise the flow continues with checkFaultPkg.
            interceptResult(billNum, new BaseScanActivity.InterceptResult() {

                @Override
                public void isInterceptResult(String msgType) {
                    // 短信拦截  后的点击回调
                    Msg_Type = msgType;
                    onSaveScanData();
                }

                @Override
                public void noInterceptResult(String msgType) {
                    // 没有短信拦截后的点击回调
                    checkFaultPkg();
                }

            });


    }

    /**
     * 检测大包号是否可用
     *
     * @param bignumber
     */
    private void checkBigPackageNo(final String bignumber) {

        // While the site is locked, a label other than currentBigPack needs confirmation;
        // otherwise the label is applied at once. Both paths set the field before setting
        // isLockPkgSite and packBatch, because the label watcher clears those fields when the text
        // changes.
        if (!currentBigPack.equals(bignumber) && lockStatid) {

            errorSoundValid();

            CommonDialog.getDefault(context, "大包信息已锁定,是否更改", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        etBigPckg.setText(bignumber);
                        currentBigPack = etBigPckg.getText().toString();
                        String subStation = bignumber.substring(0, 2);
                        // Example: a 24-character label starting with "99" locks the site field,
                        // takes four batch characters from positions 14 to 17 and takes the site
                        // from positions 18 to 23. Writing that site fires the watcher, and
                        // because lockStatid was just cleared, checkStation applies it without a
                        // dialog.
                        if (bignumber.length() == 24 && (subStation.equals("94") || subStation.equals("99"))) {
                            isLockPkgSite = true;
                            etSiteNum.setEnabled(false);
                        } else {
                            isLockPkgSite = false;
                            setBigPackageNumber();
                            etSiteNum.setEnabled(true);
                        }
                        // 截取18、24位大包牌的第14至17位作为批次
                        if (bignumber.length() == 18 || bignumber.length() == 24) {
                            packBatch = "|" + bignumber.substring(13, 17);
                        }
                        oldPackBatch = packBatch;
                        if (bignumber.length() == 24) {
                            String s = bignumber.substring(17, 23);
                            lockStatid = false;
                            etSiteNum.setText(s);
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Declining restores the previous label, site and batch. packBatch is
                        // restored last, because setting the label text blanks it again.
                        etBigPckg.setText(currentBigPack);
                        etSiteNum.setText(oldStationStr);
                        packBatch = oldPackBatch;
                    }
                }
            });
        } else {
            etBigPckg.setText(bignumber);
            currentBigPack = etBigPckg.getText().toString();
            String subStation = bignumber.substring(0, 2);
            // Same steps as the confirmed branch. Labels of other lengths or prefixes take their
            // site from earlier stored scans through setBigPackageNumber.
            if (bignumber.length() == 24 && (subStation.equals("94") || subStation.equals("99"))) {
                isLockPkgSite = true;
                etSiteNum.setEnabled(false);
            } else {
                isLockPkgSite = false;
                setBigPackageNumber();
                etSiteNum.setEnabled(true);
            }
            // 截取18、24位大包牌的第14至17位作为批次
            if (bignumber.length() == 18 || bignumber.length() == 24) {
                // Only 18- and 24-character labels give a batch. Other lengths keep packBatch
                // empty, as the label watcher left it.
                packBatch = "|" + bignumber.substring(13, 17);
            }
            oldPackBatch = packBatch;
            if (bignumber.length() == 24) {
                String s = bignumber.substring(17, 23);
                lockStatid = false;
                etSiteNum.setText(s);
            }
        }
    }

    /**
     * Looks up the site stored with earlier scans of this label. If one is found, islock is
     * cleared; if none is found, islock is set and focus moves to the site field. lockStatid is
     * cleared before the site is written, so the watcher does not ask to confirm.
     */
    private void setBigPackageNumber() {
        //设置大包号
        String bigPackageNumber = etBigPckg.getText().toString().trim();
        // 设置站点
        String goalStationId = scanDataBLL.getSiteIDByPkgNo(CurrentScanType, bigPackageNumber);
        if (!"".equals(goalStationId)) {
            islock = false;
        } else {
            islock = true;
            ListenerTool.focusVoice(context, etSiteNum, true);
        }
        //设置大包的时候一定要解锁大包按钮
        lockStatid = false;
        etSiteNum.setText(goalStationId);
    }

    private void checkStation(String stationId) {
        // A different site while locked opens the confirmation; declining writes oldStationStr
        // back. Otherwise the site is applied straight away.
        if (lockStatid && !oldStationStr.equals(stationId)) {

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
     * A label is required first. For a valid site it shows the name, moves to the bill field,
     * records oldStationStr and locks the site. Otherwise it clears the name, refocuses the site
     * and returns false.
     */
    private boolean setStationId() {
        String str = etBigPckg.getText().toString();
        if ("".equals(str)) {
            AndroidCommonUtil.showMessageVoice("请扫描或者输入大包号", this, false);
            ListenerTool.focusNoVoice(this, etBigPckg);
            return false;
        }
        if (stationIdIsExist()) {
            if (entity != null) {
                tvSiteName.setText(entity.getSiteName());
                ListenerTool.focusVoice(this, etBillNum, true);
                oldStationStr = entity.getSiteID();
                lockStatid = true;
                return true;
            }
        }

        tvSiteName.setText("");
        ListenerTool.focusVoice(this, etSiteNum, false);
        return false;
    }

    // ============业务相关的接口函数==============================================

    @Override
    public void onSaveScanData() {

        // The list is capped at autoUploadNumber, read from preferences with "30" as the default.
        // For example, with 30 rows already shown, the row at index 29 is removed before the new
        // record is added.
        int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));

        if (tlv.getCount() >= autoUploadNumber) {
            tlv.remove(tlv.getCount() - 1);
        }

        String bigNumberStr = etBigPckg.getText().toString().trim();
        String siteNumberStr = etSiteNum.getText().toString().trim();
        String billNumStr = etBillNum.getText().toString().trim();
        String goodsTypeStr = etEcobagNumber.getText().toString().trim();
        String sectionNumberStr = etSectionNumber.getText().toString().trim();
        // 构造数据
        ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
        scanDataDbModel.setScanType(CurrentScanType);//扫码类型
        scanDataDbModel.setScanSite(Common.loginUser.getSiteID()); //扫码场地
        scanDataDbModel.setScanUser(Common.loginUser.getUserID()); //扫码用户
        scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date())); //扫码时间
        scanDataDbModel.setProdType(expYD); //运单类型
        scanDataDbModel.setSubScanHawb(goodsTypeStr);//环保带号码
        scanDataDbModel.setPackageNo(bigNumberStr); //包号
        scanDataDbModel.setNextSiteID(siteNumberStr); //下一站点
        scanDataDbModel.setScanHawb(billNumStr); //扫描单号
        // The waybill batch is followed by the label suffix, for example scanBatchNew + "|" plus
        // four label characters. packBatch is empty when the label length is not 18 or 24.
        scanDataDbModel.setScanBatch(scanBatchNew + packBatch);  //批次
        scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID()); //工种类型
        scanDataDbModel.setMessageType(Msg_Type);//短信拦截
        //片区码
        scanDataDbModel.setUdf_04(sectionNumberStr);
        //货物类型
        scanDataDbModel.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));
        //设置是否有破包标志save
        scanDataDbModel.setUdf_05(UDF_05);
        //设置反馈码
        scanDataDbModel.setReasonCode(CMT_ID);
        //工况代码
        scanDataDbModel.setWORKGK(UDF_02);
        // Only a successful insert syncs the crew (with 0), plays the sound, counts, adds the list
        // row and clears the bill. A failed insert shows an error and keeps the bill for another
        // try.
        if (scanDataBLL.insert(scanDataDbModel)) {
            //绑定了班组才同步班组数据
            if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
                syncTeamData(0);
            }
            //播放扫码声音、加入震动
            playScanSoundAndVibrage(billNumStr);
            //刷新视图
            String scanedCount = String.valueOf(++scanCount);

            tvCount.setText(scanedCount);
            CommonBindColumn commonBindColumn = new CommonBindColumn(billNumStr, bigNumberStr, goodsTypeStr);
            tlv.addRecord(commonBindColumn);
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }

    }

    /**
     * Focus goes back to the bill field, and clearing the text runs its watcher, which resets the
     * per-waybill values.
     */
    @Override
    public void onClearUI() {
        ListenerTool.focusNoVoice(context, etBillNum);
        etBillNum.setText("");
    }

    @Override
    public void bindPosition(int position) {
        upTeam.clear();
        upTeam.add(teamDBModles.get(position));

        sendTeamListBindData(upTeam, 1, 2);
    }

    @Override
    public void onDeleteData() {
        // Deletes the selected row, using the bill from column 0 and the current scan type. After
        // the database delete succeeds, the row is removed, the crew counts are synced with 1 when
        // a crew is active, and the count goes down.
        final int position = tlv.getChoicePostion();
        if (position != -1 &&
                position < tlv.getCount()) {
            final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position))
                    .getAtIndex(0);
            CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (scanDataBLL.delete(CurrentScanType, hawb)) {
                            if (position != -1) tlv.remove(position);
                            if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
                                //重新同步班组人员集包数量
                                syncTeamData(1);
                            }
                            String scanedCount = String.valueOf(--scanCount);
                            tvCount.setText(scanedCount);
                        } else {
                            AndroidCommonUtil.
                                    showMessage(R.string.database_deleted_failed, context);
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
     * 当前单号已经被扫描后的回调操作
     *
     * @param hawb 运单号
     */
    private void onCheckBillIsScanned(final String hawb) {
        // Confirming deletes the stored row instead of saving it again. The count goes down only
        // when the bill was still in the visible list, which the save-time cap may have trimmed.
        // Declining clears the bill and refocuses it.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        int index = tlv.remove(hawb, 0);
                        if (index != -1) {
                            tvCount.setText("" + (--scanCount));
                        }
                        if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
                            //重新同步班组人员集包数量
                            syncTeamData(1);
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

    //          校验站点-----------------------------

    /**
     * 站点是否存在
     *
     * @return
     */
    public boolean stationIdIsExist() {
        // entity is reset on every call, so a failed lookup never leaves an old record behind. The
        // login site itself is rejected with a dialog and focus on the field; any other code is
        // valid only when CompListBLL finds a company for it.
        entity = null;
        String siteIdStr = etSiteNum.getText().toString().trim();
        if (Common.loginUser.getSiteID().equals(siteIdStr)) {
            etSiteNum.requestFocus();
            etSiteNum.selectAll();
            ListenerTool.focusNoVoice(context, etSiteNum);
            CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
            return false;
        } else {
            entity = new CompListBLL().findCompanyById(siteIdStr);

            return entity != null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down Enter is handled; the action depends on which field has focus. The
        // keyboard is hidden after each Enter, and every key event still goes to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                    if (etSectionNumber.isFocused()) {
                        String sectionCodeStr = etSectionNumber.getText().toString().trim();
                        if (!RegexTool.isSectionNum(sectionCodeStr)) {
                            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                        } else {
                            // As with scans, a one-character code needs this explicit call,
                            // because the watcher reacts only to two characters.
                            if (sectionCodeStr.length() == 1) {
                                selection(sectionCodeStr);
                            }
                            ListenerTool.focusNoVoice(context, etBigPckg);
                        }
                    }else if (etBigPckg.isFocused()) {
                            // Enter on the label field sets islock in the same way as scanning a
                            // label.
                            islock = true;
                            String bignumber = etBigPckg.getText().toString();
                            if (RegexTool.IsValidBigPkgLabel3(bignumber)) {
                                checkBigPackageNo(bignumber);
                            } else {
                                AndroidCommonUtil.showMessageVoice("大包号为空或格式不正确", this, false);
                                ListenerTool.focusNoVoice(this, etBigPckg);
                            }
                    } else if (etEcobagNumber.isFocused()) {
                            String ecoBagStr = etEcobagNumber.getText().toString().trim();
                            // An empty eco-bag number is allowed and moves on to the label field.
                            if (TextUtils.isEmpty(ecoBagStr) || RegexTool.isEcobagNumber2(ecoBagStr)) {
                                ListenerTool.focusVoice(context, etBigPckg,true);
                            } else {
                                AndroidCommonUtil.showMessageVoice("环保袋号不正确", this, false);
                                ListenerTool.focusNoVoice(this, etEcobagNumber);
                            }
                    } else if (etBillNum.isFocused()) {
                            String billNumStr = etBillNum.getText().toString().trim();
                            if (RegexTool.IsValidWaybill_Exclude_Nine("" + billNumStr)) {
                                add();
                            } else {
                                AndroidCommonUtil.showMessageVoice("运单号为空或格式不正确", this, false);
                                ListenerTool.focusNoVoice(this, etBillNum);
                            }
                    } else if (etSiteNum.isFocused()) {
                            String siteNum = etSiteNum.getText().toString().trim();
                            checkStation(siteNum);
                    } else if (etUser.isFocused()) {
                            // Goes through onClick and then addTeam, so Enter and the button share
                            // the same checks.
                            btnUserAdd.performClick();
                    }

                    InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
                    break;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 启动页面
     *
     * @param c
     */
    public static void launch(Context c) {
        // Starts this activity from any Context, with no extras.
        Intent intent = new Intent(c, PkgCollectArrivalScanActivity.class);
        c.startActivity(intent);
    }

}
