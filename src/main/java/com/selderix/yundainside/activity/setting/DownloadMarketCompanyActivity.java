/*
 * Shows how many market-company records are stored locally and lists them 150 rows at a time. Each
 * pull-up load-more appends the next page. The update button starts a download event with a
 * progress dialog. When that event ends successfully, the paging offset and the adapter's list are
 * reset and the first page is loaded again. Those two pieces of state, `start` and the adapter's
 * list, are shared by the paging path and the update path.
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
import com.selderix.yundainside.bll.MarketCompanyBll;
import com.selderix.yundainside.model.db.MarketCompanyModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_download_market_company)
public class DownloadMarketCompanyActivity extends BaseActivity implements View.OnClickListener, PullUpListView.IXListViewListener {

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    @ViewInject(R.id.btnUpdate)
    private Button btnUpdate;

    @ViewInject(R.id.lv)
    private PullUpListView lv;

    @ViewInject(R.id.llTitles)
    private LinearLayout llTitles;

    private CompanyListAdapter adapter;

    /**
     * Offset handed to `getAll` for the next page. It grows by 150 after every load, whatever
     * number of rows came back, and returns to 0 only after a successful update.
     */
    private int start = 0;

    private MarketCompanyBll comListBLL = new MarketCompanyBll();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_marketCompany, Common.loginUser.getUserName()));
        // Views and adapter must exist before `refreshListView` writes to `tvCount` and the
        // adapter. The first page is loaded only after the end-listener is registered.
        initViews();
        onInitEventEndListener();
        refreshListView();
    }

    private void initViews() {
        lv.setPullLoadEnable(true);
        lv.setXListViewListener(this);
        adapter = new CompanyListAdapter(this, llTitles);
        lv.setAdapter(adapter);
    }

    private void onInitEventEndListener() {
        // Subscribes to the same event code that the update button pushes, which is the code
        // `onEventRunEnd` checks for.
        addAndManageOnEventEndListener(YunDaEventCode.Http_DownloadResponse, this);
    }

    @OnClick({R.id.btnBack, R.id.btnUpdate})
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnUpdate) {
            // The trailing 0 becomes parameter index 0 of the event. `onEventRunEnd` requires that
            // parameter to equal 0 before it reloads the list.
            pushEventWithProgess(YunDaEventCode.Http_DownloadResponse, R.string.downloading, 0);
        }
    }

    @Override
    public void onEventRunEnd(Event evt) {
        if (evt.isSuccess()) {
            // The dialog is closed for any successful event, before the code is checked. Failed
            // events skip this block and only reach `super.onEventRunEnd`.
            dismissCommonProgressDialog();
            // Parameter 0 is cast to `Integer` and unboxed, so it must be a non-null `Integer`.
            if (evt.getEventCode() == YunDaEventCode.Http_DownloadResponse && (Integer) evt.getParamAtIndex(0) == 0) {
                AndroidCommonUtil.showMessage("更新完成！", context);
                // Resetting `start` and emptying the adapter first matters: without it, the fresh
                // first page would be appended after the rows already shown.
                start = 0;
                adapter.clear();
                refreshListView();
            }
        }
        super.onEventRunEnd(evt);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DownloadMarketCompanyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        refreshListView();
    }

    /**
     * Example: after three loads, `getAll` has been called with (0,150), (150,150) and (300,150),
     * and `start` is 450. The list is made `INVISIBLE` rather than removed when the stored count
     * is 0 or less.
     */
    public void refreshListView() {
        long count = comListBLL.getCount();
        tvCount.setText(String.valueOf(count));
        if (count <= 0) {
            lv.setVisibility(View.INVISIBLE);
        } else {
            lv.setVisibility(View.VISIBLE);
        }

        List<MarketCompanyModel> list = comListBLL.getAll(start, 150);
        // A null result adds nothing, but `start` still advances and the load-more indicator is
        // still stopped.
        if (list != null) {
            for (MarketCompanyModel model : list) {
                adapter.add(model);
            }
        }
        // `add` does not notify, so one notify after the loop redraws the list once for the whole
        // page.
        adapter.notifyDataSetChanged();
        start += 150;
        lv.stopLoadMore();
    }

    private class CompanyListAdapter extends TitlesAdapter {

        private List<MarketCompanyModel> models = new ArrayList<MarketCompanyModel>();

        public CompanyListAdapter(Context context, ViewGroup titleViewGroup) {
            super(context, titleViewGroup);
        }

        /**
         * Replaces the current rows rather than appending to them, then notifies.
         */
        public void addAll(Collection<MarketCompanyModel> collection) {
            models.clear();
            models.addAll(collection);
            notifyDataSetChanged();
        }

        public void add(MarketCompanyModel model) {
            models.add(model);
        }
        
        public void clear() {
            models.clear();
            notifyDataSetChanged();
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
        protected void onSetValueForItem(List<TextView> textViews, Object obj) {
            MarketCompanyModel model = (MarketCompanyModel) obj;
            // Column order is site ID, site name, clientele code. The three values are passed to
            // `setText` unchanged.
            textViews.get(0).setText(model.getSiteID());
            textViews.get(1).setText(model.getSiteName());
            textViews.get(2).setText(model.getClienteleCode());
        }
    }

}
