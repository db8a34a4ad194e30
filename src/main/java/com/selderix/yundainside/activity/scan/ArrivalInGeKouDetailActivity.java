/*
 * Scans waybills one at a time, asks the server about each, shows and speaks the returned result,
 * then stores a scan record locally and lists it. A scan (onScanned) or the add button and Enter
 * key (checkAllAndSave) validate the waybill, check the local store for a duplicate of this scan
 * type, and when it is new and the device is online, push Http_UnloadDBGKQuery. onEventRunEnd
 * writes the result into gk_title and calls onSaveScanData, which reads gk_title back into the
 * record. scanCount tracks inserted records shown in scan_number, and position holds the last
 * tapped row for deletion.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.ListenerTool;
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
 * 格口操作详情Activity
 */
@ContentView(R.layout.activity_disboard3_detail)
public class ArrivalInGeKouDetailActivity extends BaseScanActivity implements TextToSpeech.OnInitListener {
	@ViewInject(R.id.add)
	private Button btnAdd;

	@ViewInject(R.id.delete)
	private Button btnDelete;

	@ViewInject(R.id.bill_number)
	private EditText etBillNumber;

	@ViewInject(R.id.tlv)
	private TitlesListView list_view;

	@ViewInject(R.id.scan_number)
	private TextView scan_number;

	@ViewInject(R.id.GK_title)
	private TextView gk_title;

	@ViewInject(R.id.btnBack)
	private Button btnBack;

	/**
	 * -1 means no row is selected; it is reset after a successful delete.
	 */
	private int position = -1;

	/**
	 * Increased on each insert and decreased on each delete; it is never reloaded from the
	 * database.
	 */
	private int scanCount = 0;

	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

	// 货物类型
	private String goodsType = "";

	// 上一站
	private String preStation = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CurrentScanType = ScanType.ArrivalInScanGeKou;
		setTitle(getString(R.string.IncomeGekou, Common.loginUser.getUserName()));
		// launch() adds no extras, so when started that way both fields become null and are saved
		// as such.
		getIntentInfo();
		onInitEventEndListener();

		TTSUtils.getInstance().initTts();
		// Any edit of the waybill text clears the inherited scanBatchNew and expYD, which
		// onSaveScanData writes into the record.
		etBillNumber.addTextChangedListener(new TextWatcher() {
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

	}

	@Override
	protected void onDestroy() {
		TTSUtils.getInstance().stopTTS();
		super.onDestroy();
	}

	private void getIntentInfo() {
		Intent intent = getIntent();
		preStation = intent.getStringExtra("preStation"); // 上一站
		goodsType = intent.getStringExtra("goodsType"); // 货物类型
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, ArrivalInGeKouDetailActivity.class));
	}

	@Override
	public void init() {
		ListenerTool.focusNoVoice(context, etBillNumber);

		// The tapped index is only remembered here; onDeleteData uses it later.
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				position = index;
			}
		});
		initListViewTitle();
	}

	@Override
	public void onScanned(String data) {
		if (RegexTool.IsValidWaybill(data)) {
			Tool.setVibrate(context);
			// initExpYDandBatch fills etBillNumber, and the bill is then read back from the field
			// rather than taken from data.
			initExpYDandBatch(etBillNumber, data);
			String bill = etBillNumber.getText().toString().trim();
			if (scanDataBLL.isScanned(CurrentScanType, bill)) {
				onCheckBillIsScanned(bill);
			} else {
				// When offline nothing is queried or saved and no sound plays, and the bill stays
				// in the field.
				if (DeviceHelper.isNetworkConnected()) {
					pushEventWithProgess(YunDaEventCode.Http_UnloadDBGKQuery, R.string.loading,etBillNumber.getText().toString().trim());
					// The success tone plays once the query is pushed, before any reply arrives.
					successSound();
				}
			}
		} else {
			errorSoundValid();
		}
	}

	/**
	 * Same flow as onScanned, but it starts from the typed text, without vibration or
	 * initExpYDandBatch.
	 */
	public void checkAllAndSave() {
		String bill = etBillNumber.getText().toString().trim();
		if (RegexTool.IsValidWaybill(bill)) {
			if (scanDataBLL.isScanned(CurrentScanType, bill)) {
				onCheckBillIsScanned(bill);
			} else {
				if (DeviceHelper.isNetworkConnected()) {
					pushEventWithProgess(YunDaEventCode.Http_UnloadDBGKQuery, R.string.loading,
							etBillNumber.getText().toString().trim());
					successSound();
				}
			}
		} else {
			errorSoundValid();
		}
	}

	/**
	 * 检测运单是否已经被扫描
	 * 
	 * @param bill
	 */
	private void onCheckBillIsScanned(final String bill) {
		errorSoundNoVibrage();

		// Positive deletes the stored record and the first list row whose column 0 equals the
		// bill; the counter drops only when such a row was found. Negative clears the field for a
		// new bill.
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (scanDataBLL.delete(CurrentScanType, bill)) {
						if (list_view.remove(bill, 0) != -1) {
							scan_number.setText("" + --scanCount);
						}
						AndroidCommonUtil.showMessage("删除成功", context);
					} else {
						AndroidCommonUtil.showMessage("删除失败", context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					etBillNumber.setText("");
					etBillNumber.requestFocus();
				}
			}
		});
	}

	@OnClick({ R.id.add, R.id.delete, R.id.btnBack })
	public void click(View v) {
		if (v.getId() == R.id.add) {
			checkAllAndSave();

		} else if (v.getId() == R.id.delete) {
			onDeleteData();
		} else if (v.getId() == R.id.btnBack) {
			onBackPressed();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// Enter in the bill field triggers the add button and reports the event as
				// unhandled; Enter anywhere else is consumed and does nothing.
				if (etBillNumber.isFocused()) {
					btnAdd.performClick();
					return false;
				} else {
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onSaveScanData() {
		super.onSaveScanData();
		// The limit is kept as a string with default "30", and a non-numeric value throws here.
		// Example: with 30 rows listed, the last row is dropped before the new one is added, while
		// scanCount keeps counting.
		int autoUploadNumber = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		if (list_view.getCount() >= autoUploadNumber) {
			list_view.remove(list_view.getCount() - 1);
		}
		String bill = etBillNumber.getText().toString().trim();
		String gktitle = gk_title.getText().toString().trim();
		ScanDataDbModel model = new ScanDataDbModel();
		model.setScanType(CurrentScanType);
		model.setScanSite(Common.loginUser.getSiteID());
		model.setScanUser(Common.loginUser.getUserID());
		model.setProdType(expYD);
		model.setScanTime(DateUtil.getDateTime(new Date()));
		model.setPriorSiteID(preStation);
		model.setScanHawb(bill);
		model.setScanBatch(scanBatchNew);
		// "无", set when the query gave no result, is stored as an empty reason code.
		model.setReasonCode(gktitle.equals("无") ? "" : gktitle);
		model.setGoodsType(goodsType);
		model.setWORKGRP(Common.loginUser.getGroupID());
		model.setWORKPOS(Common.loginUser.getJobPosition());
		model.setWORKGK("DJGK");

		// Only a successful insert plays the sound, bumps the counter, adds the row and clears the
		// field; on failure the bill stays in the field.
		if (scanDataBLL.insert(model)) {
			// 扫描成功音频
			playScanSound(bill);
			scan_number.setText("" + ++scanCount);
			list_view.addRecord(new CommonBindColumn(bill, preStation));
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onDeleteData() {
		super.onDeleteData();
		// Guards against no selection and against an index left over from rows that have since
		// been removed.
		if (position != -1 && position < list_view.getCount()) {
			CommonBindColumn record = (CommonBindColumn) list_view.getItemAtPosition(position);
			final String bill_number = record.getAtIndex(0);
			CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						if (scanDataBLL.delete(CurrentScanType, bill_number)) {
							if (position != -1) {
								list_view.remove(position);
							}
							// The counter falls only after the database delete succeeds.
							scan_number.setText("" + --scanCount);
							position = -1;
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
	public void onClearUI() {
		etBillNumber.setText("");
		etBillNumber.requestFocus();
	}

	public void initListViewTitle() {
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		// Column order matches CommonBindColumn(bill, preStation) in onSaveScanData, and
		// onDeleteData reads the bill from index 0.
		titles.add(new TitlesListView.Title("运单号码", 100, 1.0F));
		titles.add(new TitlesListView.Title("上一站", 100, 1.0F));
		list_view.setTitles(titles);
	}

	/** 初始化接口 */
	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_UnloadDBGKQuery, this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.isSuccess()) {
			if (event.getEventCode() == YunDaEventCode.Http_UnloadDBGKQuery) {
				dismissCommonProgressDialog();
				// 首先返回所有的接口都会有一个返回参数 --- 业务响应信息
				Object returnParam = event.getReturnParamAtIndex(0);
				BaseResponseModel model = (BaseResponseModel) returnParam;
				// An "ok" status, compared ignoring case, puts the result from index 2 in the
				// title and speaks it; any other status shows "无" and speaks "无格口".
				if (model.getSt().equalsIgnoreCase("ok")) {
					String returnParam1 = (String) event.getReturnParamAtIndex(2);
					Log.d("mywjch", "=========" + returnParam1 + "=====");
					gk_title.setText(returnParam1);
					etBillNumber.requestFocus();
					Tool.textToSpeech(ArrivalInGeKouDetailActivity.this, returnParam1);
				} else {
					gk_title.setText("无");
					Tool.textToSpeech(ArrivalInGeKouDetailActivity.this, "无格口");
				}
				// 调用接口之后保存数据
				onSaveScanData();
			}
		} else {
			// A failed event only clears the field; nothing is saved.
			onClearUI();
		}
		super.onEventRunEnd(event);
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			Toast.makeText(this, "Text-To-Speech engine is initialized", Toast.LENGTH_LONG).show();
		} else if (status == TextToSpeech.ERROR) {
			Log.e("mywjch", "Error occurred while initializing Text-To-Speech engine");
		}

	}

}
