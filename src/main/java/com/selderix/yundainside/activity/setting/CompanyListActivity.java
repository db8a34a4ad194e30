/*
 * Shows the locally stored company list in pages of 150 rows and lets the user download it again.
 * onCreate sets up the list and registers for the download event, and onPostCreate then loads the
 * first page. Each pull-up load calls refreshListView again, which appends the next page and moves
 * start forward. Update pushes the download event with a progress dialog. On success,
 * onEventRunEnd resets start and clears the adapter before reloading page one, which keeps the
 * start offset and the adapter contents in step.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_companylist)
public class CompanyListActivity extends BaseActivity implements
		View.OnClickListener, PullUpListView.IXListViewListener {
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnUpdate)
	private Button btnUpdate;
	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;
	@ViewInject(R.id.tvCount)
	private TextView tvCount;
	@ViewInject(R.id.lv)
	private PullUpListView lv;

	private CompanyListAdapter adapter;
	/**
	 * Offset of the next page into the stored rows. It grows by 150 on each refresh and goes back
	 * to 0 after a successful download.
	 */
	private int start = 0;
	private CompListBLL comListBLL = new CompListBLL();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.DownloadComList, Common.loginUser.getUserName()));
		initViews();
		onInitEventEndListener();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The first page loads here, after onCreate has created the adapter and set up the list.
		refreshListView();
	}

	private void initViews() {
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);

		adapter = new CompanyListAdapter(this, llTitles);
		lv.setAdapter(adapter);
	}

	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(
				YunDaEventCode.Http_DownloadCompyList, this);
	}

	@OnClick({ R.id.btnBack, R.id.btnUpdate })
	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			this.finish();
		} else if (v == btnUpdate) {
			this.pushEventWithProgess(
					YunDaEventCode.Http_DownloadCompyList,
					R.string.DownloadComList_progress_tips1);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only a successful download event reloads the list; every event, failed ones included, is
		// still passed on to the base handler.
		if (event.isSuccess() == true) {
			if (event.getEventCode() == YunDaEventCode.Http_DownloadCompyList) {
				dismissCommonProgressDialog();
				AndroidCommonUtil.showMessage("更新完成！",context);
				start = 0;
				adapter.clear();
				refreshListView();
			}
		}
		super.onEventRunEnd(event);
	}

	public static void launch(Context context) {
		Intent i = new Intent(context, CompanyListActivity.class);
		context.startActivity(i);
	}

	@Override
	public void onLoadMore() {
		refreshListView();
	}

	/**
	 * Appends one page per call. For example, with 320 stored rows, successive calls ask for rows
	 * from offsets 0, 150 and 300, and start becomes 150, 300 and 450.
	 */
	public void refreshListView() {
		long count = comListBLL.getCount();
		tvCount.setText(String.valueOf(count));
		// The count covers every stored row, not just the loaded ones, and the list is hidden when
		// there are none.
		if (count <= 0) {
			lv.setVisibility(View.INVISIBLE);
		} else {
			lv.setVisibility(View.VISIBLE);
		}

		// 分页加载，每次 150 条
		List<CompyDBModel> list = comListBLL.getAll(start, 150);
		if (list != null) {
			for (CompyDBModel m : list) {
				adapter.add(m);
			}
		}
		// add does not notify the list, so a single notify follows the whole batch.
		adapter.notifyDataSetChanged();
		// The offset moves a full page even when fewer rows came back.
		start += 150;
		// Ends the pull-up loading state that onLoadMore started.
		lv.stopLoadMore();
	}

	private class CompanyListAdapter extends TitlesAdapter {
		private List<CompyDBModel> models = new ArrayList<>();

		public CompanyListAdapter(Context context, ViewGroup llTitles) {
			super(context, llTitles);
		}

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the whole contents and notifies; add only appends and leaves notifying to the
		 * caller.
		 */
		public void addAll(Collection<CompyDBModel> models) {
			this.models.clear();
			this.models.addAll(models);
			notifyDataSetChanged();
		}

		public void add(CompyDBModel m) {
			models.add(m);
		}

		@Override
		protected void onSetValueForItem(List<TextView> txtVlist,
				Object item) {
			CompyDBModel m = (CompyDBModel) item;
			
			txtVlist.get(0).setText(m.getSiteID());
			txtVlist.get(1).setText(m.getSiteName());
		}

		public void clear() {
			models.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Loads every stored row in the background, then on the UI thread waits 500 ms before
	 * replacing the adapter contents, updating the count and closing the dialog.
	 */
	private class LoadCompanyTask extends
			AsyncTask<Void, Void, List<CompyDBModel>> {
		@Override
		protected void onPreExecute() {
			showCommProgressDialog("正在加载公司列表...");
		}

		@Override
		protected List<CompyDBModel> doInBackground(Void... params) {
			return comListBLL.getAll();
		}

		@Override
		protected void onPostExecute(final List<CompyDBModel> result) {
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.addAll(result);
					tvCount.setText(String
							.valueOf(comListBLL.getCount()));
					dismissCommonProgressDialog();
				}
			}, 500);
		}
	}
}
