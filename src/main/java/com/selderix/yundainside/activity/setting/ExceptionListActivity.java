/*
 * Lists every stored problem record from AbnormalSignBLL, code and description, with the total
 * count above it, all loaded at once rather than in pages. The update button starts the
 * Http_DownloadAbnormalSign event unless a download is already running, and when that event ends
 * with success the whole list and count are read again from the store.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.adapter.TitlesAdapter;
import com.selderix.yundainside.bll.AbnormalSignBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.AbnormalSignDBModel;
import com.selderix.yundainside.util.Common;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_exceptionlist)
public class ExceptionListActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnUpdate)
	private Button btnUpdate;
	@ViewInject(R.id.tvNum)
	private TextView tvNum;
	@ViewInject(R.id.lv)
	private ListView lv;
	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;

	private ExceptionListAdapter adapter;

	/**
	 * Source of the count and the rows; both are read on the main thread in updateListView.
	 */
	private AbnormalSignBLL abnormalSignBLL = new AbnormalSignBLL();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.ExceptionList, Common.loginUser.getUserName()));
		onInitListView();
		onInitEventEndListener();
	}

	private void onInitListView() {
		// The adapter is set on the list before updateListView fills it.
		adapter = new ExceptionListAdapter(this, llTitles);
		lv.setAdapter(adapter);
		updateListView();
	}

	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_DownloadAbnormalSign, this);
	}

	private void updateListView() {
		long count = abnormalSignBLL.getCount();
		tvNum.setText(String.valueOf(count));
		// Each call reads the entire set, ordered by id, and replaces the adapter contents rather
		// than adding to them.
		List<AbnormalSignDBModel> list = abnormalSignBLL.getAllOrderById();
		adapter.replaceAll(list);
	}

	@Override
	@OnClick({R.id.btnBack,R.id.btnUpdate})
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.btnUpdate) {
			// Skipped with a message while the shared Common.downloadStatus reads DOWNLOADING.
			if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
				pushEventWithProgess(YunDaEventCode.Http_DownloadAbnormalSign,
						R.string.ExceptionList_Progress_Tips1);
			} else {
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", ExceptionListActivity.this);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.isSuccess()) {
			int eventCode = event.getEventCode();
			if (eventCode == YunDaEventCode.Http_DownloadAbnormalSign) {
				// The list is reloaded before the progress dialog closes, so the new rows are in
				// place when it goes.
				updateListView();
				dismissCommonProgressDialog();
				AndroidCommonUtil.showMessage("更新完成！", context);
			}
		}
		// Called for every event, success or not, so base handling always runs.
		super.onEventRunEnd(event);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, ExceptionListActivity.class);
		context.startActivity(intent);
	}

	private class ExceptionListAdapter extends TitlesAdapter {

		private List<AbnormalSignDBModel> models = new ArrayList<>();

		public ExceptionListAdapter(Context context, ViewGroup llTitlesLayout) {
			super(context, llTitlesLayout);
		}

		public void replaceAll(Collection<AbnormalSignDBModel> models) {
			// A null list leaves the previous rows shown and skips the redraw, while the count
			// label has already been updated.
			if (models != null) {
				this.models.clear();
				this.models.addAll(models);
				notifyDataSetChanged();
			}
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
			// The row position serves as the id.
			return position;
		}

		@Override
		protected void onSetValueForItem(List<TextView> holder, Object value) {
			AbnormalSignDBModel abnormalSignDBModel = (AbnormalSignDBModel) value;
			// Column 0 shows the problem code, column 1 its description.
			holder.get(0).setText(abnormalSignDBModel.getProblemCode());
			holder.get(1).setText(abnormalSignDBModel.getProblemDesc());
		}

	}
}
