/*
 * Records waybills scanned for a transfer-out in which each waybill is paired with an aviation
 * bill, optionally with a next site that is locked in. A scanner code or the Enter key moves the
 * operator through the fields: site (only when the station box is ticked), then aviation bill,
 * then waybill. The waybill then goes through onCheckAll, the duplicate check and onSaveScanData,
 * which writes one ScanDataDbModel row. SiteIDLockTextWatcher shares the site field with
 * onCheckSite and dispatchKeyEvent, and it remembers the last locked site so that a different
 * six-character site must be confirmed.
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
 * 中转下架(航空件替换中转下架)
 */
@ContentView(R.layout.activity_transfer_out_aviation_replace_scan)
public class TransferOutAviationReplaceScanActivity extends BaseScanActivity implements View.OnClickListener {
	@ViewInject(R.id.etBillNum)
	private EditText etBillNum;
	@ViewInject(R.id.btnAdd)
	private Button btnAdd;
	@ViewInject(R.id.btnDelete)
	private Button btnDelete;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.tvCount)
	private TextView tvCount;
	@ViewInject(R.id.tvSiteName)
	private ExTextView tvSiteName;
	@ViewInject(R.id.tlv)
	private TitlesListView tlv;
	@ViewInject(R.id.etSiteNum)
	private EditText etSiteNum;
	@ViewInject(R.id.etAviatBill)
	private EditText etAviatBill;
	@ViewInject(R.id.cb_station)
	private CheckBox cbStation;

	/**
	 * Kept in a field so that dispatchKeyEvent can run its lock logic again on Enter, not only
	 * when the text changes.
	 */
	private SiteIDLockTextWatcher siteIDWatcher;
	/**
	 * Saved into WORKPOS of every record written here, marking the row as an aviation-replacement
	 * scan.
	 */
	private String UDF_01 = "hkhd";//航空件替换标识
	/**
	 * Counts records saved or deleted on this screen; trimming the list in onSaveScanData does not
	 * lower it, so it can exceed the number of visible rows.
	 */
	private int scanCount = 0;
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
	private CompListBLL compListBLL = new CompListBLL();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.TransferScan5, Common.loginUser.getUserName()));
		CurrentScanType = ScanType.TransferOutAvaition;
	}

	@Override
	public void init() {
		super.init();
		onInitTitlesListView();
		ListenerTool.focusNoVoice(context, etAviatBill);
		siteIDWatcher = new SiteIDLockTextWatcher();
		etSiteNum.setEnabled(false);
		// Any edit to the waybill clears the inherited batch and prepaid/collect values, so values
		// worked out for an earlier number are not saved with a new one.
		etBillNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				scanBatchNew = "";//批次号
				expYD = "";//预付到付
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 当站点号码文本框改变时触发相应的事件。
		etSiteNum.addTextChangedListener(siteIDWatcher);
		// Ticking the box enables the site field and moves focus to it; unticking returns focus to
		// the aviation bill. Both clear the site text, and empty text is shorter than six
		// characters, so the lock watcher does nothing.
		cbStation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { // 选中/不选中
				if (isChecked) {
					etSiteNum.setEnabled(true);
					ListenerTool.focusNoVoice(context, etSiteNum);
					etSiteNum.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
				} else {
					ListenerTool.focusNoVoice(context, etAviatBill);
					etSiteNum.setFocusableInTouchMode(false);
					etSiteNum.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
				}
				etSiteNum.setEnabled(isChecked); // 是否可用
				etSiteNum.setText("");//清空站点号
			}
		});
	}

	@Override
	@OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
	public void onClick(View v) {
		if (v == btnAdd) {
			checkAllAndSave();
		} else if (v == btnDelete) {
			onDeleteData();
		} else if (v == btnBack) {
			backPressDialog();
		}
	}

	/**
	 * 初始化列表的标题。
	 */
	private void onInitTitlesListView() {
		// Two columns of equal weight; onSaveScanData adds rows as (waybill, aviation bill) in
		// this order, and the delete paths read the waybill from index 0.
		List<TitlesListView.Title> ls = new LinkedList<>();
		ls.add(new TitlesListView.Title(getString(R.string.ProblemScan_Title4), 0, 1.0f));//运单号码
		ls.add(new TitlesListView.Title(getString(R.string.avaitionBill), 0, 1.0f));//航空兜单号
		tlv.setTitles(ls);
	}

	@Override
	public void onScanned(String CodeStr) {
		InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
		// Site IDs are tested first and only while the box is ticked, so a code that also fits a
		// waybill pattern goes to the site field in that state.
		if (cbStation.isChecked() && RegexTool.IsValidSiteID(CodeStr)) {
			Tool.setVibrate(context);
			etSiteNum.setText(CodeStr);
		} else if (RegexTool.isAvaitionBill(CodeStr)) {//航空兜单号
			etAviatBill.setText(CodeStr);
		} else if (RegexTool.IsValidWaybill(CodeStr)) {//运单号
			// Only a waybill scan triggers the save; site and aviation scans only fill their
			// fields.
			initExpYDandBatch(etBillNum, CodeStr);//是否是预到付，是否是批量
			checkAllAndSave();
		} else {
			errorSoundValid();
		}
	}

	/**
	 * Validates all fields first. A waybill already stored for this scan type is not saved twice;
	 * instead the operator is asked whether to remove the old record.
	 */
	private void checkAllAndSave() {
		if (onCheckAll()) {
			String Hawb = etBillNum.getText().toString().trim();
			if (scanDataBLL.isScanned(CurrentScanType, Hawb)) {
				onCheckBillIsScanned(Hawb);
			} else {
				onSaveScanData();
			}
		}
	}


	/**
	 * 扫描站点编号时进行判断，站点编号为非固定编号，以此方法为准。
	 */
	private ValidationResult onCheckSite(String text) {
		// With the box unticked, the site is not needed and always passes.
		if (!cbStation.isChecked()) {
			return new ValidationResult(true);
		}
		if (!TextUtils.isEmpty(text) && RegexTool.IsValidSiteID(text)) {
			CompyDBModel entity = compListBLL.findCompanyById(text);
			// A well-formed ID that is not in the company list fails without an error text and
			// clears the field, which makes the watcher blank the site name.
			if (entity == null) {
				etSiteNum.setText("");
				ListenerTool.focusNoVoice(context, etSiteNum);
				return new ValidationResult(false);
			} else {
				// The next site may not be the operator's own login site.
				if (text.equals(Common.loginUser.getSiteID())) {
					return new ValidationResult(false, getString(R.string.tips_notLoginStation));
				} else {
					return new ValidationResult(true);
				}
			}
		} else {
			etSiteNum.setText("");
			ListenerTool.focusNoVoice(context, etSiteNum);
			return new ValidationResult(false, getString(R.string.site_invalidate));
		}
	}

	/**
	 * Checks run in a fixed order (site, aviation bill, waybill) and stop at the first failure,
	 * moving focus to the field at fault.
	 */
	private boolean onCheckAll() {
		String Hawb = etBillNum.getText().toString().trim();
		String siteId = etSiteNum.getText().toString().trim();
		String aviationHawb = etAviatBill.getText().toString().trim();

		ValidationResult ret = onCheckSite(siteId);
		if (!ret.isSuccess) {
			AndroidCommonUtil.showMessageVoice(ret.errorText, context, false);
			return false;
		}
		if (!RegexTool.isAvaitionBill(aviationHawb)) {
			ListenerTool.focusNoVoice(context, etAviatBill);
			AndroidCommonUtil.showMessageVoice(getString(R.string.tips_activeAvaitionBill), context, false);
			return false;
		}
		// onCheckBillNumNew is inherited; a false result clears the waybill so it can be scanned
		// again.
		boolean isTrue = onCheckBillNumNew(Hawb);
		if (!isTrue) {//主单号有问题
			etBillNum.setText("");
			ListenerTool.focusNoVoice(context, etBillNum);
			return false;
		}
		return true;
	}

	/**
	 * 删除一条数据。
	 */
	@Override
	public void onDeleteData() {
		// -1 means no row is selected; the count check guards against a selection left over after
		// rows were removed.
		int position = tlv.getChoicePostion();
		if (position != -1 && position < tlv.getCount()) {
			final CommonBindColumn cb = (CommonBindColumn) tlv.getItemAtPosition(position);
			final String hawb = cb.getAtIndex(0);
			CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						if (scanDataBLL.delete(CurrentScanType, hawb)) {
							if (position != -1) {
								tlv.remove(position);
							}
							// Decrements the session count only after the database delete
							// succeeds.
							tvCount.setText(String.valueOf(--scanCount));
						} else {
							AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
						}
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						dialog.dismiss();
					}
				}
			});
		} else {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
		}
	}

	/**
	 * On confirm, the stored record and its row are removed so the same waybill can be scanned
	 * again; on cancel, the waybill field is cleared and nothing is removed.
	 */
	private void onCheckBillIsScanned(final String CurrentHawb) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {// 确定重新录入
					if (scanDataBLL.delete(CurrentScanType, CurrentHawb)) {
						// The row is looked up by the waybill in column 0; the count drops only if
						// a row was found, because the record may already have been trimmed from
						// the list.
						if (tlv.remove(CurrentHawb, 0) != -1) {
							tvCount.setText("" + --scanCount);
						}
						AndroidCommonUtil.showMessage("删除成功", context);
					} else {
						AndroidCommonUtil.showMessage("删除失败", context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {// 取消输入
					etBillNum.setText("");
					etBillNum.requestFocus();
				}
			}
		});
	}

	@Override
	public void onSaveScanData() {
		// The limit comes from shared preferences, read as a string with "30" as the default.
		int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		// When the limit is reached, the row at the last index is dropped before the new one is
		// added. For example, with a limit of 30 and 30 rows, index 29 is removed, leaving 29, and
		// the new record brings it back to 30.
		if (tlv.getCount() >= autoUploadNumber) {
			tlv.remove(tlv.getCount() - 1);
		}
		String billNum = etBillNum.getText().toString().trim();
		String siteId = etSiteNum.getText().toString().trim();
		String aviatBill = etAviatBill.getText().toString().trim();

		ScanDataDbModel dbModel = new ScanDataDbModel();
		dbModel.setScanType(CurrentScanType);
		dbModel.setScanSite(Common.loginUser.getSiteID());
		dbModel.setScanUser(Common.loginUser.getUserID());
		dbModel.setScanTime(DateUtil.getDateTime(new Date()));
		dbModel.setProdType(expYD);
		// Empty when the station box is unticked, since the site field is then cleared and
		// disabled.
		dbModel.setNextSiteID(siteId);
		dbModel.setScanHawb(billNum);
		dbModel.setScanBatch(scanBatchNew);//批次号
		dbModel.setWORKGRP(Common.loginUser.getGroupID());//登录用户的组ID
		dbModel.setWORKPOS(UDF_01);//航空件替换标识
		// The aviation bill has no column of its own and is stored in ReasonMemo.
		dbModel.setReasonMemo(aviatBill);//航空兜单号存放于备注中
		boolean isSuccess = scanDataBLL.insert(dbModel);
		if (isSuccess) {
			playScanSound(billNum);
			// The site and aviation bill fields are kept after a save, so a run of waybills can
			// share them; only the waybill is cleared.
			tvCount.setText("" + ++scanCount);
			etBillNum.setText("");
			tlv.addRecord(new CommonBindColumn(billNum, aviatBill));
			// 清空UI
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		etBillNum.getEditableText().clear();
		etBillNum.requestFocus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Enter is handled. The event is still passed to super, so the
		// default key handling also runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (etSiteNum.isFocused()) {
					ValidationResult ret = onCheckSite(etSiteNum.getText().toString().trim());
					if (ret.isSuccess) {
						// Runs the lock logic directly because pressing Enter does not change the
						// text, so the watcher would not fire on its own.
						siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
						ListenerTool.focusVoice(context, etAviatBill, true);
					} else {
						etSiteNum.setText("");
						AndroidCommonUtil.showMessage(ret.errorText, context);
						errorSoundValid();
					}
				} else if (etAviatBill.isFocused()) {
					if (RegexTool.isAvaitionBill(etAviatBill.getText().toString().trim())) {
						ListenerTool.focusVoice(context, etBillNum, true);
					} else {
						errorSoundValid();
					}
				} else if (etBillNum.isFocused()) {
					// Enter in the waybill field goes through the same path as the Add button.
					btnAdd.performClick();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, TransferOutAviationReplaceScanActivity.class));
	}

	/**
	 * Locks the first valid six-character site entered. Later entries are compared with
	 * old_SiteID: the same ID restores its name, while a different one asks for confirmation
	 * before replacing the lock.
	 */
	class SiteIDLockTextWatcher extends SimpleTextWatcher {
		private String old_SiteID = "";
		private String old_SiteName = "";
		private CompListBLL compListBLL = new CompListBLL();

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every change blanks the shown site name until a full ID is resolved again.
			tvSiteName.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = etSiteNum.getText().toString().trim();
			// Only six-character text is looked at; shorter or longer input leaves the lock
			// unchanged.
			if (text.length() == 6) {
				if (text.equals(Common.loginUser.getSiteID())) {
					etSiteNum.requestFocus();
					etSiteNum.selectAll();
					ListenerTool.focusVoice(context, etSiteNum, false);
					CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
				} else {
					// An empty old_SiteID means nothing has been locked yet.
					if (!old_SiteID.equals("")) {
						if (!old_SiteID.equals(text)) {
							onSiteIDChanged(text);
						} else {
							playScanSound();
							tvSiteName.setText(old_SiteName);
							ListenerTool.focusNoVoice(context, etAviatBill);
						}
					} else {
						onSiteIDLocked(text);
					}
				}
			}
		}

		/**
		 * The site is locked only if it is found in the company list; otherwise the text is
		 * selected so the next scan replaces it.
		 */
		private void onSiteIDLocked(String SiteID) {
			CompyDBModel entity = this.compListBLL.findCompanyById(SiteID);
			if (entity != null) {
				playScanSound();
				old_SiteID = SiteID;
				old_SiteName = entity.getSiteName();
				tvSiteName.setText(entity.getSiteName());
				tvSiteName.invalidate();
				ListenerTool.focusNoVoice(context, etAviatBill);
				CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_locked);
			} else {
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusVoice(context, etSiteNum, false);
			}
		}

		/**
		 * The error sound plays before the lookup, so the operator is alerted even when the ID
		 * turns out to be unknown.
		 */
		private void onSiteIDChanged(final String SiteID) {
			errorSoundNoVibrage();
			final CompyDBModel entity = compListBLL.findCompanyById(SiteID);
			if (entity == null) {
				etSiteNum.requestFocus();
				etSiteNum.selectAll();
				ListenerTool.focusVoice(context, etSiteNum, false);
			} else {
				CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							old_SiteID = SiteID;
							old_SiteName = entity.getSiteName();
							tvSiteName.setText(entity.getSiteName());
							ListenerTool.focusNoVoice(context, etAviatBill);
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							// Cancelling puts back the previously locked ID and name. Because that
							// ID equals old_SiteID, the watcher it triggers takes the same-site
							// branch and does not ask again.
							etSiteNum.setText(old_SiteID);
							tvSiteName.setText(old_SiteName);
							ListenerTool.focusNoVoice(context, etAviatBill);
							dialog.dismiss();
						}
					}
				}).show();
			}
		}
	}
}
