/*
 * Lists the locally stored coordinates, showing longitude, latitude and the Hightitude value, and
 * lets the user download them again. DownLocationBll supplies both the row count for tvNum and the
 * rows for the list. refreshListview reads both at start-up, on pull-up and after a successful
 * download. The update button pushes Http_Location with a progress dialog, unless
 * Common.downloadStatus reports a download in progress. onEventRunEnd reacts only to that event's
 * success by closing the dialog and reloading.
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
import com.selderix.yundainside.bll.DownLocationBll;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.LocationDbModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 经纬度选单
 * 
 *
 */
@ContentView(R.layout.activity_download_loaction)
public class DownloadLoactionActivity extends BaseActivity implements
		View.OnClickListener, PullUpListView.IXListViewListener {
	/**
	 * Stays null until initViews creates it, and refreshListview calls it without a check.
	 */
	private LoactionAdapter adapter;
	/**
	 * Count() and getAll() are two separate reads, one giving the label value and one giving the
	 * list rows.
	 */
	private DownLocationBll bill = new DownLocationBll();

	@ViewInject(R.id.tvNum)
	private TextView tvNum;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnUpdate)
	private Button btnUpdate;
	@ViewInject(R.id.lv_list)
	private PullUpListView lvList;
	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.tips_longlattude,
				Common.loginUser.getUserName()));
		initViews();
		onInitEventEndListener();

	}

	private void initViews() {
		lvList.setPullLoadEnable(true);
		lvList.setXListViewListener(this);
		// The adapter must be set before the refreshListview call that follows, which passes rows
		// into it.
		adapter = new LoactionAdapter(this, llTitles);
		lvList.setAdapter(adapter);
		refreshListview();
	}

	/** 初始化所有监听 */
	private void onInitEventEndListener() {
		// Routes the end of every Http_Location event, including the one pushed by the update
		// button, to onEventRunEnd.
		addAndManageOnEventEndListener(YunDaEventCode.Http_Location, this);
	}

	@OnClick({ R.id.btnBack, R.id.btnUpdate })
	@Override
	public void onClick(View view) {
		if (view == btnBack) {
			this.finish();
		} else if (view == btnUpdate) {
			// A shared flag blocks a second download from any screen; while it is DOWNLOADING,
			// only a message appears.
			if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
				pushEventWithProgess(YunDaEventCode.Http_Location,
						R.string.downloading);
			} else {
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// A pull-up reloads every stored row; addAll replaces the list contents, so nothing is
		// duplicated.
		refreshListview();
	}

	/** 刷新listview信息 */
	public void refreshListview() {
		// For example, a count of 0 shows "0" and hides the list with INVISIBLE; any positive
		// count shows it.
		long count = bill.Count();
		tvNum.setText(String.valueOf(count));
		if (count <= 0) {
			lvList.setVisibility(View.INVISIBLE);
		} else {
			lvList.setVisibility(View.VISIBLE);
		}
		List<LocationDbModle> models = bill.getAll();
		adapter.addAll(models);
		// Ends the loading state for pull-ups, and also runs harmlessly on the initial and
		// post-download loads.
		lvList.stopLoadMore();
	}

	@Override
	public void onEventRunEnd(Event resultEvent) {
		// Failed results and other event codes skip the reload and pass straight to the base
		// class.
		if (resultEvent.isSuccess()
				&& resultEvent.getEventCode() == YunDaEventCode.Http_Location) {
			dismissCommonProgressDialog();
			AndroidCommonUtil.showMessage("更新完成！", context);
			adapter.clear();
			refreshListview();
		}
		// Runs for every event, after the reload when the download succeeded.
		super.onEventRunEnd(resultEvent);
	}

	/** 启动经纬度选单 */
	public static void launch(Context context) {
		Intent i = new Intent(context, DownloadLoactionActivity.class);
		context.startActivity(i);
	}

	/** 经纬度appter */
	private class LoactionAdapter extends TitlesAdapter {

		/**
		 * addAll replaces this list and notifies the view; add only appends.
		 */
		private List<LocationDbModle> modleList = new ArrayList<LocationDbModle>();

		public LoactionAdapter(Context context, ViewGroup llTitles) {
			super(context, llTitles);
		}

		public void addAll(Collection<LocationDbModle> job) {
			modleList.clear();
			modleList.addAll(job);
			LoactionAdapter.this.notifyDataSetChanged();
		}

		public void add(LocationDbModle job) {
			modleList.add(job);
		}

		public void clear() {
			modleList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return modleList.size();
		}

		@Override
		public Object getItem(int position) {
			return modleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id because the rows carry none of their own.
			return position;
		}

		@Override
		protected void onSetValueForItem(List<TextView> viewList,
				Object bindDataObj) {
			LocationDbModle modle = (LocationDbModle) bindDataObj;
			// Concatenating with "" turns each value into a String, so setText never reads a
			// number as a resource id. Columns 0–2 require at least three TextViews.
			viewList.get(0).setText(modle.getLongitude() + "");
			viewList.get(1).setText(modle.getLatitude() + "");
			viewList.get(2).setText(modle.getHightitude() + "");
		}
	}
}
