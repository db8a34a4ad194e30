/*
 * Shows the locally stored bill mark tips and lets the user download them again. BillMarkTipsBll,
 * created in initViews, supplies the count for tvNum and the rows of a two-column list. The update
 * button pushes Http_DownloadMarkTips with a progress dialog, unless the shared
 * Common.downloadStatus says a download is running. A successful end of that event closes the
 * dialog and reloads the list from the BLL. Pulling up the list reloads the whole table.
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
import com.selderix.yundainside.bll.BillMarkTipsBll;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.BillMarkTipsDbModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *提示列表
 *
 */
@ContentView(R.layout.activity_download_mark_tips)
public class DownloadMarkTipsActivity extends BaseActivity implements
		View.OnClickListener, PullUpListView.IXListViewListener {
	private MarktipsAdapter adapter;
	/**
	 * Created in initViews rather than at declaration, so it stays null until then; calling
	 * refreshListview any earlier would throw.
	 */
	private BillMarkTipsBll markTipsBll;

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
		setTitle(getString(R.string.title_mark, Common.loginUser.getUserName()));
		initViews();
		onInitEventEndListener();
	}

	private void initViews() {
		// Must be created before refreshListview at the end of this method, which reads both the
		// count and the rows from it.
		markTipsBll = new BillMarkTipsBll();
		lvList.setPullLoadEnable(true);
		lvList.setXListViewListener(this);
		adapter = new MarktipsAdapter(this, llTitles);
		lvList.setAdapter(adapter);
		refreshListview();
	}

	/** 初始化所有监听 */
	private void onInitEventEndListener() {
		// Routes the end of Http_DownloadMarkTips events to onEventRunEnd; without this call, a
		// finished update would never reload the list.
		addAndManageOnEventEndListener(YunDaEventCode.Http_DownloadMarkTips,
				this);
	}

	@OnClick({ R.id.btnBack, R.id.btnUpdate })
	@Override
	public void onClick(View view) {
		if (view == btnBack) {
			this.finish();
		} else if (view == btnUpdate) {
			// While the shared status is DOWNLOADING, a message replaces the request and nothing
			// is pushed.
			if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
				pushEventWithProgess(YunDaEventCode.Http_DownloadMarkTips,
						R.string.downloading);
			} else {
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
			}
		}
	}

	@Override
	public void onLoadMore() {
		refreshListview();
	}

	/** 刷新ListView */
	public void refreshListview() {
		// For example, with no stored tips the label shows "0" and the list turns INVISIBLE,
		// though it keeps its layout space.
		long count = markTipsBll.getCount();
		tvNum.setText(String.valueOf(count));
		if (count <= 0) {
			lvList.setVisibility(View.INVISIBLE);
		} else {
			lvList.setVisibility(View.VISIBLE);
		}
		List<BillMarkTipsDbModle> models = markTipsBll.getAll();
		adapter.addAll(models);
		// Resets the pull-up footer after each reload, whatever triggered the reload.
		lvList.stopLoadMore();
	}

	@Override
	public void onEventRunEnd(Event resultEvent) {
		// Only a successful result for this screen's event dismisses the dialog and rebuilds the
		// list.
		if (resultEvent.isSuccess()
				&& resultEvent.getEventCode() == YunDaEventCode.Http_DownloadMarkTips) {
			dismissCommonProgressDialog();
			AndroidCommonUtil.showMessage("更新完成！", context);
			adapter.clear();
			refreshListview();
		}
		// The base class sees every event, after the reload in the success case.
		super.onEventRunEnd(resultEvent);
	}

	/**
	 * 启动提示
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		Intent i = new Intent(context, DownloadMarkTipsActivity.class);
		context.startActivity(i);
	}
	/** 提示Appter */
	private class MarktipsAdapter extends TitlesAdapter {
		/**
		 * addAll replaces this list and notifies the view; add only appends.
		 */
		private List<BillMarkTipsDbModle> dbModleList = new ArrayList<BillMarkTipsDbModle>();

		public MarktipsAdapter(Context context, ViewGroup llTitles) {
			super(context, llTitles);
		}

		public void addAll(Collection<BillMarkTipsDbModle> job) {
			dbModleList.clear();
			dbModleList.addAll(job);
			MarktipsAdapter.this.notifyDataSetChanged();
		}

		public void add(BillMarkTipsDbModle job) {
			dbModleList.add(job);
		}

		public void clear() {
			dbModleList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dbModleList.size();
		}

		@Override
		public Object getItem(int position) {
			return dbModleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id because tips carry none here.
			return position;
		}

		@Override
		protected void onSetValueForItem(List<TextView> viewList,
				Object bindDataObj) {
			BillMarkTipsDbModle m = (BillMarkTipsDbModle) bindDataObj;
			// The first column joins four fields with '#'. For example, priority 1, type 2, tips
			// type 3 and scan type 4 show as "1#2#3#4". The row layout needs at least two
			// TextViews.
			viewList.get(0).setText(
					m.getPriority() + "#" + m.getType() + "#" + m.getTipsType()
							+ "#" + m.getScanType());
			// If getTips returns null, the concatenation shows the text "null" rather than an
			// empty cell.
			viewList.get(1).setText(m.getTips() + "");

		}
	}
}
