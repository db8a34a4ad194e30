/*
 * Shows a paged list of the records held by BarcodeDistributeBLL, each as a number range and a
 * time range, with their total in a counter and a button to download fresh data. Opening the
 * screen and each pull-up load call refreshListView, which counts the rows on an io thread and
 * then, on the main thread, appends the next 150 rows from the offset in start. A successful
 * Http_Download_BarcodeDistribute event resets start, empties the adapter and reloads from the
 * first row. Downloads are blocked while the shared Common.downloadStatus reports one in progress.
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
import com.selderix.yundainside.bll.BarcodeDistributeBLL;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.BarcodeDistributeDBModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_barcode_distribute)
public class BarcodeDistributeActivity extends BaseActivity implements View.OnClickListener, PullUpListView.IXListViewListener {

	@ViewInject(R.id.btnUpdate) private Button btnUpdate;
	@ViewInject(R.id.btnBack) private Button btnBack;
	@ViewInject(R.id.tvNum) private TextView tvNum;
	@ViewInject(R.id.llTitles) private LinearLayout llTitles;
	@ViewInject(R.id.lv) private PullUpListView lv;
	
	private BarcodeDistributeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title string is formatted with the logged-in user's name, so Common.loginUser must
		// be set before launch.
		setTitle(getString(R.string.BarcodeDistributeList, Common.loginUser.getUserName()));
		initViews();
		OnInitEventEndListener();
	}
	
	private BarcodeDistributeBLL barcodeDistributeBLL = new BarcodeDistributeBLL();
	
	private void initViews() {
		// Enabling pull-up loading lets the list call onLoadMore, the only path to pages after the
		// first.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		adapter = new BarcodeDistributeAdapter(this, llTitles);
		lv.setAdapter(adapter);
		refreshListView();
	}
	
	private void OnInitEventEndListener() {
		// Ties the end of the download event to onEventRunEnd in this activity.
		addAndManageOnEventEndListener(YunDaEventCode.Http_Download_BarcodeDistribute, this);
	}

	@Override
	@OnClick({R.id.btnBack,R.id.btnUpdate})
	public void onClick(View v) {
		// While a download is running, a message is shown and no event is pushed.
		if(v == btnBack)
			finish();
		else if(v == btnUpdate)
			if(Common.downloadStatus != DownloadStatusEnum.DOWNLOADING)	
				pushEventWithProgess(YunDaEventCode.Http_Download_BarcodeDistribute, R.string.BarcodeDistributeList_progress_tips1);
			else
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Other events, and failed downloads, skip the reload and go straight to super.
		if(event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_Download_BarcodeDistribute) {
			// refreshListView appends from start, so both the reset and the clear are needed
			// before it; without them rows repeat or the read starts past the new data.
			start = 0;
			adapter.clear();
			refreshListView();
			dismissCommonProgressDialog();
			AndroidCommonUtil.showMessage("更新完成！", context);
		}
		super.onEventRunEnd(event);
	}

	private class BarcodeDistributeAdapter extends TitlesAdapter {

		private List<BarcodeDistributeDBModel> models = new ArrayList<BarcodeDistributeDBModel>();

		public BarcodeDistributeAdapter(Context context, ViewGroup viewWithItemChildViews) {
			super(context, viewWithItemChildViews);
		}
		
		public void replaceAll(Collection<BarcodeDistributeDBModel> collection) {
			if(collection != null) {
				models.clear();
				models.addAll(collection);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * No notify here; refreshListView notifies once after adding a page.
		 */
		public void add(BarcodeDistributeDBModel model) { models.add(model); }
		
		/**
		 * Notifies at once so the empty list is drawn before the reload arrives.
		 */
		public void clear() { models.clear(); notifyDataSetChanged(); }
		
		@Override
		public int getCount() { return models.size(); }

		@Override
		public Object getItem(int position) { return models.get(position); }

		/**
		 * Ids are positions, so they change when the list is cleared and refilled.
		 */
		@Override
		public long getItemId(int position) { return position; }

		@Override
		protected void onSetValueForItem(List<TextView> textViews, Object itemObject) {
			BarcodeDistributeDBModel m = (BarcodeDistributeDBModel)itemObject;
			// Number range and time range are each joined as "start/end" into one column.
			textViews.get(0).setText(m.getStartNumber() + "/" + m.getEndNumber());
			textViews.get(1).setText(m.getStartTime() + "/" + m.getEndTime());
		}
		
	}

	/**
	 * Offset for the next page, advanced by 150 after each load.
	 */
	private int start = 0;
	
	public void refreshListView() {
		Observable
		.create(new ObservableOnSubscribe<Long>() {

			@Override
			public void subscribe(ObservableEmitter<Long> e) throws Exception {
				// The count runs on the io scheduler and is delivered to the consumer on the main
				// thread.
				long count = barcodeDistributeBLL.getCount();
				e.onNext(count);
				e.onComplete();
			}
			
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Consumer<Long>() {

			@Override
			public void accept(Long t) throws Exception {
				tvNum.setText(String.valueOf(t));
				// Zero or fewer rows hide the list but leave its space in the layout.
				if(t <= 0)
					lv.setVisibility(View.INVISIBLE);
				else
					lv.setVisibility(View.VISIBLE);
				
				// Reads up to 150 rows from start on the main thread; with start at 300, rows
				// 300–449 are appended.
				for(BarcodeDistributeDBModel m : barcodeDistributeBLL.getAll(start, 150))
					adapter.add(m);
				adapter.notifyDataSetChanged();
				start += 150;
				// Clears the loading footer so another pull-up can start the next page.
				lv.stopLoadMore();
			}
			
		}, new Consumer<Throwable>() {

			@Override
			public void accept(Throwable t) throws Exception {
				// Errors are only logged with their message; nothing is shown to the user.
				MyLog.log("[refreshListView]", t.getMessage());
			}

		});
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, BarcodeDistributeActivity.class));
	}

	@Override
	public void onLoadMore() {
		// Each pull-up appends the next page of 150 rows.
		refreshListView();
	}

}
