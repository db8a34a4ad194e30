/*
 * Builds a team list for a package auto-scan job with no station step. Employee numbers arrive by
 * scan or by Enter in the number field and are inserted straight into TmsTeamTable by add. The
 * list is then read again with the same filters. init reads scanType, jobdtltype and selectionNum
 * from the intent and builds the table helpers and adapter, so add, deleteChecked and the
 * listeners depend on it having run. Checked rows can be deleted after a confirm dialog. launch
 * starts the screen for a result with request code 200.
 */
package com.selderix.yundainside.activity.team;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.adapter.TeamCpkAdapter;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_team_manager_pkg_auto_scan)
public class TeamManagerPkgAutoScanActivity extends BaseScanActivity implements
		View.OnClickListener {

	@ViewInject(R.id.etUserNumber)
	private EditText etUserNumber;// 员工号

	@ViewInject(R.id.cbTotal)
	private CheckBox cbTotal;

	@ViewInject(R.id.tvName)
	private TextView tvName;// 姓名

	@ViewInject(R.id.lvData)
	private ListView lvData;

	@ViewInject(R.id.btnDelete)
	private Button btnDelete;// 删除

	@ViewInject(R.id.btnOk)
	private Button btnOk;// OK按钮

	private TeamCpkAdapter adapter;
	/**
	 * Holds the rows on screen. add and deleteChecked replace it with a fresh query and pass it to
	 * the adapter, so the check-all listener and deleteChecked work on the current rows.
	 */
	private List<TeamDBModle> modleList;

	/**
	 * A reused one-element list, so that insert always receives a list.
	 */
	private List<TeamDBModle> upTeam;

	private TmsUsersProfile usersProfile;
	private TmsTeamTable tmsTeamTable;

	private int scanType = 0;
	private String jobdtltype = "";
	private String selectionNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_teamManager, Common.loginUser
				.getUserName()));
	}

	@Override
	public void init() {
		super.init();
		ListenerTool.focusNoVoice(context, etUserNumber);

		// getStringExtra returns null when an extra is absent, and that null replaces the ""
		// default of the field.
		scanType = getIntent().getIntExtra("scanType", 0);
		jobdtltype = getIntent().getStringExtra("jobdtltype");
		selectionNum = getIntent().getStringExtra("selectionNum");

		upTeam = new ArrayList<TeamDBModle>();
		usersProfile = new TmsUsersProfile();
		tmsTeamTable = new TmsTeamTable();
		cbTotal.setChecked(false);

		// Bag and unload place are fixed to "" and the last filter to 0. Each re-query in add and
		// deleteChecked repeats these same arguments, so the list keeps the same scope.
		modleList = tmsTeamTable.findByTeamtype(scanType, jobdtltype,
				selectionNum, "", "", 0);

		adapter = new TeamCpkAdapter(modleList, context);
		lvData.setAdapter(adapter);
		lvData.setItemsCanFocus(true);

		cbTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Sets every row's check flag to the box state. This also runs when deleteChecked
				// unchecks the box, and then it clears all row flags.
				for (int i = 0; i < modleList.size(); i++) {
					modleList.get(i).setCheck(isChecked);
				}
				adapter.notifyDataSetChanged();
			}
		});

		etUserNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the name on every edit means tvName shows a name only when
				// afterTextChanged finds one for the whole current number.
				tvName.setText("");// 当发生文本编辑时，清空用户名字
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String num = etUserNumber.getText().toString().trim();
				// The name is looked up only when the number matches the user-number pattern, and
				// it stays blank when the profile lookup returns null.
				if (RegexTool.isUserNum(num)) {
					UserProfileDbModel usersProfileDbModel = usersProfile
							.getNameById(num);
					if (usersProfileDbModel != null) {
						tvName.setText(usersProfileDbModel.getUserName());
					}
				}
			}
		});
	}

	@Override
	public void onScanned(String buff) {
		super.onScanned(buff);
		if (RegexTool.isUserNum(buff)) {
			// setText runs the watcher first, which fills tvName, so add can store the employee
			// name with the row.
			etUserNumber.setText(buff);
			add();
		} else {
			errorSoundValid();
		}
	}

	@Override
	public void onClearUI() {
		super.onClearUI();
		// Emptying the number also empties tvName through the watcher.
		etUserNumber.setText("");
	}

	@Override
	@OnClick({ R.id.btnOk, R.id.btnDelete })
	public void onClick(View view) {
		if (view == btnOk) {// OK按钮,点击返回
			backPressDialog();
		} else if (view == btnDelete) {// 删除按钮
			deleteChecked();
		}

	}

	/**
	 * 添加
	 */
	public void add() {
		String userNumber = etUserNumber.getText().toString().trim();
		if (!RegexTool.isUserNum(userNumber)) {
			AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
			ListenerTool.focusNoVoice(context, etUserNumber);
		} else if (tmsTeamTable.isExit(scanType, selectionNum, "", "",
				userNumber, "", 0)) {
			AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
		} else {

			TeamDBModle model = new TeamDBModle();
			model.setScanType(scanType);
			// The team type comes from the logged-in user's group, and the station fields are left
			// empty because this screen has no station step.
			model.setTeamType(Common.loginUser.getGroupID());
			model.setJob_dtl(jobdtltype);
			model.setUnloadPlace("");
			model.setUserNumber(userNumber);
			model.setName(tvName.getText().toString().trim());
			model.setNextStation("");
			model.setStationName("");
			model.setSelectionNum(selectionNum);
			model.setBagPkg("");
			model.setBindTime(DateUtil.getDateTime(new Date()));

			upTeam.clear();
			upTeam.add(model);

			tmsTeamTable.insert(upTeam);

			modleList = tmsTeamTable.findByTeamtype(scanType, jobdtltype,
					selectionNum, "", "", 0);

			// The field is cleared before the adapter gets the new list, so the next scan starts
			// empty.
			onClearUI();
			adapter.setModleList(modleList);

			AndroidCommonUtil.showMessageVoice("添加成功", context, true);
		}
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
		if (dbModleList.size() > 0) {
			// Nothing is deleted unless the positive button is pressed. The final list captures
			// the rows that were checked when the button was tapped.
			CommonDialog.getDefault(context, "是否确认删除?",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								for (TeamDBModle model : dbModleList) {
									tmsTeamTable.deleteByID(model.getId());
								}
								// Rows are deleted one at a time by id, then the list is read
								// again and handed to the adapter.
								modleList = tmsTeamTable.findByTeamtype(
										scanType, jobdtltype, selectionNum, "",
										"", 0);
								onClearUI();
								adapter.setModleList(modleList);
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
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			// Enter adds only when the number field has focus and holds a valid employee number.
			// Otherwise it plays an error sound.
			if (etUserNumber.isFocused()) {
				String userNum = etUserNumber.getText().toString().trim();
				if (RegexTool.isUserNum(userNum)) {
					add();
				} else {
					errorSoundNoVibrage();
				}
			}
			// The keyboard is hidden on every Enter press, and the event still goes to super.
			InputMethodManagerTool.getInstance(TeamManagerPkgAutoScanActivity.this).hideInputMethod(etUserNumber);
		}
		return super.dispatchKeyEvent(event);
	}

	public static void launch(Activity activity, int scanType,
			String jobdtltype, String selectionNum) {

		Intent intent = new Intent(activity,
				TeamManagerPkgAutoScanActivity.class);
		intent.putExtra("scanType", scanType);
		intent.putExtra("jobdtltype", jobdtltype);
		intent.putExtra("selectionNum", selectionNum);
		// The caller gets the result with request code 200.
		activity.startActivityForResult(intent, 200);
	}

}
