/*
 * Shows locally stored intercept records as a paged list and lets the user re-download them.
 * refreshListView reads the stored total and the next 150 rows through InterceptFourPoneBll,
 * appends them to the inner adapter and advances the shared start offset. Each pull-up on the list
 * calls it again for the following page. The update button offers incremental or full download and
 * pushes the Http_InterceptFourPone event. onCreate subscribes this activity to that event code,
 * and a successful end resets start to 0, empties the adapter and reloads from the first page.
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
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.ExpInterceptEntity;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @类名: InterceptFourPoneActivity
 * @作用: 拦截件列表
 */
@ContentView(R.layout.activity_intercept_four_pone)
public class InterceptFourPoneActivity extends BaseActivity implements View.OnClickListener,
        PullUpListView.IXListViewListener {
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.btnUpdate)
    private Button btnUpdate;

    @ViewInject(R.id.llTitles)
    private LinearLayout llTitles;

    @ViewInject(R.id.tvNum)
    private TextView tvNum;

    @ViewInject(R.id.lv_list)
    private PullUpListView lvList;

    /**
     * Holds every row loaded so far. Only the success handler clears it. The start field below is
     * the offset of the next page to read: 0, then 150, then 300.
     */
    private InterceptAdapter adapter;
    /** 数据库数据起始值 */
    private int start = 0;

    /** 业务逻辑对象 */
    private InterceptFourPoneBll interceptBll = new InterceptFourPoneBll();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is filled with the logged-in user's name, so Common.loginUser must already be
        // set before this screen opens.
        setTitle(getString(R.string.Intercept_FourPone_title, Common.loginUser.getUserName()));
        // initViews loads the first page. The event subscription follows, so only download results
        // that arrive after creation reach onEventRunEnd.
        initViews();
        onInitEventEndListener();
    }

    private void initViews() {
        // With pull-up loading on, each pull calls onLoadMore, which appends the next 150 rows
        // instead of replacing the list.
        lvList.setPullLoadEnable(true);
        lvList.setXListViewListener(this);
        adapter = new InterceptAdapter(this, llTitles);
        lvList.setAdapter(adapter);
        // This first load runs while start is still 0, so the list shows what the database already
        // holds before any download.
        refreshListView();
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_InterceptFourPone, this);
    }

    @OnClick({R.id.btnBack, R.id.btnUpdate})
    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnUpdate) {
            // Common.downloadStatus is shared global state, so a download already running anywhere
            // blocks this one and only a message is shown.
            if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
                // The positive button (incremental) passes "0" and the negative button (full)
                // passes "1". Both push the same event with the same progress text.
                new AlertDialog.Builder(this).setTitle("提示信息").setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage("请选择下载方式?").setPositiveButton("增量下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pushEventWithProgess(YunDaEventCode.Http_InterceptFourPone, R.string.Intercept_FourPone_progress_tips1, "0");
                    }
                }).setNegativeButton("全量下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pushEventWithProgess(YunDaEventCode.Http_InterceptFourPone, R.string.Intercept_FourPone_progress_tips1, "1");
                    }

                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Key code 120 is consumed and every other key passes on. Because
                        // setCancelable(false) is set, the back key still cannot close the dialog,
                        // so the user must pick one of the two buttons.
                        if (keyCode == 120) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).setCancelable(false).show();
            } else {
                AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", this);
            }
        }
    }

    /**
     * add() appends without notifying, so refreshListView can add a whole page and then trigger a
     * single notifyDataSetChanged.
     */
    private class InterceptAdapter extends TitlesAdapter {
        private List<ExpInterceptEntity> interceptEntityList = new ArrayList<ExpInterceptEntity>();

        public InterceptAdapter(Context context, ViewGroup viewGroup) {
            super(context, viewGroup);
        }

        public void addAll(Collection<ExpInterceptEntity> collection) {
            interceptEntityList.clear();
            interceptEntityList.addAll(collection);
            notifyDataSetChanged();
        }

        public void add(ExpInterceptEntity ean) {
            interceptEntityList.add(ean);
        }

        public void clear() {
            interceptEntityList.clear();
            notifyDataSetChanged();
        }

        @Override
        protected void onSetValueForItem(List<TextView> tvs, Object objItem) {
            ExpInterceptEntity item = (ExpInterceptEntity) objItem;
            // Appending "" turns each value into a String. A null field shows as the text "null"
            // instead of failing.
            tvs.get(0).setText(item.getBillCode() + "");
            tvs.get(1).setText(item.getType() + "");
            tvs.get(2).setText(item.getUDF() + "");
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
            return position;
        }
    }

    public void refreshListView() {
        // The count covers every stored row, so tvNum shows the database total rather than how
        // many rows are loaded. With 400 stored rows and one page loaded, it still reads 400.
        long totalCount = interceptBll.getCount();
        tvNum.setText(String.valueOf(totalCount));
        // A total of zero or less hides the list but keeps its space in the layout.
        if (totalCount <= 0) {
            lvList.setVisibility(View.INVISIBLE);
        } else {
            lvList.setVisibility(View.VISIBLE);
        }
        // Example: the first call reads rows 0 to 149 and leaves start at 150, and the next pull
        // reads from 150. start grows by 150 on every call, even when fewer rows came back.
        List<ExpInterceptEntity> interceptEntityList = interceptBll.getAll(start, 150);
        for (ExpInterceptEntity ean : interceptEntityList) {
            adapter.add(ean);
        }
        adapter.notifyDataSetChanged();
        start += 150;
        // This runs after every load, including the first one from initViews.
        lvList.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        refreshListView();
    }

    @Override
    public void onEventRunEnd(Event evt) {
        // Only a successful end of the intercept download reloads. Failures and other event codes
        // skip straight to super.
        if (evt.isSuccess()) {
            if (evt.getEventCode() == YunDaEventCode.Http_InterceptFourPone) {
                dismissCommonProgressDialog();
                AndroidCommonUtil.showMessage("更新完成！", context);
                // start is reset and the adapter cleared first; otherwise the new first page would
                // be appended after the rows already shown.
                start = 0;
                adapter.clear();
                refreshListView();

            }
        }
        // super runs for every event, matched or not.
        super.onEventRunEnd(evt);
    }

    /**
     * 启动页面
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, InterceptFourPoneActivity.class));
    }
}
