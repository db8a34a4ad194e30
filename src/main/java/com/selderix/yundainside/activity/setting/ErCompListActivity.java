/*
 * Shows stored records from ErCompBLL in a pull-up list, 150 rows per page, with the total count
 * above it. Opening the screen loads the first page, and each pull-up calls onLoadMore, which
 * appends the next page through refreshListView and moves the start offset on. The update button
 * starts the Http_DownloadErComp event unless a download is running. When that event ends with
 * success, the offset is reset, the adapter is emptied and the list reloads from the first page.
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
import com.selderix.yundainside.bll.ErCompBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.ErCompDBModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_arrearagelist)
public class ErCompListActivity extends BaseActivity implements View.OnClickListener,
		PullUpListView.IXListViewListener {

	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnUpdate)
	private Button btnUpdate;
	@ViewInject(R.id.tvNum)
	private TextView tvNum;
	@ViewInject(R.id.lv)
	private PullUpListView lv;
	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;

	private ErCompBLL erCompBLL = new ErCompBLL();

	private ArrearageListAdapter adapter;
	/**
	 * Offset of the next page to load: 0 at first, 150 after the first load, 300 after one
	 * pull-up, and set back to 0 only after a successful download.
	 */
	private int start = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the user name from Common.loginUser, so that must be set before the screen opens.
		setTitle(getString(R.string.ArrearageList, Common.loginUser.getUserName()));
		initViews();
		onInitEventEndListener();
	}

	private void initViews() {
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		adapter = new ArrearageListAdapter(this, llTitles);
		lv.setAdapter(adapter);
		refreshListView();
	}

	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_DownloadErComp, this);
	}

	@Override
	@OnClick({ R.id.btnBack, R.id.btnUpdate })
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.btnUpdate) {
			// Common.downloadStatus is shared across screens; while it reads DOWNLOADING no second
			// download starts here and a message is shown instead.
			if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
				pushEventWithProgess(YunDaEventCode.Http_DownloadErComp,
						R.string.ArrearageList_progress_tips1);
			} else {
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", ErCompListActivity.this);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.isSuccess()) {
			int eventCode = event.getEventCode();
			if (eventCode == YunDaEventCode.Http_DownloadErComp) {
				dismissCommonProgressDialog();
				AndroidCommonUtil.showMessage("更新完成！", context);
				// The offset is reset and the rows cleared before reloading, otherwise the fresh
				// first page would be appended after the old rows or read from a later offset.
				start = 0;
				adapter.clear();
				refreshListView();
			}
		}
		// Runs for every event, failed ones included, so the base class handling is never skipped.
		super.onEventRunEnd(event);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, ErCompListActivity.class);
		context.startActivity(intent);
	}

	private class ArrearageListAdapter extends TitlesAdapter {

		private List<ErCompDBModel> models = new ArrayList<>();

		public ArrearageListAdapter(Context context, ViewGroup llTitlesLayout) {
			super(context, llTitlesLayout);
		}

		public void replaceAll(Collection<ErCompDBModel> models) {
			this.models.clear();
			this.models.addAll(models);
			notifyDataSetChanged();
		}

		public void clear() {
			models.clear();
			notifyDataSetChanged();
		}

		/**
		 * Does not notify the list; refreshListView adds a whole page and then notifies once.
		 */
		public void add(ErCompDBModel model) {
			models.add(model);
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

		@Override
		protected void onSetValueForItem(List<TextView> holder, Object value) {
			ErCompDBModel erCompDBModel = (ErCompDBModel) value;
			holder.get(0).setText(erCompDBModel.getSiteID());
			// Each known site flag from 0 to 4 gets its own status label, and any other value gets
			// a fallback label.
			switch (erCompDBModel.getSiteFlag()) {
			case "0":
				holder.get(1).setText("暂停");
				break;
			case "1":
				holder.get(1).setText("正常");
				break;
			case "2":
				holder.get(1).setText("预备关闭");
				break;
			case "3":
				holder.get(1).setText("欠费关闭");
				break;
			case "4":
				holder.get(1).setText("扫描关闭");
				break;
			default:
				holder.get(1).setText("未知状态");
				break;
			}
		}
	}

	public void refreshListView() {
		// The count is the total in the store, not the rows loaded so far: with 400 records the
		// label shows 400 while the list holds 150. With none, the list is hidden but keeps its
		// space.
		long count = erCompBLL.getCount();
		tvNum.setText(String.valueOf(count));
		if (count > 0) {
			lv.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.INVISIBLE);
		}
		// load the next page of 150 records
		List<ErCompDBModel> list = erCompBLL.getAll(start, 150);
		// A null page adds nothing, yet the offset below still moves on by 150.
		if (list != null) {
			for (ErCompDBModel erCompDBModel : list) {
				adapter.add(erCompDBModel);
			}
		}
		adapter.notifyDataSetChanged();
		start += 150;
		lv.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		refreshListView();
	}

	/**
	 * Loads every record off the main thread, then after a 500 ms delay replaces the adapter
	 * contents, updates the count and closes the progress dialog.
	 */
	private class LoadERTask extends AsyncTask<Void, Void, List<ErCompDBModel>> {

		@Override
		protected void onPreExecute() {
			showCommProgressDialog("正在加载欠费公司列表...");
		}

		@Override
		protected List<ErCompDBModel> doInBackground(Void... params) {
			return erCompBLL.getAll();
		}

		@Override
		protected void onPostExecute(final List<ErCompDBModel> result) {
			getWindow().getDecorView().postDelayed(new Runnable() {

				@Override
				public void run() {
					adapter.replaceAll(result);
					tvNum.setText(String.valueOf(erCompBLL.getCount()));
					dismissCommonProgressDialog();
				}
			}, 500);
		}

	}

}
