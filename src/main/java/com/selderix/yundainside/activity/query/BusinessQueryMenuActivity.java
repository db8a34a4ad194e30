/*
 * Shows the business-volume query menu for the logged-in user and sends each choice to a query
 * screen. onCreate loads the job rights of the user's group. onInitViews then fills up to six slot
 * buttons from that list in order. When the list is null or empty, it instead shows fixed buttons
 * for two special groups. onClick turns the pressed slot into a scan type and CMT id, taken either
 * from the group or from the job right at the same index, and a switch on the scan type picks the
 * screen to open; onKeyDown maps hardware keys onto the same buttons.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.activity.menu.MatterInstoreMenuQueryActivity;
import com.selderix.yundainside.activity.menu.PkgCollectQueryMenuActivity;
import com.selderix.yundainside.activity.scan.PkgDestsiteCheckScanActivity;
import com.selderix.yundainside.bll.JobRightsBLL;
import com.selderix.yundainside.model.db.JobRightsDBModel;
import com.selderix.yundainside.util.Common;
import com.wp.tool.AndroidCommonUtil;

import java.util.List;

/**
 * 业务量查询菜单
 */
@ContentView(R.layout.activity_businessquerymenu)
public class BusinessQueryMenuActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnPerformance)
	private Button btnPerformance;
	@ViewInject(R.id.btnIsolation)
	private Button btnIsolation;
	@ViewInject(R.id.btnLocal)
	private Button btnLocal;
	@ViewInject(R.id.btnPkgcheck)
	private Button btnPkgcheck;

	/**
	 * Six slot buttons; slot n shows the job right at index n of jobRightList, so onClick must
	 * read the same index when that slot is pressed.
	 */
	@ViewInject(R.id.btn0)
	private Button btn0;
	@ViewInject(R.id.btn1)
	private Button btn1;
	@ViewInject(R.id.btn2)
	private Button btn2;
	@ViewInject(R.id.btn3)
	private Button btn3;
	@ViewInject(R.id.btn4)
	private Button btn4;
	@ViewInject(R.id.btn5)
	private Button btn5;

	/**
	 * Job rights of the login user's group, loaded once in onCreate; null or empty switches the
	 * menu to the fixed group-based buttons.
	 */
	private List<JobRightsDBModel> jobRightList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.RecordQueryTitle, Common.loginUser.getUserName()));

		// Must run before onInitViews, which reads this list to decide which slots to show.
		jobRightList = new JobRightsBLL().getJobRights(Common.loginUser.getGroupID());
		onInitViews();
	}

	/**
	 * Hides all six slots first, so only slots backed by a job right or by the fallback branch end
	 * up visible; the key handler relies on that visibility.
	 */
	private void onInitViews() {
		// 默认状态
		btn0.setVisibility(View.INVISIBLE);
		btn1.setVisibility(View.INVISIBLE);
		btn2.setVisibility(View.INVISIBLE);
		btn3.setVisibility(View.INVISIBLE);
		btn4.setVisibility(View.INVISIBLE);
		btn5.setVisibility(View.INVISIBLE);

		// Only the first six rights get a button; entries at index 6 and above hit the default
		// case and are not shown.
		if (jobRightList != null && jobRightList.size() > 0) {
			for (int i = 0; i < jobRightList.size(); i++) {
				JobRightsDBModel model = jobRightList.get(i);
				try {
					Integer.parseInt(model.getCMT_ID());
				} catch (Exception e) {

				}
				switch (i) {
				case 0:
					// The label is the scan type name plus index + 5 in brackets, e.g. index 0
					// reads "name[5]" and index 5 reads "name[10]".
					btn0.setText(model.getScanTypeName() + "[" + (i + 5) + "]");
					btn0.setVisibility(View.VISIBLE);
					break;
				case 1:
					btn1.setText(model.getScanTypeName() + "[" + (i + 5) + "]");
					btn1.setVisibility(View.VISIBLE);
					break;
				case 2:
					btn2.setText(model.getScanTypeName() + "[" + (i + 5) + "]");
					btn2.setVisibility(View.VISIBLE);
					break;
				case 3:
					btn3.setText(model.getScanTypeName() + "[" + (i + 5) + "]");
					btn3.setVisibility(View.VISIBLE);
					break;
				case 4:
					btn4.setText(model.getScanTypeName() + "[" + (i + 5) + "]");
					btn4.setVisibility(View.VISIBLE);
					break;
				case 5:
					btn5.setText(model.getScanTypeName() + "[" + (i + 5) + "]");
					btn5.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		} else {
			// Fallback when the group has no job rights: the group equal to
			// Common.cloudStoreChoice gets one button, the group equal to Common.matterChoice gets
			// two, and any other group only sees a message with all six slots still hidden.
			String strGroupID = Common.loginUser.getGroupID();
			if (strGroupID.equals(Common.cloudStoreChoice)) {
				btn0.setEnabled(true);
				btn0.setVisibility(View.VISIBLE);
				btn0.setText("中转验收扫描[1]");
			} else if (strGroupID.equals(Common.matterChoice)) {
				btn0.setEnabled(true);
				btn0.setVisibility(View.VISIBLE);
				btn0.setText("入库扫描[1]");
				btn1.setEnabled(true);
				btn1.setVisibility(View.VISIBLE);
				btn1.setText("出库扫描[2]");
			} else {
				AndroidCommonUtil.showMessage(R.string.BusinessOperMenu_Group_No_Rights, context);
			}
		}

	}

	/**
	 * Fixed buttons launch their screens directly; slot buttons fall to the last branch, which
	 * resolves a scan type and CMT id and then dispatches on the scan type.
	 */
	@Override
	@OnClick({ R.id.btnPerformance, R.id.btnLocal, R.id.btnIsolation, R.id.btnPkgcheck, R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btnBack })
	public void onClick(View v) {
		if (v == btnPerformance) {// 绩效查询
			PerformanceStatisActivity.launch(this, false);
		} else if (v == btnLocal) {// 本地已操作件
			OrderQueryActivity.launch(this, false);
		} else if (v == btnIsolation) {// 隔离件操作业务量
			// The isolation query always uses scan type 10001 with CMT id 0, independent of the
			// job rights.
			int scanType = 10001;
			int cmtId = 0;
			SendExpQueryActivity.launch(context, scanType, cmtId);
		} else if (v == btnPkgcheck) {// 关车包复核查询
			PkgDestsiteCheckScanActivity.launch(context);
		} else if (v == btnBack) {
			this.finish();
		} else {
			// Both default to 0; a slot whose values cannot be resolved keeps 0 and is routed by
			// case 0 below.
			int scanType = 0;
			int cmtId = 0;
			if (v == btn0) {
				// The group check comes before the list lookup, so the two fallback groups get
				// fixed codes (1998 or 9990) even when jobRightList is empty.
				String strGroupID = Common.loginUser.getGroupID();
				if (strGroupID.equals(Common.cloudStoreChoice)) {
					scanType = 1998;
				} else if (strGroupID.equals(Common.matterChoice)) {
					scanType = 9990;
				} else {
					// Reads the same index the slot was filled from in onInitViews; a null or
					// non-numeric scan type leaves scanType at 0, and a null or non-numeric CMT id
					// leaves cmtId at 0.
					JobRightsDBModel model = jobRightList.get(0);
					try {
						scanType = Integer.valueOf(model.getScanType());
					} catch (NumberFormatException e) {
					}
					try {
						cmtId = Integer.valueOf(model.getCMT_ID());
					} catch (NumberFormatException e) {
					}
				}
			} else if (v == btn1) {
				String strGroupID = Common.loginUser.getGroupID();
				// Only the Common.matterChoice group gets a fixed code here (9991); every other
				// group reads index 1 of the list.
				if (strGroupID.equals(Common.matterChoice)) {
					scanType = 9991;
				} else {
					JobRightsDBModel model = jobRightList.get(1);
					try {
						scanType = Integer.valueOf(model.getScanType());
					} catch (NumberFormatException e) {
					}
					try {
						cmtId = Integer.valueOf(model.getCMT_ID());
					} catch (NumberFormatException e) {
					}
				}
			} else if (v == btn2) {
				JobRightsDBModel model = jobRightList.get(2);
				try {
					scanType = Integer.valueOf(model.getScanType());
				} catch (NumberFormatException e) {
				}
				try {
					cmtId = Integer.valueOf(model.getCMT_ID());
				} catch (NumberFormatException e) {
				}
			} else if (v == btn3) {
				JobRightsDBModel model = jobRightList.get(3);
				try {
					scanType = Integer.valueOf(model.getScanType());
				} catch (NumberFormatException e) {
				}
				try {
					cmtId = Integer.valueOf(model.getCMT_ID());
				} catch (NumberFormatException e) {
				}
			} else if (v == btn4) {
				JobRightsDBModel model = jobRightList.get(4);
				try {
					scanType = Integer.valueOf(model.getScanType());
				} catch (NumberFormatException e) {
				}
				try {
					cmtId = Integer.valueOf(model.getCMT_ID());
				} catch (NumberFormatException e) {
				}
			} else if (v == btn5) {
				JobRightsDBModel model = jobRightList.get(5);
				try {
					scanType = Integer.valueOf(model.getScanType());
				} catch (NumberFormatException e) {
				}
				try {
					cmtId = Integer.valueOf(model.getCMT_ID());
				} catch (NumberFormatException e) {
				}
			}

			// The scan type picks the screen, and several types choose a second route by cmtId; a
			// value with no case below opens nothing.
			switch (scanType) {
			case 1:// 发件扫描
				SpecialExpQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 2:// 合包扫描
				SpecialExpQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 3:// 集包扫描
				PkgCollectQueryMenuActivity.launch(BusinessQueryMenuActivity.this);
				break;
			case 4:// 装车扫描
				SendExpQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 10:// 到件扫描
				SpecialExpQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 23:// 称重扫描
				TruckDispatchQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 13:// 分拣扫描
				TruckDispatchQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 17:// 进港扫描
				ArrivalInQueryMenuActivity.launch(context);
				break;
			case 18:// 中间件录入
				CenterSendQueryMenuActivity.launch(BusinessQueryMenuActivity.this);
				break;
			case 15:// 分拨扫描
				SendExpQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 19:// 信息核对
				// Any non-zero CMT id switches the query to type 1900, e.g. scanType 19 with cmtId
				// 5 opens type 1900, while cmtId 0 opens type 19.
				if (cmtId != 0) {// 机构隔离扫描
					SpecialExpQueryActivity.launch(BusinessQueryMenuActivity.this, 1900, 0);
				} else {
					SpecialExpQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				}
				break;
			case 31:// 司机签收
				SpecialExpQueryActivity.launch(context, scanType, 0);
				break;
			case 29:// 卸件扫描
				// Only CMT id 29 selects the query with type 2900; any other id opens the truck
				// weight menu.
				if (cmtId == 29) {// 机构卸件扫描(包裹)
					ArriveExpQueryActivity.launch(BusinessQueryMenuActivity.this, 2900, 0);
				} else {
					TruckWeightQueryMenuActivity.launch(BusinessQueryMenuActivity.this);
				}
				break;
			case 96:// 卸车扫描
				UnloadingQueryMenuActivity.launch(BusinessQueryMenuActivity.this);
				break;
			case 97:// 装件扫描
				// CMT id 120 opens the send query as type 9709; any other id opens the loading
				// menu.
				if (cmtId == 120) {
					SendExpQueryActivity.launch(BusinessQueryMenuActivity.this, 9709, 0);
				} else {
					LoadingQueryMenuActivity.launch(BusinessQueryMenuActivity.this);
				}
				break;
			case 99:// 卸货扫描
				TruckDispatchQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 95:// 备件扫描
				SpecialExpQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 98:// 装货扫描
				TruckDispatchQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 9990:// 入库扫描
				MatterInstoreMenuQueryActivity.launch(context);
				break;
			case 9991:// 出库扫描
				MatterQueryActivity.launch(context, scanType, 0);
				break;
			// Reached when scanType was never set, e.g. getScanType returns "abc", parsing fails,
			// scanType stays 0, and the query runs as type 1101.
			case 0:// 未识别的扫描类型按 1101 查询
				SpecialExpQueryActivity.launch(BusinessQueryMenuActivity.this, 1101, 0);
				break;
			case 1998:// 中转验收
				CloudstoreAcceptQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 84:// 装车
				LoadTruckQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 85:// 卸车
				UnloadTruckQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 64:// 生态袋
				EcobagQueryMenuActivity.launch(context);
				break;
			case 89:// 打扫码
				// CMT id 89 switches the bind query to type 8989; otherwise it uses 89.
				if (cmtId == 89) {
					TeamBindQueryActivity.launch(BusinessQueryMenuActivity.this, 8989, 0);
				} else {
					TeamBindQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				}
				break;
			case 90:// 外包废弃件
				RefluxExpQueryActivity.launch(BusinessQueryMenuActivity.this, scanType, 0);
				break;
			case 44:// 空运称重
				// CMT id 44 opens the query as type 144; otherwise the air weight menu opens.
				if (cmtId == 44) { // 空运包裹调拨扫描
					ArriveExpQueryActivity.launch(BusinessQueryMenuActivity.this, 144, 0);
				} else {
					AirWeightQueryMenuActivity.launch(BusinessQueryMenuActivity.this);
				}
				break;
			}
		}
	}

	/**
	 * Keys 1 and 2 open the performance and local queries. Keys 3 to 8 press btn0 to btn5 only
	 * while that slot is visible, but they consume the key even when it is hidden. The call key
	 * acts as back, and no key is mapped to the isolation or package-check buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_1) {
			btnPerformance.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_2) {
			btnLocal.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_3) {
			if (btn0.getVisibility() == View.VISIBLE) {
				btn0.performClick();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_4) {
			if (btn1.getVisibility() == View.VISIBLE) {
				btn1.performClick();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_5) {
			if (btn2.getVisibility() == View.VISIBLE) {
				btn2.performClick();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_6) {
			if (btn3.getVisibility() == View.VISIBLE) {
				btn3.performClick();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_7) {
			if (btn4.getVisibility() == View.VISIBLE) {
				btn4.performClick();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_8) {
			if (btn5.getVisibility() == View.VISIBLE) {
				btn5.performClick();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			btnBack.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes the screen but, unlike the other keys, still falls through to the
			// superclass handler.
			this.finish();
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Starts the menu with no extras; everything it shows comes from Common.loginUser.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, BusinessQueryMenuActivity.class));
	}
}
