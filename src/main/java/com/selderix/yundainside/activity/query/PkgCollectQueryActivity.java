/*
 * Lists stored scan records for several bagging, binding and unbinding scan types, shaping the
 * title, headings and rows by the inherited scanType. Three overrides share that value:
 * onInitTitle picks the title, onInitTitlesListView builds the headings, and generateShowData adds
 * one row per record. Each case in generateShowData must therefore supply exactly as many values,
 * in the same order, as the headings of the same case. Tapping a row opens QueryDetailActivity
 * with the heading list and that row. A scanType not listed gets no title change, no headings and
 * no rows.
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
 * 大包集货记录查询界面
 */
public class PkgCollectQueryActivity extends BaseQueryActivity {

    @Override
    protected void onInitTitle() {

        // Each title string is formatted with the login user's name. Cases 303 and 304 carry the
        // same comment but use different strings.
        switch (scanType) {
            case 301:// 大包集货
                this.setTitle(getString(R.string.RecordQueryTitle131,
                        Common.loginUser.getUserName()));
                break;
            case 302:// 大包集货绑定

                this.setTitle(getString(R.string.RecordQueryTitle132,
                        Common.loginUser.getUserName()));
                break;
            case 304:// 集中化二维码扫描
                this.setTitle(getString(R.string.concentrate5,
                        Common.loginUser.getUserName()));
                break;
            case 303:// 集中化二维码扫描
                this.setTitle(getString(R.string.concentrate4,
                        Common.loginUser.getUserName()));
                break;
            case 3:
                this.setTitle(getString(R.string.RecordQueryTitle13,
                        Common.loginUser.getUserName()));
                break;
            case 7:
                this.setTitle(getString(R.string.Menu_PkgCollect_arrivalTitle,
                        Common.loginUser.getUserName()));
                break;
            case 701:
                this.setTitle(getString(R.string.Menu_PkgCollect_arrivalAutoTitle,
                        Common.loginUser.getUserName()));
                break;
            case 976:// 装车绑定
                this.setTitle(getString(R.string.title_terminalBind,
                        Common.loginUser.getUserName()));
                break;
            case 977:// 装车绑定解绑--格口解绑
                this.setTitle(getString(R.string.title_terminalUnbind,
                        Common.loginUser.getUserName()));
                break;
            case 1831:// 转运区解绑
                this.setTitle(getString(R.string.title_terminalTransferUnbind,
                        Common.loginUser.getUserName()));
                break;
            case 1830:// 转运区绑定
                this.setTitle(getString(R.string.title_terminalTransferBind,
                        Common.loginUser.getUserName()));
                break;
        }
    }


    @Override
    protected void onInitTitlesListView() {
        // Heading counts per case: 301 has nine, 302 ten, 303/304/3/7 twelve, 701 eleven, 976
        // nine, 977 six, 1830 eight and 1831 six. Each case in generateShowData adds the same
        // number of values.
        List<TitlesListView.Title> titles = new LinkedList<>();
        switch (scanType) {
            case 301:// 大包集货

                titles.add(new TitlesListView.Title("工号", 80, 0f));
                titles.add(new TitlesListView.Title("工种", 80, 0f));
                titles.add(new TitlesListView.Title("大包号", 130, 0f));
                titles.add(new TitlesListView.Title("运单号", 130, 0f));
                titles.add(new TitlesListView.Title("下一站", 150, 0f));
                titles.add(new TitlesListView.Title("工位", 150, 0f));
                titles.add(new TitlesListView.Title("片区编码", 50, 0f));
                titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
                titles.add(new TitlesListView.Title("是否上传", 80, 1f));
                break;
            case 302:// 大包集货绑定

                titles.add(new TitlesListView.Title("工号", 80, 0f));
                titles.add(new TitlesListView.Title("工种", 80, 0f));
                titles.add(new TitlesListView.Title("线体号", 100, 0f));
                titles.add(new TitlesListView.Title("环保袋号", 130, 0f));
                titles.add(new TitlesListView.Title("格口号", 100, 0f));
                titles.add(new TitlesListView.Title("大包号", 130, 0f));
                titles.add(new TitlesListView.Title("运单号", 130, 0f));
                titles.add(new TitlesListView.Title("工位", 150, 0f));
                titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
                titles.add(new TitlesListView.Title("是否上传", 80, 1f));
                break;
            // 303 has no statements or break, so it falls through and shares the twelve headings
            // of 304, 3 and 7.
            case 303:// 集中化二维码扫描

            case 304:// 集中化二维码扫描
            case 3:
            case 7:
                titles.add(new TitlesListView.Title("工号", 80, 0f));
                titles.add(new TitlesListView.Title("工种", 80, 0f));
                titles.add(new TitlesListView.Title("环保袋号", 130, 0f));
                titles.add(new TitlesListView.Title("大包号", 130, 0f));
                titles.add(new TitlesListView.Title("运单号", 130, 0f));
                titles.add(new TitlesListView.Title("货物类型", 150, 0f));
                titles.add(new TitlesListView.Title("异常类型", 100, 0f));
                titles.add(new TitlesListView.Title("下一站", 150, 0f));
                titles.add(new TitlesListView.Title("工位", 150, 0f));
                titles.add(new TitlesListView.Title("片区编码", 50, 0f));
                titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
                titles.add(new TitlesListView.Title("是否上传", 80, 1f));
                break;
            case 701:
                titles.add(new TitlesListView.Title("工号", 80, 0f));
                titles.add(new TitlesListView.Title("工种", 80, 0f));
                titles.add(new TitlesListView.Title("环保袋号", 130, 0f));
                titles.add(new TitlesListView.Title("线体号", 100, 0f));
                titles.add(new TitlesListView.Title("格口号", 100, 0f));
                titles.add(new TitlesListView.Title("大包号", 130, 0f));
                titles.add(new TitlesListView.Title("运单号", 130, 0f));
                titles.add(new TitlesListView.Title("下一站", 150, 0f));
                titles.add(new TitlesListView.Title("工位", 150, 0f));
                titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
                titles.add(new TitlesListView.Title("是否上传", 80, 1f));
                break;
            case 976: // 装车绑定
                titles.add(new TitlesListView.Title("工号", 80, 0f));
                titles.add(new TitlesListView.Title("工种", 80, 0f));
                titles.add(new TitlesListView.Title("发车凭证", 130, 0f));
                titles.add(new TitlesListView.Title("格口号", 100, 0f));
                titles.add(new TitlesListView.Title("下一站", 100, 0f));
                titles.add(new TitlesListView.Title("装车位", 100, 0f));
                titles.add(new TitlesListView.Title("线体号", 100, 0f));
                titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
                titles.add(new TitlesListView.Title("是否上传", 80, 1f));
                break;
            case 977: // 装车绑定解绑--格口解绑
                titles.add(new TitlesListView.Title("工号", 80, 0f));
                titles.add(new TitlesListView.Title("工种", 80, 0f));
                titles.add(new TitlesListView.Title("格口号", 100, 1f));
                titles.add(new TitlesListView.Title("线体号", 100, 1f));
                titles.add(new TitlesListView.Title("扫描时间", 150, 2f));
                titles.add(new TitlesListView.Title("是否上传", 80, 1f));
                break;
            case 1830: // 转运区绑
                titles.add(new TitlesListView.Title("工号", 80, 0f));
                titles.add(new TitlesListView.Title("工种", 80, 0f));
                titles.add(new TitlesListView.Title("发车凭证", 130, 0f));
                titles.add(new TitlesListView.Title("格口号", 100, 0f));
                titles.add(new TitlesListView.Title("下一站", 100, 0f));
                titles.add(new TitlesListView.Title("线体号", 100, 0f));
                titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
                titles.add(new TitlesListView.Title("是否上传", 80, 1f));
                break;
            case 1831: // 转运区解绑
                titles.add(new TitlesListView.Title("工号", 80, 0f));
                titles.add(new TitlesListView.Title("工种", 80, 0f));
                titles.add(new TitlesListView.Title("格口号", 100, 1f));
                titles.add(new TitlesListView.Title("线体号", 100, 1f));
                titles.add(new TitlesListView.Title("扫描时间", 150, 2f));
                titles.add(new TitlesListView.Title("是否上传", 80, 1f));
                break;
        }
        // With an unlisted scanType the list is empty, so the table gets no headings.
        tlv.setTitles(titles);

        tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Passes the whole heading list together with the clicked row, so the detail
                // screen can pair each heading with its value.
                QueryDetailActivity.launch(context, tlv.getTitleList(),
                        (TitlesListView.BindColumn) tlv.getItemAtPosition(position));
            }
        });
    }


    /**
     * 按扫描类型生成一行显示数据
     *
     * @param model
     * @param scanTime
     */
    @Override
    protected void generateShowData(ScanDataDbModel model, String scanTime) {
        // Looked up for every record, although only the 303/304/3/7 rows use it.
        String goodsName = goodsName(model.getGoodsType());
        // In every case the record's own scan time fills the "扫描时间" heading, and the trailing
        // scanTime argument fills the last heading "是否上传". The "工种" column comes from the login
        // user's group ID, except in 303/304/3/7, which use the record's WORKGRP.
        switch (scanType) {
            // 大包集货
            case 301:
                // Nine values for nine headings. The product type is prefixed directly to the
                // waybill number, and the next site ID is translated to a site name.
                tlv.addRecord(new CommonBindColumn(model.getScanUser(), ""
                        + Common.loginUser.getGroupID(),
                        model.getPackageNo(),
                        model.getProdType() + model.getScanHawb(),
                        translateToSiteName(model.getNextSiteID()),
                        "" + model.getMessageType(), model.getUdf_04(),
                        model.getScanTime(), scanTime));
                break;
            // 大包集货绑定
            case 302:
                // Ten values: udf_05 fills "线体号", getSubScanHawb fills "环保袋号" and getWORKGK fills
                // "格口号", in that heading order.
                tlv.addRecord(new CommonBindColumn(model.getScanUser(), ""
                        + Common.loginUser.getGroupID(), model.getUdf_05(),
                        model.getSubScanHawb(), model.getWORKGK(),
                        model.getPackageNo(),
                        model.getProdType() + model.getScanHawb(),
                        model.getWORKPOS(), model.getScanTime(), scanTime));
                break;
            case 303:
            case 304:
            case 3:
            case 7:
                // Twelve values. udf_05 becomes an exception name for "异常类型", and the WORKGRP and
                // subScanHawb values are joined with "", so a null value shows as the text null.
                tlv.addRecord(new CommonBindColumn(model.getScanUser(), model
                        .getWORKGRP()
                        + "", "" + model.getSubScanHawb(),
                        model.getPackageNo(),
                        model.getProdType() + model.getScanHawb(),
                        goodsName, ScanType.getExceptionName(model.getUdf_05())
                        + "", translateToSiteName(model.getNextSiteID()),
                        "" + model.getMessageType(), model.getUdf_04(),
                        model.getScanTime(), scanTime));
                break;
            case 701:
                // Eleven values. Unlike 301 and 303/304/3/7, the next site ID is shown raw, not
                // translated.
                tlv.addRecord(new CommonBindColumn(model.getScanUser(), ""
                        + Common.loginUser.getGroupID(),
                        model.getSubScanHawb(),
                        "" + model.getUdf_05(), model.getWORKGK(),
                        model.getPackageNo(),
                        model.getProdType() + model.getScanHawb(),
                        model.getNextSiteID(), model.getWORKPOS(),
                        model.getScanTime(), scanTime));
                break;
            case 976: // 装车前绑定扫描
                // Nine values: the reason memo fills "发车凭证" and the sign comments fill "装车位".
                tlv.addRecord(new CommonBindColumn(model.getScanUser(), ""
                        + Common.loginUser.getGroupID(),
                        model.getReasonMemo(),
                        model.getWORKGK(), model.getNextSiteID(),
                        model.getSignComments(),
                        model.getUdf_05(),
                        model.getScanTime(), scanTime));
                break;
            case 977: // 装车前绑定解绑--格口解绑
                // Six values: getWORKGK under "格口号" and udf_05 under "线体号", the same layout as
                // 1831 below.
                tlv.addRecord(new CommonBindColumn(model.getScanUser(), ""
                        + Common.loginUser.getGroupID(),
                        model.getWORKGK(), model.getUdf_05(),
                        model.getScanTime(), scanTime));
                break;
            case 1830: // 转运区绑
                // Eight values, the 976 layout without the "装车位" column.
                tlv.addRecord(new CommonBindColumn(model.getScanUser(), ""
                        + Common.loginUser.getGroupID(),
                        model.getReasonMemo(),
                        model.getWORKGK(), model.getNextSiteID(),
                        model.getUdf_05(),
                        model.getScanTime(), scanTime));
                break;
            case 1831: // 转运区解绑
                tlv.addRecord(new CommonBindColumn(model.getScanUser(), ""
                        + Common.loginUser.getGroupID(),
                        model.getWORKGK(), model.getUdf_05(),
                        model.getScanTime(), scanTime));
                break;
        }

    }

    /**
     * 跳转
     *
     * @param scanType
     * @param cmtid
     */
    public static void launch(Context context, int scanType, int cmtid) {
        // The scan type and cmtid go out as extras keyed "extra_scantype" and "extra_cmtid";
        // whatever reads them must use the same keys.
        Intent intent = new Intent(context, PkgCollectQueryActivity.class);
        intent.putExtra("extra_scantype", scanType);
        intent.putExtra("extra_cmtid", cmtid);
        context.startActivity(intent);
    }
}
