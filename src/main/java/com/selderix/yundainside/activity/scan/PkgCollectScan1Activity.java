/*
 * Runs the package-collection scan screen, where an operator puts waybills into a big package
 * bound for a next station and stores one local record per waybill. Fields are filled by scanning
 * (onScanned) or by typing and pressing Enter (dispatchKeyEvent), and text watchers react to each
 * field by looking up names, checking stations or asking the server about the package label. A
 * waybill goes from add() through local checks to vary(), interceptBillNum(), onlineCheck() and
 * billMark(); interception and server replies come back through callbacks and onEventRunEnd, and
 * onSaveScanData() writes the record. The fields currentBigPack, packBatch, lockStatid, islock,
 * isLockPkgSite, oldStationStr, barStatid, Msg_Type, CMT_ID and UDF_02 carry state between these
 * steps, so the order in which they are set and cleared matters. When sorting is enabled, staff
 * are bound to the sorting area code through addTeam() and unbound through bindPosition(), and the
 * results come back as Http_TeamBind events.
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
import com.selderix.yundainside.model.PkgCheckResponse;
import com.selderix.yundainside.model.ResultResponse;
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
import com.selderix.yundainside.util.InputMethodManagerTool;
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

/**
 * The activity handles button clicks, checkbox changes and unbind requests from the team list
 * adapter itself; xUtils injects the layout and the annotated views.
 */
@ContentView(R.layout.activity_concentratescan)
public class PkgCollectScan1Activity extends BaseScanActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, TeamNewAdapter.UnBind {

	@ViewInject(R.id.tvSiteName)
	private TextView tvSiteName;

	@ViewInject(R.id.tvCount)
	private TextView tvCount;

	@ViewInject(R.id.sp_goodsType)
	private Spinner spGoodsType;

	@ViewInject(R.id.etSiteNum)
	private EditText etSiteNum;

	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@ViewInject(R.id.btnDelete)
	private Button btnDelete;

	@ViewInject(R.id.btnAdd)
	private Button btnAdd;

	@ViewInject(R.id.etBillNum)
	private EditText etBillNum;

	@ViewInject(R.id.etBigPckg)
	private EditText etBigPckg;
	
	@ViewInject(R.id.etEcobagNumber)
	private EditText etEcobagNumber;//二次分拣号
	
	@ViewInject(R.id.etSectionNumber)
	private EditText etSectionNumber;//片区编码
	
	@ViewInject(R.id.tv_areaName)
	TextView tvAreaName;
	
	@ViewInject(R.id.sp_wortype)
	private Spinner spWorktype;//工种类型
	
	@ViewInject(R.id.cb_checkSection)
	private CheckBox cbCheckSection;//分拣
	
	@ViewInject(R.id.cb_checkOnline)
	private CheckBox cbCheckOnline;//联网验视
	
	@ViewInject(R.id.tlv)
	private TitlesListView tlv;

	/**
	 * Counts the records saved while this screen is open: it goes up on each successful insert and
	 * down on each delete, and it is never reloaded from the database.
	 */
	private int scanCount = 0;

	/**
	 * Holds the last accepted big-package label; checkBigPackageNo compares a new label's first 13
	 * characters with it, and while it is non-empty, any edit of the label clears the secondary
	 * sort number.
	 */
	private String currentBigPack = "";// 记录当前大包信息
	
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
	
	 /**
	  * Holds "|" plus characters 13 to 16 of an 18- or 24-character label, and is appended to
	  * scanBatchNew when a record is saved; any edit of the label text clears it.
	  */
	 private  String packBatch = "";//大包集包时 记录大包批次号
	 /**
	  * Restored into packBatch when the operator declines to change a locked package.
	  */
	 private  String oldPackBatch = "";//备份
	 /**
	  * Set from the matched station after a successful setStationId; checkStation compares new
	  * input with it and restores it when a change is declined.
	  */
	 private String oldStationStr = "";//记录站点旧值
	 private boolean isLockPkgSite = false;//记录大包号是否为快件集包 true时不可手动更改站点
	 /**
	  * Set true whenever a label or site is scanned or Enter is pressed on the label;
	  * setBigPackageNumber sets it false when the package already has a stored station.
	  */
	 private boolean islock = true;//判断能否修改站点
	 /**
	  * Six characters taken from a 24-character waybill; add() compares them with the site field,
	  * and an empty value skips that comparison.
	  */
	 private String barStatid = "";//判断快件集包条码的站点前缀
	 private boolean lockStatid = false;//是否锁定站点
	 
	 @ViewInject(R.id.scroll)
     private ScrollView scroll;
     @ViewInject(R.id.ll_team)
     LinearLayout llTeam;
     @ViewInject(R.id.lvTeam)//人员
     ListView lvTeam;
     @ViewInject(R.id.btnUserAdd)//添加
     Button btnUserAdd;
     @ViewInject(R.id.tv_profiled)
 	 TextView tvProfiled;
     @ViewInject(R.id.tvUserName)
     TextView tvUserName;
     @ViewInject(R.id.etUser)
 	 EditText etUser;
 	
     /**
      * Filled by stationIdIsExist with the matching company row; null when the site is the login
      * site or is not found.
      */
     private CompyDBModel entity = null;
     /**
      * Last section code the operator accepted; it is restored when a change is declined and
      * cleared when sorting is turned off.
      */
     private String oldSelectionNumber = "";
     /**
      * "Y1" when the profiled status read in init is 0, otherwise empty; saved as Udf_05 on each
      * record.
      */
     private String UDF_05="";//剖
     /**
      * Saved as the record's reason code: vary() resets it to empty, the online check sets it from
      * the reply, and a failed check sets it to "4".
      */
     private String CMT_ID="";//验证码
     /**
      * Set to "CLB" when the package check reports a C-type bag, reset on each edit of the label,
      * and saved as WORKGK.
      */
     private String UDF_02="";//C包
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The scan type must be set before any record or team lookup, because every query and
		// record below is tagged with CurrentScanType.
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.concentrate,Common.loginUser.getUserName()));
		CurrentScanType = ScanType.CollectPackageScan;
		// Registers this activity for the four network event codes, so their results reach
		// onEventRunEnd.
		onInitEventEndListener();
	}

	public void getTeamList() {
		//查询人员绑定列表
		getTeamList(etSectionNumber.getText().toString().trim(), "");
		teamNewAdapter.setModleList(teamDBModles);
	}
	
	@Override
	public void init() {
		// Views, tables and business objects are all created here; getTeamList() is called last
		// because it needs teamNewAdapter, which is built only a few steps earlier.
		super.init();
		onInitTitlesListView();
		ListenerTool.focusNoVoice(context, etSectionNumber);
		// worktypeNewCode and worktypeNewName are parallel arrays indexed by the spinner position,
		// so they must keep the same length and order; position 0 counts as no work type selected.
		worktypeNewCode = getResources().getStringArray(R.array.worktype3_Code);
		worktypeNewName = getResources().getStringArray(R.array.worktype3);
		final ArrayAdapter<String> adapterwt =new ArrayAdapter<String>(context, 
				android.R.layout.simple_spinner_item,worktypeNewName);
		adapterwt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spWorktype.setAdapter(adapterwt);
		
		etSiteNum.addTextChangedListener(new TextWatcher() {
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
				// Only a six-character station id is checked; any other length just clears the
				// shown station name.
				String text = etSiteNum.getText().toString().trim();
				if(text.length()!=6){
					tvSiteName.setText("");
				}else{
					// When islock is true the lock prompt in checkStation applies; when it is
					// false and the package locks the site, the station is validated directly
					// without the prompt; otherwise checkStation runs as usual.
					if (islock) {
						checkStation(text);//检查站点锁定状态
					}else{
						if(isLockPkgSite){
							setStationId();//锁定类型中 手动输入时不检查站点锁定状态
						}else{
							checkStation(text);//检查站点锁定状态
						}
					}
				}
		}});
		
		etBillNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit of the waybill resets the batch, product type and destination prefix,
				// so values taken from an earlier scan cannot be saved with a different waybill.
				scanBatchNew = "";
				expYD = "";
				barStatid = "";
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});	
		etEcobagNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String ecobagNumberStr = etEcobagNumber.getText().toString().trim();				
				// Partial input is ignored; the status check runs only once the text matches the
				// secondary sort number pattern, and its result is handled in the Operator 10
				// branch of onEventRunEnd.
				if(RegexTool.isEcobagNumber2(ecobagNumberStr)){
					checkEcobagStatus(ecobagNumberStr);
				}
			}
		});
		etBigPckg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing packBatch on every edit means code that sets the label text must assign
				// packBatch after setText, as checkBigPackageNo does.
				if(!packBatch.equals("")){
					packBatch = "";
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A new label first unlocks the site field; checkBigPackageNo locks it again
				// afterwards for 24-character labels starting with 94 or 99.
				etSiteNum.setEnabled(true);
				isLockPkgSite = false;
				if(!currentBigPack.equals("")){
					etEcobagNumber.setText("");
				}
				UDF_02="";
				String curScanedPkgLabel = etBigPckg.getText().toString().trim();

				// Only a label that matches the pattern is sent for the server check, whose reply
				// is read in the Operator 0 branch of onEventRunEnd.
				if (RegexTool.IsValidBigPkgLabel2(curScanedPkgLabel)) {
					checkBig(curScanedPkgLabel);
				}
					
			}
		});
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
				String strcode = etSectionNumber.getText().toString().trim();//输入的区域码以及区域后缀
				// Each edit reloads the bound staff for the new code; a two-character code also
				// goes through selection() to show the area name and handle a change of code.
				getTeamList();
				//片区编码长度为2时  判断片区编码转大区  及区域名称
				if(strcode.length()==2){
					selection(strcode);
				}
				} 
		});
		etUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tvUserName.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String userCode = etUser.getText().toString().trim();//查询工号对应姓名
				// The name comes from the local profile table and is shown only when the input is
				// a valid staff number with a match; addTeam saves this displayed name.
				if(RegexTool.isUserNum(userCode)){
					UserProfileDbModel userName = usersProfile.getNameById(userCode);
					if(userName!=null){
						tvUserName.setText(userName.getUserName());
					}
				}
			}
		});
		spWorktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				//工种类型为空时不显示列表框  不为空的时候显示列表框
				if(position!=0&& cbCheckSection.isChecked()){
					llTeam.setVisibility(View.VISIBLE);
				}else{
					llTeam.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {} 
	        });
		//TitleListView与scroll滑动冲突
		tlv.lv.setOnTouchListener(new View.OnTouchListener() {
			@Override 
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scroll.requestDisallowInterceptTouchEvent (true);
					break;
				case MotionEvent.ACTION_CANCEL:
					scroll.requestDisallowInterceptTouchEvent (false);
					break;
				}
				return false;
			} 
         });
		//lvTeam与scroll滑动冲突
		lvTeam.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scroll.requestDisallowInterceptTouchEvent (true);
					break;
				case MotionEvent.ACTION_CANCEL:
					scroll.requestDisallowInterceptTouchEvent (false);
					break;
				}
				return false;
			} 
        });
		scroll.smoothScrollBy(0, 0);
		//监听事件
		cbCheckOnline.setOnCheckedChangeListener(this);
		cbCheckSection.setOnCheckedChangeListener(this);
		interceptBll  = new InterceptBll();//快件集包拦截接口
		interceptNewBll  = new InterceptNewBll();//新拦截接口		
		tipsBill = new TipsBill();//三段码拦截
		fourPoneBll = new InterceptFourPoneBll();//4段码拦截
		//将各类型实例化
		teamTable =new TmsTeamTable();
		areaCodeTable = new TmsAreaCodeTable();
		//实例化人员数据适配器
		teamNewAdapter = new TeamNewAdapter(teamDBModles, context);
		lvTeam.setAdapter(teamNewAdapter);
		//监听事件
		teamNewAdapter.setUnBind(this);
		usersProfile = new TmsUsersProfile();
		markTable = new TmsBillMarkTable();
		markParamModel = new ParamModle();
		upTeam = new ArrayList<TeamDBModle>();
		getTeamList(); 
		// The profiled status is read only here, so UDF_05 and the tvProfiled banner keep that
		// value while the screen stays open.
		if(AppHelper.getProfiledStatus()==0){
			UDF_05="Y1";
			tvProfiled.setVisibility(View.VISIBLE);
		}else{
			tvProfiled.setVisibility(View.GONE);
			UDF_05="";
		}
	}

	/**
	 * 初始化TitlesListView
	 */
	private void onInitTitlesListView() {
		// Three equal-width columns: waybill, bag and secondary sort number, in the same order as
		// the CommonBindColumn built in onSaveScanData; onDeleteData reads column 0 as the
		// waybill.
		List<TitlesListView.Title> mTitles = new LinkedList<TitlesListView.Title>();
		mTitles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 0, 1f));
		mTitles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_), 0, 1f));
		mTitles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 0, 1f));
		tlv.setTitles(mTitles);
	}

	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);//分拣人员绑定解绑
		addAndManageOnEventEndListener(YunDaEventCode.Http_Pkgcoll_Check, this); // 集包联网验视
		addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this); // 集包揽件接口查询
		addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this); // 参数校验
	}
	
    private void selection(String strcode) {
    	// Shows the area name when the code is in the local area table, then lets
    	// selectionNumChange compare the code with the last accepted one.
    	AreaCodeData areaCodeData = areaCodeTable.getData(strcode);
		if(areaCodeData!=null){
			tvAreaName.setText(""+areaCodeData.getArea_name());
		}
    	selectionNumChange(strcode, oldSelectionNumber, new SelectinNumResult() {
			@Override  
			public void changeNum() {
				// On an accepted change the new code is recorded before sending type 4, whose
				// Http_TeamBind reply opens teamBindDialog for this code.
				oldSelectionNumber = strcode;
				sendTeamUnbindData(strcode, "", 4);//排班参数4
			}
			
			@Override
			public void noChangeNum() {
				//恢复旧的值
				etSectionNumber.setText(oldSelectionNumber);
			}
		});
	}
    
    
    
    public void checkBig(final String pkgNumber){
    	// The reply arrives as Http_CheckParam, where the Operator 0 branch reads a
    	// PkgCheckResponse for this label.
    	ParamModle paramModle = new ParamModle(pkgNumber, "", "", 0);
    	pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking,paramModle);

	}
    /**
     * CheckBox 选中状态改变监听
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_checkOnline:
			// Turning the online check off asks for confirmation; the negative button checks the
			// box again.
			if(!isChecked){
				CommonDialog.getDefault(context, getString(R.string.tips_cancelPkgCheck), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_NEGATIVE){
							cbCheckOnline.setChecked(true);
						}
						
					}
				});
			}
			break;
		case R.id.cb_checkSection://分拣选择
			if (isChecked) {
				// Enabling sorting makes the section field editable and focuses it, and shows the
				// team panel at once if a work type is already chosen.
				etSectionNumber.setEnabled(true);
				ListenerTool.focusNoVoice(this, etSectionNumber);
				etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
				if(spWorktype.getSelectedItemPosition()!=0){
					llTeam.setVisibility(View.VISIBLE);
				}
			}else{
				etSectionNumber.setEnabled(false);
				etSectionNumber.setFocusableInTouchMode(false);//设置不获取焦点
				etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
				// Clearing the code also fires the section watcher, which reloads the team list
				// for an empty code before the unbind with type 0 is sent.
				etSectionNumber.setText("");
				oldSelectionNumber = "";
				ListenerTool.focusNoVoice(this, etEcobagNumber);
				llTeam.setVisibility(View.GONE);
				sendTeamUnbindData("", "", 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// The progress dialog is dismissed for every event, but only successful events are
		// handled; super.onEventRunEnd runs at the end in all cases.
		dismissCommonProgressDialog();
		if (event.isSuccess()) {
			int code = event.getEventCode();
			if (code == YunDaEventCode.Http_Pkgcoll_Check) {
		          BaseResponseModel bean = (BaseResponseModel) event.getReturnParamAtIndex(0);//0代表第一个参数  
		          if (bean!=null && "ok".equals(bean.getSt()) && bean.getvWclist() != null && bean.getvWclist().size() > 0 && bean.getvWclist().get(0).size() > 0) {
		            // The first value of the first row decides. "2" asks for confirmation
		            // before marking; any other value goes straight on. CMT_ID is saved as the
		            // record's reason code.
		            CMT_ID = bean.getvWclist().get(0).get(0);
		            if(!CMT_ID.equals("2")){
		            	billMark(etBillNum.getText().toString().trim());
		            }else{
		            	saveDataAfterCheck(R.string.check_route_is_correct);//路由一致
		            }
		          }else {
		        	  CMT_ID="4";//校验失败或超时为4
		        	  AndroidCommonUtil.showMessageVoice("校验超时", context, false);
		        	  billMark(etBillNum.getText().toString().trim());
		          }
		        } else if (code == YunDaEventCode.Http_Ljjssjy2) { // 揽件校验完成
		          final CjtResponseModle bean = (CjtResponseModle) event.getReturnParamAtIndex(0);
		          // Result "0" passes the reply to getCJTresultSuccess: an intercepted waybill is
		          // saved at once with its message type, and any other waybill goes on to the
		          // online check.
		          if (bean!=null && bean.getSt().equals("ok")) {
		            if (bean.getResult().equals("0")) {
		              getCJTresultSuccess(bean, new InterceptResult() {
		    				@Override
		    				public void isInterceptResult(String messageType) {
		    					Msg_Type = messageType;
		    					onSaveScanData();
		    				}
		    				@Override
		    				public void noInterceptResult(String messageType) {
		    					Msg_Type = "";
		    					onlineCheck();
		    				}
		    			});
		    		  //返回结果非0 表示不通过
		            } else{
		              AndroidCommonUtil.showMessage(getErrDetial(bean.getDetail() + ""), context);
		              onlineCheck();
		            }
		          } else {
		            AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
		            onlineCheck();
		          }
		        }else if(code == YunDaEventCode.Http_TeamBind){//分拣数据绑定解绑人员
		          // Index 1 is the flag (1 unbind, 0 bind) and index 2 the type; type 3 selects
		          // the first real work type, and type 4 comes from selection() and opens the
		          // staff dialog.
		          int flag = (Integer) event.getReturnParamAtIndex(1);
		          int type = (Integer) event.getReturnParamAtIndex(2);
		          getTeamList();
		          if(type == 3){
		            spWorktype.setSelection(1);//如果分拣数据已有　默认为　分拣员
		          }else if(type == 4){
		            teamBindDialog(etSectionNumber.getText().toString().trim(), "");//排班人员 查询
		          }
		          if(flag == 1) {
		              AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
		          }else if(flag == 0){
		              AndroidCommonUtil.showMessageVoice("绑定成功", context, true);
		          }
		        }
		else if(code == YunDaEventCode.Http_CheckParam){
			  // The Operator value at index 1 selects how index 0 is cast: 0 package check, 9
			  // bill-mark tip, 10 secondary sort number result, 18 staff binding state.
			  int Operator = (Integer)event.getReturnParamAtIndex(1); 
			  if(Operator==0){
			        PkgCheckResponse mPkgCheckResponse =(PkgCheckResponse) event.getReturnParamAtIndex(0);
			        if(mPkgCheckResponse!=null && mPkgCheckResponse.getCode() ==0 
			                &&mPkgCheckResponse.getData()!=null
			                ){
			        	// Appending "" turns a null value into "null", which matches neither check
			        	// below, so a missing field is treated as false.
			        	String DataStatus =  mPkgCheckResponse.getData().getDataStatus()+"";
				        String BagType =  mPkgCheckResponse.getData().getBagType()+"";
				        // A label already in use is cleared and rejected; the bag type is only
				        // checked when the label is unused, so "CLB" is never set for a used
				        // label.
				        if(DataStatus.equalsIgnoreCase("true")){
				        	etBigPckg.setText("");
				        	errorSoundValid();
				        	CommonDialog.getDefaultOneButtonDismiss(context, "提示", "该包牌已使用,请使用新包牌集包");
				        }else if(BagType.equalsIgnoreCase("true")){
				        	UDF_02="CLB";//C包
				        	MySoundUtil.getMySound(context).playCpkg();
				        	CommonDialog.getDefaultOneButtonDismiss(context, "提示", "C类包");
				        }
			        }else{
			        	AndroidCommonUtil.showMessageVoice(mPkgCheckResponse==null?"校验超时！":
			        		""+mPkgCheckResponse.getMsg(), context, false);
			        }
			    }else if(Operator==9){//标记拦截提示
		        	isBillMarkTips(event,"03");//揽件集包
		        	onSaveScanData();
		        }else if(Operator==10){//二次分拣号校验结果
		        	// When checkEcobagResult returns true, the number is cleared for re-entry;
		        	// otherwise focus moves on to the big-package field.
		        	if (checkEcobagResult((ResultResponse) event.getReturnParamAtIndex(0))) {
		        		etEcobagNumber.setText("");
		        		ListenerTool.focusNoVoice(context, etEcobagNumber);
					} else {
						ListenerTool.focusVoice(context, etBigPckg, true);
					}
		        }else if(Operator==18){//人员绑定状态提示
			         userBindTips(( UserBindStateResponse) event.getReturnParamAtIndex(0));
			    }
			}
		}
		super.onEventRunEnd(event);
	}

	@Override
	@OnClick({ R.id.btnAdd, R.id.btnDelete,R.id.btnUserAdd,R.id.btnBack })
	public void onClick(View view) {
	    // Buttons are matched by view instance, so each injected button must be the view the click
	    // came from.
	    if (view == btnAdd) {
			add();
		}else if (view == btnDelete) {
			onDeleteData();
		}else if (view == btnUserAdd){
			addTeam();
		}else if (view == btnBack) {
	       backPressDialog();
	     }
	}
    //排班人员 绑定
    public void addTeam(){
    	//获取值 
	 	String sd = etSectionNumber.getText().toString().trim();//获取片区码
	 	String userName = etUser.getText().toString().trim();//获取员工号
	 	// Checks run in order (section code, staff number, work type) and the first failure only
	 	// shows its message; teamTable.isExit then rejects a staff number already bound to this
	 	// code.
	 	if (!RegexTool.isSectionNum(sd)) {
			AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
		}else if (!RegexTool.isUserNum(userName)) {//判断员工号
			AndroidCommonUtil.showMessageVoice("请输入正确的员工号", context, false);
		}else if(spWorktype.getSelectedItemPosition()==0){//工种
			AndroidCommonUtil.showMessageVoice("请选择工种类型", context, false);
		}else{
			boolean isExit = teamTable.isExit(CurrentScanType, sd, "", userName,0);
			if(isExit){//检查该人员是否已绑定该片区
				AndroidCommonUtil.showMessageVoice("该数据已录入", context, false);
			}else{
				TeamDBModle teamDBModle = new TeamDBModle();
				teamDBModle.setScanType(CurrentScanType);
				teamDBModle.setTeamType(Common.loginUser.getGroupID());//登录班组 员工绑定表groupid字段来源
				// The spinner position indexes both parallel arrays, so the code and name saved
				// are from the same work type.
				teamDBModle.setJob_dtl(worktypeNewCode[spWorktype.getSelectedItemPosition()]);//职位编码
				teamDBModle.setJobdtlName(worktypeNewName[spWorktype.getSelectedItemPosition()]);//职位名称
				teamDBModle.setUnloadPlace("");//卸货地代码
				teamDBModle.setUserNumber(userName);//工号
				teamDBModle.setName(tvUserName.getText().toString().trim());//工号名字
				teamDBModle.setNextStation("");//下一站
				teamDBModle.setStationName("");
				teamDBModle.setSelectionNum(sd);
				teamDBModle.setBagPkg("");
				teamDBModle.setBindTime(DateUtil.getDateTime(new Date()));//绑定时间
				//添加到列表
				upTeam.clear();
				upTeam.add(teamDBModle);
				sendTeamListBindData(upTeam, 0, 2);//绑定
				etUser.setText("");
			}
		}
    }

	@Override 
	public void onScanned(String barCode) {
		InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
		// Patterns are tried in this order and the first match wins, so a barcode that fits
		// several patterns is taken as a section code while sorting is on, or as a staff number
		// while the user field has focus.
		if (cbCheckSection.isChecked()&&RegexTool.isSectionNum(barCode)) {//判断选择状态和片区编码  然后赋值
			etSectionNumber.setText(barCode);
			// A one-character code calls selection() here, because the section watcher only does
			// that for two-character codes.
			if(barCode.length()==1){
				selection(barCode);
			}
		}else if (etUser.isFocused()&&RegexTool.isUserNum(barCode)) {//判断员工号
			etUser.setText(barCode);
			addTeam(); 
		}else if (RegexTool.isEcobagNumber2(barCode)) {//判断二次分拣号
			etEcobagNumber.setText(barCode);
		}else if (RegexTool.IsValidBigPkgLabel2(barCode)) {
			Tool.setVibrate(context);
			islock = true;
			checkBigPackageNo(barCode);
		} else if (RegexTool.IsValidSiteID(barCode)||
				RegexTool.IsValidSiteID2(barCode)) {
			Tool.setVibrate(context);
			// A site barcode longer than six characters that starts with "J" loses the "J"; for
			// example "J123456" becomes "123456", which passes the six-character check in the site
			// watcher.
			if(barCode.length()>6&&barCode.startsWith("J")){
				barCode = barCode.substring(1);
			}
			islock = true;
			// While the package locks its site, a scanned site is rejected instead of replacing
			// the field.
			if(isLockPkgSite){
				AndroidCommonUtil.showMessageVoice("该站点已锁定，不允许变更", context, false);
			}else{
				etSiteNum.setText(barCode);
			}
		} else if (RegexTool.IsValidWaybill_Exclude_Nine(barCode)) {
			Tool.setVibrate(context);
			barStatid = "";
			initExpYDandBatch(etBillNum, barCode);
			String replaceFirst = barCode.replaceFirst("YD", "");
			// A 24-character waybill without YD has its destination station at positions 17 to 22,
			// six characters, the station length. The index is taken from the waybill without YD.
			if(replaceFirst.length()==24){
				barStatid = replaceFirst.substring(17, 23);//记录快件集包扫描的站点前缀
			}
			// The scanned waybill then goes through the same checks as a typed one.
			add();
		}else {
			errorSoundValid();
		}
	}

	public void add(){
		cjtDialogdismiss();
		String siteId = etSiteNum.getText().toString().trim(); // 下一站			
		String billNumStr = etBillNum.getText().toString().trim(); // 字符串类型运单号
		String pkgNo = etBigPckg.getText().toString().trim();
		String section = etSectionNumber.getText().toString().trim();//片区
		String ecobagNumber = etEcobagNumber.getText().toString().trim();//二次分拣号
		// The checks run in order and the first failure stops the flow; with no work group, focus
		// just returns to the waybill field.
		if(isGroupidNull()){
			ListenerTool.focusVoice(this, etBillNum, false);
		}else if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(section)) {//分拣情况下  片区编码不满足
			AndroidCommonUtil.showMessageVoice("请输入正确的片区编码", context, false);
		}else if(cbCheckSection.isChecked()&&spWorktype.getSelectedItemPosition()!=0&&teamDBModles.size()==0){
			//分拣验证
			ListenerTool.focusNoVoice(context, etUser);
			AndroidCommonUtil.showMessageVoice("请绑定排班人员！", context, false);
		}else if(!TextUtils.isEmpty(ecobagNumber)&&!RegexTool.isEcobagNumber2(ecobagNumber)){
			AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue,context, false);
		}else if (TextUtils.isEmpty(pkgNo)) { // 对大包号进行空验证
			AndroidCommonUtil.showMessageVoice("大包号不能为空", context, false);
		} else if (!RegexTool.IsValidBigPkgLabel2(pkgNo)) {
			AndroidCommonUtil.showMessageVoice("非法大包号！大包号规则：900开头或93、94、99开头的纯数字",context, false);
		}else if (TextUtils.isEmpty(siteId)) {
			AndroidCommonUtil.showMessageVoice("站点不能为空", context, false);
		} else if (!stationIdIsExist()) {
			AndroidCommonUtil.showMessageVoice("站点不正确", context, false);
		} else if (onCheckBillNumNew(billNumStr)) {
			if (!RegexTool.IsValidWaybill_Exclude_Nine(billNumStr)) {
				AndroidCommonUtil.showMessageVoice("运单号格式不正确", context, false);
			}else if("".equals(barStatid)||barStatid.equals(etSiteNum.getText().toString().trim())){
				//集包目的地前缀与站点一致
				if(scanDataBLL.isScanned(CurrentScanType, billNumStr)){
					onCheckBillIsScanned(billNumStr);
				}else{
					vary();
				}
			}else{
				errorSoundNoVibrage();
				// On a prefix mismatch the operator decides; continuing repeats the duplicate
				// check 20 ms later on the handler, and declining clears the waybill.
				CommonDialog.getDefault(this, "此快件集包目的地与实际目的地不一致，是否继续？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(scanDataBLL.isScanned(CurrentScanType, billNumStr)){
										onCheckBillIsScanned(billNumStr);
									}else{
										vary();
									}
								}
							}, 20);
						}else if(which == DialogInterface.BUTTON_NEGATIVE){
							etBillNum.setText("");
							etBillNum.requestFocus();
						}
				}});
			}
		}
	}
    public void vary() {
		// Message type and reason code are reset here, so values from the previous waybill are not
		// saved with this one.
		Msg_Type = "";
		CMT_ID = "";
		int countByPackageNo = scanDataBLL.selectCountByPackageNo(etBigPckg.getText().toString().trim());
		//自定义逻辑 50倍数 从200开始
		if (countByPackageNo >= 200 && countByPackageNo % 50 == 0) {
			MySoundUtil.getMySound(this).playfault();
			CommonDialog.getDefault(this, "当前大包集包已超出" + countByPackageNo + "票，是否继续?",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						handler.postDelayed(new Runnable() {
								@Override
								public void run() {
								interceptBillNum(etBillNum.getText().toString().trim());
							}
						}, 10);
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						etBillNum.setText("");
					}
				}
			});
		} else {
			interceptBillNum(etBillNum.getText().toString().trim());
		}
    }
    public void interceptBillNum(final String billNum) {
		Msg_Type = "";
		ListenerTool.focusNoVoice1(tvCount);
		// interceptResult decides: an intercepted waybill is saved at once with its message type,
		// and one that is not intercepted goes on to the online check.
		interceptResult(billNum, new InterceptResult() {
			@Override
			public void isInterceptResult(String messageType) {
				Msg_Type = messageType;
				onSaveScanData();
			}

			@Override
			public void noInterceptResult(String messageType) {
				onlineCheck();//集包无拦截
			}
		});
    }
    private void onlineCheck() {
		String billNumStr = etBillNum.getText().toString().trim();
		// With the online check on, the waybill and site are sent as Http_Pkgcoll_Check and the
		// reply continues in onEventRunEnd; with it off, the waybill goes straight to billMark.
		if (cbCheckOnline.isChecked()) {
			pushEventWithProgess(
					YunDaEventCode.Http_Pkgcoll_Check,
					R.string.Menu_PkgCollect_Checkonline_DownloadTips,
					etBillNum.getText().toString().trim(),etSiteNum.getText().toString().trim()
			);
		} else {
			billMark(billNumStr);
		}
	}

    /**
     * 检查当前扫描的大包号是否与上一次的大包号一致
     */
     private void checkBigPackageNo(final String bigNumber) {
     	// The prompt needs all three conditions: remind status 0, a new label whose first 13
     	// characters do not begin currentBigPack, and a locked station.
     	if (AppHelper.getPkgremindStatus() == 0// 获取大包提示状态 0=开启
		&& !currentBigPack.startsWith(bigNumber.substring(0,13)) //现在的大包号截取前13与原来的大包号不同
		&&lockStatid) {  //同时 站点锁定状态true
			errorSoundValid();
			CommonDialog.getDefault(context, "大包信息已锁定,是否更改", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// setText fires the label watcher first, which unlocks the site field,
						// clears packBatch and may send the package check; the lock flags and
						// packBatch are set again after it for that reason.
						etBigPckg.setText(bigNumber);
						currentBigPack = etBigPckg.getText().toString();
						String qian2 = bigNumber.substring(0, 2);//取大包号前2位
						// A 24-character label starting with 94 or 99 locks the site field; any
						// other label gets its stored station through setBigPackageNumber.
						if(bigNumber.length()==24&&(qian2.equals("94")||qian2.equals("99"))){
							isLockPkgSite = true;
							etSiteNum.setEnabled(false);//快件集包不可变更目的地
						}else{
							isLockPkgSite = false;
							setBigPackageNumber();
							etSiteNum.setEnabled(true);
						}
						// For an 18- or 24-character label, packBatch becomes "|" plus characters
						// 13 to 16, for example the four characters after the first 13.
						if(bigNumber.length()==18||bigNumber.length()==24){
							packBatch = "|"+bigNumber.substring(13, 17) ;
						}
						oldPackBatch = packBatch;
						// For a 24-character label, characters 17 to 22 become the site;
						// lockStatid is cleared first, so checkStation in the site watcher goes
						// straight to setStationId without the lock prompt.
						if(bigNumber.length()==24){
							lockStatid = false;//解除锁定
							String newStatid = bigNumber.substring(17, 23);
							etSiteNum.setText(newStatid);
						}
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						// Restoring the label fires the watcher again, which clears packBatch, so
						// packBatch is put back only after this call.
						etBigPckg.setText(currentBigPack);
						etSiteNum.setText(oldStationStr);
						packBatch = oldPackBatch;
					}
				}
			});
		} else {
			// Same steps as the confirmed branch above, run without asking when the prompt
			// conditions are not met.
			etBigPckg.setText(bigNumber);
			currentBigPack = etBigPckg.getText().toString();
			String qian2 = bigNumber.substring(0, 2);//取大包号前2位
			if(bigNumber.length()==24&&(qian2.equals("94")||qian2.equals("99"))){
				isLockPkgSite = true;
				etSiteNum.setEnabled(false);
			}else{
				isLockPkgSite = false;
				setBigPackageNumber();
				etSiteNum.setEnabled(true);
			}
			if(bigNumber.length()==18||bigNumber.length()==24){
				packBatch = "|"+bigNumber.substring(13, 17) ;
			}
			oldPackBatch = packBatch;
			if(bigNumber.length()==24){
				lockStatid = false;
				String newStatid = bigNumber.substring(17, 23);
				etSiteNum.setText(newStatid);
			}
		}
    }
     
    /**
   	 * 在输入（或者扫描）大包号之后，根据大包号缓存当前下一站
   	 */
     private void setBigPackageNumber() {
 		// 根据当前大包号从数据库中查询，是否存在
 		final String stationId = scanDataBLL.getSiteIDByPkgNo(CurrentScanType,
 				etBigPckg.getText().toString());
 		// A non-empty stored station means this package has records already, so islock is set
 		// false; an empty result leaves the site field empty and focused for input.
 		if (!"".equals(stationId)) {// 数据库中查询到，说明该大包号已经扫描过了
 			islock = false;
 		} else {
 			islock = true;
 			ListenerTool.focusVoice(context, etSiteNum, true);
 		}
 		// lockStatid is cleared before the site text is set, so the site watcher validates the
 		// stored station without the lock prompt.
 		lockStatid = false;
 		etSiteNum.setText(stationId);//写入查询到的下一站
 	}
     
     private void checkStation(String tempSiteNumber) {
 		// With the station locked, a different six-character site asks first; declining puts
 		// oldStationStr back, and that value then passes the same-station check and is validated
 		// directly.
 		if (lockStatid) {
 		if(!oldStationStr.equals(tempSiteNumber)){
 			ListenerTool.focusVoice(this, etBillNum, false);
			CommonDialog.getDefault(context, "站点信息已锁定,是否更改", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
 					 setStationId();
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
 					 etSiteNum.setText(oldStationStr);
					}
				}
			});
 		}else{
 			setStationId();
 		}
 		} else {
 			setStationId();
 		}
 	}
    
    
	/***
 	 * 校验站点并显示站点名称
 	 * @return  true=匹配成功，false=匹配失败
 	 */
 	private boolean setStationId() {
 		// A station can only be accepted once a label is present; otherwise focus goes to the
 		// label field and false is returned.
 		String packageNo = etBigPckg.getText().toString();
 		//大包号不能为空
 		if("".equals(packageNo)){
 			AndroidCommonUtil.showMessageVoice("请扫描或者输入大包号", this, false);
 			ListenerTool.focusNoVoice(this, etBigPckg);
 			return false;
 		}
		// On a match the station name is shown, oldStationStr is recorded and lockStatid is set,
		// so later site changes ask for confirmation.
		if (stationIdIsExist() && entity!=null) {
			tvSiteName.setText(entity.getSiteName());
			ListenerTool.focusVoice(this, etBillNum, true);
			oldStationStr = entity.getSiteID();
			lockStatid = true;
			return true;
		}
 		tvSiteName.setText("");
 		ListenerTool.focusVoice(this, etSiteNum, false);
		return false;
 	}
     

	/**
	 * 提示校验结果，确认后继续保存
	 * 
	 * @param string 提示内容资源id
	 */
	public void saveDataAfterCheck(int string) {
		// Confirming continues to billMark; declining clears the waybill so it is not saved.
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, string, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					billMark(etBillNum.getText().toString().trim());
				}else if(which == DialogInterface.BUTTON_NEGATIVE){
					etBillNum.setText("");//清空运单号
					ListenerTool.focusNoVoice(context, etBillNum);
				}
		}});
	}


	@Override
	public void onSaveScanData() {
		// The list shows at most autoUploadNumber rows (default "30"): at 30 rows with the
		// default, row 29 is removed before the new row is added.
		int autoUpNumber =Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30") );//30默认值

		//动态改变tlv 列表框数据
		if(tlv.getCount() >= autoUpNumber){
			tlv.remove(tlv.getCount()-1);
		}
		
		String packageNo = etBigPckg.getText().toString().trim();
 		String siteNumber = etSiteNum.getText().toString().trim(); // 下一站
 		String billNumStr = etBillNum.getText().toString().trim(); // 字符串类型运单号
 		String section = etSectionNumber.getText().toString().trim();//片区
 		String ecobagNumber = etEcobagNumber.getText().toString().trim();//二次分拣号
 		ScanDataDbModel mScanDataDbModel = new ScanDataDbModel();
 		mScanDataDbModel.setScanType(CurrentScanType);
 		mScanDataDbModel.setScanSite(Common.loginUser.getSiteID());
 		mScanDataDbModel.setScanUser(Common.loginUser.getUserID());
 		mScanDataDbModel.setScanTime(DateUtil.getDateTime(new Date()));
 		mScanDataDbModel.setProdType(expYD);
 		mScanDataDbModel.setPackageNo(packageNo);
 		mScanDataDbModel.setNextSiteID(siteNumber);
 		mScanDataDbModel.setScanHawb(billNumStr);
 		// The batch is scanBatchNew followed by packBatch, so an 18- or 24-character label adds
 		// "|" and its four batch characters.
 		mScanDataDbModel.setScanBatch(scanBatchNew + packBatch);
 		mScanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
 		mScanDataDbModel.setMessageType(Msg_Type);
 		mScanDataDbModel.setUdf_04(section);//片区编码用自定义4字段
 		mScanDataDbModel.setReasonCode(CMT_ID);//添加明文码
 		mScanDataDbModel.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));
 		mScanDataDbModel.setSubScanHawb(ecobagNumber);//二次分拣号
 		mScanDataDbModel.setUdf_05(UDF_05);//剖标识符
 		mScanDataDbModel.setWORKGK(UDF_02);//C包
 		boolean bb = scanDataBLL.insert(mScanDataDbModel);
 		// Staff binding, the sound, the counter and the new list row only follow a successful
 		// insert; a failed insert shows an error and leaves the fields as they are.
 		if (bb) {//插入成功后 绑定员工
 			if(cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition()!=0){
 				syncTeamData(0);//绑定
 			}
 			playScanSound(billNumStr);
 			Tool.setVibrate(context);
 			tvCount.setText(String.valueOf(++scanCount));
 			tlv.addRecord(new CommonBindColumn(billNumStr,packageNo,ecobagNumber));
 			onClearUI();
 		} else {
 			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
 					R.string.insert_error);
 		}
	}
	
	@Override
	public void onClearUI() {
		ListenerTool.focusNoVoice(context, etBillNum);
		// Clearing the waybill fires its watcher, which also resets the batch, product type and
		// destination prefix for the next scan.
		etBillNum.setText("");
	}
	
	@Override
	public void bindPosition(int position) {
		//解绑
		upTeam.clear();
		upTeam.add(teamDBModles.get(position));
		sendTeamListBindData(upTeam, 1, 2);
	}

	@Override
	public void onDeleteData() {
		// A row must be selected and within range; the waybill in column 0 is the key for deleting
		// the stored record.
		final int position = tlv.getChoicePostion();
		if (position != -1
				&& !(position >= tlv.getCount())) {
			final String hawb =   ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
			CommonDialog.getDefault(context,
					R.string.is_delete_this_item,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								boolean bb = scanDataBLL.delete(
										CurrentScanType,
										hawb);
								if (bb) {
									if (position != -1) {
										tlv.remove(position);
									}
									// Removing a record also sends an unbind sync while sorting
									// and a work type are active, matching the bind done on save.
									if(cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition()!=0){
										syncTeamData(1);//解绑
									}
									tvCount.setText(String.valueOf(--scanCount));
								} else {
									AndroidCommonUtil.showMessage(
											R.string.database_deleted_failed,
											context);
								}
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {
								dialog.dismiss();
							}
						}
					});
		} else {
			AndroidCommonUtil.showMessage(
					R.string.please_choice_deleted_bill, context);
		}
	}
    
	/**
	 * 运单已扫描，提示用户是否删除
	 * 
	 * @param hawb 运单号
	 */
	private void onCheckBillIsScanned(final String hawb) {
		// Confirming deletes the stored record and does not save the waybill again; the counter
		// goes down only if the waybill was also found in the visible list.
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							boolean bb = scanDataBLL.delete(
									CurrentScanType, hawb);
							if (bb) {
								if (tlv.remove( hawb, 0) != -1) {
									tvCount.setText(	""+ --scanCount);
								}
								if(cbCheckSection.isChecked() && spWorktype.getSelectedItemPosition()!=0){
									syncTeamData(1);//解绑
								}
								AndroidCommonUtil.showMessage( "删除成功",
										context);
							} else {
								AndroidCommonUtil.showMessage( "删除失败",
										context);
							}
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							etBillNum.setText("");
							etBillNum.requestFocus();
						}
					}
				});
	}
	
	/***
	 * 检查大包号是否合法，合法true
	 * 
	 * @param pkgNo
	 * @return
	 */
	private boolean onCheckBigPackage(final String pkgNo) {
		// Used for the Enter key on the label field; an empty or badly formed label shows a
		// message and returns false.
		if (TextUtils.isEmpty(pkgNo) || !RegexTool.IsValidBigPkgLabel2(pkgNo)) {
			AndroidCommonUtil.showMessageVoice("请输入有效的大包号！", context, false);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 确认站点存在
	 * 
	 * @return true 存在
	 */
	public boolean stationIdIsExist() {
		// entity is reset first, so a failed check never leaves an earlier station's row behind
		// for setStationId to read.
		entity = null;
		String siteId = etSiteNum.getText().toString().trim();
		// The login site is rejected as the next station and its text is selected for re-entry.
		if (Common.loginUser.getSiteID().equals(siteId)) {
			etSiteNum.requestFocus();
			etSiteNum.selectAll();
            ListenerTool.focusNoVoice(context, etSiteNum);
 			CommonDialog.getDefaultOneButtonDismiss(context,
					R.string.scan_message_same_siteid);
			return false;
		}
		entity = new CompListBLL().findCompanyById(siteId);
		return entity != null;//只要有数据则为true
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter acts on the focused field and moves focus on (section, secondary sort number,
		// label, waybill); the keyboard is then hidden, and the event is always passed on to
		// super.
		if (event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
			if(etSectionNumber.isFocused()){//片区编码通调
				String strcode = etSectionNumber.getText().toString().trim();//输入的区域码以及区域后缀
				if(!RegexTool.isSectionNum(strcode)){
					AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
				}else{
					//片区编码长度为1时  判断片区编码转大区  及区域名称
					if(strcode.length()==1){
						selection(strcode);
					}
					ListenerTool.focusNoVoice(context, etEcobagNumber);
				}
			}else if (etEcobagNumber.isFocused()) {//分拣号
				String ecobagNumberStr = etEcobagNumber.getText().toString().trim();		
				// An empty secondary sort number is allowed and moves focus to the label; only a
				// non-empty, badly formed number is rejected.
				if(TextUtils.isEmpty(ecobagNumberStr)||RegexTool.isEcobagNumber2(ecobagNumberStr)){
					ListenerTool.focusVoice(context, etBigPckg, true);
				}else{
					AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
				}
			}else if(etBigPckg.isFocused()) {//大包号
				// Pressing Enter on the label counts as a fresh package entry, so islock is set
				// true before checkBigPackageNo runs.
				islock = true; //扫描大包号可修改站点号
				String pkgNo = etBigPckg.getText().toString();
				if (onCheckBigPackage(pkgNo)) {
					checkBigPackageNo(pkgNo);
				} else {
					AndroidCommonUtil.showMessageVoice("大包号为空或格式不正确", this, false);
					ListenerTool.focusNoVoice(this, etBigPckg);
				}
			}else if(etBillNum.isFocused()){//运单号
				if(RegexTool.IsValidWaybill_Exclude_Nine(""+etBillNum.getText().toString().trim())){
					// A typed waybill has no destination prefix or scanned batch, so both are
					// cleared before add(), and the prefix comparison is skipped.
					barStatid = "";
					scanBatchNew = "";
					add();
				}else{
					AndroidCommonUtil.showMessageVoice( "运单号为空或格式不正确", this, false);
					ListenerTool.focusNoVoice(this, etBillNum);
				}
		    }else if(etSiteNum.isFocused()){
		    	checkStation(etSiteNum.getText().toString().trim());
		    }else if(etUser.isFocused()){
		    	// Enter on the staff field triggers the add button, which reaches addTeam through
		    	// onClick.
		    	btnUserAdd.performClick();//点击事件
		    }
			InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			event.getAction();
		}
		return super.dispatchKeyEvent(event);
	}

	public static void launch(Context context) {
		// Starts the screen with an intent that carries no extras.
		Intent it = new Intent(context, PkgCollectScan1Activity.class);
		context.startActivity(it);
	}
}
