/*
 * Screen for binding workers, each with a chosen work type, to a station number. The station
 * number and user number come from typing, the Enter key or scans. Each add or unbind is sent
 * through base-class upload methods and confirmed by an Http_TeamBind event. On creation it
 * registers three event listeners and requests the work-type list. When that reply arrives it
 * connects the Bluetooth ring scanner and fills the spinner from parallel code and name arrays.
 * The list is reloaded from local team rows for the current station after every station edit and
 * every successful bind, and upTeam is a one-row upload buffer cleared before each send.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.selderix.yundainside.bll.BluetoothRingBll;
import com.selderix.yundainside.db.TmsAreaCodeTable;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.model.UserBindStateResponse;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * C型班工序绑定首页
 */
@ContentView(R.layout.activity_type_cworkbind_scan)
public class TypeCWorkbindScanActivity extends BaseScanActivity implements View.OnClickListener, TeamNewAdapter.UnBind {

    /**
     * Station number input; its trimmed text filters the list in getTeamList and is the station
     * stored with each new binding.
     */
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;

    /**
     * Shows how many rows are currently loaded into the list.
     */
    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    /**
     * The selected position indexes both worktypeNewCode and worktypeNewName, so the spinner must
     * be filled from the same split that built those arrays.
     */
    @ViewInject(R.id.sp_wortype)
    private Spinner spWorktype;

    @ViewInject(R.id.tv_areaName)
    TextView tvAreaName;
    @ViewInject(R.id.etUser)
    EditText etUser;
    @ViewInject(R.id.btnUserAdd)
    Button btnUserAdd;
    /**
     * Filled by the local profile lookup; addTeam saves this text as the worker name, so it stays
     * empty when no profile matches.
     */
    @ViewInject(R.id.tvUserName)
    TextView tvUserName;
    @ViewInject(R.id.ll_team)
    LinearLayout llTeam;
    @ViewInject(R.id.tv_userScanNum)
    TextView tvUserScanNum;
    @ViewInject(R.id.lvTeam)
    ListView lvTeam;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, TypeCWorkbindScanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.typecBind, Common.loginUser.getUserName()));
        // This scan type tags every row added here and is part of the duplicate check in addTeam.
        CurrentScanType = ScanType.TypeCWorkbind;
        // Registers the listeners before requesting work types, so the spinner stays empty until
        // that reply is handled in onEventRunEnd.
        onInitEventEndListener();
    }

    /**
     * The two-argument overload refills teamDBModles for the trimmed station text, with an empty
     * second filter; the adapter and the count are then updated from that same list.
     */
    public void getTeamList() {
        getTeamList(etSectionNumber.getText().toString().trim(), "");
        teamNewAdapter.setModleList(teamDBModles);
        tvCount.setText("" + teamDBModles.size());
    }

    @Override
    public void init() {
        super.init();
        cbCheckSection.setVisibility(View.GONE);
        llTeam.setVisibility(View.VISIBLE);
        tvUserScanNum.setVisibility(View.GONE);
        // A height of 0 with weight 1 makes the list take all remaining vertical space in its
        // LinearLayout.
        lvTeam.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        ListenerTool.focusNoVoice(context, etSectionNumber);
        etSectionNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the area name, so a stale area is never shown; selection sets it
                // again only when the lookup finds one.
                tvAreaName.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String section = etSectionNumber.getText().toString().trim();
                // The list refreshes on every keystroke, but the area lookup and the
                // station-change handling run only at exactly two characters, e.g. typing "0" then
                // "07" calls selection("07") once.
                getTeamList();
                if (section.length() == 2) {
                    selection(section);
                }
            }
        });
        etUser.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the name on each edit keeps a previous worker's name from being saved
                // with a new user number.
                tvUserName.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String userNum = etUser.getText().toString().trim();
                // The lookup only runs for text matching the user number pattern; unknown numbers
                // leave the name blank.
                if (RegexTool.isUserNum(userNum)) {
                    UserProfileDbModel userProfileDbModel = usersProfile.getNameById(userNum);
                    if (userProfileDbModel != null) {
                        tvUserName.setText(userProfileDbModel.getUserName());
                    }
                }
            }
        });
        teamTable = new TmsTeamTable();
        areaCodeTable = new TmsAreaCodeTable();
        teamNewAdapter = new TeamNewAdapter(teamDBModles, context, false, false);
        lvTeam.setAdapter(teamNewAdapter);
        // Row unbind actions from the adapter come back to this activity through bindPosition.
        teamNewAdapter.setUnBind(this);
        usersProfile = new TmsUsersProfile();
        upTeam = new ArrayList<TeamDBModle>();
        getTeamList();
    }

    /**
     * 连接蓝牙扫描仪
     */
    protected void connectionRing() {
        // Both settings are stored as strings; the default "0" keeps the scanner off until it is
        // switched on.
        String ringIsOpen = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");
        String ringMac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
        if ("1".equals(ringIsOpen)) {
            // Enabled but with no paired address: the user is told by voice and nothing is opened.
            if (TextUtils.isEmpty(ringMac)) {
                AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！", context, false);
                return;
            } else {
                // An existing BluetoothRingBll is reused, so repeated calls do not create a second
                // instance.
                if (ringBll == null) {
                    ringBll = new BluetoothRingBll(this);
                }
                showCommProgressDialog("无线扫描仪连接中...");
                ringBll.open();
            }
        }
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_WorkTypeChoice, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
        pushEventWithProgess(YunDaEventCode.Http_WorkTypeChoice, R.string.workTypeDownload);
    }

    /**
     * Last station number accepted; selectionNumChange compares against it, and noChangeNum writes
     * it back into the field.
     */
    private String oldSelectionNumber = "";

    /**
     * 显示工位所属区域名并处理工位号变更
     */
    public void selection(final String selectionNum) {
        AreaCodeData areaCodeData = areaCodeTable.getData(selectionNum);
        if (areaCodeData != null) {
            tvAreaName.setText("" + areaCodeData.getArea_name());
        }
        // changeNum records the new number and sends an unbind with action 4; when that reply
        // arrives, onEventRunEnd opens teamBindDialog for the new station. noChangeNum restores
        // the old text, which runs the text watcher again.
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

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is dismissed for every event, failed ones included, before any
        // branching.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_WorkTypeChoice) {
                // 工序类型获取
                // 连接蓝牙扫描仪
                connectionRing();
                BaseResponseModel baseResponseModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
                if (baseResponseModel != null) {
                    if (baseResponseModel.getSt().equals("ok")) {
                        List<ArrayList<String>> vWclists = baseResponseModel.getvWclist();
                        try {
                            if (vWclists != null && vWclists.size() > 0 && vWclists.get(0).size() > 0
                                    && !TextUtils.isEmpty(vWclists.get(0).get(0))) {
                                // The first string of the first list holds "code#name" entries
                                // joined by "|", e.g. "A1#Sort|B2#Load" gives codes {A1,B2} and
                                // names {Sort,Load}; an entry without "#" leaves null at its
                                // index, keeping both arrays aligned with spinner positions.
                                String[] vWclist = vWclists.get(0).get(0).split("\\|");
                                worktypeNewCode = new String[vWclist.length];
                                worktypeNewName = new String[vWclist.length];
                                for (int i = 0; i < vWclist.length; i++) {
                                    String[] vWlist = vWclist[i].split("#");
                                    if (vWlist.length > 1) {
                                        worktypeNewCode[i] = vWlist[0];
                                        worktypeNewName[i] = vWlist[1];
                                    }
                                }
                            }
                            // Parse or adapter errors are caught and ignored, leaving the spinner
                            // as it was.
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                                    worktypeNewName);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spWorktype.setAdapter(spinnerAdapter);
                        } catch (Exception e) {
                        }
                    } else {
                        AndroidCommonUtil.showMessageVoice("工种类型下载失败", this, false);
                    }
                } else {
                    AndroidCommonUtil.showMessageVoice("工种类型下载失败", this, false);
                }
            } else if (eventCode == YunDaEventCode.Http_TeamBind) {
                // 上传绑定信息成功
                int bindAction = (int) event.getReturnParamAtIndex(1);// 0-添加，1-解绑
                int action = (int) event.getReturnParamAtIndex(2);// 1-关闭页面；4-换工位号

                // The list is reloaded before the message, finish or dialog, so it reflects the
                // server result.
                getTeamList();
                if (bindAction == 1) {
                    AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
                } else if (bindAction == 0) {
                    AndroidCommonUtil.showMessageVoice("绑定成功", context, true);
                }
                // Action 1 closes the screen; action 4 is the station-change path started in
                // selection; any other action, such as 2, leaves the screen open.
                if (action == 1) {
                    finish();
                } else if (action == 4) {
                    teamBindDialog(etSectionNumber.getText().toString().trim(), "");
                }
            } else if (eventCode == YunDaEventCode.Http_CheckParam) {
                int requestCode = (int) event.getReturnParamAtIndex(1);
                // Only request code 18 is handled here; its bind state is shown through
                // userBindTips.
                if (requestCode == 18) {
                    UserBindStateResponse userBindState = (UserBindStateResponse) event.getReturnParamAtIndex(0);
                    userBindTips(userBindState);
                }
            }
        }
        // The base class gets every event, including failures.
        super.onEventRunEnd(event);
    }

    @Override
    public void bindPosition(int position) {
        // Adapter unbind callback: sends just the tapped row with bindAction 1 and action 2, so
        // the screen stays open after the reply.
        upTeam.clear();
        upTeam.add(teamDBModles.get(position));
        sendTeamListBindData(upTeam, 1, 2);
    }

    @Override
    @OnClick({R.id.btnBack, R.id.btnUserAdd})
    public void onClick(View v) {
        if (v == btnUserAdd) {
            addTeam();
        } else if (v == btnBack) {
            backPressDialog();
        }
    }

    public void addTeam() {
        String selectionNum = etSectionNumber.getText().toString().trim();
        String userNum = etUser.getText().toString().trim();
        // The checks run in order: station number, user number, work type selected. Each failure
        // gives its own voice message and sends nothing.
        if (RegexTool.isSectionNum(selectionNum)) {
            if (RegexTool.isUserNum(userNum)) {
                // The spinner reports -1 when it has no items, which blocks the add.
                if (spWorktype.getSelectedItemPosition() >= 0) {
                    // A local row with the same scan type, station and user is reported as already
                    // entered instead of being sent again.
                    if (teamTable.isExit(CurrentScanType, selectionNum, "", userNum, 0)) {
                        AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
                    } else {
                        TeamDBModle modle = new TeamDBModle();
                        modle.setScanType(CurrentScanType);
                        modle.setTeamType(Common.loginUser.getGroupID());
                        // The same spinner position picks both the code and the name.
                        modle.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);// 工序code
                        modle.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);// 工序
                        modle.setUnloadPlace("");
                        modle.setUserNumber(userNum);
                        modle.setName(tvUserName.getText().toString().trim());
                        modle.setNextStation("");
                        modle.setStationName("");
                        modle.setSelectionNum(selectionNum);
                        modle.setBagPkg("");
                        modle.setBindTime(DateUtil.getDateTime(new Date()));
                        upTeam.clear();
                        upTeam.add(modle);
                        // Sent with bindAction 0 and action 2, so the reply refreshes the list and
                        // says bind succeeded. The user field is cleared at once for the next
                        // worker while the station stays.
                        sendTeamListBindData(upTeam, 0, 2);
                        etUser.setText("");
                    }
                } else {
                    AndroidCommonUtil.showMessageVoice("请选择工种类型", context, false);
                }
            } else {
                AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
            }
        } else {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
        }
    }

    @Override
    public void onScanned(String barcode) {
        // Scans hide the soft keyboard that the station field may have opened.
        InputMethodManagerTool.getInstance(this).hideInputMethod(etSectionNumber);
        if (RegexTool.isSectionNum(barcode)) {
            successSound();
            etSectionNumber.setText(barcode);
            // setText has already run the watcher, which handles two-character numbers; this call
            // covers one-character station numbers.
            if (barcode.length() == 1) {
                selection(barcode);
            }
        }

        else if (RegexTool.isUserNum(barcode)) {
            // Setting the text runs the name lookup first, then addTeam sends at once, so scanning
            // a user number adds a binding without pressing the button.
            etUser.setText(barcode);
            addTeam();
        } else {
            errorSoundValid();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 确定
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter in the station field moves focus to the user field when the number is valid;
            // Enter in the user field acts like the Add button.
            if (etSectionNumber.isFocused()) {
                // 工位号是否有效
                String selectionNum = etSectionNumber.getText().toString().trim();
                if (RegexTool.isSectionNum(selectionNum)) {
                    ListenerTool.focusNoVoice(context, etUser);
                    if (selectionNum.length() == 1) {
                        selection(selectionNum);
                    }
                } else {
                    errorSoundValid();
                }
            } else if (etUser.isFocused()) {
                btnUserAdd.performClick();
            }
        }
        // Enter is still passed on to the default handling after the custom handling.
        return super.dispatchKeyEvent(event);
    }
}
