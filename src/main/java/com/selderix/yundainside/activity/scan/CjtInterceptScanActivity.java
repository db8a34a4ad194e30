/*
 * Runs an intercept scan for waybills, where each barcode is checked with a server request before
 * it is saved locally. A scan or typed entry goes through onValidtionScannedBarcode and
 * checkAllAndSave, which sends the Http_Ljjssjy event. Its result comes back in onEventRunEnd, and
 * only a verdict of "1" leads on to onSaveScanData. The on-screen list, the scanCount counter and
 * the local scan records all share the waybill number as their key. An optional section number,
 * enabled by the checkbox, is validated through selectionNumChange and saved with each record.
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
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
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

@ContentView(R.layout.activity_cjt_intercept_scan)
public class CjtInterceptScanActivity extends BaseScanActivity {

	@ViewInject(R.id.bill_number)
	private EditText bill_number;
	@ViewInject(R.id.etSectionNumber)
	private EditText etSectionNumber;
	@ViewInject(R.id.cb_checkSection)
	private CheckBox cbCheckSection;
	
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.add)
	private Button btnAdd;
	@ViewInject(R.id.delete)
	private Button btnDelete;
	@ViewInject(R.id.scan_number)
	private TextView scan_number;

	@ViewInject(R.id.tlv)
	private TitlesListView list_view;

	/**
	 * Starts at 0 for each activity instance and is not loaded from stored records; it rises only
	 * on a successful insert and falls on deletes.
	 */
	private int scanCount = 0;
	/**
	 * Last section number accepted by selectionNumChange, written back into the field when a
	 * change is refused; toggling the checkbox resets it to empty.
	 */
	private String oldSelectionNumber="";
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every isScanned, delete and insert call below passes this type, so these records stay
		// apart from other scan types.
		CurrentScanType = ScanType.CTJInterceptScan;
		setTitle(getString(R.string.ctjInterceptScan,Common.loginUser.getUserName()));
		// Without this registration the check request would finish without onEventRunEnd receiving
		// its result, and nothing would ever be saved.
		onInitEventEndListener();
	}

	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy, this);
	}

	@Override
	public void init() {
		super.init();
		
		ListenerTool.focusNoVoice(context, etSectionNumber);
		initListViewTitle();

		bill_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit of the waybill text clears the batch and product type that
				// onSaveScanData stores, so values derived for an earlier number are dropped once
				// the text changes.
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

		etSectionNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String checkMaxSection = etSectionNumber.getText().toString().trim();
				// Two characters trigger the section change at once; a one-character section is
				// applied only on Enter or by a scan, as onValidtionScannedBarcode and
				// dispatchKeyEvent do.
				if (checkMaxSection.length() == 2) {
					selection(checkMaxSection);
				}
			}
		});
		cbCheckSection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etSectionNumber.setEnabled(true);
					ListenerTool.focusNoVoice(context, etSectionNumber);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
				} else {
					etSectionNumber.setEnabled(false);
					etSectionNumber.setFocusableInTouchMode(false);
					etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					ListenerTool.focusNoVoice(context, bill_number);
				}
				// Both branches clear the field and the remembered section, so the next section
				// number is compared against an empty previous value.
				etSectionNumber.setText("");
				oldSelectionNumber = "";
			}
		});
	}
	
	/** 初始化列表 **/
	public void initListViewTitle() {
		List<TitlesListView.Title> titles = new LinkedList<>();
		// Column 0 holds the waybill number, which the two delete paths read back through
		// getAtIndex(0) and remove(hawb, 0); the row is built in onSaveScanData in the same order.
		titles.add(new TitlesListView.Title("运单号码", 100, 1.0f));
		titles.add(new TitlesListView.Title("扫描时间", 100, 1.0f));
		list_view.setTitles(titles);
	}

	@Override
	public void onEventRunEnd(final Event event) {
		// The progress dialog is dismissed first, so it also closes on failed events and on events
		// with other codes.
		dismissCommonProgressDialog();
		if (event.isSuccess()) {
			if (event.getEventCode() == YunDaEventCode.Http_Ljjssjy) {
				BaseResponseModel baseResponseModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
				// A null response, a status other than "ok" or a reply without a verdict is treated
				// as a failed check and shows the timeout message. Nothing is saved in that case.
				if (baseResponseModel != null && baseResponseModel.getSt().equals("ok") && baseResponseModel.getvWclist() != null && baseResponseModel.getvWclist().size() > 0 && baseResponseModel.getvWclist().get(0).size() > 0) {
					// The verdict is the first cell of the first row. Only "1" saves the scan; any
					// other value plays the intercept sound and shows a message.
					String result = (String) ((ArrayList) baseResponseModel.getvWclist().get(0)).get(0);
					if (result.equals("1")) {
						onSaveScanData();
					} else {
						MySoundUtil.getMySound(context).playIntercept();
						CommonDialog.getDefaultOneButtonDismiss(context, R.string.NoCJT_intercept);
					}
				}else {
					errorSoundNoVibrage();
					CommonDialog.getDefaultOneButtonDismiss(context, R.string.checkCJTOuttime);
				}
			}
		} 
		// The base class is called for every event, successful or not.
		super.onEventRunEnd(event);

	}

	@OnClick({ R.id.btnBack, R.id.add, R.id.delete })
	public void click(View view) {
		if (view.getId() == R.id.add) {
			checkAllAndSave();
		} else if (view.getId() == R.id.delete) {
			onDeleteData();
		} else if (view.getId() == R.id.btnBack) {
			backPressDialog();
		}
	}

	@Override
	public void onScanned(String barcodeStr) {
		onValidtionScannedBarcode(barcodeStr);
	}

	@Override
	public boolean onValidtionScannedBarcode(String barcodeStr) {
		// While section checking is on, a barcode in section-number format fills the section field
		// and is not treated as a waybill. Its two-character form is handled by the text watcher,
		// so only the one-character form is applied here.
		if (cbCheckSection.isChecked()&&RegexTool.isSectionNum(barcodeStr)) {
			etSectionNumber.setText(barcodeStr);
			if (barcodeStr.length() == 1) {
				selection(barcodeStr);
			}
			return false;
		}else {
			// Only a valid waybill returns true; an invalid one clears the field.
			if (RegexTool.IsValidWaybill(barcodeStr)) { 
			initExpYDandBatch(bill_number, barcodeStr);
			checkAllAndSave();
			return true;
			}else {
			bill_number.setText("");
			}
			return false;
		}
	}

	public void checkAllAndSave() {
		// When isGroupidNull reports true, nothing is validated or sent, and focus goes back to
		// the waybill field.
		if (isGroupidNull()) {
			ListenerTool.focusVoice(this, bill_number, false);
			return;
		}
		String billNumber = bill_number.getText().toString().trim();
		String sectionNumber = etSectionNumber.getText().toString().trim();
		// A section number is required only while the checkbox is checked.
		if(cbCheckSection.isChecked() &&!RegexTool.isSectionNum(sectionNumber)){
			ListenerTool.focusVoice(this, etSectionNumber, false);
			AndroidCommonUtil.showMessageVoice(R.string.toast_areaNum, context, false);
			return;
		}
		if (!onCheckBillNumNew(billNumber)) {
			bill_number.setText("");
			return;
		}
		// A number already stored under this scan type is not sent again; the user is offered its
		// deletion instead. Otherwise the save happens later in onSaveScanData, which reads the
		// waybill field again rather than reusing this value.
		if (scanDataBLL.isScanned(CurrentScanType, billNumber)) {
			onCheckBillIsScanned(billNumber);
		} else {
			playScanSoundAndVibrage(billNumber);
			ListenerTool.focusNoVoice1(scan_number);
			pushEventWithProgess(YunDaEventCode.Http_Ljjssjy, R.string.checking, billNumber);
		}
	}

	private void onCheckBillIsScanned(final String hawb) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (scanDataBLL.delete(CurrentScanType, hawb)) {
						// The counter is lowered only when the row is still in the list. Rows
						// trimmed by onSaveScanData leave the list but keep their stored record,
						// so a delete can succeed without any row being found.
						if (list_view.remove(hawb, 0) != -1) {
							scan_number.setText((--scanCount) + "");
						}
						AndroidCommonUtil.showMessage("删除成功", context);
					} else {
						AndroidCommonUtil.showMessage("删除失败", context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					bill_number.setText("");
					bill_number.requestFocus();
				}
			}
		});
	}

	public void selection(final String selectionNum) {

		// selectionNumChange decides whether the new section is taken: changeNum remembers it, and
		// noChangeNum restores the previous text in the field.
		selectionNumChange(selectionNum, oldSelectionNumber, new BaseScanActivity.SelectinNumResult() {

			@Override
			public void changeNum() {
				oldSelectionNumber=selectionNum;
			}

			@Override
			public void noChangeNum() {
				etSectionNumber.setText(oldSelectionNumber);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter in the section field validates it and moves focus to the waybill field. Enter in
		// the waybill field clicks the add button. In that case, and for every Enter release, the
		// key is not passed to super, so the views never receive it.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (etSectionNumber.isFocused()) {
				String checkMaxSection = etSectionNumber.getText().toString().trim();
				if (!RegexTool.isSectionNum(checkMaxSection)) {
					AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
				} else {
					if (checkMaxSection.length() == 1) {
						selection(checkMaxSection);
					}
					ListenerTool.focusNoVoice(context, bill_number);
				}
			} else if (bill_number.isFocused()) {
				btnAdd.performClick();
				return false;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDeleteData() {
		final int position = list_view.getChoicePostion();
		// A position of -1 means no row is chosen; the upper bound is checked as well before the
		// row is read.
		if (position != -1 && position < list_view.getCount()) {
			CommonBindColumn record = (CommonBindColumn) list_view.getItemAtPosition(position);
			final String hawb = record.getAtIndex(0);
			CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						if (scanDataBLL.delete(CurrentScanType, hawb)) {
							if (position != -1) {
								list_view.remove(position);
							}
							// The counter drops only after the stored record is deleted, so the
							// list, the count and the store stay in step.
							scan_number.setText((--scanCount) + "");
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

	@Override
	public void onSaveScanData() {
		// The list cap comes from the "autoUploadNumber" preference, 30 by default. With 30 rows
		// shown, the row at the last position is removed (29), and addRecord below brings the
		// count back to 30.
		int maxListSize = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));

		if (list_view.getCount() >= maxListSize) {
			list_view.remove(list_view.getCount() - 1);
		}
		String billNumber = bill_number.getText().toString().trim();
		String scanTime = DateUtil.getDateTime(new Date());
		String sectionNumber = etSectionNumber.getText().toString().trim();
		
		ScanDataDbModel scanDataDbModel = new ScanDataDbModel();
		scanDataDbModel.setScanType(CurrentScanType);
		scanDataDbModel.setScanSite(Common.loginUser.getSiteID());
		scanDataDbModel.setScanUser(Common.loginUser.getUserID());
		scanDataDbModel.setScanTime(scanTime);
		scanDataDbModel.setProdType(expYD);
		scanDataDbModel.setScanHawb(billNumber);
		scanDataDbModel.setScanBatch(scanBatchNew);
		// The section number goes into udf_04; it is empty whenever section checking is off,
		// because toggling the checkbox clears the field.
		scanDataDbModel.setUdf_04(sectionNumber);
		scanDataDbModel.setWORKGRP(Common.loginUser.getGroupID());
		scanDataDbModel.setWORKPOS(Common.loginUser.getJobPosition());

		// The counter and the list change only when the insert succeeds; on failure the waybill
		// text is kept so the scan can be retried.
		if (scanDataBLL.insert(scanDataDbModel)) {
			scan_number.setText((++scanCount) + "");
			bill_number.setText("");
			list_view.addRecord(new CommonBindColumn(billNumber, scanTime));
			onClearUI();
			
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		bill_number.setText("");
		ListenerTool.focusNoVoice(context, bill_number);
	}

	/**
	 * Starts this screen from any Context; no extras are passed.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, CjtInterceptScanActivity.class));
	}
}
