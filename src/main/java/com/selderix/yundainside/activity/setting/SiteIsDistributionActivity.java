/*
 * Shows the stored site list and its total count in a paged list that reads 150 rows per pull-up
 * from SiteIsDistributionBLL. The update button starts the site download unless
 * Common.downloadStatus says one is already running. When that event ends successfully,
 * onEventRunEnd resets start, empties the adapter and reloads the first page. The start field is
 * the cursor shared by refreshListView, onLoadMore and that reload.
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
import com.selderix.yundainside.bll.SiteIsDistributionBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.SiteIsDistributionDBModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 接单商家对象
 */
@ContentView(R.layout.activity_site_is_distribution)
public class SiteIsDistributionActivity extends BaseActivity implements View.OnClickListener, PullUpListView.IXListViewListener{

    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnUpdate)
    private Button btnUpdate;
    /**
     * 商家数
     */
    @ViewInject(R.id.tvNum)
    private TextView tvNum;
    @ViewInject(R.id.llTitles)
    private LinearLayout llTitles; //表头通用布局
    @ViewInject(R.id.lv)
    private PullUpListView lv;
    private SiteIsDistributionAdapter adapter;

    /**
     * Advanced by 150 after each page and reset to 0 after a successful download.
     */
    private int start = 0; //起点 默认值是0

    private SiteIsDistributionBLL siteIsDistributionBLL = new SiteIsDistributionBLL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.SiteIsDistributionList,Common.loginUser.getUserName()));
        initViews();
        OnInitEventEndListener();
    }

    private void initViews() {
        lv.setPullLoadEnable(true); //允许上拉
        lv.setXListViewListener(this);

        adapter = new SiteIsDistributionAdapter(this,llTitles);
        lv.setAdapter(adapter);
        refreshListView();
    }

    /**
     * Appends the next page instead of replacing the list, so to show data from the top the
     * adapter must be cleared and start reset first.
     */
    public void refreshListView(){

        //获取记录数量
        long n = siteIsDistributionBLL.getCount();
        // This is the total stored count, not the number of rows loaded so far; at zero the list
        // is made invisible but still takes its space in the layout.
        tvNum.setText(String.valueOf(n));
        if(n <= 0){
            lv.setVisibility(View.INVISIBLE);
        }else{
            lv.setVisibility(View.VISIBLE);
        }

        // Reads up to 150 rows at offset start: the first call reads rows 0 to 149, and the next
        // pull-up starts at 150.
        List<SiteIsDistributionDBModel> lsSiteIsDistribution = siteIsDistributionBLL.getAll(start,150);
        for(SiteIsDistributionDBModel m: lsSiteIsDistribution){
            adapter.add(m);
        }
        // One notify after the loop is needed, since adapter.add does not notify the list itself.
        adapter.notifyDataSetChanged();
        // Grows by the full page size even when fewer rows came back, so a pull-up past the end
        // asks for rows beyond the count.
        start += 150;
        lv.stopLoadMore();

    }
    //登记监听器 获取接单商家信息下载监听
    private void OnInitEventEndListener() {
        this.addAndManageOnEventEndListener(YunDaEventCode.Http_Download_SiteIsDistribution, this);
    }

    @Override
    @OnClick({ R.id.btnBack, R.id.btnUpdate})
    public void onClick(View v) {
        if(v == btnBack){
            finish();
        }else if(v == btnUpdate) {
            // The shared download flag blocks a second download while any download is marked as
            // running.
            if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
                this.pushEventWithProgess(YunDaEventCode.Http_Download_SiteIsDistribution, R.string.SiteIsDistributionList_progress_tips1);
            } else {
                AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
            }
        }

    }

    @Override
    public void onEventRunEnd(Event e) {
        if(e.isSuccess() && e.getEventCode() == YunDaEventCode.Http_Download_SiteIsDistribution){
            // Resetting start and clearing the adapter before the reload makes it show the new
            // data from row 0 instead of appending it after the old rows.
            start = 0;
            adapter.clear();
            refreshListView();
            dismissCommonProgressDialog();
            AndroidCommonUtil.showMessage("更新完成！",context);
        }

        super.onEventRunEnd(e);
    }

    public static void launch(Context context){
        Intent intent = new Intent(context,SiteIsDistributionActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onLoadMore() {
        refreshListView();
    }

    /**
     * 适配器
     */
    private class SiteIsDistributionAdapter extends TitlesAdapter{

        private List<SiteIsDistributionDBModel> models = new ArrayList<>();

        public SiteIsDistributionAdapter(Context context, ViewGroup llTitles) {
            super(context, llTitles);
        }

        /**
         * Replaces all rows and refreshes; a null collection leaves the current rows untouched.
         */
        public void replaceAll(Collection<SiteIsDistributionDBModel> collection) {
            if(collection != null){
                models.clear();
                models.addAll(collection);
                notifyDataSetChanged();
            }
        }

        public void clear(){
            models.clear();
            notifyDataSetChanged();
        }

        /**
         * Adds without notifying, so a batch of adds must be followed by notifyDataSetChanged, as
         * refreshListView does.
         */
        public void add(SiteIsDistributionDBModel m){
            models.add(m);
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
        protected void onSetValueForItem(List<TextView> tvViews, Object iModel) {
            SiteIsDistributionDBModel m = (SiteIsDistributionDBModel) iModel;
            // Fills only the first text view of the row, with the site code.
            tvViews.get(0).setText(m.getSiteCode());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
