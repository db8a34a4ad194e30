/*
 * Lists the locally stored barcode check records and refreshes them on request. `updateListView`
 * reads the count and all rows from `BarcodeCheckBLL`, and an inner adapter renders each row into
 * title-aligned columns. The update button pushes the barcode-check event with a progress dialog
 * unless a download is already running. When that event ends successfully, `onEventRunEnd` reloads
 * the list and closes the dialog.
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
import com.selderix.yundainside.bll.BarcodeCheckBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.BarcodeCheckEntity;
import com.selderix.yundainside.util.Common;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ContentView(R.layout.activity_barcode_checklist)
public class BarcodeCheckListActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.llTitles)
    private LinearLayout llTitles;
    @ViewInject(R.id.lv_barcodecheck)
    private ListView lvBarcodecheck;
    @ViewInject(R.id.tvNum)
    private TextView tvNum;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnUpdate)
    private Button btnUpdate;
    private BarcodeCheckAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title string is formatted with the name of the current shared login user.
        setTitle(getString(R.string.BarcodeCheckList, Common.loginUser.getUserName()));
        initViews();
        // The listener must be registered before any update is pushed, or the end of the event
        // would not reach `onEventRunEnd`.
        OnInitEventEndListener();
    }

    private void initViews() {
        adapter = new BarcodeCheckAdapter(this, llTitles);
        lvBarcodecheck.setAdapter(adapter);
        updateListView();
    }

    /**
     * Reads the count and the rows in two separate calls, so the number shown comes from its own
     * query rather than from the adapter's size.
     */
    private void updateListView() {
        BarcodeCheckBLL bll = new BarcodeCheckBLL();

        tvNum.setText(String.valueOf(bll.getCount()));
        adapter.replaceAll(bll.getAll());
    }

    private void OnInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_Barcode_check, this);
    }

    @OnClick({R.id.btnBack, R.id.btnUpdate})
    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            this.finish();
        } else if (v == btnUpdate) {
            // Only one download may run at a time. While the shared status is DOWNLOADING, the
            // press just shows a message and pushes nothing.
            if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADING) {
                pushEventWithProgess(YunDaEventCode.Http_Barcode_check, R.string.BarcodeCheckList_Progress_Tips1);
            } else
                AndroidCommonUtil.showMessage("数据正在下载中,请稍后再试", BarcodeCheckListActivity.this);
        }
    }

    @Override
    public void onEventRunEnd(Event pEvent) {
        // Only a successful barcode-check event reloads the list and closes the dialog here. Every
        // event, successful or not, is still passed on to the base class.
        if (pEvent.isSuccess() && pEvent.getEventCode() == YunDaEventCode.Http_Barcode_check) {
            updateListView();
            dismissCommonProgressDialog();
            AndroidCommonUtil.showMessage("更新完成！",context);
        }
        super.onEventRunEnd(pEvent);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, BarcodeCheckListActivity.class));
    }

    private class BarcodeCheckAdapter extends TitlesAdapter {
        private List<BarcodeCheckEntity> models = new ArrayList<>();

        public BarcodeCheckAdapter(Context context, ViewGroup llTitles) {
            super(context, llTitles);
        }

        /**
         * A null collection leaves the current rows and the display unchanged. Any other
         * collection, even an empty one, replaces all rows.
         */
        public void replaceAll(Collection<BarcodeCheckEntity> collection) {
            if (collection != null) {
                models.clear();
                models.addAll(collection);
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
        protected void onSetValueForItem(List<TextView> tvs, Object model) {
            // Column 0 shows the code. Column 1 shows valid only when `getBack()` equals "1"; any
            // other value, including an empty string, shows invalid.
            BarcodeCheckEntity check = (BarcodeCheckEntity) model;

            tvs.get(0).setText(check.getCode());
            if (check.getBack().equals("1"))
                tvs.get(1).setText("有效");
            else
                tvs.get(1).setText("无效");

        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
