/*
 * Runs a loading scan screen where the operator enters an optional section number, a loading
 * place, a departure voucher and a next site, then scans waybills that are checked and written to
 * the local scan table. Each waybill goes through checkAllAndSave, the Http_LoadRouteParam
 * request, onCheckSite and onCheckWeight, interceptBillNum, an optional Http_LoadCheck request and
 * finally onSaveScanData; every request's result comes back through onEventRunEnd. Saving also
 * keeps start and end marker records per voucher in data1, and refreshes a completion record in
 * data2 that loadComplete writes on demand. When section checking is on and a work type is chosen,
 * team members are bound, and team data is synced with each save and delete.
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
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.CarlineResponseModle;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.UserBindStateResponse;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.model.http.LoadCheckRequestModle;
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
 * 装车扫描界面---直接装车
 */
@ContentView(R.layout.activity_load_bunch_point_scan)
public class LoadBunchPointScanActivity extends BaseScanActivity implements	View.OnClickListener, CompoundButton.OnCheckedChangeListener, TeamNewAdapter.UnBind{

	/**
	 * Created when the weight checkbox is ticked; closed and set to null when it is unticked, and
	 * closed again in onDestroy.
	 */
	private BluetoothBll2 blueTooth;// 蓝牙秤
	@ViewInject(R.id.tv_areaName) TextView tvAreaName;
	@ViewInject(R.id.sp_wortype) private Spinner spWorktype;
	@ViewInject(R.id.etSectionNumber) private EditText etSectionNumber;// 片区编号
	@ViewInject(R.id.etCarNum) private EditText etLoadCarPlaceNum;// 装车位
	@ViewInject(R.id.etCarLine) private EditText etCarVoucher;// 发车凭证号
	@ViewInject(R.id.etSiteNum) private EditText etSiteNum;// 下一站
	@ViewInject(R.id.scroll) private ScrollView scroll;
	@ViewInject(R.id.tvSiteName) private TextView tvSiteName;// 下一站所属的公司名称
	@ViewInject(R.id.tlv) private TitlesListView tlv;// 显示的数据
	@ViewInject(R.id.etBillNum) private EditText etBillNum;// 运单号码
	@ViewInject(R.id.spnType) private Spinner spnType;// 货物类型
	@ViewInject(R.id.cb_checkSection) private CheckBox cbCheckSection;// 是否校验片区
	@ViewInject(R.id.cb_loadCheck) private CheckBox cbLoadCheck;// 是否装车校验
	@ViewInject(R.id.btnloadWeight) private Button btnloadWeight;// 装车重量
	@ViewInject(R.id.tv_Loadweight) private TextView tvLoadWeight;//显示装车重量
	@ViewInject(R.id.btnAdd) private Button btnAdd;// 添加到DB
	@ViewInject(R.id.btnDelete) private Button btnDelete;// 删除
	@ViewInject(R.id.tvWeight) private TextView tvWeight;// 自动称的重量显示控件
	@ViewInject(R.id.tvCount) private TextView tvCount;// 显示运单数量显示控件
	@ViewInject(R.id.cbWeight) private CheckBox cbWeight;// 是否连接自动称
	@ViewInject(R.id.btnBack) private Button btnBack;// 返回上一层Activity
	@ViewInject(R.id.etUser) EditText etUser;// 员工号
	@ViewInject(R.id.btnUserAdd) Button btnUserAdd;
	@ViewInject(R.id.tvUserName) TextView tvUserName;
	@ViewInject(R.id.lvTeam) ListView lvTeam;
	@ViewInject(R.id.ll_team) LinearLayout llTeam;
	@ViewInject(R.id.btnComplete) private Button btnComplete; // 装车完成

	private LoadCheckRequestModle requestModle;
	/**
	 * Line reply from Http_carLineinfo. It is set to null before each carline request and for
	 * 28-prefixed vouchers, and the route handler uses nextList only while this holds a code-0
	 * reply.
	 */
	private CarlineResponseModle modle;
	/**
	 * Kept as a field so dispatchKeyEvent can rerun its afterTextChanged when Enter is pressed in
	 * the site field.
	 */
	private SiteIDLockTextWatcher siteIDWatcher;
	/**
	 * Goes up on each successful insert and down on each successful delete, and is shown in
	 * tvCount.
	 */
	private int scanCount = 0;// 统计扫描数
	/**
	 * Last accepted loading place and voucher; onSetLoadCarPlaceNum and onSetCarVoucher compare
	 * new input against these to tell whether anything changed.
	 */
	private String currentLoadCarPlaceNum = "";// 装车位
	private String currentCarVoucher = "";// 发车凭证号
	/**
	 * Restored into the field when selectionNumChange reports no change, and reset to empty when
	 * section checking is turned off.
	 */
	private String oldSelectionNumber = "";// 上一次选择的片区编号
	/**
	 * While true, changing the loading place or the voucher asks for confirmation before the new
	 * value is taken.
	 */
	private boolean IsLockedMsg = false;// 是否锁定运单号前面四部分
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);// 扫描数据操作管理类
	/**
	 * Parsed from the scale display in onCheckWeight and reset to zero by onClearUI after each
	 * save.
	 */
	private double mWeight = 0.00;
	/**
	 * Marker for the current voucher run. An empty ScanHawb means no run has started; the marker
	 * is inserted as a start record on the first save and again as an end record when the voucher
	 * changes or the screen closes.
	 */
	private ScanDataDbModel data1 = new ScanDataDbModel();
	/**
	 * Completion record, refreshed by getCompleteData on every save and inserted only by
	 * loadComplete.
	 */
	private ScanDataDbModel data2 = new ScanDataDbModel();

	/**
	 * Set from the voucher check reply, to "0" for vouchers that skip that check, and to "4" when
	 * the check fails. It is copied into oldUDF_02 whenever a start marker is written, so the
	 * matching end marker carries the same value.
	 */
	private String UDF_02 = "4";// 是否可卸
	private String oldUDF_02 = "";
	/**
	 * Cleared at the start of each intercept run, filled from the load check reply (or "4" when
	 * that fails) and saved as the record's reason code.
	 */
	private String CMT_ID = "";// 装车校验的返回CMT_ID
	/**
	 * Site IDs that follow the login site in the carline reply. The voucher watcher clears the
	 * list for each new valid voucher, and the carline handler appends to it.
	 */
	private List<String> nextList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.BoradScan4, Common.loginUser.getUserName()));
		// The scan type set here is the key for every scan table and team table lookup on this
		// screen.
		CurrentScanType = ScanType.LoadingBuncPointScan;
		onInitTitlesListView();
		// Each result is routed into onEventRunEnd only after it has been registered here.
		onInitEventEndListener();
	}

	@Override
	protected void onDestroy() {
		if (blueTooth != null) {
			blueTooth.close();
		}
		// Writes the end marker for the open voucher run, if there is one, while the activity's
		// state is still in place.
		onBackpressed();
		dismissCommonProgressDialog();
		super.onDestroy();
	}

	/**
	 * Reloads the team rows for the current section and next site through the two-argument
	 * getTeamList, then gives the refreshed teamDBModles to the adapter; it runs after each
	 * section edit, each six-character site, each bind reply and at the end of init.
	 */
	public void getTeamList(){
		getTeamList(etSectionNumber.getText().toString().trim(), etSiteNum.getText().toString().trim());
		teamNewAdapter.setModleList(teamDBModles);
	}

	@Override
	public void init() {
		super.init();

		ListenerTool.focusNoVoice(context, etSectionNumber);

		// addTeam reads both arrays at the same spinner position, so they must stay the same
		// length and in the same order.
		worktypeNewCode = getResources().getStringArray(R.array.worktype2_Code);
		worktypeNewName = getResources().getStringArray(R.array.worktype2);

		ArrayAdapter schoolAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, worktypeNewName);
		schoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spWorktype.setAdapter(schoolAdapter);

		requestModle = new LoadCheckRequestModle();
		siteIDWatcher = new SiteIDLockTextWatcher();
		etSiteNum.addTextChangedListener(siteIDWatcher);
		// Clears scanBatchNew and expYD on every edit, so values prepared for one waybill number
		// don't carry over to another one.
		etBillNum.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				scanBatchNew = "";
				expYD = "";
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});

		etCarVoucher.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			public void afterTextChanged(Editable s) {
				// Only a voucher passing IsValidDeptCertNew3 does anything, so partial typing is
				// ignored. A new valid voucher empties nextList and the shown load weight, because
				// both belong to the previous voucher. With no current voucher, or the same one,
				// the checks start at once; a different one goes through onSetCarVoucher, which
				// may ask for confirmation first.
				String carVoucher = etCarVoucher.getText().toString().trim();
				if (RegexTool.IsValidDeptCertNew3(carVoucher)) {
					nextList.clear();
					tvLoadWeight.setText("");
					if (currentCarVoucher.equals("") || currentCarVoucher.equals(carVoucher)) {
						currentCarVoucher = carVoucher;
						onSendMessage(currentCarVoucher,"84");
					}
					else {
						onSetCarVoucher(carVoucher);
					}
				}
			}
		});

		etSectionNumber.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The area name is cleared on each edit and filled again only by selection.
				tvAreaName.setText("");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {

				String sectionNum = etSectionNumber.getText().toString().trim();

				// The team list reloads on every edit. Here only a two-character section starts
				// selection, whereas onScanned and Enter start it for a one-character section.
				getTeamList();

				if(sectionNum.length() == 2 ){
					selection(sectionNum);
				}
			}
		});

		etUser.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				tvUserName.setText("");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				String userNum = etUser.getText().toString().trim();
				// The name is looked up only for a valid employee number. An unknown number leaves
				// the name blank, and addTeam stores that blank name.
				if(RegexTool.isUserNum(userNum)){
					UserProfileDbModel userDBModle = usersProfile.getNameById(userNum);
					if(null != userDBModle){
						tvUserName.setText(userDBModle.getUserName());
					}
				}
			}
		});

		spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				// Position 0 means no work type is chosen. The team panel shows only for a real
				// work type with section checking on, the same condition under which saves and
				// deletes sync team data.
				if (position != 0 && cbCheckSection.isChecked()) {
					llTeam.setVisibility(View.VISIBLE);
				} else {
					llTeam.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		tlv.lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down on the result list, the outer ScrollView is told not to
				// intercept touches, so the list can scroll itself. Returning false keeps the
				// list's normal handling. Interception is allowed again only on ACTION_CANCEL.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						scroll.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_CANCEL:
						scroll.requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});

		lvTeam.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same touch handling as the result list, applied to the team list inside the same
				// ScrollView.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						scroll.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_CANCEL:
						scroll.requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});

		scroll.smoothScrollBy(0, 0);

		cbWeight.setOnCheckedChangeListener(this);
		cbCheckSection.setOnCheckedChangeListener(this);

		// These helpers, the tables and upTeam must exist before the getTeamList call below and
		// before any bind or section callback runs.
		interceptBll = new InterceptBll();
		interceptNewBll = new InterceptNewBll();
		tipsBill = new TipsBill();
		fourPoneBll = new InterceptFourPoneBll();
		teamTable = new TmsTeamTable();
		areaCodeTable = new TmsAreaCodeTable();
		teamNewAdapter = new TeamNewAdapter(teamDBModles, context);
		lvTeam.setAdapter(teamNewAdapter);
		// The adapter's unbind action for a row calls back into bindPosition.
		teamNewAdapter.setUnBind(this);
		usersProfile = new TmsUsersProfile();
		upTeam = new ArrayList<TeamDBModle>();
		getTeamList();
		nextList= new ArrayList<String>();
	}

	/**
	 * 初始化扫描结果列表
	 */
	private void onInitTitlesListView() {
		// Column order matches the four values onSaveScanData passes to CommonBindColumn: waybill,
		// voucher, next site and weight.
		List<TitlesListView.Title> list = new LinkedList<TitlesListView.Title>();
		list.add(new TitlesListView.Title("运单号码", 130, 0));
		list.add(new TitlesListView.Title("发车凭证", 110, 0));
		list.add(new TitlesListView.Title("站点", 0, 1f));
		list.add(new TitlesListView.Title("重量", 0, 1f));
		tlv.setTitles(list);
	}

	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_Voucher_Check, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_LoadCheck, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_carLineinfo, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_Weightsync, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_LoadRouteParam, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
	}

	/**
	 * 按发车凭证前两位校验发车凭证或查询线路信息
	 * @param messsageTitle 发车凭证号
	 * @param mesageTye 消息类型
	 */
	private void onSendMessage(String messsageTitle, String mesageTye)
	{
		successSound();
		// Routing is by the first two characters. A 68 or 88 prefix goes to the voucher check,
		// whose reply then calls carlineInfo. A 28 prefix makes no request: modle is cleared and
		// the code goes straight to changeCarlineUnbindTeam. Any other prefix sets UDF_02 to "0"
		// and requests the carline directly; for example, a voucher starting "12" gives UDF_02 "0"
		// and an Http_carLineinfo request.
		String sendOrderType = messsageTitle.substring(0, 2);
		if (sendOrderType.equals("68") || sendOrderType.equals("88")) {
			pushEventWithProgess(YunDaEventCode.Http_Voucher_Check, R.string.check_Departurevoucher, messsageTitle, mesageTye);
		} else {
			UDF_02 = "0";
			if (!sendOrderType.equals("28")) {
				carlineInfo();
			} else {
				modle = null;
				changeCarlineUnbindTeam();
			}
		}
	}

	private void selection(final String selectionNum){
		// Shows the area name if the code is known, then lets selectionNumChange decide between
		// the new number and the old one. On a change, the new number is remembered and an unbind
		// is sent with 4; a reply carrying 4 makes onEventRunEnd open teamBindDialog. With no
		// change, the field goes back to the old number.
		AreaCodeData areaCodeData = areaCodeTable.getData(selectionNum);
		if(null != areaCodeData){
			tvAreaName.setText("" +areaCodeData.getArea_name());
		}
		selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
			@Override
			public void changeNum() {
				oldSelectionNumber = selectionNum;
				sendTeamUnbindData(selectionNum, "" , 4);
			}

			@Override
			public void noChangeNum() {
				etSectionNumber.setText(oldSelectionNumber);
			}
		});
	}

	private void carlineInfo(){
		// Cleared first, so the route handler won't use the previous voucher's line until a new
		// code-0 reply arrives.
		modle = null;
		pushEventWithProgess(YunDaEventCode.Http_carLineinfo, R.string.check_Departurevoucher, etCarVoucher.getText().toString().trim());
	}

	private void changeCarlineUnbindTeam(){
		String carVoucher = etCarVoucher.getText().toString().trim();
		String sectionNum = etSectionNumber.getText().toString().trim();
		// Only the first stored team row's voucher is compared. If it differs from the current
		// voucher, all rows are copied into upTeam and sent with 5, and the Http_TeamBind handler
		// then sends upTeam again with the current voucher. A null or empty list does nothing.
		List<TeamDBModle> upList = teamTable.findByTeamtypeNew(CurrentScanType, sectionNum, 0);
		if(null != upList && upList.size() > 0 && !carVoucher.equals(upList.get(0).getDepartureVoucher())){
			upTeam.clear();
			upTeam.addAll(upList);
			sendTeamListBindData(upList, 1, 5);
		}
	}


	public void checkRoute(){
		// The first request for a new waybill; its reply, handled under Http_LoadRouteParam,
		// continues the save chain.
		String order = etBillNum.getText().toString().trim();
		pushEventWithProgess(YunDaEventCode.Http_LoadRouteParam, R.string.loading, order);
	}

	// 退出时为上一条记录补写一条结束记录
	public void onBackpressed() {
		// The start marker object is reused: reason code 2, end scan type, empty batch, next site
		// and message type, and the UDF_02 captured when the run began.
		if (!data1.getScanHawb().equals("")) {
			data1.setScanBatch("");
			data1.setNextSiteID("");
			data1.setReasonCode("2");
			data1.setMessageType("");
			data1.setWORKGK(oldUDF_02);
			data1.setScanType(ScanType.LoadingBuncPointScan_end);
			scanDataBLL.insert(data1);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// The progress dialog is dismissed for every event. Failed events skip all branches and
		// only reach super.
		dismissCommonProgressDialog();// 清理dialog
		if (event.isSuccess()) {
			if (event.getEventCode() == YunDaEventCode.Http_Voucher_Check) {
				BaseResponseModel model = (BaseResponseModel) event.getReturnParamAtIndex(0);
				if(model != null){
					if ("ok".equals(model.getSt())){
						List<ArrayList<String>> list = model.getvWclist();
						// The first row needs at least two columns, since both column 0 and column
						// 1 are read.
						if(null != list && list.size() > 0 && list.get(0).size() > 1){
							UDF_02 = list.get(0).get(0);
							// A value longer than five characters becomes "4". A value of "1" goes
							// straight to carlineInfo. Any other value shows column 1 as a dialog:
							// positive continues to carlineInfo, negative clears the voucher
							// field.
							if(UDF_02.length() > 5){
								UDF_02 = "4";
							}
							if(!UDF_02.equals("1")){
								String msg = list.get(0).get(1);
								errorSoundNoVibrage();
								CommonDialog.getDefault(context, "" + msg,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(which == DialogInterface.BUTTON_POSITIVE){
											carlineInfo();
										}else if (which == DialogInterface.BUTTON_NEGATIVE){
											etCarVoucher.setText("");
										}
									}
								});
							}else{
								carlineInfo();
							}

						}else{
							// Every failure path sets UDF_02 to "4" and still requests the
							// carline, so scanning can go on without the voucher check.
							UDF_02 = "4";
							carlineInfo();
							AndroidCommonUtil.showMessageVoice("请求数据错误", context, false);
						}
					} else {
						UDF_02 = "4";
						carlineInfo();
						String errMessage = ErrMessageTool.getErrMessage(model.getErrcode());
						AndroidCommonUtil.showMessageVoice(errMessage, context, false);
						MyLog.log("[DeparturevoucherCheckeRunner]", errMessage);
					}
				}else{
					UDF_02 = "4";
					carlineInfo();
					AndroidCommonUtil.showMessageVoice("请求超时", context, false);
				}
			}else if (event.getEventCode() == YunDaEventCode.Http_LoadCheck) {
				BaseResponseModel model = (BaseResponseModel) event.getReturnParamAtIndex(0);
				// A missing or failed reply gives CMT_ID "4", which getLoadCheckResult treats as
				// saveable, so a timeout still saves the waybill.
				CMT_ID = "";
				if (model != null && model.getSt().equals("ok") && model.getvWclist()!=null && model.getvWclist().size() > 0) {
					CMT_ID = model.getvWclist().get(0).get(0);
				} else {
					CMT_ID = "4";
					AndroidCommonUtil.showMessage(R.string.checkOuttime, context);
				}
				getLoadCheckResult();
			}else if (event.getEventCode() == YunDaEventCode.Http_Ljjssjy2) {
				CjtResponseModle model = (CjtResponseModle) event.getReturnParamAtIndex(0);
				// A code-0 result goes through getCJTresultSuccess: an intercepted waybill is
				// saved with its message type, and any other outcome, as on every failure here,
				// falls back to onlineCheckLoad.
				if (model != null && model.getSt().equals("ok")) {
					if (model.getResult().equals("0")) {
						getCJTresultSuccess(model, new InterceptResult() {
							public void noInterceptResult(String msgType) {
								Msg_Type = "";
								onlineCheckLoad(etBillNum.getText().toString().trim());
							}

							public void isInterceptResult(String msgType) {
								Msg_Type = msgType;
								onSaveScanData();
							}
						});
					} else {
						AndroidCommonUtil.showMessage(getErrDetial("" + model.getDetail()), context);
						onlineCheckLoad(etBillNum.getText().toString().trim());
					}
				} else {
					AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
					onlineCheckLoad(etBillNum.getText().toString().trim());
				}
			}else if (event.getEventCode() == YunDaEventCode.Http_TeamBind){
				// The team list reloads after every bind reply. Index 2 picks the next step: 3
				// sets the work type spinner to its first real entry, 4 opens the bind dialog for
				// the section, 5 sends upTeam again with the current voucher. Index 1 picks the
				// message: 1 shows unbind success, 0 shows bind success.
				int executeTimes = (int) event.getReturnParamAtIndex(1);
				int bindOrUnBind = (int) event.getReturnParamAtIndex(2);
				getTeamList();
				if( bindOrUnBind == 3){
					spWorktype.setSelection(1);
				}else if(bindOrUnBind == 4){
					teamBindDialog(etSectionNumber.getText().toString().trim(), "");
				}else if(bindOrUnBind == 5){
					sendTeamListBindData(upTeam, etCarVoucher.getText().toString().trim());
				}
				if(executeTimes == 1){
					AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
				}else if(executeTimes == 0){
					AndroidCommonUtil.showMessageVoice("绑定成功", context, true);
				}
			}else if (event.getEventCode() == YunDaEventCode.Http_carLineinfo){
				modle = (CarlineResponseModle) event.getReturnParamAtIndex(0);
				// Blank entries are skipped, and only entries after the login site are added. For
				// example, data "A|S|B|C" with login site S adds B and C. If S is absent, nothing
				// is added. changeCarlineUnbindTeam runs whether the reply succeeded or not.
				if(null != modle && modle.getCode() == 0){
					String[] array = modle.getData().split("\\|");
					String siteID = Common.loginUser.getSiteID();
					boolean isNext = false;
					for(int i = 0; i < array.length; i++){
						if(!TextUtils.isEmpty(array[i].trim())){
							if(isNext){
								nextList.add(array[i].trim());
							}
							if(array[i].trim().equals(siteID)){
								isNext = true;
							}
						}
					}
					ListenerTool.focusVoice(context, etBillNum, true);
				}else{
					AndroidCommonUtil
							.showMessageVoice(
									null != modle ? ("" + modle.getMsg()) : ("请求超时"), context,
									false);
				}
				changeCarlineUnbindTeam();
			}else if (event.getEventCode() == YunDaEventCode.Http_Weightsync){
				ResultResponse weightModle = (ResultResponse)event.getReturnParamAtIndex(0);
				if(null != weightModle && weightModle.getCode() == 0){
					// The reply is shown with two decimal places.
					tvLoadWeight.setText(Tool.format2Scale(weightModle.getData()));
				}
			}else if (event.getEventCode() == YunDaEventCode.Http_LoadRouteParam){
				BaseResponseModel model = (BaseResponseModel) event.getReturnParamAtIndex(0);
				if(model != null && model.getSt().equals("ok") && model.getvWclist()!=null && model.getvWclist().size() > 0){
					// With column 0 equal to "1" and a code-0 line held, the next site is the last
					// entry of column 1's semicolon list that is also in nextList. For example,
					// "B;X;C" with nextList [B, C] gives C. setText runs the site watcher, which
					// fills in the site name that onCheckSite needs. No match clears the field and
					// opens a one-button dialog that returns focus to it. Every other path runs
					// onCheckSite and onCheckWeight on whatever site is typed.
					String intercept = model.getvWclist().get(0).get(0);
					String msg = model.getvWclist().get(0).get(1);
					if(intercept.equals("1")){
						if(null != modle && modle.getCode() == 0){
							String nextIdInfo = msg;
							String[] array = nextIdInfo.split(";");
							String nextSite = "";
							for(int i = 0; i < array.length; i++){
								if(!TextUtils.isEmpty(array[i])){
									for(int j = 0; j < nextList.size(); j++){
										if(array[i].equals(nextList.get(j))){
											nextSite = array[i];
										}
									}
								}
							}
							etSiteNum.setText(nextSite);
							if(TextUtils.isEmpty(nextSite)){
								errorSoundValid();
								CommonDialog.getDefaultOneButton(context, R.string.carlineNoNext,  new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										etSiteNum.setText("");
										ListenerTool.focusNoVoice(context, etSiteNum);
									}
								});
							}else{
								if (onCheckSite(etSiteNum.getText().toString().trim())){
									onCheckWeight();
								}
							}
						}else{
							if (onCheckSite(etSiteNum.getText().toString().trim())){
								onCheckWeight();
							}
						}
					}else{
						if (onCheckSite(etSiteNum.getText().toString().trim())){
							onCheckWeight();
						}
						AndroidCommonUtil.showMessageVoice(""+msg, context,false);
					}
				}else{
					if (onCheckSite(etSiteNum.getText().toString().trim())){
						onCheckWeight();
					}
					AndroidCommonUtil.showMessage(R.string.checkOuttime, context);
				}

			}else if(event.getEventCode() == YunDaEventCode.Http_CheckParam){
				int operationType = (int) event.getReturnParamAtIndex(1);
				// Only operation type 18 is handled here; it shows the user bind state.
				if(operationType == 18) {
					userBindTips((UserBindStateResponse) event.getReturnParamAtIndex(0));
				}
			}
		}
		// super receives every event, after this screen's handling.
		super.onEventRunEnd(event);
	}

	public void getLoadCheckResult() {
		// 按装车校验返回的CMT_ID处理，其余取值不做处理
		switch (CMT_ID) {
			case "1":
			case "3":
			case "4":
			case "5":
			case "6":
				onSaveScanData();
				break;
			// Value 2 asks first: positive saves, negative clears the waybill so it must be
			// scanned again.
			case "2":
				errorSoundNoVibrage();
				CommonDialog.getDefault(context, R.string.BoradScan_tips1,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							onSaveScanData();
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							etBillNum.setText("");
						}
					}
				});
				break;
			default:
				break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.cbWeight:
				// Ticking starts the scale connection. Unticking closes it and drops the instance,
				// so the next tick builds a new one, and 100 ms later resets the stored and shown
				// weight.
				if (isChecked) {
					onInitBluetooth1();
				} else {
					if (blueTooth != null) {
						blueTooth.close1();
						blueTooth = null;
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							mWeight = 0.00;
							tvWeight.setText("0.00");
						}
					}, 100);
				}
				break;
			case R.id.cb_checkSection:
				// Enabling restores and focuses the section field, and shows the team panel if a
				// work type is chosen. Disabling clears the section and the remembered number,
				// hides the team panel and sends an unbind with 0. This case has no break, and
				// default only breaks.
				if(isChecked){
					etSectionNumber.setEnabled(true);
					ListenerTool.focusNoVoice(context, etSectionNumber);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
					if (spWorktype.getSelectedItemPosition() != 0) {
						llTeam.setVisibility(View.VISIBLE);
					}
				}else{
					etSectionNumber.setEnabled(false);
					etSectionNumber.setFocusableInTouchMode(false);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					etSectionNumber.setText("");
					oldSelectionNumber = "";
					ListenerTool.focusNoVoice(context, etSiteNum);
					llTeam.setVisibility(View.GONE);
					sendTeamUnbindData("", "", 0);
				}
			default:
				break;
		}
	}

	@Override
	@OnClick({R.id.btnAdd,R.id.btnUserAdd,R.id.btnDelete,R.id.btnloadWeight,R.id.btnComplete,R.id.btnBack})
	public void onClick(View view) {
		// Each click is matched by identity against the injected buttons.
		if (view == btnAdd) {
			checkAllAndSave();
		} else if(view == btnUserAdd){
			addTeam();
		} else if (view == btnDelete) {
			onDeleteData();
		} else if (view == btnloadWeight) {
			getLoadWeight();
		} else if (view == btnComplete) {
			loadComplete();
		} else if (view == btnBack) {
			backPressDialog();
		}
	}

	public void addTeam(){
		String sectionNum = etSectionNumber.getText().toString().trim();
		String loadCarPlaceNum = etLoadCarPlaceNum.getText().toString().trim();
		String user = etUser.getText().toString().trim();
		String carVoucher = etCarVoucher.getText().toString().trim();
		String siteID = etSiteNum.getText().toString().trim();
		// Checks run in this order: section, loading place, voucher, then onCheckSite (which
		// re-checks place and voucher and needs a resolved site name), employee number, work type,
		// and finally whether this section, site and user are already in the team table.
		if (!RegexTool.isSectionNum(sectionNum)){
			AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
		}else if(!RegexTool.IsLoadCarPlaceNum(loadCarPlaceNum)){
			AndroidCommonUtil.showMessageVoice("无效的装车位", context, false);
		}else if(!RegexTool.IsValidDeptCertNew3(carVoucher)){
			AndroidCommonUtil.showMessageVoice("无效的发车凭证", context, false);
		}else if (onCheckSite(siteID)){
			if (!RegexTool.isUserNum(user)){
				AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
			}else if (spWorktype.getSelectedItemPosition() == 0) {
				AndroidCommonUtil.showMessageVoice("请选择工种类型", context, false);
			}else if (teamTable.isExit(CurrentScanType, sectionNum, siteID, user, 0)) {
				AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
			} else {
				TeamDBModle waybillInfo = new TeamDBModle();
				waybillInfo.setScanType(CurrentScanType);
				waybillInfo.setTeamType(Common.loginUser.getGroupID());
				// Code and name come from the same spinner index, so the two arrays stay paired.
				waybillInfo.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);
				waybillInfo.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);
				waybillInfo.setUnloadPlace(loadCarPlaceNum);
				waybillInfo.setDepartureVoucher(carVoucher);
				waybillInfo.setUserNumber(user);
				waybillInfo.setName(tvUserName.getText().toString().trim());
				waybillInfo.setNextStation(siteID);
				waybillInfo.setStationName(tvSiteName.getText().toString().trim());
				waybillInfo.setSelectionNum(sectionNum);
				waybillInfo.setBagPkg("");
				waybillInfo.setBindTime(DateUtil.getDateTime(new Date()));
				upTeam.clear();
				// A one-row list is sent with 0 and 2, and the employee field is cleared for the
				// next person.
				upTeam.add(waybillInfo);
				sendTeamListBindData(upTeam, 0, 2);
				etUser.setText("");
			}
		}
	}

	// 重量
	public void getLoadWeight() {
		String carline = etCarVoucher.getText().toString().trim();
		// A valid voucher is required. The old weight is cleared before the request so a stale
		// value never stays on screen.
		if (!RegexTool.IsValidDeptCertNew3(carline)) {
			AndroidCommonUtil.showMessageVoice("请输入有效的发车凭证！", context, false);
		}else{
			tvLoadWeight.setText("");
			pushEventWithProgess(YunDaEventCode.Http_Weightsync, R.string.loading, carline);
		}
	}

	public void loadComplete() {
		// data2 gets its voucher only from getCompleteData, so this check fails until a waybill
		// has been saved on this screen; TextUtils.isEmpty also covers null.
		if (TextUtils.isEmpty(data2.getReasonMemo())) {
			AndroidCommonUtil.showMessageVoice("发车凭证不能为空", context, false);
		}else if (scanDataBLL.isScanned1(9785, data2.getScanHawb())) {
			AndroidCommonUtil.showMessageVoice("该单号已装车完成，不允许重复", context, false);
		}else{
			CommonDialog.getDefault(context,"是否确认装车完成?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// The completion record is inserted only on the positive button, and a
						// failed insert shows the insert error.
						if (!scanDataBLL.insert(data2)) {
							CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
							return;
						}
						AndroidCommonUtil.showMessageVoice("添加成功", context, true);
					}

				}
			});
		}
	}

	public void getCompleteData(ScanDataDbModel data){
		// The copy gets the completion scan type, a fresh scan time and reason code 3; every other
		// field comes from the record just saved.
		data2.setScanType(ScanType.LoadingBuncPointScan_complete);
		data2.setScanSite(Common.loginUser.getSiteID());
		data2.setScanUser(Common.loginUser.getUserID());
		data2.setProdType(data.getProdType());
		data2.setWORKGRP(Common.loginUser.getGroupID());
		data2.setMessageType(data.getMessageType());
		data2.setWORKGK("ZCSC");
		data2.setScanTime(DateUtil.getDateTime(new Date()));
		data2.setWeight(data.getWeight());
		data2.setGoodsType(data.getGoodsType());
		data2.setSignComments(data.getSignComments());
		data2.setReasonMemo(data.getReasonMemo());
		data2.setNextSiteID(data.getNextSiteID());
		data2.setScanHawb(data.getScanHawb());
		data2.setScanBatch(data.getScanBatch());
		data2.setUdf_04(data.getUdf_04());
		data2.setReasonCode("3");
	}

	@Override
	public void onScanned(String barCode) {
		InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
		// Branches are tried in order, so a barcode matching several patterns takes the first one:
		// section (only with section checking on), employee (only while that field has focus),
		// loading place, voucher, site, waybill. Anything else gets the error sound.
		if (cbCheckSection.isChecked() && RegexTool.isSectionNum(barCode)) {
			etSectionNumber.setText(barCode);
			// setText already starts selection for two characters through the watcher, so a
			// one-character section starts it here.
			if(barCode.length()==1){
				selection(barCode);
			}
		} else if (etUser.isFocused() && RegexTool.isUserNum(barCode)) {
			etUser.setText(barCode);
			addTeam();
		}else if (RegexTool.IsLoadCarPlaceNum(barCode) && onCheckLoadCarPlaceNum(barCode)) {
			Tool.setVibrate(context);
			onSetLoadCarPlaceNum(barCode);
			successSound();
		} else if (RegexTool.IsValidDeptCertNew3(barCode) && onCheckCarVoucher(barCode)) {
			Tool.setVibrate(context);
			etCarVoucher.setText(barCode);
		} else if (RegexTool.IsValidSiteID(barCode)) {
			Tool.setVibrate(context);
			etSiteNum.setText(barCode);
			// A new site clears any pending waybill number.
			etBillNum.setText("");
		}else if (RegexTool.IsValidWaybill(barCode)) {
			initExpYDandBatch(etBillNum, barCode);
			checkAllAndSave();
		} else {
			errorSoundValid();
		}
	}

	public void checkAllAndSave() {
		cjtDialogdismiss();
		if (checkAll()) {
			String waybill = etBillNum.getText().toString().trim();
			// A waybill already in the table for this scan type offers deletion instead of a
			// rescan; otherwise the route check starts.
			if (scanDataBLL.isScanned(CurrentScanType,waybill)) {
				onCheckBillIsScanned(waybill);
			} else {
				checkRoute();
			}
		}
	}

	private boolean checkAll() {
		String loadCarPlaceNum = etLoadCarPlaceNum.getText().toString().trim();
		String carVoucher = etCarVoucher.getText().toString().trim();
		String billNum = etBillNum.getText().toString().trim();
		String sectionno = etSectionNumber.getText().toString().trim();
		// Order: group id, then (with section checking and a work type) at least one bound team
		// row, then the field checks, which stop at the first failure.
		if(isGroupidNull()){
			ListenerTool.focusVoice(this, etBillNum, false);
			return false;
		}
		if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() !=  0 && teamDBModles.size() == 0){
			AndroidCommonUtil.showMessageVoice("请绑定排班人员", context, false);
			return false;
		}
		if (onCheckSectionNum(sectionno)  && onCheckLoadCarPlaceNum(loadCarPlaceNum)
				&& onCheckCarVoucher(carVoucher) && onCheckBillNumNew(billNum)) {
			return true;
		}
		return false;
	}

	private void onSetLoadCarPlaceNum(final String loadCarPlaceNum) {
		// The same value is just written back. A different value is taken at once unless the entry
		// is locked, in which case a dialog keeps or replaces it. Every path moves focus to the
		// voucher with its text selected, so the next scan overwrites it.
		if (!currentLoadCarPlaceNum.equals(loadCarPlaceNum)) {
			if (IsLockedMsg) {
				errorSoundNoVibrage();
				showCommonDialog("扫描信息已锁定，是否更改？",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									currentLoadCarPlaceNum = loadCarPlaceNum;
									etLoadCarPlaceNum
											.setText(loadCarPlaceNum);
									etCarVoucher.requestFocus();
									etCarVoucher.selectAll();
								} else if (which == DialogInterface.BUTTON_NEGATIVE) {
									etLoadCarPlaceNum
											.setText(currentLoadCarPlaceNum);
									etCarVoucher.requestFocus();
									etCarVoucher.selectAll();
								}
							}
						});
			} else {
				currentLoadCarPlaceNum = loadCarPlaceNum;
				etLoadCarPlaceNum.setText(loadCarPlaceNum);
				etCarVoucher.requestFocus();
				etCarVoucher.selectAll();
			}

		} else if (currentLoadCarPlaceNum.equals(loadCarPlaceNum)) {
			etLoadCarPlaceNum.setText(loadCarPlaceNum);
			etCarVoucher.requestFocus();
			etCarVoucher.selectAll();
		}
	}

	private void onSetCarVoucher(final String carVoucher) {
		// A different voucher starts onSendMessage and the request chain behind it; the same
		// voucher only plays the success sound and moves focus to the waybill.
		if (!currentCarVoucher.equals(carVoucher)) {
			if (IsLockedMsg) {
				errorSoundNoVibrage();
				showCommonDialog("扫描信息已锁定，是否更改？", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							currentCarVoucher = carVoucher;
							onSendMessage(currentCarVoucher,"84");
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							etCarVoucher.setText(currentCarVoucher);
						}
						ListenerTool.focusVoice(context, etBillNum, true);
					}
				});
			} else {
				currentCarVoucher = carVoucher;
				onSendMessage(carVoucher,"84");
				ListenerTool.focusVoice(context, etBillNum, true);
			}

		} else if (currentCarVoucher.equals(carVoucher)) {
			successSound();
			ListenerTool.focusNoVoice(context, etBillNum);
		}
	}

	private void onCheckBillIsScanned(final String hawb) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The old record is read before it is deleted, so the team sync with 1 uses
					// the next site and section (Udf_04) stored on it. The count drops only if the
					// row was found in the list, since remove returns -1 otherwise. On the
					// positive button the waybill stays in the field.
					List<ScanDataDbModel> list = scanDataBLL.getScannedData2(CurrentScanType, hawb);
					if(cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && null != list && list.size() > 0){
						syncTeamData(list.get(0).getNextSiteID(), list.get(0).getUdf_04(), 1);
					}
					if (scanDataBLL.delete(CurrentScanType,hawb)) {
						if (tlv.remove(hawb,0) != -1) {
							tvCount.setText(""+ (--scanCount));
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

	private boolean onCheckLoadCarPlaceNum(String loadCarPlaceNum) {
		if (!TextUtils.isEmpty(loadCarPlaceNum)&& RegexTool.IsLoadCarPlaceNum(loadCarPlaceNum)) {
			return true;
		} else {
			AndroidCommonUtil.showMessageVoice("请输入有效的装车位！", context, false);
			return false;
		}
	}

	private boolean onCheckCarVoucher(String carVoucher) {
		// Each field check first re-runs the one before it, so a voucher check fails, with the
		// loading place message, when the loading place is invalid.
		if (!onCheckLoadCarPlaceNum(etLoadCarPlaceNum.getText().toString().trim())) {
			return false;
		}
		if (!TextUtils.isEmpty(carVoucher)&& RegexTool.IsValidDeptCertNew3(carVoucher)) {
			return true;
		} else {
			AndroidCommonUtil.showMessageVoice("请输入有效的发车凭证！", context, false);
			return false;
		}
	}

	private boolean onCheckSite(String siteNum){
		String siteName = tvSiteName.getText().toString().trim();
		if (!onCheckCarVoucher(etCarVoucher.getText().toString().trim())) {
			return false;
		}
		// The site name is filled only by SiteIDLockTextWatcher after it finds the site in the
		// company table, so a typed site that isn't found fails here.
		if (!TextUtils.isEmpty(siteName)&& RegexTool.IsValidSiteID(siteNum)) {
			return true;
		}
		AndroidCommonUtil.showMessageVoice("请输入有效的下一站！", context, false);
		return false;
	}

	private boolean onCheckSectionNum(String sectionNumber) {
		// Always passes while section checking is off.
		if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(sectionNumber)) {
			AndroidCommonUtil.showMessageVoice("请输入正确的片区编码", context, false);
			return false;
		}
		return true;
	}

	public void onCheckWeight(){
		// Empty scale text counts as zero. Without the scale the waybill goes straight to
		// interception. With the scale, zero or less is rejected, and a weight above
		// Common.WeightThresholdValue needs confirmation; for example, with a threshold of 50, a
		// reading of 62.3 opens the dialog, and positive continues after a 10 ms delay on the
		// handler.
		String strWeight = tvWeight.getText().toString().trim();
		if (strWeight.isEmpty()) {
			mWeight = 0.00;
		} else {
			mWeight = Double.parseDouble(strWeight);
		}
		if (!cbWeight.isChecked()) {//判断是否连接了称台
			interceptBillNum(etBillNum.getText().toString().trim());
		} else {
			if (mWeight <= 0.00) {
				ListenerTool.focusVoice(context, etBillNum, false);
				AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
			} else if (mWeight > Common.WeightThresholdValue) {
				ListenerTool.focusVoice(context, etBillNum, false);
				CommonDialog.getDefault(context,
						getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									handler.postDelayed(new Runnable() {
										public void run() {
											interceptBillNum(etBillNum.getText().toString().trim());
										}
									}, 10);
								} else if (which == DialogInterface.BUTTON_NEGATIVE) {
									etBillNum.setText("");
									etBillNum.requestFocus();
								}
							}
						});
			} else {
				interceptBillNum(etBillNum.getText().toString().trim());
			}
		}
	}

	// 拦截
	public void interceptBillNum(final String sbillNum) {
		// Reset so the message type and reason code from the previous waybill are never saved with
		// this one.
		Msg_Type = "";
		CMT_ID = "";
		ListenerTool.focusNoVoice1(tvCount);
		interceptResult(sbillNum, new InterceptResult() {
			public void noInterceptResult(String msgType) {
				Msg_Type = "";
				onlineCheckLoad(sbillNum);
			}

			public void isInterceptResult(String msgType) {
				Msg_Type = msgType;
				onSaveScanData();
			}
		});
	}

	public void onlineCheckLoad(String barcode){
		// With load checking ticked, an XML request is built from the waybill and the next site,
		// and its result comes back as Http_LoadCheck; otherwise the waybill is saved at once with
		// CMT_ID still empty.
		if (cbLoadCheck.isChecked()){
			String requestXml = requestModle.toXml6(barcode,etSiteNum.getText().toString().trim());
			pushEventWithProgess(YunDaEventCode.Http_LoadCheck,R.string.checking, requestXml);
		}else{
			onSaveScanData();
		}
	}

	@Override
	public void onSaveScanData() {
		// Integer.parseInt throws NumberFormatException if the stored value isn't an integer. With
		// the default of 30, a list already holding 30 rows loses its row at index 29 before the
		// new row is added.
		String autoUploadNumber = Tool.readFromSharedPreferences(
				"autoUploadNumber",
				"30");
		int maxNumber = Integer.parseInt(autoUploadNumber);
		if (tlv.getCount() >= maxNumber) { // 列表达到上限时移除最后一条
			tlv.remove(tlv.getCount() - 1);
		}
		String NextSiteID = etSiteNum.getText().toString().trim();// 下一站
		String SignContent = etCarVoucher.getText().toString().trim();// 发车凭证
		String strHawb = etBillNum.getText().toString().trim();// 运单号码
		// A zero weight shows as a blank column; 12.5 shows as "12.5".
		String weight = (mWeight == 0.00 ? "" : "" + mWeight);// 重量
		String sectionNo = ""+etSectionNumber.getText().toString().trim();
		ScanDataDbModel data = new ScanDataDbModel();
		data.setScanType(CurrentScanType);
		data.setScanSite(Common.loginUser.getSiteID());
		data.setScanUser(Common.loginUser.getUserID());
		data.setProdType(expYD);
		data.setWORKGRP(Common.loginUser.getGroupID());
		data.setMessageType(Msg_Type);
		data.setWORKGK("ZCSC");
		data.setScanTime(DateUtil.getDateTime(new Date()));
		data.setWeight(mWeight);
		data.setGoodsType(goodsCode(spnType.getSelectedItemPosition()));
		data.setSignComments(etLoadCarPlaceNum.getText().toString().trim());
		data.setReasonMemo(SignContent);
		data.setNextSiteID(NextSiteID);
		data.setScanHawb(strHawb);
		data.setScanBatch(scanBatchNew);
		// The section number is stored in Udf_04 and read back for the team sync when this waybill
		// is deleted.
		data.setUdf_04(sectionNo);
		data.setReasonCode(CMT_ID);
		boolean insert = scanDataBLL.insert(data);
		// The completion copy is taken before the code below turns data into a marker, so data2
		// keeps the real batch, next site and reason code.
		getCompleteData(data);
		// data1 and data become the same object, so the marker setters also change data. First
		// save: a start marker (reason 1) is inserted. Same voucher: data1 just follows the latest
		// record. New voucher: the old data1 is inserted as an end marker (reason 2), then a new
		// start marker. For example, vouchers V1, V1, V2 give start V1, end V1, start V2, besides
		// the three waybill records.
		if(this.data1.getScanHawb().equals("")){
			this.data1 = data;
			this.oldUDF_02 = UDF_02;
			data.setScanBatch("");
			this.data1.setNextSiteID("");
			this.data1.setReasonCode("1");
			this.data1.setMessageType("");
			this.data1.setWORKGK(oldUDF_02);
			this.data1.setScanType(ScanType.LoadingBuncPointScan_start);
			scanDataBLL.insert(this.data1);
		}else{
			if(this.data1 != null && !this.data1.getReasonMemo().equals(SignContent)){
				this.data1.setScanBatch("");
				this.data1.setNextSiteID("");
				this.data1.setReasonCode("2");
				this.data1.setMessageType("");
				this.data1.setWORKGK(oldUDF_02);
				this.data1.setScanType(ScanType.LoadingBuncPointScan_end);
				scanDataBLL.insert(this.data1);
				this.data1 = null;
				this.data1 = data;
				this.oldUDF_02 = UDF_02;
				data.setScanBatch("");
				this.data1.setNextSiteID("");
				this.data1.setReasonCode("1");
				this.data1.setMessageType("");
				this.data1.setWORKGK(oldUDF_02);
				this.data1.setScanType(ScanType.LoadingBuncPointScan_start);
				scanDataBLL.insert(this.data1);
			}else{
				this.data1 = data;
			}
		}

		// The team sync, count, list row and field clearing happen only when the waybill insert
		// succeeded; the markers above are written either way.
		if (insert) {
			if(cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0){
				syncTeamData(NextSiteID, sectionNo, 0);
			}
			playScanSoundAndVibrage(strHawb);
			tvCount.setText(String.valueOf(++scanCount));
			tlv.addRecord(new CommonBindColumn(strHawb, SignContent, NextSiteID, weight));
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		etBillNum.getEditableText().clear();
		etBillNum.requestFocus();
		// The next site is cleared too, so each waybill gets its next site again from the route
		// check.
		etSiteNum.setText("");
		mWeight = 0.00;
	}

	@Override
	public void bindPosition(int position){
		// Called by the adapter for a row's unbind action; only that row is sent, with 1 and 2.
		upTeam.clear();
		upTeam.add(teamDBModles.get(position));
		sendTeamListBindData(upTeam, 1, 2);
	}

	@Override
	public void onDeleteData() {
		final int position = tlv.getChoicePostion();
		// A row must be selected and still inside the list, since rows can drop off when the list
		// reaches its limit.
		if (position != -1 && position < tlv.getCount()) {
			CommonBindColumn waybillInfo = (CommonBindColumn) tlv.getItemAtPosition(position);
			final String str = waybillInfo.getAtIndex(0);
			CommonDialog.getDefault(context,R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// The record is read before deletion so the team sync uses its stored next
						// site and section, as in onCheckBillIsScanned.
						List<ScanDataDbModel> list = scanDataBLL.getScannedData2(CurrentScanType, str);
						if(cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0 && null != list && list.size() > 0){
							syncTeamData(list.get(0).getNextSiteID(), list.get(0).getUdf_04(), 1);
						}
						if (scanDataBLL.delete(CurrentScanType, str)) {
							if (position != -1)
								tlv.remove(position);
							tvCount.setText(String.valueOf(--scanCount));
						} else {
							AndroidCommonUtil.showMessage(R.string.database_deleted_failed,context);
						}
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						dlg.dismiss();
					}
				}
			});
		} else {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill,context);
		}
	}

	// 蓝牙
	private void onInitBluetooth1() {
		// Connecting needs the stored state "1" and a stored MAC; with state "1" and no MAC, only
		// a message is shown. When the state isn't "1", the dialog unticks the checkbox, and
		// positive closes this screen, which writes the end marker in onDestroy, before opening
		// the pairing screen.
		String state = Tool.readFromSharedPreferences("Key_BluetoothIsOpen", "0");
		String mac = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
		if ("1".equals(state)) {
			if (mac.isEmpty()) {
				AndroidCommonUtil.showMessageVoice("请先配对蓝牙电子秤！", context, false);
				return;
			}
			showCommProgressDialog("蓝牙秤连接中...");
			if (blueTooth == null) {
				blueTooth = new BluetoothBll2(this, tvWeight);
			}
			blueTooth.open();
			return;
		}
		CommonDialog.getDefault(context, R.string.Tips_BlueTooth_Is_Close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int witch) {
				cbWeight.setChecked(false);
				if (witch == DialogInterface.BUTTON_POSITIVE) {
					finish();
					MatchBluetoothActivity.launch(context);
				} else if (witch == DialogInterface.BUTTON_NEGATIVE) {
					CommonDialog.dialog.dismiss();
				}
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Enter moves through the fields: section, then loading place, then voucher. In the
			// site field it re-runs the site watcher; in the waybill or employee field it clicks
			// the matching add button. The keyboard is hidden after any Enter, and super still
			// receives the event.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (etSectionNumber.isFocused()) {
					String sectionNum = etSectionNumber.getText().toString().trim();
					if (onCheckSectionNum(sectionNum)) {
						if(sectionNum.length()==1){
							selection(sectionNum);
						}
						ListenerTool.focusVoice(context, etLoadCarPlaceNum, true);
					}
				} else if (etLoadCarPlaceNum.isFocused()) {
					String loadCarPlaceNum = etLoadCarPlaceNum.getText().toString().trim();
					if (onCheckLoadCarPlaceNum(loadCarPlaceNum)) {
						onSetLoadCarPlaceNum(loadCarPlaceNum);
						ListenerTool.focusVoice(context, etCarVoucher, true);
					} else {
						errorSoundValid();
					}
				} else if (etCarVoucher.isFocused()) {
					String carVoucher = etCarVoucher.getText().toString().trim();
					if (onCheckCarVoucher(carVoucher)) {
						onSetCarVoucher(carVoucher);
					} else {
						errorSoundValid();
					}
				} else if (etSiteNum.isFocused()) {
					String strSiteNum = etSiteNum.getText().toString().trim();
					if (RegexTool.IsValidSiteID(strSiteNum)){
						// Runs the watcher again for a valid site ID without changing the text, so
						// a retyped site is looked up once more.
						siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
					}
				} else if (etBillNum.isFocused()) {
					btnAdd.performClick();
				} else if (etUser.isFocused()){
					btnUserAdd.performClick();
				}
				InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Each edit clears the site name. At exactly six characters, the login site is rejected and
	 * cleared, a known site shows its name and moves focus to the loading place, and an unknown
	 * site keeps focus with its text selected. Any six-character value also reloads the team list.
	 */
	class SiteIDLockTextWatcher extends SimpleTextWatcher {
		private CompListBLL compInfoBLL = new CompListBLL();

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			tvSiteName.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {
			String strSiteNum = etSiteNum.getText().toString().trim();
			if (strSiteNum.length() == 6) {
				if (strSiteNum.equals(Common.loginUser.getSiteID())) {
					etSiteNum.setText("");
					AndroidCommonUtil.showMessageVoice(R.string.scan_message_same_siteid, context, false);
				} else {
					CompyDBModel tmsCompyInfo = compInfoBLL.findCompanyById(strSiteNum);
					if (tmsCompyInfo != null) {
						tvSiteName.setText(tmsCompyInfo.getSiteName());
						ListenerTool.focusVoice(context, etLoadCarPlaceNum, true);
					} else {
						etSiteNum.requestFocus();
						etSiteNum.selectAll();
						ListenerTool.focusVoice(context, etSiteNum, false);
					}
				}
				getTeamList();
			}
		}
	}

	/**
	 * Starts this screen from any context with a plain intent and no extras.
	 */
	public static void launch(Context ctx) {
		Intent it = new Intent(ctx, LoadBunchPointScanActivity.class);
		ctx.startActivity(it);
	}

}
