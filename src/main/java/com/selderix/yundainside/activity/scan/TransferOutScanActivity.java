/*
 * Records outbound transfer scans. Each scanned or typed code is sent, by its pattern, to the
 * section, user, next-site, dispatch-voucher or bill field. A bill or bag number then passes local
 * validation and a duplicate check; plain waybills also go through the intercept check, the
 * optional misclassification check and billMark before onSaveScanData writes local scan records.
 * Network calls are pushed as events with a progress dialog and come back through onEventRunEnd,
 * which switches on the event code and, for Http_CheckParam, on the parameter type at index 1.
 * SiteIDLockTextWatcher remembers the accepted next site and asks before replacing it. CMT_ID,
 * Msg_Type, photoPath, scanCount and the team list are set along this chain and read when a record
 * is built.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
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
import com.selderix.yundainside.model.ResultResponse;
import com.selderix.yundainside.model.SiteTotalResponse;
import com.selderix.yundainside.model.UserBindStateResponse;
import com.selderix.yundainside.model.ValidationResult;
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
import com.selderix.yundainside.util.Files;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.ExTextView;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_transferscan)
public class TransferOutScanActivity extends BaseScanActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, TeamNewAdapter.UnBind {

	@ViewInject(R.id.btnAdd)
	private Button btnAdd;

	@ViewInject(R.id.btnDelete)
	private Button btnDelete;

	@ViewInject(R.id.btnloadWeight)
	private Button btnloadWeight;

	@ViewInject(R.id.btnTakePhoto)
	private Button btnTakePhoto;

	@ViewInject(R.id.btnLoadOver)
	private Button btnLoadOver;

	@ViewInject(R.id.btnMarkNumSync)
	Button btnMarkNumSync;

	@ViewInject(R.id.etUser)
	EditText etUser;

	@ViewInject(R.id.btnUserAdd)
	Button btnUserAdd;

	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@ViewInject(R.id.tvUserName)
	TextView tvUserName;

	@ViewInject(R.id.lvTeam)
	ListView lvTeam;

	@ViewInject(R.id.tlv)
	private TitlesListView tlv;

	@ViewInject(R.id.etBillNum)
	private EditText etBillNum;

	@ViewInject(R.id.etSiteNum)
	private EditText etSiteNum;

	@ViewInject(R.id.tvSiteName)
	private ExTextView tvSiteName;

	@ViewInject(R.id.tvCount)
	private TextView tvCount;

	@ViewInject(R.id.etSectionNumber)
	private EditText etSectionNumber;

	@ViewInject(R.id.et_carNum)
	private EditText etCarNum;

	@ViewInject(R.id.et_carVoucher)
	private EditText etcarVoucher;

	@ViewInject(R.id.sp_wortype)
	private Spinner spWorktype;

	@ViewInject(R.id.sp_goodsType)
	private Spinner spGoodsType;

	@ViewInject(R.id.cb_checkSection)
	private CheckBox cbCheckSection;

	@ViewInject(R.id.cb_carVoucher)
	private CheckBox cbcarVoucher;

	@ViewInject(R.id.cb_misclassCheck)
	private CheckBox cbMisclassCheck;
	
	@ViewInject(R.id.tv_Loadweight)
	private TextView tvLoadWeight;
	
	@ViewInject(R.id.cb_photo)
	private CheckBox cbPhoto;

	@ViewInject(R.id.cb_carNum)
	private CheckBox cbCarNum;

	/**
	 * Kept as a field so dispatchKeyEvent can re-run afterTextChanged on Enter, which refreshes
	 * the car fields and mark counts for the current site.
	 */
	private SiteIDLockTextWatcher siteIDWatcher;

	@ViewInject(R.id.scroll)
	private ScrollView scroll;

	@ViewInject(R.id.tv_areaName)
	TextView tvAreaName;

	/**
	 * Shown in tvCount; each saved record adds one and each delete takes one away. It starts at 0
	 * for every activity instance and is not read back from the database.
	 */
	private int scanCount = 0;

	/**
	 * Last section number the user accepted. selection() puts it back when a change is declined,
	 * and unchecking the section box resets it to empty.
	 */
	private String oldSelectionNumber = "";

	@ViewInject(R.id.ll_team)
	LinearLayout llTeam;

	@ViewInject(R.id.tv_profiled)
	TextView tvProfiled;

	@ViewInject(R.id.tvMarkNum)
	TextView tvMarkNum;

	/**
	 * Local scan store. It handles inserts, duplicate checks and deletes, and the per-site cache
	 * lookups that are keyed by type 186 together with site and voucher.
	 */
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
	private CompListBLL compListBLL = new CompListBLL();
	/**
	 * Filled by misclassCheckCode and saved as the record's reason code. checkAllAndSave and
	 * interceptBillNum reset it to empty before each new bill.
	 */
	private String CMT_ID = "";  //编码核对结果
	/**
	 * Set once in init from the profiled status and copied into udf_05 of every record saved here.
	 */
	private String UDF_05 = "";   //外维标签打标
	/**
	 * Set only by the photo helper's takeSuccess. cb_photo toggling and onClearUI empty it, so in
	 * photo mode each record needs its own new picture.
	 */
	private String photoPath = ""; // 照片路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The photo helper is created and restored from the bundle before super.onCreate.
		// takePhoto() uses the field directly, without the getter, so the field must already be
		// set by then.
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.TransferScan1, Common.loginUser.getUserName()));
		// Every record, duplicate check, delete and team entry in this screen is keyed by this
		// scan type.
		CurrentScanType = ScanType.TransferOutScan;

		onInitEventEndListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result is passed to the photo helper, whose listener then stores the captured
		// path in photoPath.
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		takePhoto = null;
	}

	/**
	 * Reloads the team rows for the current section and site through the base overload, then gives
	 * teamDBModles to the adapter. It runs after section and site edits and after each bind
	 * result, so the visible list follows the fields.
	 */
	public void getTeamList() {
		String selectionNum = etSectionNumber.getText().toString().trim();
		String etSiteID = etSiteNum.getText().toString().trim();
		getTeamList(selectionNum, etSiteID);
		teamNewAdapter.setModleList(teamDBModles);
	}

	@Override
	public void init() {
		super.init();

		onInitTitlesListView();

		ListenerTool.focusNoVoice(context, etSectionNumber);

		// These are parallel arrays: addTeam reads both at the spinner position, so the two
		// resources must have the same length and order. Position 0 counts as no work type
		// everywhere in this screen.
		worktypeNewCode = getResources()
				.getStringArray(R.array.worktype2_Code);
		worktypeNewName = getResources().getStringArray(R.array.worktype2);

		ArrayAdapter<String> adapterWorktype = new ArrayAdapter<>(context,
				android.R.layout.simple_spinner_item, worktypeNewName);
		adapterWorktype
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spWorktype.setAdapter(adapterWorktype);

		SiteIDLockTextWatcher siteIDWatcher = new SiteIDLockTextWatcher();
		this.siteIDWatcher = siteIDWatcher;
		etSiteNum.addTextChangedListener(siteIDWatcher);

		// Any edit of the bill field clears scanBatchNew and expYD. Values worked out from a
		// scanned code only last if they are set after the bill text is written, and clearing the
		// field after a save resets them for the next scan.
		etBillNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 清空扫描批次数据、号段
				scanBatchNew = "";
				expYD = "";
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Each keystroke clears the area name. After the text changes, the team list is reloaded,
		// and the area is looked up only when the code is two characters long.
		etSectionNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tvAreaName.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String newSelectionNumber = etSectionNumber.getText()
						.toString().trim();
				getTeamList();
				// Example: typing "1" and then "12" reloads the team list twice, but calls
				// selection() only for "12".
				if (newSelectionNumber.length() == 2) {
					//获取片区名称
					selection(newSelectionNumber);
				}
			}
		});
		//发车凭证
		etcarVoucher.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				tvLoadWeight.setText("");
				etCarNum.setText("");
				String carVoucher = etcarVoucher.getText().toString().trim();
				// 格式不符合，不向下执行
				if (!RegexTool.IsValidDeptCertNew1(etcarVoucher.getText().toString().trim())) {
					return;
				}
				// 获取下一站
				String etSiteID = etSiteNum.getText().toString().trim();
				//查缓存数据，是否有车牌号
				ScanDataDbModel model = scanDataBLL.getDataBySite(186, etSiteID, carVoucher);
				if (model != null) {
					// The box is checked before the text is set. In voucher mode the cb_carNum
					// branch leaves the text alone, so the truck number written next stays.
					cbCarNum.setChecked(true);
					etCarNum.setText(model.getTruckNo());

				} else {
					//调取软件接口，获取
					checkLicense(carVoucher);
				}
			}
		});


		// The name is cleared on each keystroke and filled from the local profile table once the
		// text is a valid user number. addTeam copies tvUserName into the team entry, so the name
		// stays empty for a user the table does not know.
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
					UserProfileDbModel userProfileDbModel = usersProfile.getNameById(userNum);
					if (userProfileDbModel != null) {
						tvUserName.setText(userProfileDbModel.getUserName());
					}
				}
			}
		});

		// The team panel is shown only when a real work type (position above 0) is chosen and
		// section tracking is on. This matches the cb_checkSection branch of onCheckedChanged.
		spWorktype
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
											   int arg2, long arg3) {
						if (arg2 == 0) {
							llTeam.setVisibility(View.GONE);
						} else if (cbCheckSection.isChecked()) {
							llTeam.setVisibility(View.VISIBLE);
						} else {
							llTeam.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// Returning false lets the list handle the touch itself. On ACTION_DOWN the enclosing
		// ScrollView is told not to steal the gesture, so the nested list can scroll.
		tlv.lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int action = motionEvent.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// 按住 listview 时，让 scrollview 不要拦截触摸事件
						scroll.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_CANCEL:
						// 触摸取消时，让 scrollview 重新拦截触摸事件
						scroll.requestDisallowInterceptTouchEvent(false);
						break;
					default:
						break;
				}

				return false;
			}
		});

		lvTeam.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int action = motionEvent.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// 按住 listview 时，让 scrollview 不要拦截触摸事件
						scroll.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_CANCEL:
						// 触摸取消时，让 scrollview 重新拦截触摸事件
						scroll.requestDisallowInterceptTouchEvent(false);
						break;
					default:
						break;
				}

				return false;
			}
		});

		scroll.smoothScrollBy(0, 0);

		// All five boxes share onCheckedChanged, which tells them apart by view id.
		cbCheckSection.setOnCheckedChangeListener(this);
		cbcarVoucher.setOnCheckedChangeListener(this);
		cbMisclassCheck.setOnCheckedChangeListener(this);
		cbCarNum.setOnCheckedChangeListener(this);
		cbPhoto.setOnCheckedChangeListener(this);

		interceptBll = new InterceptBll();
		interceptNewBll = new InterceptNewBll();
		tipsBill = new TipsBill();
		fourPoneBll = new InterceptFourPoneBll();
		teamTable = new TmsTeamTable();
		areaCodeTable = new TmsAreaCodeTable();
		// teamNewAdapter and upTeam must exist before getTeamList at the end of init, which pushes
		// rows into the adapter.
		teamNewAdapter = new TeamNewAdapter(teamDBModles, context);
		lvTeam.setAdapter(teamNewAdapter);
		teamNewAdapter.setUnBind(this);
		usersProfile = new TmsUsersProfile();
		markTable = new TmsBillMarkTable();
		markParamModel = new ParamModle();
		upTeam = new ArrayList<TeamDBModle>();

		getTeamList();
		//判断是否绑定外维
		if (AppHelper.getProfiledStatus() == 0) {
			UDF_05 = "Y1";
			tvProfiled.setVisibility(View.VISIBLE);
		} else {
			tvProfiled.setVisibility(View.GONE);
			UDF_05 = "";
		}
	}

	/**
	 * Two columns: the bill column has a fixed width of 150 and weight 0, and the next-site column
	 * takes the rest with weight 1. Rows are added as CommonBindColumn(hawb, nextSiteID) in this
	 * order, and onDeleteData reads index 0 as the bill.
	 */
	private void onInitTitlesListView() {
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		titles.add(new TitlesListView.Title("运单/环保袋号", 150, 0));
		titles.add(new TitlesListView.Title(getString(R.string.TransferScan_Next_), 0, 1f));
		tlv.setTitles(titles);
	}

	/**
	 * onEventRunEnd has a branch for each of these five codes; the listeners are registered in
	 * onCreate.
	 */
	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_MissclassCheck, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_Weightsync, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
	}

	/**
	 * Shows the area name if the local table knows the code, then compares the code with
	 * oldSelectionNumber. An accepted change is remembered and sent as an unbind of type 4, whose
	 * Http_TeamBind result opens the bind dialog. A declined change writes the old code back,
	 * which runs the section watcher again.
	 */
	private void selection(String selection) {
		AreaCodeData areaCodeData = areaCodeTable.getData(selection);
		if (areaCodeData != null) {
			tvAreaName.setText("" + areaCodeData.getArea_name());
		}

		selectionNumChange(selection, oldSelectionNumber,
				new SelectinNumResult() {
					@Override
					public void changeNum() {
						oldSelectionNumber = selection;
						sendTeamUnbindData(selection, "", 4);
					}

					@Override
					public void noChangeNum() {
						etSectionNumber.setText(oldSelectionNumber);
					}
				});
	}

	//获取车牌号
	public void checkLicense(String id) {
		// Parameter type 7; the answer is handled in the paramType == 7 branch of onEventRunEnd,
		// which fills the truck number.
		ParamModle paramModel = new ParamModle(id, "", "", 7);
		pushEventWithProgess(YunDaEventCode.Http_CheckParam,
				R.string.checking, paramModel);
	}

	/** 校验标签 */
	public void checkMarkNum() {
		// The display is reset to zeros before the request, so stale counts are never left
		// showing. The request goes out only when tvSiteName is non-empty, which happens only
		// after the site watcher has resolved the site.
		tvMarkNum.setText(getString(R.string.markNum, "0", "0","0"));
		String siteId = etSiteNum.getText().toString().trim();
		if (!TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {
			ParamModle paramModel = new ParamModle(siteId, "", "", 12);
			pushEventWithProgess(YunDaEventCode.Http_CheckParam,
					R.string.checking, paramModel);
		} else {
			AndroidCommonUtil.showMessageVoice("请输入有效的站点",context,false);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// The progress dialog is closed for every event, successful or not. The branches below run
		// only on success, and super.onEventRunEnd always runs last.
		dismissCommonProgressDialog();
		if (event.isSuccess()) {
			int eventCode = event.getEventCode();
			if (eventCode == YunDaEventCode.Http_MissclassCheck) { // 新增编码核对返回结果
				try {
					BaseResponseModel resultResponse = (BaseResponseModel) event
							.getReturnParamAtIndex(0);
					if (resultResponse != null
							&& resultResponse.getSt().equals("ok")) {
						// The code is the first cell of the first row of vWclist. A null response,
						// a status other than "ok", or any exception (for example an empty list)
						// becomes "4". misclassCheckCode treats "4" as a timeout but still goes on
						// to billMark.
						misclassCheckCode(resultResponse.getvWclist().get(0).get(0));
					} else {
						misclassCheckCode("4");
					}
				} catch (Exception e) {
					misclassCheckCode("4");
				}
			} else if (eventCode == YunDaEventCode.Http_Ljjssjy2) { // 查询快递拦截效验
				CjtResponseModle resultResponse = (CjtResponseModle) event.getReturnParamAtIndex(0);
				if (resultResponse != null && resultResponse.getSt().equals("ok")) {
					String result = resultResponse.getResult();
					// Result "0" goes to getCJTresultSuccess: an intercepted bill is saved with
					// its message type, and any other bill goes on to the misclassification check.
					// Result "1" shows the detail first and then continues, other results continue
					// silently, and a failed reply plays the timeout message. Every path ends in
					// either onSaveScanData or missclassCheck.
					if (result.equals("0")) {
						getCJTresultSuccess(resultResponse, new InterceptResult() {
							@Override
							public void isInterceptResult(String type) {
								Msg_Type = type;
								onSaveScanData();
							}

							@Override
							public void noInterceptResult(String notOut_hawb) {
								missclassCheck(etBillNum.getText().toString()
										.trim(), etSiteNum.getText().toString()
										.trim());
							}
						});
					} else if (result.equals("1")) {
						AndroidCommonUtil.showMessage(getErrDetial(resultResponse.getDetail() + ""), context);
						missclassCheck(etBillNum.getText().toString().trim(),
								etSiteNum.getText().toString().trim());
					} else {
						missclassCheck(etBillNum.getText().toString().trim(),
								etSiteNum.getText().toString().trim());
					}
				} else {
					AndroidCommonUtil.showMessageVoice(
							R.string.checkCJTOuttime, context);
					missclassCheck(etBillNum.getText().toString().trim(),
							etSiteNum.getText().toString().trim());
				}
			} else if (eventCode == YunDaEventCode.Http_TeamBind) { // 绑定操作，刷新列表
				// Index 1 holds the bind result and index 2 the request type. Type 3 moves the
				// work type to position 1 and type 4 reopens the bind dialog for the current
				// section. Result 1 is announced as an unbind and 0 as a bind.
				int teamBindResult = (Integer) event.getReturnParamAtIndex(1);
				int type = (Integer) event.getReturnParamAtIndex(2);
				getTeamList();
				if (type == 3) {
					spWorktype.setSelection(1);
				} else if (type == 4) {
					String selectionNum = etSectionNumber.getText().toString().trim();
					teamBindDialog(selectionNum, "");
				}

				if (teamBindResult == 1) {
					AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
				} else if (teamBindResult == 0) {
					AndroidCommonUtil.showMessageVoice("绑定成功", context, true);
				}
			} else if (eventCode == YunDaEventCode.Http_Weightsync) {
				ResultResponse resultResponse = (ResultResponse) event.getReturnParamAtIndex(0);
				if (resultResponse != null && resultResponse.getCode() == 0) {
					// Only a reply with code 0 sets the weight, formatted by Tool.format2Scale.
					// Any other reply leaves the field as getLoadWeight cleared it.
					tvLoadWeight.setText(Tool.format2Scale(resultResponse.getData()));
				}
			} else if (eventCode == YunDaEventCode.Http_CheckParam) {
				int paramType = (Integer) event.getReturnParamAtIndex(1);
				// 车牌号
				if (paramType == 7) {
					ResultResponse resultResponse = (ResultResponse) event.getReturnParamAtIndex(0);
					if (resultResponse != null && resultResponse.getCode() == 0) {
						// getData返回的是车牌号
						if (TextUtils.isEmpty(resultResponse.getData()) ){
							AndroidCommonUtil.showMessageVoice("车牌号为空", context, false);
						} else {
							cbCarNum.setChecked(true);
							// 保存车牌号
							etCarNum.setText(resultResponse.getData() + "");
						}
					} else {
						AndroidCommonUtil.showMessageVoice(resultResponse == null ? "获取车牌超时" :
								resultResponse.getMsg() + "", context, false);
					}
				} else if (paramType == 9) {
					// For types 9 and 11 the record is always saved after the tips are shown. For
					// type 14 it is saved only when isPkgPresaleTips returns true.
					isBillMarkTips(event, CurrentScanType + "");
					onSaveScanData();
				} else if (paramType == 11) {
					isPkgMarkTips(event);
					onSaveScanData();
				} else if (paramType == 14) {
					if (isPkgPresaleTips(event, CurrentScanType + "", etBillNum.getText().toString().trim())) {
						onSaveScanData();
					}
				} else if (paramType == 12) {
					SiteTotalResponse resultResponse = (SiteTotalResponse) event
							.getReturnParamAtIndex(0);
					// The three counts come from the first data row. A null or empty list, or a
					// parse exception, leaves the zeros that checkMarkNum wrote.
					if (resultResponse != null && resultResponse.getCode() == 0) {
						if (resultResponse.getData() != null
								&& resultResponse.getData().size() > 0) {
							try {
								SiteTotalResponse.ResponseData res = resultResponse.getData().get(0);
								String shouldNum = res.getShould_num();
								String inNum = res.getIn_num();
								String notOutNum = res.getNot_out_num();
								tvMarkNum.setText(getString(R.string.markNum, shouldNum, inNum, notOutNum));
							} catch (Exception e) {
							}
						}
					} else {
						AndroidCommonUtil.showMessageVoice(resultResponse == null ? "超时"
								: resultResponse.getMsg() + "", context, false);
					}
				} else if (paramType == 18) {
					final UserBindStateResponse resultResponse = (UserBindStateResponse) event.getReturnParamAtIndex(0);
					userBindTips(resultResponse);
				}
			}
		}
		super.onEventRunEnd(event);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.cb_checkSection:
				// Turning tracking on enables and focuses the section field. The team panel
				// appears only when a work type other than position 0 is selected.
				if (isChecked) {
					etSectionNumber.setEnabled(true);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
					// 获取焦点
					ListenerTool.focusNoVoice(this, etSectionNumber);
					if (spWorktype.getSelectedItemPosition() != 0)
						llTeam.setVisibility(View.VISIBLE);
				} else {
					etSectionNumber.setEnabled(false);
					etSectionNumber.setFocusableInTouchMode(false);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					// Clearing the text runs the section watcher, which reloads the team list. The
					// unbind of type 0 with empty section and site is sent after the panel is
					// hidden.
					etSectionNumber.setText("");
					oldSelectionNumber = "";
					llTeam.setVisibility(View.GONE);
					// 将光标移至站点编码
					ListenerTool.focusNoVoice(this, etSiteNum);
					sendTeamUnbindData("", "", 0);
				}
				break;
			case R.id.cb_carVoucher:
				// In voucher mode the truck number comes from the voucher lookup, so the car field
				// is locked. Leaving voucher mode unlocks the car field again only when the car
				// box is checked.
				if (isChecked) {
					etCarNum.setEnabled(false);
					etCarNum.setFocusableInTouchMode(false);
					etCarNum.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					etcarVoucher.setEnabled(true);
					ListenerTool.focusNoVoice(this, etcarVoucher);
					etcarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
				} else {
					if (cbCarNum.isChecked()) {
						etCarNum.setEnabled(true);
						etCarNum.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
					}
					etcarVoucher.setEnabled(false);
					etcarVoucher.setFocusableInTouchMode(false);
					etcarVoucher.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					// 将光标移至运单
					ListenerTool.focusNoVoice(this, etBillNum);
				}
				// Both fields are cleared on either toggle. Clearing the voucher also runs its
				// watcher, which clears the load weight.
				etCarNum.setText("");
				etcarVoucher.setText("");
				break;
			case R.id.cb_misclassCheck:
				// No UI change here; missclassCheck reads this box each time a bill goes through.
				break;
			case R.id.cb_carNum:
				if (isChecked) {
					// The car field can be typed into only outside voucher mode. In voucher mode,
					// checking this box only marks that the looked-up truck number is saved.
					if (!cbcarVoucher.isChecked()) {
						etCarNum.setEnabled(true);
						// 获取焦点
						ListenerTool.focusNoVoice(this, etCarNum);
						etCarNum.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
						etCarNum.setText("");
					}
				} else {
					etCarNum.setEnabled(false);
					etCarNum.setFocusableInTouchMode(false);
					etCarNum.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					// 将光标移至运单
					ListenerTool.focusNoVoice(this, etBillNum);
					etCarNum.setText("");
				}
				break;
			case R.id.cb_photo:
				// Toggling throws away any earlier photo, and the capture button is enabled only
				// while photo mode is on.
				photoPath = "";
				btnTakePhoto.setEnabled(isChecked);
				break;
		}

	}

	@OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack, R.id.btnLoadOver,
			R.id.btnMarkNumSync, R.id.btnUserAdd, R.id.btnloadWeight, R.id.btnTakePhoto})
	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the injected fields.
		if (v == btnAdd) {
			checkAllAndSave();
		} else if (v == btnDelete) {
			onDeleteData();
		} else if (v == btnloadWeight) {
			getLoadWeight();
		} else if (v == btnTakePhoto) {
			takePhoto();
		} else if (v == btnLoadOver) {
			CommonDialog.getDefault(context, "装车结束", "继续装车", "确认是否继续装车?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// 清除该下一站的装车记录
						scanDataBLL.deleteByNextsite(186, etSiteNum.getText().toString().trim());
						etCarNum.setText("");
						etcarVoucher.setText("");
						AndroidCommonUtil.showMessageVoice("装车结束", context, true);
					}
				}
			});
		} else if (v == btnUserAdd) {
			addTeam();
		} else if (v == btnMarkNumSync) {
			checkMarkNum();
		} else if (v == btnBack) {
			backPressDialog();
		}
	}


	public void addTeam() {

		String selectionNum = etSectionNumber.getText().toString().trim();
		String userNum = etUser.getText().toString().trim();
		String siteId = etSiteNum.getText().toString().trim();

		// The site is checked before the other checks and clears the site field when it fails,
		// even if an earlier condition in the chain below is the one reported. Only the first
		// failing check's message is shown.
		ValidationResult siteCode = onCheckSite(siteId);

		if (!RegexTool.isSectionNum(selectionNum)) {
			AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
		} else if (!RegexTool.isUserNum(userNum)) {
			AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
		} else if (spWorktype.getSelectedItemPosition() == 0) {
			AndroidCommonUtil.showMessageVoice("请选择工种类型", context, false);
		} else if (!siteCode.isSuccess) {
			AndroidCommonUtil.showMessageVoice(siteCode.errorText, context, false);
		} else if (teamTable.isExit(
				CurrentScanType, selectionNum, siteId, userNum, 0)) {
			AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
		} else {
			// Builds one entry. The job code and job name are read from the parallel arrays at the
			// same spinner position, and the name comes from tvUserName.
			TeamDBModle newTime = new TeamDBModle();
			newTime.setScanType(CurrentScanType);
			newTime.setTeamType(Common.loginUser.getGroupID());
			newTime.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);
			newTime.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);
			newTime.setUnloadPlace("");
			newTime.setUserNumber(userNum);
			newTime.setName(tvUserName.getText().toString().trim());
			newTime.setNextStation(siteId);
			newTime.setStationName(tvSiteName.getText().toString().trim());
			newTime.setSelectionNum(selectionNum);
			newTime.setBagPkg("");
			newTime.setBindTime(DateUtil.getDateTime(new Date()));

			// upTeam is reused as a list holding one entry; the bind result comes back through
			// Http_TeamBind, which refreshes the list.
			upTeam.clear();
			upTeam.add(newTime);
			sendTeamListBindData(upTeam, 0, 2);

			etUser.setText("");
		}

	}

	@Override
	public void onScanned(String message) {
		// Routing order: a section code while tracking is on, then a user number while the user
		// field has focus, then a known site, a voucher in voucher mode, a bag or waybill, a
		// 20-character KY code, and otherwise an error sound.
		if (cbCheckSection.isChecked() && RegexTool.isSectionNum(message)) {
			etSectionNumber.setText(message);
			if (message.length() == 1) {
				//获取片区名称
				selection(message);
			}
		} else if (etUser.isFocused() && RegexTool.isUserNum(message)) {
			etUser.setText(message);
			addTeam();
		} else {
			ValidationResult result = null;
			// Only a valid site returns early. A code that matches the site pattern but fails
			// onCheckSite (which also clears the site field) goes on to the other patterns, and
			// its error text is shown only if none of them match.
			if (RegexTool.IsValidSiteID(message)) {
				result = onCheckSite(message);
				if (result.isSuccess) {
					Tool.setVibrate(context);
					etSiteNum.setText(message);
					return;
				}
			}
			if (cbcarVoucher.isChecked() && RegexTool.IsValidDeptCertNew1(message)) {
				etcarVoucher.setText(message);
				ListenerTool.focusVoice(context, etSiteNum, true);
			} else if (RegexTool.isEcobagNumber1(message) || RegexTool.IsValidWaybill(message)) {
				// initExpYDandBatch gets the raw scan before checkAllAndSave reads the bill field.
				initExpYDandBatch(etBillNum, message);
				checkAllAndSave();
			} else if (RegexTool.IsKYbill(message) && message.length() == 20) {
				// Example: a 20-character KY code keeps its first 15 characters, which are checked
				// and saved as the bill.
				etBillNum.setText(message.substring(0, 15));
				checkAllAndSave();
			} else {
				if (result != null && !TextUtils.isEmpty(result.errorText))
					AndroidCommonUtil.showMessage(result.errorText, context);
				errorSoundValid();
			}
		}
	}

	@Override
	public void onDeleteData() {
		int choicePostion = -1;
		choicePostion = tlv.getChoicePostion();
		// A selection must exist and lie within the list; -1 means nothing is selected.
		if (choicePostion == -1 || choicePostion >= tlv.getCount()) {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill,
					context);
			return;
		}
		final CommonBindColumn cs = (CommonBindColumn) tlv
				.getItemAtPosition(choicePostion);
		final String hawb = cs.getAtIndex(0);
		final int position = choicePostion;
		CommonDialog.getDefault(context,
				R.string.is_delete_this_item,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// A bag number uses the bag lookup and bag delete, and any other
							// number uses the bill ones. Before the delete, when team tracking is
							// active, syncTeamData gets the stored site and section with flag 1.
							if (!RegexTool.isEcobagNumber1(hawb)) {
								List<ScanDataDbModel> nextSiteData = scanDataBLL.getScannedData2(CurrentScanType, hawb);
								// 查当前片区人员是否已删除，若没有删则数据为空
								if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0
										&& nextSiteData != null && nextSiteData.size() > 0) {
									syncTeamData(nextSiteData.get(0).getNextSiteID(), nextSiteData.get(0).getUdf_04(), 1);
								}
								scanDataBLL.delete(CurrentScanType, hawb);
								if (position != -1)
									tlv.remove(position);
								tvCount.setText(String.valueOf(--scanCount));
							} else if (RegexTool.isEcobagNumber1(hawb)) {
								List<ScanDataDbModel> nextSiteData = scanDataBLL.getScannedData3(CurrentScanType, hawb);
								// 查当前片区人员是否已删除，若没有删则数据为空
								if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0
										&& nextSiteData != null && nextSiteData.size() > 0) {
									syncTeamData(nextSiteData.get(0).getNextSiteID(), nextSiteData.get(0).getUdf_04(), 1);
								}
								scanDataBLL.deleteEcobagInsdoc(CurrentScanType, hawb);
								if (position != -1)
									tlv.remove(position);
								tvCount.setText(String.valueOf(--scanCount));
							} else {
								AndroidCommonUtil
										.showMessage(
												R.string.database_deleted_failed,
												context);
							}
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							dialog.dismiss();
						}
					}
				});
	}

	private void checkAllAndSave() {
		// Any open intercept dialog is closed first. A missing group id stops the save and moves
		// focus back to the bill field.
		cjtDialogdismiss();
		if (isGroupidNull()) {
			ListenerTool.focusVoice(this, etBillNum, false);
			return;
		}
		String hawb = etBillNum.getText().toString().trim();
		if (checkAll()) {
			// Bags and KY bills are saved right after the duplicate check, without intercept or
			// misclassification checks. CMT_ID and Msg_Type are cleared so a previous bill's
			// values are not saved with them.
			if (RegexTool.isEcobagNumber1(hawb)) {
				if (this.scanDataBLL.isEcobagScanned1(CurrentScanType, hawb)) {
					onCheckBillIsScanned1(hawb);
					return;
				}
				CMT_ID = "";
				Msg_Type = "";
				onSaveScanData();
			}
			else if (RegexTool.IsKYbill(hawb)) {
				if (this.scanDataBLL.isScanned(CurrentScanType, hawb)) {
					onCheckBillIsScanned(hawb);
					return;
				}
				CMT_ID = "";
				Msg_Type = "";
				onSaveScanData();
			} else {
				// Other waybills must also pass onCheckBillNumNew and the duplicate check before
				// the intercept chain starts.
				if (!onCheckBillNumNew(hawb)) {
					return;
				}
				if (this.scanDataBLL.isScanned(CurrentScanType, hawb)) {
					onCheckBillIsScanned(hawb);
					return;
				}
				interceptBillNum(hawb);
			}
		}
	}

	//获取装车重量
	public void getLoadWeight() {
		// The voucher must match the voucher pattern. The weight field is cleared before the
		// request, and the Http_Weightsync branch fills it on success.
		String carVoucher = etcarVoucher.getText().toString().trim();
		if (!RegexTool.IsValidDeptCertNew1(carVoucher)) {
			AndroidCommonUtil.showMessageVoice("请输入有效的发车凭证！", context, false);
		} else {
			tvLoadWeight.setText("");
			pushEventWithProgess(YunDaEventCode.Http_Weightsync, R.string.loading, carVoucher);
		}
	}

	private void onCheckBillIsScanned(final String billNum) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context,
				R.string.Tips_Barcode_Is_Scanned,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
						// Positive syncs the team with flag 1 and then deletes the bill; negative
						// clears the bill field for a new scan.
						if (whichButton == -1) {
							List<ScanDataDbModel> nextSiteData = scanDataBLL.getScannedData2(CurrentScanType, billNum);
							// 查当前片区人员是否已删除，若没有删则数据为空
							if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0
									&& nextSiteData != null && nextSiteData.size() > 0) {
								syncTeamData(nextSiteData.get(0).getNextSiteID(), nextSiteData.get(0).getUdf_04(), 1);
							}
							if ( scanDataBLL.delete(CurrentScanType,
									billNum)) {
								// The count drops only when the row is still in the list.
								// onSaveScanData drops rows past autoUploadNumber, so an older
								// duplicate may be in the database but no longer on screen.
								if (tlv.remove(billNum, 0) != -1) {
									tvCount.setText(""
											+ --scanCount);
								}
								AndroidCommonUtil.showMessage("删除成功",
										context);
							} else {
								AndroidCommonUtil
										.showMessage("删除失败", context);
							}
						} else if (whichButton == -2) {
							etBillNum.setText("");
							etBillNum.requestFocus();
						}
					}
				});
	}

	/**
	 * Same flow as onCheckBillIsScanned for bag numbers, using the bag lookup and bag delete.
	 */
	private void onCheckBillIsScanned1(final String billNum) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context,
						"该环保袋号已经存在,是否删除?",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (whichButton == -1) {
							List<ScanDataDbModel> nextSiteData = scanDataBLL.getScannedData3(CurrentScanType, billNum);
							// 查当前片区人员是否已删除，若没有删则数据为空
							if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0
									&& nextSiteData != null && nextSiteData.size() > 0) {
								syncTeamData(nextSiteData.get(0).getNextSiteID(), nextSiteData.get(0).getUdf_04(), 1);
							}
							if (scanDataBLL.deleteEcobagInsdoc(CurrentScanType,
									billNum)) {
								if (tlv.remove(billNum, 0) != -1) {
									tvCount.setText(""
											+ --scanCount);
								}
								AndroidCommonUtil.showMessage("删除成功",
										context);
							} else {
								AndroidCommonUtil
										.showMessage("删除失败", context);
							}
						} else if (whichButton == -2) {
							etBillNum.setText("");
							etBillNum.requestFocus();
						}
					}
				});
	}

	private ValidationResult onCheckSectionNum(String selectionNum) {
		// Checked only while section tracking is on; a failure moves focus to the section field.
		if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(selectionNum)) {
			ListenerTool.focusNoVoice(context, etSectionNumber);
			return new ValidationResult(false, "请输入有效的片区编码！");
		}
		return new ValidationResult(true);
	}

	private ValidationResult onCheckcarVoucher(String carVoucher) {
		// Checked only in voucher mode; a failure moves focus to the voucher field.
		if (cbcarVoucher.isChecked() && !RegexTool.IsValidDeptCertNew1(carVoucher)) {
			ListenerTool.focusNoVoice(context, etcarVoucher);
			return new ValidationResult(false, "请输入有效的发车凭证");
		}
		return new ValidationResult(true);
	}

	/** 检查运单等信息 */
	private boolean checkAll() {
		// Shows the first failure with the validation sound; the result decides whether
		// checkAllAndSave goes on.
		String hawb = etBillNum.getText().toString().trim();
		ValidationResult result = onCheckBillNum(hawb);
		if (result.isSuccess) {
			return true;
		} else {
			AndroidCommonUtil.showMessage(result.errorText, context);
			errorSoundValid();
			return false;
		}
	}

	/** 检查站点 */
	private ValidationResult onCheckSite(String nextSiteID) {
		// An empty or unknown site clears the field and focuses it. A site equal to the login site
		// is rejected but its text is kept.
		if (TextUtils.isEmpty(nextSiteID)
				|| this.compListBLL.findCompanyById(nextSiteID) == null) {
			etSiteNum.setText("");
			ListenerTool.focusNoVoice(context, etSiteNum);
			return new ValidationResult(false, "请输入有效的下一站！");
		}

		// 不允许输入当前分拨中心
		if (nextSiteID.equals(Common.loginUser.getSiteID())) {
			return new ValidationResult(false, "不允许输入当前分拨中心");
		}

		return new ValidationResult(true);
	}

	/** 检查单据 */
	private ValidationResult onCheckBillNum(String hawb) {
		// The three sub-checks all run first, and each may move focus. Failures are then reported
		// in this order: section, voucher, site, car number, photo, bill format, bound team.
		ValidationResult result = onCheckSite(etSiteNum.getText().toString()
				.trim());
		ValidationResult resultSectionNum = onCheckSectionNum(etSectionNumber
				.getText().toString().trim());
		ValidationResult resultCarVoucher = onCheckcarVoucher(etcarVoucher.getText()
				.toString().trim());
		if (!resultSectionNum.isSuccess) {
			return resultSectionNum;
		}
		if (!resultCarVoucher.isSuccess) {
			return resultCarVoucher;
		}
		if (!result.isSuccess) {
			return result;
		} else if (cbCarNum.isChecked() && !RegexTool.isCarLicense(etCarNum.getText().toString().trim())) {

			ListenerTool.focusNoVoice(context, etCarNum);
			return new ValidationResult(false, "请输入有效的车辆码");
		} else if (cbPhoto.isChecked() && TextUtils.isEmpty(photoPath)) {

			return new ValidationResult(false, "请拍照");

		} else if (TextUtils.isEmpty(hawb) || !(RegexTool.IsValidWaybill(hawb)
				|| RegexTool.isEcobagNumber1(hawb) || RegexTool.IsKYbill(hawb))) {
			etBillNum.setText("");
			ListenerTool.focusNoVoice(context, etBillNum);
			return new ValidationResult(false, "请输入有效的运单号或者23开头环保袋号！");
		} else if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0
				&& teamDBModles.size() == 0) {
			ListenerTool.focusNoVoice(context, etUser);
			return new ValidationResult(false, "请绑定排班人员！");
		}

		return new ValidationResult(true);
	}

	public void interceptBillNum(final String billNum) {
		CMT_ID = "";
		Msg_Type = "";
		// Focus moves off the bill field while the intercept check runs; the two callbacks decide
		// between saving and the misclassification check.
		ListenerTool.focusNoVoice1(tvCount);
		interceptResult(billNum, new InterceptResult() {
			@Override
			public void isInterceptResult(String type) {
				Msg_Type = type;
				onSaveScanData();
			}

			@Override
			public void noInterceptResult(String notOut_hawb) {
				missclassCheck(billNum, etSiteNum.getText().toString().trim());
			}
		});
	}

	/**
	 * 编码核对，未勾选时直接进行标签校验
	 */
	private void missclassCheck(String billNum, String nextSiteID) {
		// With the box checked the bill and site go to the server and come back as
		// Http_MissclassCheck; otherwise billMark is called at once.
		if (cbMisclassCheck.isChecked())
			pushEventWithProgess(YunDaEventCode.Http_MissclassCheck,
					R.string.checking, billNum, nextSiteID);
		else {
			billMark(billNum);
		}
	}

	private void misclassCheckCode(String code) {
		// The bill is read from the field when the reply arrives, not when the request was sent.
		final String billNum = etBillNum.getText().toString().trim();
		CMT_ID = code;
		// Codes 1, 3, 5 and any unknown code go straight to billMark. Code 2 asks the user:
		// positive continues and anything else clears the bill. Code 4 shows the timeout message
		// and continues.
		switch (code) {
			case "1":
			case "3":
			case "5":
				billMark(billNum);
				break;
			case "2":
				errorSoundNoVibrage();
				CommonDialog.getDefault(context, R.string.Dialog_misclassCheck,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								if (whichButton == -1) {
									billMark(billNum);
								} else {
									etBillNum.setText("");
								}
							}
						});
				break;
			case "4":
				AndroidCommonUtil
						.showMessageVoice(R.string.checkOuttime, context, false);
				billMark(billNum);
				break;
			default:
				billMark(billNum);
				break;
		}

	}

	//调取相机
	private void takePhoto() {
		String dir = Files.transferoutPhotoFile;
		String fileName = "transferout_" + System.currentTimeMillis() + ".jpg";
		// mkdir creates only the last directory, so the parent of the photo folder must already
		// exist.
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
		Uri imageUri = Uri.fromFile(new File(dir, fileName));
		// Compression limits the image to 100 * 1024 = 102400 bytes and 1200 pixels. The result
		// comes back through onActivityResult to the listener in getTakePhoto.
		CompressConfig config = new CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(1200).create();
		takePhoto.onEnableCompress(config, true);
		takePhoto.onPickFromCapture(imageUri);
	}

	private TakePhoto takePhoto;

	public TakePhoto getTakePhoto() {
		// Created lazily. takeSuccess stores the path, while cancel and fail leave the previous
		// photoPath as it was.
		if (takePhoto == null) {
			takePhoto = new TakePhotoImpl(this, new TakePhoto.TakeResultListener() {
				@Override
				public void takeSuccess(String photoPath) {
					TransferOutScanActivity.this.photoPath = photoPath;
				}

				@Override
				public void takeCancel() {
				}

				@Override
				public void takeFail(String photoPath) {
				}
			});
		}
		return takePhoto;
	}

    
    
	//根据下一站的缓存记录填入发车凭证或车牌号
	public void setCar(){
		// Both fields are cleared first. When a cached entry exists for the site, voucher mode
		// fills only the voucher (whose watcher then looks up the truck number), and otherwise car
		// mode fills the truck number.
		String nextSiteID = etSiteNum.getText().toString().trim();
		etCarNum.setText("");
		etcarVoucher.setText("");
		if (scanDataBLL.isTransferSiteExit(186, nextSiteID, "")) {
			ScanDataDbModel dataModel = scanDataBLL.getDataBySite(186, nextSiteID);
			if (cbcarVoucher.isChecked() && dataModel != null){
				etcarVoucher.setText(dataModel.getReasonMemo());
				return;
			}
			if (cbCarNum.isChecked() && dataModel !=null){
				etCarNum.setText(dataModel.getTruckNo());
			}
		}
	}

	@Override
	public void onSaveScanData() {
		// 设置最多保存记录数
		int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		if (tlv.getCount() >= autoUploadNumber) {
			tlv.remove(tlv.getCount() - 1);
		}
		String hawb = etBillNum.getText().toString().trim();
		String nextSiteID = etSiteNum.getText().toString().trim();
		String selectnumber = "" + etSectionNumber.getText().toString().trim();
		String carvu = "" + etcarVoucher.getText().toString().trim();
		String car = etCarNum.getText().toString().trim();

		Date now = new Date();

		ScanDataDbModel data = new ScanDataDbModel();
		data.setScanType(CurrentScanType);
		data.setScanSite(Common.loginUser.getSiteID());
		data.setScanUser(Common.loginUser.getUserID());
		data.setScanTime(DateUtil.getDateTime(now));
		data.setProdType(expYD);
		data.setWORKGRP(Common.loginUser.getGroupID());
		data.setMessageType(Msg_Type);
		data.setNextSiteID(nextSiteID);

		// A bag number goes into subScanHawb and any other number into scanHawb.
		if (RegexTool.isEcobagNumber1(hawb)) {
			data.setSubScanHawb(hawb);
		} else {
			data.setScanHawb(hawb);
		}
		data.setScanBatch(scanBatchNew); // 设置扫描批次
		data.setUdf_04(selectnumber);
		data.setUdf_05(UDF_05);

		data.setReasonMemo(carvu);
		data.setReasonCode(CMT_ID);
		data.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));

		// The truck number is saved only in car mode. Photo fields are set only when photo mode is
		// on and a picture exists; status 0 marks the image for upload.
		if (cbCarNum.isChecked()) {
			data.setTruckNo(car);
		}
		if (cbPhoto.isChecked() && !TextUtils.isEmpty(photoPath)) {
			data.setSealsNo("CDH");
			data.setPhotoFullPath(photoPath);
			data.setImageUploadStatus(0);
		}

		// 数据库插入操作
		if (this.scanDataBLL.insert(data)) {
			//先查询有没有发车凭证的发车标记存在，若是不存在则插入数据
			if (!this.scanDataBLL.isTransferSiteExit(186, nextSiteID, carvu)) {
				ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
				scanDataDbModel.setScanType(ScanType.TransferOutStart);
				scanDataDbModel.setNextSiteID(nextSiteID);
				scanDataDbModel.setReasonMemo(carvu);
				scanDataDbModel.setTruckNo(car);
				scanDataDbModel.setUploadStatus(1);
				this.scanDataBLL.insert(scanDataDbModel);
			}

			// When a voucher is present and the code is not a KY bill, the same object is inserted
			// a second time as BranchLoad with WORKPOS "ZXZC" and a scan time three minutes later,
			// with the photo path cleared and the image status set to 1. Example: a scan at time T
			// gets a second record at T plus 3 minutes.
			if (!TextUtils.isEmpty(carvu) && !RegexTool.IsKYbill(hawb)) {
				Date after3Min = DateUtil.addMinute(now, 3);
				data.setScanType(ScanType.BranchLoad);
				data.setWORKPOS("ZXZC");  //自行装车
				data.setScanTime(DateUtil.getDateTime(after3Min));
				data.setPhotoFullPath("");
				data.setImageUploadStatus(1);
				this.scanDataBLL.insert(data);
            }
			// Team sync with flag 0 runs only after a successful insert, while section tracking
			// and a real work type are active.
			if (cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition() != 0) {
				syncTeamData(nextSiteID, selectnumber, 0);
			}

			playScanSound(hawb);

			Tool.setVibrate(context);

			tvCount.setText("" + ++scanCount);

			// Clearing the bill runs its watcher, which resets the batch and expYD for the next
			// scan.
			etBillNum.setText("");
			this.tlv.addRecord(new CommonBindColumn(hawb, nextSiteID));

			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
					R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		etBillNum.getEditableText().clear();
		etBillNum.requestFocus();
		// Clearing the path means photo mode asks for a new picture before the next save.
		photoPath = "";
	}

	@Override
	public void bindPosition(int position) {
		// Adapter callback: the row at this position is sent with 1 through the same upTeam list
		// that addTeam uses.
		upTeam.clear();
		upTeam.add(teamDBModles.get(position));
		sendTeamListBindData(upTeam, 1, 2);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter key-down acts on the focused field. Every Enter hides the keyboard, and the event
		// is still passed to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (etSectionNumber.isFocused()) {
				String selectionNum = etSectionNumber
						.getText().toString().trim();
				ValidationResult result = onCheckSectionNum(selectionNum);
				if (!result.isSuccess) {
					AndroidCommonUtil.showMessageVoice("请输入有效的片区编码！",
							this, false);
				}else {
					// A one-character section code is resolved here; longer codes were already
					// resolved by the watcher.
					if (selectionNum.length() == 1){
						selection(selectionNum);
					}
					// 获取焦点
					ListenerTool.focusVoice(context, etSiteNum, true);// 播放提示并获取焦点
				}

			} else if (etcarVoucher.isFocused()) {
				String carVuNum = etcarVoucher.getText().toString().trim();
				if (!RegexTool.IsValidDeptCertNew1(carVuNum)) {
					AndroidCommonUtil.showMessageVoice("请输入有效发车凭证!", this, false);
				}else {
					// 获取焦点
					ListenerTool.focusVoice(context, etBillNum, true);
				}
            } else if (etCarNum.isFocused()) {
            	// 获取焦点
				String carNum = etCarNum.getText().toString().trim();
				if (!RegexTool.isCarLicense(carNum)){
					AndroidCommonUtil.showMessageVoice("请输入有效车辆码" , this, false);
				}else {
					ListenerTool.focusVoice(context, etBillNum, true);// 播放提示并获取焦点
				}
			} else if (etSiteNum.isFocused()) {
				ValidationResult result = onCheckSite(etSiteNum.getText()
						.toString().trim());
				if (result.isSuccess) {
					// Running the watcher again on the same site takes its refresh branch, which
					// reloads car data, sound, name and mark counts.
					siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
				} else {
					etSiteNum.setText("");
					AndroidCommonUtil.showMessage(result.errorText, context);
					errorSoundValid();
				}
			} else if (etBillNum.isFocused()) {
				// Goes through onClick to checkAllAndSave, just like a scanned bill.
				btnAdd.performClick();
			} else if (etUser.isFocused()) {
				btnUserAdd.performClick();
			}
			InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
			} else {
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Locks the next site: it acts only once the text is 6 characters long, and it holds the last
	 * accepted id and name so a different site must be confirmed.
	 */
	class SiteIDLockTextWatcher extends SimpleTextWatcher {
		private String old_SiteID = "";
		private String old_SiteName = "";
		/**
		 * This is a separate lookup instance from the activity's compListBLL; both look up sites
		 * by id.
		 */
		private CompListBLL compListBLL = new CompListBLL();

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit blanks the site name. checkMarkNum checks that name, so counts cannot be
			// requested until a site is resolved again.
			tvSiteName.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {
			String newSiteID = etSiteNum.getText().toString().trim();
			if (newSiteID.length() == 6) {
				// The login site is rejected with a dialog and its text is selected for
				// overwriting. old_SiteID is left as it was.
				if (newSiteID.equals(Common.loginUser.getSiteID())) {
					etSiteNum.requestFocus();
					etSiteNum.selectAll();
					ListenerTool.focusVoice(context, etSiteNum, false);
					CommonDialog.getDefaultOneButtonDismiss(context,
							R.string.scan_message_same_siteid);
				} else if (old_SiteID.equals("")) {
					// 站点是否为空，为空代表第一次锁定站点
					onSiteIDLocked(newSiteID);
				} else {
					if (!old_SiteID.equals(newSiteID)) {
						onSiteIDChanged(newSiteID);
					} else {
						setCar();
						playScanSound();
						tvSiteName.setText(old_SiteName);
						checkMarkNum();
						// 获取焦点
						ListenerTool.focusNoVoice(context, etBillNum);// 扫描的时候，获取焦点
					}
				}
				// Runs for any 6-character value, including a rejected or unknown site.
				getTeamList();
			}
		}

		private void onSiteIDLocked(String siteID) {
			// 获取站点名称
			CompyDBModel model = compListBLL.findCompanyById(siteID);
			// An unknown site leaves old_SiteID empty, so the next valid entry still counts as the
			// first lock. For a known site, the mark count is requested after the lock dialog is
			// acknowledged.
			if (model != null) {
				old_SiteID = siteID;
				old_SiteName = model.getSiteName();
				tvSiteName.setText(model.getSiteName());
				tvSiteName.invalidate();
				setCar();
				// 获取焦点
				ListenerTool.focusVoice(context, etBillNum, true);// 扫描的时候，获取焦点
				CommonDialog.getDefaultOneButton(context,
						R.string.scan_message_locked,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								checkMarkNum();
							}
						});
			} else {
				errorSoundNoVibrage();
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusNoVoice(context, etSiteNum);// 获取焦点
			}
		}

		private void onSiteIDChanged(final String siteID) {
			errorSoundNoVibrage();
			final CompyDBModel entity = compListBLL.findCompanyById(siteID);
			if (entity == null) {
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				// 获取焦点
				ListenerTool.focusNoVoice(context, etSiteNum);// 获取焦点
			} else {
				CommonDialog.getDefault(context,
						R.string.scan_message_changed, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								// Positive adopts the new site and refreshes car and mark data.
								// Negative writes the old id back, which runs afterTextChanged
								// again; that id equals old_SiteID, so the refresh branch runs.
								if (whichButton == -1) {
									old_SiteID = siteID;
									old_SiteName = entity.getSiteName();
									tvSiteName.setText(entity.getSiteName());
									setCar();
									ListenerTool.focusNoVoice(context, etBillNum);
									checkMarkNum();
								} else if (whichButton == -2) {
									etSiteNum.setText(old_SiteID);
									tvSiteName.setText(old_SiteName);
									ListenerTool.focusNoVoice(context, etBillNum);
									dialog.dismiss();
								}
							}
						}).show();
			}
		}
	}

	/**
	 * Starts this screen from any Context with a plain explicit intent.
	 */
	public static void launch(Context from) {
		from.startActivity(new Intent(from,
				TransferOutScanActivity.class));
	}
}
