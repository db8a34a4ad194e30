/*
 * Binds employees to a next station for a team job and unbinds them, through an Http_TeamBind
 * event. The user scans or types an employee number, and focus then moves to the station field. A
 * station ID of six characters, or Enter in that field, calls add. add checks the number, looks
 * for a duplicate, checks that the site exists, then uploads a single row with type 0.
 * deleteChecked uploads the checked rows with type 1. When the event succeeds, onEventRunEnd reads
 * the list again from TmsTeamTable with the intent's filters and shows a bind or unbind message.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.adapter.TeamAdapter;
import com.selderix.yundainside.db.TmsCompList;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_team_manager_scan)
public class TeamManagerScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.etUserNumber)
    private EditText etUserNumber;//员工号

    @ViewInject(R.id.cbTotal)
    private CheckBox cbTotal;

    @ViewInject(R.id.tvName)
    private TextView tvName;//姓名

    @ViewInject(R.id.etStation)
    private EditText etStation;//站点

    @ViewInject(R.id.lvData)
    private ListView lvData;

    @ViewInject(R.id.btnDelete)
    private Button btnDelete;//删除

    @ViewInject(R.id.btnOk)
    private Button btnOk;//OK按钮

    private TeamAdapter adapter;
    /**
     * Holds the rows on screen. It is replaced by a fresh query after each successful bind or
     * unbind event.
     */
    private List<TeamDBModle> modleList;

    /**
     * A reused list that carries the single row built by add into upload.
     */
    private List<TeamDBModle> upTeam;

    private TmsUsersProfile usersProfile;
    private TmsTeamTable tmsTeamTable;
    private TmsCompList compList;

    private int scanType = 0;
    private String jobdtltype = "";
    /**
     * Together with scanType, jobdtltype, selectionNum and bagPkg, this value is read from the
     * intent. These values are the filters for every query and duplicate check on this screen.
     */
    private String unloadStr = "";
    private String selectionNum = "";
    private String bagPkg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_teamManager, Common.loginUser.getUserName()));
    }

    @Override
    public void init() {
        super.init();

        ListenerTool.focusNoVoice(context, etUserNumber);

        scanType = getIntent().getIntExtra("scanType", 0);
        jobdtltype = getIntent().getStringExtra("jobdtltype");
        unloadStr = getIntent().getStringExtra("unloadStr");
        selectionNum = getIntent().getStringExtra("selectionNum");
        bagPkg = getIntent().getStringExtra("bagPkg");

        // For this scan type the delete button is disabled and cannot take focus, so rows cannot
        // be unbound from this screen.
        if (scanType == ScanType.CollectPackageScanAuto) {
            btnDelete.setEnabled(false);
            btnDelete.setFocusable(false);
        }

        upTeam = new ArrayList<TeamDBModle>();
        compList = new TmsCompList();
        usersProfile = new TmsUsersProfile();
        tmsTeamTable = new TmsTeamTable();
        cbTotal.setChecked(false);

        // Bag and unload place are part of the filter here, and the same six arguments are
        // repeated in onEventRunEnd.
        modleList = tmsTeamTable.findByTeamtype(scanType, jobdtltype, selectionNum, bagPkg, unloadStr, 0);

        adapter = new TeamAdapter(modleList, context);
        lvData.setAdapter(adapter);
        lvData.setItemsCanFocus(true);

        cbTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets every row's check flag. This also runs when deleteChecked unchecks the box,
                // and then it clears all row flags.
                for (int i = 0; i < modleList.size(); i++) {
                    modleList.get(i).setCheck(isChecked);
                }
                adapter.notifyDataSetChanged();
            }
        });

        etUserNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvName.setText("");//当发生文本编辑时，清空用户名字
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = etUserNumber.getText().toString().trim();
                // The name is shown only for a number that matches the pattern and has a profile,
                // because onTextChanged blanks it on every edit.
                if (RegexTool.isUserNum(num)) {
                    UserProfileDbModel usersProfileDbModel = usersProfile.getNameById(num);
                    if (usersProfileDbModel != null) {
                        tvName.setText(usersProfileDbModel.getUserName());
                    }
                }
            }
        });

        etStation.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String station = etStation.getText().toString().trim();
                // Reaching exactly six characters calls add right away, whether the text was typed
                // or set by onScanned. When onClearUI empties the field, the length is 0, so
                // clearing does not call add again.
                if (station.length() == 6) {
                    add();
                }
            }
        });

        //注册事件监听器
        onInitEventEndListener();
    }

    /**
     * 注册事件监听器
     */
    private void onInitEventEndListener() {
        // Registers this screen for Http_TeamBind results, so the events pushed by upload come
        // back to onEventRunEnd.
        addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);//TeamBind
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        //关闭遮罩层
        dismissCommonProgressDialog();
        if (event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_TeamBind) {
            //获取操作类型 0：绑定，1：解绑
            int type = (Integer) event.getReturnParamAtIndex(1);
            modleList = tmsTeamTable.findByTeamtype(scanType, jobdtltype, selectionNum, bagPkg, unloadStr, 0);
            if(type==0){
                AndroidCommonUtil.showMessageVoice("绑定成功", context, true);
            }else {
                AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
            }
            // The station field is cleared before the adapter gets the re-read list.
            onClearUI();
            adapter.setModleList(modleList);
        }
    }

    @Override
    public void onScanned(String buff) {
        super.onScanned(buff);
        // The scan goes to the focused field. An employee number is accepted only in the number
        // field, and focus then moves to the station. A site ID is accepted only in the station
        // field, where setText makes the watcher call add. Anything else plays an error sound.
        if (etUserNumber.isFocused() && RegexTool.isUserNum(buff)) {
            etUserNumber.setText(buff);
            ListenerTool.focusVoice(context, etStation, true);
        } else if (etStation.isFocused() && RegexTool.IsValidSiteID(buff)) {
            etStation.setText(buff);
        } else {
            errorSoundValid();
        }
    }

    // 检验下一站
    private boolean onCheckSite(String siteStr) {
        // Both failures empty the field and return focus to it, so the user can scan again.
        // Because the cleared field is shorter than six characters, the watcher does not call add.
        if (TextUtils.isEmpty(siteStr) || !RegexTool.IsValidSiteID(siteStr)) {
            etStation.setText("");
            ListenerTool.focusVoice(context, etStation, false);
            AndroidCommonUtil.showMessage("请输入有效的下一站！", context);
            return false;
        }
        CompyDBModel model = compList.findCompanyById(siteStr);
        if (model == null) {
            etStation.setText("");
            ListenerTool.focusVoice(context, etStation, false);
            AndroidCommonUtil.showMessage("站点不存在", context);
            return false;
        }
        return true;
    }

    @Override
    public void onClearUI() {
        super.onClearUI();
        etStation.setText("");
    }

    @Override
    @OnClick({R.id.btnOk, R.id.btnDelete})
    public void onClick(View view) {
        if (view == btnOk) {
            //OK按钮,点击返回
            backPressDialog();
        } else if (view == btnDelete) {
            deleteChecked();//删除按钮
        }

    }

    /**
     * 添加
     */
    public void add() {
        String userNumber = etUserNumber.getText().toString().trim();
        String nextStation = etStation.getText().toString().trim();
        if (!RegexTool.isUserNum(userNumber)) {
            AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
            ListenerTool.focusNoVoice(context, etUserNumber);
        } else if (tmsTeamTable.isExit(scanType, selectionNum, bagPkg, unloadStr, userNumber, nextStation, 0)) {
            AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
        } else {
            // The site is checked after the duplicate check, so a duplicate is reported without
            // the site being looked up.
            if (onCheckSite(nextStation)) {
                //获取当前站点名称
                CompyDBModel companyDbModel = compList.findCompanyById(nextStation);
                TeamDBModle model = new TeamDBModle();
                model.setScanType(scanType);
                model.setTeamType(Common.loginUser.getGroupID());
                model.setJob_dtl(jobdtltype);
                model.setUnloadPlace(unloadStr);
                model.setUserNumber(userNumber);
                model.setName(tvName.getText().toString().trim());
                model.setNextStation(nextStation);
                model.setStationName(companyDbModel.getSiteName());
                model.setSelectionNum(selectionNum);
                model.setBagPkg(bagPkg);
                model.setBindTime(DateUtil.getDateTime(new Date()));

                //上传
                upTeam.clear();
                upTeam.add(model);
                // Type 0 means bind. The list is not changed here; it is refreshed when the event
                // reports success.
                upload(upTeam, 0);
            }
        }
    }

    public void upload(List<TeamDBModle> upTeam,int type){
        // Pushes the Http_TeamBind event with a progress message, the rows, the bind or unbind
        // type, and 2. onEventRunEnd handles the result.
        pushEventWithProgess(YunDaEventCode.Http_TeamBind,R.string.update,upTeam,type,2);
    }
    /**
     * 删除数据
     */
    public void deleteChecked() {
        // Checked rows are collected before cbTotal is unchecked, because unchecking it clears
        // every row's flag through its listener.
        final List<TeamDBModle> dbModleList = new ArrayList<TeamDBModle>();
        for (TeamDBModle model : modleList) {
            if (model.isCheck()) {
                dbModleList.add(model);
            }
        }
        cbTotal.setChecked(false);
        if (dbModleList.size() > 0) {//当所要选择的数组大于0时
            CommonDialog.getDefault(context, "是否确认解绑?", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {//如果点击的是确认按钮
                        //上传
                        upload(dbModleList, 1);
                    }
                }
            });
        }
    }

    /**
     * 监听回车键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter in the number field only moves focus to the station when the number is valid.
            // Enter in the station field calls add, which reports its own errors.
            if (etUserNumber.isFocused()) {
                String userNum = etUserNumber.getText().toString().trim();
                if (RegexTool.isUserNum(userNum)) {
                    ListenerTool.focusVoice(context, etStation, true);
                } else {
                    errorSoundNoVibrage();
                }
            } else if (etStation.isFocused()) {
                add();
            }
            // The keyboard is hidden on every Enter press, and the event still goes to super.
            InputMethodManagerTool.getInstance(TeamManagerScanActivity.this).hideInputMethod(etStation);
        }
        return super.dispatchKeyEvent(event);
    }

    public static void launch(Activity activity, int scanType, String jobdtltype, String selectionNum, String unloadStr, String bagPkg) {

        Intent intent = new Intent(activity, TeamManagerScanActivity.class);
        intent.putExtra("scanType", scanType);
        intent.putExtra("jobdtltype", jobdtltype);
        intent.putExtra("unloadStr", unloadStr);
        intent.putExtra("selectionNum", selectionNum);
        intent.putExtra("bagPkg", bagPkg);
        // The caller gets the result with request code 200.
        activity.startActivityForResult(intent, 200);
    }
}
