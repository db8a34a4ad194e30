/*
 * Shows how many record-site entries are stored locally and lists every one of them, one value per
 * row. Pressing update starts the record-site download event behind a progress dialog. It is
 * refused with a message while the shared `Common.downloadStatus` reports `DOWNLOADING`. After a
 * successful download event the list is cleared and read again from storage. Pull-up load-more
 * re-reads the whole set rather than fetching a further page.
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
import com.selderix.yundainside.bll.RecordSiteBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.RecordDataEntry;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_download_record_site)
public class DownloadRecordSiteActivity extends BaseActivity implements View.OnClickListener, PullUpListView.IXListViewListener {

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

    private RecordSiteBLL bill = new RecordSiteBLL();
    private RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_recordSite, Common.loginUser.getUserName()));
        initViews();
        // `initViews` has already loaded the list through `refreshListview`, so the first fill
        // precedes registering for the download event.
        onInitEventEndListener();
    }

    private void initViews() {
        lvList.setPullLoadEnable(true);
        lvList.setXListViewListener(this);
        adapter = new RecordAdapter(this, llTitles);
        lvList.setAdapter(adapter);
        refreshListview();
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_DownloadRecordSite, this);
    }

    @OnClick({ R.id.btnBack, R.id.btnUpdate })
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnUpdate) {
            // Guards against starting a second download while the shared status still reads
            // `DOWNLOADING`. This screen never changes that status itself.
            if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
                pushEventWithProgess(YunDaEventCode.Http_DownloadRecordSite, R.string.downloading);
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
        // The count label and the list visibility use `getCount`, independent of how many rows
        // `getAll` returns. A count of 0 or less hides the list but keeps its space.
        long count = bill.getCount();
        tvNum.setText(String.valueOf(count));
        if (count <= 0) {
            lvList.setVisibility(View.INVISIBLE);
        } else {
            lvList.setVisibility(View.VISIBLE);
        }
        // Every stored entry is loaded in one call. `addAll` swaps out the old rows, so load-more
        // never duplicates entries. A null result would make `ArrayList.addAll` throw
        // `NullPointerException`.
        List<RecordDataEntry> list = bill.getAll();
        adapter.addAll(list);
        // Stops the load-more indicator although the whole list was simply reloaded.
        lvList.stopLoadMore();
    }

    @Override
    public void onEventRunEnd(Event evt) {
        if (evt.isSuccess()) {
            if (evt.getEventCode() == YunDaEventCode.Http_DownloadRecordSite) {
                // Only the record-site event closes the dialog here; successful events with other
                // codes do not.
                dismissCommonProgressDialog();
                AndroidCommonUtil.showMessage("更新完成！", context);
                // Empties and redraws the list before the refresh refills it from storage.
                adapter.clear();
                refreshListview();
            }
        }
        super.onEventRunEnd(evt);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DownloadRecordSiteActivity.class);
        context.startActivity(intent);
    }

    private class RecordAdapter extends TitlesAdapter {

        private List<RecordDataEntry> entityList = new ArrayList<RecordDataEntry>();

        public RecordAdapter(Context context, ViewGroup parent) {
            super(context, parent);
        }

        /**
         * Swaps in the given entries in place of the current ones and redraws once.
         */
        public void addAll(Collection<RecordDataEntry> list) {
            entityList.clear();
            entityList.addAll(list);
            notifyDataSetChanged();
        }
        
        /**
         * Appends without a redraw; whoever calls it must notify the adapter.
         */
        public void add(RecordDataEntry entry) {
            entityList.add(entry);
        }

        public void clear() {
            entityList.clear();
            notifyDataSetChanged();
        }

        @Override
        protected void onSetValueForItem(List<TextView> textViews, Object obj) {
            RecordDataEntry entry = (RecordDataEntry) obj;
            // `""` + value gives text for any value type, with null shown as "null".
            textViews.get(0).setText("" + entry.getFilingWd());
            // The second column is always set to empty text, so each row shows only the filing
            // value.
            textViews.get(1).setText("");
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
