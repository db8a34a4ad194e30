/*
 * Implements the arrival air-pickup scan screen, which records waybills against a flight number
 * and, optionally, a prior site, in the local scan table under CurrentScanType. Scanner input
 * enters through onScanned and keyboard Enter through dispatchKeyEvent. Both reach
 * checkAllAndSave, which validates in onCheckAll, checks for a duplicate through ScanDataBLL, and
 * then inserts or asks the user what to do. SiteIDLockTextWatcher runs alongside and locks the
 * site field to a site code found in the company table. scanCount and the TitlesListView are
 * changed together on every insert and delete so the counter matches the rows shown.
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

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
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
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 到港接机扫描
 */
@ContentView(R.layout.activity_transfer_out_air_pickup_scan)
public class ArrivalInAirPickupScanActivity extends BaseScanActivity implements
		View.OnClickListener {

	@ViewInject(R.id.btnAdd)
	private Button btnAdd;
	@ViewInject(R.id.btnDelete)
	private Button btnDelete;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.etSiteNum)
	private EditText etSiteNum;
	@ViewInject(R.id.cb_station)
	private CheckBox cbStation;
	@ViewInject(R.id.etAviatBill)
	private EditText etAviatBill;
	@ViewInject(R.id.etBillNum)
	private EditText etBillNum;
	@ViewInject(R.id.tlv)
	private TitlesListView tlv;
	@ViewInject(R.id.tvSiteName)
	private ExTextView tvSiteName;

	/**
	 * Written unchanged into WORKPOS of every saved record.
	 */
	private String UDF_01 = "hkhd";
	@ViewInject(R.id.tvCount)
	private TextView tvCount;
	/**
	 * Counts only the inserts and deletes made on this screen; it starts at zero however many
	 * records are already stored.
	 */
	private int scanCount = 0;
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
	private CompListBLL compListBLL = new CompListBLL();
	private SiteIDLockTextWatcher siteIDWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.AirPickup,Common.loginUser.getUserName()));
		// CurrentScanType is the key that isScanned, delete and insert use, so records from other
		// scan screens are never matched here.
		CurrentScanType = ScanType.ArrivalInAirPickup;
	}

	@Override
	public void init() {
		super.init();
		onInitTitlesListView();
		// 1.航班输入框获取焦点
		ListenerTool.focusNoVoice(this.context, etAviatBill);
		// 2.初始化站点监听控件
		siteIDWatcher = new SiteIDLockTextWatcher();
		// 3.锁住站点输入框
		etSiteNum.setEnabled(false);
		// 4.单号变化时清空批次和产品类型
		etBillNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to the waybill clears the batch and product type, so values worked out
				// for one waybill are not saved with a different typed one.
				scanBatchNew = "";
				expYD = "";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etSiteNum.addTextChangedListener(siteIDWatcher);
		// The site field is editable only while this box is checked, and both branches empty it.
		// Unchecking therefore saves later records with an empty prior site, because onCheckSite
		// then skips validation.
		cbStation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) { // 站点可编辑
					etSiteNum.setEnabled(true);
					etSiteNum.setFocusableInTouchMode(true);
					ListenerTool.focusNoVoice(context, etSiteNum);
					etSiteNum.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
				} else { // 站点不可编辑
					ListenerTool.focusNoVoice(context, etAviatBill);
					etSiteNum.setFocusableInTouchMode(false);
					etSiteNum.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
				}
				etSiteNum.setEnabled(isChecked);
				etSiteNum.setText("");
			}
		});
	}

	@OnClick({ R.id.btnAdd, R.id.btnBack, R.id.btnDelete })
	@Override
	public void onClick(View v) {
		if (v == btnAdd) { // 添加
			checkAllAndSave();
		} else if (v == btnDelete) { // 删除
			onDeleteData();
		} else if (v == btnBack) { // 返回
			onBackPressed();
		}
	}
	
	/**
	 * Two columns: column 0 holds the waybill, which both delete paths use as the key, and column
	 * 1 holds the flight number.
	 */
	private void onInitTitlesListView() {
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		titles.add(new TitlesListView.Title(getString(R.string.ProblemScan_Title4), 0, 1));
		titles.add(new TitlesListView.Title(getString(R.string.avaitionBill), 0, 1));
		tlv.setTitles(titles);
	}

	/**
	 * 有扫描输入执行<br/>
	 * 检验一下站点和航班号
	 */
	@Override
	public void onScanned(String strCode) {
		InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
		// The site test runs first and only when the box is checked. With the box unchecked, a
		// site-like code falls through to the flight and waybill tests, and a code matching none
		// of them only plays the error sound.
		if (cbStation.isChecked() && RegexTool.IsValidSiteID(strCode)) {
			Tool.setVibrate(context);
			etSiteNum.setText(strCode);
		} else if (RegexTool.isAvaitionBill(strCode)) {
			etAviatBill.setText(strCode);
		} else if (RegexTool.IsValidWaybill(strCode)) {
			// Only a waybill scan starts validation and saving. Site and flight scans just fill
			// their fields.
			initExpYDandBatch(etBillNum, strCode);
			checkAllAndSave();// 开始检验
		} else {
			errorSoundValid();
		}
	}

	/**
	 * (进行加载插入机制) <br/>
	 * <li>1.检验必填项是否为空(单号/航班号/到达站点/用户编号)
	 * <li>2.检验到达站点是否存在 && 检验站点是否和当前站点相同
	 * <li>3.检验单号是否存在 && 检验是否重复
	 */
	private void checkAllAndSave() {
		if (onCheckAll()) {
			String waybillNo = etBillNum.getText().toString().trim();
			// A duplicate is not saved. The dialog lets the user delete the existing record or
			// re-enter the waybill.
			if (scanDataBLL.isScanned(CurrentScanType, waybillNo)) {// 如果存在重复记录
				onCheckBillIsScanned(waybillNo);
			} else {
				// -插入记录
				onSaveScanData();
			}
		}
	}

	/**
	 * 检验站点
	 */
	private ValidationResult onCheckSite(String site) {
		// With site entry off, any text in the field is ignored and the check passes.
		if(!cbStation.isChecked()){ // 如果checkBox没有选中，则不用验证
			return new ValidationResult(true);
		}
		if (TextUtils.isEmpty(site) || !RegexTool.IsValidSiteID(site)) {
			etSiteNum.setText("");
			ListenerTool.focusNoVoice(context, etSiteNum);
			return new ValidationResult(false, getString(R.string.site_invalidate));
		} else if (compListBLL.findCompanyById(site) == null) { // 验证公司表
			etSiteNum.setText("");
			ListenerTool.focusNoVoice(context, etSiteNum);
			return new ValidationResult(false);
		} else if (site.equals(Common.loginUser.getSiteID())) { // 验证是否当前登录账号的站点
			return new ValidationResult(false,
					getString(R.string.tips_notLoginStation));
		}
		return new ValidationResult(true);
	}

	/**
	 * 按下最后单号回车或添加按钮 <li>检验当地扫描必填数据</li>
	 */
	private boolean onCheckAll() {
		// The checks run in a fixed order: group id, site, flight, waybill. The first failure
		// stops the rest and moves focus to its field.
		String billNo = etBillNum.getText().toString().trim();
		/* 1.验证是否加载用户信息 */
		if (isGroupidNull()) {
			ListenerTool.focusVoice(this, etBillNum, false);
			return false;
		}
		/* 2.验证发往站点 */
		ValidationResult siteValidation = onCheckSite(etSiteNum.getText().toString().trim());
		if (!siteValidation.isSuccess) {
			AndroidCommonUtil.showMessageVoice(siteValidation.errorText, this.context, false);
			return false;
		}
		/* 3.验证航班 */
		if(!RegexTool.isAvaitionBill(etAviatBill.getText().toString().trim())){
			ListenerTool.focusNoVoice(this.context, etAviatBill);
			AndroidCommonUtil.showMessageVoice(
					getString(R.string.tips_activeAvaitionBill),
					this.context, false);
			return false;
		}
		/* 4.验证运单 */
		if(!onCheckBillNumNew(billNo)){
			// The waybill is cleared only on a waybill failure, so earlier failures leave the
			// scanned number in place.
			etBillNum.setText("");
			ListenerTool.focusNoVoice(this.context,etBillNum); // 清空运单输入框，重新获取焦点
			return false;
		}
		return true;
	}

	/**
	 * 删除数据
	 */
	@Override
	public void onDeleteData() {
		/* 1.验证选中数据 */
		final int position = tlv.getChoicePostion(); // 获取listview选中下标
		// getChoicePostion returns -1 when no row is selected. The upper bound also rejects a
		// stale index after rows were removed.
		if (position == -1 || position >= tlv.getCount()) {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill,context);
			return;
		}
		// The waybill is read from column 0 because it is the key passed to scanDataBLL.delete.
		final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position))
				.getAtIndex(0);
		/* 2.提醒是否删除 */
		CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) { // 确定按钮 -执删除
					if (scanDataBLL.delete(CurrentScanType, hawb)) {
							// 更新UI
							if (position != -1) {
								tlv.remove(position);
							}
							// The counter and the list change only after the database delete
							// succeeds, so a failed delete leaves both untouched.
							tvCount.setText(String.valueOf(--scanCount));
					} else {
						AndroidCommonUtil.showMessage(R.string.database_deleted_failed,context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) { // 取消
					dialog.dismiss();
				}
			}
		});

	}

	/**
	 * 检验是否已扫描 且 弹出用户处理界面
	 */
	private void onCheckBillIsScanned(final String hawb) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) { // 删除记录
							if (scanDataBLL.delete(CurrentScanType, hawb)) {
								// - 更新UI
								if (tlv.remove(hawb, 0) != -1) {
									tvCount.setText(""+ (--scanCount));
									// 每删除一条,总记录数就-1
								}
								AndroidCommonUtil.showMessage("删除成功",context);
							} else {
								AndroidCommonUtil.showMessage("删除失败",context);
							}
						} else if (which == DialogInterface.BUTTON_NEGATIVE) { // 修改运单
								// - 清空运单,并获取焦点
								etBillNum.setText("");
								// Cancelling clears the waybill, which through its watcher also
								// clears batch and product type.
								etBillNum.requestFocus();
							}
						}
					});
	}

	/**
	 * 进行插入数据的缓存<br/>
	 */
	@Override
	public void onSaveScanData() {
		// 1.列表达到上限时移除最后一条
		int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		// The list holds at most autoUploadNumber rows (default 30). With 30 rows shown, the row
		// at index 29 is removed before the new one is added. This trims only the display, not the
		// database.
		if (tlv.getCount() >= autoUploadNumber) {
			tlv.remove(tlv.getCount() - 1);
		}
		// 2.生成扫描对象
		String waybillNo = etBillNum.getText().toString().trim();
		// Trimmed, matching the site value that onCheckSite validated.
		String siteId = etSiteNum.getText().toString().trim();
		String aviatBill = etAviatBill.getText().toString().trim();
		ScanDataDbModel dbModel = new ScanDataDbModel();
		dbModel.setScanType(CurrentScanType);
		dbModel.setScanSite(Common.loginUser.getSiteID());
		dbModel.setScanUser(Common.loginUser.getUserID());
		dbModel.setScanTime(DateUtil.getDateTime(new Date()));
		dbModel.setProdType(expYD);
		dbModel.setPriorSiteID(siteId);
		dbModel.setScanHawb(waybillNo);
		dbModel.setScanBatch(scanBatchNew);
		dbModel.setWORKGRP(Common.loginUser.getGroupID());
		dbModel.setWORKPOS(UDF_01);
		// The flight number has no field of its own in the model, so it is stored in the memo
		// field.
		dbModel.setReasonMemo(aviatBill); // 备注字段，写航班号
		// 3.插入记录
		if (scanDataBLL.insert(dbModel)) {
			playScanSound(waybillNo); /* 声音和震动 */
			// UI updates happen only after a successful insert. On failure the fields keep their
			// values so the user can retry.
			tvCount.setText("" + (++scanCount)); /* Count */
			etBillNum.setText(""); /* EditText */
			tlv.addRecord(new CommonBindColumn(waybillNo, aviatBill)); /* DataUI */
			onClearUI(); // 焦点等
		}else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		// The clear goes through the waybill watcher, so batch and product type are reset for the
		// next scan.
		etBillNum.getEditableText().clear(); // 清空并获取焦点
		etBillNum.requestFocus();
	}

	/**
	 * 输入法回车响应
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN is handled, so each Enter press acts once. The focused field decides
		// the step: site, then flight, then waybill.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (etSiteNum.isFocused()) { // 到达站点
				ValidationResult siteValidation = onCheckSite(etSiteNum.getText().toString().trim());
				if (siteValidation.isSuccess) { 
					// The watcher is called directly so that an Enter on an unchanged, already
					// valid site still runs the lock logic and moves focus to the flight.
					siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
					ListenerTool.focusVoice(context, etAviatBill, true);
				} else {
					etSiteNum.setText("");
					AndroidCommonUtil.showMessage(siteValidation.errorText,context);
					errorSoundValid();
				}
			} else if (etAviatBill.isFocused()) { // 航班号
				if (RegexTool.isAvaitionBill(etAviatBill.getText().toString().trim())) {
					ListenerTool.focusVoice(context, etBillNum, true);
				} else {
					errorSoundValid();
				}
			} else if (etBillNum.isFocused()) { // 最后单号
				// Enter on the waybill field goes through the same path as the Add button.
				this.btnAdd.performClick();
			}
		}
		// The event is always passed on, so Enter also gets its default handling after the steps
		// above.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 启动一个到港接机扫描
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context,ArrivalInAirPickupScanActivity.class));
	}

	/**
	 * SiteID锁定器
	 */
	class SiteIDLockTextWatcher extends SimpleTextWatcher {

		/**
		 * The locked site and its name, used to spot a change and to restore the field when a
		 * change is cancelled. They start empty, meaning nothing is locked yet.
		 */
		private String old_SiteID = "";
		private String old_SiteName = "";
		private CompListBLL compListBLL = new CompListBLL();

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tvSiteName.setText("");
		}

		/**
		 * 对EditText设置锁定功能<br/>
		 * 0.预先判断是否登陆账号的站点<br/>
		 * 1.锁定为空的时候，根据Compy表获取site,并显示文字。 进行锁定<br/>
		 * 2.锁定不为空的时候,并且没修改（修改1时刻）的时候， 下一个光标
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String siteID = etSiteNum.getText().toString().trim();
			// Acts only at exactly six trimmed characters. Typing "12345" does nothing; the sixth
			// character triggers the logic, and a seventh makes it inactive again.
			if (siteID.length() == 6) { // 站点编号满6位
				if (siteID.equals(Common.loginUser.getSiteID())) {
					etSiteNum.requestFocus();
					etSiteNum.selectAll();
					ListenerTool.focusVoice(context, etSiteNum, false);
					CommonDialog.getDefaultOneButtonDismiss(context,
							R.string.scan_message_same_siteid);
				} else if (!old_SiteID.equals("")) { // 已有锁定站点
					// Re-entering the locked site only replays the sound and restores the name,
					// because onTextChanged blanked the name on the edit.
					if (!old_SiteID.equals(siteID)) {
						onSiteIDChanged(siteID);
					} else { // 一切按原来效果
						playScanSound();
						tvSiteName.setText(old_SiteName);
						ListenerTool.focusNoVoice(context, etAviatBill);
					}
				} else { // 锁定站点
					onSiteIDLocked(siteID);
				}
			}
		}

		/**
		 * 第一次输入站点时进行锁定<br/>
		 */
		private void onSiteIDLocked(String siteID) {
			// A site is locked only when the company table has it. Otherwise the text is selected
			// for overwriting and the lock stays empty.
			CompyDBModel entity = compListBLL.findCompanyById(siteID);
			if (entity != null) { // 锁定成功
				playScanSound();
				this.old_SiteID = siteID;
				this.old_SiteName = entity.getSiteName();
				tvSiteName.setText(entity.getSiteName());
				tvSiteName.invalidate(); // 重新测量和刷新
				ListenerTool.focusNoVoice(context, etAviatBill);
				CommonDialog.getDefaultOneButtonDismiss(context,
						R.string.scan_message_locked);
			} else { // 锁定失败
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusVoice(context, etSiteNum, false);
			}
		}

		private void onSiteIDChanged(final String siteID) {
			// Signals the change before the lookup, so an unknown site also gets the error sound
			// before its text is selected for re-entry.
			errorSoundNoVibrage();
			final CompyDBModel entity = compListBLL.findCompanyById(siteID);
			if (entity == null) {
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusVoice(context, etSiteNum, false);
				return;
			}
			CommonDialog.getDefault(context, R.string.scan_message_changed,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming replaces the lock with the new site and name.
							if (which == DialogInterface.BUTTON_POSITIVE) { // 变更
								old_SiteID = siteID;
								old_SiteName = entity.getSiteName();
								tvSiteName.setText(entity.getSiteName());
								ListenerTool.focusNoVoice(context,
										etAviatBill);
							} else if (which == DialogInterface.BUTTON_NEGATIVE) { // 取消
								// Restoring the old site text triggers afterTextChanged again.
								// Since the text now equals old_SiteID, it takes the
								// unchanged-site branch, which replays the sound and moves focus
								// to the flight field.
								etSiteNum.setText(old_SiteID);
								tvSiteName.setText(old_SiteName);
								ListenerTool.focusNoVoice(context,
										etAviatBill);
								dialog.dismiss();
							}
						}
					}).show();
		}

	}

}
