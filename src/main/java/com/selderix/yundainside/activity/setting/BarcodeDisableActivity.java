/*
 * Shows a paged list of the records held by BarcodeDisableBLL, with their total in a counter, and
 * lets the user start an HTTP update of that data. initViews and each pull-up load call
 * refreshListView, which reads the count on an io thread and then, on the main thread, appends the
 * next 150 rows from the offset kept in start. When the update event ends successfully,
 * onEventRunEnd resets start, empties the adapter and reloads the first page, so the list mirrors
 * the refreshed data.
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
import com.selderix.yundainside.bll.BarcodeDisableBLL;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.BarcodeDisableModel;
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

@ContentView(R.layout.activity_barcode_disable)
public class BarcodeDisableActivity extends BaseActivity implements View.OnClickListener, PullUpListView.IXListViewListener {

	@ViewInject(R.id.btnUpdate) private Button btnUpdate;
	@ViewInject(R.id.btnBack) private Button btnBack;
	@ViewInject(R.id.llTitles) private LinearLayout llTitles;
	@ViewInject(R.id.tvNum) private TextView tvNum;
	@ViewInject(R.id.lv) private PullUpListView lv;
	
	private BarcodeDisableAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Common.loginUser must already be set when the screen opens, or getUserName throws a
		// NullPointerException.
		setTitle(getString(R.string.BarcodeDisableList, Common.loginUser.getUserName()));
		initViews();
		OnInitEventEndListener();
	}
	
	private BarcodeDisableBLL disableBLL = new BarcodeDisableBLL();
	
	private void initViews() {
		// Pull-up loading is what makes the list call onLoadMore, which is how every page after
		// the first is fetched.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		adapter = new BarcodeDisableAdapter(this, llTitles);
		lv.setAdapter(adapter);
		refreshListView();
	}
	
	private void OnInitEventEndListener() {
		// Registers this activity for the end of the Http_BarcodeDisable event, so onEventRunEnd
		// receives it.
		addAndManageOnEventEndListener(YunDaEventCode.Http_BarcodeDisable, this);
	}
	

	@Override
	@OnClick({R.id.btnBack, R.id.btnUpdate})
	public void onClick(View v) {
		// Update is refused while Common.downloadStatus is DOWNLOADING; the user gets a message
		// instead and no event is pushed.
		if(v == btnBack)
			finish();
		else if(v == btnUpdate)
			if(Common.downloadStatus != DownloadStatusEnum.DOWNLOADING)
				pushEventWithProgess(YunDaEventCode.Http_BarcodeDisable, R.string.BarcodeDisableList_progress_tips1);
			else
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only a successful Http_BarcodeDisable event reloads the list; every event still reaches
		// super.
		if(event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_BarcodeDisable) {
			// start must go back to 0 and the adapter be emptied before reloading, because
			// refreshListView only appends; otherwise old rows stay and the read begins past the
			// new data.
			start = 0;
			adapter.clear();
			refreshListView();
			dismissCommonProgressDialog();
			AndroidCommonUtil.showMessage("更新完成！", context);
		}
		super.onEventRunEnd(event);
	}

	private class BarcodeDisableAdapter extends TitlesAdapter {

		private List<BarcodeDisableModel> models = new ArrayList<BarcodeDisableModel>();

		public BarcodeDisableAdapter(Context context, ViewGroup viewWithItemChildViews) {
			super(context, viewWithItemChildViews);
		}
		
		public void replaceAll(Collection<BarcodeDisableModel> collection) {
			if(collection != null) {
				models.clear();
				models.addAll(collection);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Does not notify the list, so a batch of adds costs one notifyDataSetChanged from the
		 * caller.
		 */
		public void add(BarcodeDisableModel model) { models.add(model); }
		
		public void clear() { models.clear(); notifyDataSetChanged(); }
		
		@Override
		public int getCount() { return models.size(); }

		@Override
		public Object getItem(int position) { return models.get(position); }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		protected void onSetValueForItem(List<TextView> textViews, Object itemObject) {
			BarcodeDisableModel m = (BarcodeDisableModel)itemObject;
			// The first column shows the number range as "start/end", the second the status.
			textViews.get(0).setText(m.getStartNumber() + "/" + m.getEndNumber());
			textViews.get(1).setText(m.getStatus());
		}
		
	}

	/**
	 * Offset of the next page; it grows by 150 per load, e.g. 0, then 150, then 300.
	 */
	private int start = 0;
	
	public void refreshListView() {
		Observable
		.create(new ObservableOnSubscribe<Long>() {

			@Override
			public void subscribe(ObservableEmitter<Long> e) throws Exception {
				// Only this count query runs on the io scheduler; the page query below runs in the
				// main-thread consumer.
				long count = disableBLL.getCount();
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
				// A count of zero or less hides the list with INVISIBLE, which keeps its layout
				// space.
				if(t <= 0)
					lv.setVisibility(View.INVISIBLE);
				else
					lv.setVisibility(View.VISIBLE);
				
				// Fetches up to 150 rows from start: the first load reads rows 0–149, the next
				// 150–299.
				for(BarcodeDisableModel m : disableBLL.getAll(start, 150))
					adapter.add(m);
				adapter.notifyDataSetChanged();
				start += 150;
				// Ends the pull-up loading state whether or not the page had rows.
				lv.stopLoadMore();
			}
			
		}, new Consumer<Throwable>() {

			@Override
			public void accept(Throwable t) throws Exception {
				// Failures in the count query or in the consumer are only logged; the list keeps
				// its loading state.
				MyLog.log("[refreshListView]", t.getMessage());
			}

		});
	}

	@Override
	public void onLoadMore() {
		refreshListView();
	}

	/**
	 * Starts this screen from any Context.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, BarcodeDisableActivity.class));
	}

}
