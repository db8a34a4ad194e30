/*
 * Shows stored employee bind records as a six-column table, with a detail screen for each row.
 * Unlike the other query screens it never checks scanType: the title, the columns and the row
 * layout are fixed. launch still passes the scan type and cmtId as Intent extras.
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
import com.selderix.yundainside.view.TitlesListView;

import java.util.LinkedList;
import java.util.List;

/**
 * 员工绑定查询Activity
 */
public class UserbindQueryActivity extends BaseQueryActivity {
    @Override
    protected void onInitTitle() {
        setTitle(getString(R.string.userBindingQuery, Common.loginUser.getUserName()));
    }

    @Override
    protected void onInitTitlesListView() {
        List<TitlesListView.Title> titleList = new LinkedList<TitlesListView.Title>();
        titleList.add(new TitlesListView.Title("工号", 80, 0));
        titleList.add(new TitlesListView.Title("工种", 80, 0));
        titleList.add(new TitlesListView.Title("绑定/解绑工号", 200, 0));
        titleList.add(new TitlesListView.Title("片区编码", 100, 0));
        titleList.add(new TitlesListView.Title("扫描时间", 150, 0));
        titleList.add(new TitlesListView.Title("是否上传", 80, 1));

        tlv.setTitles(titleList);
        // 明细
        tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                // Passes the titles and the tapped row; the cast needs each row added to tlv to be
                // a TitlesListView.BindColumn.
                QueryDetailActivity.launch(context, tlv.getTitleList(), (TitlesListView.BindColumn) tlv.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void generateShowData(ScanDataDbModel data, String uploadFlag) {
        // The cells follow the title order: scan user; the logged-in user's group ID, the same on
        // every row; BusinessMan as the bound or unbound employee number; Udf_04 as the area code;
        // scan time; and upload flag.
        tlv.addRecord(new CommonBindColumn(data.getScanUser(), Common.loginUser.getGroupID() + "", data.getBusinessMan(), data.getUdf_04(), data.getScanTime(),
                uploadFlag));
    }

    /**
     * Launch Activity
     *
     * @param context
     */
    public static void launch(Context context, int scanType, int cmtId) {
        Intent intent = new Intent(context, UserbindQueryActivity.class);
        intent.putExtra("extra_scantype", scanType);
        intent.putExtra("extra_cmtid", cmtId);
        context.startActivity(intent);
    }
}
