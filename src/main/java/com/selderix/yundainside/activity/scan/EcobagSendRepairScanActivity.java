/*
 * Records eco bags sent for repair. The operator enters or scans an origin master waybill and a
 * bag number, and picks a repair reason and a supplier. The server then checks the bag, and a scan
 * record is saved locally and shown in the list. The scanner, the Enter key and the Add button all
 * lead to checkAllAndSave, which validates the inputs, handles a bag already scanned and otherwise
 * sends an Http_EcobagRepair request. onEventRunEnd reads that reply and either rejects the bag or
 * calls onSaveScanData. The supplier list arrives the same way through an Http_CheckParam request
 * sent from init.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.adapter.DetainScanSpinnerAdapter;
import com.selderix.yundainside.bll.ProblemBLL;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.EcobagSupplierResponse;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.db.ProblemDbModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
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
 * Function:环保袋 - 送维修
 * 
 */
@ContentView(R.layout.activity_ecobag_send_repair_scan)
public class EcobagSendRepairScanActivity extends
		BaseScanActivity implements View.OnClickListener {

	@ViewInject(R.id.btnBack)
	private Button btnBack;

	/***始发主单号***/
	@ViewInject(R.id.et_billNumber)
	private EditText etBillNumber;

	/***环保袋号***/
	@ViewInject(R.id.etEcobagNumber)
	private EditText etEcobagNumber;
	
	/**
	 * The supplier spinner's position 0 is a blank placeholder, so position n (n ≥ 1) matches
	 * dataList entry n-1.
	 */
	@ViewInject(R.id.sp_supplier)
	Spinner spSupplier;
	/***原因值***/
	@ViewInject(R.id.spinner)
	private Spinner spinner;
	/**
	 * Backs spSupplier with spinDate; it is refreshed after supplier names are appended in
	 * onEventRunEnd.
	 */
	private ArrayAdapter<String> adapter;
	@ViewInject(R.id.tlv)
	private TitlesListView tlv;
	@ViewInject(R.id.tvCount)
	private TextView tvCount;

	/***新增,删除***/
	@ViewInject(R.id.btnAdd)
	private Button btnAdd;
	@ViewInject(R.id.btnDelete)
	private Button btnDelete;

	/**
	 * Rows saved or deleted on this screen, shown in tvCount; starts at 0 and changes only in the
	 * save and delete paths below.
	 */
	private int scanCount = 0;
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
	/**
	 * Key for the duplicate check and deletes in scanDataBLL, and also stored as the reason code
	 * of every saved record.
	 */
	private String CMT_ID = Common.ecobagSendRepair;
	/**
	 * Supplier names for the spinner; index 0 is the blank entry added in init, and the names
	 * follow in dataList order.
	 */
	private	List<String> spinDate=new ArrayList<String>();
	private List<EcobagSupplierResponse.ResponseData> dataList;
	/**
	 * Supplier code of the selected supplier, or empty while the placeholder is selected.
	 */
	private String contId="";
	/**
	 * Set from the code of the selected reason item and saved as WORKGK.
	 */
	private String UDF_02 ="";   //环保袋维修原因

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_repair, Common.loginUser.getUserName()));
		CurrentScanType = ScanType.Ecobag;
		// Registers both request codes so their results reach onEventRunEnd.
		onInitEventEndListener();
	}

	@Override
	public void init()
	{
		super.init();
		onInitTitlesListView();
		initReasonValue();
		ListenerTool.focusNoVoice(context, etBillNumber);
		// Any edit to the waybill clears scanBatchNew and expYD, so values taken from an earlier
		// waybill are not saved with a different number.
		etBillNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				scanBatchNew = "";
				expYD = "";
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		spSupplier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Cleared first so the placeholder leaves no stale code; for example, selecting
				// position 2 takes the supply code of dataList.get(1).
				contId="";
				if (i>0){
					if (dataList!=null&&dataList.size()>0){
						contId=dataList.get(i-1).getSupplyCode();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// If the cast or the code lookup fails, the exception is swallowed and UDF_02
				// keeps its previous value.
				try {
					ProblemDbModel problemDbModel = (ProblemDbModel) spinner.getSelectedItem();
					UDF_02 = problemDbModel.getCode();
				}catch (Exception ignored){

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		// The blank first entry is what lets onCheckAll reject position 0 as "no supplier chosen".
		spinDate.add("");
		adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, spinDate);
		// 设置样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 加载适配器
		spSupplier.setAdapter(adapter);

		// Asynchronous; the supplier names are added only when the Http_CheckParam result arrives.
		checkSupplier();
		
	}

	private void onInitTitlesListView()
	{
		// Column 0 is the bag number and column 1 the waybill; the delete paths read and match bag
		// numbers in column 0.
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 150, 1));
		titles.add(new TitlesListView.Title(getString(R.string.Danhao), 150, 1));
		tlv.setTitles(titles);
	}
	
	private void onInitEventEndListener()
	{
		addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_EcobagRepair, this);
	}

	/** 获取供应商值 */
	public void checkSupplier() {
		// The value 3 must match the check in onEventRunEnd, which drops Http_CheckParam results
		// whose second return parameter is not 3.
		ParamModle bm=new ParamModle("","","",3);
		pushEventWithProgess(YunDaEventCode.Http_CheckParam,R.string.checking, bm);
	}

	/** 获取问题件原因值 */
	public void initReasonValue()
	{
		// 绑定数据
		List<ProblemDbModel> list = new ProblemBLL()
				.getAllByProblemType("3");
		// The blank item at index 0 means "no reason chosen", which onCheckAll rejects by
		// position.
		if (null != list) {
			// 首项为空，表示未选择
			list.add(0, new ProblemDbModel("", "", ""));
		}

		DetainScanSpinnerAdapter da = new DetainScanSpinnerAdapter(list);
		spinner.setAdapter(da);// 绑定适配器
	}

	@Override
	@OnClick({2131034139, 2131034175, 2131034265, 2131034147, 2131034249, 2131034124})
	public void onClick(View v) {
		// Dispatch is by view identity; clicks on any other annotated id do nothing here.
		if(v == btnAdd)//新增
		{
			checkAllAndSave();
		}
		else if(v == btnDelete)//删除
		{
			onDeleteData();
		}
		else if(v == btnBack)//返回
		{
			backPressDialog();
		}
	}

	@Override
	public void onScanned(String result)
	{
		InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNumber);
		// The waybill pattern is tested first. A matching waybill moves focus to the bag field,
		// while a matching bag number is saved at once.
		if (RegexTool.IsValidWaybill(result)) {
			initExpYDandBatch(etBillNumber, result);
			ListenerTool.focusVoice(context, etEcobagNumber, true);
		}  else if (RegexTool.isEcobagNumber2(result)) {
			etEcobagNumber.setText(result);
			checkAllAndSave();
		} else {
			errorSoundValid();
		}
	}

	@Override
	public void onEventRunEnd(Event event)
	{
		// The progress dialog is dismissed for every event, whether it succeeded or failed.
		dismissCommonProgressDialog();
		if(event.isSuccess())
		{
			int eventCode = event.getEventCode();
			if(eventCode == YunDaEventCode.Http_CheckParam){
				// Ignores parameter replies requested with a type other than 3.
				if (((Integer) event.getReturnParamAtIndex(1)).intValue() != 3){
					return;
				}
				EcobagSupplierResponse baseResponseModel = (EcobagSupplierResponse)event.getReturnParamAtIndex(0);
				if (baseResponseModel!=null && baseResponseModel.getCode()==0){
					dataList = baseResponseModel.getData();
					if (dataList!=null&&dataList.size()>0){
						for (EcobagSupplierResponse.ResponseData d:dataList){
							spinDate.add(""+d.getSupplyName());
						}
					}
					adapter.notifyDataSetChanged();
				}else {
					// A null response is reported as a timeout; otherwise the server message is
					// shown.
					AndroidCommonUtil.showMessageVoice(baseResponseModel == null ? "校验超时":"" +baseResponseModel.getMsg(),context, false);

				}
			}else if(eventCode == YunDaEventCode.Http_EcobagRepair)
			{	//环保袋校验返回
				BaseResponseModel baseResponseModel = (BaseResponseModel)event.getReturnParamAtIndex(0);
				if(baseResponseModel !=null && baseResponseModel.getSt().equals("ok")
						&& baseResponseModel.getvWclist()!=null&&baseResponseModel.getvWclist().size()>0){
					// Reads the first value of each of the first two rows as the strings "true" or
					// "false".
					String isRepairedTwice = baseResponseModel.getvWclist().get(0).get(0);// 是否维修过2次	true：是		false：否
					String isUsedOver80 = baseResponseModel.getvWclist().get(1).get(0);// 是否使用次数超过80次	true：超过		false：未超过
					// The repair count is checked before the usage count. Either rejection clears
					// only the bag field, so the waybill stays for the next bag.
					if (isRepairedTwice.equals("true")){//已维修2次，提示报废
						CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,"提示","该环保袋已维修2次，请做报废扫描");
						etEcobagNumber.setText("");
					}else {
						if (isUsedOver80.equals("true")){//超过80次  提示不可维修
							CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,"提示","该环保袋使用次数超过80次，不可维修");
							etEcobagNumber.setText("");
						}else {
							onSaveScanData();
						}
					}
				}else {
					// A failed or empty check does not block the scan; the record is still saved
					// after the message.
					AndroidCommonUtil.showMessage("校验失败",context);
					onSaveScanData();
				}

			}
		}
		super.onEventRunEnd(event);
	}

	/** 校验,保存 */
	public void checkAllAndSave()
	{
		String ecobagNumber = etEcobagNumber.getText().toString().trim();
		String billNumber = etBillNumber.getText().toString().trim();
		// Stops at the first failed check; onCheckAll has already shown the message or set focus.
		if(!onCheckAll(ecobagNumber, billNumber))
		{
			return ;
		}
		//判断环保袋是否已经扫描过
		if(scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, ecobagNumber))
		{
			onCheckBillIsScanned(ecobagNumber);
		}
		else
		{
			// Nothing is saved here; saving happens only after the repair check result is handled
			// in onEventRunEnd.
			pushEventWithProgess(YunDaEventCode.Http_EcobagRepair,R.string.checking, ecobagNumber);
		}
	}

	private boolean onCheckAll(String ecobagNumber, String billNumber)
	{
		// Checks run in order: group, waybill, reason, supplier, bag format. The first failure
		// returns false.
		if(isGroupidNull())
		{
			ListenerTool.focusVoice(this, etEcobagNumber, false);
			return false;
		}
		if(!onCheckBillNumNew(billNumber))
		{
			return false;
		}
		if(spinner.getSelectedItemPosition() <= 0)
		{
			AndroidCommonUtil.showMessageVoice(R.string.ProblemScan_Not_Select_Reason, context, false);
			return false;
		}
		if(spSupplier.getSelectedItemPosition() <= 0)
		{
			AndroidCommonUtil.showMessageVoice("供应商不能为空", context, false);
			return false;
		}
		if(!RegexTool.isEcobagNumber2(ecobagNumber))
		{
			ListenerTool.focusVoice(this, etEcobagNumber, false);
			AndroidCommonUtil.showMessage(
					R.string.toast_ecobagTrue,  context);
			return false;
		}
		return true;
	}


	/**
	 * Confirming deletes the earlier stored record and its list row but does not save the new
	 * scan; cancelling clears the bag field for a fresh entry.
	 */
	private void onCheckBillIsScanned(final String ecobagNumber)
	{
		errorSoundNoVibrage();
		CommonDialog.getDefault(context,  R.string.ecobag_hasScan, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(which == DialogInterface.BUTTON_POSITIVE)
				{
					if(scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber))
					{
						// The counter drops only when remove does not return -1, because the row
						// may already have been trimmed from the list by onSaveScanData.
						if(tlv.remove(ecobagNumber, 0) != -1)
						{
							tvCount.setText(""+(--scanCount));
						}
						AndroidCommonUtil.showMessage("删除成功",  context);
					}
					else
					{
						AndroidCommonUtil.showMessage( "删除失败",  context);
					}
				}
				else if(which == DialogInterface.BUTTON_NEGATIVE)
				{
					etEcobagNumber.setText("");
					etEcobagNumber.requestFocus();
				}
			}
		});
	}

	@Override
	public void onDeleteData()
	{
		final int position = tlv.getChoicePostion();
		// -1 means no row is chosen; the upper bound also guards against a stale selection after
		// rows were removed.
		if(position == -1 || position >= tlv.getCount())
		{
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill,  context);
		}
		else
		{
			final String ecobagNumber = ((CommonBindColumn)tlv.getItemAtPosition(position)).getAtIndex(0);
			CommonDialog.getDefault(context,  R.string.is_delete_this_item, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(which == DialogInterface.BUTTON_POSITIVE)
					{
						if(scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber))
						{
							if(position != -1)
							{
								tlv.remove(position);
							}
							// Unlike the rescan path, the counter is decremented whenever the
							// database delete succeeds.
							tvCount.setText(""+(--scanCount));
						}
						else
						{
							AndroidCommonUtil.showMessage(R.string.database_deleted_failed,  context);
						}
					}
					else if(which == DialogInterface.BUTTON_NEGATIVE)
					{
						dialog.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void onSaveScanData()
	{
		// Caps the visible rows using a stored setting, default "30". With 30 rows shown, the last
		// row (index 29) is dropped before the new one is added. A non-numeric setting makes
		// parseInt throw.
		int autoUploadNum = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber","30"));
		if(tlv.getCount() >= autoUploadNum)
		{
			tlv.remove(tlv.getCount() - 1);
		}

		String billNumber = etBillNumber.getText().toString().trim();
		String ecobagNumber = ""+etEcobagNumber.getText().toString().trim();
		ScanDataDbModel model = new ScanDataDbModel();
		model.setScanType(CurrentScanType);// 扫描类型
		model.setScanSite(Common.loginUser.getSiteID());// 操作站点
		model.setScanUser(Common.loginUser.getUserID());// 操作人ID
		model.setScanTime(DateUtil.getDateTime(new Date()));// 扫描时间
		model.setProdType(expYD);// 产品类型
		model.setScanBatch(scanBatchNew);// 批次号
		model.setScanHawb(billNumber);// 始发地主运单号
		model.setWORKGRP(Common.loginUser.getGroupID());// 功能区组
		model.setWORKPOS(ecobagNumber);// 环保袋号
		// The reason code field holds CMT_ID; the chosen repair reason is stored separately in
		// WORKGK.
		model.setReasonCode(CMT_ID);//问题件原因
		model.setCont_id(contId);//供应商ID
		model.setWORKGK(UDF_02);//维修原因code值
		if(scanDataBLL.insert(model))
		{
			playScanSoundAndVibrage(billNumber);
			//更新数量
			tvCount.setText(""+(++scanCount));
			//扫描成功,加载到列表上
			tlv.addRecord(new CommonBindColumn(ecobagNumber, billNumber));
			// Clears only the bag field, so several bags can be scanned against the same waybill.
			onClearUI();
		}
		else
		{
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
					R.string.insert_error);
		}
	}

	@Override
	public void onClearUI()
	{
		etEcobagNumber.setText("");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Enter on the bag field validates the format and then saves; Enter on the waybill field
		// moves focus to the bag field only for a valid waybill.
		if (event.getAction() == KeyEvent.ACTION_DOWN	&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		{
			if(etEcobagNumber.isFocused())
			{
				String ecobagNumber = etEcobagNumber.getText().toString().trim();
				if(!RegexTool.isEcobagNumber2(ecobagNumber))
				{
					AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
				}
				else
				{
					checkAllAndSave();
				}
			}
			else if(etBillNumber.isFocused())
			{
				String waybillNumber = etBillNumber.getText().toString().trim();
				if(RegexTool.IsValidWaybill(waybillNumber))
				{
					ListenerTool.focusVoice(context, etEcobagNumber, true);
				}
				else
				{
					ListenerTool.focusVoice(context, etBillNumber, false);
				}
			}
			InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNumber);
		}
		// The key event is still passed to the base class after this handling.
		return super.dispatchKeyEvent(event);
	}


	/**
	 * 启动本activity
	 */
	public static void launch(Context mContext)
	{
		// Starts this screen from any context.
		mContext.startActivity(new Intent(mContext, EcobagSendRepairScanActivity.class));
	}
}
