/*
 * Drives a screen that validates scanned or typed waybill numbers, asks the server whether each
 * may be printed, stores accepted ones locally and prints a label for each on a Bluetooth printer.
 * At start it reads the saved printer settings, switches Bluetooth on if needed and opens the
 * printer port on a worker thread. The result comes back through a handler, which then starts the
 * wireless ring scanner. A bill goes from onScanned or the Add button through checkAll and
 * checkPrint into a pushed event, whose result in onEventRunEnd saves the record and passes the
 * response to sendCommend.
 */
package com.selderix.yundainside.activity.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.command.CpclCommand;
import com.smart.io.BluetoothPort;
import com.smart.io.PortManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.activity.setting.BluetoothPrintRmActivity;
import com.selderix.yundainside.bll.BluetoothRingBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.PrintRmResponse;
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

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * @ClassName: RmPrintScanActivity
 * @Description:日配打印
 */
@ContentView(R.layout.activity_rm_print_scan)
public class RmPrintScanActivity extends BaseScanActivity implements
		View.OnClickListener {
	@ViewInject(R.id.tvCount)
	private TextView tvCount;// 已扫描个数
	@ViewInject(R.id.tvMac)
	private TextView tvMac;
	@ViewInject(R.id.etBillNum)
	private EditText etBillNum;// 单号
	@ViewInject(R.id.btnDelete)
	private Button btnDelete;// 删除按钮
	@ViewInject(R.id.btnAdd)
	private Button btnAdd;// 保存
	@ViewInject(R.id.btnBack)
	private Button btnBack;// 返回

	@ViewInject(R.id.tlv)
	private TitlesListView tlv;

	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);// 扫描数据BLL
	private ScanDataDbModel data = new ScanDataDbModel();
	/**
	 * Counts records saved during this screen's lifetime: raised on each successful insert and
	 * lowered on each successful delete, then shown in tvCount.
	 */
	private int scanCount = 0;// 已扫描个数专用
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Runs on the main thread and receives the printer result from connectPrint's worker thread:
	 * what 1 means the port opened, what 2 means it did not. The ring scanner is only started
	 * after a successful printer connection.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissCommonProgressDialog();
			switch (msg.what) {
			case 1:
				AndroidCommonUtil
						.showMessage("连接打印机成功", context);
				//打印机连接后连接无线扫描仪
				connectionRing();

				break;
			case 2:
				AndroidCommonUtil
						.showMessage("连接打印机失败", context);
				break;
			}

		}
	};
	/**
	 * Assigned by the connect thread before the port is opened, so a non-null value does not mean
	 * connected; onEventRunEnd checks isConnect before printing.
	 */
	public PortManager mPort;
	/**
	 * 蓝牙广播
	 * */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 蓝牙打开后连接打印机
			if (BluetoothAdapter.ACTION_STATE_CHANGED
					.equals(intent.getAction())) {
				// Integer.MIN_VALUE is the fallback when the extra is absent, so such an intent
				// never equals STATE_ON.
				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				if (BluetoothAdapter.STATE_ON == state) {
					connectPrint();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_rmPrint,
				Common.loginUser.getUserName()));
		// Must be set before any save, delete or isScanned call, because all of them key their
		// data on CurrentScanType.
		CurrentScanType = ScanType.PrintRm;
		onInitTitlesListView();
		onInitEventEndListener();
		initValue();
	}

	@Override
	protected void onDestroy() {
		// Each step runs inside one try block. The empty catch also absorbs the exception
		// unregisterReceiver throws when onInitBluetooth returned early without registering the
		// receiver. Setting handler1 to null makes a still-running connect thread drop its result.
		super.onDestroy();
		try {
			bluetoothAdapter.disable();
			if (mPort != null) {
				mPort.closePort();
			}
			unregisterReceiver(receiver);
			handler1 = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化列表的列头
	 */
	private void onInitTitlesListView() {
		// The two columns line up with the two values that onSaveScanData passes to
		// CommonBindColumn: the bill number and the save time.
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		titles.add(new TitlesListView.Title(getString(R.string.Danhao), 0, 2.0f));
		titles.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title3),
				0, 1.0f));

		tlv.setTitles(titles);
	}

	/**
	 * 初始化事件监听
	 */
	private void onInitEventEndListener() {
		// Subscribes to the event that checkPrint pushes, so its server result arrives in
		// onEventRunEnd.
		addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
	}

	/**
	 * 初始化界面相关数据及变量
	 */
	public void initValue() {
		etBillNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to the bill field clears scanBatchNew and expYD, so values set for an
				// earlier bill do not carry into a record saved after the text changes.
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
		// 初始化蓝牙适配器
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 初始化蓝牙
		onInitBluetooth();
	}

	/**
	 * 初始化蓝牙
	 */
	private void onInitBluetooth() {

		String flag = Tool.readFromSharedPreferences(
				"Key_BluetoothRmIsOpen", "0");
		String mac = Tool.readFromSharedPreferences(
				"Key_BluetoothRmBluetooth", "");
		// 判断是否开启蓝牙打印机
		if ("1".equals(flag)) {
			// With an empty MAC the method returns before the receiver is registered and before
			// any connection attempt.
			if (mac.isEmpty()) {
				AndroidCommonUtil.showMessageVoice("请先配对打印机！", context, false);
				return;
			}
			tvMac.setText(mac);
			// The receiver is registered before enable() is called, so the STATE_ON broadcast is
			// not missed.
			showCommProgressMissDialog("打印机连接中...");
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(receiver, filter);
			// 连接打印机
			if (bluetoothAdapter.isEnabled()) {
				connectPrint();
			} else {
				bluetoothAdapter.enable();
			}
		} else {
			// When the printer option is off, a dialog is shown: confirming opens the printer
			// settings screen and closes this one, and cancelling only dismisses the dialog.
			CommonDialog.getDefault(context,
					R.string.Tips_BlueToothPrint_Is_Close,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {// 确定
								BluetoothPrintRmActivity.launch(context);
								finish();
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {// 取消
								CommonDialog.dialog.dismiss();
							}

						}
					});
		}
	}

	/**
	 * 连接打印机
	 */
	public void connectPrint() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Reads the MAC from preferences again rather than from tvMac. Opening the port
				// blocks, so the work runs off the main thread.
				String mac = Tool.readFromSharedPreferences(
						"Key_BluetoothRmBluetooth", "");
				mPort = new BluetoothPort(mac);
				mPort.openPort();
				// Copied to a local first so that a concurrent onDestroy cannot turn the field
				// null between the check and the send.
				Handler handler = handler1;
				if (handler == null) {
					return;
				}
				if (mPort.isConnect()) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * 连接无线扫描仪
	 */
	public void connectionRing() {
		String flag = Tool.readFromSharedPreferences(
				"Key_BluetoothRingIsOpen", "0");
		String mac = Tool.readFromSharedPreferences(
				"Key_BluetoothRingMac", "");
		// 判断无线扫描仪是否开启
		if ("1".equals(flag)) {
			if (TextUtils.isEmpty(mac)) {
				AndroidCommonUtil.showMessageVoice("请先配对无线扫描仪！",
						context, false);
				return;
			}
			// Created lazily, so repeated printer connections reuse one BluetoothRingBll.
			if (ringBll == null) {
				ringBll = new BluetoothRingBll(this);
			}
			showCommProgressDialog("无线扫描仪连接中...");
			ringBll.open();

		}
	}

	/**
	 * @Title: sendCommend
	 * @Description: 推送指令
	 * @param data
	 * @return void
	 */
	public void sendCommend(final PrintRmResponse.ResponseData data) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Builds one CPCL label as text and writes it on a worker thread, because the port
				// write blocks. Fixed header commands come first and PRINT comes last. Each value
				// from the response is appended into its own TEXT, BOX or barcode command.
				StringBuffer s = new StringBuffer();
				String commandStr = "";
				s.append("! 0 200 200 635 1\nPAGE-WIDTH 532\nREFERENCE 0,8\nLEFT\n"
						+ "LINE 0 270 430 270 1\nLINE 0 330 525 330 1\nLINE 0 390 525 390 1\nLINE 0 510 430 510 1\nLINE 0 597 525 597 1\nSETBOLD 0\n");
			
				// 第一段 条码 运单号 时间
				// 条码
				s.append("B 128 2 2 80 50 130 "+ data.getMailno() +"\n");
				// 运单号
				s.append("TEXT 55 3 120 208 "+ data.getMailno() +"\n");
				// 打印时间
				if (TextUtils.isEmpty(data.getReprint_time())) {
					// An empty reprint time selects the original print time; any other value is
					// printed under the reprint label instead.
					commandStr = "TEXT 24 25 10 240 打印时间: " + data.getPrint_time()
							+ "\n";
					s.append(commandStr);
				} else {
					commandStr = "TEXT 24 25 10 240 补打时间: " + data.getReprint_time()
							+ "\n";
					s.append(commandStr);
				}
				
				// 段码
				s.append("SETMAG 2 2\nTEXT 4 0 457 245 "+ data.getTsl() +"\n");
				// 集
				s.append("SETMAG 1 1\nBOX 10 275 60 325 2"
						+ "\nTEXT 24 3 10 275 集\n");
				// 始发营业部
				commandStr = "TEXT 24 3 80 275 " + data.getSimple_name()
						+ "\n";
				s.append(commandStr);
				// 目的地
				s.append("TEXT 24 3 10 335 "+ data.getOtt_code() +"\n");
				// 收货网点
				s.append("TEXT 24 25 20 400 收\nINVERSE-LINE 15 395 50 395 35\n");
				String end_nm = data.getEnd_nm();
				// Names longer than 10 characters wrap onto a second TEXT line placed lower. For
				// example, a 13-character name prints characters 0–9 on the first line and 10–12
				// on the second. Text past the second line is not split again.
				if(!TextUtils.isEmpty(end_nm) && end_nm.length() > 10){
					commandStr = "TEXT 24 25 80 400 " + end_nm.substring(0, 10)
					+ "\n";
					s.append(commandStr);
					commandStr = "TEXT 24 25 80 425 " + end_nm.substring(10)
							+ "\n";
					s.append(commandStr);	
				}else{
					commandStr = "TEXT 24 25 80 400 " + end_nm
							+ "\n";
					s.append(commandStr);
				}
				
				// 收货网点电话
				commandStr = "TEXT 24 25 340 400 " + data.getEnd_tel() + "\n";
				s.append(commandStr);

				// 改送/退至方框
				String flag = data.getFlag();
				// Only the flag value "改" selects the first box wording. Any other value,
				// including an empty one, gets the second wording.
				if (!TextUtils.isEmpty(flag) && flag.equals("改")) {
					s.append("BOX 15 446 60 486 2\nSETBOLD 1\n"
							+ "TEXT 55 0 20 450 改送\n"
							+ "TEXT 55 0 20 467 地址\nSETBOLD 0\n");
				}else{
					s.append("BOX 15 446 60 486 2\nSETBOLD 1\n"
							+ "TEXT 55 0 20 450 退至\n"
							+ "TEXT 55 0 20 467 地址\nSETBOLD 0\n");
				}
				// 目的网点
				String dest_branch = data.getDest_branch();
				// Same wrapping as the receiving outlet, but the split is at 14 characters.
				if(!TextUtils.isEmpty(dest_branch) && dest_branch.length() > 14){
					commandStr = "TEXT 24 25 80 450 " + dest_branch.substring(0, 14)
					+ "\n";
					s.append(commandStr);
					commandStr = "TEXT 24 25 80 480 " + dest_branch.substring(14)
							+ "\n";
					s.append(commandStr);
				}else{
					commandStr = "TEXT 24 25 80 450 " + data.getDest_branch()
							+ "\n";
					s.append(commandStr);
				}
				
				// 标识方框
				s.append("BOX 462 430 520 495 1\nSETMAG 2 2\nSETBOLD 1\nTEXT 55 3 457 430 "
						+ data.getFlag() + "\n");
				s.append("SETMAG 1 1\nSETBOLD 0\n");
				// 客户地址
				String dest_address = data.getDest_address();
				// Without a parent customer, the address may wrap at 20 characters and the
				// customer name goes below it. With a parent customer, the address stays on one
				// line and the name and parent customer take the two lower lines.
				if(TextUtils.isEmpty(data.getParent_customer())){
					if(!TextUtils.isEmpty(dest_address) && dest_address.length() > 20){
						commandStr = "TEXT 24 25 5 515 " + dest_address.substring(0, 20)
						+ "\n";
						s.append(commandStr);
						commandStr = "TEXT 24 25 5 545 " + dest_address.substring(20)
								+ "\n";
						s.append(commandStr);
					}else{
						commandStr = "TEXT 24 25 5 515 " + dest_address
								+ "\n";
						s.append(commandStr);	
					}
					// 客户名称
					commandStr = "TEXT 24 25 5 570 "
							+ data.getCustomer_name() + "\n";
					s.append(commandStr);
				}else{
					commandStr = "TEXT 24 25 5 515 " + dest_address
							+ "\n";
					s.append(commandStr);
					// 客户名称
					commandStr = "TEXT 24 25 5 545 "
							+ data.getCustomer_name() + "\n";
					s.append(commandStr);
					// 集团
					commandStr = "TEXT 24 25 5 575 "
							+ data.getParent_customer() + "\n";
					s.append(commandStr);	
				}
				
				

				// 操作站点
				s.append("TEXT 0 2 5 600 操作站点: "
						+ data.getOperation_code() + "\n");
				//页尾指令
				s.append("SETMAG 1 2\nPRINT\n");
				CpclCommand commandCPCL = new CpclCommand();
				commandCPCL.addStrToCommand(s.toString());
				Vector<Byte> datas = commandCPCL.getCommand();
				// A failed write is only logged. The scan record has already been saved by
				// onEventRunEnd, so it stays stored even if no label prints.
				try {
					mPort.writeDataImmediately(datas);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 事件的回调方法
	 * */
	@Override
	public void onEventRunEnd(Event event) {
		dismissCommonProgressDialog();

		// 判断事件是否成功
		if (event.isSuccess()) {

			int eventCode = event.getEventCode();

			if (eventCode == YunDaEventCode.Http_CheckParam) {
				// Type 8 matches the ParamModle built in checkPrint, so only this screen's print
				// check is handled here.
				int paramType = (Integer) event.getReturnParamAtIndex(1);
				if (paramType == 8) {
					PrintRmResponse model = (PrintRmResponse) event
							.getReturnParamAtIndex(0);
					// On success the record is saved first, then printing is attempted only if the
					// port exists and reports connected; otherwise a failure toast is shown and
					// the record still stays saved.
					if (model != null && model.getCode().equals("0") && model.getData() != null) {
						onSaveScanData();
						if (mPort == null || !mPort.isConnect()) {
							AndroidCommonUtil
									.showMessage("打印机连接失败",
											context);
						} else {
							sendCommend(model.getData());
						}
					} else {
						// On rejection the input is cleared. A null model shows a timeout message,
						// otherwise the server's msg is shown.
						etBillNum.setText("");
						AndroidCommonUtil.showMessageVoice(
								model == null ? "请求超时" : (""+model.getMsg()),
								context, false);
					}

				}
			}
		}
		super.onEventRunEnd(event);
	}

	@Override
	@OnClick( { R.id.btnAdd, R.id.btnDelete, R.id.btnBack })
	public void onClick(View v) {
		if (v == btnAdd) {
			add();
		} else if (v == btnDelete) {
			onDeleteData();
		} else if (v == btnBack) {
			backPressDialog();
		}
	}

	@Override
	public void onScanned(String hawb) {
		// An invalid code only plays the error sound. A valid one fills the bill field through
		// initExpYDandBatch and then follows the same path as pressing Add.
		if (RegexTool.IsValidWaybill(hawb)) {
			initExpYDandBatch(etBillNum, hawb);
			add();
		} else {
			errorSoundValid();
		}
	}

	/**
	 * 运单号录入，校验通过后请求打印
	 */
	public void add() {
		// The server check is only requested when every local check passes.
		if (checkAll()) {
			checkPrint();
		}
	}

	/**
	 * @Description: 校验是否可以打印
	 */
	private void checkPrint() {
		String billNum = etBillNum.getText().toString().trim();
		ParamModle model = new ParamModle(billNum, "", "", 8);
		pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, model);
	}

	@Override
	public void onSaveScanData() {
		// The list is capped by the autoUploadNumber preference, which defaults to 30. When the
		// list is already at the cap, its last row is removed before the new one is added. For
		// example, with 30 rows and cap 30, row 29 goes and the count stays 30. A non-numeric
		// preference makes parseInt throw.
		int maxNumberOfItems = Integer.parseInt(Tool
				.readFromSharedPreferences("autoUploadNumber", "30"));
		if (tlv.getCount() >= maxNumberOfItems) {
			tlv.remove(tlv.getCount() - 1);
		}
		String billNum = etBillNum.getText().toString().trim();
		// The same model object is reused for every save, and every field is set again before each
		// insert.
		if (data == null) {
			data = new ScanDataDbModel();
		}
		data.setScanType(CurrentScanType);
		data.setScanSite(Common.loginUser.getSiteID());
		data.setScanUser(Common.loginUser.getUserID());
		data.setScanTime(DateUtil.getDateTime(new Date()));
		data.setProdType(expYD);
		data.setScanHawb(billNum);
		data.setScanBatch(scanBatchNew);
		data.setWORKGRP(Common.loginUser.getGroupID());
		data.setMessageType(Msg_Type);
		data.setUploadStatus(1);

		// The counter, list and sound change only when the insert succeeds; on failure the input
		// is kept for another try.
		if (scanDataBLL.insert(data)) {
			// 已扫描个数加一
			playScanSoundAndVibrage(billNum);
			tvCount.setText("" + (++scanCount));
			tlv.addRecord(new CommonBindColumn(billNum, DateUtil
					.getDateTime(new Date())));
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context,
					R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		etBillNum.setText("");
		etBillNum.requestFocus();
	}

	@Override
	public void onDeleteData() {
		int position = tlv.getChoicePostion();
		// -1 means no row is selected. An index past the end is rejected as well.
		if (position == -1 || position >= tlv.getCount()) {
			AndroidCommonUtil.showMessage(
					R.string.please_choice_deleted_bill, context);
			return;
		}
		// Declared final so the dialog listener can use it; column 0 holds the bill number that
		// the database delete is keyed on.
		final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position))
				.getAtIndex(0);
		CommonDialog.getDefault(context, R.string.is_delete_this_item,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							boolean isDeleted = scanDataBLL.delete(
									CurrentScanType, hawb);
							// 判断是否删除成功
							if (isDeleted) {
								// 本地删除成功后，若选中的项的位置不等于-1，则从列表中删除
								if (position != -1) {
									tlv.remove(position);
								}
								tvCount.setText(String.valueOf(--scanCount));
							} else {
								AndroidCommonUtil.showMessage(
										R.string.database_deleted_failed,
										context);
							}
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							dialog.dismiss();
						}

					}
				});
	}

	/**
	 * @Description: 单号已扫描时提示是否删除
	 */
	private void onCheckBillIsScanned(final String hawb) {
		successSound();
		CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// The counter is lowered only when a matching row was actually removed
							// from the list, where -1 means none was found, so the count stays in
							// step with the visible rows.
							if (scanDataBLL.delete(CurrentScanType, hawb)) {
								// 更新列表及数量
								if (tlv.remove(hawb, 0) != -1) {
									tvCount.setText("" + (--scanCount));
								}
								AndroidCommonUtil.showMessage("删除成功",
										context);
							} else {
								AndroidCommonUtil.showMessage("删除失败",
										context);
							}
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							// Choosing cancel keeps the stored record and only resets the input
							// for the next bill.
							etBillNum.setText("");
							etBillNum.requestFocus();
						}
					}
				});
	}

	/**
	 * @return boolean
	 * @Title: checkAll
	 * @Description: 校验数据
	 */
	private boolean checkAll() {
		String billNum = etBillNum.getText().toString().trim();

		// 判断网点是否为空
		if (isGroupidNull()) {
			ListenerTool.focusVoice(this, etBillNum, false);
			return false;
		}

		// 校验运单号
		if (!onCheckBillNumNew(billNum)) {
			etBillNum.setText("");
			return false;
		}

		// 判断该单号是否已经扫描
		if (scanDataBLL.isScanned(CurrentScanType, billNum)) {
			onCheckBillIsScanned(billNum);
			return false;
		}

		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
			// Enter is handled on key-down only, so one press triggers Add once. It clicks Add
			// only while the bill field has focus, hides the keyboard either way, and is still
			// passed on to the superclass.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (etBillNum.isFocused()) {
					btnAdd.performClick();
				}
				InputMethodManagerTool.getInstance(this).hideInputMethod(
						etBillNum);
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * @param context
	 * @Title: launch
	 * @Description: 启动该Activity
	 */
	public static void launch(Context context) {
		// Starts this screen from any context using an explicit intent that carries no extras.
		Intent intent = new Intent(context, RmPrintScanActivity.class);
		context.startActivity(intent);
	}
}
