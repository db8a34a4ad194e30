/*
 * Drives a cloud-warehouse acceptance scan screen. A scanned or typed demand bill number is sent
 * as Http_CloudAcceptBill, and the reply sets the expected box total. With the single-box checkbox
 * ticked, each box number is checked against the on-screen list and the local table, and is added
 * to the list only after Http_CloudAcceptBoxNumber returns a 200 reply. The two save buttons set
 * the shared type field and then call temporaryOruploadData: a temporary save writes straight to
 * the local table through insert, while completion first uploads through
 * Http_CloudAcceptUploaddata and calls insert only on a 200 reply. All local rows use scan type
 * "1998".
 */
package com.selderix.yundainside.activity.scan.cloudstore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.selderix.yundainside.adapter.CloudchamberAdapter;
import com.selderix.yundainside.model.CloudchamberResponseModle;
import com.selderix.yundainside.model.db.CloudchamberdbModle;
import com.selderix.yundainside.util.Actions;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/****
 * 
 * 云仓验收
 *
 */
@ContentView(R.layout.activity_cloudstore_accept_scan)
public class CloudstoreAcceptScanActivity extends BaseScanActivity implements View.OnClickListener {
	@ViewInject(R.id.btn_back)
	private Button btnBack;// 返回
	@ViewInject(R.id.btn_checkOk)
	private Button btnCheckOk;// 验收完成
	@ViewInject(R.id.btn_temporary)
	private Button btnTemporary;// 临时保存

	@ViewInject(R.id.et_bill)
	private EditText etBill;// 需求单号
	@ViewInject(R.id.cb_ischoose)
	private CheckBox cbIschoose;// 是否开启单一箱号验收标识
	@ViewInject(R.id.et_boxBill)
	private EditText etBoxBill;// 箱号

	@ViewInject(R.id.tv_scanNumber)
	private TextView tvScanNumber;// 扫描数量
	@ViewInject(R.id.tv_totalNumber)
	private TextView tvTotalNumber;// 合计箱数
	@ViewInject(R.id.lv_list)
	private ListView lvList;// 扫描列表

	/**
	 * Displays adapterData; each change to that list is followed by notifyDataSetChanged so the
	 * ListView stays in step.
	 */
	private CloudchamberAdapter adapter;
	/**
	 * Each row map uses keys "one" (bill number), "two" (box number) and "three" (scan time).
	 * iscloudchamBox, insert and billcodeExit read the same keys, so renaming one breaks duplicate
	 * checks and saving.
	 */
	private List<HashMap<String, String>> adapterData;// 列表数据格式
	/**
	 * Raised by one per accepted box in listViewAdapter and set to the stored row count by
	 * billcodeExit. It is reset to 0 whenever the bill, the mode or the saved data changes.
	 */
	private int scanNum = 0;// 箱号类型验收时，统计扫描总数

	/*
	 * 按钮类型
	 * 1：验收完成按钮被点击
	 * 0：临时保存按钮被点击
	 */
	private int type = 0;

	public static void launch(Context context) {
		Intent intent = new Intent(context, CloudstoreAcceptScanActivity.class);

		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Common.loginUser must already be set when this screen opens, or getUserName throws.
		setTitle(getString(R.string.cloudstore_accept, Common.loginUser.getUserName()));

		onInitEventEndListener();
	}

	private void onInitEventEndListener() {
		// Registers the three HTTP events whose results are handled in onEventRunEnd.
		addAndManageOnEventEndListener(YunDaEventCode.Http_CloudAcceptBill, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_CloudAcceptBoxNumber, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_CloudAcceptUploaddata, this);
	}

	@Override
	public void init() {
		super.init();

		cbIschoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching mode discards the listed boxes and the counter, because rows gathered
				// in one mode are not saved the same way in the other. Ticking the box also
				// reloads any boxes already stored for the current bill through billcodeExit.
				scanNum = 0;
				adapterData.clear();
				adapter.notifyDataSetChanged();
				// 选择了单一箱号验收
				if (isChecked) {
					etBoxBill.setText("");
					tvScanNumber.setText("0");
					etBoxBill.setEnabled(true);
					ListenerTool.focusNoVoice(context, etBoxBill);
					// 设置edittext的背景
					etBoxBill.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
					billcodeExit();
				} else {
					etBoxBill.setText("");
					tvScanNumber.setText("0");
					etBoxBill.setEnabled(false);
					// Removing touch focus as well as disabling keeps the box field out of use
					// while the whole bill is accepted as one record.
					etBoxBill.setFocusableInTouchMode(false);

					// 设置edittext的背景
					etBoxBill.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
					ListenerTool.focusNoVoice(context, etBill);
				}

			}
		});

		// Every method below uses adapterData and adapter without null checks, so init must run
		// before any scan, click or event result is handled.
		adapterData = new ArrayList<HashMap<String, String>>();
		adapter = new CloudchamberAdapter(this, adapterData);
		lvList.setAdapter(adapter);

	}

	@Override
	public void onEventRunEnd(Event event) {
		// The progress dialog is dismissed before the success check, so it also closes when a
		// request fails; failed events go straight to the base handler.
		dismissCommonProgressDialog();

		// 事件请求网络结束后结束进度条
		if (event.isSuccess()) {
			if (event.getEventCode() == YunDaEventCode.Http_CloudAcceptBill) {
				// The reply body is the first return parameter. A null parse result produces the
				// 解析错误 message instead.
				CloudchamberResponseModle json = GsonTool.getJson((String) event.getReturnParamAtIndex(0), CloudchamberResponseModle.class);

				if (json != null) {
					if (json.code == 200) {

						// num becomes the expected total box count. It is later stored with each
						// row and used in the completion dialog.
						tvTotalNumber.setText("" + json.num);
						String billCode = etBill.getText().toString().trim();

						// If rows exist locally for this bill, the checkBox flag of the first row
						// restores the matching mode. Unchecking first makes setChecked(true) fire
						// onCheckedChanged even when the box is already ticked, because a
						// CompoundButton only notifies on a state change; that call then runs
						// billcodeExit.
						if (table.isExist(billCode, "1998")) {
							List<CloudchamberdbModle> list = table.getByBillcode(billCode, "1998");

							if (null != list && list.size() > 0) {
								if (list.get(0).getCheckBox() == 1) {
									if (cbIschoose.isChecked()) {
										cbIschoose.setChecked(false);
									}

									cbIschoose.setChecked(true);

								} else {
									cbIschoose.setChecked(false);
								}
							}
						}
						ListenerTool.focusVoice(context, etBill, true);
					} else {
						AndroidCommonUtil.showMessageVoice(json.msg, context, false);
					}
				} else {
					AndroidCommonUtil.showMessageVoice("解析错误", context, false);

				}

			} else if (event.getEventCode() == YunDaEventCode.Http_CloudAcceptBoxNumber) {

				CloudchamberResponseModle json = GsonTool.getJson((String) event.getReturnParamAtIndex(0), CloudchamberResponseModle.class);

				if (json != null) {
					if (json.code == 200) {

						// Only a 200 reply adds the box to the list and increments scanNum, so a
						// rejected box is never listed.
						listViewAdapter();
						ListenerTool.focusVoice(context, etBoxBill, true);
					} else {
						AndroidCommonUtil.showMessageVoice(json.msg, context, false);
					}
				} else {
					AndroidCommonUtil.showMessageVoice("解析错误", context, false);

				}

			} else if (event.getEventCode() == YunDaEventCode.Http_CloudAcceptUploaddata) {

				CloudchamberResponseModle json = GsonTool.getJson((String) event.getReturnParamAtIndex(0), CloudchamberResponseModle.class);
				if (json != null) {
					if (json.code == 200) {

						// The local write happens only after the server accepts the upload. insert
						// reads type, which the complete button set to 1, so the rows are marked
						// uploaded.
						insert();
					} else {
						AndroidCommonUtil.showMessageVoice(json.msg, context, false);
					}
				} else {
					AndroidCommonUtil.showMessageVoice("解析错误", context, false);

				}

			}
		}
		super.onEventRunEnd(event);
	}

	@OnClick({ R.id.btn_back, R.id.btn_checkOk, R.id.btn_temporary })
	public void onClick(View v) {
		if (v == btnBack) {
			backPressDialog();

		} else if (v == btnCheckOk) {
			// Both save buttons share one path and differ only in type. insert reads type again
			// later, after the upload reply arrives.
			type = 1;
			temporaryOruploadData();

		} else if (v == btnTemporary) {
			type = 0;
			temporaryOruploadData();

		}
	}

	@Override
	public void onScanned(String scanResult) {
		super.onScanned(scanResult);
		// A bill-number match is tried first. A box number is accepted only in single-box mode;
		// otherwise the error sound plays. The box text is written into etBoxBill before
		// iscloudchamBox, because the request reads the field, not the argument.
		if (RegexTool.isCloudchamBill(scanResult)) {
			isBillcode(scanResult);
		} else {
			if (cbIschoose.isChecked()) {
				if (RegexTool.isCloudchamBox(scanResult)) {
					etBoxBill.setText(scanResult);
					iscloudchamBox(scanResult);
				} else {
					errorSoundValid();
				}
			} else {
				errorSoundValid();
			}

		}
	}

	/**
	 * 扫描需求单号
	 * 
	 * @param str
	 */
	public void isBillcode(String str) {
		// A new bill resets the counters and the list, so boxes from an earlier bill cannot be
		// saved under this one.
		etBill.setText(str);
		scanNum = 0;
		etBoxBill.setText("");
		tvScanNumber.setText("0");
		tvTotalNumber.setText("0");
		adapterData.clear();
		adapter.notifyDataSetChanged();

		// When the local table reports this bill as fully uploaded, the request waits for
		// confirmation. Declining clears the bill field, so later box scans fail the bill check.
		if (table.isBillAllupload(str, "1998")) {
			showCommonDialog("此单号已全部验收,是否继续", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						pushEventWithProgess(YunDaEventCode.Http_CloudAcceptBill, R.string.loading, etBill.getText().toString().trim());
					} else {
						etBill.setText("");
					}
				}
			});
		} else {
			pushEventWithProgess(YunDaEventCode.Http_CloudAcceptBill, R.string.loading, etBill.getText().toString().trim());

		}

	}

	/**
	 * 扫描箱号
	 * 
	 * @param boxbill
	 */
	public void iscloudchamBox(String boxbill) {
		// Duplicate detection first searches the listed rows by key "two", and only if nothing is
		// found asks the local table for this bill and box; a hit in either place blocks the
		// request. Example: scanning the same box twice before saving matches the list on the
		// second scan and shows 箱号已扫描 without a server call.
		boolean isExit = false;
		boolean isLocalExit = false;

		for (HashMap<String, String> hashMap : adapterData) {

			if (boxbill.equals(hashMap.get("two"))) {
				isExit = true;
				break;
			}

		}
		if (!isExit) {
			isLocalExit = table.isboxcodeExist(etBill.getText().toString().trim(), boxbill, "1998");
		}

		// An empty or invalid bill clears the box field and stops here, before any duplicate
		// result is used.
		if (!RegexTool.isCloudchamBill(etBill.getText().toString().trim())) {
			etBoxBill.setText("");
			AndroidCommonUtil.showMessageVoice("请先扫描需求单号或需求单号不正确", context, false);
		} else if (!RegexTool.isCloudchamBox(boxbill)) {
			etBoxBill.setText("");
			AndroidCommonUtil.showMessageVoice("箱号不正确", context, false);
		} else {
			if (!isExit && !isLocalExit) {
				// Sends the bill and the box field text. Both callers put the same value in the
				// field as in boxbill.
				pushEventWithProgess(YunDaEventCode.Http_CloudAcceptBoxNumber, R.string.loading, etBill.getText().toString().trim(), etBoxBill.getText()
						.toString().trim());
			} else {
				AndroidCommonUtil.showMessageVoice("箱号已扫描", context, false);
			}
		}
	}

	/**
	 * 当按下临时保存或验收完成按钮时
	 */
	public void temporaryOruploadData() {
		// billNumber is the displayed total, which is non-zero only after a successful bill reply.
		// Saving is refused while it is empty or "0".
		String billcode = etBill.getText().toString().trim();
		String boxCode = etBoxBill.getText().toString().trim();
		String billNumber = tvTotalNumber.getText().toString().trim();

		if (!RegexTool.isCloudchamBill(billcode)) {
			AndroidCommonUtil.showMessageVoice("请扫描需求单号或需求单号不正确", context, false);
		} else if (cbIschoose.isChecked()) {

			// Single-box mode also needs a valid value in the box field and at least one listed
			// box. With type 0 it then saves locally at once, without any upload.
			if (!RegexTool.isCloudchamBox(boxCode)) {
				AndroidCommonUtil.showMessageVoice("请扫描箱号或箱号不正确", context, false);
			} else if (TextUtils.isEmpty(billNumber) || billNumber.equals("0")) {
				AndroidCommonUtil.showMessageVoice("单号总箱数不能为0", context, false);
			} else if (adapterData.size() == 0) {
				AndroidCommonUtil.showMessageVoice("请扫描箱号", context, false);

			} else {
				if (type == 0) {
					insert();
				} else if (type == 1) {
					// If the displayed total is not a number, total stays 0. The dialog shows the
					// total, scanned and remaining counts; for example, a total of 10 with 7
					// scanned gives v = 3.
					int total = 0;
					try {
						total = Integer.parseInt(tvTotalNumber.getText().toString().trim());
					} catch (Exception e) {
					}

					int v = total - scanNum;

					if (cbIschoose.isChecked()) {

						showCommonDialog(getString(R.string.cloudchamber_dialogMessage, total, scanNum, v), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {

									// The adapterData list itself is passed with the request. The
									// mode flag and the bill are read when the user confirms, not
									// when the dialog opens.
									pushEventWithProgess(YunDaEventCode.Http_CloudAcceptUploaddata, R.string.update, adapterData, cbIschoose.isChecked(),
											etBill.getText().toString().trim());
								}
							}
						});
					} else {
						showCommonDialog("是否确认全部验收?", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {

									pushEventWithProgess(YunDaEventCode.Http_CloudAcceptUploaddata, R.string.update, adapterData, cbIschoose.isChecked(),
											etBill.getText().toString().trim());
								}

							}
						});

					}

				}

			}

		} else {
			// Without single-box mode, no boxes are needed: the bill is saved as one record whose
			// scanned count equals the total.
			if (TextUtils.isEmpty(billNumber) || billNumber.equals("0")) {
				AndroidCommonUtil.showMessageVoice("单号总箱数不能为0", context, false);
			} else {
				if (type == 0) {
					insert();
				} else if (type == 1) {
					int total = 0;

					try {
						total = Integer.parseInt(tvTotalNumber.getText().toString().trim());
					} catch (Exception e) {
					}

					int v = total - scanNum;

					if (cbIschoose.isChecked()) {

						showCommonDialog(getString(R.string.cloudchamber_dialogMessage, total, scanNum, v), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {

									pushEventWithProgess(YunDaEventCode.Http_CloudAcceptUploaddata, R.string.update, adapterData, cbIschoose.isChecked(),
											etBill.getText().toString().trim());
								}
							}
						});
					} else {
						showCommonDialog("是否确认全部验收?", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {

									pushEventWithProgess(YunDaEventCode.Http_CloudAcceptUploaddata, R.string.update, adapterData, cbIschoose.isChecked(),
											etBill.getText().toString().trim());
								}

							}
						});

					}
				}

			}
		}

	}

	/**
	 * 删除后再插入或反复插入
	 */
	public void insert() {
		// Single-box mode first deletes the stored rows for the bill of the first listed row. It
		// then writes one row per listed box, with checkBox 1 and scanNumber "1". A box still
		// stored as not uploaded is updated in place; any other box is inserted.
		boolean isSuccess = false;
		CloudchamberdbModle model;
		if (cbIschoose.isChecked()) {
			if (adapterData.size() > 0 && table.isExist1(adapterData.get(0).get("one"), "1998")) {
				table.deleteByBillcodeAndcheck(adapterData.get(0).get("one"), "1998");
			}

			// isSuccess is overwritten on each pass, so the outcome reported below is that of the
			// last listed box.
			for (HashMap<String, String> hashMap : adapterData) {
				model = new CloudchamberdbModle();
				model.setScanType("1998");
				model.setBillCode(hashMap.get("one"));
				model.setBoxCode(hashMap.get("two"));
				model.setScanTime(hashMap.get("three"));
				model.setCheckBox(1);
				model.setTotalNumber(tvTotalNumber.getText().toString().trim());// 总箱数
				model.setScanNumber("1");// 扫描箱数1
				model.setTempera("1");

				// With type 1 the row is marked uploaded with the current time. Temporary saves do
				// not set these fields here.
				if (type == 1) {
					model.setUpload("1");
					model.setUploadTime(DateUtil.getDateTime(new Date()));

				}

				if (table.isboxcodeNotUploadExist(hashMap.get("one"), hashMap.get("two"), "1998")) {// 未上传的箱号存在
					isSuccess = table.updateData(model);
				} else {
					isSuccess = table.insert(model);
				}
			}

		} else {
			// Bill mode replaces every stored row for the bill with one row: checkBox 0, the box
			// field text, and both the total and the scanned count set to the displayed total.
			deleteBillcode();
			model = new CloudchamberdbModle();
			model.setScanType("1998");
			model.setBillCode(etBill.getText().toString().trim());
			model.setBoxCode(etBoxBill.getText().toString().trim());
			model.setCheckBox(0);
			model.setTempera("1");// 非箱号验收，无箱号验收

			model.setTotalNumber(tvTotalNumber.getText().toString().trim());// 总箱数
			model.setScanNumber(tvTotalNumber.getText().toString().trim());// 扫描箱数=总箱数
			model.setScanTime(DateUtil.getDateTime(new Date()));// 扫描时间

			if (type == 1) {
				model.setUpload("1");
				model.setUploadTime(DateUtil.getDateTime(new Date()));
			}

			isSuccess = table.insert(model);
		}

		// On success the screen is reset. Unchecking a ticked box also fires onCheckedChanged,
		// which clears the list again and moves focus to the bill field.
		if (isSuccess) {
			adapterData.clear();
			adapter.notifyDataSetChanged();
			scanNum = 0;
			cbIschoose.setChecked(false);
			etBill.setText("");
			etBoxBill.setText("");
			tvScanNumber.setText("");
			tvTotalNumber.setText("");

			if (type == 1) {
				AndroidCommonUtil.showMessageVoice("验收完成", context, true);

			} else {
				AndroidCommonUtil.showMessageVoice("数据暂存成功", context, true);
			}
		} else {
			// With type 1, this branch means the server already accepted the upload but the local
			// write failed. The screen keeps its data.
			if (type == 1) {
				AndroidCommonUtil.showMessageVoice("数据上传成功，保存失败", context, false);
			} else {
				AndroidCommonUtil.showMessageVoice("数据暂存失败", context, false);

			}
		}

		// Sent whether or not the local write succeeded.
		Intent intent = new Intent();
		intent.setAction(Actions.CLOUDCHAMBER_BASIC_ACTION);
		sendBroadcast(intent);

	}

	/**
	 * 删除标识为单号时的箱号
	 */
	public void deleteBillcode() {
		// Removes every stored row of scan type "1998" for the bill in the field. The bill-mode
		// branch of insert calls it so that only the new single row remains.
		if (table.isExist(etBill.getText().toString().trim(), "1998")) {
			table.deleteByBillcode(etBill.getText().toString().trim(), "1998");
		}
	}

	/**
	 * 单号存在添加数据
	 */
	public void billcodeExit() {
		// Runs when single-box mode is switched on. If the bill has stored rows and the first was
		// saved in box mode, each stored row becomes a list row, scanNum becomes the row count and
		// the box field shows the first row's box. Rows saved in bill mode are not loaded.
		adapterData.clear();
		String billcode = etBill.getText().toString().trim();
		if (table.isExist(billcode, "1998")) {
			List<CloudchamberdbModle> list = table.getByBillcode(billcode, "1998");
			CloudchamberdbModle model = list.get(0);

			if (model.getCheckBox() == 1) {

				scanNum = list.size();
				etBoxBill.setText(model.getBoxCode());
				tvScanNumber.setText("" + scanNum);

				for (CloudchamberdbModle model2 : list) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("one", model2.getBillCode());
					map.put("two", model2.getBoxCode());
					map.put("three", model2.getScanTime());
					adapterData.add(map);
				}

			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void listViewAdapter() {
		// Called only after the server accepts a box. It appends the current bill and box field
		// values with the current time; the pre-increment makes the display show the new count, so
		// 2 becomes 3.
		HashMap<String, String> map;
		String billCode = etBill.getText().toString().trim();
		String boxCode = etBoxBill.getText().toString().trim();
		String scanTime = DateUtil.getDateTime(new Date());
		map = new HashMap<String, String>();
		map.put("one", billCode);// 需求单号
		map.put("two", boxCode);// 箱号
		map.put("three", scanTime);// 扫描时间
		adapterData.add(map);
		tvScanNumber.setText("" + (++scanNum));
		adapter.notifyDataSetChanged();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Enter in the bill field runs the same path as a scanned bill. Returning false on the
		// matching key-up skips super, so the release never reaches the views.
		if (etBill.isFocused()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (RegexTool.isCloudchamBill(etBill.getText().toString().trim())) {

					isBillcode(etBill.getText().toString().trim());
				} else {
					AndroidCommonUtil.showMessageVoice("需求单号不正确", context, false);
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				return false;
			}
		}

		if (etBoxBill.isFocused()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				// iscloudchamBox checks the bill, the box format and duplicates itself, so no
				// format check is needed before the call.
				iscloudchamBox(etBoxBill.getText().toString().trim());
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				return false;
			}
		}

		return super.dispatchKeyEvent(event);
	}

}
