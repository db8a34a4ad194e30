/*
 * Drives a scan-and-weigh screen: the operator fixes a next site and a GeKou number, then scans
 * waybills, and each valid waybill is stored locally with the weight shown by a Bluetooth scale
 * and added to the on-screen list. Scanner input enters through onScanned and keyboard Enter
 * through dispatchKeyEvent; both reach checkAllAndSave, then onCheckWeight, then onSaveScanData. A
 * second flow keeps dbModelList of users bound to a section number, pushing Http_Userbind_Updata
 * events with a mode (1 add, 2 remove one, 3 remove all, 4 exit) whose results onEventRunEnd
 * applies to the list. The scale connects in onCreate; the ring scanner connects later, from
 * handler1 or from the scale dialog.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.selderix.yundainside.activity.setting.MatchBluetoothActivity;
import com.selderix.yundainside.bll.BluetoothBll2;
import com.selderix.yundainside.bll.BluetoothRingBll;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ValidationResult;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.ExTextView;
import com.selderix.yundainside.view.ListEdittext;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;
import com.yd.scan.api.proto.dto.ComResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 进出港扫描-称重扫描界面
 **/
@ContentView(R.layout.activity_transferscanweight)
public class TransferOutScanWeightActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.etGKNum)
	private EditText etGKNum;
	@ViewInject(R.id.etBillNum)
	private EditText etBillNum;
	@ViewInject(R.id.etSiteNum)
	private EditText etSiteNum;
	@ViewInject(R.id.tlv)
	private TitlesListView tlv;
	@ViewInject(R.id.tvCount)
	private TextView tvCount;
	@ViewInject(R.id.btnAdd)
	private Button btnAdd;
	@ViewInject(R.id.btnDelete)
	private Button btnDelete;
	@ViewInject(R.id.weight)
	private TextView weight;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.tvSiteName)
	private ExTextView tvSiteName;
	@ViewInject(R.id.etSectionNumber)
	private EditText etSectionNumber;
	@ViewInject(R.id.cb_isBind)
	private CheckBox cbisBind;
		@ViewInject(R.id.etUserbind)
		private ListEdittext etUserbind;
		@ViewInject(R.id.cb_checkSection)
		private CheckBox cbCheckSection;
	/**
	 * Count shown in tvCount; it goes up on each successful insert and down on each successful
	 * delete, independent of how many rows the list keeps.
	 */
	private int scanCount = 0;
	/**
	 * Weight parsed from the scale's TextView in checkAllAndSave and read again by onSaveScanData;
	 * onClearUI sets it back to 0 after each save.
	 */
	private double mWeight = 0 ;
	private BluetoothBll2 blueTooth;
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
	private CompListBLL compListBLL = new CompListBLL();
	/**
	 * Users bound to the current section number; the same list object is handed to etUserbind, and
	 * it changes only in onEventRunEnd after a successful server reply.
	 */
	private List<ScanDataDbModel> dbModelList;
	/**
	 * Pending binding record built by sendUserbindData; it joins dbModelList only when the mode 1
	 * reply succeeds.
	 */
	private ScanDataDbModel data3;
	/**
	 * Given to BluetoothBll2, so any message it posts starts the ring scanner connection after the
	 * scale has been handled.
	 */
	private Handler handler1 = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			connectionRing();
		}
		};
		/**
		 * Last accepted section number; selection restores it when a change is refused, and
		 * unticking cb_checkSection resets it to empty.
		 */
		private String oldSelectionNumber="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.TransferScan3, Common.loginUser.getUserName()));
		// Set before anything else runs, because the saves, duplicate checks and deletes below all
		// key on CurrentScanType.
		CurrentScanType = ScanType.TransferOutScanWeight;
		initViews();
		onInitEventEndListener();
		onInitBluetooth();
	}

	private void initViews() {
		onInitTitlesListView();
		ListenerTool.focusNoVoice(context, etSectionNumber);
		dbModelList = new ArrayList<>();
		// The popup shows this list directly, so entries added or removed later show up there.
		etUserbind.setList((ArrayList) dbModelList);
		etUserbind.setmContext(this);
		// Tapping a bound user in the popup unbinds only that user, at that index.
		etUserbind.setListPosition(new ListEdittext.ClickPopuListPosition() {
			@Override
			public void clickposition(int idx) {
				sendUserUnbindOnelistData(idx); 
			}
		});
		etBillNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit of the waybill text drops the batch and product type, so onSaveScanData
				// can only use values set after the last edit.
				scanBatchNew="";
				expYD="";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etSiteNum.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				String site = s.toString().trim();
				// Looks the site up locally on every change; an unknown site clears the name
				// instead of keeping a stale one.
				CompyDBModel db = compListBLL.findCompanyById(site);
				if (db != null) {
					tvSiteName.setText(db.getSiteName());
				}else{
					tvSiteName.setText("");
				}
			}
		});
		etSectionNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String selectionNum = etSectionNumber.getText().toString().trim();
				// Only a two-character entry triggers selection here; one-character section
				// numbers are handled on Enter or on scan.
				if(selectionNum.length()==2)
				{
					selection(selectionNum);
				}
			}
		});

		// Both checkboxes go to onCheckedChanged, which tells them apart by view id.
		cbCheckSection.setOnCheckedChangeListener(this);
		cbisBind.setOnCheckedChangeListener(this);
		

	}

	private void onInitBluetooth(){
        // Settings store "1" for enabled; a missing key counts as "0", so the scale is off by
        // default.
        String isOpen = Tool.readFromSharedPreferences("Key_BluetoothIsOpen", "0");
        String macAddress = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
        if("1".equals(isOpen)){
			// With the scale enabled but no paired MAC, this returns early and the ring scanner is
			// not connected from here.
			if(macAddress.isEmpty()){
				AndroidCommonUtil.showMessageVoice("请先配对蓝牙电子秤！",context,false);
				return;
			}
            // The scale object is created once and reused, with weight as the view it writes
            // readings into.
            if(blueTooth==null){
                blueTooth = new BluetoothBll2(this, weight,handler1);
            }
			showCommProgressDialog("蓝牙秤连接中...");
            blueTooth.open();
        }else{
            // Scale disabled: the positive button opens pairing and closes this screen, the
            // negative one skips the scale and connects only the ring scanner.
            CommonDialog.getDefault(context, R.string.Tips_BlueTooth_Is_Close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE)
					{
						MatchBluetoothActivity.launch(TransferOutScanWeightActivity.this);
						finish();
					}else if(which == DialogInterface.BUTTON_NEGATIVE)
					{
						CommonDialog.dialog.dismiss();
						connectionRing();
					}
				}
			});
        }
    }
		//连接无线扫描枪
		public void connectionRing(){
			// Same pattern as the scale: nothing happens unless the ring flag is "1", and a
			// missing MAC only plays a warning.
			String isOpen = Tool.readFromSharedPreferences("Key_BluetoothRingIsOpen", "0");
			String macAddress = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
			if("1".equals(isOpen)){
				if(TextUtils.isEmpty(macAddress)){
					AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！",context,false);
					return;
				}
				// The ring scanner object is created once and reused on later calls.
				if(ringBll==null){
					ringBll = new BluetoothRingBll(this);
				}
				showCommProgressDialog("无线扫描仪连接中...");
				ringBll.open();
			}
		}

	@Override
	protected void onDestroy() {
		// Only the scale connection is closed here; the progress dialog is dismissed too, so it
		// can't outlive the activity.
		if(blueTooth!=null){
			blueTooth.close();
		}
		dismissCommonProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_Userbind_Updata, this);
	}

	private void sendUserbindData(){
		// Refuses a 21st binding, an invalid section number or an empty user, each with its own
		// voiced message.
		if(dbModelList!=null&&dbModelList.size()>=20){
			AndroidCommonUtil.showMessageVoice(R.string.userBindLimit,this,false);
			return;
		}else if(!RegexTool.isSectionNum(etSectionNumber.getText().toString().trim())){
			AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber,this,false);
			return;
		}else if(TextUtils.isEmpty(etUserbind.getText().toString().trim())){
			AndroidCommonUtil.showMessageVoice(R.string.userBindEmpty,this,false);
			return;
		}
		data3 = new ScanDataDbModel();
		data3.setScanType(ScanType.Userbind);
		data3.setScanSite(Common.loginUser.getSiteID());
		data3.setScanUser(Common.loginUser.getUserID());
		data3.setBusinessMan(etUserbind.getText().toString().trim());
		data3.setScanTime(DateUtil.getDateTime(new Date()));
		data3.setWORKGRP(Common.loginUser.getGroupID());
		data3.setUdf_04(etSectionNumber.getText().toString().trim());
		data3.setCMTID(CurrentScanType);
		// The loop stops on a duplicate and sends only when it reaches the last index with no
		// match; e.g. list [A, B] and input C sends at i = 1, while input A stops at i = 0.
		if(dbModelList.size()!=0){
			for(int i=0;i<dbModelList.size();i++){
				if(dbModelList.get(i).getBusinessMan().equals(etUserbind.getText().toString().trim())){
					AndroidCommonUtil.showMessageVoice(R.string.userBinIsBinding,this,false);
					return;
				}else if(i==dbModelList.size()-1){
					List<ScanDataDbModel> list2 = new ArrayList<>();
					list2.add(data3);
					// Mode 1 is what onEventRunEnd treats as an add, and it adds data3 rather than
					// this list.
					pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list2, 1, -1);
				}
			}
		}else{
			List<ScanDataDbModel> list1 = new ArrayList<>();
			list1.add(data3);
			pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list1, 1, -1);
		}
	}

	public void onBackpresse(){
		// With bindings present, exit waits for the mode 4 unbind-all reply, and onEventRunEnd
		// finishes the activity; with none, it closes at once.
		if(dbModelList.size()!=0){
			pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 4, -1);
		}else{
			finish();
		}
	}

	public void selection(String selectionNum)
	{
		// selectionNumChange decides between the new and the old value; accepting unbinds every
		// user bound to the old number, refusing puts the old number back in the field.
		selectionNumChange(selectionNum, oldSelectionNumber, new BaseScanActivity.SelectinNumResult() {
			@Override
			public void changeNum() {
				oldSelectionNumber=selectionNum;
				sendUserUnbindData();
			}

			@Override
			public void noChangeNum() {
				etSectionNumber.setText(oldSelectionNumber);
			}
		});
	}

	private void sendUserUnbindData(){
		// Nothing is sent when no users are bound, so no progress dialog appears.
		if(dbModelList.size()!=0){
			pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 3, -1);
		}
	}

	private void sendUserUnbindOnelistData(int idx){
		ScanDataDbModel scanData = dbModelList.get(idx);
		List<ScanDataDbModel> list1 = new ArrayList<>();
		list1.add(scanData);
		// The index travels with the event so a successful reply removes exactly that list
		// position.
		pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list1, 2, idx);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()){
			// Both branches clear the user field; unticking also disables it, moves focus to the
			// site field and unbinds all users.
			case R.id.cb_isBind:
				if(isChecked==true){
					etUserbind.setEnabled(true);
					ListenerTool.focusNoVoice(this,etUserbind);
					etUserbind.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));

				}else{
					etUserbind.setEnabled(false);
					etUserbind.setFocusableInTouchMode(false);
					etUserbind.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					ListenerTool.focusNoVoice(this,etSiteNum);
					sendUserUnbindData();
				}
				etUserbind.setText("");
				break;
			// Unticking disables the section field and unticks cb_isBind, which runs the branch
			// above and unbinds all users; oldSelectionNumber is reset so the next number counts
			// as a change.
			case R.id.cb_checkSection:
				if(isChecked==true){
					etSectionNumber.setEnabled(true);
					cbisBind.setEnabled(true);
					ListenerTool.focusNoVoice(this,etSectionNumber);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
				}else{
					etSectionNumber.setEnabled(false);
					cbisBind.setEnabled(false);
					cbisBind.setChecked(false);
					etSectionNumber.setFocusableInTouchMode(false);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					ListenerTool.focusNoVoice(this,etSiteNum);
				}
				etSectionNumber.setText("");
				oldSelectionNumber="";
				break;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// The progress dialog from pushEventWithProgess is dismissed for every event, successful
		// or not.
		dismissCommonProgressDialog();
		if (event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_Userbind_Updata) {
			ComResp.Response getScanResp = (ComResp.Response)event.getReturnParamAtIndex(0);
			int which = (Integer)event.getReturnParamAtIndex(1);
			int idx = (Integer)event.getReturnParamAtIndex(2);
			// A null reply is a failure for modes 1 to 3; mode 4 still exits below.
			if(getScanResp==null){
				AndroidCommonUtil.showMessageVoice(R.string.userBindFault,this,false);
			}else{
				// Only code 0 changes dbModelList; any other code leaves it as it was and plays
				// the failure message.
				if(getScanResp.getCode() == 0 ){
					if(which==1){
						dbModelList.add(data3);
						etUserbind.setText("");
					}else if(which==2){
						dbModelList.remove(idx);
					}else if(which==3){
						dbModelList.clear();
					}
					AndroidCommonUtil.showMessageVoice(R.string.userBindSuccess,this,true);
				}else{
					AndroidCommonUtil.showMessageVoice(R.string.userBindFault,this,false);
				}
			}
			// Exit mode clears and finishes whatever the reply says, but only when the event
			// itself succeeded.
			if(which==4){
				dbModelList.clear();
				finish();
			}
		}
		// Called last, after this screen has updated its own state.
		super.onEventRunEnd(event);
	}

	@Override
	@OnClick({R.id.btnAdd,R.id.btnDelete,R.id.btnBack})
	public void onClick(View v) {
		// The add button runs the same checks and save path as a scanned waybill.
		if (v == btnAdd) {
			checkAllAndSave();
		} else if (v == btnDelete) {
			onDeleteData();
		} else if(v == btnBack){
			onBackPressed();
		}
	}

	@Override
	public void onScanned(String msg) {
		InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
		ValidationResult result = null;
		// With section checking on, a code in section format is taken as a section number before
		// any other format; two-character ones go through the text watcher, one-character ones
		// call selection here.
		if (cbCheckSection.isChecked()&&RegexTool.isSectionNum(msg)) {
			etSectionNumber.setText(msg);
			if(msg.length()==1){
				selection(msg);
			}
		}else{
			// Formats are tried as site, then GeKou, then waybill; a code that matches a format
			// but fails its check falls through to the next test.
			if (RegexTool.IsValidSiteID(msg)) {// 扫描的是站点编号
				result = onCheckSite(msg);
				if (result.isSuccess) {
					Tool.setVibrate(context);
					onSetSite(msg);
					return; // 站点校验成功，方法返回
				}
			}
			if (RegexTool.IsValidGeKou(msg)){ // 扫描的是格口编号
				result = onCheckGKNum(msg);
				if(result.isSuccess){
					Tool.setVibrate(context);
					onSetGeKou(msg);
					return; // 格口号校验成功，方法返回
				}
			}
			if(RegexTool.IsValidWaybill(msg)){ // 扫描的是运单号
				initExpYDandBatch(etBillNum, msg);
				checkAllAndSave();
			}else{
				// result holds the last failed check, so its text is shown; if nothing matched,
				// only the error sound plays.
				if(result != null && !TextUtils.isEmpty(result.errorText))
					AndroidCommonUtil.showMessage(result.errorText, context);
				errorSoundValid();
			}
		}
	}

	private void checkAllAndSave() {
		if(checkAll()){ // 数据的基本校验
			String pwNum = etBillNum.getText().toString().trim();
			String weightValueStr = weight.getText().toString().trim();
			// Empty scale text counts as 0, which onCheckWeight then rejects.
			mWeight = weightValueStr.isEmpty() ? 0 : Double.parseDouble(weightValueStr);
			if(onCheckBillNumNew(pwNum) == false){
				return;
			}
			// A waybill already stored for this scan type is never inserted again here; the user
			// is offered deleting the old record instead.
			if(scanDataBLL.isScanned(CurrentScanType, pwNum)){ // 数据再校验
				onCheckBillIsScanned(pwNum);
			}else{
				onCheckWeight(mWeight);
			}
		}
	}

	/**
	 * 初始化数据显示列表
	 */
	private void onInitTitlesListView() {
		List<TitlesListView.Title> ls = new LinkedList<>();
		// Columns are waybill, weight and next site; the first two have fixed widths and the third
		// takes the remaining space with weight 1.0.
		ls.add(new TitlesListView.Title(getString(R.string.TransferScan_Order_), 130, 0.0F));
		ls.add(new TitlesListView.Title(getString(R.string.TransferScan_Weight_), 80, 0.0F));
		ls.add(new TitlesListView.Title(getString(R.string.TransferScan_Next_), 0, 1.0F));
		tlv.setTitles(ls);
	}

	@Override
	public void onDeleteData() {
		final int position = tlv.getChoicePostion();
		// -1 means no row is selected; the upper bound guards against a stale selection after rows
		// were removed.
		if(position == -1 || position >= tlv.getCount()){
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
			return;
		}
		CommonBindColumn cl = (CommonBindColumn)tlv.getItemAtPosition(position);
		final String hawb = cl.getAtIndex(0);
		CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					// The list row and the count change only after the database delete succeeds.
					if(scanDataBLL.delete(CurrentScanType, hawb)){
						if(position != -1)tlv.remove(position); // 移除Title列表
						tvCount.setText(String.valueOf(--scanCount)); // 计数
					}else{
						AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
					}
				}else if(which == DialogInterface.BUTTON_NEGATIVE){
					dialog.dismiss();
				}
			}
		});

	}

	private void onSetGeKou(final String GKNum) {
		// The tag holds the locked GeKou number while the text can be edited; an empty tag means
		// nothing is locked yet, so this one is locked and announced.
		if(TextUtils.isEmpty((String) etGKNum.getTag())){ // 第一次运行时
			etGKNum.setTag(GKNum);
			etGKNum.setText(GKNum);
			etBillNum.setText("");
			ListenerTool.focusVoice(context, etBillNum, true);
			CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_locked);
		}else if(!etGKNum.getTag().equals(GKNum)){ // 当变动了格口时
			errorSoundNoVibrage();
			showCommonDialog("是否允许格口号改变？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){ // 允许改变
						etGKNum.setTag(GKNum);
						etGKNum.setText(GKNum);
						etBillNum.setText("");
						ListenerTool.focusVoice(context, etBillNum, true);
					}else if(which == DialogInterface.BUTTON_NEGATIVE){ // 不允许，继续使用之前的格口号
						etGKNum.setText((String)etGKNum.getTag());
						etBillNum.setText("");
						ListenerTool.focusVoice(context, etBillNum, true);
					}
				}
			});
		}else{ // 格口不改变，直接获取焦点，继续输入运单号
			ListenerTool.focusVoice(context, etBillNum, true);
		}
	}

	private void onSetSite(final String siteNum) {
		// Same locking scheme as onSetGeKou, with the site number kept in the tag.
		if(TextUtils.isEmpty((String) etSiteNum.getTag())){ // 第一次运行时
			etSiteNum.setTag(siteNum);
			etSiteNum.setText(siteNum);
			etGKNum.setText("");
			etBillNum.setText("");
			ListenerTool.focusVoice(context, etGKNum, true);
		}else if(!etSiteNum.getTag().equals(siteNum)){ // 当变动了站点编号时
			errorSoundNoVibrage();
			// Either answer clears GeKou and waybill, since both belong to the site that was in
			// force before.
			showCommonDialog("是否允许下一站改变？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){ // 允许改变
						etSiteNum.setTag(siteNum);
						etSiteNum.setText(siteNum);
					}else if(which == DialogInterface.BUTTON_NEGATIVE){ // 不允许，继续使用之前的站点编号
						etSiteNum.setText((String)etSiteNum.getTag());
					}
					etGKNum.setText("");
					etBillNum.setText("");
					ListenerTool.focusVoice(context, etGKNum, true);
				}
			});
		}else{ // 站点不改变，直接获取焦点，继续输入格口编号
			ListenerTool.focusVoice(context, etGKNum, true);
		}
	}

	private void onCheckBillIsScanned(final String hawb) {

		// The new scan is not saved; the positive choice deletes the stored record, and the user
		// must scan the waybill again to record it anew.
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					if(scanDataBLL.delete(CurrentScanType, hawb)){
						// The row is searched by column 0; the count drops only if a row was
						// found, because onSaveScanData may already have trimmed it from the list.
						if(tlv.remove(hawb, 0) != -1){
							tvCount.setText("" + --scanCount);
						}
						AndroidCommonUtil.showMessage("删除成功", context);
					}else{
						AndroidCommonUtil.showMessage("删除失败", context);
					}
				}else if(which == DialogInterface.BUTTON_NEGATIVE){
					etBillNum.setText("");
					etBillNum.requestFocus();
				}
			}
		});
	}

    /**
     * 称重有关的控制过程：
     * 若重量 <= 0 时，提示称重为空，不保存数据；
     * 若重量 > Common.WeightThresholdValue 时，提示称重超过阈值，由用户选择是否继续保存；
     * 否则直接当做正常数据保存
     */
	public void onCheckWeight(Double weight) {
			// A zero here usually comes from an empty scale reading in checkAllAndSave.
			if(weight<=0){
				ListenerTool.focusVoice(context, etBillNum, false);
				AndroidCommonUtil.showMessage(R.string.Tips_Weight_Is_Null, context);
			}else if(weight > Common.WeightThresholdValue){
				ListenerTool.focusVoice(context, etBillNum, false);
				CommonDialog.getDefault(context, getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming saves with mWeight unchanged, still above the
								// threshold.
								if(which == DialogInterface.BUTTON_POSITIVE){
									onSaveScanData();
								}else if(which == DialogInterface.BUTTON_NEGATIVE){
									etBillNum.setText("");
									etBillNum.requestFocus();
								}
							}
						});
			}else{
				onSaveScanData();
			}
	}

	@Override
	public void onSaveScanData() {
		// The displayed list is capped at autoUploadNumber rows (30 by default): with 30 rows the
		// last one is dropped before the new record goes in, so 30 remain.
		int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		if(tlv.getCount()>=autoUploadNumber){
			tlv.remove(tlv.getCount() - 1);
		}
		String billNum = etBillNum.getText().toString().trim();
		String nextSite = etSiteNum.getText().toString().trim();
		String weightValue = mWeight==0 ? "" : "" + mWeight;
		String sectionNum = etSectionNumber.getText().toString().trim();
		ScanDataDbModel model = new ScanDataDbModel();
		model.setScanType(CurrentScanType);
		model.setScanSite(Common.loginUser.getSiteID());
		model.setScanUser(Common.loginUser.getUserID());
		model.setScanTime(DateUtil.getDateTime(new Date()));
		// expYD and scanBatchNew are inherited; they hold what initExpYDandBatch set since the
		// last waybill edit, or empty strings.
		model.setProdType(expYD);
		model.setWORKGK(etGKNum.getText().toString());
		model.setNextSiteID(nextSite);
		model.setWeight(mWeight);
		model.setScanHawb(billNum);
		model.setScanBatch(scanBatchNew);
		model.setWORKGRP(Common.loginUser.getGroupID());
		model.setWORKPOS(Common.loginUser.getJobPosition());
		model.setUdf_04(sectionNum);

		// UI counters and the list change only after the insert succeeds; a failed insert leaves
		// the waybill text for a retry.
		if(scanDataBLL.insert(model)){
			playScanSoundAndVibrage(billNum);
			tvCount.setText("" + ++scanCount);
			etBillNum.setText("");
            tlv.addRecord(new CommonBindColumn(billNum, weightValue, nextSite));

            onClearUI(); // 数据保存之后，复位UI
		}else{
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

    @Override
    public void onClearUI() {
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
        // Resetting the weight makes the next save read a fresh scale value rather than reuse this
        // one.
        mWeight = 0;
    }

    /**
	 * 数据校验
	 * */
	private boolean checkAll() {
		// Checks run section, site, GeKou, waybill and stop at the first failure; onCheckGKNum
		// checks the site a second time.
		if (isGroupidNull()) {// 校验营业部编码，如果校验失败,输入焦点约束在运单号编辑框
			ListenerTool.focusVoice(this, etBillNum, false);
			return false;
		}
		ValidationResult result = null;
		result = oncheckSection(etSectionNumber.getText().toString().trim());
		if (!result.isSuccess) {
			AndroidCommonUtil.showMessage(result.errorText, context);
			errorSoundValid();
			return false;
		}
		result = onCheckSite(etSiteNum.getText().toString().trim());
		if (!result.isSuccess) {// 校验站点编号，如果校验失败,输入焦点约束在站点编号编辑框
			AndroidCommonUtil.showMessage(result.errorText, context);
			errorSoundValid();
			return false;
		}
		result = onCheckGKNum(etGKNum.getText().toString().trim());
		if (!result.isSuccess) { // 校验格口号，如果校验失败,输入焦点约束在格口编号编辑框
			AndroidCommonUtil.showMessage(result.errorText, context);
			errorSoundValid();
			return false;
		}
		result = onCheckBillNum(etBillNum.getText().toString().trim());
		if (!result.isSuccess) { // 校验运单号，如果校验失败,输入焦点约束在运单号编辑框
			AndroidCommonUtil.showMessage(result.errorText, context);
			errorSoundValid();
			return false;
		}
		return true;
	}

	private ValidationResult oncheckSection(String section) {
		// The section number is required only while cb_checkSection is ticked.
		if(cbCheckSection.isChecked()&&!RegexTool.isSectionNum(section)){
			ListenerTool.focusVoice(this,etSectionNumber,false);
			return new ValidationResult(false, getString(R.string.toast_areaNum));
		}
		return new ValidationResult(true);
	}

	private ValidationResult onCheckSite(String siteNum) {
		// Empty, badly formed and locally unknown sites all clear the field and refocus it; the
		// unknown case carries no error text.
		if (TextUtils.isEmpty(siteNum) || !RegexTool.IsValidSiteID(siteNum)) {// 判空校验，格式校验
			etSiteNum.setText("");
			ListenerTool.focusNoVoice(context, etSiteNum);
			return new ValidationResult(false, "请输入有效的下一站！");
		}

		if(compListBLL.findCompanyById(siteNum) == null){ // 本地查找当前站点是否存在
			etSiteNum.setText("");
			ListenerTool.focusNoVoice(context, etSiteNum);
			return new ValidationResult(false);
		}

		// The login user's own site is rejected, but the field keeps its text.
		if(siteNum.equals(Common.loginUser.getSiteID())){ // 站点编号是否是当前登录用户所属站点，若是，则提示不可输入当前站点
			return new ValidationResult(false, "不允许输入当前分拨中心");
		}
		return new ValidationResult(true);
	}

	private ValidationResult onCheckGKNum(String GKNum) {
		ValidationResult result = null;
		// A failed site check is returned as is, so a GeKou error is reported only once the site
		// is valid.
		result = onCheckSite(etSiteNum.getText().toString().trim()); // 校验站台
		if(result.isSuccess){ // 如果站点校验成功。进行一下步
			if (TextUtils.isEmpty(GKNum) || !RegexTool.IsValidGeKou(GKNum)) { // 判空校验，格式校验
				etGKNum.setText("");
				ListenerTool.focusNoVoice(context, etGKNum);
				result = new ValidationResult(false, "请输入有效的格口号！");
			} else {
				result = new ValidationResult(true);
			}
		}
		return result;
	}

	private ValidationResult onCheckBillNum(String billNum) {
		ValidationResult result = null;
		// An invalid waybill is wiped so the next scan or keystroke starts clean.
		if (TextUtils.isEmpty(billNum) ||  !RegexTool.IsValidWaybill(billNum)) { // 判空校验，格式校验
			etBillNum.setText("");
			ListenerTool.focusNoVoice(context, etBillNum);
			result = new ValidationResult(false, "请输入有效的运单号！");
		}else{
			result = new ValidationResult(true);
		}
		return result;
	}

	/**
	 * 拦截按键事件的分发，按enter键时按当前焦点所在的编辑框进行处理
	 * @param event 按下键盘事件
	 */
	@Override
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter key-down is routed by focus; each branch runs the same check the scanner would for
		// that field.
		if(event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER){ // 处理点击enter按键事件
			if(etSectionNumber.isFocused()){//目前焦点在分区号编辑框
				String region=etSectionNumber.getText().toString().trim();
				if(!RegexTool.isSectionNum(region)){
					AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber,context,false);
				}else{
					// One-character section numbers are applied here, since the text watcher
					// reacts only at two characters; focus then goes to the user field if binding
					// is on, else to the site.
					if(region.length()==1){
						selection(region);
					}
				if(cbisBind.isChecked()){
					ListenerTool.focusNoVoice(context,etUserbind);
				}else{
					ListenerTool.focusNoVoice(context,etSiteNum);
				}}
			}
			else if (etSiteNum.isFocused()) { // 目前焦点在站点编号编辑框
				ValidationResult result = onCheckSite(etSiteNum.getText().toString().trim());
				if(result.isSuccess){
					onSetSite(etSiteNum.getText().toString().trim());
				}else{
					etSiteNum.setText("");
					AndroidCommonUtil.showMessage(result.errorText, context);
					errorSoundValid();
				}
			} else if (etGKNum.isFocused()) { // 目前焦点在格口号编辑框
				ValidationResult result = onCheckGKNum(etGKNum.getText().toString().trim());
				if(result.isSuccess){
					// Focus goes to the site first, but onSetGeKou then moves it to the waybill
					// field unless it opens its confirm dialog.
					ListenerTool.focusVoice(context, etSiteNum, true);
					onSetGeKou(etGKNum.getText().toString().trim());
				}else{
					etGKNum.setText("");
					AndroidCommonUtil.showMessage(result.errorText, context);
					errorSoundValid();
				}
			} else if (etBillNum.isFocused()) { // 目前焦点在运单号编辑框
				// Goes through onClick, so Enter and the add button share checkAllAndSave.
				btnAdd.performClick();
			} else if (etUserbind.isFocused()){
				sendUserbindData();
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP){
			if(etUserbind.isFocused()){
				return true;
			}
		}
		// Every other key event, Enter key-down included, still reaches the default handling.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Only the positive button acts; anything else keeps the screen open.
		backPressDialog(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					onBackpresse();

				}
			}
		});
	}

	/**
	 * Starts the screen from any Context, with no extras.
	 */
	public static void launch(Context context){
		context.startActivity(new Intent(context, TransferOutScanWeightActivity.class));
	}

	/**
	 * Locks a six-character site ID the first time it is entered, asks before switching to another
	 * one, and fills tvSiteName from the local company list.
	 */
	class SiteIDLockTextWatcher extends SimpleTextWatcher {
		private String old_SiteID = ""; // 表示经过解锁之后的站点ID值
		private String old_SiteName = ""; // 表示对应站点的名称

		private CompListBLL compListBLL = new CompListBLL();

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The name is blanked on each keystroke and refilled only when a complete ID is
			// handled below.
			tvSiteName.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {
			String currentSiteID = etSiteNum.getText().toString().trim();
			// Acts only at exactly six characters; shorter or longer text leaves the lock state
			// alone.
			if (currentSiteID.length() == 6) {
				// The login user's own site is selected for retyping and never locked.
				if(currentSiteID.equals(Common.loginUser.getSiteID())){
					etSiteNum.requestFocus();
					etSiteNum.selectAll();
					ListenerTool.focusVoice(context, etSiteNum, false);
					CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
				}else if (old_SiteID.equals("")) { // 第一次运行时调用此函数
					onSiteIDLocked(currentSiteID);
				} else if (!old_SiteID.equals(currentSiteID)) { // 站点再次改变时调用此函数
					onSiteIDChanged(currentSiteID);
				} else { // 站点相同时调用此函数
					playScanSound();
					tvSiteName.setText(old_SiteName);
					ListenerTool.focusNoVoice(context, etGKNum);
				}
			}
		}

		/**
		 * 站点编号第一次变动调用的函数，此时站点编号的长度为 6
		 *
		 * @param SiteID
		 *            第一次输入的站点编号
		 */
		private void onSiteIDLocked(String SiteID) {
			playScanSound();
			// An unknown site leaves old_SiteID empty, so the next six-character entry is again
			// handled as the first.
			CompyDBModel model = compListBLL.findCompanyById(SiteID);
			if (model != null) {
				old_SiteID = SiteID;
				old_SiteName = model.getSiteName();
				tvSiteName.setText(model.getSiteName());
				tvSiteName.invalidate();
				etGKNum.setText("");
				etBillNum.setText("");
				ListenerTool.focusNoVoice(context, etGKNum);
				CommonDialog
						.getDefaultOneButtonDismiss(context, R.string.scan_message_locked);
			} else {
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusVoice(context, etSiteNum, false);
			}
		}

		/**
		 * 站点再次变动调用的函数,参数长度为 6
		 *
		 * @param siteID
		 *            第二次输入的站点编号
		 */
		private void onSiteIDChanged(final String siteID) {
			playScanSound();
			// An unknown ID is selected for retyping while the old lock stays in force.
			final CompyDBModel entity = compListBLL.findCompanyById(siteID);
			if (entity == null) {
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusVoice(context, etSiteNum, false);
			} else {
				CommonDialog.getDefault(context, R.string.scan_message_changed,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 更改站点
								if (which == DialogInterface.BUTTON_POSITIVE) {
									old_SiteID = siteID;
									old_SiteName = entity.getSiteName();
									tvSiteName.setText(entity.getSiteName());
									etGKNum.setText("");
									etBillNum.setText("");
									ListenerTool.focusNoVoice(context, etGKNum);
								} else if (which == DialogInterface.BUTTON_NEGATIVE) {
									// 站点不更改，站点回到原来名称
									etSiteNum.setText(old_SiteID);
									// Restoring old_SiteID fires afterTextChanged again with the
									// locked ID, which takes the same-site branch and plays the
									// scan sound once more.
									tvSiteName.setText(old_SiteName);
									ListenerTool.focusNoVoice(context, etGKNum);
									dialog.dismiss();
								}
							}
						}).show();
			}
		}
	}

}
