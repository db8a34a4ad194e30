/*
 * Looks up the sorting chute number for a waybill and keeps a local record of each lookup. A query
 * starts from the Query button, or from the Enter key while the number field has focus. onScanned
 * validates the number and offers to delete the old record if the number is already stored for
 * this scan type; otherwise it pushes an HTTP event behind a progress dialog. onEventRunEnd
 * receives the answer, shows and announces it, stores it in gkNo and then calls onSaveScanData,
 * which writes a ScanDataDbModel and adds a list row. scanCount and the list rows change together
 * on a save and on each of the two delete paths.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.TTSUtils;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 接收格口号界面
 * 
 *
 */
@ContentView(R.layout.activity_sendgkquery)
public class SendGKQueryActivity extends BaseScanActivity implements View.OnClickListener {

	@ViewInject(R.id.tlv)
	private TitlesListView tlv;
	@ViewInject(R.id.etNum)
	private EditText etNum;
	@ViewInject(R.id.btnQuery)
	private Button btnQuery;
	@ViewInject(R.id.btnDelete)
	private Button btnDelete;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.tvCount)
	private TextView tvCount;
	@ViewInject(R.id.tvResult)
	private TextView tvResult;

	/**
	 * Database access for scan records; every lookup, insert and delete in this screen is keyed by
	 * CurrentScanType plus the waybill number.
	 */
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
	
	/**
	 * Count shown in tvCount; it starts at 0 for each instance and moves only with inserts and
	 * deletes made in this screen.
	 */
	private int scanCount;//总数
	private String scanBatch;//批次号
	/**
	 * Chute result of the latest query, saved as the record's reason code; onEventRunEnd sets it
	 * before it calls onSaveScanData.
	 */
	private String gkNo = "";//格口号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.SendGKQuery, Common.loginUser.getUserName()));
		// This scan type keys every database check, insert and delete in this screen.
		CurrentScanType = ScanType.GeKouQuery;


		onInitEventEndListener();
		onInitTitlesListView();
		TTSUtils.getInstance().initTts();
		// Any edit to the number clears scanBatchNew and expYD, which onSaveScanData stores as
		// batch and product type, so a retyped number is not saved with the values from the
		// previous one.
		etNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//点击重新扫描是修改运单号码重置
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
	}

	@Override
	protected void onDestroy() {
		TTSUtils.getInstance().stopTTS();
		super.onDestroy();
	}

	/** 初始化监听函数 */
	private void onInitEventEndListener() {
		// Registers for completion of the chute query event, whose result is handled in
		// onEventRunEnd.
		addAndManageOnEventEndListener(YunDaEventCode.Http_Send_GK_Query, this);
	}

	private void onInitTitlesListView() {

		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		// Two columns, waybill number and scan time, matching the CommonBindColumn built in
		// onSaveScanData; column 0 is the value onCheckBillIsScanned and onDeleteData match
		// against.
		titles.add(new TitlesListView.Title(getString(R.string.SendGKQuery_billNo), 120, 0));
		titles.add(new TitlesListView.Title(getString(R.string.SendGKQuery_time), 0, 1));
		tlv.setTitles(titles);
	}

	@Override
	@OnClick({ R.id.btnQuery, R.id.btnDelete, R.id.btnBack })
	public void onClick(View v) {
		if (v == btnQuery) {
			String num = etNum.getText().toString().trim();
			// The button passes the field's text as the barcode, so typed input takes the same
			// path as a hardware scan.
			onScanned(num);
		} else if (v == btnDelete) {
			onDeleteData();
		} else if (v == btnBack) {
			finish();
		}
	}

	@Override
	public void onScanned(String barcode) {
		if (onValidtionScannedBarcode(barcode)) {
			// From here on the field's text is used, not the barcode argument.
			String num = etNum.getText().toString().trim();
			if (onCheckBillNumNew(num)) {

				// A number already stored for this scan type is not queried again; instead the
				// user is offered deletion of the old record.
				if (scanDataBLL.isScanned(CurrentScanType, num)) {
					onCheckBillIsScanned(num);
				} else {
					if (DeviceHelper.isNetworkConnected()) {
						// The server answer arrives later in onEventRunEnd; nothing is saved until
						// then.
						pushEventWithProgess(YunDaEventCode.Http_Send_GK_Query, R.string.loading,
								etNum.getText().toString().trim());
						// The scan sound plays when the request is sent, before any answer.
						playScanSound(num);
					} else {
						// Without a network, no request is sent and no record is made.
						AndroidCommonUtil.showMessage("无网络连接！", context);
						errorSoundValid();
					}
				}
			}
		} else {
			AndroidCommonUtil.showMessage(R.string.DBGK_Toast_NumError, context);
			errorSoundValid();
		}
	}

	@Override
	public boolean onValidtionScannedBarcode(String barcode) {
		super.onValidtionScannedBarcode(barcode);
		if (RegexTool.IsValidWaybill(barcode)) {
			etNum.requestFocus();
			initExpYDandBatch(etNum, barcode);
			return true;
		} else {
			AndroidCommonUtil.showMessage(R.string.DBGK_Toast_NumError, context);
			errorSoundValid();
			return false;
		}
	}

	/**
	 * Plays the error sound, then shows a confirm dialog: positive deletes the stored record,
	 * negative clears the field for a new number.
	 */
	private void onCheckBillIsScanned(final String hawb) {
		errorSoundNoVibrage();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (scanDataBLL.delete(CurrentScanType, hawb)) {
						// The row is found by matching column 0 to the number; the count drops
						// only if such a row was on screen, because trimming in onSaveScanData can
						// leave fewer rows than database records.
						int postion = tlv.remove(hawb,0);
						if(postion!=-1){
							tvCount.setText(""+(--scanCount));
						}
						AndroidCommonUtil.showMessage("删除成功",context);
					}else{
						AndroidCommonUtil.showMessage("删除失败",context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					etNum.setText("");
					etNum.requestFocus();
				}
			}
		});
	}

	@Override
	public void onSaveScanData() {
		
		// Row cap read from preferences, default 30; a stored value that is not an integer makes
		// parseInt throw NumberFormatException.
		int max = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		if (tlv.getCount() >= max) {
			// Removes the last row to make room, so with the default cap a 31st save still leaves
			// 30 rows; only the list is trimmed, not the database.
			tlv.remove(tlv.getCount() - 1);
		}
		
		// Must be read before onClearUI empties the field.
		String num = etNum.getText().toString().trim();
		String scanTime = DateUtil.getDateTime(new Date());

		ScanDataDbModel model = new ScanDataDbModel();
		model.setScanType(CurrentScanType);
		model.setScanSite(Common.loginUser.getSiteID());
		model.setScanUser(Common.loginUser.getUserID());
		model.setScanTime(scanTime);
		model.setProdType(expYD);
		model.setScanHawb(num);
		model.setScanBatch(scanBatchNew);
		model.setWORKGRP(Common.loginUser.getGroupID());
		model.setWORKPOS(Common.loginUser.getJobPosition());
		// The chute result is stored in the record's reason code field.
		model.setReasonCode(gkNo);

		if (scanDataBLL.insert(model)) {
			tvCount.setText(""+(++scanCount));
			tlv.addRecord(new CommonBindColumn(num,scanTime));
			// The field is cleared only after a successful insert; on failure the number stays for
			// another try.
			onClearUI();
		}else{
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		etNum.getEditableText().clear();
		etNum.requestFocus();
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.isSuccess()) {
			if (YunDaEventCode.Http_Send_GK_Query == event.getEventCode()) {
				dismissCommonProgressDialog();
				// First return value is the chute string; "-1" becomes "X", an empty or null value
				// shows "无", and any other value is shown, spoken and vibrated.
				String gk = (String) event.getReturnParamAtIndex(0);
				Log.e("SHAM",gk);
				if("-1".equals(gk)){
					gkNo="X";
					tvResult.setText("X");
					etNum.selectAll();
					etNum.requestFocus();
					MySoundUtil.getMySound(this).playSound(3);
				}else {
					if (TextUtils.isEmpty(gk)) {
						tvResult.setText("无");
						Tool.textToSpeech(this, "无格口");
					} else {
						tvResult.setText(gk);
						Tool.setVibrate(context);
						Tool.textToSpeech(this, gk);
					}
					// gkNo takes the raw answer, so an empty answer is saved as an empty reason
					// code rather than "无".
					gkNo = gk;
					etNum.selectAll();
					etNum.requestFocus();
				}
				// Every successful answer is saved, including "X" and empty ones.
				onSaveScanData();
			}
		}

		// Every event, successful or not, is passed on to the base class.
		super.onEventRunEnd(event);
	}

	@Override
	public void onDeleteData() {
		// Acts only on the row the user selected; the bounds check rejects a chosen position that
		// no longer exists.
		final int position = tlv.getChoicePostion();
		if (position != ListView.INVALID_POSITION && position < tlv.getCount()) {
			CommonBindColumn cbColumn = (CommonBindColumn) tlv.getItemAtPosition(position);
			final String hawb = cbColumn.getAtIndex(0);
			// Records marked as uploaded cannot be deleted here.
			if (!scanDataBLL.isUpload(CurrentScanType, hawb)) {
				CommonDialog.getDefault(context, R.string.is_delete_this_item,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									if (scanDataBLL.delete(CurrentScanType, hawb)) {
										// The database delete runs first; the row and the count
										// change only if it succeeded.
										if (position != ListView.INVALID_POSITION) {
											tlv.remove(position);
										}
										tvCount.setText(""+(--scanCount));
									} else {
										AndroidCommonUtil.showMessage(
												R.string.database_deleted_failed, context);
									}
								} else if (which == DialogInterface.BUTTON_NEGATIVE) {
									dialog.dismiss();
								}
							}
						});

			} else {
				AndroidCommonUtil.showMessageVoice(R.string.bill_uploaded_not_limit_delete, context,false);
			}
		} else {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Enter pressed while the number field has focus runs the Query button path; the key
			// event is still passed to the default dispatch.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if(etNum.isFocused())
				{
					btnQuery.performClick();
				} 
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 启动{@link SendGKQueryActivity}
	 * 
	 * @param context
	 *            上下文
	 */
	public static void launch(Context context) {
		// Starts the screen with no extras.
		Intent intent = new Intent(context, SendGKQueryActivity.class);
		context.startActivity(intent);
	}
}
