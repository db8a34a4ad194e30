/*
 * Records problem parcels into storage on a shelf. A scanned shelf code fills the shelf field.
 * Scanned or typed bill codes are checked by checkAll and saved by onSaveScanData as one local
 * scan record, with the shelf code stored in the sign comment. Each save adds a (bill, time) row
 * to the list and raises scanCount. Rescanning a stored bill offers to delete it, and deletions
 * remove the database row before the list row and the count. ENTER drives the same flow: in the
 * shelf field it moves focus to the bill field, and in the bill field it presses Add.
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
 * 问题件入库扫描界面
 */

@ContentView(value = R.layout.activity_problem_instorage_scan)
public class ProblemInstorageScanActivity extends BaseScanActivity implements View.OnClickListener {
	// 货架编号
	@ViewInject(R.id.et_shelf)
	private EditText etShelf;
	//扫描单号
	@ViewInject(R.id.bill_number)
	private EditText bill_number;
	//添加按钮
	@ViewInject(R.id.add)
	private Button btnAdd;
	//删除按钮
	@ViewInject(R.id.delete)
	private Button btnDelete;
	//返回按钮
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	//扫描数量
	@ViewInject(R.id.scan_number)
	private TextView scan_number;
	//扫描单号列表
	@ViewInject(R.id.tlv)
	private TitlesListView tlv;

	//设置数量初始值为 0
	private int scanCount=0;


	/**
	 * Every insert, duplicate check and delete on it passes CurrentScanType, so records from other
	 * scan types are not touched.
	 */
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

	/**
	 * One model instance is refilled field by field before each insert instead of being built
	 * anew.
	 */
	private ScanDataDbModel data = new ScanDataDbModel();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 问题件入库扫描类型
		CurrentScanType = ScanType.ProblemInstorageScan;
		// Reads Common.loginUser, so a user must already be logged in when this screen opens.
		setTitle(getString(R.string.title_problemInstorage, Common.loginUser.getUserName()));
	}

	@Override
	public void init() {
		super.init();
		//初始化列表
		onInitTitlesListView();

		// Focus starts on the shelf field because checkAll rejects a bill until a valid shelf code
		// is present.
		ListenerTool.focusNoVoice(context, etShelf);

		bill_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				//单号变化时清空批次和产品类型
				scanBatchNew = "";
				// This also fires on setText, so a bill that reaches the field by a text change is
				// saved with empty batch and product type.
				expYD = "";

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onScanned(String result) {
				// The tests run in order, so a code that matches several patterns takes the first
				// branch that matches.
				if (RegexTool.IsValidWaybill(result)) {
					//根据运单号直接扫描
					initExpYDandBatch(bill_number, result);
					add();
				} else if (RegexTool.isNoheadCode(result)) {
					bill_number.setText(result);
					// setText here clears batch and product type through the watcher before add
					// runs.
					add();
				} else if (RegexTool.isShelfNum(result)) {
					etShelf.setText(result);
					// A shelf scan saves nothing; it only moves focus to the bill field so the
					// following bills use this shelf.
					ListenerTool.focusVoice(context, bill_number,true);
				} else {
					errorSoundValid();
				}
	}

	private void onInitTitlesListView() {
		List<TitlesListView.Title> list = new LinkedList<TitlesListView.Title>();
		// Column 0 holds the bill and column 1 the time, matching CommonBindColumn(bill, time) and
		// the getAtIndex(0) and remove(hawb, 0) lookups.
		list.add(new TitlesListView.Title(getString(R.string.problemAndwutou1), 100, 1.0F));
		list.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title3), 100, 1.0F));
		tlv.setTitles(list);
	}

	@Override
	@OnClick({R.id.add, R.id.delete, R.id.btnBack})
	public void onClick(View v) {
		if (v == btnAdd) {
			add();
		} else if (v == btnDelete) {
			onDeleteData();
		} else if (v == btnBack) {
			this.backPressDialog();
		}
	}

	public void add() {
		if (checkAll()) {
			onSaveScanData();
		}
	}

	/**
	 * 检测三个字段填写状态
	 */
	private boolean checkAll() {
		// 获取运单号
		String  bill= bill_number.getText().toString().trim();
		//货架编号
		String shelf = etShelf.getText().toString().trim();

		// The work group is checked first; on failure focus returns to the bill field and nothing
		// is saved.
		if (isGroupidNull()) {
			ListenerTool.focusVoice(this, bill_number, false);
			return false;
		}

		if (!RegexTool.isShelfNum(shelf)) {
			AndroidCommonUtil.showMessageVoice("货架编码不正确", this, false);
			return false;
		}
		// A 14-character value must pass the headless-code pattern. Any other length goes through
		// the general bill check, and a failure there empties the field.
		if (bill.length() == 14) {
			if (!RegexTool.isNoheadCode(bill)) {
				AndroidCommonUtil.showMessageVoice(getString(R.string.noheadPiece_success), this, false);
				return false;
			}
		} else {
			if (!onCheckBillNumNew(bill)) {
				bill_number.setText("");
				return false;
			}
		}
		// A bill already stored for this scan type is not saved again; the user is asked whether
		// to delete it.
		if (scanDataBLL.isScanned(CurrentScanType, bill)) {
			onCheckBillIsScanned(bill);
			return false;
		}
		return true;
	}


	/**
	 * 判断运单是否已扫，提示是否删除
	 */
	private void onCheckBillIsScanned(final String hawb) {
		successSound();
		CommonDialog.getDefault(context, R.string.tips_delete_billAndNohead, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The counter is lowered only if remove finds the bill in column 0, because
				// onSaveScanData may already have dropped that row from the list while its
				// database row remains.
				if (which == DialogInterface.BUTTON_POSITIVE) {// 点击确定
					if (scanDataBLL.delete(CurrentScanType, hawb)) {
						// 删除列表里的指定运单号
						if ( tlv.remove(hawb, 0) != -1 ) {
							//数量-1
							scan_number.setText("" + --scanCount);
						}
						AndroidCommonUtil.showMessage("删除成功", context);
					} else {
						AndroidCommonUtil.showMessage("删除失败", context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {// 点击取消
					// Cancel clears the field and refocuses it, ready for the next scan.
					bill_number.setText("");
					bill_number.requestFocus();
				}
			}
		});
	}

	/**
	 * 删除按钮，删除选中行
	 */
	@Override
	public void onDeleteData() {
		final int position = tlv.getChoicePostion();

		// A choice outside the current row count is treated as no selection.
		if (position != -1 && position < tlv.getCount()) {
			//得到选中行列表存放的第一条数据（运单号）
			final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
			CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {// 点击确定
						// 删除数据库
						if (scanDataBLL.delete(CurrentScanType, hawb)) {
							//删除列表数据
							if (position != -1) {
								tlv.remove(position);
							}
							//数量-1
							scan_number.setText(String.valueOf(--scanCount));
						} else {
							AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
						}
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {// 点击取消
						dialog.dismiss();
					}
				}
			});
		} else {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
		}
	}
	/**
	 * 保存单号
	 */
	@Override
	public void onSaveScanData() {
		//根据sp存取值
		int size = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		// The row limit comes from the preference "autoUploadNumber", default "30", and a
		// non-numeric value makes parseInt throw. With a limit of 30 and 30 rows, row 29 is
		// removed and the new row brings the list back to 30. Only the list row goes; the database
		// row stays and scanCount keeps counting.
		if ( tlv.getCount() >= size )
		//达到上限时清除最后一条数据
		{
			tlv.remove(tlv.getCount()-1);
		}

		final String bill = bill_number.getText().toString().trim();
		String shelf = etShelf.getText().toString().trim();
		String time = DateUtil.getDateTime(new Date());
		// Guard that keeps the model present before its fields are set.
		if (null == data) {
			data = new ScanDataDbModel();
		}
		data.setScanType(CurrentScanType);
		data.setScanSite(Common.loginUser.getSiteID());
		data.setScanUser(Common.loginUser.getUserID());
		data.setScanTime(time);
		data.setProdType(expYD);
		data.setScanHawb(bill);
		data.setScanBatch(scanBatchNew);
		data.setWORKGRP(Common.loginUser.getGroupID());
		// The shelf code is saved in the sign-comment column.
		data.setSignComments(shelf);
		if (scanDataBLL.insert(data)) {
			//提示音
			playScanSoundAndVibrage(bill);
			// The counter and the list change only after a successful insert.
			scan_number.setText("" + ++scanCount);
			tlv.addRecord(new CommonBindColumn(bill, time));
			// Only the bill field is cleared; the shelf stays for the next bills.
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		//重置扫描框
		bill_number.getEditableText().clear();
		ListenerTool.focusNoVoice(context, bill_number);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only key-down ENTER is handled, so one key press acts once.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// ENTER
				if (etShelf.isFocused()) {
					String  e= etShelf.getText().toString().trim();
					if (RegexTool.isShelfNum(e)) {
						ListenerTool.focusVoice(context, bill_number,true);
					} else {
						errorSoundNoVibrage();
					}
				} else if (bill_number.isFocused()) {
					// performClick goes through onClick to add, so the Add button and ENTER run
					// the same checks.
					btnAdd.performClick();
				}
				InputMethodManagerTool.getInstance(this).hideInputMethod(bill_number);
			}
		}
		// The event is always passed on, so the default key handling still runs after the work
		// above.
		return super.dispatchKeyEvent(event);
	}

	public static void launch(Context context) {
		// Starts this screen with no extras; all state begins empty.
		context.startActivity(new Intent(context, ProblemInstorageScanActivity.class));
	}

}
