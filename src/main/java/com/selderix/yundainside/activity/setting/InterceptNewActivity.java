/*
 * Lists locally stored intercept records for the tag passed at launch, pages through them, and
 * lets the user re-download them. The tag from the Intent filters both the stored count and each
 * 150-row page read through InterceptNewBll, and it is sent along with the Http_InterceptNew
 * download event. refreshListView appends one page per call and advances the shared start offset;
 * pull-up calls it again for more. On a successful end of the download event, the list restarts
 * from offset 0. After a full download, a toast also reports the downloaded and filtered counts
 * read through AppHelper.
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
import android.widget.Toast;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.adapter.TitlesAdapter;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.PullUpListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @用途: 拦截列表
 */
@ContentView(R.layout.activity_intercept_new)
public class InterceptNewActivity extends BaseActivity implements View.OnClickListener,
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
     * The adapter keeps every row loaded so far. start is the offset of the next page: 0, then
     * 150, 300. isAll records whether the last chosen download was a full one.
     */
    private BarcodeInterceptAdapter adapter;
    /** 数据库数据起始值 */
    private int start = 0;

    /** 业务逻辑对象 */
    private InterceptNewBll interceptBll = new InterceptNewBll();
    /** 下载全部数据,进行数据统计 */
    private boolean isAll = false;
    /** 启动时传入的数据标签 */
    private String tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title needs Common.loginUser to be set already, because it reads the user name from
        // it.
        setTitle(getString(R.string.InterceptList, Common.loginUser.getUserName()));
        // If the Intent has no "tag" extra, tag becomes null and is passed as null to the count,
        // the page reads and the event.
        tag = getIntent().getStringExtra("tag");
        // initViews loads the first page for this tag before the subscription to the download
        // event is made.
        initViews();
        onInitEventEndListener();
    }

    private void initViews() {
        // Pull-up loading calls onLoadMore, which appends the next page.
        lvList.setPullLoadEnable(true);
        lvList.setXListViewListener(this);
        adapter = new BarcodeInterceptAdapter(this, llTitles);
        lvList.setAdapter(adapter);
        // The first load runs while start is 0, so stored rows appear before any download.
        refreshListView();
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_InterceptNew, this);
    }

    @OnClick({R.id.btnBack, R.id.btnUpdate})
    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnUpdate) {
            // isAll is cleared on each press and set again only by the full-download button, so
            // the summary toast shows only after a full download.
            isAll = false;
            // Both counters are written as "0" before the busy check, so they are reset even when
            // a running download makes this press only show a message.
            Tool.writeToSharedPreferences("Key_InterceptCount", "0");
            Tool.writeToSharedPreferences("Key_InterceptWrongCount", "0");
            // Common.downloadStatus is global, so a download already running anywhere blocks a new
            // one here.
            if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
                new AlertDialog.Builder(this).setTitle("提示信息").setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage("请选择下载方式?").setPositiveButton("增量下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Incremental download passes "0" and the launch tag.
                        pushEventWithProgess(YunDaEventCode.Http_InterceptNew, R.string.InterceptList_progress_tips1, "0",
                                tag);
                    }
                }).setNegativeButton("全量下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isAll is set before the event is pushed, so onEventRunEnd sees it when
                        // this download finishes.
                        isAll = true;
                        pushEventWithProgess(YunDaEventCode.Http_InterceptNew, R.string.InterceptList_progress_tips1, "1",
                                tag);
                    }

                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Key code 120 is consumed and all other keys pass on. Since
                        // setCancelable(false) is set, back cannot close the dialog, and a button
                        // must be chosen.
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
     * add() appends without notifying, so a whole page is added before refreshListView calls
     * notifyDataSetChanged once.
     */
    private class BarcodeInterceptAdapter extends TitlesAdapter {
        private List<ExpInterceptNewEntity> entityList = new ArrayList<ExpInterceptNewEntity>();

        public BarcodeInterceptAdapter(Context context, ViewGroup viewGroup) {
            super(context, viewGroup);
        }

        public void addAll(Collection<ExpInterceptNewEntity> collection) {
            entityList.clear();
            entityList.addAll(collection);
            notifyDataSetChanged();
        }

        public void add(ExpInterceptNewEntity ean) {
            entityList.add(ean);
        }

        public void clear() {
            entityList.clear();
            notifyDataSetChanged();
        }

        @Override
        protected void onSetValueForItem(List<TextView> tvs, Object objItem) {
            ExpInterceptNewEntity item = (ExpInterceptNewEntity) objItem;
            tvs.get(0).setText(item.getBillCode() + "");
            tvs.get(1).setText(item.getType() + "");
            // The three custom fields are joined with '#'. Example: "A", "B" and null become
            // "A#B#null", because string concatenation writes null as "null".
            tvs.get(2).setText(item.getCustom_1() + "#" + item.getCustom_2() + "#" + item.getCustom_3());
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

    public void refreshListView() {
        // The count is for this tag only and covers all its stored rows, so tvNum shows the total,
        // not the number of rows loaded.
        long totalCount = interceptBll.getCount(tag);
        tvNum.setText(String.valueOf(totalCount));
        // Zero or fewer rows hides the list but keeps its place in the layout.
        if (totalCount <= 0) {
            lvList.setVisibility(View.INVISIBLE);
        } else {
            lvList.setVisibility(View.VISIBLE);
        }
        // Example: the first call reads 150 rows from offset 0 and leaves start at 150. The next
        // pull reads from 150, and start keeps growing by 150 even when fewer rows return.
        List<ExpInterceptNewEntity> interceptEntityList = interceptBll.getAll(start, 150, tag);
        for (ExpInterceptNewEntity ean : interceptEntityList) {
            adapter.add(ean);
        }
        adapter.notifyDataSetChanged();
        start += 150;
        lvList.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        refreshListView();
    }

    @Override
    public void onEventRunEnd(Event evt) {
        // Only a successful end of this download event reloads. Failures and other codes go
        // straight to super.
        if (evt.isSuccess()) {
            if (evt.getEventCode() == YunDaEventCode.Http_InterceptNew) {
                dismissCommonProgressDialog();
                AndroidCommonUtil.showMessage("更新完成！", context);
                // start is reset and the adapter cleared before reloading, so the first page
                // replaces the old rows instead of being appended to them.
                start = 0;
                adapter.clear();
                refreshListView();
                // The toast reports the counts read through AppHelper for downloaded intercept
                // records and for filtered-out wrong data.
                if (isAll) {
                    String count = AppHelper.getInterceptCount();
                    String wrongCount = AppHelper.getInterceptWrongCount();
                    Toast.makeText(context, "下载拦截件数量:" + count + "\n过滤错误数据:" + wrongCount, Toast.LENGTH_LONG).show();
                }

            }
        }
        // super runs for every event.
        super.onEventRunEnd(evt);
    }

    /**
     * 启动页面
     */
    public static void lanch(Context context, String tag) {
        // The tag travels as the "tag" extra and is read back in onCreate.
        Intent intent = new Intent(context, InterceptNewActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }
}
