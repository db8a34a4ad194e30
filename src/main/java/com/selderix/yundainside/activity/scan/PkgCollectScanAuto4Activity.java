/*
 * Runs an automatic-mode package collection scan screen. Each scan is matched against patterns and
 * goes into the section, eco-bag, GeKou, big package or waybill field. A valid waybill triggers
 * add(), which validates every field and then sends an Http_Pkgcoll_Automatic request through the
 * event manager. When onEventRunEnd gets a reply whose first result contains "操作成功", two things
 * are stored through ScanDataBLL. If the team box is checked, team binding rows are stored first.
 * Then the scan record itself is stored and shown in the list. The batch suffix, site number and
 * current big package carry over between scans in fields, and text watchers on the fields reset
 * some of them whenever the text changes.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.activity.team.TeamManagerPkgAutoScanActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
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
 * 自动模式-收包扫描
 */
@ContentView(R.layout.activity_pkg_collect_scan_auto4)
public class PkgCollectScanAuto4Activity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.etBillNum)
	private EditText etBillNum;

	@ViewInject(R.id.etBigPckg)
	private EditText etBigPckg;

	@ViewInject(R.id.etGeKou)
	private EditText etGeKou;

	@ViewInject(R.id.etEcobagNumber)
	private EditText etEcobagNumber;

	@ViewInject(R.id.etSectionNumber)
	private EditText etSectionNumber;

	@ViewInject(R.id.tlv)
	private TitlesListView tlv;

	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@ViewInject(R.id.btnAdd)
	private Button btnAdd;

	@ViewInject(R.id.btnDelete)
	private Button btnDelete;

	@ViewInject(R.id.btnTeam)
	private Button btnTeam;

	@ViewInject(R.id.cb_checkTeam)
	private CheckBox  cbTeam;

	@ViewInject(R.id.cb_checkSection)
	private CheckBox cbCheckSection;

	@ViewInject(R.id.tvCount)
	private TextView tvCount;

	@ViewInject(R.id.tvTeam)
	private TextView tvTeam;

	/**
	 * Running total shown in tvCount. It goes up on each successful local insert and down on each
	 * deletion that removes a list row.
	 */
	private int scanCount = 0; // 扫描单号的数量

	/**
	 * Holds "|" plus four characters cut from the big package number. It is appended to
	 * scanBatchNew when a scan is saved and is copied into team rows. The etBigPckg watcher clears
	 * it on every text change, so it must be recomputed after each setText on that field.
	 */
	private String packBatch = ""; //竖线和本次扫描的批次号
	/**
	 * Only a temporary copy that carries packBatch across a setText, since the watcher would
	 * otherwise wipe it.
	 */
	private String oldPackBatch = ""; //竖线和本次扫描的旧批次号

	/**
	 * Last section number accepted by selection(). It is written back into the field when
	 * selectionNumChange reports no change, and it is reset to "" whenever the section checkbox
	 * toggles.
	 */
	private String oldSelectionNumber = "";

	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

	/**
	 * Set in sendpkgAuto just before the request and written into the record in onSaveScanData, so
	 * the stored time is the send time.
	 */
	private String scanTime = "";


	/**
	 * Reused buffer for the team rows inserted in userBindData. It is cleared before each fill.
	 */
	private List<ScanDataDbModel> modelList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.concentrate3, Common.loginUser.getUserName()));
		// Set before the listeners and scanner callbacks can run, because add(), the duplicate
		// check and the stored records all read CurrentScanType.
		CurrentScanType = ScanType.CollectPackageScanAuto;

		onInitTitlesListView();
		onInitEventEndListener();

		ListenerTool.focusNoVoice(context, etSectionNumber);

		tvTeam.setText("收包");


		// teamTable must exist before updataTeamData can be reached through the section watcher or
		// the checkboxes.
		teamTable=new TmsTeamTable();

		//   运单号
		etBillNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


				// Any edit to the waybill, including the clearing in onClearUI, resets the
				// inherited scanBatchNew and expYD. onSaveScanData writes these into the record's
				// batch and product type.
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


		//  大包号的输入监听
		etBigPckg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Changing the big package drops the batch suffix taken from it. checkBigPackageNo
				// and its cancel branch depend on this clearing happening inside setText.
				packBatch = "";
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});




		//  片区号修改
		etSectionNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reloads the team list on every change. The watcher runs selection only for
				// two-character values; the scan and Enter paths handle one-character values.
				String sectionNum = etSectionNumber.getText().toString().trim();

				getTeamList();

				if (sectionNum.length() == 2)
					selection(sectionNum);
			}
		});


		//选择班次
		cbTeam.setOnCheckedChangeListener(this);
		//选择片区
		cbCheckSection.setOnCheckedChangeListener(this);


		modelList=new ArrayList<>();



	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the team list when the screen returns, for example after the team manager screen
		// started by addTeam closes.
		getTeamList();
	}

	public void getTeamList() {
		// Delegates to the inherited overload with the current section number, an empty second
		// argument and worktypeCode.
		getTeamList(etSectionNumber.getText().toString().trim(),"",worktypeCode);
	}



	/**
	 * Asks the inherited selectionNumChange whether to switch from oldSelectionNumber to the new
	 * section. On a change it records the new value and runs updataTeamData. Otherwise it writes
	 * the old value back, which fires the section watcher again.
	 */
	private  void  selection(final String selectionNum){
		selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
			@Override
			public void changeNum() {
				oldSelectionNumber = selectionNum;
				updataTeamData();
			}

			@Override
			public void noChangeNum() {
				etSectionNumber.setText(oldSelectionNumber);
			}
		});
	}


	/**
	 * 初始化列表
	 */
	private void onInitTitlesListView() {
		// Column order is waybill, bag number, eco-bag number. This matches the CommonBindColumn
		// built in onSaveScanData, and column 0 is read back as the waybill key when deleting.
		List<TitlesListView.Title> titles = new LinkedList<>();

		titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 150, 0));
		titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_), 0, 1));
		titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 0, 1));

		tlv.setTitles(titles);
	}

	/**
	 * 初始化结束监听器
	 */
	private void onInitEventEndListener() {
		// Registers for the collection request, which is handled in onEventRunEnd, and for team
		// binding, whose completion is left to the superclass.
		addAndManageOnEventEndListener(YunDaEventCode.Http_Pkgcoll_Automatic, this);
		//绑定班次
		addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
	}



	/***
	 * 修改班次信息
	 */
	private  void updataTeamData(){
		// Passes every row of teamDBModlesAll to teamTable.UpdateUploadMsg with flag 1 and skips a
		// null or empty list. Called on a section change and when the team checkbox is cleared.
		if (teamDBModlesAll!=null&&teamDBModlesAll.size()!=0){
			teamTable.UpdateUploadMsg(teamDBModlesAll,1);
		}
	}

	//绑定  大包号对应班次号
	private  void  userBindData(){

		// Reached only after the server accepted the scan, and it does nothing unless cbTeam is
		// checked. It stamps the big package number and packBatch onto the team rows, then stores
		// one PkgautoTeam record per row.
		String bigPackageNumber=etBigPckg.getText().toString().trim();
		String sectionNumber=etSectionNumber.getText().toString().trim();

		// Called before teamDBModles is read below, with the section number currently in the
		// field.
		getTeamList();

		if (cbTeam.isChecked()){


			if (teamDBModles!=null&&teamDBModles.size()>0){

				for (TeamDBModle teamDBModle:teamDBModles){
					teamDBModle.setBagPkg(bigPackageNumber);
					teamDBModle.setScanBatch(packBatch);
				}

			}else {

				// When there are no team rows, a single row is built from the current section,
				// worktypeCode and the user's group, so a binding record is still stored.
				teamDBModles=new ArrayList<>();
				TeamDBModle teamDBModle=new TeamDBModle();
				teamDBModle.setScanType(CurrentScanType);
				teamDBModle.setBagPkg(bigPackageNumber);
				teamDBModle.setScanBatch(packBatch);
				teamDBModle.setSelectionNum(sectionNumber);
				teamDBModle.setJob_dtl(worktypeCode);
				teamDBModle.setTeamType(Common.loginUser.getGroupID());
				teamDBModles.add(teamDBModle);
			}

			// modelList is shared across calls, so rows from the previous binding are dropped
			// before the batch is rebuilt.
			modelList.clear();

			// 批量插入班次
			for (int i = 0; i < teamDBModles.size(); i++) {
				ScanDataDbModel scanDataDbModel=new ScanDataDbModel();
				scanDataDbModel.setScanType(ScanType.PkgautoTeam);
				scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
				scanDataDbModel.setScanUser(Common.loginUser.getUserID());
				scanDataDbModel.setBusinessMan(teamDBModles.get(i).getUserNumber());
				scanDataDbModel.setNextSiteID(teamDBModles.get(i).getNextStation());
				scanDataDbModel.setWORKGRP(teamDBModles.get(i).getTeamType());
				scanDataDbModel.setUdf_04(teamDBModles.get(i).getSelectionNum());
				scanDataDbModel.setReasonCode(teamDBModles.get(i).getJob_dtl());
				scanDataDbModel.setPackageNo(teamDBModles.get(i).getBagPkg());
				scanDataDbModel.setScanBatch(teamDBModles.get(i).getScanBatch());
				// Each team record gets the time of this insert, not the scanTime of the scan.
				scanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
				modelList.add(scanDataDbModel);
			}

			// All team rows go to the local table in one call.
			scanDataBLL.insert(modelList);

		}
	}


	@Override
	@OnClick({R.id.btnAdd, R.id.btnDelete,R.id.btnTeam, R.id.btnBack})
	public void onClick(View v) {
		// Buttons are matched by identity against the injected views. The same handler serves the
		// xUtils OnClick binding.
		if (v == btnAdd) {
			add();
		} else if (v == btnDelete) {
			onDeleteData();
		} else if (v == btnTeam) { //汇报班次
			addTeam();


		} else if (v == btnBack) {
			backPressDialog();
		}

	}
	/**
	 *汇报班次
	 */
	public void addTeam() {




		// The team screen needs a valid section number. Without one, only a voice message is
		// given.
		String sectionNumber=etSectionNumber.getText().toString().trim();

		if (!RegexTool.isSectionNum(sectionNumber)) {
			AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
			return;
		}

		TeamManagerPkgAutoScanActivity.launch(context,CurrentScanType,worktypeCode,sectionNumber);

	}


	/**
	 * Work type code passed to the team lookup, stored as Job_dtl on new team rows and handed to
	 * the team manager screen.
	 */
	private String worktypeCode="4";
	/**
	 * Passed as a fixed argument of the collection request.
	 */
	private String cmt_inf="666";
	private void sendpkgAuto(){
		// Request arguments go out in this order: GeKou, big package, waybill, eco-bag, then
		// scanTime, the scan type, cmt_inf and three empty strings.
		String tubSpan = etGeKou.getText().toString().trim();
		String expYDNumber = etBillNum.getText().toString().trim();//运单号
		String packageNumber = etBigPckg.getText().toString().trim();//大包号
		String ecobagNumber = etEcobagNumber.getText().toString().trim();//欧包袋

		playScanSound(expYDNumber);

		scanTime = DateUtil.getDateTime(new Date());
		ListenerTool.focusNoVoice1(tvCount);

		// Shows a progress dialog with the download tip. The reply arrives in onEventRunEnd, which
		// dismisses it.
		pushEventWithProgess(YunDaEventCode.Http_Pkgcoll_Automatic, R.string.Menu_PkgCollect_Automatic_DownloadTips, tubSpan, packageNumber, expYDNumber, ecobagNumber, scanTime	, CurrentScanType, cmt_inf, "", "", "");

	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only successful events are handled here. Every event, successful or not, still reaches
		// super.onEventRunEnd at the end.
		if (event.isSuccess()) {
			dismissCommonProgressDialog();
			final BaseResponseModel response;
			int eventCode = event.getEventCode();
			// The first return parameter is cast to BaseResponseModel before the event code is
			// checked.
			response = (BaseResponseModel) event.getReturnParamAtIndex(0);
			if (eventCode == YunDaEventCode.Http_Pkgcoll_Automatic) {
				// The reply must have status "ok" and a non-empty first row in vWclist, whose
				// first cell is taken as the server message. Any other reply shape gets the
				// timeout voice message and nothing is saved.
				if ((null != response) && "ok".equals(response.getSt()) && response.getvWclist() != null && response.getvWclist().size() > 0 && response.getvWclist().get(0).size() > 0) {
					String result = (String) ((List) response.getvWclist().get(0)).get(0);
					// Success is recognised by the message containing "操作成功". The team binding is
					// stored before the scan record, and both read the fields before
					// onSaveScanData clears them through onClearUI.
					if (result.contains("操作成功")) {
						userBindData();
						onSaveScanData();
					} else {
						// Any other message is shown in a dialog with an error sound. Nothing is
						// saved and the fields stay filled for correction.
						errorSoundNoVibrage();
						CommonDialog.getDefault(this, "提示", "" + result, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dia, int which) {

							}
						});
					}
				} else {
					AndroidCommonUtil.showMessageVoice("校验超时！", context, false);
				}
			}

		}

		super.onEventRunEnd(event);
	}



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// cb_checkTeam enables or disables the team button. Clearing it while the section box is
		// checked asks for confirmation first.
		switch (buttonView.getId()) {
			case R.id.cb_checkTeam://班次勾选
				if (isChecked) {
					btnTeam.setEnabled(true);
				} else {
					if (cbCheckSection.isChecked()){
						CommonDialog.getDefault(context, "是否取消勾选?", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE){
									btnTeam.setEnabled(false);
									updataTeamData();

								}else if (which == DialogInterface.BUTTON_NEGATIVE){
									// Re-checking the box calls this listener again with isChecked
									// true, which re-enables btnTeam.
									cbTeam.setChecked(true);

								}
							}
						});

					}else{
						// When the section box is already cleared, the team button is disabled and
						// updataTeamData runs without a dialog.
						btnTeam.setEnabled(false);
						updataTeamData();

					}

				}
				break;
			case R.id.cb_checkSection://片区勾选
				if (isChecked) {
					etSectionNumber.setEnabled(true);
					cbTeam.setEnabled(true);
					ListenerTool.focusNoVoice(context, etSectionNumber);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));

				} else {
					etSectionNumber.setEnabled(false);
					etSectionNumber.setFocusableInTouchMode(false);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					etSectionNumber.setText("");
					oldSelectionNumber = "";
					// Unchecking cbTeam here re-enters this listener. cbCheckSection already reads
					// unchecked, so the team branch disables btnTeam without prompting.
					cbTeam.setChecked(false);
					cbTeam.setEnabled(false);
					ListenerTool.focusNoVoice(context, etEcobagNumber);
				}
				// Both branches end with an empty section field and no remembered section, so a
				// section must be entered again after each toggle.
				etSectionNumber.setText("");
				oldSelectionNumber = "";
				break;
			default:
				break;
		}
	}





	@Override
	public void onScanned(String barcode) {
		// Patterns are tried in this order and the first match wins: section (only while the
		// section box is checked), eco-bag, GeKou, big package, waybill. Anything else plays the
		// error sound.
		if (cbCheckSection.isChecked() && RegexTool.isSectionNum(barcode)) {
			// setText fires the section watcher, which handles two-character codes, so selection
			// is called here only for one-character codes.
			etSectionNumber.setText(barcode);
			if (barcode.length() == 1)
				selection(barcode);
		} else if (RegexTool.isEcobagNumber2(barcode)) {
			etEcobagNumber.setText(barcode);
			ListenerTool.focusVoice(this, etGeKou, true);
		} else if (RegexTool.IsPhysGeKou(barcode)) {
			etGeKou.setText(barcode);
			Tool.setVibrate(context);
			ListenerTool.focusVoice(this, etBigPckg, true);
		} else if (RegexTool.IsValidBigPkgLabel2(barcode)) {
			Tool.setVibrate(context);
			// Fills the big package field, possibly after a confirmation dialog, and derives
			// packBatch and oldsiteNum from it.
			checkBigPackageNo(barcode);
		} else if (RegexTool.IsValidWaybill_Exclude_Nine(barcode)) {
			Tool.setVibrate(context);
			initExpYDandBatch(etBillNum,barcode);
			// A waybill scan submits at once. If another field is empty or invalid, add() reports
			// the first problem it finds.
			add();
		} else {
			errorSoundValid();
		}
	}


	/**
	 * Last big package number accepted into the field. onClearUI empties the field but not this
	 * value, so the next big package is still compared against it.
	 */
	private String currentBigPack = "";
	/**
	 * Six characters taken from a 24-character big package number and saved as NextSiteID; "" for
	 * other lengths.
	 */
	private String oldsiteNum;

	private void checkBigPackageNo(final String bigNumber) {
		// Prompts only when all three hold: the package reminder status is 0, a big package was
		// accepted earlier, and its text does not start with the first 13 characters of the new
		// number. For example, two numbers that share their first 13 characters are accepted
		// without a dialog.
		if (AppHelper.getPkgremindStatus() == 0 && !TextUtils.isEmpty(currentBigPack) && !currentBigPack.startsWith(bigNumber.substring(0,13))) {
			errorSoundValid();
			CommonDialog.getDefault(context, "是否变更大包号", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// setText fires the etBigPckg watcher, which clears packBatch before it is
						// recomputed below.
						etBigPckg.setText(bigNumber);
						currentBigPack = etBigPckg.getText().toString();

						oldPackBatch =packBatch;

						// For an 18- or 24-character number, packBatch becomes "|" plus the four
						// characters at zero-based positions 13 to 16. Other lengths leave it
						// empty.
						if (bigNumber.length()==18||bigNumber.length()==24)
							packBatch ="|"+ bigNumber.substring(13, 17);

						if (bigNumber.length()==24){
							// Positions 17 to 22 of a 24-character number give the six-character
							// site number.
							String siteNum=bigNumber.substring(17, 23);
							oldsiteNum=siteNum;
						}else{
							oldsiteNum="";
						}






					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						// Declining keeps the old package. packBatch is saved first, the setText
						// below clears it through the watcher, and then it is restored.
						oldPackBatch =packBatch;
						etBigPckg.setText(currentBigPack);
						packBatch =oldPackBatch;
					}
					// Focus moves to the waybill after either dialog choice.
					ListenerTool.focusVoice(context, etBillNum, true);
				}
			});
		} else {

			// Same steps as the confirmed branch, taken without asking.
			etBigPckg.setText(bigNumber);
			currentBigPack = etBigPckg.getText().toString();

			oldPackBatch =packBatch;

			if (bigNumber.length()==18||bigNumber.length()==24)
				packBatch ="|"+ bigNumber.substring(13, 17);

			if (bigNumber.length()==24){
				String siteNum=bigNumber.substring(17, 23);
				oldsiteNum=siteNum;
			}else{
				oldsiteNum="";
			}


			ListenerTool.focusVoice(context, etBillNum, true);
		}
	}


	/**
	 * 添加记录
	 */
	public void add

			() {
		// Checks run in this order and stop at the first failure with a voice message: section
		// format (when the section box is checked), GeKou present, eco-bag format (when filled),
		// GeKou format. Then, if the inherited onCheckBillNumNew accepts the waybill, it checks
		// waybill format and that the big package is present and valid.
		String geKouNum = etGeKou.getText().toString().trim();
		String billNum = etBillNum.getText().toString().trim();
		String bigPckg = etBigPckg.getText().toString().trim();
		String ecobagNumber = etEcobagNumber.getText().toString().trim();
		String selectionNumber = etSectionNumber.getText().toString().trim();

		if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(selectionNumber)) {
			AndroidCommonUtil.showMessageVoice("请输入正确的片区编码", context, false);
			return;
		}

		if (TextUtils.isEmpty(geKouNum)) {
			AndroidCommonUtil.showMessageVoice("隔口号不能为空！", context, false);
			etGeKou.requestFocus();
			return;
		} else if (!TextUtils.isEmpty(ecobagNumber) && !RegexTool.isEcobagNumber2(ecobagNumber)) {
			AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
			ListenerTool.focusNoVoice(context, etEcobagNumber);

			return;
		} else if (!RegexTool.IsPhysGeKou(geKouNum)) {
			AndroidCommonUtil.showMessageVoice("隔口号不正确！", context, false);
			etGeKou.requestFocus();
			return;
		} else if (onCheckBillNumNew(billNum)) {
			if (!RegexTool.IsValidWaybill_Exclude_Nine(billNum)) {
				AndroidCommonUtil.showMessageVoice("运单号不正确！", context, false);
				etBillNum.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(bigPckg)) {
				AndroidCommonUtil.showMessageVoice("大包号不能为空！", context, false);
				etBigPckg.requestFocus();
				return;
			} else if (!RegexTool.IsValidBigPkgLabel2(bigPckg)) {
				AndroidCommonUtil.showMessageVoice("大包号不正确！", context, false);
				etBigPckg.requestFocus();
				return;
			}

			// A waybill already stored under this scan type is not sent again. The operator is
			// offered its deletion instead.
			if (scanDataBLL.isScanned(CurrentScanType, billNum)) {
				onCheckBillIsScanned(billNum);
			} else {
				// 增加记录
				sendpkgAuto();

			}
		}
	}

	@Override
	public void onSaveScanData() {
		// The list holds at most autoUploadNumber rows, 30 when the preference is unset. At the
		// limit, the row at the last position is removed before a new one is added. parseInt
		// throws on a non-numeric stored value.
		int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));

		if (tlv.getCount() >= autoUploadNumber) {
			tlv.remove(tlv.getCount() - 1);
		}

		String bigPckgNum = etBigPckg.getText().toString().trim();
		String billNum = etBillNum.getText().toString().trim();
		String ecobagNum = etEcobagNumber.getText().toString().trim();

		ScanDataDbModel dbModel = new ScanDataDbModel();
		dbModel.setScanType(CurrentScanType);
		dbModel.setScanSite(Common.loginUser.getSiteID());
		dbModel.setScanUser(Common.loginUser.getUserID());
		dbModel.setScanTime(scanTime);
		// expYD is stored as the product type. Like scanBatchNew, it is empty if the waybill field
		// was edited after it was set.
		dbModel.setProdType(expYD);
		dbModel.setPackageNo(bigPckgNum);
		dbModel.setScanHawb(billNum);
		dbModel.setReasonCode("ZD");

		// The batch is scanBatchNew followed by packBatch. For an 18-character big package, that
		// is scanBatchNew + "|" + its four characters at positions 13 to 16.
		dbModel.setScanBatch(scanBatchNew+packBatch);

		dbModel.setWORKGRP(Common.loginUser.getGroupID());
		dbModel.setWORKGK(etGeKou.getText().toString().trim());
		dbModel.setWORKPOS(Common.loginUser.getJobPosition());
		dbModel.setSubScanHawb(ecobagNum);
		// Site number from a 24-character big package, otherwise "".
		dbModel.setNextSiteID(oldsiteNum);

		if (scanDataBLL.insert(dbModel)) {

			// The counter and list change only when the local insert succeeds. A failed insert
			// shows an error dialog and leaves the fields filled.
			tvCount.setText(String.valueOf(++scanCount));

			tlv.addRecord(new CommonBindColumn(billNum, bigPckgNum, ecobagNum));

			// onClearUI keeps GeKou and section, so the next parcel needs only eco-bag, big
			// package and waybill.
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	private void onCheckBillIsScanned(final String hawb) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Confirming deletes the stored scan for this waybill. The count drops
							// only if a list row with that waybill in column 0 is found, since the
							// row may already have been trimmed by the list cap.
							if (scanDataBLL.delete(CurrentScanType, hawb)) {
								if (tlv.remove(hawb, 0) != -1)
									tvCount.setText("" + (--scanCount));
								AndroidCommonUtil.showMessage
										("删除成功", context);
							} else {
								AndroidCommonUtil.showMessage
										("删除失败", context);
							}
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							// Cancelling discards the duplicate waybill and refocuses its field.
							etBillNum.setText("");
							etBillNum.requestFocus();
						}
					}
				});
	}

	@Override
	public void onClearUI() {
		// Clearing etBillNum and etBigPckg fires their watchers, which reset scanBatchNew, expYD
		// and packBatch.
		ListenerTool.focusNoVoice(context, etEcobagNumber);
		etEcobagNumber.setText("");
		etBillNum.setText("");
		etBigPckg.setText("");
	}

	@Override
	public void onDeleteData() {
		// -1 means no row is selected. The selected row's column 0 holds the waybill used as the
		// delete key.
		final int position = tlv.getChoicePostion();

		if (position == -1 || position >= tlv.getCount()) {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
			return;
		}
		final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex
				(0);

		CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface
				.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (scanDataBLL.delete(CurrentScanType, hawb)) {
						// The row and the count change only after the database delete succeeds.
						if (position != -1) {
							tlv.remove(position);
						}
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


	private boolean onCheckBigPackage(String bigPackageNumber) {
		// Returns true for a non-empty value matching IsValidBigPkgLabel2. Otherwise it gives a
		// voice message and returns false. Used by the Enter path before checkBigPackageNo.
		if (!TextUtils.isEmpty(bigPackageNumber) && RegexTool.IsValidBigPkgLabel2(bigPackageNumber))
			return true;
		AndroidCommonUtil.showMessageVoice("请输入有效的大包号！", context, false);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On Enter key-down, focus moves through the fields in scanning order: section, eco-bag,
		// GeKou, big package, waybill. Each step validates the field being left, and Enter on the
		// waybill clicks btnAdd. Every key event is still passed to super.dispatchKeyEvent.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {// 回车键
				if (etSectionNumber.isFocused()) {
					String sectionNumber = etSectionNumber.getText().toString().trim();

					if (!RegexTool.isSectionNum(sectionNumber)){
						AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
					}else {

						// As in onScanned, only one-character sections go to selection here; the
						// watcher already handled two-character ones while typing.
						if (sectionNumber.length() == 1)
							selection(sectionNumber);
						ListenerTool.focusNoVoice(context, etEcobagNumber);
					}
				} else if (etEcobagNumber.isFocused()) {
					String ecobagNumber = etEcobagNumber.getText().toString().trim();
					if (!TextUtils.isEmpty(ecobagNumber) && !RegexTool.isEcobagNumber2(ecobagNumber)) {
						AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
						ListenerTool.focusNoVoice(context, etEcobagNumber);
						return super.dispatchKeyEvent(event);
					}
					ListenerTool.focusVoice(context, etGeKou, true);
				} else if (etGeKou.isFocused()) {
					String geKouNum = etGeKou.getText().toString().trim();
					if (RegexTool.IsPhysGeKou(geKouNum)) {
						ListenerTool.focusVoice(context, etBigPckg, true);
					} else {
						errorSoundValid();
					}
				} else if (etBigPckg.isFocused()) {
					String bigPckgNum = etBigPckg.getText().toString().trim();
					if (onCheckBigPackage(bigPckgNum)) {
						// Applies the same change prompt and batch extraction as a scanned big
						// package.
						checkBigPackageNo(etBigPckg.getText().toString().trim());
					} else {
						errorSoundValid();
					}
				} else if (etBillNum.isFocused()) {
					btnAdd.performClick();
				}

			}
		}
		return super.dispatchKeyEvent(event);
	}

	public static void launch(Context context) {
		// Starts this screen with no extras.
		context.startActivity(new Intent(context, PkgCollectScanAuto4Activity.class));
	}
}
