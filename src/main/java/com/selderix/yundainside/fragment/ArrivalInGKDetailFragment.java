/*
 * A scan screen that takes one waybill number at a time, from the scanner or typed, and checks it.
 * A number already scanned leads to a prompt to delete the record. A new number sends a network
 * query through the activity. The results come back through onSaveScanData and updateUI. Saved
 * records go to the local table and also appear as a row in the two-column list, while scanCount
 * tracks the rows shown. The position field carries the row chosen by a tap into onDeleteData.
 */
package com.selderix.yundainside.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.scan.ArrivalInGKActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.ToastTool;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ArrivalInGKDetailFragment extends BaseFragment implements
		View.OnClickListener {
	private EditText etBillNumber;
	private TextView gk_title;
	private TitlesListView list_view;
	private TextView scan_number;
	private Button btnAdd, btnDelete;
	/**
	 * -1 means no row is selected. It is reset after every save and delete, so a later delete must
	 * follow a new tap.
	 */
	private int position = -1;
	private Context context;
	private ScanDataBLL scanDataBLL;

	// 扫描总数
	private int scanCount = 0;

	@Override
	protected void init() {
		etBillNumber = (EditText) mRootView.findViewById(R.id.bill_number);
		gk_title = (TextView) mRootView.findViewById(R.id.GK_title);
		list_view = (TitlesListView) mRootView.findViewById(R.id.tlv);
		scan_number = (TextView) mRootView.findViewById(R.id.scan_number);
		btnAdd = (Button) mRootView.findViewById(R.id.add); // 添加按钮
		btnDelete = (Button) mRootView.findViewById(R.id.delete); // 根据数据库表删除数据
		btnAdd.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		context = getActivity();
		initList();
		scanDataBLL = new ScanDataBLL(context);

		etBillNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit of the number field clears the batch and product type. A later save
				// then stores empty values unless they are set again afterwards.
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
	}

	public void initList() {
		ListenerTool.focusNoVoice(context, etBillNumber);

		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrivalInGKDetailFragment.this.position = position;
			}
		});
		initListViewTitle();
	}

	public void initListViewTitle() {
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		titles.add(new TitlesListView.Title("运单号码", 100, 1f));
		titles.add(new TitlesListView.Title("上一站", 100, 1f));
		list_view.setTitles(titles);
	}

	@Override
	public void onScanned(String scanString) {
		InputMethodManagerTool.getInstance(context).hideInputMethod(
				etBillNumber);
		// Only scans that pass the waybill check are filled in and processed; any other scan just
		// plays the error sound.
		if (RegexTool.IsValidWaybill(scanString)) {
			initExpYDandBatch(etBillNumber, scanString);
			checkAllAndSave();
		} else {
			errorSoundValid();
		}
	}

	public void checkAllAndSave() {
		String scanString = etBillNumber.getText().toString().trim();
		if (onCheckBillNumNew1(scanString)) {
			// If a record of type 171 already exists for this number, the user is asked to delete
			// it instead, and no query is sent.
			if (scanDataBLL.isScanned(171, scanString)) {
				onCheckBillIsScanned(scanString);
				return;
			}
			// Nothing is saved here. Without a network connection an error message is shown, and
			// with one the query request is pushed.
			if (DeviceHelper.isNetworkConnected()) {
				((ArrivalInGKActivity) getActivity()).pushEventWithProgess(
						YunDaEventCode.Http_UnloadDBGKQuery, R.string.loading,
						etBillNumber.getText().toString().trim());
			} else {
				ToastTool.showToast(getActivity(), "网络未连接，无法查询运单");
				errorSoundValid();
			}
		}
	}

	private void onCheckBillIsScanned(final String billNumber) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context,
				R.string.Tips_Barcode_Is_Scanned,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {// 点击“是”
																		// 对数据库操作
							if (scanDataBLL.delete(171, billNumber)) {
								// The row is found by matching the number in column 0. The count
								// is lowered only if such a row is still on screen, so a record
								// that is in the table but not shown leaves the count unchanged.
								int position = list_view.remove(billNumber, 0);
								if (position != -1) {
									scan_number.setText(""
											+ (--scanCount));
									ArrivalInGKDetailFragment.this.position = -1;
								}
								AndroidCommonUtil.showMessage("删除成功",
										context);
							} else {
								AndroidCommonUtil.showMessage("删除失败",
										context);
							}
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							// Declining leaves the record and clears the field for the next scan.
							etBillNumber.setText("");
							etBillNumber.requestFocus();
						}
					}
				});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the number field has focus, every key event acts as the add button and runs
		// checkAllAndSave. With other focus nothing is triggered.
		if (etBillNumber.isFocused()) {
			btnAdd.performClick();
			return false;
		}
		return true;
	}

	public void onSaveScanData(String lastSite, String temp) {
		String autoUploadSize = Tool.readFromSharedPreferences(
				"autoUploadNumber", "30");
		// The limit comes from shared preferences with a default of 30, and a stored text that is
		// not a number makes parseInt throw. For example, with 30 rows shown and a limit of 30,
		// the last row is removed before the new one is added.
		int autoUploadNumber = Integer.parseInt(autoUploadSize);
		int getCount = list_view.getCount();
		if (getCount >= autoUploadNumber) {
			list_view.remove(list_view.getCount() - 1);
		}
		String etBillNumberStr = etBillNumber.getText().toString().trim();
		String gkStr = gk_title.getText().toString().trim();

		ScanDataDbModel db = new ScanDataDbModel();
		db.setScanType(ScanType.ArrivalInScanGeKou);
		db.setScanSite(Common.loginUser.getSiteID());
		db.setScanUser(Common.loginUser.getUserID());
		db.setProdType(expYD);
		db.setScanTime(DateUtil.getDateTime(new Date()));
		db.setPriorSiteID(lastSite);
		db.setScanHawb(etBillNumberStr);
		db.setScanBatch(scanBatchNew);
		// The heading text 无 is saved as an empty reason code; any other heading is saved as it
		// is.
		if (gkStr.equals("无")) {
			gkStr = "";
		}
		db.setReasonCode(gkStr);
		db.setGoodsType(temp);
		db.setWORKGRP(Common.loginUser.getGroupID());
		db.setWORKPOS(Common.loginUser.getJobPosition());
		db.setWORKGK("DJGK");
		// The count, the list and the cleared field change only when the insert succeeds. A failed
		// insert shows the error dialog and keeps the number in the field.
		if (scanDataBLL.insert(db)) {
			playScanSoundAndVibrage(etBillNumberStr);
			scan_number.setText(""
					+ (++scanCount));
			list_view.addRecord(new CommonBindColumn(etBillNumberStr, lastSite));
			position = -1;
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
					R.string.insert_error);
		}
	}

	public void onClearUI() {
		etBillNumber.setText("");
		etBillNumber.requestFocus();
	}

	public void updateUI(String data) {
		this.gk_title.setText(data);
		etBillNumber.requestFocus();
	}

	public void onDeleteData() {
		// A position past the end also counts as no selection, which covers a row that was removed
		// after it was tapped.
		if (position == -1 || position >= list_view.getCount()) {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill,
					context);
		} else {
			CommonBindColumn common = (CommonBindColumn) list_view
					.getItemAtPosition(position);
			// The number to delete is read from column 0 of the chosen row, the same column the
			// scanned-number check matches on.
			final String hawb = common.getAtIndex(0);

			CommonDialog.getDefault(context,
					R.string.is_delete_this_item,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) { // 点击“是”
								if (scanDataBLL.delete(171, hawb)) {
									// 根据数据库表的删除操作
									if (position != -1) {
										// This checks the field as it is when the user answers,
										// not when the dialog opened, so the row is removed only
										// if the selection is still set.
										list_view.remove(position); // 根据列表操作
									}
									scan_number.setText(""
											+ (--scanCount));
									position = -1;
								} else {
									AndroidCommonUtil.showMessage(
											R.string.database_deleted_failed,
											context);
								}
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {
								// Declining closes the dialog and keeps the selection, so the same
								// row can be deleted later.
								dialog.dismiss();
							}
						}
					});
		}
	}

	public static ArrivalInGKDetailFragment getInstance() {
		return new ArrivalInGKDetailFragment();
	}

	@Override
	protected int inflateView() {
		return R.layout.fragment_unload_gkdetail;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add) {
			checkAllAndSave();
		} else if (v.getId() == R.id.delete) {
			onDeleteData();
		}
	}
}
