/*
 * Shows stored scan records as a table for three scan types chosen by scanType: 963 (进出库), 96 (卸车)
 * and 85 (装车). All three overridden methods switch on the same values. onInitTitle picks the
 * window title, onInitTitlesListView builds that type's column list and a row click handler, and
 * generateShowData builds one row whose cells must match those columns in count and order (10, 14
 * and 5 cells). Any other scanType falls to default, which leaves the title unchanged, leaves the
 * columns empty and adds no rows. launch passes the scan type and cmtId as Intent extras.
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
 * 卸车\进出库 的查询Activity
 */
public class UnloadTruckQueryActivity extends BaseQueryActivity {

    @Override
    protected void onInitTitle() {
        // Each title resource is formatted with the logged-in user's name.
        switch (scanType) {
            case 963: // 进出库
                setTitle(getString(R.string.RecordQueryTitle31, Common.loginUser.getUserName()));
                break;

            case 96: // 卸车
                setTitle(getString(R.string.RecordQueryTitle6, Common.loginUser.getUserName()));
                break;

            case 85: // 装车
                setTitle(getString(R.string.RecordQueryTitle22, Common.loginUser.getUserName()));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onInitTitlesListView() {
        List<TitlesListView.Title> titleList = new LinkedList<TitlesListView.Title>();
        // Cells are matched to titles by position. Adding or removing a title here needs the
        // matching cell to be added or removed in generateShowData for the same case.
        switch (scanType) {
            case 963: // 进出库
                titleList.add(new TitlesListView.Title("工号", 80, 0));
                titleList.add(new TitlesListView.Title("工种", 80, 0));
                titleList.add(new TitlesListView.Title("单号", 130, 0));
                titleList.add(new TitlesListView.Title("货物类型", 100, 0));
                titleList.add(new TitlesListView.Title("卸车位", 100, 0));
                titleList.add(new TitlesListView.Title("发车凭证", 110, 0));
                titleList.add(new TitlesListView.Title("上一站", 150, 0));
                titleList.add(new TitlesListView.Title("格口号", 100, 0));
                titleList.add(new TitlesListView.Title("扫描时间", 150, 0));
                titleList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;
            case 96: // 卸车
                titleList.add(new TitlesListView.Title("工号", 80, 0));
                titleList.add(new TitlesListView.Title("工种", 80, 0));
                titleList.add(new TitlesListView.Title("单号", 130, 0));
                titleList.add(new TitlesListView.Title("重量", 80, 0));
                titleList.add(new TitlesListView.Title("货物类型", 100, 0));
                titleList.add(new TitlesListView.Title("异常类型", 100, 0));
                titleList.add(new TitlesListView.Title("卸车位", 100, 0));
                titleList.add(new TitlesListView.Title("发车凭证", 110, 0));
                titleList.add(new TitlesListView.Title("上一站", 150, 0));
                titleList.add(new TitlesListView.Title("工位", 150, 0));
                titleList.add(new TitlesListView.Title("备注编码", 100, 0));
                titleList.add(new TitlesListView.Title("片区编码", 100, 0));
                titleList.add(new TitlesListView.Title("扫描时间", 150, 0));
                titleList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;

            case 85: // 装车
                titleList.add(new TitlesListView.Title("工号", 80, 0));
                titleList.add(new TitlesListView.Title("工种", 80, 0));
                titleList.add(new TitlesListView.Title("发车凭证", 110, 0));
                titleList.add(new TitlesListView.Title("扫描时间", 150, 0));
                titleList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;

            default:
                break;
        }

        tlv.setTitles(titleList);
        // 明细
        tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                // Opens the detail screen with the titles and the tapped row; the cast needs each
                // row added to tlv to be a TitlesListView.BindColumn.
                QueryDetailActivity.launch(context, tlv.getTitleList(), (TitlesListView.BindColumn) tlv.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void generateShowData(ScanDataDbModel data, String uploadFlag) {
        // The goods name is looked up once before the switch, but only cases 963 and 96 use it.
        String goodsTypeName = goodsName(data.getGoodsType());
        switch (scanType) {
            case 963: // 进出库
                // The ten cells are: scan user; the logged-in user's group ID, the same on every
                // row; ProdType and ScanHawb combined with + in the waybill cell; the goods type
                // name; SignComments; ReasonMemo; the prior site ID translated to a site name;
                // ReasonCode; scan time; and upload flag.
                tlv.addRecord(new CommonBindColumn(data.getScanUser(), Common.loginUser.getGroupID() + "", (data.getProdType() + data.getScanHawb()), goodsTypeName, data
                        .getSignComments() /* 卸车位 */, data.getReasonMemo() /* 发车凭证 */, translateToSiteName(data.getPriorSiteID()), data.getReasonCode()/* 格口号 */,
                        data.getScanTime(), uploadFlag));
                break;
            case 96: // 卸车
                // The weight cell is blank when the weight equals zero and holds its text
                // otherwise, so 2.5 gives "2.5" and 0 gives "". getWeight() is dereferenced, so it
                // must not be null. Of the fourteen cells, the exception name comes from Udf_05,
                // MessageType fills 工位, ReasonCode fills 备注编码 and Udf_04 fills 片区编码.
                tlv.addRecord(new CommonBindColumn(data.getScanUser(), Common.loginUser.getGroupID() + "", (data.getProdType() + data.getScanHawb()), data.getWeight().doubleValue() == 0 ? ""
                        : data.getWeight()
                        + "", goodsTypeName, ScanType.getExceptionName(data.getUdf_05()) + "", data
                        .getSignComments() /* 卸车位 */, data.getReasonMemo() /* 发车凭证 */, translateToSiteName(data.getPriorSiteID()), data.getMessageType() + "",
                        data.getReasonCode()/* 备注编码 */, data.getUdf_04()/* 片区编码 */, data.getScanTime(), uploadFlag));
                break;

            case 85: // 装车
                // The five cells are: scan user, group ID, ReasonMemo as 发车凭证, scan time and
                // upload flag.
                tlv.addRecord(new CommonBindColumn(data.getScanUser(), Common.loginUser.getGroupID() + "",
                        data.getReasonMemo() /* 发车凭证 */, data.getScanTime(), uploadFlag));
                break;

            default:
                break;
        }
    }

    /**
     * Launch Activity
     */
    public static void launch(Context context, int scanType, int cmtId) {
        Intent intent = new Intent(context, UnloadTruckQueryActivity.class);
        intent.putExtra("extra_scantype", scanType);
        intent.putExtra("extra_cmtid", cmtId);
        context.startActivity(intent);
    }
}
