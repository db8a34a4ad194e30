/*
 * Shows a table of locally stored scan records for one of several arrival and exception scan
 * types, with the title, the columns and the row contents all chosen by the integer scan type.
 * onInitTitle picks the screen title. onInitTitlesListView declares the columns and wires row taps
 * to a detail screen. generateShowData turns each record into a row whose values line up with
 * those columns. The three switches must stay in step: types 291, 292 and 293 have their own
 * titles but no column or row cases, so they get the default five columns.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.view.TitlesListView;
import com.selderix.yundainside.view.TitlesListView.Title;

import java.util.LinkedList;
import java.util.List;

/**
 * 到件异常查询
 */
public class ArriveExpQueryActivity extends BaseQueryActivity {
    /**
     * Labels from the Air_Types array. The 44 branch of generateShowData indexes it by the numeric
     * reason code minus one.
     */
    private String[] flightType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per creation; only the type-44 rows read it.
        flightType = getResources().getStringArray(R.array.Air_Types);
    }

    @Override
    protected void onInitTitle() {
        // Each title is formatted with the logged-in user's name. A scan type not listed here
        // leaves the title unchanged.
        switch (scanType) {
            case 17:
                setTitle(getString(R.string.RecordQueryTitle8, Common.loginUser.getUserName()));
                break;
            case 29:
                setTitle(getString(R.string.RecordQueryTitle9, Common.loginUser.getUserName()));
                break;
            case 44:
                setTitle(getString(R.string.RecordQueryTitle10, Common.loginUser.getUserName()));
                break;
            case 2900:
                setTitle(getString(R.string.specialPartTitle, Common.loginUser.getUserName()));
                break;
            case 171:
                setTitle(getString(R.string.RecordQueryTitle82, Common.loginUser.getUserName()));
                break;
            case 144:
                setTitle(getString(R.string.AirPickup, Common.loginUser.getUserName()));
                break;
            case 291:
                setTitle(getString(R.string.RecordQueryTitle91, Common.loginUser.getUserName()));
                break;
            case 292:
                setTitle(getString(R.string.RecordQueryTitle92, Common.loginUser.getUserName()));
                break;
            case 293:
                setTitle(getString(R.string.RecordQueryTitle93, Common.loginUser.getUserName()));
                break;
        }
    }

    @Override
    protected void onInitTitlesListView() {
        // Every case starts with the same three columns and ends with scan time and upload status;
        // only the middle columns differ. The count and order here must match the values built for
        // the same type in generateShowData, e.g. 14 columns and 14 values for type 17.
        List<Title> titles = new LinkedList<>();
        switch (scanType) {
            case 17:
                titles.add(new Title("工号", 80, 0));
                titles.add(new Title("工种", 80, 0));
                titles.add(new Title("单号", 130, 0));
                titles.add(new Title("货物类型", 100, 0));
                titles.add(new Title("异常类型", 100, 0));
                titles.add(new Title("交件台", 100, 0));
                titles.add(new Title("交件条码", 130, 0));
                titles.add(new Title("上一站", 150, 0));
                titles.add(new Title("工位", 150, 0));
                titles.add(new Title("条码校验", 150, 0));
                titles.add(new Title("备注编码", 100, 0));
                titles.add(new Title("片区编码", 100, 0));
                titles.add(new Title("扫描时间", 150, 0));
                titles.add(new Title("是否上传", 80, 1));
                break;
            case 29:
                titles.add(new Title("工号", 80, 0));
                titles.add(new Title("工种", 80, 0));
                titles.add(new Title("单号", 130, 0));
                titles.add(new Title("重量", 80, 0));
                titles.add(new Title("货物类型", 100, 0));
                titles.add(new Title("异常类型", 100, 0));
                titles.add(new Title("交件台", 100, 0));
                titles.add(new Title("交件条码", 130, 0));
                titles.add(new Title("上一站", 150, 0));
                titles.add(new Title("工位", 150, 0));
                titles.add(new Title("条码校验", 150, 0));
                titles.add(new Title("备注编码", 100, 0));
                titles.add(new Title("片区编码", 100, 0));
                titles.add(new Title("扫描时间", 150, 0));
                titles.add(new Title("是否上传", 80, 1));
                break;
            case 44:
                titles.add(new Title("工号", 80, 0));
                titles.add(new Title("工种", 80, 0));
                titles.add(new Title("单号", 130, 0));
                titles.add(new Title("重量", 80, 0));
                titles.add(new Title("班次类型", 100, 0));
                titles.add(new Title("上一站", 150, 0));
                titles.add(new Title("目的站", 150, 0));
                titles.add(new Title("工位", 150, 0));
                titles.add(new Title("条码校验", 150, 0));
                titles.add(new Title("片区编码", 100, 0));
                titles.add(new Title("扫描时间", 150, 0));
                titles.add(new Title("是否上传", 80, 1));
                break;
            case 2900:
                titles.add(new Title("工号", 80, 0));
                titles.add(new Title("工种", 80, 0));
                titles.add(new Title("单号", 130, 0));
                titles.add(new Title("重量", 80, 0));
                titles.add(new Title("月台号", 100, 0));
                titles.add(new Title("片区编码", 100, 0));
                titles.add(new Title("扫描时间", 150, 0));
                titles.add(new Title("是否上传", 80, 1));
                break;
            case 171:
                titles.add(new Title("工号", 80, 0));
                titles.add(new Title("工种", 80, 0));
                titles.add(new Title("单号", 130, 0));
                titles.add(new Title("货物类型", 100, 0));
                titles.add(new Title("上一站", 150, 0));
                titles.add(new Title("扫描时间", 150, 0));
                titles.add(new Title("是否上传", 80, 1));
                break;
            case 144:
                titles.add(new Title("工号", 80, 0));
                titles.add(new Title("工种", 80, 0));
                titles.add(new Title("单号", 130, 0));
                titles.add(new Title("航空主单", 120, 0));
                titles.add(new Title("上一站", 150, 0));
                titles.add(new Title("扫描时间", 150, 0));
                titles.add(new Title("是否上传", 80, 1));
                break;
            // Reached by 291, 292, 293 and any other unlisted type, matching the five-value
            // default row.
            default:
                titles.add(new Title("工号", 80, 0));
                titles.add(new Title("工种", 80, 0));
                titles.add(new Title("单号", 130, 0));
                titles.add(new Title("扫描时间", 150, 0));
                titles.add(new Title("是否上传", 80, 1));
                break;
        }
        tlv.setTitles(titles);
        // A tap hands the detail screen both the full column list and the tapped row's bound
        // values.
        tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QueryDetailActivity.launch(context, tlv.getTitleList(), (TitlesListView.BindColumn) tlv.getItemAtPosition(position));
            }
        });
    }


    @Override
    protected void generateShowData(ScanDataDbModel currentScanDataDb, String isSuccess) {
        // Looked up for every record, though only types 17, 29 and 171 put it in a row.
        String goodsTypeName = goodsName(currentScanDataDb.getGoodsType());
        // In every branch the third value is the product type concatenated in front of the waybill
        // number, filling the 单号 column.
        switch (scanType) {
            case 144:
                // Type 144 takes the group from the logged-in user rather than the record, puts
                // the reason memo under 航空主单, and passes the prior site id without
                // translateToSiteName.
                tlv.addRecord(new CommonBindColumn(currentScanDataDb.getScanUser(), Common.loginUser.getGroupID() + "", currentScanDataDb.getProdType() + currentScanDataDb.getScanHawb(), currentScanDataDb.getReasonMemo(), currentScanDataDb.getPriorSiteID(), currentScanDataDb.getScanTime(), isSuccess));
                break;
            case 171:
                tlv.addRecord(new CommonBindColumn(currentScanDataDb.getScanUser(), currentScanDataDb.getWORKGRP() + "", currentScanDataDb.getProdType() + currentScanDataDb.getScanHawb(), goodsTypeName, translateToSiteName(currentScanDataDb.getPriorSiteID()), currentScanDataDb.getScanTime(), isSuccess));
                break;
            case 44:
                // The reason code holds a 1-based shift index, e.g. "2" selects flightType[1], the
                // second Air_Types entry. A non-numeric code throws NumberFormatException, and 0
                // or a value past the array length throws ArrayIndexOutOfBoundsException.
                int flightEntry = Integer.valueOf(currentScanDataDb.getReasonCode());
                // Twelve values for the twelve type-44 columns. Prior and next site ids are
                // translated, and message type, WORKGK and udf_04 fill 工位, 条码校验 and 片区编码.
                tlv.addRecord(new CommonBindColumn(currentScanDataDb.getScanUser(), currentScanDataDb.getWORKGRP() + "", currentScanDataDb.getProdType() + currentScanDataDb.getScanHawb(), String.valueOf(currentScanDataDb.getWeight()), flightType[flightEntry - 1],
                        translateToSiteName(currentScanDataDb.getPriorSiteID()), translateToSiteName(currentScanDataDb.getNextSiteID()), currentScanDataDb.getMessageType(), currentScanDataDb.getWORKGK(), currentScanDataDb.getUdf_04(), currentScanDataDb.getScanTime(), isSuccess));
                break;
            case 29:
                // Fifteen values: the type-17 layout with the weight inserted after the waybill.
                // Concatenating the exception name looked up from udf_05 with "" yields the text
                // "null" if the lookup returns null.
                tlv.addRecord(new CommonBindColumn(currentScanDataDb.getScanUser(), currentScanDataDb.getWORKGRP() + "", currentScanDataDb.getProdType() + currentScanDataDb.getScanHawb(), String.valueOf(currentScanDataDb.getWeight()), goodsTypeName, "" + ScanType.getExceptionName(currentScanDataDb.getUdf_05()), currentScanDataDb.getSignComments(),
                        currentScanDataDb.getReasonMemo(), translateToSiteName(currentScanDataDb.getPriorSiteID()), currentScanDataDb.getMessageType(), currentScanDataDb.getWORKGK(), currentScanDataDb.getReasonCode(), currentScanDataDb.getUdf_04(), currentScanDataDb.getScanTime(), isSuccess));
                break;
            case 2900:
                // Sign comments fill the 月台号 column and udf_04 fills 片区编码. As with 144, the group
                // comes from the logged-in user.
                tlv.addRecord(new CommonBindColumn(currentScanDataDb.getScanUser(), Common.loginUser.getGroupID() + "", currentScanDataDb.getProdType() + currentScanDataDb.getScanHawb(), "" + currentScanDataDb.getWeight(), currentScanDataDb.getSignComments(), currentScanDataDb.getUdf_04(), currentScanDataDb.getScanTime(), isSuccess));
                break;
            case 17:
                // Sign comments, reason memo, message type, WORKGK, reason code and udf_04 fill
                // 交件台, 交件条码, 工位, 条码校验, 备注编码 and 片区编码 in that order.
                tlv.addRecord(new CommonBindColumn(currentScanDataDb.getScanUser(), currentScanDataDb.getWORKGRP() + "", currentScanDataDb.getProdType() + currentScanDataDb.getScanHawb(), goodsTypeName, "" + ScanType.getExceptionName(currentScanDataDb.getUdf_05()), currentScanDataDb.getSignComments(),
                        currentScanDataDb.getReasonMemo(), translateToSiteName(currentScanDataDb.getPriorSiteID()), currentScanDataDb.getMessageType(), currentScanDataDb.getWORKGK(), currentScanDataDb.getReasonCode(), currentScanDataDb.getUdf_04(), currentScanDataDb.getScanTime(), isSuccess));
                break;
            default:
                // Five values for the five default columns.
                tlv.addRecord(new CommonBindColumn(currentScanDataDb.getScanUser(), Common.loginUser.getGroupID() + "", currentScanDataDb.getProdType() + currentScanDataDb.getScanHawb(), currentScanDataDb.getScanTime(), isSuccess));
                break;
        }
    }

    /**
     * 启动界面
     *
     * @param context  上下文
     * @param scanType 扫描类型
     */
    public static void launch(Context context, int scanType, int cmtid) {
        // The extra keys are the same literals BaseMatterQueryActivity reads as Extra_ScanType and
        // Extra_CMTID.
        Intent intent = new Intent(context, ArriveExpQueryActivity.class);
        intent.putExtra("extra_scantype", scanType);
        intent.putExtra("extra_cmtid", cmtid);
        context.startActivity(intent);
    }
}
