/*
 * Shows stored scan records for four truck dispatch scan types, 13, 23, 98 and 99, in a titled
 * list. onInitTitle picks the screen title and onInitTitlesListView the headers. generateShowData
 * adds a row for a ScanDataDbModel record whose values line up with those headers by position. A
 * scan type outside these four gets no title from here, no headers and no rows; tapping a row
 * opens QueryDetailActivity with the headers and that row.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.TitlesListView.BindColumn;
import com.selderix.yundainside.view.TitlesListView.Title;

import java.util.LinkedList;
import java.util.List;

public class TruckDispatchQueryActivity extends BaseQueryActivity {

    @Override
    protected void onInitTitle() {
        // There is no default case, so any other scan type leaves the title unchanged.
        switch (scanType) {
            case 13:
                setTitle(getString(R.string.RecordQueryTitle181, Common.loginUser
                        .getUserName()));
                break;
            case 23:
                setTitle(getString(R.string.RecordQueryTitle182, Common.loginUser
                        .getUserName()));
                break;
            case 99:
                setTitle(getString(R.string.RecordQueryTitle17, Common.loginUser
                        .getUserName()));
                break;
            case 98:
                setTitle(getString(R.string.RecordQueryTitle18, Common.loginUser
                        .getUserName()));
                break;
        }
    }

    @Override
    protected void onInitTitlesListView() {
        List<Title> titles = new LinkedList<Title>();
        // Types 13 and 23 share a four-column layout, and 98 and 99 share a five-column one that
        // differs only in the first header text.
        switch (scanType) {
            case 13:
                titles.add(new Title("发件卡", 120, 0.0F));
                titles.add(new Title("物品类别", 100, 0.0F));
                titles.add(new Title("扫描时间", 150, 0.0F));
                titles.add(new Title("是否上传", 80, 1.0F));
                break;
            case 23:
                titles.add(new Title("发件卡", 120, 0.0F));
                titles.add(new Title("物品类别", 100, 0.0F));
                titles.add(new Title("扫描时间", 150, 0.0F));
                titles.add(new Title("是否上传", 80, 1.0F));
                break;
            case 99:
                titles.add(new Title("发车凭证/交件条码", 150, 0.0F));
                titles.add(new Title("空仓", 100, 0.0F));
                titles.add(new Title("封签", 100, 0.0F));
                titles.add(new Title("扫描时间", 150, 0.0F));
                titles.add(new Title("是否上传", 80, 1.0F));
                break;
            case 98:
                titles.add(new Title("发车凭证", 120, 0.0F));
                titles.add(new Title("空仓", 100, 0.0F));
                titles.add(new Title("封签", 100, 0.0F));
                titles.add(new Title("扫描时间", 150, 0.0F));
                titles.add(new Title("是否上传", 80, 1.0F));
                break;
        }
        tlv.setTitles(titles);
        tlv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cast expects each row in the list to be a BindColumn.
                QueryDetailActivity.launch(context, tlv.getTitleList(), (BindColumn) tlv
                        .getItemAtPosition(position));

            }
        });
    }

    @Override
    protected void generateShowData(ScanDataDbModel item, String syncState) {
        // Maps the scan batch code to a label: "01" gives "频次1", "02" gives "频次2", and anything
        // else gives an empty string. A null batch also gives an empty string, because equals is
        // called on the literal.
        String batch = "01".equals(item.getScanBatch()) ? "频次1" : "02".equals(item.getScanBatch()) ? "频次2" : "";

        switch (scanType) {
            case 13:
                // Types 13 and 23 put the next site ID under the first header and the batch label
                // under 物品类别.
                tlv.addRecord(new CommonBindColumn(item.getNextSiteID(), batch, item.getScanTime(),
                        syncState));
                break;
            case 23:
                tlv.addRecord(new CommonBindColumn(item.getNextSiteID(), batch, item.getScanTime(),
                        syncState));
                break;
            case 99:
                // Types 99 and 98 show the reason memo under the voucher header, the volume under
                // 空仓 and the seal number under 封签.
                tlv.addRecord(new CommonBindColumn(item.getReasonMemo(), item.getVolume(),
                        item.getSealsNo(), item.getScanTime(), syncState));
                break;
            case 98:
                tlv.addRecord(new CommonBindColumn(item.getReasonMemo(), item.getVolume(),
                        item.getSealsNo(), item.getScanTime(), syncState));
                break;
        }
    }

    /**
     * Passes the scan type and the destination id as the "extra_scantype" and "extra_cmtid"
     * extras; the scan type selects the title, headers and rows.
     */
    public static void launch(Context context, int scanType,
                              int destinationCmtId) {
        Intent i = new Intent(context, TruckDispatchQueryActivity.class);
        i.putExtra("extra_scantype", scanType);
        i.putExtra("extra_cmtid", destinationCmtId);
        context.startActivity(i);
    }

}
