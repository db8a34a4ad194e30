/*
 * Looks up a waybill number, typed or scanned, with the Http_DBGKQuery event, then shows, speaks
 * and vibrates on the text that comes back. The Query button, the Enter key and onScanned all go
 * through onValidtionScannedBarcode. That check tests the waybill pattern, fills etNum through
 * initExpYDandBatch and refuses a number already recorded under CurrentScanType. A valid number
 * with a network connection is then pushed, and onEventRunEnd, registered in onCreate, writes the
 * reply into tvResult. Speech is started in onCreate and stopped in onDestroy.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.TTSUtils;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_dbgkquery)
public class DBGKQueryActivity extends BaseScanActivity implements
		View.OnClickListener {
	@ViewInject(R.id.btnQuery)
	private Button btnQuery;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.etNum)
	private EditText etNum;
	@ViewInject(R.id.tvResult)
	private TextView tvResult;

	// 扫码数据列表
	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title resource is formatted with the logged-in user's name, so Common.loginUser must
		// be set before this screen opens.
		setTitle(getString(R.string.DBGK, Common.loginUser.getUserName()));
		// Registers this activity as the end listener for Http_DBGKQuery, the only event code
		// onEventRunEnd acts on.
		onInitEventEndListener();

		// 语音初始化
		TTSUtils.getInstance().initTts();
	}

	@Override
	protected void onDestroy() {
		TTSUtils.getInstance().stopTTS();
		super.onDestroy();
	}

	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_DBGKQuery, this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter on key-down is always consumed. With etNum focused it runs the query as a Query
		// tap, and otherwise it does nothing; other keys and actions take the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (etNum.isFocused())
				btnQuery.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	@OnClick({ R.id.btnQuery, R.id.btnBack })
	public void onClick(View view) {
		if (view == btnQuery) {
			String string = etNum.getText().toString().trim();
			if (onValidtionScannedBarcode(string)) {
				// 检查网络
				if (DeviceHelper.isNetworkConnected()) {
					// The field is read again rather than reusing string, since validation
					// rewrites etNum through initExpYDandBatch.
					pushEventWithProgess(YunDaEventCode.Http_DBGKQuery,
							R.string.loading,
							etNum.getText().toString().trim());
					successSound();
				}
			}
		} else if (view == btnBack) {
			this.finish();
		}

	}

	@Override
	public boolean onValidtionScannedBarcode(String barcode) {
		// The base result is ignored; only the checks below decide the return value.
		super.onValidtionScannedBarcode(barcode);

		if (RegexTool.IsValidWaybill(barcode)) {
			etNum.requestFocus();

			// Fills etNum from the barcode; the checks below read the field, not the argument.
			this.initExpYDandBatch(etNum, barcode);

			String string = etNum.getText().toString().trim();
			// A number already scanned under CurrentScanType is cleared and refused.
			if (scanDataBLL.isScanned(CurrentScanType, string)) {
				etNum.requestFocus();
				etNum.setText("");
				AndroidCommonUtil
						.showMessageVoice(R.string.hawb_scanned, context, false);
				return false;
			}

			// 判断运单号是否为空
			if (string.length() <= 0) {
				AndroidCommonUtil.showMessage(R.string.bill_is_null, context);
				ListenerTool.focusVoice(context, etNum, false);
				return false;
			}

			return true;
		} else {
			AndroidCommonUtil.showMessage(R.string.DBGK_Toast_NumError, context);
			errorSoundValid();
		}

		return false;
	}

	@Override
	public void onScanned(String barcode) {
		if (onValidtionScannedBarcode(barcode)) {
			// 检查网络
			if (DeviceHelper.isNetworkConnected()) {
				pushEventWithProgess(YunDaEventCode.Http_DBGKQuery,
						R.string.loading,
						etNum.getText().toString().trim());
				successSound();
			} else {
				AndroidCommonUtil.showMessage("无网络连接！", context);
				errorSoundValid();
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Other event codes and failed events skip straight to super, which receives every event.
		if (event.isSuccess()
				&& event.getEventCode() == YunDaEventCode.Http_DBGKQuery) {
			dismissCommonProgressDialog();
			// Index 0 is the status model and index 2 the record text. Status ok with text shows,
			// vibrates and speaks it; status ok with null or empty text, or any other status,
			// shows and speaks the no-record message.
			BaseResponseModel result = (BaseResponseModel) event
					.getReturnParamAtIndex(0);
			if ("ok".equals(result.getSt())) {
				String string = (String) event.getReturnParamAtIndex(2);
				if (TextUtils.isEmpty(string)) {
					tvResult.setText("无");
					Tool.textToSpeech(this, "无录单信息");
				} else {
					// 录单信息 + 震动 + 语音
					tvResult.setText(string);
					Tool.setVibrate(context);
					Tool.textToSpeech(this, string);
				}
				// Selecting the number lets the next scan or typed entry replace it.
				etNum.selectAll();
				etNum.requestFocus();
			} else {
				tvResult.setText("无");
				etNum.selectAll();
				etNum.requestFocus();
				Tool.textToSpeech(this, "无录单信息");
			}
		}
		super.onEventRunEnd(event);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, DBGKQueryActivity.class);
		context.startActivity(intent);
	}
}
