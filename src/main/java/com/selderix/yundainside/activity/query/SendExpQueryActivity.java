/*
 * Sets up a query screen that lists stored scan records. The title, the table columns and the row
 * contents all depend on the numeric scanType inherited from BaseQueryActivity. onInitTitle picks
 * a title formatted with the logged-in user's name. onInitTitlesListView lays out the column
 * headers of the TitlesListView and opens QueryDetailActivity when a row is clicked.
 * generateShowData turns each ScanDataDbModel and its upload status into one row, passing values
 * in the same order and number as that scan type's headers, so a column added in one method must
 * be added at the same position in the other.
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
 * Types 18 and 185 share one branch in every switch below, so they always get the same title,
 * columns and row layout.
 */
public class SendExpQueryActivity extends BaseQueryActivity {

    @Override
    protected void onInitTitle() {
        // getString substitutes the current user's name into the chosen string resource, so
        // Common.loginUser must already be set for every listed type. Any unlisted type falls to
        // default and keeps whatever title the screen already had.
        switch (scanType) {
            case 184:
                this.setTitle(getString(R.string.TransferScan5, Common.loginUser.getUserName()));
                break;
            case 10001:
                this.setTitle(getString(R.string.title_isolation, Common.loginUser.getUserName()));
                break;
            case 181:
                this.setTitle(getString(R.string.RecordQueryTitle112, Common.loginUser.getUserName()));
                break;
            case 182:
                this.setTitle(getString(R.string.RecordQueryTitle113, Common.loginUser.getUserName()));
                break;
            case 83:
                this.setTitle(getString(R.string.RecordQueryTitle111, Common.loginUser.getUserName()));
                break;
            case 15:
                this.setTitle(getString(R.string.RecordQueryTitle114, Common.loginUser.getUserName()));
                break;
            case 9709:
                this.setTitle(getString(R.string.branchLoadScan, Common.loginUser.getUserName()));
                break;
            // Both codes share the title resource used for the 13-column layout further down.
            case 18:
            case 185:
                this.setTitle(getString(R.string.RecordQueryTitle11, Common.loginUser.getUserName()));
                break;
            case 4:
                this.setTitle(getString(R.string.UnpackScan, Common.loginUser.getUserName()));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onInitTitlesListView() {
        // The second Title argument is the column width. Only the trailing upload-status column
        // passes 1 as the third argument; every other column passes 0.
        List<TitlesListView.Title> tlList = new LinkedList<>();
        // There is no default branch, so an unhandled scanType leaves the list empty and the table
        // gets no headers at all.
        switch (scanType) {
            case 83:
                tlList.add(new TitlesListView.Title("工号", 80, 0));
                tlList.add(new TitlesListView.Title("工种", 80, 0));
                tlList.add(new TitlesListView.Title("单号", 130, 0));
                tlList.add(new TitlesListView.Title("货物类型", 100, 0));
                tlList.add(new TitlesListView.Title("上一站", 150, 0));
                tlList.add(new TitlesListView.Title("下一站", 150, 0));
                tlList.add(new TitlesListView.Title("片区编码", 100, 0));
                tlList.add(new TitlesListView.Title("扫描时间", 150, 0));
                tlList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;
            // This is the widest layout, with 13 columns, matching the 13 values that
            // generateShowData passes for 9709.
            case 9709:
                tlList.add(new TitlesListView.Title("工号", 80, 0));
                tlList.add(new TitlesListView.Title("工种", 80, 0));
                tlList.add(new TitlesListView.Title("单号", 130, 0));
                tlList.add(new TitlesListView.Title("重量", 80, 0));
                tlList.add(new TitlesListView.Title("货物类型", 100, 0));
                tlList.add(new TitlesListView.Title("装车位", 100, 0));
                tlList.add(new TitlesListView.Title("发车凭证", 110, 0));
                tlList.add(new TitlesListView.Title("下一站", 150, 0));
                tlList.add(new TitlesListView.Title("工位", 100, 0));
                tlList.add(new TitlesListView.Title("备注编码", 100, 0));
                tlList.add(new TitlesListView.Title("片区编码", 150, 0));
                tlList.add(new TitlesListView.Title("扫描时间", 150, 0));
                tlList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;
            case 181:
                tlList.add(new TitlesListView.Title("工号", 80, 0));
                tlList.add(new TitlesListView.Title("工种", 80, 0));
                tlList.add(new TitlesListView.Title("单号", 130, 0));
                tlList.add(new TitlesListView.Title("重量", 100, 0));
                tlList.add(new TitlesListView.Title("格口号", 100, 0));
                tlList.add(new TitlesListView.Title("下一站", 150, 0));
                tlList.add(new TitlesListView.Title("片区编码", 100, 0));
                tlList.add(new TitlesListView.Title("扫描时间", 150, 0));
                tlList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;
            case 18:
            case 185:
                tlList.add(new TitlesListView.Title("工号", 80, 0));
                tlList.add(new TitlesListView.Title("工种", 80, 0));
                tlList.add(new TitlesListView.Title("单号", 130, 0));
                tlList.add(new TitlesListView.Title("环保袋号", 130, 0));
                tlList.add(new TitlesListView.Title("下一站", 150, 0));
                tlList.add(new TitlesListView.Title("片区编号", 100, 0));
                tlList.add(new TitlesListView.Title("工位", 150, 0));
                tlList.add(new TitlesListView.Title("货物类型", 150, 0));
                tlList.add(new TitlesListView.Title("异常类型", 150, 0));
                tlList.add(new TitlesListView.Title("发车凭证", 110, 0));
                tlList.add(new TitlesListView.Title("车辆码", 110, 0));
                tlList.add(new TitlesListView.Title("扫描时间", 150, 0));
                tlList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;

            case 4:
                tlList.add(new TitlesListView.Title("工号", 80, 0));
                tlList.add(new TitlesListView.Title("工种", 80, 0));
                tlList.add(new TitlesListView.Title("环保袋号", 130, 0));
                tlList.add(new TitlesListView.Title("大包号", 130, 0));
                tlList.add(new TitlesListView.Title("运单号", 130, 0));
                tlList.add(new TitlesListView.Title("片区编码", 50, 0));
                tlList.add(new TitlesListView.Title("扫描时间", 150, 0));
                tlList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;
            case 10001:
                tlList.add(new TitlesListView.Title("工号", 80, 0));
                tlList.add(new TitlesListView.Title("工种", 80, 0));
                tlList.add(new TitlesListView.Title("带货凭证", 110, 0));
                tlList.add(new TitlesListView.Title("发车凭证", 110, 0));
                tlList.add(new TitlesListView.Title("扫描时间", 150, 0));
                tlList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;
            case 182:
                tlList.add(new TitlesListView.Title("工号", 80, 0));
                tlList.add(new TitlesListView.Title("工种", 80, 0));
                tlList.add(new TitlesListView.Title("单号", 130, 0));
                tlList.add(new TitlesListView.Title("保价类别", 100, 0));
                tlList.add(new TitlesListView.Title("下一站", 150, 0));
                tlList.add(new TitlesListView.Title("片区编码", 100, 0));
                tlList.add(new TitlesListView.Title("扫描时间", 150, 0));
                tlList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;
            case 15:
                tlList.add(new TitlesListView.Title("工号", 80, 0));
                tlList.add(new TitlesListView.Title("工种", 80, 0));
                tlList.add(new TitlesListView.Title("单号", 130, 0));
                tlList.add(new TitlesListView.Title("格口号", 100, 0));
                tlList.add(new TitlesListView.Title("扫描时间", 150, 0));
                tlList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;
            case 184:
                tlList.add(new TitlesListView.Title("工号", 80, 0));
                tlList.add(new TitlesListView.Title("工种", 80, 0));
                tlList.add(new TitlesListView.Title("单号", 130, 0));
                tlList.add(new TitlesListView.Title("航空主单", 120, 0));
                tlList.add(new TitlesListView.Title("下一站", 150, 0));
                tlList.add(new TitlesListView.Title("扫描时间", 150, 0));
                tlList.add(new TitlesListView.Title("是否上传", 80, 1));
                break;
        }
        // The headers set here are the same list later read back through getTitleList when a row
        // is clicked.
        tlv.setTitles(tlList);
        tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is cast back to BindColumn and handed to the detail screen
                // together with the current header list, so each value can be paired with its
                // header. The context used is the field from the base class, not the anonymous
                // listener.
                QueryDetailActivity.launch(context,tlv.getTitleList(),(TitlesListView.BindColumn)tlv.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void generateShowData(ScanDataDbModel _model, String uploadStatus) {
        // Goods name derived from the record's goods type, which is separate from getProdType. It
        // is computed for every record, although types 4, 15, 181, 182, 184 and 10001 never
        // display it.
        String prodType = goodsName(_model.getGoodsType());
        switch (scanType) {
            case 83:
                // The number column joins getProdType and getScanHawb, as do most types below. The
                // group column comes from the logged-in user, not the record. Both the prior and
                // next site IDs are turned into names.
                tlv.addRecord(new CommonBindColumn(_model.getScanUser(), Common.loginUser.getGroupID() + "", _model.getProdType() + _model.getScanHawb(), prodType
                        , translateToSiteName(_model.getPriorSiteID()), translateToSiteName(_model.getNextSiteID()),
                        _model.getUdf_04(),  _model.getScanTime(), uploadStatus));
                break;

            case 9709:
                // Here the group comes from the record's WORKGRP. A weight whose doubleValue is 0
                // is shown blank, so 0 gives "" while 1.5 gives "1.5". signComments, reasonMemo,
                // messageType and reasonCode then fill the loading-slot, departure-voucher,
                // workstation and remark-code columns in that order.
                tlv.addRecord(new CommonBindColumn(_model.getScanUser(), _model.getWORKGRP() + "", _model.getProdType() + _model.getScanHawb(),
                        _model.getWeight().doubleValue() == 0 ? "" : _model.getWeight() + "", prodType,
                        _model.getSignComments(), _model.getReasonMemo(),
                        translateToSiteName(_model.getNextSiteID()), _model.getMessageType() + "", _model.getReasonCode(), _model.getUdf_04(),
                        _model.getScanTime(), uploadStatus));
                break;
            case 181:
                // Unlike 9709, the weight is printed as it is, so a zero weight still shows a
                // number. WORKGK fills the slot column, and the next site stays a raw ID rather
                // than a translated name.
                tlv.addRecord(new CommonBindColumn(_model.getScanUser(), Common.loginUser.getGroupID() + "", _model.getProdType() + _model.getScanHawb(),
                        _model.getWeight() + "", _model.getWORKGK(),
                        _model.getNextSiteID(), _model.getUdf_04(),
                        _model.getScanTime(), uploadStatus));
                break;
            case 182:
                // Insurance category taken from WORKGK: "BJ" and "COD" map to fixed labels, and
                // anything else gives an empty cell. Because equals is called on the literal, a
                // null WORKGK also gives an empty cell.
                String  protType;
                if("BJ".equals(_model.getWORKGK())){
                    protType = "保价件";
                }else if("COD".equals(_model.getWORKGK())){
                    protType = "COD件";
                }else{
                    protType = "";
                }
                // The next site is again shown as a raw ID, and udf_04 fills the area-code column
                // as in the other types.
                tlv.addRecord(new CommonBindColumn(_model.getScanUser(), Common.loginUser.getGroupID() + "", _model.getProdType() + _model.getScanHawb(),
                        protType,
                        _model.getNextSiteID(),_model.getUdf_04(),
                        _model.getScanTime(), uploadStatus));
                break;

            case 4:
                // Type 4 places the bag number (subScanHawb) and the package number before the
                // joined waybill number, following its header order. The group is taken from the
                // record.
                tlv.addRecord(new CommonBindColumn(_model.getScanUser(), _model.getWORKGRP() + "", _model.getSubScanHawb() + "", _model.getPackageNo(), _model.getProdType() + _model.getScanHawb(),
                        _model.getUdf_04(),  _model.getScanTime(), uploadStatus));
                break;
            case 18:
            case 185:
                // subScanHawb fills the bag column, messageType goes under workstation and the
                // goods name under goods type. udf_05 is turned into an exception name by
                // ScanType.getExceptionName. Appending "" converts messageType and truckNo to
                // text, and a null reference would show as the text "null".
                tlv.addRecord(new CommonBindColumn(_model.getScanUser(), Common.loginUser.getGroupID() + "", _model.getProdType() + _model.getScanHawb(), _model.getSubScanHawb(),
                        translateToSiteName(_model.getNextSiteID()), _model.getUdf_04(), _model.getMessageType() + "", prodType,
                        ScanType.getExceptionName(_model.getUdf_05()) + "", _model.getReasonMemo(),
                        _model.getTruckNo() + "", _model.getScanTime(), uploadStatus));
                break;

            case 15:
                // reasonCode fills the fourth column, which this type's headers label as the slot
                // number, so the row has six cells to match six headers.
                tlv.addRecord(new CommonBindColumn(_model.getScanUser(), Common.loginUser.getGroupID() + "", _model.getProdType() + _model.getScanHawb(),_model.getReasonCode(),
                        _model.getScanTime(), uploadStatus));
                break;
            case 184:
                // reasonMemo fills the air master bill column, and the next site is shown as its
                // raw ID.
                tlv.addRecord(new CommonBindColumn(_model.getScanUser(), Common.loginUser.getGroupID() + "", _model.getProdType() + _model.getScanHawb(), _model.getReasonMemo(), _model.getNextSiteID(),
                        _model.getScanTime(), uploadStatus));
                break;

            case 10001:
                // This type has no waybill column. reasonCode and reasonMemo supply the two
                // voucher columns, and the group comes from the record.
                tlv.addRecord(new CommonBindColumn(_model.getScanUser(), _model.getWORKGRP() + "", _model.getReasonCode(), _model.getReasonMemo(),
                        _model.getScanTime(), uploadStatus));
                break;
        }
    }

    /**
     * Entry point for other screens: it opens this query for one scan type and cmtId. The caller
     * picks the scan type, which decides which branch each switch above takes.
     */
    public static void launch(Context context, int _scanType,int cmtId) {
        Intent intent = new Intent(context, SendExpQueryActivity.class);
        // The extra keys are plain string literals, so whatever reads them back must use exactly
        // the same spelling.
        intent.putExtra("extra_scantype", _scanType);
        intent.putExtra("extra_cmtid", cmtId);
        // No new-task flag is added, so the given context is expected to be an Activity.
        context.startActivity(intent);
    }
}
