/*
 * Looks up the stored scan records that scanDataBll returns for one number and lists each record's
 * scan type name, number, scan time and upload state. The number can come from etNum, confirmed
 * with Enter or btnQuery. It can also come from a scanner through onScanned, which checks the
 * format, passes the scan and etNum to initExpYDandBatch, and clicks btnQuery. Every path
 * therefore ends in the btnQuery branch of onClick, which reads the number back from etNum. The
 * Extra_IsAdmin flag only changes the title.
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
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Description:订单查询
 * 
 */
@ContentView(R.layout.activity_orderquery)
public class OrderQueryActivity extends BaseScanActivity implements View.OnClickListener {

	@ViewInject(R.id.tlv)
	private TitlesListView tlv;
	@ViewInject(R.id.etNum)
	private EditText etNum;
	@ViewInject(R.id.btnQuery)
	private Button btnQuery;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	// bundle extra
	public final static String Extra_IsAdmin = "Extra_IsAdmin";

	/**
	 * Created during field initialization, before onCreate runs, with this activity as its
	 * argument.
	 */
	private ScanDataBLL scanDataBll = new ScanDataBLL(this);
	/** 行政 **/
	private boolean isAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false when the launching intent has no Extra_IsAdmin extra.
		isAdmin = getIntent().getBooleanExtra(Extra_IsAdmin, false);
		onInitTitle();
		onInitTitlesListView();
	}

	private void onInitTitle() {
		if (isAdmin) {
			// Admin sessions show a fixed label instead of a user name, so Common.loginUser is not
			// read on this path.
			setTitle(getString(R.string.OrderQuery, "系统管理员"));
		} else {
			setTitle(getString(R.string.OrderQuery, Common.loginUser.getUserName()));
		}
		this.tlv.onInitTitlePanel4Full();
	}

	@Override
	public void onScanned(String scanResult) {
		// 验证运单
		if (RegexTool.IsValidWaybill(scanResult)) {
			initExpYDandBatch(etNum, scanResult);
			playScanSound();
			btnQuery.performClick();
		} else {
			AndroidCommonUtil.showMessageVoice(R.string.bill_format_error, context, false);
		}
	}

	private void onInitTitlesListView() {
		// The four columns match the order of the row values added in onClick: scan type name,
		// number, scan time, upload status.
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		titles.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title1), 120, 0f));
		titles.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title2), 130, 0f));
		titles.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title3), 150, 0f));
		titles.add(new TitlesListView.Title(getString(R.string.OrderQuery_Title4), 80, 1f));
		tlv.setTitles(titles);
	}

	@Override
	@OnClick({ R.id.btnQuery, R.id.btnBack })
	public void onClick(View v) {
		if (v == this.btnQuery) {
			// The text is trimmed, so input made only of spaces counts as empty and
			// onCheckOrderNumber rejects it.
			String orderNumber = etNum.getText().toString().trim();
			if (onCheckOrderNumber(orderNumber)) {
				List<ScanDataDbModel> dbDatas = scanDataBll.getScannedData(orderNumber);
				// The list is cleared before any results are added, so each query replaces the
				// previous rows. A number with no records leaves the list empty and shows a
				// message.
				tlv.clear();
				if (dbDatas != null && dbDatas.size() > 0) {
					for (ScanDataDbModel scanDataDbModel : dbDatas) {
						// Upload codes -1, 0 and 1 map to failed, not uploaded and uploaded. Any
						// other code keeps 未知.
						String uploadStatus = "未知";
						if (scanDataDbModel.getUploadStatus() == -1) {
							uploadStatus = "上传失败";
						} else if (scanDataDbModel.getUploadStatus() == 0) {
							uploadStatus = "未上传";
						} else if (scanDataDbModel.getUploadStatus() == 1) {
							uploadStatus = "已上传";
						}
						// The number column joins prodType and scanHawb with no separator.
						tlv.addRecord(new CommonBindColumn(ScanType.getScanTypeName(scanDataDbModel.getScanType()),
								scanDataDbModel.getProdType() + scanDataDbModel.getScanHawb(), scanDataDbModel
										.getScanTime(), uploadStatus));
					}
				} else {
					AndroidCommonUtil.showMessage("未查询到该单号记录", context);
				}
			}
			return;
		}
		if (v == this.btnBack) {
			backPressDialog();
			return;
		}
	}

	/**
	 * 系统快捷键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 监听ENTER事件
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& etNum.isFocused()) {
			btnQuery.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private boolean onCheckOrderNumber(String orderNumber) {
		if (TextUtils.isEmpty(orderNumber)) {
			Toast.makeText(OrderQueryActivity.this, R.string.OrderQuery_OrderNumNotEmpty, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * isAdmin is stored under Extra_IsAdmin, which onCreate reads back.
	 */
	public static void launch(Context context, boolean isAdmin) {
		Intent intent = new Intent(context, OrderQueryActivity.class);
		intent.putExtra(Extra_IsAdmin, isAdmin);
		context.startActivity(intent);
	}
}
