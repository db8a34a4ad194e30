/*
 * Shows stored scan records of the ScanType.TypeCWorkbind type as a table, with a detail screen
 * for each row. onInitTitle sets the window title, onInitTitlesListView sets tlv's seven columns
 * and its click handler, and generateShowData turns one ScanDataDbModel into one row whose seven
 * cells match those columns by position. Each of these three methods acts only when scanType
 * equals ScanType.TypeCWorkbind; for any other type the title stays unset, the column list is
 * empty and no rows are added. launch passes the scan type and cmtId as Intent extras.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.view.TitlesListView;

import java.util.LinkedList;
import java.util.List;

/**
 * 工种绑定/解绑查询Activity
 */
public class TypeCWorkbindQueryActivity extends BaseQueryActivity {
    @Override
    protected void onInitTitle() {
        if(scanType == ScanType.TypeCWorkbind) {
            // The title string resource is formatted with the logged-in user's name.
            setTitle(getString(R.string.typecBindQuery, Common.loginUser.getUserName()));
        }
    }

    @Override
    protected void onInitTitlesListView() {
        List<TitlesListView.Title> titleList = new LinkedList<TitlesListView.Title>();
        if(scanType == ScanType.TypeCWorkbind) {
            titleList.add(new TitlesListView.Title("工号", 80, 0));
            titleList.add(new TitlesListView.Title("工种", 80, 0));
            titleList.add(new TitlesListView.Title("员工绑定/解绑", 100, 0));
            titleList.add(new TitlesListView.Title("片区编号", 130, 0));
            titleList.add(new TitlesListView.Title("工种类型", 100, 0));
            titleList.add(new TitlesListView.Title("扫描时间", 150, 0));
            titleList.add(new TitlesListView.Title("是否上传", 80, 1));
        }

        tlv.setTitles(titleList);
        // 明细
        tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                // Opens the detail screen with the current titles and the tapped row; the cast
                // needs every row added to tlv to be a TitlesListView.BindColumn.
                QueryDetailActivity.launch(context, tlv.getTitleList(), (TitlesListView.BindColumn) tlv.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void generateShowData(ScanDataDbModel data, String uploadFlag) {
        if(scanType == ScanType.TypeCWorkbind) {
            // The cells follow the title order: scan user, group, BusinessMan, Udf_04, ReasonCode,
            // scan time and upload flag. The second cell, under 工种, comes from the logged-in
            // user's group ID, not from the record, so it is the same on every row.
            tlv.addRecord(new CommonBindColumn(data.getScanUser(), Common.loginUser.getGroupID() + "", data.getBusinessMan(), data.getUdf_04(), data.getReasonCode(),
                    data.getScanTime(), uploadFlag));
        }
    }

    /**
     * Launch Activity
     *
     * @param context
     */
    public static void launch(Context context, int scanType, int cmtId) {
        Intent intent = new Intent(context, TypeCWorkbindQueryActivity.class);
        intent.putExtra("extra_scantype", scanType);
        intent.putExtra("extra_cmtid", cmtId);
        context.startActivity(intent);
    }
}
