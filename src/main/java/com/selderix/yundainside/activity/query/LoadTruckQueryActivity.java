/*
 * Lists stored scan records for one of four scan types (97, 972, 84, 978), each with its own
 * title, column set and row layout. BaseQueryActivity provides scanType, context and the
 * TitlesListView tlv. onInitTitle sets the heading, onInitTitlesListView builds the columns and a
 * tap-to-detail listener, and generateShowData turns one ScanDataDbModel plus an upload-status
 * text into a row. For every case, the values passed to CommonBindColumn follow the same order and
 * count as the titles added for that scan type. launch puts the scan type and cmtId into the
 * intent as extra_scantype and extra_cmtid.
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
 * Description:集包,装车,卸车和建包查询
 * 
 */
public class LoadTruckQueryActivity extends BaseQueryActivity {

	@Override
	protected void onInitTitle() {
		// A scanType outside these four cases leaves the title unset.
		switch (scanType) {
		case 97:
			setTitle(getString(R.string.RecordQueryTitle14, Common.loginUser.getUserName()));
			break;
		case 972:
			setTitle(getString(R.string.RecordQueryTitle15, Common.loginUser.getUserName()));
			break;
		case 84:
			setTitle(getString(R.string.RecordQueryTitle21, Common.loginUser.getUserName()));
			break;
		case 978:
			setTitle(getString(R.string.BoradScan4, Common.loginUser.getUserName()));
			break;
		}
	}

	@Override
	protected void onInitTitlesListView() {
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		// Cases 97 and 978 build the same 13 columns, and 972 builds 6 and 84 builds 5. Any other
		// scanType gives tlv an empty title list. In every list, only the last column gets 1f as
		// its third argument.
		switch (scanType) {
		case 84:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("发车凭证/封签号", 110, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			break;
		case 972:
			titles.add(new TitlesListView.Title("单号", 130, 0f));
			titles.add(new TitlesListView.Title("货物类型", 100, 0f));
			titles.add(new TitlesListView.Title("发车凭证", 110, 0f));
			titles.add(new TitlesListView.Title("下一站", 100, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			break;
		case 97:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("单号", 130, 0f));
			titles.add(new TitlesListView.Title("重量", 80, 0f));
			titles.add(new TitlesListView.Title("货物类型", 100, 0f));
			titles.add(new TitlesListView.Title("装车位", 100, 0f));
			titles.add(new TitlesListView.Title("发车凭证", 110, 0f));
			titles.add(new TitlesListView.Title("下一站", 150, 0f));
			titles.add(new TitlesListView.Title("工位", 100, 0f));
			titles.add(new TitlesListView.Title("备注编码", 100, 0f));
			titles.add(new TitlesListView.Title("片区编码", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			break;
		case 978:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("单号", 130, 0f));
			titles.add(new TitlesListView.Title("重量", 80, 0f));
			titles.add(new TitlesListView.Title("货物类型", 100, 0f));
			titles.add(new TitlesListView.Title("装车位", 100, 0f));
			titles.add(new TitlesListView.Title("发车凭证", 110, 0f));
			titles.add(new TitlesListView.Title("下一站", 150, 0f));
			titles.add(new TitlesListView.Title("工位", 100, 0f));
			titles.add(new TitlesListView.Title("备注编码", 100, 0f));
			titles.add(new TitlesListView.Title("片区编码", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			break;
		}
		this.tlv.setTitles(titles);
		// A tapped row opens QueryDetailActivity with the current title list and that row, cast to
		// TitlesListView.BindColumn.
		this.tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QueryDetailActivity.launch(context, tlv.getTitleList(),
						(TitlesListView.BindColumn) tlv.getItemAtPosition(position));
			}
		});
	}

	@Override
	protected void generateShowData(ScanDataDbModel sdm, String uploadStatus) {
		// goodsType is computed once before the switch, even though case 84 does not use it.
		String goodsType = goodsName(sdm.getGoodsType());
		switch (scanType) {
		// 集包
		case 84:
			// The third column joins reasonMemo and sealsNo with no separator, so "A1" and "S9"
			// show as "A1S9". WORKGRP + "" turns that value into text.
			tlv.addRecord(new CommonBindColumn(sdm.getScanUser(), sdm.getWORKGRP() + "", sdm.getReasonMemo()
					+ sdm.getSealsNo(), sdm.getScanTime(), uploadStatus));
			break;
		// 装车
		case 972:
			tlv.addRecord(new CommonBindColumn(sdm.getProdType() + sdm.getScanHawb(), goodsType,
					sdm.getReasonMemo(), translateToSiteName(sdm.getNextSiteID()), sdm.getScanTime(), uploadStatus));
			break;
		// 卸车
		case 97:
			// A weight whose doubleValue is 0 shows as an empty cell, and any other weight uses
			// its string form, so 2.5 shows as "2.5". getWeight() must not return null here, or
			// doubleValue throws.
			tlv.addRecord(new CommonBindColumn(sdm.getScanUser(), sdm.getWORKGRP() + "", sdm.getProdType()
					+ sdm.getScanHawb(), sdm.getWeight().doubleValue() == 0 ? "" : sdm.getWeight() + "", goodsType,
					sdm.getSignComments(), sdm.getReasonMemo(), translateToSiteName(sdm.getNextSiteID()), sdm
							.getMessageType() + "", sdm.getReasonCode(), sdm.getUdf_04(), sdm.getScanTime(),
					uploadStatus));
			break;
		// 建包
		case 978:
			// Case 978 builds the same 13 values, in the same order, as case 97.
			tlv.addRecord(new CommonBindColumn(sdm.getScanUser(), sdm.getWORKGRP() + "", sdm.getProdType()
					+ sdm.getScanHawb(), sdm.getWeight().doubleValue() == 0 ? "" : sdm.getWeight() + "", goodsType,
					sdm.getSignComments(), sdm.getReasonMemo(), translateToSiteName(sdm.getNextSiteID()), sdm
							.getMessageType() + "", sdm.getReasonCode(), sdm.getUdf_04(), sdm.getScanTime(),
					uploadStatus));
			break;
		}
	}

	/**
	 * LoadingQueryMenuActivity always passes 0 as cmtId.
	 */
	public static void launch(Context context, int scanType, int cmtId) {
		Intent intent = new Intent(context, LoadTruckQueryActivity.class);
		intent.putExtra("extra_scantype", scanType);
		intent.putExtra("extra_cmtid", cmtId);
		context.startActivity(intent);
	}
}
