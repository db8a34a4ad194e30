/*
 * Runs a handheld screen where a team manager binds or unbinds staff to a shift and a direction,
 * keeping the candidate rows in a local table shown as a checkable list. Startup reads the shift
 * from the intent, loads local rows, asks the server for work types and then for the shift's staff
 * list, and merges new staff rows into the local table. Scanning or typing a staff number and then
 * a direction adds a row through add(). The bind and unbind buttons send the checked rows to the
 * server, and rows with status 2 are purged from the table when the screen is destroyed.
 */
package com.selderix.yundainside.activity.team;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.google.gson.JsonObject;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.adapter.TeamSchedulAdapter;
import com.selderix.yundainside.db.TmsCompList;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.DirectionCodeResponse;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.WorkTypeResponse;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_team_manager_terminal_scan)
public class TeamManagerTerminalScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.sp_workType)
    private Spinner spWorkType;
    @ViewInject(R.id.etUserNumber)
    private EditText etUserNumber;
    @ViewInject(R.id.tvName)
    private TextView tvName;
    @ViewInject(R.id.etStation)
    private EditText etStation;
    @ViewInject(R.id.btnOk)
    private Button btnOk;
    @ViewInject(R.id.lvData)
    private ListView lvData;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.cbTotal)
    private CheckBox cbTotal;
    @ViewInject(R.id.btnCheck)
    private Button btnCheck;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.etCheckNumber)
    private EditText etCheckNumber;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    private TeamSchedulAdapter adapter;
    private List<TeamDBModle> dbModleList;
    private int scanType = 0;
    /**
     * Looked up only when a direction also matches the site ID pattern, to reject sites that are
     * not in the local company table.
     */
    private TmsCompList compList;//站点地址
    /**
     * Scratch list reused on each staff-list response; it holds only rows not yet in the local
     * table, so they can be inserted as one batch.
     */
    private List<TeamDBModle> modleList;
    private TmsUsersProfile usersProfile;
    /**
     * These three are set from the spinner selection and copied into each row that add() creates;
     * profType also decides in onCheckDirection whether a direction is allowed at all.
     */
    private String jobdtltype = "";
    private String profType = "";
    private String profName = "";
    private TmsTeamTable tmsTeamTable;
    private String selectionNum = "";
    /**
     * Both arrive as plain times of day and are rewritten in init() to "yyyy-MM-dd HH:mm" strings,
     * so bindData() can compare them with the current time as text.
     */
    private String startTime;
    private String endTime;
    private String shltCode;
    /**
     * Spinner labels, built in the same order as worktypeList so that a spinner position indexes
     * straight into worktypeList.
     */
    private List<String> spinDate = new ArrayList<>();
    private ArrayAdapter<String> spAdapter;
    private List<TeamDBModle> upTeam;
    private List<WorkTypeResponse.ResponseData> worktypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_teamManager, Common.loginUser.getUserName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes rows with status 2, the status that add() and the staff-list import both give to
        // new rows, so unsent local rows do not outlive the screen.
        tmsTeamTable.deleteStatus(2);
    }


    //初始化方法回调
    @Override
    public void init() {
        super.init();
        onInitEventEndListener();
        // Focus starts on the search field, not on the staff number field used for scanning.
        ListenerTool.focusNoVoice(context, etCheckNumber);
        scanType = getIntent().getIntExtra("scanType", 0);
        // The intent key is "shtlcode", so it must stay identical to the key written by launch().
        shltCode = getIntent().getStringExtra("shtlcode");
        selectionNum = getIntent().getStringExtra("selectionNum");
        String nowTime = DateUtil.format(new Date(), "yyyy-MM-dd");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        //如果班次跨一天
        if (startTime.compareTo(endTime) >= 0) {
            if (DateUtil.format(new Date(), "HH:mm").compareTo(endTime) < 0) {
                //班次从前一天开始
                startTime = DateUtil.format(DateUtil.addDate(new Date(), -1), "yyyy-MM-dd") + " " + startTime;
                endTime = nowTime + " " + endTime;
            } else {
                endTime = DateUtil.format(DateUtil.addDate(new Date(), 1), "yyyy-MM-dd") + " " + endTime;
                startTime = nowTime + " " + startTime;
            }
        } else {
            startTime = nowTime + " " + startTime;
            endTime = nowTime + " " + endTime;
        }
        upTeam = new ArrayList<>();

        compList = new TmsCompList();
        usersProfile = new TmsUsersProfile();
        tmsTeamTable = new TmsTeamTable();
        cbTotal.setChecked(false);
        modleList = new ArrayList<>();
        adapter = new TeamSchedulAdapter(dbModleList, context);
        lvData.setAdapter(adapter);
        lvData.setItemsCanFocus(true);
        adapter.setCheckStatus(new TeamSchedulAdapter.CheckStatus() {
            @Override
            public void changed() {
                // A change to any row's checkbox in the adapter refreshes the "selected/total"
                // counter.
                setCount();
            }
        });
        cbTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The select-all box overwrites every row's check flag with its own state, then
                // rebinds the list and recounts.
                for (int i = 0; i < dbModleList.size(); i++) {
                    TeamDBModle item = dbModleList.get(i);
                    item.setCheck(isChecked);
                }
                adapter.setDataList(dbModleList);
                setCount();
            }
        });
        etUserNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The resolved name is cleared on every edit and filled again only if the new text
                // is a valid staff number found in the local profile table; add() stores this
                // label text as the row's name, so it can be empty.
                tvName.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String userNumber = etUserNumber.getText().toString().trim();
                if (RegexTool.isUserNum(userNumber)) {
                    UserProfileDbModel model = usersProfile.getNameById(userNumber);
                    if (model != null) {
                        tvName.setText(model.getUserName());
                    }
                }
            }
        });
        spWorkType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//监听当前点击选项并读取数据
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into worktypeList, which relies on
                // spinDate having been built from that list in the same order.
                if (position >= 0) {
                    jobdtltype = worktypeList.get(position).getProfCode();//点击的工种代码
                    profType = worktypeList.get(position).getProfType();//点击工种对应的集卡类型
                    profName = worktypeList.get(position).getProfName();//点击的工种名称
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinDate);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spWorkType.setAdapter(spAdapter);

        // The local list is shown first; the work-type request that follows leads, in its response
        // handler, to the staff-list request, so the two server calls always run in that order.
        getTeamData();
        checkworkType();
    }

    /**
     * 注册事件
     */
    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
    }

    /**
     * 校验集卡路线
     */
    public void checkStation() {
        JsonObject jsonObject = new JsonObject();
        // 服务部代码
        jsonObject.addProperty("groupCode", "10101");
        // 运输组织代码
        jsonObject.addProperty("areaCode", selectionNum);
        // 班次代码
        jsonObject.addProperty("shtlCode", shltCode);
        String json = GsonTool.getJsonStr(jsonObject);
        // The final argument 2 marks this request as the staff-list check, and onEventRunEnd
        // branches on it (2 here, 4 for work types).
        ParamModle paramModle = new ParamModle(json, "", "", 2);
        pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.loading, paramModle);
    }

    /**
     * 工种
     */
    public void checkworkType() {
        ParamModle paramModle = new ParamModle("", "", "", 4);
        pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.loading, paramModle);
    }

    /**
     * 获取本地数据库数据展示在列表
     */
    public void getTeamData() {
        // Replaces the list reference, so the select-all handler, setCount(), bindData() and
        // deleteChecked() all work on the latest query result.
        dbModleList = tmsTeamTable.findBySelection(scanType, selectionNum, shltCode);
        adapter.setDataList(dbModleList);
    }

    /**
     * 设置选中数量
     */
    public void setCount() {
        // Counts checked rows and shows them against the list size, e.g. 3 checked of 10 rows
        // gives "3/10".
        int selected = 0;

        for (TeamDBModle item : dbModleList) {
            if (item.isCheck()) {
                selected++;
            }
        }
        tvCount.setText(selected + "/" + dbModleList.size());
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is dismissed for every finished event, successful or not; failed
        // events reach only the superclass handler.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {

            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_TeamBind) {
                // Return parameter 1 picks the message: 0 shows the bind message, any other value
                // the unbind message.
                int teamType = (int) event.getReturnParamAtIndex(1);
                if (teamType == 0) {
                    AndroidCommonUtil.showMessageVoice("绑定成功", context, true);
                } else {
                    AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
                }
                onClearUI();
            } else if (eventCode == YunDaEventCode.Http_CheckParam) {
                int type = (int) event.getReturnParamAtIndex(1);
                if (type == 2) {
                    // Each staff entry from the server becomes a row with status 2, and only rows
                    // not already stored for the same scan type, area, shift, staff number and
                    // direction are inserted.
                    modleList.clear();

                    DirectionCodeResponse response = (DirectionCodeResponse) event.getReturnParamAtIndex(0);
                    if (response != null && response.getData() != null) {
                        for (DirectionCodeResponse.ResponseData item : response.getData()) {
                            TeamDBModle teamDBModle = new TeamDBModle();
                            teamDBModle.setScanType(scanType);
                            teamDBModle.setTeamType(Common.loginUser.getGroupID());
                            //工种
                            teamDBModle.setJob_dtl(item.getProfCode());
                            teamDBModle.setUnloadPlace("");
                            teamDBModle.setUserNumber(item.getEmpCode());
                            teamDBModle.setName(item.getEmpName());
                            //站点
                            teamDBModle.setStationName("");
                            teamDBModle.setSelectionNum(selectionNum);
                            teamDBModle.setBagPkg("");
                            teamDBModle.setBindTime(DateUtil.getDateTime(new Date()));
                            teamDBModle.setStartTime(startTime);
                            teamDBModle.setEndTime(endTime);
                            teamDBModle.setShltCode(shltCode);
                            //工种名称
                            teamDBModle.setJobdtlName(item.getProfType() + "-" + item.getProfName());
                            //工种类型
                            teamDBModle.setProfType(item.getProfType());
                            teamDBModle.setStatus(2);
                            // Type C staff get no direction. For others, the group code is used
                            // unless it is empty and the entry has at least one direction, in
                            // which case the first direction code is used.
                            if (item.getProfType().equals("C")) {
                                teamDBModle.setNextStation("");
                            } else {
                                if (TextUtils.isEmpty(item.getDireGroupCode()) && item.getDirections() != null && item.getDirections().size() > 0) {
                                    teamDBModle.setNextStation(item.getDirections().get(0).getDireCode());
                                } else {
                                    teamDBModle.setNextStation(item.getDireGroupCode());
                                }
                            }
                            if (!tmsTeamTable.isExit(scanType, selectionNum, shltCode, teamDBModle.getUserNumber(), teamDBModle.getNextStation())) {
                                modleList.add(teamDBModle);
                            }
                        }
                        if (modleList.size() > 0) {
                            tmsTeamTable.insert(modleList);
                        }
                        // The list is reloaded only when the response had data, while the counter
                        // below is refreshed in either case.
                        getTeamData();
                    }
                    setCount();
                } else if (type == 4) {
                    WorkTypeResponse workTypeResponse = (WorkTypeResponse) event.getReturnParamAtIndex(0);
                    if (workTypeResponse != null && workTypeResponse.getData() != null) {
                        // Labels are appended to spinDate and never cleared, so a second work-type
                        // response would add duplicate labels.
                        worktypeList = workTypeResponse.getData();
                        for (WorkTypeResponse.ResponseData item : worktypeList) {
                            spinDate.add(item.getProfType() + "-" + item.getProfName());
                        }
                        spAdapter.notifyDataSetChanged();
                    }
                    // The staff-list request is started only after the work types arrive, and only
                    // when this request succeeded.
                    checkStation();
                }
            }
        }
        super.onEventRunEnd(event);
    }

    @Override
    public void onScanned(String msg) {
        super.onScanned(msg);
        // Scans are routed by focus: a valid staff number moves focus to the direction field, a
        // valid direction or direction group triggers add(), and anything else, including a scan
        // with neither field focused, plays the error sound.
        if (etUserNumber.isFocused()) {
            if (RegexTool.isUserNum(msg)) {
                etUserNumber.setText(msg);
                ListenerTool.focusVoice(context, etStation, true);
            } else {
                errorSoundValid();
            }
        } else if (etStation.isFocused()) {
            if (RegexTool.IsDirectionNum(msg) || RegexTool.IsDirectionGroupNum(msg)) {
                etStation.setText(msg);
                add();
            } else {
                errorSoundValid();
            }
        } else {
            errorSoundValid();

        }
    }

    /**
     * Returns whether the direction suits the selected work type. Type C needs an empty direction.
     * Any other type needs a direction or group code, and one that also looks like a site ID must
     * exist in the local company table. A rejected direction that is not type C clears the field
     * and puts focus back on it.
     */
    private boolean onCheckDirection(String direction) {
        if (profType.equals("C")) {
            if (TextUtils.isEmpty(direction)) {
                return true;
            } else {
                AndroidCommonUtil.showMessage("C类无方向/组", context);
                return false;
            }
        } else {

            if (!RegexTool.IsDirectionNum(direction) && !RegexTool.IsDirectionGroupNum(direction)) {
                etStation.setText("");
                ListenerTool.focusVoice(context, etStation, false);
                AndroidCommonUtil.showMessage("请输入有效的方向/组", context);
                return false;
            }

            //站点
            if (RegexTool.IsValidSiteID(direction)) {
                if (compList.findCompanyById(direction) == null) {
                    etStation.setText("");
                    ListenerTool.focusVoice(context, etStation, false);
                    AndroidCommonUtil.showMessage("站点不存在", context);
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public void onClearUI() {
        super.onClearUI();
        // Only the direction field is reset, so the staff number and its name stay ready for the
        // next direction.
        etStation.setText("");
    }

    @OnClick({R.id.btnOk, R.id.btnCheck, R.id.btnBack, R.id.btnDelete})
    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            bindData();
        } else if (v == btnCheck) {
            checkUser();
        } else if (v == btnBack) {
            backPressDialog();
        } else if (v == btnDelete) {
            deleteChecked();
        }
    }

    public void checkUser() {
        String userNumber = etCheckNumber.getText().toString().trim();
        // A staff number filters the local rows to that employee; an empty search field instead
        // repeats the server staff-list request, which ends by reloading the full list.
        if (!TextUtils.isEmpty(userNumber)) {
            dbModleList = tmsTeamTable.findBySelection(scanType, selectionNum, shltCode, userNumber);
            adapter.setDataList(dbModleList);
        } else {
            checkStation();
        }
    }

    /**
     * 绑定数据添加到本地列表
     */
    public void add() {
        String userNumber = etUserNumber.getText().toString().trim();
        String nextStation = etStation.getText().toString().trim();

        // The duplicate check runs before validation, using the same five keys as the staff-list
        // import, so a manual entry cannot repeat an imported row.
        boolean isExit = tmsTeamTable.isExit(scanType, selectionNum, shltCode, userNumber, nextStation);
        if (!RegexTool.isUserNum(userNumber)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
            ListenerTool.focusNoVoice(context, etUserNumber);
        } else if (worktypeList == null || worktypeList.size() == 0) {
            AndroidCommonUtil.showMessageVoice("工种不能为空", context, false);
        } else if (isExit) {
            AndroidCommonUtil.showMessageVoice("该数据已存在", context, false);
        } else if (onCheckDirection(nextStation)) {
            TeamDBModle teamDBModle = new TeamDBModle();
            teamDBModle.setScanType(scanType);
            teamDBModle.setTeamType(Common.loginUser.getGroupID());
            teamDBModle.setJob_dtl(jobdtltype);
            teamDBModle.setUnloadPlace("");
            teamDBModle.setUserNumber(userNumber);
            teamDBModle.setName(tvName.getText().toString().trim());
            teamDBModle.setNextStation(nextStation);
            teamDBModle.setStationName("");
            teamDBModle.setSelectionNum(selectionNum);
            teamDBModle.setBagPkg("");
            teamDBModle.setBindTime(DateUtil.getDateTime(new Date()));
            teamDBModle.setStartTime(startTime);
            teamDBModle.setEndTime(endTime);
            teamDBModle.setShltCode(shltCode);
            teamDBModle.setJobdtlName(profType + "-" + profName);
            teamDBModle.setProfType(profType);
            // Manually added rows start with status 2 like imported ones, so bindData() accepts
            // them and deleteChecked() refuses them until their status becomes 0.
            teamDBModle.setStatus(2);
            //插入数据库
            tmsTeamTable.insert(teamDBModle);
            getTeamData();
            setCount();
        }
    }

    /**
     * 绑定、解绑用户
     *
     * @param modles
     * @param upOrDown 操作类型，0绑定，1解绑
     */
    public void upload(List<TeamDBModle> modles, int upOrDown) {
        // Sends the rows and the operation to the server under the bind event; the result arrives
        // in onEventRunEnd.
        pushEventWithProgess(YunDaEventCode.Http_TeamBind, R.string.update, modles, upOrDown, 2);
    }

    /**
     * 删除选中列表
     */
    public void deleteChecked() {
        final List<TeamDBModle> checked = new ArrayList<>();
        boolean isDown = true;
        // Unbinding is allowed only if every checked row has status 0; one checked row with
        // another status blocks the whole request.
        for (TeamDBModle item : dbModleList) {
            if (item.isCheck()) {
                if (item.getStatus() != 0) {
                    isDown = false;
                }
                checked.add(item);
            }
        }
        if (checked.size() == 0) {
            errorSoundValid();
        } else if (checked.size() > 0 && isDown) {
            CommonDialog.getDefault(context, "是否确认解绑?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        upload(checked, 1);
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessageVoice("有数据未绑定,不允许解绑", context, false);
        }
    }

    /**
     * 绑定数据
     */
    public void bindData() {
        String nowTime = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm");
        // Both strings use the fixed-width "yyyy-MM-dd HH:mm" format, so text order matches time
        // order; for example, an end time of 2:00 on the current day is rejected from 2:00 onward.
        if (endTime.compareTo(nowTime) <= 0) {
            AndroidCommonUtil.showMessageVoice("班次已结束,不允许绑定", context, false);
            return;
        }
        boolean isUpList = false;
        final List<TeamDBModle> checked = new ArrayList<>();
        // Binding is refused if any checked row already has status 0, so rows are never sent for
        // binding twice; with nothing checked only the error sound plays.
        for (TeamDBModle item : dbModleList) {
            if (item.isCheck()) {
                if (item.getStatus() == 0) {
                    isUpList = true;
                }
                checked.add(item);
            }
        }
        if (checked.size() == 0) {
            errorSoundValid();
        } else if (checked.size() > 0 && !isUpList) {
            // The upload starts only when the user confirms with the positive button.
            CommonDialog.getDefault(context, "是否确认绑定?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        upload(checked, 0);
                    }
                }
            });
        } else {
            AndroidCommonUtil.showMessageVoice("有数据已绑定,不允许重复绑定", context, false);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Enter is handled on key-down only: in the staff number field it moves focus to the
        // direction field if the number is valid, and in the direction field it runs add(). The
        // keyboard is hidden in every case, and the event is still passed on to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etUserNumber.isFocused()) {
                if (RegexTool.isUserNum(etUserNumber.getText().toString().trim())) {
                    ListenerTool.focusVoice(context, etStation, true);
                } else {
                    errorSoundNoVibrage();
                }
            } else if (etStation.isFocused()) {
                add();
            }
            InputMethodManagerTool.getInstance(this).hideInputMethod(etStation);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * @param context
     * @param scanType
     * @param selectionNum 编码
     * @param shltCode     班次代码
     * @param startTime    开始时间
     * @param endTime      结束时间
     */
    public static void launch(Activity context, int scanType, String selectionNum,
                              String shltCode, String startTime, String endTime) {

        // The extra keys must match the ones init() reads, including "shtlcode" for the shift
        // code; the activity is started for a result with request code 200.
        Intent intent = new Intent(context, TeamManagerTerminalScanActivity.class);
        intent.putExtra("scanType", scanType);
        intent.putExtra("selectionNum", selectionNum);
        intent.putExtra("shtlcode", shltCode);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        context.startActivityForResult(intent, 200);
    }
}
