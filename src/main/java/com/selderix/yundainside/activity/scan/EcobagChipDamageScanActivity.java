/*
 * Records eco bags with damaged chips. A barcode scan (onScanned) or the Enter key in the number
 * field both lead to checkAllAndSave. That method checks the group and the number format, then
 * either offers to delete a bag already recorded or builds a ScanDataDbModel and inserts it
 * through scanDataBLL. Every save or delete changes the database, the tlv list and scanCount
 * together, so the counter and the visible rows stay in step. Rows are matched in the database by
 * CurrentScanType, CMT_ID and the bag number.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 环保袋芯片损坏扫描界面
 */
@ContentView(R.layout.activity_ecobag_chip_damage_scan)
public class EcobagChipDamageScanActivity extends BaseScanActivity implements View.OnClickListener {

	@ViewInject(R.id.btnDelete)		private Button btnDelete;
	@ViewInject(R.id.btnBack)		private Button btnBack;
	
	@ViewInject(R.id.etEcobagNumber)	private EditText etEcobagNumber;
	@ViewInject(R.id.btnAdd)			private Button btnAdd;
	
	@ViewInject(R.id.tlv)				private TitlesListView tlv;  // 展示已扫描列表数据
	@ViewInject(R.id.tvCount)			private TextView tvCount;  	 // 展示已扫描的数量

	/**
	 * Counts only rows saved on this screen since it opened, starting at 0. A successful insert
	 * raises it and a successful delete lowers it.
	 */
	private int scanCount = 0;			// 已经扫描的数量
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
	/**
	 * Sent as the reason code on every insert, duplicate check and delete, so only records with
	 * this reason are found or removed.
	 */
	private String CMT_ID = Common.ecobagChipDamage;	// 扫描类型对应的理由Code

	/*------------------------------------------------------------------------------------
	 |							以下为Android生命周期函数									|
	--------------------------------------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title is built from the logged-in user's name, so Common.loginUser must already be
		// set when this screen opens.
		this.setTitle(getString(R.string.title_chipdamage, Common.loginUser.getUserName()));
		// Used with CMT_ID in every query, insert and delete below.
		CurrentScanType = ScanType.Ecobag;	 // 本界面为芯片损坏扫描的界面
	}
	
	/*
	 * 初始化函数
	 */
	@Override
	public void init() {
		super.init();
		onInitTitlesListView();
		
		ListenerTool.focusNoVoice(context, etEcobagNumber);
	}

	/*-------------------------------------------------------------------------
	 |							以下为工具方法									|
	 -------------------------------------------------------------------------*/
	// 设置TitlesListView的Title名称和Title宽度
	private void onInitTitlesListView() {
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		// Column 0 holds the bag number and column 1 the time. Both onDeleteData and the duplicate
		// dialog read the number from index 0.
		titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 0, 1));
		titles.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title3), 0, 1));
		tlv.setTitles(titles);
	}
	
	@Override
	@OnClick({R.id.btnDelete, R.id.btnAdd, R.id.btnBack })
	public void onClick(View v) {
		if (v == btnAdd) {
			checkAllAndSave();	   // 保存
		} else if (v == btnDelete) {
			onDeleteData();
		} else if (v == btnBack) {
			backPressDialog();
		}
	}
	
	/**
	 * 有码枪扫描成功后调用
	 * @param scanData  扫出来的数据
	 */
	@Override
	public void onScanned(String scanData) {
		InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
		// An invalid scan leaves the field as it is and only plays the error sound.
		if (RegexTool.isEcobagNumber2(scanData)) {
			etEcobagNumber.setText(scanData);
			checkAllAndSave();
		} else {
			errorSoundValid();
		}
	}

	/*-----------------------------------------------------------------------------------
	|							以下为验证函数											 |
	------------------------------------------------------------------------------------*/
	public void checkAllAndSave() {	
		// Trimmed so that stray spaces do not fail the format check or the duplicate lookup.
		String ecobagNumber = etEcobagNumber.getText().toString().trim();  // 读取环保袋编号
		
		if (!onCheckAll(ecobagNumber)) {					// 判断各种格式正不正确
			return;
		}

		// A bag already recorded is never inserted a second time; the user is asked whether to
		// delete the earlier record instead.
		if (scanDataBLL.isEcobagScanned(CurrentScanType, CMT_ID, ecobagNumber)) { // 判断该环保袋是否已被扫描过
			onCheckEcobagIsScanned(ecobagNumber);
		} else {
			onSaveScanData();		// 保存数据到数据库
		}
	}
	
	// 判断各种输入的格式正不正确
	private boolean onCheckAll(String ecobagNumber) {
		// Saving is refused while there is no group id, because each saved record carries the
		// user's group in WORKGRP.
		if (isGroupidNull()) {
			ListenerTool.focusVoice(this, etEcobagNumber, false);
			return false;
		}
		// 验证是否符合环保袋数格式
		if (!RegexTool.isEcobagNumber2(ecobagNumber)) {	 
			ListenerTool.focusVoice(this, etEcobagNumber, false);
			AndroidCommonUtil.showMessage(R.string.toast_ecobagTrue, context);
			return false;
		} 		
		return true;
	}	
	
	// 判断环保袋是否已经被扫描过
	private void onCheckEcobagIsScanned(final String ecobagNumber) {
		errorSoundNoVibrage();
		
		CommonDialog.getDefault(context, R.string.ecobag_hasScan, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {  // 点击确定按钮
							// 从数据库中删除对应的数据
							if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {	
								// Returns -1 when the bag is in the database but not in the
								// visible list, for example after the row cap dropped it. The
								// counter is then left unchanged, although the record was still
								// deleted.
								int index = tlv.remove(ecobagNumber, 0); // 从界面删除此项							
								if (index != -1) {
									--scanCount;
									tvCount.setText(""+scanCount);
								}	
								AndroidCommonUtil.showMessage("删除成功", context);
							} else {
								AndroidCommonUtil.showMessage("删除失败", context);
							}
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {//点击取消按钮
							// Cancel keeps the existing record and clears the field for the next
							// scan.
							etEcobagNumber.setText("");
							etEcobagNumber.requestFocus();
						}							
					}
				});
	}
	
	
	/*---------------------------------------------------------------------------------
	|								以下为操作类函数									 |
	-----------------------------------------------------------------------------------*/	
	/**
	 * 删除所选对应的环保袋
	 */
	@Override
	public void onDeleteData() {
		final int position = tlv.getChoicePostion();   // 要删除的项
		// -1 means no row is selected. The upper bound guards against a stale position after rows
		// were removed.
		if (position == -1 || position >= tlv.getCount()) {	// 判断有没有选中
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
			return;
		} 
		// Read before the dialog opens and captured as final, so the confirmation deletes this bag
		// even if the selection changes meanwhile.
		final String ecobagNumber = ((CommonBindColumn)tlv.getItemAtPosition(position)).getAtIndex(0);
																// 取出要删除项的环保袋编号
		CommonDialog.getDefault(context, R.string.is_delete_this_item, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {  // 点击确定按钮
							// 从数据库中删除对应的数据
							if (scanDataBLL.deleteEcobag(CurrentScanType, CMT_ID, ecobagNumber)) {	
								if (position != -1) {		// 从界面删除此项							
									tlv.remove(position);
								}	
								// Pre-decrement, so the label shows the new count.
								tvCount.setText(""+--scanCount);
							} else {
								AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
							}
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {	//点击取消按钮
							dialog.dismiss();
						}						
					}
				});
	}


	@Override
	public void onSaveScanData() {
		// 列表达到上限时移除最后一项
		int autoScanNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		if (tlv.getCount() >= autoScanNumber) {
			tlv.remove(tlv.getCount() - 1);
		}
		
		// Re-read from the field, which checkAllAndSave has just validated.
		String ecobagNumber = "" + etEcobagNumber.getText().toString().trim();	// 环保袋编号

		// 保存到数据库
		ScanDataDbModel scanData = new ScanDataDbModel();
		scanData.setScanType(CurrentScanType);	
		scanData.setScanSite(Common.loginUser.getSiteID());
		scanData.setScanUser(Common.loginUser.getUserID());
		scanData.setScanTime(DateUtil.getDateTime(new Date()));
		scanData.setWORKGRP(Common.loginUser.getGroupID());// 班组号
		// The bag number is stored in WORKPOS.
		scanData.setWORKPOS(ecobagNumber);

		scanData.setReasonCode(CMT_ID); 					// 芯片损坏的扫描Code 
	
		boolean flag = scanDataBLL.insert(scanData); 		// 数据插入到本地数据库ScanData中
		// The sound, the counter and the list change only when the insert succeeds.
		if (flag) { // 插入成功
			playScanSoundAndVibrage();						// 播放扫描声音和震动效果
			tvCount.setText("" + (++scanCount));   			// 改变总数
			tlv.addRecord(new CommonBindColumn(ecobagNumber, DateUtil.getDateTime(new Date()))); 	
															// 数据插入到表格中第一行
			onClearUI();
		} else { // 保存失败，弹出提示框提示保存失败
			// On failure the field is kept, so the same number can be retried.
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(this.context, R.string.insert_error);
		}
	}
	
	// 清除界面相关内容
	@Override
	public void onClearUI() {
		etEcobagNumber.setText("");
		etEcobagNumber.requestFocus();
	}
	
	@Override //监听确定键
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down action is handled, so one Enter press saves once and not again on key
		// up.
		if ( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			
			if (etEcobagNumber.isFocused()) {	// 判断环保袋编号EditText是否被获得焦点
				String ecobagNumber = etEcobagNumber.getText().toString().trim();// 读取环保袋编号
				// This gives a spoken format warning here. checkAllAndSave then repeats the format
				// check and adds the group check.
				if (!RegexTool.isEcobagNumber2(ecobagNumber)) { 				 // 验证是否符合环保袋格式
					AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, context, false);
				} else {
					checkAllAndSave();		// 数据检测然后保存
				}
			}
			// The keyboard is hidden on every Enter press, whether or not the field had focus.
			InputMethodManagerTool.getInstance(this).hideInputMethod(etEcobagNumber);
		}
		// The event is always passed on to the default handling.
		return super.dispatchKeyEvent(event);
	}	
	
	/**
	 * Starts this screen from any Context.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, EcobagChipDamageScanActivity.class));
	}
}
