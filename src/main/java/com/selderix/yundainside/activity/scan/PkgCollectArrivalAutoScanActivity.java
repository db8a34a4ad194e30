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
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.db.TmsAreaCodeTable;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.PkgCheckResponse;
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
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

@SuppressWarnings("WeakerAccess")
@ContentView(R.layout.activity_pkg_collect_arrival_auto)
public class PkgCollectArrivalAutoScanActivity extends BaseScanActivity implements View.OnClickListener, TeamNewAdapter.UnBind {

	@ViewInject(R.id.btnBack)	              private Button					btnBack;
	@ViewInject(R.id.tvCount)				  private TextView 					tvCount;				//已刷单数量
	@ViewInject(R.id.btnAdd)				  private Button 					btnAdd;					//添加
	@ViewInject(R.id.btnDelete)               private Button 					btnDelete;				//删除
	@ViewInject(R.id.tlv)                     private TitlesListView            tlv;
	@ViewInject(R.id.etBillNum)               private EditText                  etBillNum;              // 运单
	@ViewInject(R.id.etEcobagNumber)          EditText                          etEcobagNumber;         //环保袋
	@ViewInject(R.id.etBigPckg)		          private EditText                  etBigPckg;              //大包号
	@ViewInject(R.id.etGeKou)		          private EditText                  etGeKou;                //隔口
	@ViewInject(R.id.etLineNumber)	          private EditText                  etLineNumber;           //线体编号
	@ViewInject(R.id.tvNextSiteNum)           private TextView                  tvNextSiteNum;          //下一站代码
	@ViewInject(R.id.tvgkNext)	              private TextView                  tvgkNext;               //下一站代码
	@ViewInject(R.id.sp_wortype)              private Spinner                   spWorktype;             //工种类型
	@ViewInject(R.id.scroll)                  private ScrollView                scroll;                 //滚动条
	@ViewInject(R.id.cb_checkLine)            private CheckBox                  cbCheckLine;            //是否开启线体检查
	@ViewInject(R.id.cb_checkSection)         private CheckBox                  cbCheckSection;            //是否开启区域功能
	@ViewInject(R.id.tv_areaName)             TextView                          tvAreaName;             //分区名称
	@ViewInject(R.id.etSectionNumber)         private EditText etSectionNumber;                         //分区号
	@ViewInject(R.id.ll_team)                 LinearLayout                      llTeam;                 //人员区域
	@ViewInject(R.id.lvTeam)                  ListView                          lvTeam;                 //人员列表
	@ViewInject(R.id.etUser)                  EditText                          etUser;                 //员工号
	@ViewInject(R.id.tvUserName)              TextView                          tvUserName;             //员工名称
	@ViewInject(R.id.btnUserAdd)              Button                            btnUserAdd;             //添加
	private List<ScanDataDbModel> 				  modelList;			 
	private int 							      scanCount = 0;		  //当前扫描总数

	private String                    packBatch = "";         //大包批次
	private ScanDataBLL  scanDataBLL = new ScanDataBLL(this);
	
	private String scanTime = "";//扫描时间
	private String cmt_inf = "";
	private String oldSelectionNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.Menu_PkgCollect_arrivalAutoTitle, Common.loginUser.getUserName()));
		// Records, duplicate checks and team rows on this screen all use this scan type.
		this.CurrentScanType = ScanType.ArrivalCollectPackageAutoScan;
	}
	
	@Override
	public void init() {
		super.init();
		onInitTitlesListView();
		onInitEventEndListener();
		ListenerTool.focusNoVoice(context,etSectionNumber);
		this.worktypeNewCode = getResources().getStringArray(R.array.worktype4_Code);
		this.worktypeNewName = getResources().getStringArray(R.array.worktype4);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, this.worktypeNewName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spWorktype.setAdapter(adapter);

		etBillNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the waybill clears the values derived from it. They have to be
				// derived again after the text is set.
				scanBatchNew = "";
				expYD = "";
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		etEcobagNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override
			public void afterTextChanged(Editable editable) {
				String ecobagNumber = etEcobagNumber.getText().toString().trim();
				// The status check starts as soon as the text matches the eco-bag pattern, whether
				// typed or set by a scan.
				if (RegexTool.isEcobagNumber2(ecobagNumber)) {
					checkEcobagStatus(ecobagNumber);
				}
			}
		});
		etBigPckg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				packBatch = "";
				tvNextSiteNum.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {
				String bigPkg = etBigPckg.getText().toString().trim();
				// Every valid label triggers a server check, and scans rely on this too.
				if (RegexTool.IsValidBigPkgLabel3(bigPkg)) {
					checkBig(bigPkg);
				}
			}
		});

		cbCheckLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning line checking on or off throws away any earlier check result.
				cmt_inf="";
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
			}
		});

		cbCheckSection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etSectionNumber.setEnabled(true);
					ListenerTool.focusNoVoice(context, etSectionNumber);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
					// The team area shows only while the section feature is on and the work type
					// is not the first item. The spinner listener uses the same rule.
					if (spWorktype.getSelectedItemPosition()!=0){
						llTeam.setVisibility(View.VISIBLE);
					}
				} else {
					etSectionNumber.setEnabled(false);
					etSectionNumber.setFocusableInTouchMode(false);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					etSectionNumber.setText("");
					// Clearing the remembered section makes the next entry count as a change and
					// rebind the team.
					oldSelectionNumber = "";
					ListenerTool.focusNoVoice(context, etEcobagNumber);
					llTeam.setVisibility(View.GONE);
					updataTeamData("");
				}
			}
		});
		etSectionNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				tvAreaName.setText("");
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String sectionNum = etSectionNumber.getText().toString().trim();
				getTeamList();
				// The team list reloads on every change. The area lookup runs automatically only
				// at length 2, and 1-character numbers are handled on scan or Enter.
				if (sectionNum.length() == 2) {
					selection(sectionNum);
				}
			}
		});

		etLineNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Editing the line or the gate clears the last check result and next-site text, so
				// the check has to run again.
				cmt_inf="";
				tvgkNext.setText("");
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		etGeKou.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				cmt_inf="";
				tvgkNext.setText("");
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		etUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				tvUserName.setText("");
			}
			@Override
			public void afterTextChanged(Editable editable) {
				String userCode = etUser.getText().toString().trim();
				if (RegexTool.isUserNum(userCode)) {
					UserProfileDbModel prModles = usersProfile.getNameById(userCode);
					if (prModles != null) {
						tvUserName.setText(prModles.getUserName());
					}
				}
			}
		});
		spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (i!=0 && cbCheckSection.isChecked()){
					llTeam.setVisibility(View.VISIBLE);
				}else {
					llTeam.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		//解决listview和scrollview滑动冲突的问题
		tlv.lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// Keeps the outer ScrollView from taking the gesture so the inner list can
						// scroll. The block is released on ACTION_CANCEL.
						scroll.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_CANCEL:
						scroll.requestDisallowInterceptTouchEvent(false);
						break;
				}return false;
			}
		});
		lvTeam.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						scroll.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_CANCEL:
						scroll.requestDisallowInterceptTouchEvent(false);
						break;
				}return false;
			}
		});
		scroll.smoothScrollBy(0,0);
		teamTable = new TmsTeamTable();
		areaCodeTable = new TmsAreaCodeTable();
		teamNewAdapter = new TeamNewAdapter(teamDBModles,context);
		lvTeam.setAdapter(teamNewAdapter);
		teamNewAdapter.setUnBind(PkgCollectArrivalAutoScanActivity.this);
		usersProfile = new TmsUsersProfile();
		upTeam = new ArrayList<>();
		getTeamList();
		modelList = new ArrayList<>();
	}
	//初始化人员列表
	public void getTeamList(){
		getTeamList(etSectionNumber.getText().toString().trim(),"");
		teamNewAdapter.setModleList(teamDBModles);
	}

	/**
	 * 扫描完人员信息更新数据库里已录入人员信息
	 */
	private void updataTeamData(String selectionNum) {
		// All loaded team rows get upload flag 1 before the binding dialog for the new section
		// opens.
		if (teamDBModlesAll!=null&&teamDBModlesAll.size()!=0) {
			teamTable.UpdateUploadMsg(teamDBModlesAll, 1);
		}
		teamBindPkgAutoDialog(selectionNum,spWorktype);
	}
	//保存并同步本地人员绑定信息
	private void userBindData(){
		String bigPkg = etBigPckg.getText().toString().trim();
		String selectionNum = etSectionNumber.getText().toString().trim();
		boolean b = scanDataBLL.isPackageExit(CurrentScanType,selectionNum,bigPkg);
		// Binding records are written only when the section feature is on, a work type other than
		// the first is chosen, and at least one team member is bound. They are also skipped once
		// this section and big package already have records for this scan type. Then one record of
		// type 8901 is written per team member.
		if (cbCheckSection.isChecked()&&spWorktype.getSelectedItemPosition()!=0&&teamDBModles.size()>0&&!b) {
			modelList.clear();
			for (int i = 0; i < teamDBModles.size(); i++) {
				ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
				scanDataDbModel.setScanType(ScanType.PkgautoTeam);
				scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
				scanDataDbModel.setScanUser(Common.loginUser.getUserID());
				scanDataDbModel.setBusinessMan(teamDBModles.get(i).getUserNumber());
				scanDataDbModel.setNextSiteID("");
				scanDataDbModel.setWORKGRP(teamDBModles.get(i).getTeamType());
				scanDataDbModel.setUdf_04(teamDBModles.get(i).getSelectionNum());
				scanDataDbModel.setReasonCode(teamDBModles.get(i).getJob_dtl());
				scanDataDbModel.setPackageNo(bigPkg);            //大包号
				scanDataDbModel.setScanBatch(packBatch);        //批次号
				scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
				modelList.add(scanDataDbModel);
			}
			// Team data is synced before the new binding records are inserted.
			syncTeamData(0);
			scanDataBLL.insert(modelList);
		}
	}
	/**
	 * <br>Description: 初始化表名
	 */
	private void onInitTitlesListView() {
		List<TitlesListView.Title> titles = new LinkedList<>();
		titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 150, 0.0F));
		titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_), 0, 1.0F));
		this.tlv.setTitles(titles);
	}
	
	/**
	 * <br>Description: 初始化EventEndListener
	 */
	private void onInitEventEndListener() {
		this.addAndManageOnEventEndListener(YunDaEventCode.Http_Pkgcoll_Automatic, this);
		this.addAndManageOnEventEndListener(YunDaEventCode.Http_pkgNext, this);
		this.addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);

	}

	@OnClick({R.id.btnBack,R.id.btnAdd,R.id.btnDelete, R.id.btnUserAdd})
	@Override
	public void onClick(View v) {
		if (v == btnAdd) {
			add();
		} else if (v == btnDelete) {
			onDeleteData();
		}else if (v == btnUserAdd) {
			addTeam();
		} else if (v == btnBack) {
			backPressDialog();
		}
	}
	public void addTeam(){
		//获取分区号
		String number =etSectionNumber.getText().toString().trim();
		//人员
		String userNum =etUser.getText().toString().trim();
		if (!RegexTool.isSectionNum(number)){
			AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber,context,false);
			return;
		}
		if (!RegexTool.isUserNum(userNum)){
			AndroidCommonUtil.showMessageVoice("请输入正确的员工号",context,false);
			return;
		}
		if (spWorktype.getSelectedItemPosition()==0){
			AndroidCommonUtil.showMessageVoice("请选择工种类型",context,false);
			return;
		}
		// A person counts as a duplicate by scan type, section number and user number.
		if (teamTable.isExit(CurrentScanType, number, "", userNum, 0)) {
			AndroidCommonUtil.showMessageVoice("该数据已录入",context,false);
			return;
		}
		TeamDBModle modle = new TeamDBModle();
		modle.setScanType(CurrentScanType);
		modle.setTeamType(Common.loginUser.getGroupID());
		// Both arrays are indexed by spinner position, so worktype4_Code and worktype4 must stay
		// the same length and order.
		modle.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);
		modle.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);
		modle.setUnloadPlace("");
		modle.setUserNumber(userNum);
		modle.setName(tvUserName.getText().toString().trim());
		modle.setNextStation("");
		modle.setStationName("");
		modle.setSelectionNum(number);
		modle.setBagPkg("");
		modle.setBindTime(DateUtil.getDateTime(new Date()));
		// upTeam is reused as a one-item list for each insert or update.
		upTeam.clear();
		upTeam.add(modle);
		teamTable.insert(upTeam);
		getTeamList();
		etUser.setText("");
	}
	
	@Override
	public void onScanned(String content) {
		// The branch order decides which field a code fills when it matches several patterns. A
		// line number is only taken while line checking is on. A section number is only taken
		// while the section feature is on, and a user number only while the user field has focus.
		if (cbCheckLine.isChecked()&&RegexTool.isLinebodyNum(content)){
			etLineNumber.setText(content);
			ListenerTool.focusVoice(context,etGeKou,true);
		} else if (RegexTool.IsPhysGeKou(content)) {
			etGeKou.setText(content);
			checkNextNew();
		}  else if (RegexTool.isEcobagNumber2(content)) {
			etEcobagNumber.setText(content);
		} else if (cbCheckSection.isChecked()&&RegexTool.isSectionNum(content)) {
			etSectionNumber.setText(content);
			// The watcher only looks up 2-character section numbers, so a 1-character number is
			// looked up here. The Enter key does the same.
			if (content.length() == 1) {
				selection(content);
			}
		} else if (etUser.isFocused()&&RegexTool.isUserNum(content)) {
			etUser.setText(content);
			addTeam();
		} else if (RegexTool.IsValidBigPkgLabel3(content)) {
			Tool.setVibrate(context);
			etBigPckg.setText(content);
			if (content.length() == 18 || content.length() == 24) {
				// Set packBatch only after setText above. The big-package watcher clears packBatch
				// and the next-site text on every change, so setting it first would lose it. For
				// an 18- or 24-character label, characters 13 to 16 become the batch, prefixed
				// with "|", giving "|" plus four characters.
				packBatch = "|" + content.substring(13, 17);//大包批次
			}
			if (content.length() == 24) {
				// Only a 24-character label carries a next-site code. It is characters 17 to 22,
				// six in all, and the last character is left out.
				tvNextSiteNum.setText(content.substring(17, 23));//大包下一站
			}
		} else if (RegexTool.IsValidWaybill_Exclude_Nine(content)) {
			Tool.setVibrate(context);
			initExpYDandBatch(etBillNum,content);
			add();
		} else {
			errorSoundValid();
		}
	}
	
	//录入
	public void add() {
		String gekou = etGeKou.getText().toString().trim();
		String billNum =etBillNum.getText().toString().trim();
		String bigPkg = etBigPckg.getText().toString().trim();
		String ecobagNumber = etEcobagNumber.getText().toString().trim();
		String lineNumber = etLineNumber.getText().toString().trim();
		String sectionNumber = etSectionNumber.getText().toString().trim();

		// When isGroupidNull reports true, nothing is checked or sent and focus goes back to the
		// waybill.
		if (!isGroupidNull()) {
			if (cbCheckLine.isChecked()&&!RegexTool.isLinebodyNum(lineNumber)){
				AndroidCommonUtil.showMessageVoice(getString(R.string.linebodynumberCorrect),context,false);
				return;
			}
			if (cbCheckSection.isChecked()&&!RegexTool.isSectionNum(sectionNumber)){
				AndroidCommonUtil.showMessageVoice(getString(R.string.toast_areaNum),context,false);
				return;
			}
			// Once a work type is chosen with the section feature on, at least one person must be
			// bound before scanning.
			if (cbCheckSection.isChecked()&&spWorktype.getSelectedItemPosition()!=0&&teamDBModles.size() == 0) {
				ListenerTool.focusNoVoice(context,etUser);
				AndroidCommonUtil.showMessageVoice("请绑定排班人员！",context,false);
				return;
			}

			if (TextUtils.isEmpty(gekou)) {
				AndroidCommonUtil.showMessageVoice("隔口号不能为空！",context,false);
				etGeKou.requestFocus();
				return;
			}

			if (!RegexTool.IsPhysGeKou(gekou)) {
				AndroidCommonUtil.showMessageVoice("隔口号不正确！",context,false);
				etGeKou.requestFocus();
				return;
			}
			if (!onCheckBillNumNew(billNum)) {
				return;
			}
			if (!RegexTool.IsValidWaybill_Exclude_Nine(billNum)) {
				AndroidCommonUtil.showMessageVoice("运单号不正确！",context,false);
				etBillNum.requestFocus();
				return;
			}
			if (!TextUtils.isEmpty(ecobagNumber)) {
				if (!RegexTool.isEcobagNumber2(ecobagNumber)) {
					AndroidCommonUtil.showMessageVoice("环保袋号不正确！",context,false);
					etEcobagNumber.requestFocus();
					return;
				}
			}

			if (TextUtils.isEmpty(bigPkg)) {
				AndroidCommonUtil.showMessageVoice("大包号不能为空！",context,false);
				etBigPckg.requestFocus();
				return;
			}
			if (!RegexTool.IsValidBigPkgLabel3(bigPkg)) {
				AndroidCommonUtil.showMessageVoice("大包号不正确！",context,false);
				etBigPckg.requestFocus();
				return;
			}
			// A waybill already stored for this scan type is not sent again. The dialog offers to
			// delete it instead.
			if (this.scanDataBLL.isScanned(CurrentScanType, billNum)) {
				onCheckBillIsScanned(billNum);
				return;
			}
			// With line checking on, a package needs a finished site check.
			if (cbCheckLine.isChecked()&&TextUtils.isEmpty(cmt_inf)){
				AndroidCommonUtil.showMessageVoice(getString(R.string.notCheckPkg),context,false);
				return;
			}
			if (cbCheckLine.isChecked()&&cmt_inf.equals("66")){
				AndroidCommonUtil.showMessageVoice("请重新扫描大包号",context,false);
				return;
			}
			playScanSound(billNum);
			scanTime = DateUtil.getDateTime(new Date());
			// 提交数据
			String nextsite =tvNextSiteNum.getText().toString().trim();
			ListenerTool.focusNoVoice1(tvCount);
			// The argument order must match what the Http_Pkgcoll_Automatic handler expects.
			pushEventWithProgess(YunDaEventCode.Http_Pkgcoll_Automatic,
					R.string.Menu_PkgCollect_Automatic_DownloadTips,gekou,
					bigPkg, billNum, ecobagNumber, scanTime, CurrentScanType,
					cmt_inf,getLine(lineNumber),nextsite,sectionNumber);
		} else {
			ListenerTool.focusVoice(this, etBillNum, false);
		}
	}

	public void checkNextNew(){
		String lineNumber =etLineNumber.getText().toString().trim();
		String gekou = etGeKou.getText().toString().trim();
		String ecobagNumber =etEcobagNumber.getText().toString().trim();
		if(cbCheckLine.isChecked()){
			if (!RegexTool.isLinebodyNum(lineNumber)){
				AndroidCommonUtil.showMessageVoice(getString(R.string.linebodynumberCorrect),context,false);
				ListenerTool.focusNoVoice(context,etLineNumber);
				return;
			}
			if (!RegexTool.IsPhysGeKou(gekou)) {
				AndroidCommonUtil.showMessageVoice("隔口号不正确！",context,false);
				ListenerTool.focusNoVoice(context,etGeKou);
				return;
			}

			pushEventWithProgess(YunDaEventCode.Http_pkgNext,
					R.string.Menu_PkgCollect_Checkonline_DownloadTips,getLine(lineNumber),gekou,ecobagNumber,
					CurrentScanType);
		}else {
			ListenerTool.focusVoice(this,etEcobagNumber,true);
		}
	}

	public void checkPkgSite(){
		String sitenum = tvNextSiteNum.getText().toString().trim();
		String gkNext = tvgkNext.getText().toString().trim();
		// The lookup result may hold several entries separated by "|". More than one entry with a
		// site match gives "4", a single one gives "1". For example "A|B" splits into 2 parts. A
		// label without a next-site code matches no entry.
		String[] str=gkNext.split("\\|");
		if (cbCheckLine.isChecked()) {
			if (TextUtils.isEmpty(gkNext)) {
				// The values here are read by add(). An empty value means the check has not run
				// since the last edit, and "66" means the big package must be rescanned. "2" (site
				// mismatch) is still accepted if the user continues the dialog.
				cmt_inf = "3";
				errorSoundValid();
				CommonDialog.getDefaultOneButtonDismiss(context, "提示",
						"格口号错误,请检查子系统分拣方案");
			} else if (!TextUtils.isEmpty(sitenum) && gkNext.contains(sitenum)) {
				if (str.length > 1) {
					cmt_inf = "4";
				} else {
					cmt_inf = "1";
				}
			} else {
				cmt_inf = "2";
				errorSoundValid();
				CommonDialog.getDefault(context, "快件末端网点与大包对应网点不一致,是否继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the negative button clears the package. Continuing keeps cmt_inf at
						// "2", so add() can submit.
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							etBigPckg.setText("");
						}
					}
				});
			}
		} else {
			ListenerTool.focusVoice(this, etBillNum, true);
		}
	}

	public void checkBig(String bigPkg) {
		ParamModle modle = new ParamModle(bigPkg, "", "", 0);
		pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, modle);
	}

	//根据区域号查询区域名称
	public void selection(final String selectionNum) {
		AreaCodeData areaCodeData = areaCodeTable.getData(selectionNum);
		if (areaCodeData != null) {
			tvAreaName.setText(areaCodeData.getArea_name() + "");
		}
		//更改区域号后清除人员数据
		selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
			@Override
			public void changeNum() {
				oldSelectionNumber = selectionNum;
				updataTeamData(selectionNum);
			}

			@Override
			public void noChangeNum() {
				// Restoring the old text fires the section watcher again.
				etSectionNumber.setText(oldSelectionNumber);
			}
		});
	}

	@Override
	public void onSaveScanData() {
		String size = Tool.readFromSharedPreferences("autoUploadNumber", "30");
		int upNum = Integer.parseInt(size);
		// The list keeps at most autoUploadNumber rows, 30 by default, and the last row is dropped
		// when full. Integer.parseInt throws if the stored value is not a number.
		if (tlv.getCount()>= upNum) {
			tlv.remove(tlv.getCount() - 1);
		}
		String bigPkg = etBigPckg.getText().toString().trim();
		String billNum = etBillNum.getText().toString().trim();
		String ecobagNumber = etEcobagNumber.getText().toString().trim();
		String nextSiteNum =tvNextSiteNum.getText().toString().trim();
		String areaNum = etLineNumber.getText().toString().trim();
		String autoNum =  etSectionNumber.getText().toString().trim();
		ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
		scanDataDbModel.setScanType(CurrentScanType);
		scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
		scanDataDbModel.setScanUser(Common.loginUser.getUserID());
		scanDataDbModel.setScanTime(scanTime);
		scanDataDbModel.setProdType(expYD);
		scanDataDbModel.setSubScanHawb(ecobagNumber);
		scanDataDbModel.setPackageNo(bigPkg);
		scanDataDbModel.setScanHawb(billNum);
		scanDataDbModel.setReasonCode("ZD");
		// When packBatch is set it starts with "|", so the batch reads scanBatchNew followed by
		// "|" and the four batch characters.
		scanDataDbModel.setScanBatch(scanBatchNew+packBatch);
		scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
		scanDataDbModel.setWORKGK(etGeKou.getText().toString().trim());
		scanDataDbModel.setWORKPOS(Common.loginUser.getJobPosition());
		scanDataDbModel.setNextSiteID(nextSiteNum);
		scanDataDbModel.setUdf_05(areaNum);
		scanDataDbModel.setUdf_04(autoNum);
		if (this.scanDataBLL.insert(scanDataDbModel)) {
			// The count only goes up when the local insert succeeds.
			this.tvCount.setText(String.valueOf(++this.scanCount));
			this.tlv.addRecord(new CommonBindColumn(billNum,bigPkg));
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}
	
	/**
	 * <br>Description: 根据运单号查询是否在统计表中
	 * @param waybillNum 运单号
	 */
	private void onCheckBillIsScanned(final String waybillNum) {
		this.errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (scanDataBLL.delete(CurrentScanType, waybillNum)) {
						// The count is lowered only if the waybill is found in column 0 of the
						// list.
						if (tlv.remove(waybillNum, 0) != -1) {
							tvCount.setText("" + --scanCount);
						}
						if (cbCheckSection.isChecked()&&spWorktype.getSelectedItemPosition()!=0){
							syncTeamData(1);
						}
						AndroidCommonUtil.showMessage("删除成功",context);
					} else {
						AndroidCommonUtil.showMessage("删除失败",context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					etBillNum.setText("");
					etBillNum.requestFocus();
				}
			}
		});
	}

	@Override
	public void onClearUI() {
		// Focus goes back to the big-package field. The line number and section stay for the next
		// parcel.
		ListenerTool.focusNoVoice(context, etBigPckg);
		etGeKou.setText("");
		etBillNum.setText("");
		etBigPckg.setText("");
		etEcobagNumber.setText("");
		tvNextSiteNum.setText("");
	}

	@Override
	public void bindPosition(int i) {
		// Marks the single row with upload flag 1 and reloads the list.
		upTeam.clear();
		upTeam.add(teamDBModles.get(i));
		teamTable.UpdateUploadMsg(upTeam, 1);
		getTeamList();
	}

	@Override
	public void onDeleteData() {
		final int position = tlv.getChoicePostion();
		// Guards against no selection or a position that is past the current rows.
		if (position == -1 || position >= tlv.getCount()) {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill,context);
			return;
		}
		final String billNum = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
		CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (scanDataBLL.delete(CurrentScanType, billNum)) {
						if (position != -1) {
							tlv.remove(position);
						}
						if (cbCheckSection.isChecked()&&spWorktype.getSelectedItemPosition()!=0){
							syncTeamData(1);
						}
						// Here the count goes down after any successful database delete.
						tvCount.setText(String.valueOf(--scanCount));
					} else {
						AndroidCommonUtil.showMessage(R.string.database_deleted_failed,context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * <br>Description: 检查大包号是否正确
	 * @param bigPkgCode 大包号
	 * @return true：正确；false：不正确
	 */
	private boolean onCheckBigPackage(String bigPkgCode) {
		if (!RegexTool.IsValidBigPkgLabel3(bigPkgCode)) {
			AndroidCommonUtil.showMessageVoice("请输入有效的大包号！", context, false);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.isSuccess()) {
			this.dismissCommonProgressDialog();
			if (event.getEventCode() == YunDaEventCode.Http_Pkgcoll_Automatic) {// 运单校验结果返回
				BaseResponseModel modle = (BaseResponseModel) event.getReturnParamAtIndex(0);
				if (modle != null && "ok".equals(modle.getSt()) && modle.getvWclist() != null && modle.getvWclist().size() > 0 && modle.getvWclist().get(0).size() > 0) {
					// The first item of the first row is the message text. A reply without it is
					// handled as a timeout.
					List<String> list = modle.getvWclist().get(0);
					String result = list.get(0);
					if (result.contains("操作成功")) {
						// userBindData must run before onSaveScanData. The save ends in onClearUI,
						// which empties the big-package field; userBindData reads that field and
						// packBatch, which the watcher clears.
						userBindData();
						onSaveScanData();
					}else {
						this.errorSoundNoVibrage();
						CommonDialog.getDefault(context, "提示", result + "", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
					}
				} else {
					AndroidCommonUtil.showMessageVoice("校验超时！", context, false);
				}
				ListenerTool.focusNoVoice(context, etBillNum);
			} else if (event.getEventCode() == YunDaEventCode.Http_pkgNext) {//格口下一站查询结果返回
				BaseResponseModel modle = (BaseResponseModel) event.getReturnParamAtIndex(0);
				if (modle != null && "ok".equals(modle.getSt())) {
					List<String> list = modle.getvWclist().get(0);
					String result = list.get(0).trim();
					// This result needs at least two items: the message and the next-site value.
					String noxt = list.get(1).trim();

						if (result.contains("操作成功")&&!TextUtils.isEmpty(noxt)) {
							tvgkNext.setText(noxt);
					}
				}else {
					AndroidCommonUtil.showMessageVoice("校验超时！", context, false);
				}
				// This is set whatever the lookup returned, so add() refuses to submit until a big
				// package is scanned. The big-package check then runs checkPkgSite, which replaces
				// "66" with 1, 2, 3 or 4.
				cmt_inf = "66";
				ListenerTool.focusNoVoice(context,etBigPckg);
			} else if (event.getEventCode() == YunDaEventCode.Http_CheckParam) {
				// Index 1 tells the two requests apart. 0 is the big-package check sent by
				// checkBig, and 10 is handled as an eco-bag status result.
				int request = (int) event.getReturnParamAtIndex(1);
				if (request == 0) {
					PkgCheckResponse obj = (PkgCheckResponse) event.getReturnParamAtIndex(0);
					if (obj != null && obj.getCode() == 0 && obj.getData() != null) {
						String dataStatus = obj.getData().getDataStatus() + "";
						String bagType = obj.getData().getBagType() + "";
						// Both flags are turned into strings, so a null value never equals "true".
						// Clearing the field also resets packBatch and the next site through the
						// watcher.
						if (dataStatus.equalsIgnoreCase("true")) {
							etBigPckg.setText("");
							this.errorSoundValid();
							CommonDialog.getDefaultOneButtonDismiss(context, "提示", "该包牌已使用,请使用新包牌集包");

						} else if (bagType.equalsIgnoreCase("true")) {
							MySoundUtil.getMySound(context).playCpkg();
							// The site check waits until the dialog button is pressed. Until then
							// cmt_inf keeps its earlier value, so add() still refuses if it is
							// "66".
							CommonDialog.getDefaultOneButton(context, "提示", "C类包", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									checkPkgSite();
								}
							});
						} else {
							checkPkgSite();
						}
					} else {
						// Even when the check fails or returns nothing, the site check still runs
						// so cmt_inf gets a value.
						checkPkgSite();
						AndroidCommonUtil.showMessage(obj != null ? obj.getMsg() + "" : "校验超时！", context);
					}
				} else if (request == 10) {
					boolean isPlay = checkEcobagResult((ResultResponse) event.getReturnParamAtIndex(0));
					if (isPlay) {
						etEcobagNumber.setText("");
						ListenerTool.focusNoVoice(context, etEcobagNumber);
					} else {
						ListenerTool.focusVoice(this, etBigPckg, true);
					}
				}
			}
		}
		super.onEventRunEnd(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			//处理键盘回车事件
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (etLineNumber.isFocused()) {
					boolean b = RegexTool.isLinebodyNum(etLineNumber.getText().toString().trim());
					if (b){
						ListenerTool.focusVoice(context,etGeKou,true);
					}else {
						AndroidCommonUtil.showMessageVoice(getString(R.string.linebodynumberCorrect),context,false);
					}
				}else if (etGeKou.isFocused()) {
					String gekou = etGeKou.getText().toString().trim();
					boolean b = RegexTool.IsPhysGeKou(gekou);
					if (b) {
						checkNextNew();
					} else {
						errorSoundValid();
					}
				} else if (etEcobagNumber.isFocused()) {
					String ecobagNumberStr = etEcobagNumber.getText().toString().trim();
					if (!TextUtils.isEmpty(ecobagNumberStr)) {
						if (RegexTool.isEcobagNumber2(ecobagNumberStr)) {
							ListenerTool.focusVoice(context,etBigPckg,true);
						} else {
							errorSoundValid();
						}
					} else {
						ListenerTool.focusVoice(context,etBigPckg,true);
					}
				} else if (etBigPckg.isFocused()) {
					if (onCheckBigPackage(etBigPckg.getText().toString().trim())) {
						ListenerTool.focusVoice(context, etBillNum, true);
					} else {
						errorSoundValid();
					}
				} else if (etBillNum.isFocused()) {
					// Enter on the waybill field submits through the add button.
					btnAdd.performClick();
				} else if (etSectionNumber.isFocused()) {
					String selectionNum = etSectionNumber.getText().toString().trim();
					if (RegexTool.isSectionNum(selectionNum)) {
						if (selectionNum.length() == 1) {
							selection(selectionNum);
						}
						ListenerTool.focusNoVoice(context,etGeKou);
					}else {
						AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber,context,false);
					}
				} else if (etUser.isFocused()) {
					btnUserAdd.performClick();
				}
			}
		}
		// Enter is still passed to the superclass after the focus handling.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * <br>Description: 启动当前Activity
	 * @param context 上下文
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, PkgCollectArrivalAutoScanActivity.class));
	}
}
