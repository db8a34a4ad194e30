/*
 * Shows a paged list of interception records from InterceptBll, with three columns per row, a
 * total counter and a button to download fresh data. Unlike the two sibling screens, the list is
 * first filled in onPostCreate and refreshListView reads both count and rows synchronously on the
 * calling thread. The update button asks the user to pick between two download modes, each pushing
 * Http_Barcode_intercept with a different extra argument. When that event succeeds, onEventRunEnd
 * dismisses the progress dialog, resets the page offset, clears the adapter and reloads the first
 * 150 rows.
 */
package com.selderix.yundainside.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.ExpInterceptEntity;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 拦截列表
 */
@ContentView(R.layout.activity_barcode_interceptlist)
public class BarcodeInterceptListActivity extends BaseActivity  implements View.OnClickListener, PullUpListView.IXListViewListener{
	
	@ViewInject(R.id.btnUpdate) private Button btnUpdate;
	@ViewInject(R.id.btnBack) private Button btnBack;
	@ViewInject(R.id.tvNum) private TextView tvNum;
	@ViewInject(R.id.llTitles) private LinearLayout llTitles;
	@ViewInject(R.id.lv_list) private PullUpListView lvList;
	
	private BarcodeInterceptAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Common.loginUser must be set before this screen opens, since its name goes into the
		// title.
		setTitle(getString(R.string.InterceptList, Common.loginUser.getUserName()));
		initViews();
		onInitEventEndListener();
	}
	
	private void initViews(){
		// Pull-up loading makes the list call onLoadMore, which loads every page after the first.
		lvList.setPullLoadEnable(true);
		lvList.setXListViewListener(this);
		adapter = new BarcodeInterceptAdapter(this, llTitles);
		lvList.setAdapter(adapter);
	}
	
	private void onInitEventEndListener(){
		// Registers for the end of the intercept event so onEventRunEnd receives it.
		addAndManageOnEventEndListener(YunDaEventCode.Http_Barcode_intercept, this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The first page loads here, after the views and adapter from onCreate exist.
		refreshListView();
	}
	
	@Override
	@OnClick({R.id.btnBack, R.id.btnUpdate }) 
	public void onClick(View v) {
		if(v == btnBack)
			finish();
		else if(v == btnUpdate){
			// While a download runs, only a message is shown and no dialog opens.
			if(Common.downloadStatus != DownloadStatusEnum.DOWNLOADING){
				// The positive (incremental) choice pushes the event with "0" and the negative
				// (full) choice with "1", both using the same progress text.
				new AlertDialog.Builder(this).setTitle("提示信息").setIcon(android.R.drawable.ic_dialog_info).setMessage("请选择下载方式?").setPositiveButton("增量下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pushEventWithProgess(YunDaEventCode.Http_Barcode_intercept, R.string.InterceptList_progress_tips1,"0");
					}
				}).setNegativeButton("全量下载", new DialogInterface.OnClickListener() {
				@Override
					public void onClick(DialogInterface dialog, int which) {
						pushEventWithProgess(YunDaEventCode.Http_Barcode_intercept, R.string.InterceptList_progress_tips1,"1");
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    // Returning true consumes key code 120 only; other keys reach the dialog
	                    // as usual.
	                    return keyCode == 120;
	                }
	               
	            }).setCancelable(false).show();  
			}else{
				AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
			}
		}
	}
	
	private InterceptBll interceptBll = new InterceptBll();
	
	
	/**
	 * 更新拦截数据列表
	 */
	private int start = 0;
	public void  refreshListView(){
		// Count and page are read on the calling thread, which here is the main thread.
		long count = interceptBll.getCount();
		tvNum.setText(String.valueOf(count));
		// Zero or fewer records hide the list while keeping its layout space.
		if(count <= 0)
			lvList.setVisibility(View.INVISIBLE);
		else
			lvList.setVisibility(View.VISIBLE);
		
		// Appends up to 150 rows from start: 0–149 first, then 150–299 on the next pull-up.
		for(ExpInterceptEntity e : interceptBll.getAll(start, 150))
			adapter.add(e);
		adapter.notifyDataSetChanged();
		start += 150;
		// Ends the loading state so a later pull-up can fetch the next page.
		lvList.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		refreshListView();
	}
	
	@Override
	public void onEventRunEnd(Event event){
		// Only a successful intercept event reloads; all events are still passed on to super.
		if(event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_Barcode_intercept){
			dismissCommonProgressDialog();
			AndroidCommonUtil.showMessage("更新完成！", context);
			// The reset and clear must come before the reload, because refreshListView appends
			// from start; otherwise old rows remain.
			start = 0;
			adapter.clear();
			refreshListView();
		}
		super.onEventRunEnd(event);
	}
	
	private class BarcodeInterceptAdapter extends TitlesAdapter{
		
		private List<ExpInterceptEntity> interceptEntityList = new ArrayList<ExpInterceptEntity>();;
		
		public BarcodeInterceptAdapter(Context context,
				ViewGroup viewWithItemChildViews) {
			super(context, viewWithItemChildViews);
		}
		
		/**
		 * Replaces the whole list with the collection rather than appending to it.
		 */
		public void addAll(Collection<ExpInterceptEntity> collection) {
			interceptEntityList.clear();
			interceptEntityList.addAll(collection);
			notifyDataSetChanged();
		}
		
		/**
		 * Does not notify; the caller notifies once per page.
		 */
		public void add(ExpInterceptEntity e) { interceptEntityList.add(e); }
		
		public void clear() { interceptEntityList.clear(); notifyDataSetChanged(); }

		@Override
		protected void onSetValueForItem(List<TextView> textViews,
				Object itemObject) {
			ExpInterceptEntity m = (ExpInterceptEntity)itemObject;
			// Joining with "" turns each value into text; a null value is shown as "null".
			textViews.get(0).setText(""+m.getBillCode());
			textViews.get(1).setText(""+m.getType());
			textViews.get(2).setText(""+m.getUDF());
		}

		@Override
		public int getCount() {
			return interceptEntityList.size();
		}

		@Override
		public Object getItem(int position) {
			return interceptEntityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they change after a clear and reload.
			return position;
		}
		
	}
	/**
	 * Starts this screen from any Context.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, BarcodeInterceptListActivity.class));
	}

}
