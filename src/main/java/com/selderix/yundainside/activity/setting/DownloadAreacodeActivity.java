/*
 * Shows the stored area codes and lets the user download them again. initViews sets up the pull-up
 * list and loads the data at once. Each pull-up load and each successful download reloads it
 * through refreshListview. Update is refused with a message while Common.downloadStatus reports a
 * download in progress; otherwise it pushes the download event with a progress dialog.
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
import com.selderix.yundainside.bll.AreaCodeBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.AreaCodeData;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_download_areacode)
public class DownloadAreacodeActivity extends BaseActivity implements
		View.OnClickListener, PullUpListView.IXListViewListener {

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
	private AreaCodeAdapter adapter;

	private AreaCodeBLL bill = new AreaCodeBLL();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.title_areacode, Common.loginUser.getUserName()));

		initViews();
		onInitEventEndListener();
	}

	private void initViews() {
		lvList.setPullLoadEnable(true);
		lvList.setXListViewListener(this);

		adapter = new AreaCodeAdapter(this, llTitles);
		lvList.setAdapter(adapter);

		refreshListview();
	}

	private void onInitEventEndListener() {
		this.addAndManageOnEventEndListener(
				YunDaEventCode.Http_DownloadAreaCode, this);
	}

	@OnClick({ R.id.btnBack, R.id.btnUpdate })
	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			this.finish();
		} else if (v == btnUpdate) {
			// This check keeps a second download from starting while one shared status still
			// reports downloading.
			if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
				this.pushEventWithProgess(
						YunDaEventCode.Http_DownloadAreaCode,
						R.string.downloading);
			} else {
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试",this);
			}
		}
	}

	@Override
	public void onLoadMore() {
		refreshListview();
	}

	/**
	 * Reads the count for the header, then replaces the list with every stored row through addAll,
	 * so a pull-up load reloads the same full set instead of appending a page.
	 */
	public void refreshListview() {
		long count = bill.getCount();
		tvNum.setText(String.valueOf(count));
		// The list is hidden when nothing is stored and shown again once rows exist.
		if (count <= 0) {
			lvList.setVisibility(View.INVISIBLE);
		} else {
			lvList.setVisibility(View.VISIBLE);
		}

		List<AreaCodeData> list = bill.getAll();
		adapter.addAll(list);
		lvList.stopLoadMore();
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only a successful download of this event code clears and reloads the list; every event
		// is still passed on to the base handler.
		if (event.isSuccess() == true) {
			if (event.getEventCode() == YunDaEventCode.Http_DownloadAreaCode) {
				dismissCommonProgressDialog();
				AndroidCommonUtil.showMessage("更新完成！",context);
				adapter.clear();
				refreshListview();
			}
		}
		super.onEventRunEnd(event);
	}

	public static void launch(Context context) {
		Intent i = new Intent(context, DownloadAreacodeActivity.class);
		context.startActivity(i);
	}

	private class AreaCodeAdapter extends TitlesAdapter {
		private List<AreaCodeData> dataList = new ArrayList<>();

		public AreaCodeAdapter(Context context, ViewGroup llTitles) {
			super(context, llTitles);
		}

		/**
		 * addAll clears before copying, so repeated calls never duplicate rows.
		 */
		public void addAll(Collection<AreaCodeData> models) {
			this.dataList.clear();
			this.dataList.addAll(models);
			notifyDataSetChanged();
		}

		/**
		 * add appends without notifying, so the caller must notify the list afterwards.
		 */
		public void add(AreaCodeData m) {
			dataList.add(m);
		}

		public void clear() {
			dataList.clear();
			notifyDataSetChanged();
		}

		@Override
		protected void onSetValueForItem(List<TextView> txtVlist,
				Object item) {
			AreaCodeData m = (AreaCodeData) item;
			
			// String concatenation turns either value into text whatever its type, and a null
			// becomes "null".
			txtVlist.get(0).setText(""+m.getArea_code());
			txtVlist.get(1).setText(""+m.getArea_name());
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
			return position;
		}


	}
}
