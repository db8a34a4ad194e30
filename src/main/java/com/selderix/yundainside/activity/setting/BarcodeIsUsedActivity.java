/*
 * Shows the locally stored list of used barcodes with their count, and lets the user refresh it by
 * downloading again. onCreate builds the adapter, fills it from BarcodeIsUsedBLL and registers for
 * the end of the Http_Download_BarcodeIsUsed event. The update button starts that event with a
 * progress dialog, unless the shared Common.downloadStatus says a download is already running.
 * When the event ends successfully, onEventRunEnd reloads the count and rows from the BLL, closes
 * the dialog and shows a message.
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
import com.selderix.yundainside.bll.BarcodeIsUsedBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.BarcodeIsUsedDBModel;
import com.selderix.yundainside.util.Common;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 该控件可以消费消息：YunDaEventCode.Http_Download_BarcodeIsUsed
 */
@ContentView(R.layout.activity_barcode_is_used)
public class BarcodeIsUsedActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnUpdate)
	private Button btnUpdate;

	@ViewInject(R.id.tvNum)
	private TextView tvNum;
	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;
	@ViewInject(R.id.lv)
	private ListView lv;
	private BarcodeIsUsedAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title is formatted with the logged-in user's name, so Common.loginUser must already
		// be set when this screen opens.
		this.setTitle(getString(R.string.BarcodeIsUsedList,
				Common.loginUser.getUserName()));
		initViews();
		// Registering here is what makes onEventRunEnd receive the end of the barcode download
		// event.
		OnInitEventEndListener();

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The adapter draws its header in llTitles and fills each row through onSetValueForItem.
		adapter = new BarcodeIsUsedAdapter(this, llTitles);
		lv.setAdapter(adapter);
		updateListView();
	}

	/**
	 * 更新ListView
	 */
	private void updateListView() {

		// The count and the rows are both read fresh from the BLL on each call, so the label and
		// the list show the stored data at the same moment.
		BarcodeIsUsedBLL bll = new BarcodeIsUsedBLL();
		// 更新当前数量
		this.tvNum.setText(String.valueOf(bll.getCount()));
		adapter.replaceAll(bll.getAllOrderById());
	}

	/**
	 * 注册有关的On事件
	 */
	private void OnInitEventEndListener() {
		this.addAndManageOnEventEndListener(
				YunDaEventCode.Http_Download_BarcodeIsUsed, this);
	}

	@OnClick({ R.id.btnBack, R.id.btnUpdate })
	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			this.finish();
		} else if (v == btnUpdate) {
			// 更新失效条码
			if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
				// The progress dialog opened here is closed in onEventRunEnd once this event ends
				// successfully.
				this.pushEventWithProgess(
						YunDaEventCode.Http_Download_BarcodeIsUsed,
						R.string.BarcodeIsUsedList_progress_tips1);
			} else {
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event evt) {

		// Only a successful end of this event code reloads the list. Every event, handled here or
		// not, is then passed on to super.
		if (evt.isSuccess()) {
			if (evt.getEventCode() == YunDaEventCode.Http_Download_BarcodeIsUsed) {// 更新失效条码
				updateListView();
				dismissCommonProgressDialog();
				AndroidCommonUtil.showMessage("更新完成！", context);
			}
		}
		super.onEventRunEnd(evt);
	}

	/**
	 * 启动该页面
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, BarcodeIsUsedActivity.class));
	}

	/**
	 * 失效条码的适配器
	 * 
	 */
	private class BarcodeIsUsedAdapter extends TitlesAdapter {

		/**
		 * The adapter owns this list, and replaceAll copies the given rows into it.
		 */
		private List<BarcodeIsUsedDBModel> models = new ArrayList<BarcodeIsUsedDBModel>();

		public BarcodeIsUsedAdapter(Context context, ViewGroup titles) {
			super(context, titles);
		}

		/**
		 * 更新集合
		 * 
		 * @param list
		 */
		public void replaceAll(Collection<BarcodeIsUsedDBModel> list) {
			// A null collection leaves the current rows untouched, while an empty one clears the
			// list.
			if (list != null) {
				models.clear();
				models.addAll(list);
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
		protected void onSetValueForItem(List<TextView> list, Object obj) {
			BarcodeIsUsedDBModel model = (BarcodeIsUsedDBModel) obj;
			list.get(0).setText(model.getCode());
			// A state of "1" shows the first label; any other value shows the second.
			if (model.getState().equals("1")) {
				list.get(1).setText("启用");
			} else {
				list.get(1).setText("不启用");
			}
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the row positions.
			return position;
		}
	}

}
