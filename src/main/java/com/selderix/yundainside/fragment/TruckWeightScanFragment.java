/*
 * Runs a truck-weighing scan screen. A hardware scan is sorted by pattern into a give-station
 * code, a hand-over code, a site ID or a waybill, and a waybill starts add(). add() validates
 * every field, checks for duplicates and checks the scale weight. vary() then tags the
 * barcode-distribution status in UDF_02, GkAsyncTask fetches a code into tvGk, interceptBillNum()
 * shows any supervision prompt, and onSaveScanData() stores the record. Each save also refills
 * data2, which the complete button later inserts as a second record type. A timer keeps re-running
 * an arrears check that can close the activity, and SiteIDLockTextWatcher keeps the destination
 * site locked across waybills.
 */
package com.selderix.yundainside.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.bll.BarcodeDistributeBLL;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ErCompBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.SiteIsDistributionBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.db.TmsBarcodeIsUsed;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.BarcodeDistributeDBModel;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ExpInterceptEntity;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TipsEntity;
import com.selderix.yundainside.model.http.ArrearsOnlineModle;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.GKInfoQueryRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.BaseXmlParsing;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.HttpUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.TTSUtils;
import com.selderix.yundainside.util.TimerUtils1;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

/**
 * Host callbacks (onScanned, onWeightData, setMAC, dispatchKeyEvent) feed this screen. Values
 * shared between the steps below, such as UDF_02 and mWeight, are reset by onClearUI() after each
 * successful save.
 */
public class TruckWeightScanFragment extends BaseFragment implements View.OnClickListener {
	private TextView macAddress;
	private TextView tvCount;// 扫描票数量
	private TextView tvGk;
	private EditText etBillNum;// 运单号
	private EditText etSiteNum;// 站
	private EditText etGiveStation;// 交件台
	/*******************/
	private TextView tvSiteName;// 站名
	
	/*******************/
	private TitlesListView tlv;
	private Spinner spnType;// 货物类型
	private Button btnAdd;
	private Button btnDelete;
	private Button btnComplete;

	private CheckBox cbReturn;// 错件返回
	
	private TextView weight;// 质量

	private EditText et_givecode;
	private ScrollView scrollView; // 监控滑动手动效果
	private String UDF_02 = "";// zzjy1表示一码零车，zzjy2表示有卡无件,zzjy3表示一码零车超时

	private ScanDataBLL scanDataBLL;
	private Context context;

	private SiteIDLockTextWatcher siteIDWatcher;

	/**
	 * Written to Udf_05 of both records only while the wrong-return checkbox is ticked; otherwise
	 * an empty string is stored.
	 */
	private String UDF_05 = "C1";

	/**
	 * Set only by isVary() from jurisdiction 2008. When false, vary() skips the distribution-range
	 * check and sets UDF_02 to empty.
	 */
	private boolean isUsedBarcodeVary = false;

	/*************** 监管提示 ********************************/
	private InterceptBll interceptBll = new InterceptBll();
	private InterceptFourPoneBll fourPoneBll;
	private ExpInterceptEntity entityFourPone;// 四凭一单
	private ExpInterceptNewEntity newEntity;// 监管提示
	private InterceptNewBll interceptNewBll = new InterceptNewBll();
	private TipsEntity tipsEntity;// 提示消息类
	private TipsBill tipsBill = new TipsBill();

	/**************** 判断是否为派送站以及获取派送站 ***********/
	private SiteIsDistributionBLL siteIsDistributionBLL = new SiteIsDistributionBLL();
	private BarcodeDistributeBLL barcodeDistributeBLL = new BarcodeDistributeBLL();


	// 存储数据
	private ScanDataDbModel data2 = new ScanDataDbModel();

	/***************** 记录扫描单号个数 ************************/
	private int scanCount;
	/**
	 * Only the latest arrears task is kept; varyCheck() cancels a previous one that is not already
	 * cancelled before starting another.
	 */
	private ArrearsCheckTask task;
	/**
	 * Only the latest query task is kept; queryGKNo() cancels the previous one before starting a
	 * new one.
	 */
	private GkAsyncTask asyncTask;
	
	/**
	 * Loaded from the weight view in checkAll(), then written into both records and the list row,
	 * and reset to 0.0 by onClearUI().
	 */
	private Double mWeight = 0.0;
	/**
	 * Used to run dialog follow-ups 50 ms after a button click.
	 */
	private Handler handler = new Handler();
	public static TruckWeightScanFragment getInstance() {
		return new TruckWeightScanFragment();
	}
	@Override
	public void getDataFromActivity() {
		// getArguments() must be non-null here. The password is used only to build the GkAsyncTask
		// request.
		Bundle bundle = getArguments();
		mUser = bundle.getString("user", "");
		mPassword = bundle.getString("Loginpassword", "");
	}

	@Override
	public void setMAC(String mac) {
		super.setMAC(mac);
		// String concatenation turns a null MAC into the text "null" instead of passing null to
		// setText.
		macAddress.setText(mac + "");
	}

	@Override
	protected int inflateView() {
		return R.layout.fragment_truck_weight_scan;
	}

	@Override
	protected void init() {
		// context must be set first, because ScanDataBLL and every listener created in initValue()
		// use it. initView() must run before initValue() because the listeners attach to the views
		// it finds.
		context = getActivity();
		scanDataBLL = new ScanDataBLL(context);
		initView();
		initValue();
		onInitTitlesListView();
		isVary();
		// Paired with stopTTS() in onDestroy().
		TTSUtils.getInstance().initTts();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the periodic arrears check scheduled in initValue().
		TimerUtils1.getInstance().stopTimer();
	}

	@Override
	public void onDestroy() {
		TTSUtils.getInstance().stopTTS();
		super.onDestroy();
	}

	private void initView() {
		spnType = (Spinner) findViewById(R.id.spnType);

		etGiveStation = (EditText) findViewById(R.id.etGiveStation);
		etSiteNum = (EditText) findViewById(R.id.etSiteNum);

		tvSiteName = (TextView) findViewById(R.id.tvSiteName);

		etBillNum = (EditText) findViewById(R.id.etBillNum);

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvGk = (TextView) findViewById(R.id.tvGk);
		
		tlv = (TitlesListView) findViewById(R.id.tlv);
		weight = (TextView) findViewById(R.id.weight);
		et_givecode = (EditText) findViewById(R.id.et_givecode);
		btnComplete = (Button) findViewById(R.id.btnComplete);
		macAddress = (TextView) findViewById(R.id.tvMAC);
		cbReturn = (CheckBox) findViewById(R.id.cb_wrongReturn);

		// Looked up in the activity's layout, not the fragment view. The list's touch listener
		// relies on it.
		scrollView = (ScrollView) getActivity().findViewById(R.id.scroll);
	}

	private void initValue() {
		btnAdd.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		siteIDWatcher = new SiteIDLockTextWatcher();
		etSiteNum.addTextChangedListener(siteIDWatcher);

		// Any edit of the waybill text, including the clear after each save, empties scanBatchNew
		// and expYD. onSaveScanData() writes both values into the records.
		etBillNum.addTextChangedListener(new TextWatcher() {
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

		et_givecode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly 11 trimmed characters hide the keyboard. Whether the code is valid is
				// checked separately by IsValidDeptCertNew in checkAll().
				if(TruckWeightScanFragment.this.et_givecode.getText().toString().trim().length() == 11){
					InputMethodManagerTool.getInstance(context).hideInputMethod(TruckWeightScanFragment.this.et_givecode);

				}
			}
		});

		etGiveStation.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly 5 trimmed characters hide the keyboard. The format itself is checked by
				// onCheckGiveExp().
				if(TruckWeightScanFragment.this.etGiveStation.getText().toString().trim().length() == 5){
					InputMethodManagerTool.getInstance(context).hideInputMethod(TruckWeightScanFragment.this.etGiveStation);
				}
			}
		});

		tlv.lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_DOWN the parent ScrollView is told not to intercept, so the list can
				// scroll by itself; ACTION_CANCEL hands interception back. Returning false leaves
				// the event to the list's own handling.
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// 按下 禁止scrollaManager的拦截
						scrollView.requestDisallowInterceptTouchEvent(true);

						break;
					case MotionEvent.ACTION_CANCEL: {
						// 离开 scrollaManager 拦截
						scrollView.requestDisallowInterceptTouchEvent(false);
						break;
					}
					default:
						break;
				}
				return false;
			}
		});
		scrollView.smoothScrollBy(0, 0);

		/********************* 四凭一单 **********************/

		fourPoneBll = new InterceptFourPoneBll();
		
		// The task runs on the timer's thread and starts a new ArrearsCheckTask only while the
		// network is connected. onStop() stops this schedule.
		TimerUtils1.getInstance().startTimer(new TimerTask() {
			@Override
			public void run() {
				if (DeviceHelper.isNetworkConnected()) {
					varyCheck();
				}
			}
		});
	}

	private void onInitTitlesListView() {
		// Three columns in the same order as the CommonBindColumn built in onSaveScanData():
		// waybill, weight, site ID.
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		titles.add(new TitlesListView.Title(getString(R.string.TransferScan_Order_), 150, 0.0F));
		titles.add(new TitlesListView.Title(getString(R.string.TruckWeight_Weight_), 80, 0.0F));
		titles.add(new TitlesListView.Title(getString(R.string.TruckWeight_Start_), 150, 0.0F));
		tlv.setTitles(titles);
	}

	/**
	 * Any exception is swallowed and leaves the flag unchanged, which is false on a new fragment.
	 */
	protected void isVary() {
		try {
			TmsBarcodeIsUsed barcodeisused = new TmsBarcodeIsUsed();
			if (barcodeisused.getJurisdictionById(2008)) {
				isUsedBarcodeVary = true;
			} else {
				isUsedBarcodeVary = false;
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onWeightData(String value) {
		super.onWeightData(value);
		weight.setText(value);
	}

	/**
	 * 北斗叫号
	 * 
	 */
	public void onPressUnloadComplete() {

		// Works only from data2, the copy filled by the last onSaveScanData(). It needs a waybill
		// and a hand-over code in ReasonMemo, and it refuses when isBeidoustation already reports
		// that waybill, so a second press for the same waybill is rejected.
		if (!data2.getScanHawb().equals("")) {
			if (data2.getReasonMemo().equals("")) {
				AndroidCommonUtil.showMessageVoice("前一票数据没有使用交件条码", context, false);
			} else {
				if (scanDataBLL.isBeidoustation(ScanType.TruckWeightScan_Complete, data2.getScanHawb())) {
					AndroidCommonUtil.showMessageVoice("单号已使用北斗叫号", context, false);
				} else {
					// On failure data2 is kept as it is, so the button can be pressed again.
					if (scanDataBLL.insert(data2)) {
						Tool.setVibrate(context);
						AndroidCommonUtil.showMessageVoice("北斗叫号成功", context, true);
					} else {
						CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
					}
				}

			}

		} else {
			AndroidCommonUtil.showMessageVoice("请先扫描单号", context, false);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btnAdd) {
			// 添加
			add();
		} else if (v == btnDelete) {// 删除
			onDeleteData();
		} else if (v == btnComplete) {// 北斗叫号
			onPressUnloadComplete();
		}
	}

	@Override
	public void onScanned(String barcode) {
		// The keyboard is hidden before each scan is handled.
		InputMethodManagerTool.getInstance(context).hideInputMethod(et_givecode);
		onValidtionScannedBarcode(barcode);
	}

	public boolean onValidtionScannedBarcode(String barcode) {
		// Patterns are tried in this order and the first match wins. Only the waybill branch
		// returns true; every other branch returns false, including the ones that fill a field.
		if (RegexTool.IsGiveStationNum(barcode)) {
			Tool.setVibrate(context);
			etGiveStation.setText(barcode);
			ListenerTool.focusVoice(context, etSiteNum, true);
		} else if (RegexTool.IsValidDeptCertNew(barcode)) {
			Tool.setVibrate(context);
			et_givecode.setText(barcode);
			etSiteNum.requestFocus();
		} else if (RegexTool.IsValidSiteID(barcode)) {
			// A site ID is taken only once a valid give-station number is present. Setting
			// etSiteNum fires SiteIDLockTextWatcher, and the waybill is cleared for the new site.
			if (!onCheckGiveExp(etGiveStation.getText().toString().trim())) {
				ListenerTool.focusVoice(context, etGiveStation, false);
			} else {
				Tool.setVibrate(context);
				etSiteNum.setText(barcode);
				etBillNum.setText("");
			}
		} else if (RegexTool.IsValidWaybill(barcode)) {// 运单号
			// The waybill path sets the field and its batch data, then goes straight into add()
			// without waiting for another key.
			initExpYDandBatch(etBillNum, barcode);
			Tool.setVibrate(context);
			add();
			return true;
		} else {
			errorSoundValid();
		}
		return false;
	}

	public void add() {
		InputMethodManagerTool.getInstance(context).hideInputMethod(et_givecode);
		final String hawb = etBillNum.getText().toString().trim();
		// A duplicate waybill goes to the delete-or-cancel prompt and is not saved in that pass. A
		// new one continues to the weight check, using the mWeight that checkAll() has just
		// refreshed.
		if (checkAll()) {
			// 判断是否已扫描
			if (scanDataBLL.isScanned(29, hawb)) {
				onCheckBillIsScanned(hawb);
			} else {
				// 检验重量
				onCheckWeight(mWeight);
			}
		}
	}
	/**
	 * 验证拦截
	 * 
	 * @param Billnumber
	 */
	public void interceptBillNum(String Billnumber) {
		// Msg_Type is cleared first so each waybill starts untagged. Priority order: a supervision
		// record when Common.intercept_8 is on, then the older intercept table only when it is
		// off, then a type "7" four-document record. Prompt branches save only when the dialog
		// button is tapped; the others save at once.
		Msg_Type = "";
		boolean intercept_8 = Common.intercept_8;//监管提示
		// 查询四碰一单
		newEntity = interceptNewBll.getBycode(Billnumber, "0");
		// Looked up on every call, but used only when the two earlier branches do not apply.
		entityFourPone = fourPoneBll.getByBill(Billnumber);
		if (intercept_8 && (newEntity != null)) {
			MySoundUtil.getMySound(context).playIntercept();
			// 存到数据库中
			Msg_Type = "L" + newEntity.getType();
			tipsEntity = tipsBill.getEntity(newEntity);// 获取提示消息,查看提示消息
			if (tipsEntity != null) {

				CommonDialog.getDefaultOneButton(context, "提示消息", tipsEntity.getTips(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onSaveScanData();
							}
						});
			} else {// 默认提示消息
				CommonDialog.getDefaultOneButton(context, R.string.intercept_contentNew,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onSaveScanData();
							}
						});
			}
		} else if (!intercept_8 && interceptBll.isInterceptExist(Billnumber)) {// 监管提示关闭时按拦截件处理
			MySoundUtil.getMySound(context).playIntercept();
				CommonDialog.getDefaultOneButton(context, "用户：" + mUser,
						getString(R.string.intercept_content), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The tag is set inside the click handler, so "L1" is applied only
								// when the user acknowledges the prompt; "L7" below works the same
								// way.
								Msg_Type = "L1";// 添加一个L1标识
								onSaveScanData();
							}
						});

		} else if (entityFourPone != null) {
			if (entityFourPone.getType().equals("7")) {// 四凭一单
				MySoundUtil.getMySound(context).playIntercept();
				CommonDialog.getDefaultOneButton(context, "提示消息",
						getTips(entityFourPone.getUDF()), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Msg_Type = "L7";
								onSaveScanData();
							}
						});

			} else { // 其他不需要提示的件
				Tool.setVibrate(context);
				onSaveScanData();
			}
		} else {
			Tool.setVibrate(context);
			onSaveScanData();
		}
	}
	public void onSaveScanData() {
		// The preference defaults to "30". With 30 rows already shown, the row at index 29 is
		// removed before the new row is added, so the list stays within the limit. Only the
		// on-screen list is trimmed; the database is not touched.
		int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		if (tlv.getCount() >= autoUploadNumber) {
			tlv.remove((tlv.getCount() - 1));
		}
		// Values are read from the views at save time, which may come after the async query and a
		// dialog, so they reflect the fields as they are now.
		final String hawb = etBillNum.getText().toString().trim();
		final String siteIdString = etSiteNum.getText().toString().trim();
		final String givecodeString = et_givecode.getText().toString().trim();

		ScanDataDbModel data = new ScanDataDbModel();
		data.setScanType(ScanType.TruckWeightScan);
		data.setScanSite(Common.loginUser.getSiteID());

		data.setProdType(expYD);
		data.setScanUser(mUser);
		data.setScanTime(DateUtil.getDateTime(new java.util.Date()));
		data.setScanHawb(hawb);
		data.setScanBatch(scanBatchNew);
		data.setPriorSiteID(siteIdString);
		data.setWeight(mWeight);
		data.setSignComments(etGiveStation.getText().toString().trim());
		data.setGoodsType(goodsCode(spnType.getSelectedItemPosition()));// 货物类型
		data.setWORKGRP(Common.loginUser.getGroupID());
		data.setWORKGK(UDF_02);
		data.setMessageType(Msg_Type);
		data.setReasonMemo(givecodeString);
		if (cbReturn.isChecked()) {
			data.setUdf_05(UDF_05);
		} else {
			data.setUdf_05("");
		}

		// data2 mirrors data but carries the complete scan type and ReasonCode "3". It is only
		// held in memory here and is inserted later by onPressUnloadComplete().
		data2.setScanType(ScanType.TruckWeightScan_Complete);
		data2.setScanSite(Common.loginUser.getSiteID());
		data2.setScanUser(mUser);
		data2.setScanTime(DateUtil.getDateTime(new java.util.Date()));
		data2.setProdType(expYD);
		data2.setScanHawb(hawb);
		data2.setScanBatch(scanBatchNew);
		data2.setPriorSiteID(siteIdString);
		data2.setWeight(mWeight);
		data2.setSignComments(etGiveStation.getText().toString().trim());
		data2.setGoodsType(goodsCode(spnType.getSelectedItemPosition()));// 货物类型
		data2.setWORKGRP(Common.loginUser.getGroupID());
		data2.setWORKGK(UDF_02);
		data2.setMessageType(Msg_Type);
		data2.setReasonMemo(givecodeString);
		data2.setReasonCode("3");
		if (cbReturn.isChecked()) {
			data2.setUdf_05(UDF_05);
		} else {
			data2.setUdf_05("");
		}

		// Only the main record is inserted. On failure nothing is cleared, so UDF_02, mWeight and
		// the fields stay for a retry.
		if (scanDataBLL.insert(data)) {
			playScanSound();
			tvCount.setText((++scanCount) + "");
			// Clearing the waybill fires its watcher and empties scanBatchNew and expYD, after
			// both records have already copied them.
			etBillNum.setText("");
			tlv.addRecord(new CommonBindColumn(hawb, (mWeight + ""), siteIdString));
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	public void onClearUI() {
		// Site, give station and hand-over code are left as they are, so the next waybill reuses
		// them.
		etBillNum.getEditableText().clear();
		etBillNum.requestFocus();
		UDF_02 = "";
		mWeight = 0.0;
	}

	public void onDeleteData() {
		final int position = tlv.getChoicePostion();
		// -1 means no row is selected. An index past the last row is rejected the same way.
		if (position == -1 || position >= tlv.getCount()) {
			AndroidCommonUtil.showMessage(mUser + "-->" + getString(R.string.please_choice_deleted_bill), context);
			return;
		}
		
		
		// Column 0 holds the waybill, as added in onSaveScanData().
		final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Deletes the stored records of type 29 for this waybill. The row and the
					// count change only when that delete succeeds.
					if(scanDataBLL.delete(29, hawb)){
						if (position != -1) {
							tlv.remove(position);
						}
						tvCount.setText(--scanCount + "");
					}else{
						AndroidCommonUtil.showMessage(mUser+"-->"+getString(R.string.database_deleted_failed), context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
				}
			}
		};
		CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.is_delete_this_item), listener);
	}

	/**
	 * Checks run in field order (give station, hand-over code, site, waybill) and stop at the
	 * first failure, moving focus to that field. On success the scale reading is copied into
	 * mWeight, and empty text counts as 0.
	 */
	private boolean checkAll() {
		String siteId = etSiteNum.getText().toString().trim();
		String hawb = etBillNum.getText().toString().trim();
		String etGiveStationNum = etGiveStation.getText().toString().trim();//交接台
		String etDeptNum = et_givecode.getText().toString().trim();//交件条码
		if(!onCheckGiveExp(etGiveStationNum)){
			ListenerTool.focusVoice(context, etGiveStation, false);
			return false;
		}
		if(!RegexTool.IsValidDeptCertNew(etDeptNum)){
			AndroidCommonUtil.showMessage(mUser + "-->无效的交件条码", context);
			ListenerTool.focusVoice(context, et_givecode, false);
			return false;
		}
		// The site counts as valid only while tvSiteName shows a name, which only
		// SiteIDLockTextWatcher sets.
		if (!onCheckSite(siteId)){
			ListenerTool.focusVoice(context, etSiteNum, false);
			return false;
		}
		
		if (!onCheckBillNumNew(hawb)) {
			ListenerTool.focusNoVoice(context, etBillNum);
			return false;
		}
		String s = weight.getText().toString().trim();
		mWeight = s.isEmpty() ? 0 : Double.parseDouble(s);
		return true;
	}

	private void onCheckBillIsScanned(final String hawb){
		// 已扫描时询问是否删除之前的数据
		errorSoundNoVibrage();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// 删除之前数据
					if (scanDataBLL.delete(29, hawb)) {
						// Returns -1 when no row has this waybill in column 0, for instance after
						// the row was trimmed by the autoUploadNumber limit, and then the count is
						// left unchanged.
						int position = tlv.remove(hawb, 0);
						if (position != -1) {
							tvCount.setText(--scanCount + "");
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
		};
		CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.Tips_Barcode_Is_Scanned), listener);
	}

	private void onCheckWeight(final Double weight) {
		// An empty weight view gives 0 and stops here. A value above Common.WeightThresholdValue
		// needs confirmation, and a value equal to it passes straight to vary() because the check
		// uses a strict greater-than.
		if (weight <= 0) {
			ListenerTool.focusVoice(context, etBillNum, false);
			AndroidCommonUtil.showMessage(mUser + "-->" + getString(R.string.Tips_Weight_Is_Null), context);
		}else if (weight >  Common.WeightThresholdValue) {
			ListenerTool.focusVoice(context, etBillNum, false);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// The user's choice is acted on 50 ms later through the handler, after the
					// click callback has returned.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								vary();
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {
								etBillNum.setText("");
								etBillNum.requestFocus();
							}
						}
					}, 50);
				}
			};
			CommonDialog.getDefault(context, getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue), listener);
		} else {
			vary();
		}
	}


	
	/**
	 * 判断是否欠费
	 */
	public void varyCheck() {
		// Cancels any previous arrears task before starting a new one on the thread pool, so
		// checks from successive timer ticks do not pile up.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
			task = null;
		}
		task = new ArrearsCheckTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void vary() {
		final String BillNo = etBillNum.getText().toString().trim();
		// Only the first returned distribution record is used.
		List<BarcodeDistributeDBModel> barcodeDistributelist = barcodeDistributeBLL.getDataBetween(BillNo);

		/**********************************************************/
		if (barcodeDistributelist.size() > 0 && isUsedBarcodeVary == true) {
			String enddatetime = barcodeDistributelist.get(0).getEndTime();
			Date eDate = DateUtil.parseDate(enddatetime);
			long longendTime = eDate.getTime();
			Date nowTime = new Date();
			// 获取对象的毫秒方法
			long longnowTime = nowTime.getTime();
			// If the end time is 10:00:00 and it is now 09:59:00, vartime is -60000 ms, which
			// gives zzjy1 with no dialog. At 10:01:00 it is +60000 ms, so a warning appears and
			// zzjy3 is set once the user taps.
			long vartime = longnowTime - longendTime;
			if (vartime <= 0) {
				UDF_02 = "zzjy1";
				queryGKNo(BillNo);
			} else {
				errorSoundNoVibrage();
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						UDF_02 = "zzjy3";
						queryGKNo(BillNo);
					}
				};
				CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.Tips_Verify_Barcode_Lose), listener);
			}
		} else if (isUsedBarcodeVary == true) {
			// The check is on but no distribution record covers the waybill, so zzjy2 is set after
			// the user acknowledges the warning.
			errorSoundNoVibrage();
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					UDF_02 = "zzjy2";
					queryGKNo(BillNo);
				}
			};
			CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.Tips_Verify_Barcode_Not), listener);
		} else {
			UDF_02 = "";
			queryGKNo(BillNo);
		}
	}

	private void queryGKNo(final String barcode) {

		// Cancels any previous query task so that only the latest waybill's result reaches
		// onPostExecute.
		if (asyncTask != null && !asyncTask.isCancelled()) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		asyncTask = new GkAsyncTask(barcode);
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * 判断站点名称是否已显示
	 */
	private boolean onCheckSite(String SiteID) {
		// Returns true only while tvSiteName is non-empty.
		boolean isExist = true;
		String siteName = tvSiteName.getText().toString();
		if(TextUtils.isEmpty(siteName)){
			isExist = false;
		}
		return isExist;
	}

	/**
	 * 检验交件台
	 * 
	 * @param exp
	 * @return
	 */
	private boolean onCheckGiveExp(String exp) {
		// Empty text and text failing IsGiveStationNum each show their own message and return
		// false.
		if (TextUtils.isEmpty(exp)) {
			AndroidCommonUtil.showMessage(mUser + "-->交件台不能为空", context);
			return false;
		} else {
			if (!RegexTool.IsGiveStationNum(exp)) {
				AndroidCommonUtil.showMessage(mUser + "-->无效的交件台", context);
				return false;
			}
		}
		return true;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Hides the keyboard on every key event and returns false for each one.
		InputMethodManagerTool.getInstance(context).hideInputMethod(et_givecode);
		return false;
	}
	/**
	 * 联网查询站点是否欠费，欠费时关闭页面
	 */
	class ArrearsCheckTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Returns an empty string when there is no network or the request throws, and
			// onPostExecute ignores an empty result.
			boolean hasNetwork = DeviceHelper.isNetworkConnected();
			String response = "";
			if (hasNetwork) {
				try {
					ArrearsOnlineModle arrearsRequest = new ArrearsOnlineModle();
					String reqXml = arrearsRequest.toxml2(Common.loginUser.getSiteID());
					response = HttpUtil.gzipRequest(AppHelper.getProduceServerIP(),
							AppHelper.getProduceServerPort(), reqXml);
					MyLog.log("响应报文:", response);
					return response;
				} catch (Exception e) {
					
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				BaseXmlParsing xp = new BaseXmlParsing();
				try {
					BaseResponseModel model = xp.getList(result);
					if (model != null) {
						if ("ok".equals(model.getSt())) {

							// vWclist此节点装的是获取的数据
							List<ArrayList<String>> list = model.getvWclist();
							// The dialog appears only when the status is "ok" and the first row's
							// second column is not "1". Its button finishes the hosting activity.
							// Parse exceptions are swallowed, so the screen stays open.
							if (list != null && !list.get(0).get(1).equals("1")) {
								CommonDialog.getDefaultOneButton(context,
										R.string.arrears,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												getActivity().finish();
											}
										});
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**********************
	 * 联网获取分拣数据(查询识别)
	 */
	private String mPassword = "";
	class GkAsyncTask extends AsyncTask<String, String, String> {
		private String barcode = "";
		public GkAsyncTask(String barcode){
			this.barcode = barcode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// "-1" is kept when there is no network or the request throws; onPostExecute shows it
			// as "X".
			boolean hasNetwork = DeviceHelper.isNetworkConnected();
			String res = "-1";
			if (hasNetwork) {
				try {
					GKInfoQueryRequestModel guestAppF = new GKInfoQueryRequestModel(mUser, mPassword);
					MyLog.log("[SendGKQueryRunner]", "请求报文:" + guestAppF.toxml2(barcode));
					res = HttpUtil.gzipRequest2(AppHelper.getQueryServerIP(),
							AppHelper.getQueryServerPort(), guestAppF.toxml2(barcode));
					MyLog.log("[SendGKQueryRunner]", "响应报文:" + res);
					// An empty response is not parsed and stays empty, so the view ends up blank.
					if (!TextUtils.isEmpty(res)) {
						res = xmlParsing(res);
					}

				} catch (Exception e) {
					MyLog.log("[SendGKQueryRunner]", e.getMessage());
					res = "-1";
				}
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// "-1" means no network or a failed request or parse, and it is shown as "X". An empty
			// parse result shows blank. A non-empty result is also spoken aloud. The intercept
			// check runs in every case.
			if (!"-1".equals(result)) {
				if (TextUtils.isEmpty(result)) {
					result = "";
				} else {
					Tool.textToSpeech(context, result);
				}
			} else {
				result = "X";
			}

			tvGk.setText(result);
			// Uses the waybill field's current text, not the barcode this task was created with.
			interceptBillNum(etBillNum.getText().toString().trim());
		}

		/**
		 * Returns the second column of the first row when the status is "ok", and an empty string
		 * otherwise. A parse exception leaves the model null and also yields an empty string. A
		 * non-ok status logs the message looked up for its error code.
		 */
		public String xmlParsing(String xmlContent) {
			BaseResponseModel responseModel = null;
			
			try {
				BaseXmlParsing xp = new BaseXmlParsing();
				responseModel = xp.getList(xmlContent);
			} catch (Exception e1) {
				
			}

			String result = "";
			if (responseModel != null) {
				if ("ok".equals(responseModel.getSt())) {

					List<ArrayList<String>> infoList = responseModel
							.getvWclist();
					if (infoList.size() > 0) {
						result = infoList.get(0).get(1);
					}
				} else {
					MyLog.log("[download]", ErrMessageTool
							.getErrMessage(responseModel.getErrcode()));
				}
			}

			return result;
		}

	}
	
	/**
	 * Holds the locked site, where an empty old_SiteID means none is locked yet. Every edit clears
	 * tvSiteName, so checkAll() fails until a 6-character ID passes the checks below and the name
	 * is shown again.
	 */
	class SiteIDLockTextWatcher extends SimpleTextWatcher {// 站点LOCK状态
																// 的Watcher
		private String old_SiteID = "";
		private String old_SiteName = "";

		private ErCompBLL errCompBLL = new ErCompBLL();
		private CompListBLL compListBLL = new CompListBLL();

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			tvSiteName.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {
			final String siteID = etSiteNum.getText().toString().trim();
			// Only an ID of exactly 6 trimmed characters is acted on; shorter or longer text just
			// leaves the name blank.
			if (siteID.length() == 6) {
				InputMethodManagerTool.getInstance(context).hideInputMethod(etSiteNum);
				// The login user's own site cannot be the destination. The text is selected so the
				// next scan replaces it.
				if (siteID.equals(Common.loginUser.getSiteID())) {
					etSiteNum.requestFocus();
					etSiteNum.selectAll();
					ListenerTool.focusVoice(context, etSiteNum, false);
					CommonDialog.getDefaultOneButtonDismiss(context, "用户：" + mUser, getString(R.string.scan_message_same_siteid));
				} else {
					// A site that is not a distribution site is only warned about. After the user
					// taps, it continues to onSetSiteNum() 50 ms later.
					if (!siteIsDistributionBLL.isExist(siteID)) {
						errorSoundNoVibrage();
						CommonDialog.getDefaultOneButton(context, "用户：" + mUser, getString(R.string.Tips_Verify_Is_Exist),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										onSetSiteNum(siteID);
									}
								}, 50);
							}
						});
					} else {
						onSetSiteNum(siteID);
					}
				}

			}
		}

		private void onSetSiteNum(final String siteID) {
			// The same ID as the locked one just restores the cached name. A different ID needs
			// confirmation, and the first ID entered is locked directly.
			if (!old_SiteID.equals("")) {
				if (!old_SiteID.equals(siteID)) {// id被改变
					onSiteIDChanged(siteID);
				} else { // id未被改变
					playScanSound();
					tvSiteName.setText(old_SiteName);
					ListenerTool.focusNoVoice(context, etBillNum);
				}
			} else { // 站点未被lock
				onSiteIDLocked(siteID);
			}
		}
		
		/**
		 * 锁定站点，欠费公司不能锁定
		 * 
		 * @param siteID
		 */
		private void onSiteIDLocked(String siteID) {
			// A site in the arrears table is never locked. An ID with no company record leaves the
			// lock empty and puts focus back on the site field.
			if (errCompBLL.exists(siteID)) {// 欠费公司
				errorSoundNoVibrage();
				CommonDialog.getDefaultOneButtonDismiss(context, "该公司已欠费");
				return;
			}

			playScanSound();
			CompyDBModel mCommon = compListBLL.findCompanyById(siteID);
			if (mCommon != null) {
				old_SiteID = siteID;
				old_SiteName = mCommon.getSiteName();
				tvSiteName.setText(mCommon.getSiteName());
				tvSiteName.invalidate();
				ListenerTool.focusNoVoice(context, etBillNum);
				CommonDialog.getDefaultOneButtonDismiss(context, "用户：" + mUser, getString(R.string.scan_message_locked));
			} else {
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusVoice(context, etSiteNum, false);
			}

		}
		/**
		 * 如果站点已被修改则提示
		 * 
		 * @param siteID
		 */
		private void onSiteIDChanged(final String siteID) {
			// The error sound plays before any check, because every path here either rejects the
			// ID or asks for confirmation.
			errorSoundNoVibrage();
			final CompyDBModel mCommon  = compListBLL.findCompanyById(siteID);
			
			if (mCommon == null) {// 判定是否存在
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusVoice(context, etSiteNum, false);
			} else {
				if(errCompBLL.exists(siteID)){
					CommonDialog.getDefaultOneButtonDismiss(context, "该公司已欠费");
					return;
				}
				CommonDialog.getDefault(context, "用户：" + mUser, getString(R.string.scan_message_changed),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Confirming moves the lock to the new site and caches its name for
							// later same-ID scans.
							old_SiteID = siteID;
							old_SiteName = mCommon.getSiteName();
							tvSiteName.setText(mCommon.getSiteName());
							ListenerTool.focusNoVoice(context, etBillNum);
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							// Setting the text runs this watcher again for the old ID, and the
							// cached name is then written back explicitly.
							etSiteNum.setText(old_SiteID);
							tvSiteName.setText(old_SiteName);
							ListenerTool.focusNoVoice(context, etBillNum);
							dialog.dismiss();
						}
					}
				});
			}
		}
	}
}
