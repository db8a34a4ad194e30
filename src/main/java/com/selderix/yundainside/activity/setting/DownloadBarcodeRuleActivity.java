/*
 * Shows the locally stored barcode segment-check rules in a three-column list and lets the user
 * download them again. On create, the list is filled from BarcodeRuleBLL and the activity
 * registers for the Http_BarcodeRule event. The update button pushes that event with a progress
 * dialog, unless the shared Common.downloadStatus says a download is already running. When the
 * event ends successfully, onEventRunEnd closes the dialog, empties the adapter and reloads it
 * from the BLL. Pulling up the list re-reads the whole table instead of fetching a further page.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.adapter.TitlesAdapter;
import com.selderix.yundainside.bll.BarcodeRuleBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.BarcodeRuleModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 单号长度内部分段校验规则选单
 * 
 *
 */
@ContentView(R.layout.activity_download_barcode_rule)
public class DownloadBarcodeRuleActivity extends BaseActivity implements
		View.OnClickListener, PullUpListView.IXListViewListener {
	/**
	 * Stays null until initViews runs, and refreshListview calls it directly.
	 */
	private BarcodeRuleAdapter adapter;
	/**
	 * Source of both the count shown in tvNum and the rows given to the adapter.
	 */
	private BarcodeRuleBLL bill = new BarcodeRuleBLL();
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;
	@ViewInject(R.id.lv_list)
	private PullUpListView lvList;
	@ViewInject(R.id.tvNum)
	private TextView tvNum;
	@ViewInject(R.id.btnUpdate)
	private Button btnUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_barcoderule,
				Common.loginUser.getUserName()));
		initViews();
		onInitEventEndListener();

	}

	private void initViews() {
		lvList.setPullLoadEnable(true);
		lvList.setXListViewListener(this);
		// The adapter must be assigned before refreshListview below, because that method calls
		// adapter.addAll.
		adapter = new BarcodeRuleAdapter(this, llTitles);
		lvList.setAdapter(adapter);
		refreshListview();
	}

	/** 初始化所有监听 */
	private void onInitEventEndListener() {
		// Routes the end of Http_BarcodeRule events, including the one pushed from onClick, to
		// onEventRunEnd in this activity.
		addAndManageOnEventEndListener(YunDaEventCode.Http_BarcodeRule, this);
	}

	@OnClick({ R.id.btnBack, R.id.btnUpdate })
	@Override
	public void onClick(View view) {
		if (view == btnBack) {
			this.finish();
		} else if (view == btnUpdate) {
			// Common.downloadStatus is shared with the other download screens; while it reads
			// DOWNLOADING, only a message is shown and nothing is pushed.
			if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
				pushEventWithProgess(YunDaEventCode.Http_BarcodeRule,
						R.string.downloading);
			} else {
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Each pull-up reloads the full rule set, and addAll replaces the adapter contents, so
		// rows are not appended twice.
		refreshListview();
	}

	/** 刷新listview信息 */
	public void refreshListview() {
		// The count drives both the number label and the list visibility. For example, a count of
		// 0 shows "0" and makes the list INVISIBLE, which keeps its layout space.
		long count = bill.getCount();
		tvNum.setText(String.valueOf(count));
		if (count <= 0) {
			lvList.setVisibility(View.INVISIBLE);
		} else {
			lvList.setVisibility(View.VISIBLE);
		}
		List<BarcodeRuleModel> models = bill.getAll();
		adapter.addAll(models);
		// Ends the pull-up loading state; the initial load and the post-download reload also pass
		// through here.
		lvList.stopLoadMore();
	}

	@Override
	public void onEventRunEnd(Event resultEvent) {
		// Only a successful result for this screen's own event dismisses the progress dialog and
		// reloads the list.
		if (resultEvent.isSuccess()
				&& resultEvent.getEventCode() == YunDaEventCode.Http_BarcodeRule) {
			dismissCommonProgressDialog();
			AndroidCommonUtil.showMessage("更新完成！", context);
			adapter.clear();
			refreshListview();
		}
		// The base class handles every event, after the reload in the success case.
		super.onEventRunEnd(resultEvent);
	}

	/**
	 * 启动单号长度内部分段校验规则界面
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		Intent i = new Intent(context, DownloadBarcodeRuleActivity.class);
		context.startActivity(i);
	}
	/** 单号长度内部分段的adapter */
	private class BarcodeRuleAdapter extends TitlesAdapter {
		/**
		 * addAll replaces this list and notifies the view; add only appends.
		 */
		private List<BarcodeRuleModel> dataList = new ArrayList<BarcodeRuleModel>();
		public BarcodeRuleAdapter(Context context, ViewGroup llTitles) {
			super(context, llTitles);
		}

		public void addAll(Collection<BarcodeRuleModel> job) {
			dataList.clear();
			dataList.addAll(job);
			BarcodeRuleAdapter.this.notifyDataSetChanged();
		}
		
		public void add(BarcodeRuleModel job){
			dataList.add(job);
		}
		public void clear(){
			dataList.clear();
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return dataList.size();
		}
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
 
		@Override
		public long getItemId(int position) {
			// Rows carry no id of their own, so the position doubles as the id.
			return position;
		}
 
		@Override
		protected void onSetValueForItem(List<TextView> viewList,
				Object bindDataObj) {
			BarcodeRuleModel m = (BarcodeRuleModel)bindDataObj;			
			// Concatenating with "" hands setText a String; an int passed directly would be taken
			// as a resource id. The three columns need at least three TextViews in viewList.
			viewList.get(0).setText(m.getOrderLength()+"");
			viewList.get(1).setText(m.getSection()+"");
			viewList.get(2).setText(m.getCheckRule()+"");
		}
	}
}
