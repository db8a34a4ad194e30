/*
 * Records unload-weighing scans. The operator scans or types a section number, an unload position,
 * a departure voucher, a next site and waybills, and each accepted waybill is saved as a scan row
 * and shown in the list. A valid 11-character voucher starts a voucher check and a car-line lookup
 * through the event manager, and onEventRunEnd routes each result by event code to fill in the
 * next site and update team bindings. Saving a waybill runs checkAll, a duplicate check, an
 * optional Bluetooth-scale weight check and then the interception and bill-mark steps, and
 * onSaveScanData does the insert. The first save, and any save after a confirmed voucher change,
 * also insert start and end marker rows built from data1, and leaving the screen inserts an end
 * row.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.selderix.yundainside.activity.setting.MatchBluetoothActivity;
import com.selderix.yundainside.adapter.TeamNewAdapter;
import com.selderix.yundainside.bll.BluetoothBll2;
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
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.CarlineResponseModle;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.UserBindStateResponse;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the checkbox listener for both the weighing toggle and the section toggle, and
 * TeamNewAdapter.UnBind so that the team list can hand a row back through bindPosition.
 */
@ContentView(value = R.layout.activity_disboard_weight)
public class UnloadWeighScanActivity extends BaseScanActivity implements CompoundButton.OnCheckedChangeListener, TeamNewAdapter.UnBind {
	/**
	 * 运单号码
	 */
	@ViewInject(value = R.id.bill_number)
	private EditText bill_number;
	/**
	 * 站点ID
	 */
	@ViewInject(value = R.id.site_id)
	private EditText site_id;
	/**
	 * 站点名称
	 */
	@ViewInject(value = R.id.site_name)
	private TextView site_name;
	/**
	 * 货物类型
	 */
	@ViewInject(value = R.id.spinner)
	private Spinner goodsType;

	/**
	 * 下货重量
	 */
	@ViewInject(value = R.id.weight)
	private TextView weight;
	/**
	 * 扫描数量
	 */
	@ViewInject(value = R.id.scan_number)
	private TextView scan_number;
	/**
	 * 返回
	 */
	@ViewInject(value = R.id.btnBack)
	private Button btnBack;
	/**
	 * 添加
	 */
	@ViewInject(value = R.id.add)
	private Button btnAdd;
	/**
	 * delete
	 */
	@ViewInject(value = R.id.delete)
	private Button btnDelete;
	/**
	 * Departure voucher input. Its watcher starts the voucher check once the trimmed text is 11
	 * characters and passes IsValidDeptCertNew3.
	 */
	@ViewInject(value = R.id.car_number)
	private EditText car_number;
	/**
	 * Saved-scan list with three columns: waybill, next site and weight. Rows are added in
	 * onSaveScanData and read back by column index in onDeleteData.
	 */
	@ViewInject(value = R.id.tlv)
	private TitlesListView list_view;

	/**
	 * When checked, a Bluetooth scale is connected and onCheckWeight requires a weight above zero.
	 */
	@ViewInject(value = R.id.cbWeight)
	private CheckBox cbWeight;

	/**
	 * Outer scroll view. The touch listeners on both inner lists stop it from taking their scroll
	 * gestures.
	 */
	@ViewInject(value = R.id.scroll)
	private ScrollView scroll;


	/**
	 * Unload position number, checked with IsUnloadCarPlaceNum. It is stored in SignComments on
	 * every scan row and in UnloadPlace on team rows.
	 */
	@ViewInject(value = R.id.etCarNum)
	private EditText etCarNum;
	@ViewInject(value = R.id.ll_team)
	LinearLayout llTeam;
	/**
	 * Employee number for team binding. A scanned employee number is routed here only while this
	 * field has focus.
	 */
	@ViewInject(value = R.id.etUser)
	EditText etUser;
	@ViewInject(value = R.id.tv_userWeight)
	TextView tvUserWeight;
	/**
	 * Section number. It is enabled only while cbCheckSection is checked, and every edit reloads
	 * the team list.
	 */
	@ViewInject(value = R.id.etSectionNumber)
	private EditText etSectionNumber;

	/**
	 * Filled from the local user profile table when etUser holds a valid employee number.
	 */
	@ViewInject(value = R.id.tvUserName)
	TextView tvUserName;
	/**
	 * Index of the row selected in list_view, or -1 for no selection. It is reset after every save
	 * and delete.
	 */
	private int position = -1;
	/**
	 * Counter shown in scan_number. Each save adds one and each delete removes one.
	 */
	private int scanCount = 0;

	/**
	 * Last accepted voucher. A later, different valid voucher needs confirmation through
	 * changeLockCarNoMessage.
	 */
	private String old_carNumber = "";
	/**
	 * 重量
	 */
	private double mWeight = 0;
	/**
	 * Created lazily when cbWeight is checked, and closed and set to null when cbWeight is
	 * unchecked.
	 */
	private BluetoothBll2 blueTooth;
	/**
	 * Main-thread handler used for short delayed UI steps after dialogs and checkbox changes.
	 */
	private Handler handler = new Handler();
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

	/**
	 * Template for the start and end marker rows. After each save it refers to the record just
	 * saved, so the end row written on exit carries the latest waybill and voucher.
	 */
	private ScanDataDbModel data1 = new ScanDataDbModel();
	/**
	 * Copy of the last saved waybill with scan type Unload_complete and reason code "3". It is
	 * inserted only by the unload-complete button.
	 */
	private ScanDataDbModel data2 = new ScanDataDbModel();
	/**
	 * True until the first successful save. While it is true, every valid voucher is checked at
	 * once without a confirmation dialog.
	 */
	private boolean isFirstin = true;
	/**
	 * Set when the user confirms a voucher change. The next save then writes an end row for the
	 * old voucher and a start row for the new one.
	 */
	private boolean iscarNumberChange = false;
	/**
	 * Position 0 means no work type. Team binding, team weight syncing and the team panel all
	 * require a position other than 0.
	 */
	@ViewInject(value = R.id.sp_wortype)
	private Spinner spWorktype;
	@ViewInject(value = R.id.lvTeam)
	ListView lvTeam;
	@ViewInject(value = R.id.cb_checkSection)
	private CheckBox cbCheckSection;
	@ViewInject(value = R.id.tv_areaName)
	TextView tvAreaName;
	@ViewInject(value = R.id.tv_profiled)
	TextView tvProfiled;
	@ViewInject(value = R.id.btnUserAdd)
	Button btnUserAdd;
	@ViewInject(value = R.id.btnUnloadComplete)
	private Button btnUnloadComplete;

	/**
	 * Last car-line response. It is cleared before each lookup.
	 */
	private CarlineResponseModle modle;
	/**
	 * Site IDs parsed from the car-line data, kept in the order the response lists them.
	 */
	private List<String> nextList;
	private SiteIDLockTextWatcher siteIDWatcher;
	/**
	 * Last accepted section number. It is restored when the user declines a section change.
	 */
	private String oldSelectionNumber = "";
	/**
	 * Set from the voucher check. It takes cell 0 of the first response row, is forced to "4" on
	 * any failure or when that cell is longer than 5 characters, and is set to "0" when the
	 * voucher prefix is neither "68" nor "88".
	 */
	private String UDF_02 = "4";
	/**
	 * Snapshot of UDF_02 taken when a start row is written. Both start and end rows use it as
	 * WORKGK, so a pair shares the same value.
	 */
	private String oldUDF_02 = "";
	/**
	 * "Y1" when AppHelper.getProfiledStatus() returns 0, otherwise empty. It is written to udf_05
	 * on every scan row.
	 */
	private String UDF_05 = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title shows the logged-in user name, and the scan type is fixed to UnloadingScan for
		// every row and lookup below.
		setTitle(getString(R.string.Disboard_Scan_Weight, Common.loginUser.getUserName()));

		CurrentScanType = ScanType.UnloadingScan;

		// 初始化EventEndListener
		onInitEventEndListener();

	}

	/**
	 * Reloads the team rows for the current section through the two-argument getTeamList and hands
	 * the refreshed teamDBModles to the adapter. It runs on every section edit and after every
	 * bind result.
	 */
	public void getTeamList() {
		getTeamList(etSectionNumber.getText().toString().trim(), "");
		teamNewAdapter.setModleList(teamDBModles);
	}

	private void onInitBluetooth1() {
		// The scale is used only when the stored flag is "1" and a MAC address has been saved by
		// the pairing screen.
		String isOpen = Tool.readFromSharedPreferences("Key_BluetoothIsOpen", "0");
		String mac = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
		if ("1".equals(isOpen)) {

			// With no paired scale, it warns and returns without connecting.
			if (mac.isEmpty()) {
				AndroidCommonUtil.showMessageVoice("请先配对蓝牙电子秤！", context, false);
				return;
			}

			showCommProgressDialog("蓝牙秤连接中...");

			// An existing instance is reused. The scale object gets the weight TextView, which
			// checkAllAndSave later parses as the scan weight.
			if (blueTooth == null) {
				blueTooth = new BluetoothBll2(this, weight);
			}

			blueTooth.open();

		} else {
			// Bluetooth is switched off in settings. Either button unchecks cbWeight; the positive
			// button writes the end marker, finishes this screen and opens the pairing screen.
			CommonDialog.getDefault(context, R.string.Tips_BlueTooth_Is_Close, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					cbWeight.setChecked(false);
					if (which == DialogInterface.BUTTON_POSITIVE) {
						onBackpressed();
						MatchBluetoothActivity.launch(UnloadWeighScanActivity.this);
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						CommonDialog.dialog.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void init() {
		// Focus starts on the section field. The setup below creates the tables and the adapter
		// before the final getTeamList call, which depends on them.
		ListenerTool.focusNoVoice(context, etSectionNumber);
		tvUserWeight.setVisibility(View.VISIBLE);
		//获取工种
		worktypeNewCode = getResources().getStringArray(R.array.worktype5_Code);
		worktypeNewName = getResources().getStringArray(R.array.worktype5);
		ArrayAdapter<String> workTypeAdapter = new ArrayAdapter<>(context,
				android.R.layout.simple_spinner_item, worktypeNewName);
		workTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spWorktype.setAdapter(workTypeAdapter);

		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UnloadWeighScanActivity.this.position = position;
			}
		});
		// Any edit to the waybill clears scanBatchNew and expYD, so a typed waybill never carries
		// values left over from a previous scan.
		bill_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				scanBatchNew = "";
				expYD = "";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		siteIDWatcher = new SiteIDLockTextWatcher();
		site_id.addTextChangedListener(siteIDWatcher);

		// Reacts only to 11-character vouchers that pass the regex. Before the first save each one
		// is checked directly. After that, a value different from a non-empty old_carNumber asks
		// for confirmation, and the same value does nothing.
		car_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String carNumber = car_number.getText().toString().trim();
				if (carNumber.length() == 11 && RegexTool.IsValidDeptCertNew3(carNumber)) {
					if (isFirstin) {
						old_carNumber = carNumber;
						onSendMessage(carNumber, "85");
					} else {
						if (!old_carNumber.equals("") && !old_carNumber.equals(carNumber)) {
							changeLockCarNoMessage(carNumber);
						}
					}
				}
			}
		});
		// Each edit clears the area name and reloads the teams. A 2-character section goes to
		// selection here, while 1-character sections are handled by Enter and by scanning.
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
				String selectionNum = etSectionNumber.getText().toString().trim();
				getTeamList();
				if (selectionNum.length() == 2) {
					selection(selectionNum);
				}
			}
		});
		// The name is cleared on every keystroke and filled only when the number matches and a
		// profile row is found.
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
					UserProfileDbModel byId = usersProfile.getNameById(userNum);
					if (byId != null) {
						tvUserName.setText(byId.getUserName());
					}
				}
			}

		});
		// The team panel is visible only when a real work type is selected and section checking is
		// on. onCheckedChanged applies the same rule.
		spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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

		// On ACTION_DOWN the scroll view is told not to intercept, so the inner list can scroll.
		// It is released only on ACTION_CANCEL. Returning false lets the list still handle the
		// event.
		list_view.lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_CANCEL:
						scroll.requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_DOWN:
						scroll.requestDisallowInterceptTouchEvent(true);
						break;
				}
				return false;
			}
		});
		lvTeam.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_CANCEL:
						scroll.requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_DOWN:
						scroll.requestDisallowInterceptTouchEvent(true);
						break;
				}
				return false;
			}
		});

		scroll.smoothScrollBy(0, 0);

		// Both checkboxes share this activity as their listener, and onCheckedChanged tells them
		// apart by view id.
		cbWeight.setOnCheckedChangeListener(this);
		cbCheckSection.setOnCheckedChangeListener(this);
		initListViewTitle();
		interceptBll = new InterceptBll();
		interceptNewBll = new InterceptNewBll();
		tipsBill = new TipsBill();
		fourPoneBll = new InterceptFourPoneBll();
		this.nextList = new ArrayList<>();
		teamTable = new TmsTeamTable();
		areaCodeTable = new TmsAreaCodeTable();
		teamNewAdapter = new TeamNewAdapter(teamDBModles, context, true, true);
		lvTeam.setAdapter(teamNewAdapter);
		teamNewAdapter.setUnBind(this);
		usersProfile = new TmsUsersProfile();
		markTable = new TmsBillMarkTable();
		markParamModel = new ParamModle();
		upTeam = new ArrayList<>();
		getTeamList();

		// A profiled status of 0 shows the profiler label and tags each saved row with "Y1".
		if (AppHelper.getProfiledStatus() == 0) {
			UDF_05 = "Y1";//轮廓仪
			tvProfiled.setVisibility(View.VISIBLE);
		} else {
			tvProfiled.setVisibility(View.GONE);
			UDF_05 = "";
		}
	}

	/**
	 * The scale connection is closed and any progress dialog is dismissed before the activity is
	 * torn down.
	 */
	@Override
	protected void onDestroy() {
		// 蓝牙断开连接
		if (blueTooth != null) {
			blueTooth.close();
		}
		dismissCommonProgressDialog();
		super.onDestroy();
	}

	/**
	 * Column order and widths (120, 80, 60) must match the CommonBindColumn built in
	 * onSaveScanData and the indexes 0 and 2 read in onDeleteData.
	 */
	public void initListViewTitle() {
		List<TitlesListView.Title> titles = new LinkedList<>();
		titles.add(new TitlesListView.Title(getString(R.string.Disboard_OrderNum), 120, 0.0f));
		titles.add(new TitlesListView.Title(getString(R.string.Income_pre), 80, 1.0f));
		titles.add(new TitlesListView.Title(getString(R.string.TransferScan_Weight_), 60, 1.0f));
		list_view.setTitles(titles);
	}

	/**
	 * Registers the five request codes whose results onEventRunEnd handles. Responses to codes
	 * that are not registered are not routed here.
	 */
	private void onInitEventEndListener() {

		addAndManageOnEventEndListener(YunDaEventCode.Http_Voucher_Check, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_carLineinfo, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);

	}

	/**
	 * Expects at least 2 characters because of substring(0, 2); callers pass only validated
	 * vouchers. Prefix "68" or "88" sends the voucher check, whose result then calls carlineInfo.
	 * Prefix "28" only moves teams to the new voucher. Any other prefix goes straight to
	 * carlineInfo.
	 */
	private void onSendMessage(String message, String messageType) {
		successSound();
		String prefix = message.substring(0, 2);
		if (prefix.equals("68") || prefix.equals("88")) {
			pushEventWithProgess(YunDaEventCode.Http_Voucher_Check, R.string.check_Departurevoucher,
					message, messageType);
		} else {
			UDF_02="0";
			if (prefix.equals("28")) {
				changeCarlineUnbindTeam();
			} else {
				carlineInfo();

			}
		}
	}

	/**
	 * Shows the area name, then lets selectionNumChange compare the section with
	 * oldSelectionNumber. Accepting stores it and sends an unbind with code 4, and that result
	 * opens the bind dialog. Declining restores the old text.
	 */
	private void selection(String Num) {
		AreaCodeData code = areaCodeTable.getData(Num);
		if (code != null) {
			tvAreaName.setText(code.getArea_name() + "");
		}
		selectionNumChange(Num, oldSelectionNumber, new SelectinNumResult() {
			@Override
			public void changeNum() {
				oldSelectionNumber = Num;
				sendTeamUnbindData(Num, "", 4);
			}

			@Override
			public void noChangeNum() {
				etSectionNumber.setText(oldSelectionNumber);
			}
		});
	}

	/**
	 * Exit path behind the confirmation dialog. It reuses data1 as an end row with reason "2" and
	 * the WORKGK snapshot, inserts it only when data1 holds a waybill, and then finishes.
	 */
	public void onBackpressed() {
		if (!data1.getScanHawb().equals("")) {
			data1.setScanBatch("");
			data1.setPriorSiteID("");
			data1.setReasonCode("2");
			data1.setMessageType("");
			data1.setWORKGK(oldUDF_02);
			data1.setScanType(ScanType.Unload_end);
			scanDataBLL.insert(data1);
		}
		finish();
	}

	/**
	 * Clears the old route and the site before the request so that stale entries are never reused.
	 * Clearing site_id also fires the site watcher, which blanks site_name.
	 */
	private void carlineInfo() {
		// 查询车线信息
		modle = null;
		nextList.clear();
		site_id.setText("");
		pushEventWithProgess(YunDaEventCode.Http_carLineinfo, R.string.check_Departurevoucher, car_number
				.getText().toString().trim());
	}

	/**
	 * Looks up the teams bound with code 0 for this section. If the first row's voucher differs
	 * from the current one, those rows are copied to upTeam and unbound with code 5. The code-5
	 * result then rebinds upTeam under the current voucher.
	 */
	private void changeCarlineUnbindTeam() {
		String carNumber = car_number.getText().toString().trim();
		String selectionNo = etSectionNumber.getText().toString().trim();
		List<TeamDBModle> listNew = teamTable.findByTeamtypeNew(CurrentScanType, selectionNo, 0);
		if (listNew != null && listNew.size() > 0) {
			if (!carNumber.equals(listNew.get(0).getDepartureVoucher())) {
				upTeam.clear();
				upTeam.addAll(listNew);
				sendTeamListBindData(listNew, 1, 5);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// The progress dialog is closed for every result. Failed events skip all branches and go
		// straight to super.
		dismissCommonProgressDialog();
		if (event.isSuccess()) {
			int resCode = event.getEventCode();
			String showText = "请求超时";
			if (resCode == YunDaEventCode.Http_Voucher_Check) {
				// 验证发车凭证
				BaseResponseModel respModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
				if (respModel != null) {
					if ("ok".equals(respModel.getSt())) {
						List<ArrayList<String>> vwclist = respModel.getvWclist();
						// An empty list, or a first row with fewer than two cells, counts as bad
						// data. UDF_02 falls back to "4" and the car-line lookup still runs.
						if (vwclist == null || vwclist.size() <= 0 || vwclist.get(0).size() <= 1) {
							// 提示请求数据有误
							UDF_02="4";
							AndroidCommonUtil.showMessageVoice("请求数据错误", context, false);
							carlineInfo();
						} else {
							UDF_02=vwclist.get(0).get(0);
							// For example, a first cell of "123456" (6 characters) is replaced by
							// "4".
							if(UDF_02.length()>5)
								UDF_02="4";
							// A value other than "1" shows cell 1 as the message. Positive
							// continues to the car-line lookup, and negative clears the voucher,
							// which stops the flow. For example, the row ["2", text] sets UDF_02
							// to "2" and shows text.
							if (!UDF_02.equals("1")) {
								String message = vwclist.get(0).get(1);
								errorSoundNoVibrage();
								CommonDialog.getDefault(context, "" + message, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {

											carlineInfo();
										} else if (which == DialogInterface.BUTTON_NEGATIVE) {
											car_number.setText("");
										}
									}
								});
							} else {

								carlineInfo();
							}

						}
					} else {
						UDF_02="4";
						String msg = ErrMessageTool.getErrMessage(respModel.getErrcode());
						AndroidCommonUtil.showMessageVoice(msg, context, false);
						MyLog.log("[DeparturevoucherCheckeRunner]", msg);
						carlineInfo();
					}
				} else {
					UDF_02="4";
					AndroidCommonUtil.showMessageVoice("请求超时", context, false);
					carlineInfo();
				}
			} else if (resCode == YunDaEventCode.Http_Ljjssjy2) {
				// In every path that does not intercept, billMark is the next step. Only a "0"
				// result with interception saves directly, using the returned message type.
				CjtResponseModle cjtRespModel = (CjtResponseModle) event.getReturnParamAtIndex(0);
				if (cjtRespModel != null&&cjtRespModel.getSt().equals("ok")) {

					String result = cjtRespModel.getResult();
					if (result.equals("0")) {
						getCJTresultSuccess(cjtRespModel, new InterceptResult() {
							@Override
							public void noInterceptResult(String msgType) {
								billMark(bill_number.getText().toString().trim());
							}

							@Override
							public void isInterceptResult(String msgType) {
								Msg_Type = msgType;
								onSaveScanData();
							}
						});
					} else if (result.equals("1")) {
						AndroidCommonUtil.showMessage(getErrDetial(cjtRespModel.getDetail()), context);
						billMark(bill_number.getText().toString().trim());
					} else {
						billMark(bill_number.getText().toString().trim());
					}
				} else {
					AndroidCommonUtil.showMessageVoice(R.string.checkCJTOuttime, context);
					billMark(bill_number.getText().toString().trim());
				}
			} else if (resCode == YunDaEventCode.Http_TeamBind) {
				//绑定返回结果
				int size = (Integer) event.getReturnParamAtIndex(1);
				int code = (Integer) event.getReturnParamAtIndex(2);
				getTeamList();
				if (code == 3) {
					spWorktype.setSelection(1);
				} else if (code == 4) {
					teamBindDialog(etSectionNumber.getText().toString().trim(), "");
				} else if (code == 5) {
					sendTeamListBindData(upTeam, car_number.getText().toString().trim());
				}
				if (size == 1) {
					AndroidCommonUtil.showMessageVoice("解绑成功", context, true);

				} else if (size == 0) {
					AndroidCommonUtil.showMessageVoice("绑定成功", context, true);
				}
			} else if (resCode == YunDaEventCode.Http_carLineinfo) {
				modle = (CarlineResponseModle) event.getReturnParamAtIndex(0);
				if (modle != null && modle.getCode() == 0) {
					String result = modle.getData();
					// The data is split on '|' and blank entries are dropped. The entry just
					// before the login site in the list becomes the next site. For example,
					// "100001|200002|300003" with login site 200002 gives rank 1, so site_id
					// becomes 100001. If the login site is first or missing, rank stays 0 and the
					// user types the site.
					String[] strResults = result.split("\\|");
					for (int i = 0; i < strResults.length; i++) {
						if (!TextUtils.isEmpty(strResults[i].trim())) {
							nextList.add(strResults[i].trim());
						}
					}
					int rank = 0;
					if (nextList.size() > 0) {
						for (int i = 0; i < nextList.size(); i++) {
							if (nextList.get(i).equals(Common.loginUser.getSiteID())) {
								rank = i;
								break;
							}
						}
					}
					if (rank > 0) {
						// Setting site_id fires SiteIDLockTextWatcher, which looks up and locks
						// the site name.
						site_id.setText(nextList.get(rank - 1));
						ListenerTool.focusVoice(context, bill_number, true);
					} else {
						ListenerTool.focusVoice(context, site_id, false);
					}
				} else {
					ListenerTool.focusVoice(context, site_id, false);

					AndroidCommonUtil.showMessage(modle != null ? (modle.getMsg() + "") : showText,
							context);
				}
				// Runs after every car-line result, success or not, so bound teams follow the
				// current voucher.
				changeCarlineUnbindTeam();


			} else if (resCode == YunDaEventCode.Http_CheckParam) {
				// 提示信息
				int size = (Integer) event.getReturnParamAtIndex(1);
				if (size == 9) {
					isBillMarkTips(event, CurrentScanType + "");
					onSaveScanData();
				} else if (size == 11) {
					isPkgMarkTips(event);
					onSaveScanData();
				} else if (size == 14) {
					if (isPkgPresaleTips(event, CurrentScanType + "", bill_number.getText().toString().trim())) {
						onSaveScanData();
					}
				} else if (size == 18) {
					UserBindStateResponse userBindState = (UserBindStateResponse) event.getReturnParamAtIndex(0);
					userBindTips(userBindState);
				}
			}
		}
		// The base handler runs for every event, after the handling above.
		super.onEventRunEnd(event);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the scale closes and drops it, then resets the weight 100 ms later.
		// Unchecking section mode disables and clears the section field, forgets
		// oldSelectionNumber, hides the team panel and sends an unbind with an empty section and
		// code 0.
		switch (buttonView.getId()) {
			case R.id.cbWeight:
				if (isChecked) {
					onInitBluetooth1();
				} else {
					if (blueTooth != null) {
						blueTooth.close1();
						blueTooth = null;
					}
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mWeight = 0;
							weight.setText("0.00");
						}
					}, 100);
				}
				break;
			case R.id.cb_checkSection:
				if (isChecked) {
					etSectionNumber.setEnabled(true);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
					ListenerTool.focusNoVoice(this, etSectionNumber);
					if (spWorktype.getSelectedItemPosition() != 0) {
						llTeam.setVisibility(View.VISIBLE);
					}
				} else {
					etSectionNumber.setEnabled(false);
					etSectionNumber.setFocusableInTouchMode(false);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					etSectionNumber.setText("");
					oldSelectionNumber = "";
					ListenerTool.focusNoVoice(this, etCarNum);
					llTeam.setVisibility(View.GONE);
					sendTeamUnbindData("", "", 0);
				}
				break;
		}
	}

	@OnClick(value = {R.id.btnBack, R.id.add, R.id.delete, R.id.btnUnloadComplete, R.id.btnUserAdd})
	public void click(View v) {
		// The back button goes through onBackPressed, so it shows the same confirmation as the
		// hardware key.
		if (v.getId() == R.id.add) {
			// 添加到数据库
			checkAllAndSave();
		} else if (v.getId() == R.id.delete) {
			// 删除数据
			onDeleteData();
		} else if (v.getId() == R.id.btnBack) {
			onBackPressed();
		} else if (v.getId() == R.id.btnUserAdd) {
			addTeam();
		} else if (v.getId() == R.id.btnUnloadComplete) {
			//北斗叫号
			onPressUnloadComplete();
		}
	}

	//添加绑定
	public void addTeam() {
		// Checks are made in this order: section, unload position, voucher, employee number, work
		// type. The first one that fails is spoken and stops the method. A duplicate of the
		// section and employee pair is refused. Otherwise one row is sent as a bind with code 2,
		// and the employee field is cleared for the next entry.
		String selectionNum = etSectionNumber.getText().toString().trim();
		String teamno = etCarNum.getText().toString().trim();
		String userNum = etUser.getText().toString().trim();
		String carNo = car_number.getText().toString().trim();
		if (!RegexTool.isSectionNum(selectionNum)) {
			AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
		} else if (!RegexTool.IsUnloadCarPlaceNum(teamno)) {
			AndroidCommonUtil.showMessageVoice("无效的卸车位", context, false);
		} else if (!RegexTool.IsValidDeptCertNew3(carNo)) {
			AndroidCommonUtil.showMessageVoice("无效的发车凭证", context, false);
		} else if (!RegexTool.isUserNum(userNum)) {
			AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
		} else if (spWorktype.getSelectedItemPosition() == 0) {
			AndroidCommonUtil.showMessageVoice("请选择工种类型", context, false);
		} else {
			if (teamTable.isExit(CurrentScanType, selectionNum, "", userNum, 0)) {
				AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
			} else {
				TeamDBModle team = new TeamDBModle();
				team.setScanType(CurrentScanType);
				team.setTeamType(Common.loginUser.getGroupID());
				team.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);
				team.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);
				team.setUnloadPlace(teamno);
				team.setDepartureVoucher(carNo);
				team.setUserNumber(userNum);
				team.setName(tvUserName.getText().toString().trim());
				team.setNextStation("");
				team.setStationName("");
				team.setSelectionNum(selectionNum);
				team.setBagPkg("");
				team.setBindTime(DateUtil.getDateTime(new Date()));
				upTeam.clear();
				upTeam.add(team);
				sendTeamListBindData(upTeam, 0, 2);
				etUser.setText("");
			}
		}
	}

	//北斗叫号
	public void onPressUnloadComplete() {
		// data2 is filled only by onSaveScanData, so the button needs a prior save. A waybill
		// already recorded as Unload_complete is refused; otherwise data2 is inserted once.
		if (TextUtils.isEmpty(data2.getScanHawb()) || !RegexTool.IsValidWaybill(data2.getScanHawb())) {
			AndroidCommonUtil.showMessageVoice("请先扫描单号", this, false);
			return;
		}
		if (scanDataBLL.isBeidoustation(ScanType.Unload_complete, data2.getScanHawb())) {
			AndroidCommonUtil.showMessageVoice("单号已使用北斗叫号", this, false);

		} else {
			if (!scanDataBLL.insert(data2)) {
				CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
				return;
			}
			Tool.setVibrate(this);
			AndroidCommonUtil.showMessageVoice("北斗叫号成功", this, true);
		}
	}

	//扫描结果
	@Override
	public void onScanned(String message) {
		onValidtionScannedBarcode(message);
	}

	//扫描
	@Override
	public boolean onValidtionScannedBarcode(String message) {
		// Patterns are tried in a fixed order. Sections count only in section mode and employee
		// numbers only while etUser has focus, so those values are not taken as other kinds. Only
		// the two waybill branches return true.
		InputMethodManagerTool.getInstance(this).hideInputMethod(etCarNum);
		if (cbCheckSection.isChecked() && RegexTool.isSectionNum(message)) {
			//选区num
			etSectionNumber.setText(message);
			// The section watcher calls selection only for 2-character values, so 1-character
			// sections are passed on here.
			if (message.length() == 1) {
				selection(message);
			}
			return false;
		} else if (etUser.isFocused() && RegexTool.isUserNum(message)) {
			//工号，选中工号时才可以扫描为工号
			etUser.setText(message);
			addTeam();
			return false;
		} else if (RegexTool.IsUnloadCarPlaceNum(message)) {
			//卸车位
			Tool.setVibrate(context);
			etCarNum.setText(message);
			car_number.requestFocus();
			successSound();
			return false;
		} else if (RegexTool.IsValidDeptCertNew3(message)) {
			//发车凭证
			car_number.setText(message);
			return false;
		} else if (RegexTool.IsValidSiteID(message)) {
			//站点，需先输入发车凭证
			if (TextUtils.isEmpty(car_number.getText().toString().trim())) {
				AndroidCommonUtil.showMessageVoice("请输入发车凭证！", context, false);
			} else {
				Tool.setVibrate(context);
				site_id.setText(message);
			}
			return false;
		} else if (RegexTool.IsValidWaybill(message)) {
			//运单
			initExpYDandBatch(bill_number, message);
			checkAllAndSave();
		} else if (RegexTool.IsKYbill(message) && message.length() == 20) {
			//截取（快运单号）时，运单框中填充截取的内容
			bill_number.setText(message.substring(0, 15));
			checkAllAndSave();
		} else {
			//其他情况提示扫描无效
			errorSoundValid();
			return false;
		}
		return true;
	}

	private void checkAllAndSave() {
		//关闭信息提示框
		cjtDialogdismiss();
		String orderNo = bill_number.getText().toString().trim();
		if (!checkAll(orderNo)) {
			return;
		}
		String weightStr = weight.getText().toString().trim();
		mWeight = weightStr.isEmpty() ? 0 : Double.parseDouble(weightStr);

		//校验是否已经扫描过该运单
		if (scanDataBLL.isScanned(CurrentScanType, orderNo)) {
			onCheckBillIsScanned(orderNo);

		} else {
			//快运单直接保存，其他校验重量后再拦截
			if (RegexTool.IsKYbill(orderNo)) {
				Msg_Type = "";
				onSaveScanData();
			} else {
				onCheckWeight(mWeight);
			}
		}
	}

	/**
	 * Returns false at the first failed rule, after a spoken message. The site rule tests
	 * site_name, which is filled only when checkSiteID finds the site locally. Quick-freight bills
	 * skip onCheckBillNumNew.
	 */
	private boolean checkAll(String orderNo) {
		if (isGroupidNull()) {
			ListenerTool.focusVoice(this, bill_number, false);
			return false;
		}
		if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(etSectionNumber.getText().toString().trim())) {
			AndroidCommonUtil.showMessageVoice(R.string.toast_areaNum, context, false);
			return false;
		}
		if (!RegexTool.IsUnloadCarPlaceNum(etCarNum.getText().toString().trim())) {
			AndroidCommonUtil.showMessageVoice("无效的卸车位", context, false);
			return false;
		}
		if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && teamDBModles
				.size() == 0) {
			AndroidCommonUtil.showMessageVoice("请绑定排班人员", context, false);
			return false;
		}
		if (!RegexTool.IsValidDeptCertNew3(car_number.getText().toString().trim())) {
			AndroidCommonUtil.showMessageVoice("无效的发车凭证", context, false);
			return false;
		}
		if (site_name.getText().toString().trim().isEmpty()) {
			AndroidCommonUtil.showMessageVoice("站点不能为空", context, false);
			return false;
		}
		return RegexTool.IsKYbill(orderNo) ? true : onCheckBillNumNew(orderNo);
	}

	/**
	 * Positive marks the change, so the next save writes end and start rows, and then resends the
	 * voucher check. Negative puts the old voucher back, which the watcher ignores because it
	 * matches old_carNumber.
	 */
	public void changeLockCarNoMessage(final String barcode) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					iscarNumberChange = true;
					carNoEnterTositid(barcode);
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					car_number.setText(old_carNumber);
					dialog.dismiss();
				}

			}
		});
	}

	/**
	 * Enter on an unchanged or first voucher records it and moves focus to site_id when it is
	 * empty, otherwise to the waybill. It sends no request itself.
	 */
	public void carNoEnter(String carNumber) {
		old_carNumber = carNumber;
		car_number.setText(carNumber);
		if (site_id.getText().toString().equals("")) {
			ListenerTool.focusVoice(context, site_id, true);
		} else {
			ListenerTool.focusVoice(context, bill_number, true);
		}
	}

	public void carNoEnterTositid(String carNumber) {
		old_carNumber = carNumber;
		ListenerTool.focusNoVoice(context, site_id);
		onSendMessage(carNumber, "85");
	}

	/**
	 * 检查运单是否扫描过
	 *
	 * @param hawb 运单号
	 */
	private void onCheckBillIsScanned(final String hawb) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					List<ScanDataDbModel> list1 = scanDataBLL.getScannedData2(CurrentScanType, hawb);
					if (cbCheckSection.isChecked()
							&& spWorktype.getSelectedItemPosition() != 0
							&& list1 != null && list1.size() > 0) {
						syncTeamDataWeight(list1.get(0).getWeight(), 1);
					}
					if (scanDataBLL.delete(CurrentScanType, hawb)) {
						int i = list_view.remove(hawb, 0);
						if (i != -1) {
							scan_number.setText("" + --scanCount);
							position = -1;
						}
						AndroidCommonUtil.showMessage("删除成功", context);
					} else {
						AndroidCommonUtil.showMessage("删除失败", context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					bill_number.setText("");
					bill_number.requestFocus();
				}

			}
		});
	}

	/**
	 * With the scale off, interception runs directly. With it on, a weight of zero or less is
	 * rejected, and a weight above Common.WeightThresholdValue needs confirmation; the positive
	 * button starts interception 20 ms later.
	 */
	private void onCheckWeight(Double weight) {
		if (!cbWeight.isChecked()) {
			interceptBillNum(bill_number.getText().toString().trim());
			return;
		} else {
			if (weight <= 0) {
				ListenerTool.focusVoice(context, bill_number, false);
				AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
			} else {
				if (weight > Common.WeightThresholdValue) {
					ListenerTool.focusVoice(context, bill_number, false);
					CommonDialog.getDefault(context, getString(R.string.Tips_Weight_Out,
							Common.WeightThresholdValue), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										interceptBillNum(bill_number.getText().toString().trim());
									}
								}, 20);
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {
								bill_number.setText("");
								bill_number.requestFocus();
							}
						}
					});
				} else {
					interceptBillNum(bill_number.getText().toString().trim());
				}
			}
		}
	}

	public void interceptBillNum(final String billNum) {
		// Msg_Type is reset so that a previous scan's interception type is not carried into this
		// save, and focus moves off the waybill field while the check runs.
		Msg_Type = "";
		ListenerTool.focusNoVoice1(scan_number);
		interceptResult(billNum, new InterceptResult() {
			@Override
			public void noInterceptResult(String msgType) {
				billMark(billNum);
			}

			@Override
			public void isInterceptResult(String msgType) {
				Msg_Type = msgType;
				onSaveScanData();
			}
		});
	}

	@Override
	public void onDeleteData() {
		// Acts only when a row is selected and still within the list. Column 0 gives the waybill
		// and column 2 the weight; a blank weight string, saved for zero weight, fails parsing and
		// counts as 0.
		if (position != -1 && position < list_view.getCount()) {
			CommonBindColumn column = (CommonBindColumn) list_view.getItemAtPosition(position);
			final String hawb = column.getAtIndex(0);

			final String weightStr = column.getAtIndex(2);

			CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						if (cbCheckSection.isChecked()
								&& spWorktype.getSelectedItemPosition() != 0) {
							double weightTemp = 0.0d;
							try {
								weightTemp = Double.parseDouble(weightStr);
							} catch (Exception e) {
							}
							syncTeamDataWeight(weightTemp, 1);
						}
						// The counter and the list change only when the database delete succeeds.
						if (scanDataBLL.delete(CurrentScanType, hawb)) {
							if (position != -1) {
								// 从列表中移除
								list_view.remove(position);
							}
							scan_number.setText("" + --scanCount);
							position = -1;
						} else {
							AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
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

	@Override
	public void onSaveScanData() {
		// The list holds at most autoUploadNumber rows (default 30). When it is full, the last row
		// is dropped from the display before the new one is added; for example, with 30 rows, row
		// 29 goes.
		int count = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		if (list_view.getCount() >= count) {
			list_view.remove(list_view.getCount() - 1);
			position = -1;
		}
		String hawb = bill_number.getText().toString().trim();
		String carNumber = car_number.getText().toString().trim();
		String nextSiteID = site_id.getText().toString().trim();
		// A zero weight is shown as an empty cell.
		String w = mWeight == 0 ? "" : mWeight + "";
		String selectionnum = "" + etSectionNumber.getText().toString().trim();


		// Main scan row with WORKGK "XCSC" and an empty reason code. data2 below mirrors it with
		// type Unload_complete and reason "3" for the complete button.
		ScanDataDbModel data = new ScanDataDbModel();
		data.setScanType(CurrentScanType);
		data.setScanSite(Common.loginUser.getSiteID());
		data.setScanUser(Common.loginUser.getUserID());
		data.setScanTime((DateUtil.getDateTime(new Date())));
		data.setProdType(expYD);
		data.setPriorSiteID(nextSiteID);
		data.setWeight(mWeight);
		data.setScanHawb(hawb);
		data.setScanBatch(scanBatchNew);
		data.setSignComments(etCarNum.getText().toString().trim());
		data.setReasonMemo(carNumber);
		data.setReasonCode("");
		data.setGoodsType(goodsCode(goodsType.getSelectedItemPosition()));
		data.setWORKGRP(Common.loginUser.getGroupID());
		data.setMessageType(Msg_Type);
		data.setWORKGK("XCSC");
		data.setUdf_05(UDF_05);
		data.setUdf_04(selectionnum);

		data2.setScanType(ScanType.Unload_complete);
		data2.setScanSite(Common.loginUser.getSiteID());
		data2.setScanUser(Common.loginUser.getUserID());
		data2.setScanTime((DateUtil.getDateTime(new Date())));
		data2.setProdType(expYD);
		data2.setPriorSiteID(nextSiteID);
		data2.setWeight(mWeight);
		data2.setScanHawb(hawb);
		data2.setScanBatch(scanBatchNew);
		data2.setSignComments(etCarNum.getText().toString().trim());
		data2.setReasonMemo(carNumber);
		data2.setGoodsType(goodsCode(goodsType.getSelectedItemPosition()));
		data2.setWORKGRP(Common.loginUser.getGroupID());
		data2.setMessageType(Msg_Type);
		data2.setWORKGK("XCSC");
		data2.setUdf_05(UDF_05);
		data2.setReasonCode("3");
		data2.setUdf_04(selectionnum);
		// The main row is inserted before data1 is pointed at the same object and changed, so the
		// changes below do not affect the row already inserted.
		boolean bool = scanDataBLL.insert(data);
		// First save: this record becomes a start row with reason "1", and UDF_02 is captured as
		// the pair's WORKGK.
		if (isFirstin) {
			isFirstin = false;
			oldUDF_02 = UDF_02;
			iscarNumberChange = false;
			data1 = data;
			data1.setScanBatch("");
			data1.setPriorSiteID("");
			data1.setReasonCode("1");
			data1.setMessageType("");
			data1.setWORKGK(oldUDF_02);
			data1.setScanType(ScanType.Unload_start);
			if (!scanDataBLL.insert(data1)) {
				CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
			}
		} else if (iscarNumberChange) {
			iscarNumberChange = false;
			data1.setScanBatch("");
			data1.setPriorSiteID("");
			data1.setReasonCode("2");
			data1.setMessageType("");
			data1.setWORKGK(oldUDF_02);
			data1.setScanType(ScanType.Unload_end);
			if (!scanDataBLL.insert(data1)) {
				CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
			}
			data1 = null;
			data1 = data;
			oldUDF_02 = UDF_02;
			data.setScanBatch("");
			data1.setPriorSiteID("");
			data1.setReasonCode("1");
			data1.setMessageType("");
			data1.setWORKGK(oldUDF_02);
			data1.setScanType(ScanType.Unload_start);
			if (!scanDataBLL.insert(data1)) {
				CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
			}

		} else {
			data1 = data;
		}
		// The start and end inserts above run even when the main insert fails. Team weight,
		// counter, list and UI are updated only on success.
		if (bool) {
			if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
				syncTeamDataWeight(mWeight, 0);
			}
			playScanSoundAndVibrage(hawb);
			scan_number.setText(++scanCount + "");
			list_view.addRecord(new CommonBindColumn(hawb, nextSiteID, w));
			position = -1;
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		bill_number.setText("");
		bill_number.requestFocus();
		mWeight = 0;
	}

	@Override
	public void bindPosition(int position) {
		upTeam.clear();
		upTeam.add(teamDBModles.get(position));
		sendTeamListBindData(upTeam, 1, 2);
	}

	/**
	 * 启动Activity
	 *
	 * @param context
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, UnloadWeighScanActivity.class));
	}

	@Override
	public void onBackPressed() {
		// Only the positive button leaves, through onBackpressed, which writes the end marker and
		// finishes.
		backPressDialog(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					onBackpressed();
				}
			}
		});
	}

	/**
	 * Locks the next site once it is confirmed. old_SiteID and old_SiteName keep the locked values
	 * so that a declined change can restore them.
	 */
	class SiteIDLockTextWatcher extends SimpleTextWatcher {
		private String old_SiteID = "";
		private String old_SiteName = "";




		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			site_name.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Acts only on 6-character IDs. The login site is rejected with a dialog, a different
			// ID from a locked one asks for confirmation, the same ID re-checks with a sound, and
			// with nothing locked the ID is checked directly.
			final String siteID = site_id.getText().toString().trim();
			if (siteID.length() == 6) {
				if (siteID.equals(Common.loginUser.getSiteID())) {
					site_id.requestFocus();
					site_id.selectAll();
					ListenerTool.focusVoice(context, site_id, false);
					CommonDialog.getDefaultOneButton(context, R.string.scan_message_same_siteid, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								dialog.dismiss();
							}
						}
					});
				} else if (!old_SiteID.equals("") && !old_SiteID.equals(siteID)) {
					onSiteIDChanged(siteID);
				} else if (old_SiteID.equals(siteID)) {
					playScanSound();
					checkSiteID(siteID);
				} else if (old_SiteID.equals("")) {
					checkSiteID(siteID);
				}
			}
		}

		/**
		 * Negative restores both the ID and the name. Setting the ID first blanks the name through
		 * onTextChanged, so the name is set afterwards.
		 */
		private void onSiteIDChanged(final String id) {
			errorSoundNoVibrage();
			CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						checkSiteID(id);
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						site_id.setText(old_SiteID);
						site_name.setText(old_SiteName);
						dialog.dismiss();
					}
				}
			});
		}

		/**
		 * 按站点ID查询站点，找到则锁定站点并显示名称
		 *
		 * @param id
		 */
		private void checkSiteID(final String id) {
			// A found site is locked and its name shown, and focus moves to the waybill. An
			// unknown site is selected for re-entry, and site_name stays blank so checkAll refuses
			// saves.
			CompyDBModel model = new CompListBLL().findCompanyById(id);
			if (model != null) {
				old_SiteID = id;
				old_SiteName = model.getSiteName();
				site_name.setText(model.getSiteName());
				site_name.invalidate();
				ListenerTool.focusNoVoice(context, bill_number);
			} else {
				site_id.requestFocus();
				site_id.selectAll();
				ListenerTool.focusVoice(context, site_id, false);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter is routed by the focused field. The waybill, voucher and site branches consume it.
		// The section, unload-position and employee branches fall through to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {// 按下按键
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (etSectionNumber.isFocused()) {
					String num = etSectionNumber.getText().toString().trim();
					if (!RegexTool.isSectionNum(num)) {
						AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
					} else {
						if (num.length() == 1) {
							selection(num);
						}
						ListenerTool.focusNoVoice(context, etCarNum);
					}
				} else if (bill_number.isFocused()) {
					//运单框回车即添加
					btnAdd.performClick();
					return true;
				} else if (car_number.isFocused()) {
					//发车凭证
					String carNumber = car_number.getText().toString().trim();
					boolean vdcnt = RegexTool.IsValidDeptCertNew3(carNumber);
					if (vdcnt) {
						if (!old_carNumber.equals("") && !old_carNumber.equals(carNumber)) {
							changeLockCarNoMessage(carNumber);
							return true;
						} else {
							carNoEnter(carNumber);
						}
					} else {
						ListenerTool.focusVoice(context, car_number, false);
					}
					return true;
				} else if (site_id.isFocused()) {
					//站点
					boolean vsid = RegexTool.IsValidSiteID(site_id.getText().toString().trim());
					if (vsid) {
						// Runs the watcher again on the current text, so pressing Enter re-checks
						// or re-locks a site whose text did not change.
						siteIDWatcher.afterTextChanged(site_id.getEditableText());
					}
					return true;
				} else if (etCarNum.isFocused()) {
					//卸车位
					boolean isUnloadPlace = RegexTool.IsUnloadCarPlaceNum(etCarNum.getText().toString().trim());
					if (isUnloadPlace) {
						ListenerTool.focusVoice(context, car_number, true);
					} else {
						ListenerTool.focusVoice(context, etCarNum, false);
					}
				} else if (etUser.isFocused()) {
					btnUserAdd.performClick();
				}
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {// 松开按键
			if (event.getAction() == KeyEvent.ACTION_UP) {


			}
		}
		return super.dispatchKeyEvent(event);
	}


}
