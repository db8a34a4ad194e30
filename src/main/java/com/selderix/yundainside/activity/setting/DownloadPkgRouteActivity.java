/*
 * Shows the number of locally stored package-route rows and lists all of them in a two-column
 * table of station and route. The update button starts a download event with a progress dialog. It
 * does so only when the shared `Common.downloadStatus` is not `DOWNLOADING`; otherwise a message
 * asks the user to try later. A successful download event empties the list and reloads it. Pull-up
 * load-more does not page: it calls the same refresh method, which loads the full set again.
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
import com.selderix.yundainside.bll.PkgRouteBll;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.PkgRouteDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 包号线路
 */
@ContentView(R.layout.activity_download_pkg_route)
public class DownloadPkgRouteActivity extends BaseActivity implements View.OnClickListener, PullUpListView.IXListViewListener {

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.btnUpdate)
    private Button btnUpdate;

    @ViewInject(R.id.tvNum)
    private TextView tvNum;

    @ViewInject(R.id.llTitles)
    private LinearLayout llTitles;

    @ViewInject(R.id.lv_list)
    private PullUpListView lvList;

    private PkgRouteBll bill = new PkgRouteBll();
    private PkgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_pkgroute, Common.loginUser.getUserName()));
        initViews();
        // The list is already filled by `refreshListview` inside `initViews`, so the first load
        // runs before the event listener is registered.
        onInitEventEndListener();
    }

    private void initViews() {
        lvList.setPullLoadEnable(true);
        lvList.setXListViewListener(this);
        adapter = new PkgAdapter(this, llTitles);
        lvList.setAdapter(adapter);
        refreshListview();
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_DownloadPkgRoute, this);
    }

    @OnClick({R.id.btnBack, R.id.btnUpdate})
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnUpdate) {
            // This screen only reads the shared download status; nothing here sets it.
            if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
                pushEventWithProgess(YunDaEventCode.Http_DownloadPkgRoute, R.string.downloading);
            } else {
                AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
            }
        }
    }

    @Override
    public void onLoadMore() {
        refreshListview();
    }

    public void refreshListview() {
        // The count and the rows come from two separate calls. The count sets the number label and
        // hides the list (`INVISIBLE`, keeping its space) when it is 0 or less.
        long count = bill.getCount();
        tvNum.setText(String.valueOf(count));
        if (count <= 0) {
            lvList.setVisibility(View.INVISIBLE);
        } else {
            lvList.setVisibility(View.VISIBLE);
        }
        // `getAll` returns every row at once. `addAll` replaces the adapter's contents, so
        // repeated load-more calls show the same rows instead of duplicating them. The result must
        // not be null, since `ArrayList.addAll` throws `NullPointerException` on null.
        List<PkgRouteDbModel> list = bill.getAll();
        adapter.addAll(list);
        // Ends the pull-up indicator even though no extra page was fetched.
        lvList.stopLoadMore();
    }

    @Override
    public void onEventRunEnd(Event evt) {
        if (evt.isSuccess()) {
            if (evt.getEventCode() == YunDaEventCode.Http_DownloadPkgRoute) {
                // The progress dialog is closed only for this event code. Successful events with
                // other codes leave it open.
                dismissCommonProgressDialog();
                AndroidCommonUtil.showMessage("更新完成！", context);
                // `clear` redraws an empty list before `refreshListview` replaces the contents
                // with the fresh rows.
                adapter.clear();
                refreshListview();
            }
        }
        super.onEventRunEnd(evt);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DownloadPkgRouteActivity.class);
        context.startActivity(intent);
    }

    private class PkgAdapter extends TitlesAdapter {

        private List<PkgRouteDbModel> entityList = new ArrayList<PkgRouteDbModel>();

        public PkgAdapter(Context context, ViewGroup parent) {
            super(context, parent);
        }

        /**
         * Clears first, so the result always equals exactly the passed collection, followed by a
         * single redraw.
         */
        public void addAll(Collection<PkgRouteDbModel> list) {
            entityList.clear();
            entityList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Appends without notifying; a caller must call `notifyDataSetChanged` afterwards.
         */
        public void add(PkgRouteDbModel model) {
            entityList.add(model);
        }

        public void clear() {
            entityList.clear();
            notifyDataSetChanged();
        }

        @Override
        protected void onSetValueForItem(List<TextView> textViews, Object obj) {
            PkgRouteDbModel model = (PkgRouteDbModel) obj;
            // Concatenating with `""` turns any value type into text; a null value shows as
            // "null".
            textViews.get(0).setText("" + model.getStation());
            textViews.get(1).setText("" + model.getRoute());
        }

        @Override
        public int getCount() {
            return entityList.size();
        }

        @Override
        public Object getItem(int position) {
            return entityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

}
