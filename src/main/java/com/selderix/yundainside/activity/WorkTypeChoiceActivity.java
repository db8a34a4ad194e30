/*
 * Lets the user pick a work group, either from a list loaded from the local group table or from a
 * popup offering two special choices. Either path saves the group ID to shared preferences and to
 * Common.loginUser, then opens UserConfirmActivity and closes this screen. The update button
 * downloads the group list and then job rights as two chained events, refreshing the list between
 * them. Each resume recreates the popup and restarts the login polling service.
 */
package com.selderix.yundainside.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.adapter.WorkTypeChoiceAdapter;
import com.selderix.yundainside.bll.GroupTableBLL;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.WorkGroupDBModel;
import com.selderix.yundainside.model.http.DownloadWorkGroupRequtestModel;
import com.selderix.yundainside.service.UserLoginInService;
import com.selderix.yundainside.service.UserLoginInServicePolling;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.MyPopwindow;
import com.wp.tool.AndroidCommonUtil;
import com.wp.tool.ClassUtil;

import java.util.Collections;
import java.util.List;

/**
 * 工种选择，支持多工种的客户选择<br>
 *
 */
@ContentView(R.layout.activity_work_type_choice)
public class WorkTypeChoiceActivity extends BaseActivity implements View.OnClickListener, WorkTypeChoiceAdapter.IOnClickItem {

	@ViewInject(R.id.lv_WorkType)
	private ListView lvWorkType;

	private WorkTypeChoiceAdapter adapter;
	@ViewInject(R.id.btn_Back)
	private Button btnBack;

	@ViewInject(R.id.btn_Update)
	private Button btnUpdate;
	private MyPopwindow popwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.WorkTypeChoice, Common.loginUser.getUserName()));
		btnUpdate.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		onInitEventEndListener();
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A popup left from an earlier resume is dismissed before a new one replaces it.
		if (popwindow != null) {
			popwindow.dismissPop();
		}
		popwindow = new MyPopwindow(WorkTypeChoiceActivity.this);
		// 获取控件的长宽
		btnBack.post(new Runnable() {

			@Override
			public void run() {
				// 显示popWindow
				popwindow.showPopWindow(btnBack);

			}
		});

		// Choice 1 selects the cloud store group and 2 the matter group; any other value does
		// nothing.
		popwindow.setCallBack(new MyPopwindow.MyCallBack() {

			@Override
			public void onSuccess(int choice) {
				if (choice == 1) {
					Tool.writeToSharedPreferences("Key_GropId", Common.cloudStoreChoice);
					Common.loginUser.setGroupID(Common.cloudStoreChoice);
					UserConfirmActivity.launch(WorkTypeChoiceActivity.this);
					finish();
				} else if (choice == 2) {
					Tool.writeToSharedPreferences("Key_GropId", Common.matterChoice);
					Common.loginUser.setGroupID(Common.matterChoice);
					UserConfirmActivity.launch(WorkTypeChoiceActivity.this);
					finish();
				}
			}
		});
		// Runs on every resume, not just once at creation.
		UserLoginInServicePolling.startServiceAndRepeat(context, UserLoginInService.class);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// popwindow is assigned in onResume, which runs before destruction in the normal
		// lifecycle.
		popwindow.dismissPop();
	}

	private void initListView() {
		// Lets focus move into item views so rows can be selected by keys.
		lvWorkType.setItemsCanFocus(true);
		adapter = new WorkTypeChoiceAdapter(this);
		adapter.addListener(this);
		lvWorkType.setAdapter(adapter);
		updateWorkGroups();
	}

	private void updateWorkGroups() {
		try {
			GroupTableBLL groupTableBLL = new GroupTableBLL();
			List<WorkGroupDBModel> list;
			list = groupTableBLL.getAll2();
			// Order comes from WorkGroupDBModel's own compareTo.
			Collections.sort(list);// 排序
			adapter.setModels(list);
		} catch (Exception e) {
			// Load or sort failures leave the list as it was and show a system error message
			// instead of crashing.
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), "updateWorkGroups()" + e.getMessage());
			AndroidCommonUtil.showMessage(R.string.SystemError, context);
		}
	}

	private void onInitEventEndListener() {
		// Registers this activity to receive onEventRunEnd for the two download events used by the
		// update chain.
		addAndManageOnEventEndListener(YunDaEventCode.Http_DownloadWorkGroup, this);
		addAndManageOnEventEndListener(YunDaEventCode.Http_DownloadJobRights, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Back:
			finish();
			break;
		case R.id.btn_Update:
			downloadWrokType();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			btnBack.performClick();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onEventRunEnd(Event event) {

		// Only successful events are handled here; failures are left to the base class.
		super.onEventRunEnd(event);
		if (event.isSuccess()) {
			int eventCode = event.getEventCode();
			if (eventCode == YunDaEventCode.Http_DownloadWorkGroup) {
				updateWorkGroups();
				// The job rights download starts only after the group list has succeeded, reusing
				// the progress dialog with a new tip.
				pushEventWithProgess(YunDaEventCode.Http_DownloadJobRights, R.string.UserCOnfirm_DownloadTips2);
			} else if (eventCode == YunDaEventCode.Http_DownloadJobRights) {
				// Ends the chain by closing the progress dialog opened by downloadWrokType.
				dismissCommonProgressDialog();

			}
		}
	}

	private void downloadWrokType() {
		DownloadWorkGroupRequtestModel requestModel = new DownloadWorkGroupRequtestModel();
		pushEventWithProgess(YunDaEventCode.Http_DownloadWorkGroup, R.string.UserCOnfirm_DownloadTips, requestModel.toxml());
	}

	@Override
	public void onClick(WorkGroupDBModel model) {
		Tool.writeToSharedPreferences("Key_GropId", model.getGroupID());
		Common.loginUser.setGroupID(model.getGroupID());
		UserConfirmActivity.launch(this);
		finish();

	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, WorkTypeChoiceActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
