/*
 * Shows the truck-to-air rows stored in the local database and lets the user download them again.
 * updateListView reads the count and all rows from a new TruckToAirBLL and puts them in
 * TruckToAirAdapter. The update button pushes Http_Download_TruckToAir unless the shared download
 * status says a download is running, and a successful end of that event reloads the list.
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
import com.selderix.yundainside.bll.TruckToAirBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.TruckToAirDBModel;
import com.selderix.yundainside.util.Common;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_truck_to_air)
public class TruckToAirActivity extends BaseActivity implements View.OnClickListener {
	// 返回
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	// 更新
	@ViewInject(R.id.btnUpdate)
	private Button btnUpdate;

	@ViewInject(R.id.tvNum)
	private TextView tvNum;

	@ViewInject(R.id.lv)
	private ListView lv;

	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;

	private TruckToAirAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.TruckToAirList,
				Common.loginUser.getUserName()));
		// 初始化界面
		this.initViews();
		// addEventEndListener
		this.OnInitEventEndListener();
	}

	private void initViews() {
		adapter = new TruckToAirAdapter(this, llTitles);
		lv.setAdapter(adapter);
		updateListView();
	}

	/**
	 * Sets the count before loading the rows, so the count changes even when the row query returns
	 * null and replaceAll keeps the old rows.
	 */
	private void updateListView() {
		TruckToAirBLL bll=new TruckToAirBLL();
		long num = bll.getCount();
		List<TruckToAirDBModel> truckToAirList = null;
		tvNum.setText(String.valueOf(num));
		truckToAirList = bll.getAllOrderById();
		adapter.replaceAll(truckToAirList);
	}

	private void OnInitEventEndListener() {
		this.addAndManageOnEventEndListener(
				YunDaEventCode.Http_Download_TruckToAir, this);
	}

	@Override
	@OnClick( { R.id.btnBack, R.id.btnUpdate })
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnUpdate) {
			// Blocks a new download while Common.downloadStatus reports one in progress anywhere
			// in the app.
			if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
				pushEventWithProgess(
						YunDaEventCode.Http_Download_TruckToAir,
						R.string.TruckToAirList_progress_tips1);
			} else {
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event pEvent) {
		// Failed events and other event codes skip the reload and go straight to the base class.
		if (pEvent.isSuccess()
				&& pEvent.getEventCode() == YunDaEventCode.Http_Download_TruckToAir) {
			// The list is reloaded before the progress dialog closes, so the user sees the new
			// rows along with the completion message.
			updateListView();
			dismissCommonProgressDialog();
			AndroidCommonUtil.showMessage("更新完成！", context);
		}
		super.onEventRunEnd(pEvent);
	}

	/**
	 * 描述：跳转到下载列表
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, TruckToAirActivity.class));
	}

	/**
	 * 描述：列表适配器
	 * 
	 */
	private class TruckToAirAdapter extends TitlesAdapter {
		private List<TruckToAirDBModel> models;

		public TruckToAirAdapter(Context context, ViewGroup titlesViews) {
			super(context, titlesViews);
			models = new ArrayList<TruckToAirDBModel>();
		}

		/**
		 * 描述：将Collection<TruckToAirDBModel>类型的数据替换进models
		 * 
		 * @param collection
		 */
		public void replaceAll(Collection<TruckToAirDBModel> collection) {
			// A null collection leaves the current rows untouched instead of clearing them.
			if (collection != null) {
				models.clear();
				models.addAll(collection);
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
		protected void onSetValueForItem(List<TextView> itemViews,
				Object valueMode) {
			TruckToAirDBModel tr = (TruckToAirDBModel) valueMode;
			itemViews.get(0).setText(tr.getDistributionCenter());
			itemViews.get(1).setText(tr.getAirCode());
			// A state of exactly "1" shows as enabled; any other value shows as disabled.
			if (tr.getState().equals("1")) {
				itemViews.get(2).setText("启用");
			} else {
				itemViews.get(2).setText("禁用");
			}
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ID of their own, so the position serves as the ID.
			return position;
		}
	}

}
