/*
 * Lists stored staff profiles, with user ID and name per row and the total count, in a paged list
 * that loads 150 rows per pull-up from UsersProfileBLL. The update button downloads the profiles,
 * but only once a site number has been saved in shared preferences and while Common.downloadStatus
 * shows no download running. When the download event ends successfully, onEventRunEnd resets the
 * start offset, clears the adapter and reloads from the first page. start is the cursor shared by
 * refreshListView, onLoadMore and that reload.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.adapter.TitlesAdapter;
import com.selderix.yundainside.bll.UsersProfileBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_stafflist)
public class StaffListActivity extends BaseActivity implements View.OnClickListener, PullUpListView.IXListViewListener {

    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnUpdate)
    private Button btnUpdate;
    @ViewInject(R.id.llTitles)
    private LinearLayout llTitles;
    @ViewInject(R.id.lv)
    private PullUpListView lv;
    private StaffListAdapter adapter;
    /**
     * 统计员工数量
     */
    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    /**
     * Advanced by 150 after each page and reset to 0 after a successful download.
     */
    private int start = 0; //起点 默认值是0

    private UsersProfileBLL userProfileBLL = new UsersProfileBLL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.StaffList,Common.loginUser.getUserName()));
        initViews();
        onInitEventEndListener();
    }

    private void initViews(){
        lv.setPullLoadEnable(true); //允许上拉
        lv.setXListViewListener(this);

        adapter = new StaffListAdapter(this, llTitles);
        lv.setAdapter(adapter);

        refreshListView();
    }

    /**
     * Appends one page to what the adapter already holds; to show data from the top, clear the
     * adapter and reset start first, as onEventRunEnd does.
     */
    public void refreshListView(){

        long n = userProfileBLL.selectCount();
        // Shows the total stored count, not the rows loaded so far; with zero rows the list
        // becomes invisible while keeping its space.
        tvCount.setText(String.valueOf(n));
        if(n <= 0){
            lv.setVisibility(View.INVISIBLE);
        }else{
            lv.setVisibility(View.VISIBLE);
        }
        // Requests a 150-row page at offset start, for example rows 150 to 299 on the second call.
        // start then grows by 150 even if the page came back short.
        List<UserProfileDbModel> lsUserProfile = userProfileBLL.getAll(150,start);
        for(UserProfileDbModel m: lsUserProfile){
            adapter.add(m);
        }
        // A single refresh after the loop is needed, since add does not notify.
        adapter.notifyDataSetChanged();
        start += 150;
        lv.stopLoadMore();
    }

    private void onInitEventEndListener(){
        this.addAndManageOnEventEndListener(YunDaEventCode.Http_DownloadUsersProfile,this);
    }

    @Override
    @OnClick({R.id.btnBack,R.id.btnUpdate})
    public void onClick(View v) {
        if(v == btnBack){
            finish();
        }else if(v == btnUpdate){
            // The site number check comes first, so no download is pushed before a site is set up.
            if(checkSiteSetting()){
                if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
                pushEventWithProgess(YunDaEventCode.Http_DownloadUsersProfile, R.string.StaffList_progress_tips1);
                }else{
                    AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
                }
            }
        }
    }

    private boolean checkSiteSetting(){
        // Reads the same Key_SiteNumber value that SiteSettingActivity saves; a missing value
        // comes back as null and fails the empty check.
        String siteNumber = Tool.readFromSharedPreferences("Key_SiteNumber",null);
        if(TextUtils.isEmpty(siteNumber)){
            Toast.makeText(this, R.string.StaffList_toast_SetupSite, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    @Override
    public void onEventRunEnd(Event e) {
        if (e.isSuccess() && e.getEventCode() == YunDaEventCode.Http_DownloadUsersProfile) {
            start = 0;
            adapter.clear();//更新前清空员工列表数据
            refreshListView();
            dismissCommonProgressDialog();
            AndroidCommonUtil.showMessage("更新完成！",context);
        }

        // All events are passed on to the base class after the local handling.
        super.onEventRunEnd(e);
    }

    public static void launch(Context context){
        Intent intent = new Intent(context,StaffListActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onLoadMore() {
        refreshListView();
    }

    /**
     * 员工列表适配器
     */
    private class StaffListAdapter extends TitlesAdapter {

        private List<UserProfileDbModel> users = new ArrayList<>();

        public StaffListAdapter(Context context, ViewGroup llTitles) {
            super(context, llTitles);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        /**
         * Replaces every row and refreshes; unlike add, it clears the list before adding.
         */
        public void addAll(Collection<UserProfileDbModel> ls){
            users.clear();
            users.addAll(ls);
            notifyDataSetChanged();
        }

        public void clear(){
            users.clear();
            notifyDataSetChanged();
        }
        /**
         * No notify here, so callers must refresh after a batch of adds.
         */
        public void add(UserProfileDbModel m){
            users.add(m);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        protected void onSetValueForItem(List<TextView> tvViews, Object iModel) {
            UserProfileDbModel m = (UserProfileDbModel) iModel;
            // Fills two columns, user ID in the first text view and user name in the second, so
            // each row must provide at least two text views.
            tvViews.get(0).setText(m.getUserID());
            tvViews.get(1).setText(m.getUserName());

        }
    }
}
