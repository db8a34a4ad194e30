/*
 * Looks up the delivery state of a waybill number with the Http_Deliver_State_Query event and
 * shows the returned text. A Query tap or the Enter key passes the field text to onScanned, so
 * typed and scanned numbers take one path. onValidtionScannedBarcode checks the waybill pattern
 * and fills etNum through initExpYDandBatch, and then, with a network connection, the field text
 * is pushed. onEventRunEnd, registered in onCreate, either shows a found record and selects the
 * number, or clears both views and shows a not-found message.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_deliverstatequery)
public class DeliverStateQueryActivity extends BaseScanActivity implements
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
		// The title is formatted with the logged-in user's name, so Common.loginUser must be set
		// first.
		setTitle(getString(R.string.DeliverStateQuery, Common.loginUser.getUserName()));
		onInitEventEndListener();
	}

	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(
				YunDaEventCode.Http_Deliver_State_Query, this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter on key-down is always consumed and only triggers a query while etNum has focus.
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
			// Routing through onScanned gives typed numbers the same validation and network check
			// as scans.
			onScanned(etNum.getText().toString().trim());
		} else if (view == btnBack) {
			this.finish();
		}

	}

	@Override
	public boolean onValidtionScannedBarcode(String barcode) {
		// The base result is ignored; only the checks below decide.
		super.onValidtionScannedBarcode(barcode);

		if (RegexTool.IsValidWaybill(barcode)) {
			etNum.requestFocus();

			this.initExpYDandBatch(etNum, barcode);

			// 判断运单号是否为空
			if (etNum.getText().toString().trim().length() <= 0) {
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
		// A refused number sends nothing; validation has already shown its message.
		if (onValidtionScannedBarcode(barcode)) {
			// 检查网络
			if (DeviceHelper.isNetworkConnected()) {
				pushEventWithProgess(YunDaEventCode.Http_Deliver_State_Query,
						R.string.loading, etNum.getText().toString().trim());
				successSound();
			} else {
				AndroidCommonUtil.showMessage("无网络连接！", context);
				errorSoundValid();
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only successful replies of this event code are handled; super still receives every
		// event.
		if (event.isSuccess()
				&& event.getEventCode() == YunDaEventCode.Http_Deliver_State_Query) {
			dismissCommonProgressDialog();
			BaseResponseModel result = (BaseResponseModel) event
					.getReturnParamAtIndex(0);
			if ("ok".equals(result.getSt())) {
				// Index 1 holds the state text, and only an exactly empty string counts as not
				// found. For example, '' clears both views, while any other value is shown with a
				// vibration.
				String string = (String) event.getReturnParamAtIndex(1);
				if ("".equals(string)) {
					tvResult.setText("");
					etNum.setText("");
					etNum.requestFocus();
					AndroidCommonUtil.showMessage("未查询到该单号信息", context);
				} else {
					tvResult.setText(string);
					etNum.selectAll();
					Tool.setVibrate(context);
				}
				etNum.requestFocus();
			} else {
				tvResult.setText("");
				etNum.setText("");
				etNum.requestFocus();
				AndroidCommonUtil.showMessage("未查询到该单号信息", context);
			}
		}
		super.onEventRunEnd(event);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, DeliverStateQueryActivity.class);
		context.startActivity(intent);
	}

}
