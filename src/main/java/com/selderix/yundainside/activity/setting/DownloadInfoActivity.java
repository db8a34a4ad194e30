/*
 * Menu that opens one screen for each kind of base data and can start a full base-data download.
 * Button clicks are bound through the xUtils @OnClick list and matched by view identity in
 * onClick. Most branches call the target activity's static launch method. Number keys 1–9 launch
 * the first nine screens directly, while 0 and F1–F3 call performClick so they reuse the onClick
 * branch. The download-all button reads the shared Common.downloadStatus and pushes
 * Http_Basedata_Upgrade only when no download is running.
 */
package com.selderix.yundainside.activity.setting;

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
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.activity.menu.InterceptMenuActivity;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.util.Common;
import com.wp.tool.AndroidCommonUtil;

/**
 * 基础数据下载选单
 * 
 *
 */
@ContentView(R.layout.activity_downloadinfo)
public class DownloadInfoActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btnComList)
	private Button btnComList;
	@ViewInject(R.id.btnStaff)
	private Button btnStaff;
	@ViewInject(R.id.btnProblemReason)
	private Button btnProblemReason;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnOweList)
	private Button btnOweList;
	@ViewInject(R.id.btnException)
	private Button btnException;
	@ViewInject(R.id.btnBarcodeDistribute)
	private Button btnBarcodeDistribute;
	@ViewInject(R.id.btnTruckToAir)
	private Button btnTruckToAir;
	@ViewInject(R.id.btnBarcodeIsUsed)
	private Button btnBarcodeIsUsed;
	@ViewInject(R.id.btnSiteIsDistribution)
	private Button btnSiteIsDistribution;
	@ViewInject(R.id.btnBarcodeMaintenance)
	private Button btnBarcodeMaintenance;
	@ViewInject(R.id.btnIntercept)
	private Button btnIntercept;
	@ViewInject(R.id.btnbarcodeDisable)
	private Button btnbarcodeDisable;
	@ViewInject(R.id.btnTips)
	private Button btnTips;
	
	@ViewInject(R.id.btnLocation)
	private Button btnLocation;
	
	@ViewInject(R.id.btnRecord)
	private Button btnRecord;
	@ViewInject(R.id.btnDownloadAll)
	private Button btnDownloadAll;
	
	@ViewInject(R.id.btnAreacode)
	private Button btnAreacode;
	@ViewInject(R.id.btnMarktips)
	private Button btnMarktips;
	@ViewInject(R.id.btnPkgRoute)
	private Button btnPkgRoute;
	@ViewInject(R.id.btnmarketCompany)
	private Button btnmarketCompany;
	@ViewInject(R.id.btnBarcoeRule)
	private Button btnBarcoeRule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Formats the title with the logged-in user's name. Common.loginUser must already be set
		// when this screen opens, or this line throws a NullPointerException.
		setTitle(getString(R.string.DownloadInfo,
				Common.loginUser.getUserName()));
	}

	@OnClick({ R.id.btnStaff, R.id.btnIntercept, R.id.btnComList,
			R.id.btnDownloadAll, R.id.btnProblemReason, R.id.btnOweList,
			R.id.btnException, R.id.btnBarcodeDistribute,
			R.id.btnBarcodeIsUsed, R.id.btnTruckToAir,
			R.id.btnSiteIsDistribution, R.id.btnBarcodeMaintenance, R.id.btnbarcodeDisable, 
			 R.id.btnBack, R.id.btnTips,R.id.btnLocation,R.id.btnRecord,
			 R.id.btnAreacode,R.id.btnMarktips,R.id.btnPkgRoute,R.id.btnBarcoeRule,
			 R.id.btnmarketCompany})
	@Override
	public void onClick(View view) {
		// Each branch compares object identity with an injected field, and a view that matches
		// none of them is ignored.
		if (view == btnComList) {
			CompanyListActivity.launch(this);
		}
		else if (view == btnStaff) {
			StaffListActivity.launch(this);
		}
		else if (view == btnProblemReason) {
			ProblemReasonActivity.launch(this);
		}
		else if (view == btnOweList) {
			ErCompListActivity.launch(this);
		}
		else if (view == btnException) {
			ExceptionListActivity.launch(this);
		}
		else if (view == btnBarcodeDistribute) {
			BarcodeDistributeActivity.launch(this);
		}
		else if (view == btnTruckToAir) {
			TruckToAirActivity.launch(this);
		}
		else if (view == btnBarcodeIsUsed) {
			BarcodeIsUsedActivity.launch(this);
		}
		else if (view == btnSiteIsDistribution) {
			SiteIsDistributionActivity.launch(this);
		}
		else if (view == btnBarcodeMaintenance) {
			BarcodeCheckListActivity.launch(this);
		}
		else if (view == btnIntercept) {
			InterceptMenuActivity.launch(this);
		}else if (view == btnbarcodeDisable) {
			BarcodeDisableActivity.launch(this);
		}
		else if (view == btnTips) {
			TipsListActivity.launch(this);
		}
		else if (view == btnLocation) {
			DownloadLoactionActivity.launch(context);
		}
		else if (view == btnRecord) {
			DownloadRecordSiteActivity.launch(context);
		}
		else if (view == btnDownloadAll) {
			// While another download runs, the user gets a voice message and the method returns
			// before any event is pushed.
			if (Common.downloadStatus == DownloadStatusEnum.DOWNLOADING) {
				AndroidCommonUtil.showMessageVoice(
						R.string.DownloadInfo_isDownload, context, false);
				return;
			}
			// Unlike the single-table screens, the full upgrade is pushed without a progress
			// dialog. This class registers no listener for its end.
			pushEvent(YunDaEventCode.Http_Basedata_Upgrade);
		}
		else if (view == btnAreacode) {
			DownloadAreacodeActivity.launch(context);
		}
		else if (view == btnMarktips) {
			DownloadMarkTipsActivity.launch(context);
		}
		else if (view == btnPkgRoute) {
			DownloadPkgRouteActivity.launch(context);
		}else if (view == btnmarketCompany) {
			DownloadMarketCompanyActivity.launch(context);
		}else if (view == btnBarcoeRule) {
			DownloadBarcodeRuleActivity.launch(context);
		}
		else if (view == btnBack) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys 1–9 call launch directly and repeat the matching onClick branches, in the same
		// order as the first nine buttons handled there.
		if (keyCode == KeyEvent.KEYCODE_1) {
			CompanyListActivity.launch(this);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_2) {
			StaffListActivity.launch(this);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_3) {
			ProblemReasonActivity.launch(this);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_4) {
			ErCompListActivity.launch(this);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_5) {
			ExceptionListActivity.launch(this);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_6) {
			BarcodeDistributeActivity.launch(this);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_7) {
			TruckToAirActivity.launch(this);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_8) {
			BarcodeIsUsedActivity.launch(this);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_9) {
			SiteIsDistributionActivity.launch(this);
			return true;
		}
		// 单号维护
		if (keyCode == KeyEvent.KEYCODE_0) {
			// performClick sends the key through the button's click handling, so any change to
			// that onClick branch also applies to the shortcut.
			btnBarcodeMaintenance.performClick();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_F1) {
			btnIntercept.performClick();
			return true;
		}
		// 单号禁用
		if (keyCode == KeyEvent.KEYCODE_F2) {
			btnbarcodeDisable.performClick();
			return true;
		}
		// 提示
		if (keyCode == KeyEvent.KEYCODE_F3) {
			btnTips.performClick();
			return true;
		}
		// All other keys, back included, get the default handling; each handled shortcut above
		// returns true so the key event stops there.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动下载界面
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		// Starting an activity from a non-activity Context needs FLAG_ACTIVITY_NEW_TASK, which is
		// not added here, so callers are expected to pass an activity.
		Intent i = new Intent(context, DownloadInfoActivity.class);
		context.startActivity(i);
	}
}
