/*
 * Runs a scanning screen that records waybill barcodes under the reflux scan type, optionally tied
 * to a line number and to a roster of staff bound to that line. Barcodes arrive through onScanned
 * or the Enter key and pass checkAll. IsKYbill codes are then saved directly; other codes go
 * through interceptResult, whose intercept branch saves with a message type and whose other branch
 * passes the bill to billMark. Server replies for the three registered event codes come back in
 * onEventRunEnd, and several of them also end in onSaveScanData. oldLineNumStr, teamDBModles and
 * upTeam are shared by the line-number watcher, the roster adapter and the bind and unbind
 * requests, and initValue must run before any scan because it creates the tables and the adapter
 * used later.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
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
 * 回流 
 *
 */
@ContentView(R.layout.activity_return)
public class RefluxPiecesScanActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TeamNewAdapter.UnBind{

	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
	/**
	 * One record object is reused for every save; onSaveScanData overwrites each of its fields
	 * before each insert.
	 */
	private ScanDataDbModel data = new ScanDataDbModel();
	/**
	 * Count of this session's scans shown in tvCount: raised after each successful insert and
	 * lowered after each confirmed list deletion.
	 */
	private int scanCount = 0;
	/**
	 * An empty value means no line number has been accepted yet, so the next valid one is accepted
	 * without the change-confirmation dialog.
	 */
	private String oldLineNumStr = "";			//老线体号
	@ViewInject(R.id.etBillNum)		private EditText etBillNum;
	@ViewInject(R.id.tvCount)		private TextView tvCount;
	@ViewInject(R.id.tlv)			private TitlesListView tlv;//扫描列表
	@ViewInject(R.id.tvUserName)	TextView tvUserName;		//工号信息
	@ViewInject(R.id.btnAdd)		private Button btnAdd;
	@ViewInject(R.id.btnDelete)		private Button btnDelete;
	@ViewInject(R.id.btnBack)		private Button btnBack;
	@ViewInject(R.id.cb_check)		private CheckBox cbCheck;
	@ViewInject(R.id.btnUserAdd)	Button btnUserAdd;
	@ViewInject(R.id.ll_team)		LinearLayout llTeam;
	@ViewInject(R.id.sp_wortype)	private Spinner spWorktype;
	@ViewInject(R.id.etLineNumber)	private EditText etLineNumber;
	@ViewInject(R.id.etUser)		EditText etUser;
	@ViewInject(R.id.lvTeam)		ListView lvTeam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is formatted with the logged-in user's name, so Common.loginUser must already
		// be set when the screen opens.
		setTitle(getString(R.string.RefluxPieces, Common.loginUser.getUserName()));
		// Set before initValue and before any save, because roster lookups, inserts and deletes
		// all key on this scan type.
		CurrentScanType = ScanType.RefluxPiecesScan;
		onInitTitlesListView();
		onInitEventEndListener();
		initValue();
	}

	/** 按线体号刷新排班人员列表 */
	public void getTeamList() {
		// getTeamList1 reloads teamDBModles for the current line number, and the same list is then
		// handed to the adapter so lvTeam redraws it.
		getTeamList1(etLineNumber.getText().toString().trim());
		teamNewAdapter.setModleList(teamDBModles);
	}
	
	/** 扫描列表表头 */
	private void onInitTitlesListView() {
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		// Two columns are used, the waybill at weight 2.0 and the line number at 1.0, matching the
		// two values of each CommonBindColumn added in onSaveScanData.
		titles.add(new TitlesListView.Title(getString(R.string.Danhao), 0, 2.0f));
		titles.add(new TitlesListView.Title(getString(R.string.linebodynumber), 0, 1.0f));
		this.tlv.setTitles(titles);
	}

	/** 添加服务监听 */
	private void onInitEventEndListener() {
		// Only these three codes reach the branches in onEventRunEnd; any other code is left to
		// the superclass.
		addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
	}




	/**
	 * 初始化相关对象
	 */
	public void initValue(){
		//工种
		worktypeNewCode = getResources().getStringArray(R.array.worktype6_Code);
		// The code and name arrays are parallel. addTeam indexes both with the spinner position,
		// and position 0 is treated everywhere as "no work type chosen".
		worktypeNewName = getResources().getStringArray(R.array.worktype6);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, worktypeNewName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spWorktype.setAdapter(adapter);


		// 运单号
		etBillNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Any edit to the waybill field resets the batch and the product type, so a typed
				// or edited waybill is saved with both empty unless they are set again after the
				// text changes.
				scanBatchNew = "";
				expYD = "";
			}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});


		// 线体号
		etLineNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				final String lineNum = etLineNumber.getText().toString().trim();

				// Input that is not yet a valid line number is ignored, so partial typing triggers
				// nothing.
				if (RegexTool.isLinebodyNum(lineNum)) {
					getTeamList();
					// First accepted line number: it plays a sound, records the value, loads the
					// roster and sends code 4. That value matches the Http_TeamBind branch, which
					// opens teamBindDialog1 when the reply carries 4 at index 2.
					if(oldLineNumStr.equals("")){
						successSound();
						oldLineNumStr = lineNum;
						getFirstTeamList1(lineNum);
						sendTeamUnbindData1(lineNum, 4);
					}else if(!oldLineNumStr.equals(lineNum)){
						// A different valid line number needs confirmation. Cancel writes
						// oldLineNumStr back, which runs this watcher again with a value equal to
						// oldLineNumStr, so no second dialog appears.
						errorSoundNoVibrage();
						CommonDialog.getDefault(context, R.string.linebodynumber_modify, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								if (i == DialogInterface.BUTTON_POSITIVE) {		// 确定
									oldLineNumStr = lineNum;
									sendTeamUnbindData1(lineNum, 4);
								} else if (i == DialogInterface.BUTTON_NEGATIVE) {	//取消
									etLineNumber.setText(oldLineNumStr);
									dialogInterface.dismiss();
								}
							}
						});
						InputMethodManagerTool.getInstance(RefluxPiecesScanActivity.this).hideInputMethod(etBillNum);
					}
				}
			}
		});

		// 工号
		etUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The name is cleared on every keystroke so it never stays paired with a changed
				// number. It is refilled only when the number is valid and usersProfile finds it.
				tvUserName.setText("");
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String userNum = etUser.getText().toString().trim();
				if (RegexTool.isUserNum(userNum)) {
					UserProfileDbModel m = usersProfile.getNameById(userNum);
					if (m != null) {
						tvUserName.setText(m.getUserName());
					}
				}
			}
		});

		//工种选择
		spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The roster panel shows only when a work type other than position 0 is chosen and
				// roster checking is on; onCheckedChanged applies the same rule when the checkbox
				// changes.
				if (i != 0 && cbCheck.isChecked()) {
					llTeam.setVisibility(View.VISIBLE);
				} else {
					llTeam.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		//是否启用排班人员验证
		cbCheck.setOnCheckedChangeListener(this);
		// These fields are inherited; they are created after the listeners are attached and before
		// the closing getTeamList call, which needs the adapter.
		fourPoneBll = new InterceptFourPoneBll();
		interceptBll = new InterceptBll();
		interceptNewBll = new InterceptNewBll();
		tipsBill = new TipsBill();
		teamTable = new TmsTeamTable();
		areaCodeTable = new TmsAreaCodeTable();
		teamNewAdapter = new TeamNewAdapter(teamDBModles, context);
		lvTeam.setAdapter(teamNewAdapter);
		teamNewAdapter.setUnBind(this);
		usersProfile = new TmsUsersProfile();

		upTeam = new ArrayList<>();
		markTable = new TmsBillMarkTable();
		markParamModel = new ParamModle();
		// Loads the roster once at start-up from whatever the line-number field holds, which is
		// empty on a fresh screen.
		getTeamList();
	}


	@Override
	public void onEventRunEnd(Event event) {
		// The progress dialog is dismissed for every event, successful or not, and
		// super.onEventRunEnd still runs at the end.
		dismissCommonProgressDialog();
		if (event.isSuccess()) {
			int code = event.getEventCode();
			if (code == YunDaEventCode.Http_Ljjssjy2) {//车机投拦截 -- new
				CjtResponseModle modle = (CjtResponseModle) event.getReturnParamAtIndex(0);
				// Only the intercept callback saves from here. A null reply, an st other than
				// "ok", or a result other than "0" each show a message and then continue with
				// billMark on the current waybill text.
				if (modle != null && modle.getSt().equals("ok")) {
					if (modle.getResult().equals("0")) {//成功不拦截
						getCJTresultSuccess(modle, new InterceptResult() {
							@Override
							public void isInterceptResult(String MsgType) {//拦截
								Msg_Type = MsgType;
								onSaveScanData();
							}

							@Override
							public void noInterceptResult(String modle) {//不拦截
								billMark(etBillNum.getText().toString().trim());
							}
						});
					} else {
						AndroidCommonUtil.showMessage(getErrDetial("" + modle.getDetail()), context);
						billMark(etBillNum.getText().toString().trim());
					}
				} else {
					AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
					billMark(etBillNum.getText().toString().trim());
				}
			} else if (code == YunDaEventCode.Http_TeamBind) {//绑定和解绑的返回
				// Index 1 picks the message: 1 means unbind and 0 means bind. Index 2 picks the
				// follow-up: 3 selects work type position 1 and 4 opens the bind dialog. The
				// roster is reloaded first in every case.
				int tag = (int) event.getReturnParamAtIndex(1);
				int code2 = (int) event.getReturnParamAtIndex(2);
				getTeamList();
				if (code2 == 3) {
					spWorktype.setSelection(1);
				} else if (code2 == 4) {
					teamBindDialog1(etLineNumber.getText().toString().trim());
				}

				if (tag == 1) {
					AndroidCommonUtil.showMessageVoice("解绑成功", context, true);//操作成功!
				} else if (tag == 0) {
					AndroidCommonUtil.showMessageVoice("绑定成功", context, true);//操作成功!
				}
			} else if (code == YunDaEventCode.Http_CheckParam) {//通用验证接口
				// Types 9 and 11 show their tips and then always save. Type 14 saves only when
				// isPkgPresaleTips returns true, and any other type saves nothing here.
				int checkType = (int) event.getReturnParamAtIndex(1);
				if (checkType == 9) {
					isBillMarkTips(event, "" + CurrentScanType);
					onSaveScanData();
				} else if (checkType == 11) {
					isPkgMarkTips(event);
					onSaveScanData();
				} else if (checkType == 14) {
					if (isPkgPresaleTips(event, "" + CurrentScanType, etBillNum.getText().toString().trim())) {
						onSaveScanData();
					}
				}
			}
		}
		super.onEventRunEnd(event);
	}

	//监听是否启用排班人员验证
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Turning checking on enables and focuses the line-number field. Turning it off clears
		// that field, resets oldLineNumStr so the next line number is accepted without a dialog,
		// returns focus to the waybill and sends an empty line number with code 0.
		if (b) {
			etLineNumber.setEnabled(true);
			ListenerTool.focusNoVoice(RefluxPiecesScanActivity.this, etLineNumber);
			etLineNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
			if (spWorktype.getSelectedItemPosition() != 0) {//选择了工种
				llTeam.setVisibility(View.VISIBLE);
			}
		} else {
			etLineNumber.setEnabled(false);
			etLineNumber.setFocusableInTouchMode(false);
			etLineNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
			etLineNumber.setText("");
			oldLineNumStr = "";
			ListenerTool.focusNoVoice(RefluxPiecesScanActivity.this, etBillNum);
			llTeam.setVisibility(View.GONE);
			sendTeamUnbindData1("", 0);
		}
	}

	@Override
	@OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnUserAdd, R.id.btnBack})
	public void onClick(View view) {
		// Views are matched by identity against the injected buttons.
		if (view == btnAdd) {
			add();
		} else if (view == btnDelete) {
			onDeleteData();
		} else if (view == btnUserAdd) {
			addTeam();
		} else if (view == btnBack) {
			backPressDialog();
		}
	}

	/**
	 * 增加人员
	 */
	public void addTeam() {
		String lineNum = etLineNumber.getText().toString().trim();
		String u = etUser.getText().toString().trim();
			/*验证是否可以添加*/
		if (!RegexTool.isLinebodyNum(lineNum)) {
			AndroidCommonUtil.showMessageVoice("线体号不正确", RefluxPiecesScanActivity.this, false);
		} else if (!RegexTool.isUserNum(u)) {
			AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
		} else if (spWorktype.getSelectedItemPosition() == 0) {
			AndroidCommonUtil.showMessageVoice("请选择工种类型", context, false);
		} else if (teamTable.isExit1(CurrentScanType, lineNum, u, 0)) {
			AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
		} else {//添加
			// Builds one roster row with unused fields blank. The line number goes in UDF_05, the
			// same slot that scan records use through setUdf_05.
			TeamDBModle m = new TeamDBModle();
			m.setScanType(CurrentScanType);
			m.setTeamType(Common.loginUser.getGroupID());
			m.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);
			m.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);
			m.setUnloadPlace("");
			m.setUserNumber(u);
			m.setName(tvUserName.getText().toString().trim());
			m.setNextStation("");
			m.setStationName("");
			m.setUDF_05(lineNum);
			m.setBagPkg("");
			m.setBindTime(DateUtil.getDateTime(new Date()));
			// upTeam is cleared so the request carries only this row. Tag 0 makes the
			// Http_TeamBind reply show the bind message.
			upTeam.clear();
			upTeam.add(m);
			sendTeamListBindData(upTeam, 0, 2);
			// Clearing the user field also clears tvUserName through the etUser watcher.
			etUser.setText("");
		}
	}

	@Override
	public void onScanned(String barcode) {
		// Checks run in order, so with roster checking on a barcode that fits the line-number
		// format sets the line and is never treated as a waybill. A user number counts only when a
		// work type is chosen, and it is then added to the roster at once.
		if (cbCheck.isChecked() && RegexTool.isLinebodyNum(barcode)) {
			etLineNumber.setText(barcode);
		} else if (cbCheck.isChecked() && spWorktype.getSelectedItemPosition() !=0&&RegexTool.isUserNum(barcode)) {
            etUser.setText(barcode);
			addTeam();
		} else if (RegexTool.IsValidWaybill(barcode)) {
			initExpYDandBatch(etBillNum, barcode);
			add();
		}else if (RegexTool.IsKYbill(barcode)) {
			// Only the first 15 characters are kept: for a 20-character code, characters 0 to 14
			// go into the field.
			etBillNum.setText(barcode.substring(0,15));
			add();
		} else {// 无效运单号
			errorSoundValid();
		}
	}

	/** 添加数据 */
	public void add() {
		// Msg_Type is emptied so a save that bypasses the intercept callback, such as the IsKYbill
		// path, stores an empty message type.
		cjtDialogdismiss();
		if (checkAll()) {
			final String bill = etBillNum.getText().toString().trim();
			Msg_Type = "";// 清空标识去判断是否拦截出
			ListenerTool.focusNoVoice1(tvCount);

			//空运单
			if (RegexTool.IsKYbill(bill)) {
				onSaveScanData();
			} else {
				interceptResult(bill, new InterceptResult() {
					@Override
					public void isInterceptResult(String MsgType) {// 是
						Msg_Type = MsgType;
						onSaveScanData();
					}

					@Override
					public void noInterceptResult(String modle) {// 否
						billMark(bill);
					}
				});
			}
		}
	}

	/**
	 * 保存扫描数据
	 */
	@Override
	public void onSaveScanData() {
		//列表达到上限时移除最后一条
		int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		if (tlv.getCount() >= autoUploadNumber) {
			tlv.remove(tlv.getCount() - 1);
		}
		final String billNum = etBillNum.getText().toString().trim();
		String lineNum = etLineNumber.getText().toString().trim();
		if (data == null) {
			data = new ScanDataDbModel();
		}
		data.setScanType(CurrentScanType);
		data.setScanSite(Common.loginUser.getSiteID());
		data.setScanUser(Common.loginUser.getUserID());
		data.setScanTime(DateUtil.getDateTime(new Date()));
		data.setProdType(expYD);//产品类型
		data.setScanHawb(billNum);
		data.setScanBatch(scanBatchNew);
		data.setWORKGRP(Common.loginUser.getGroupID());
		data.setMessageType(Msg_Type);
		data.setUdf_05(lineNum);

		// Roster sync, sound, counter, field reset and list row all happen only after the insert
		// succeeds; a failed insert changes nothing and shows an error dialog.
		if (scanDataBLL.insert(data)) {//数据库
			if (cbCheck.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
				// Tag 0 is passed here after a save, and 1 after a deletion in onDeleteData.
				syncTeamData(0);
			}
			playScanSoundAndVibrage(billNum);
			tvCount.setText("" + (++scanCount));
			// Clearing the text fires the waybill watcher, which empties scanBatchNew and expYD
			// ready for the next scan.
			etBillNum.setText("");
			tlv.addRecord(new CommonBindColumn(billNum, lineNum));
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		etBillNum.getEditableText().clear();
		etBillNum.requestFocus();
	}


	@Override
	public void bindPosition(int position) {
		// Adapter callback for a roster row: the row at that position is sent alone with tag 1, so
		// the reply shows the unbind message.
		upTeam.clear();
		upTeam.add(teamDBModles.get(position));
		sendTeamListBindData(upTeam, 1, 2);
	}

	/**
	 * 删除
	 */
	@Override
	public void onDeleteData() {
		// The choice position is -1 when no row is selected. A valid selection asks for
		// confirmation and then deletes by scan type and by the waybill in column 0.
		int position = tlv.getChoicePostion();// 获取listview选中的position
		if (position != -1 && position < tlv.getCount()) {
			final int pos = position;
			CommonBindColumn obj = (CommonBindColumn) tlv.getItemAtPosition(pos);
			final String hawb = obj.getAtIndex(0);
			CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {// 确认
						if (scanDataBLL.delete(CurrentScanType, hawb)) {
							if (pos != -1) {
								tlv.remove(pos);
							}
							if (cbCheck.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
								syncTeamData(1);
							}
							// The counter is lowered only after the database delete succeeds.
							tvCount.setText(String.valueOf(--scanCount));
						} else {
							AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
						}
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {// 取消
						dialog.dismiss();
					}
				}
			});
		} else {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
		}
	}


	/** 是否已经扫描过此运单对话框 */
	private void onCheckBillIsScanned(final String hawb) {
		successSound();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {// 删除数据库中数据,列表中删除
					if (scanDataBLL.delete(CurrentScanType, hawb)) {
						int index = tlv.remove(hawb, 0);
						if (index != -1) {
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

	/** 验证 */
	private boolean checkAll() {
		// The checks run in order: group id present; a valid line number when roster checking is
		// on; a non-empty roster when checking is on and a work type is chosen; then the waybill
		// format. An invalid waybill is cleared here and rejected.
		String num = etBillNum.getText().toString().trim();
		String lineNum = etLineNumber.getText().toString().trim();
		// 数据集中机构号是否为空
		if (isGroupidNull()) {
			ListenerTool.focusVoice(RefluxPiecesScanActivity.this, etBillNum, false);
			return false;
		}
		if (cbCheck.isChecked() && !RegexTool.isLinebodyNum(lineNum)){
			AndroidCommonUtil.showMessageVoice("线体号不正确", RefluxPiecesScanActivity.this, false);
			return false;
		}
		if (cbCheck.isChecked() && spWorktype.getSelectedItemPosition() != 0 && teamDBModles.size() == 0) {
			AndroidCommonUtil.showMessageVoice("请绑定排班人员", context, false);
			return false;
		}
		if (RegexTool.IsKYbill(num) || onCheckBillNumNew(num)) {
			//不做任何处理
		} else {
			etBillNum.setText("");
			return false;
		}
		return true;
	}



	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 回车
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			// Enter goes to the first matching field: in the line-number field it moves focus to
			// the waybill, in the waybill it presses Add, and in the user field it presses the
			// user-add button. The keyboard is hidden on every Enter key-down.
			if (cbCheck.isChecked() && etLineNumber.isFocused()){
				ListenerTool.focusNoVoice(context, etBillNum);
			}else if (etBillNum.isFocused()) {
				btnAdd.performClick();
			} else if(etUser.isFocused()){
				btnUserAdd.performClick();
			}
			InputMethodManagerTool.getInstance(RefluxPiecesScanActivity.this).hideInputMethod(etBillNum);

		}
		// The key event is always passed on to the superclass, Enter included.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Starts the screen with no extras; all its state is built in onCreate.
	 */
	public static void launch(Context context) {
		Intent mIntent = new Intent(context, RefluxPiecesScanActivity.class);
		context.startActivity(mIntent);
	}
}
