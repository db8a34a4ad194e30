/*
 * Shows the stored problem-reason records with their count and lets the user refresh them by
 * download. initViews builds the adapter over the llTitles header and fills it through
 * updateListView, which reads the count and the rows from a new ProblemBLL. The Update button
 * starts the Http_DownloadProblem event with a progress dialog. onEventRunEnd receives the end of
 * that event because onCreate registered this activity for that code, and it reloads the list.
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
import com.selderix.yundainside.bll.ProblemBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.ProblemDbModel;
import com.selderix.yundainside.util.Common;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 问题件原因列表
 * 
 */
@ContentView(R.layout.activity_problemreason)
public class ProblemReasonActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.btnBack)
	private Button btnBack;

	@ViewInject(R.id.btnUpdate)
	private Button btnUpdate;

	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;

	@ViewInject(R.id.lv)
	private ListView lv;

	@ViewInject(R.id.tvNum)
	private TextView tvNum;

	private ProblemResonAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.ProblemList, Common.loginUser.getUserName()));
		
		this.initViews();
		// Registration must happen here so that the end of a download started from Update reaches
		// onEventRunEnd.
		this.OnInitEventEndListener();
	}

	
	private void initViews() {
		
		adapter = new ProblemResonAdapter(this, llTitles);
		lv.setAdapter(adapter);

		updateListView();
	}
	
	
	
	private void updateListView(){
		ProblemBLL bll = new ProblemBLL();
		// The count and the rows come from two separate calls on the same ProblemBLL.
		tvNum.setText(String.valueOf(bll.Count()));
		adapter.replaceAll(bll.getAll());
	}
	
	private void OnInitEventEndListener() {
		this.addAndManageOnEventEndListener(
				YunDaEventCode.Http_DownloadProblem, this);
	}

	@Override
	@OnClick({ R.id.btnBack, R.id.btnUpdate })
	public void onClick(View view) {
		if (view == btnBack) {
			this.finish();
		} else if (view == btnUpdate) {
			// Common.downloadStatus is shared across the app; while it is DOWNLOADING, no new
			// download starts and a message asks the user to retry later.
			if(Common.downloadStatus !=DownloadStatusEnum.DOWNLOADING){
				pushEventWithProgess(YunDaEventCode.Http_DownloadProblem,
					R.string.ProblemList_progress_tips1);
			}else{
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
			}
		}
	}
	@Override
	public void onEventRunEnd(Event event) {
		// Only a successful end of the problem download refreshes the list, closes the progress
		// dialog and reports completion; every event is still passed to the base class.
		if (event.isSuccess()
				&& event.getEventCode() == YunDaEventCode.Http_DownloadProblem) {// 问题件下载完成
			updateListView();
			this.dismissCommonProgressDialog();
			AndroidCommonUtil.showMessage("更新完成！", context);
		}
		super.onEventRunEnd(event);
	}
	
	
	private class ProblemResonAdapter extends TitlesAdapter {

		/**
		 * The adapter owns this list; replaceAll copies the given rows into it rather than keeping
		 * the caller's collection.
		 */
		private List<ProblemDbModel> models = new ArrayList<ProblemDbModel>();

		public ProblemResonAdapter(Context context, ViewGroup viewGroup) {
			super(context, viewGroup);
		}

		public void replaceAll(Collection<ProblemDbModel> list) {
			try {
				models.clear();
				models.addAll(list);
				notifyDataSetChanged();
			} catch (Exception e) {
				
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
			return position;
		}

		@Override
		protected void onSetValueForItem(List<TextView> tvList, Object object) {
			// The first three text views get code, name and type in that order, so the list passed
			// in must hold at least three views.
			ProblemDbModel model = (ProblemDbModel) object;
			tvList.get(0).setText(model.getCode());
			tvList.get(1).setText(model.getName());
			tvList.get(2).setText(model.getType());
		}

	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, ProblemReasonActivity.class);
		context.startActivity(intent);
	}
}
