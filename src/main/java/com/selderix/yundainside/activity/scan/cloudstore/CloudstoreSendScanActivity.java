/*
 * Drives a cloud-warehouse shipping scan screen. A box number, scanned or typed and confirmed with
 * Enter, is checked with RegexTool.isCloudchamBox and sent as Http_CloudSendBoxNumber. When the
 * result arrives, onEventRunEnd clears the four display fields. On a 200 reply it fills them with
 * the bill, box count, receiving station and GK number, then refocuses the box field for the next
 * scan.
 */
package com.selderix.yundainside.activity.scan.cloudstore;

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
import com.selderix.yundainside.model.CloudstoreSendCheckResponseModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.wp.tool.AndroidCommonUtil;

/****
 * 
 * 云仓发货
 *
 */
@ContentView(R.layout.activity_cloudstore_send_scan)
public class CloudstoreSendScanActivity extends BaseScanActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_bill)
	private TextView tvBill;// 需求单号
	@ViewInject(R.id.tv_totalNumber)
	private TextView tvTotalNumber;// 总箱数
	@ViewInject(R.id.tv_acceptStation)
	private TextView tvAcceptStation;// 收货站点
	@ViewInject(R.id.tv_gkNumber)
	private TextView tvGkNumber;// GK单号
	@ViewInject(R.id.et_boxBill)
	private EditText etBoxBill;// 等待发货箱号

	@ViewInject(R.id.btn_back)
	private Button btnBack;// 返回

	public static void launch(Context context) {
		Intent intent = new Intent(context, CloudstoreSendScanActivity.class);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.cloudstore_send, Common.loginUser.getUserName()));
		onInitEventEndListener();
	}

	private void onInitEventEndListener() {
		// This is the only registered event, so it is the only result that onEventRunEnd handles
		// here.
		addAndManageOnEventEndListener(YunDaEventCode.Http_CloudSendBoxNumber, this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		dismissCommonProgressDialog();

		// 事件请求网络结束后结束进度条
		if (event.isSuccess()) {
			if (event.getEventCode() == YunDaEventCode.Http_CloudSendBoxNumber) {
				CloudstoreSendCheckResponseModle json = GsonTool.getJson((String) event.getReturnParamAtIndex(0), CloudstoreSendCheckResponseModle.class);

				// The fields are cleared before the code check. A rejected or unparseable reply
				// therefore leaves them blank instead of showing the previous box's data; an
				// unparseable reply shows no message.
				tvBill.setText("");
				tvTotalNumber.setText("");
				tvAcceptStation.setText("");
				tvGkNumber.setText("");
				if (json != null) {
					if (json.code == 200) {
						// Concatenating with "" turns each reply value into text, so a null field
						// shows as "null" instead of throwing.
						tvBill.setText(json.bill_code + "");
						tvTotalNumber.setText(json.num + "");
						tvAcceptStation.setText(json.company_title + "");
						tvGkNumber.setText(json.center_window + "");
						ListenerTool.focusVoice(context, etBoxBill, true);
					} else {
						AndroidCommonUtil.showMessageVoice(json.msg, context, false);
					}
				}
			}
		}

		super.onEventRunEnd(event);
	}

	@OnClick(R.id.btn_back)
	public void onClick(View v) {
		if (v == btnBack) {
			backPressDialog();
		}
	}

	@Override
	public void onScanned(String scanResult) {
		super.onScanned(scanResult);
		// 隐藏输入法
		InputMethodManagerTool.getInstance(this).hideInputMethod(etBoxBill);
		if (RegexTool.isCloudchamBox(scanResult)) {
			etBoxBill.setText(scanResult);
			// add reads the field back, so the scanned value must be written into etBoxBill first.
			add();
		} else {
			errorSoundValid();
		}
	}

	public void add() {
		pushEventWithProgess(YunDaEventCode.Http_CloudSendBoxNumber, R.string.loading, etBoxBill.getText().toString().trim());

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// An Enter key-down returns true whether or not the box field has focus, so it never
		// reaches the base class or the views. Key-up and other keys pass through to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (etBoxBill.isFocused()) {
				if (RegexTool.isCloudchamBox(etBoxBill.getText().toString().trim())) {
					add();
				} else {
					AndroidCommonUtil.showMessageVoice("请输入有效的箱号", context, false);
				}
			}
			// 隐藏输入法
			InputMethodManagerTool.getInstance(this).hideInputMethod(etBoxBill);
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

}
