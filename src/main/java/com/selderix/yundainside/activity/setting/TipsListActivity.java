/*
 * Lists the tips stored in the local database and lets the user download them again. TipsBill
 * supplies the count and all rows, refreshListview shows them in TipsAdapter, and the update
 * button pushes an Http_Tips event unless the shared download status says a download is running.
 * When that event ends successfully, the list is cleared and reloaded from the database.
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
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.TipsEntity;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_tips_list)
public class TipsListActivity extends BaseActivity implements View.OnClickListener,
		PullUpListView.IXListViewListener {

	// 返回
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	// 更新
	@ViewInject(R.id.btnUpdate)
	private Button btnUpdate;

	@ViewInject(R.id.tvNum)
	private TextView tvNum;

	@ViewInject(R.id.lv_list)
	private PullUpListView lvList;

	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;

	private TipsAdapter adapter;

	private TipsBill bill = new TipsBill();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.tips_download,
				Common.loginUser.getUserName()));
		// 初始化界面
		this.initViews();
		// addEventEndListener
		this.onInitEventEndListener();
	}

	/**
	 * 描述：初始化界面
	 */
	private void initViews() {
		// Turns on pull-up loading, but onLoadMore reloads the whole table, so there is no paging.
		lvList.setPullLoadEnable(true);
		lvList.setXListViewListener(this);
		adapter = new TipsAdapter(this, llTitles);
		lvList.setAdapter(adapter);
		refreshListview();
	}

	/**
	 * 描述：addEventEndListener
	 */
	private void onInitEventEndListener() {
		this.addAndManageOnEventEndListener(
				YunDaEventCode.Http_Tips, this);
	}

	@Override
	@OnClick( { R.id.btnBack, R.id.btnUpdate })
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnUpdate) {
			//无下载任务
			if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
				pushEventWithProgess(
						YunDaEventCode.Http_Tips,
						R.string.downloading);
			} else {
				//有下载任务
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
			}
		}
	}
	
	/**
	 * 刷新界面数据
	 */
	public void refreshListview() {
		// Reloads everything from the database: the count goes into tvNum and the list is hidden
		// when the count is zero or less.
		long orderCount = 0;
		// 查询数据库数据
		orderCount = bill.getCount();
		tvNum.setText(String.valueOf(orderCount));
		// 无数据时隐藏列表
		if (orderCount <= 0) {
			lvList.setVisibility(View.INVISIBLE);
		} else {
			lvList.setVisibility(View.VISIBLE);
		}
		// 加载全部数据
		List<TipsEntity> twoCodeList = bill.getAll();
		// addAll clears the adapter first, so calling this repeatedly does not duplicate rows.
		adapter.addAll(twoCodeList);
		// Ends the pull-up loading indicator started by onLoadMore.
		lvList.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		refreshListview();
	}

	@Override
	public void onEventRunEnd(Event pEvent) {
		// Only a successful Http_Tips event updates the screen; all events are still passed to the
		// base class afterward.
		if (pEvent.isSuccess()
				&& pEvent.getEventCode() == YunDaEventCode.Http_Tips) {
			dismissCommonProgressDialog();
			AndroidCommonUtil.showMessage("更新完成！", context);
			adapter.clear();
			refreshListview();
		}

		super.onEventRunEnd(pEvent);
	}

	/**
	 * 描述：跳转到下载列表
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, TipsListActivity.class));
	}

	/**
	 * Holds the rows in its own list; getCount, getItem and getItemId read from it, and the base
	 * TitlesAdapter fills each row through onSetValueForItem.
	 */
	private class TipsAdapter extends TitlesAdapter {
		private List<TipsEntity> entityList;

		public TipsAdapter(Context content, ViewGroup titlesViews) {
			super(content, titlesViews);
			entityList = new ArrayList<TipsEntity>();
		}

		public void addAll(Collection<TipsEntity> collection) {
			entityList.clear();
			entityList.addAll(collection);
			notifyDataSetChanged();
		}

		public void add(TipsEntity model) {
			// Appends without notifyDataSetChanged, so the list redraws only after a later call
			// that notifies.
			entityList.add(model);
		}

		public void clear() {
			entityList.clear();
			notifyDataSetChanged();
		}

		@Override
		protected void onSetValueForItem(List<TextView> itemViews,
				Object valueModel) {
			TipsEntity rm = (TipsEntity) valueModel;
			itemViews.get(0).setText(rm.getTyps() + "");
			// The second column joins three custom fields with "#", so "A", "B" and "C" appear as
			// "A#B#C".
			itemViews.get(1).setText(
					rm.getCustom_1() + "#" + rm.getCustom_2() + "#"
							+ rm.getCustom_3());
			itemViews.get(2).setText(rm.getTips() + "");
		}

		@Override
		public int getCount() {
			return entityList.size();
		}

		@Override
		public Object getItem(int position) {
			return entityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

}
