/*
 * Turns stored scan records into rows of a column-based query list, with the layout chosen by
 * cmtid (and, for cmtid 0, also by scanType). onInitTitle and onInitTitlesListView override
 * BaseQueryActivity hooks that set the screen title and the column headers. generateShowData adds
 * one row per ScanDataDbModel. For each cmtid, the header list and the CommonBindColumn arguments
 * must match in order and count. Tapping a row opens QueryDetailActivity with the headers and that
 * row, and launch starts the screen with the scan type and cmtid as Intent extras.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.bll.ProblemBLL;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ProblemDbModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.view.TitlesListView;

import java.util.LinkedList;
import java.util.List;

public class EcobagQueryActivity extends BaseQueryActivity {

	@Override
	protected void onInitTitle() {
		// Every title string takes the logged-in user's name as its format argument. A cmtid with
		// no case leaves the title as it was.
		switch (cmtid) {
		case 1:
			setTitle(getString(R.string.title_grant, Common.loginUser.getUserName()));
			break;

		case 2:
			setTitle(getString(R.string.title_allocation, Common.loginUser.getUserName()));
			break;
			
		case 7:
			setTitle(getString(R.string.title_inventory, Common.loginUser.getUserName()));
			break;
			
		case 5:
			setTitle(getString(R.string.title_damage, Common.loginUser.getUserName()));
			break;
		
		case 8:
			setTitle(getString(R.string.title_repair, Common.loginUser.getUserName()));
			break;
			

		case 9:
			setTitle(getString(R.string.title_scrap, Common.loginUser.getUserName()));
			break;
		
		case 0:
			// cmtid 0 splits on scanType: EcobagPkg reuses cmtid 4's title and EcobagPkgAuto
			// reuses cmtid 400's. Any other scanType sets no title.
			if (scanType == ScanType.EcobagPkg)
				setTitle(getString(R.string.ecobagMenu_packageQuery, Common.loginUser.getUserName()));
			else if (scanType == ScanType.EcobagPkgAuto)
				setTitle(getString(R.string.ecobagPkgQuery_autoPackage, Common.loginUser.getUserName()));
			break;
			
		case 4:
			setTitle(getString(R.string.ecobagMenu_packageQuery, Common.loginUser.getUserName()));
			break;
			
		case 6:
			setTitle(getString(R.string.title_ecobagInstorage, Common.loginUser.getUserName()));
			break;
			
		case 10:
			setTitle(getString(R.string.title_allocationRepair, Common.loginUser.getUserName()));
			break;
			
		case 610:
			setTitle(getString(R.string.ecobagMenu_instorageQuery, Common.loginUser.getUserName()));
			break;
			
		case 20:
			setTitle(getString(R.string.ecobagMenu_registerScan, Common.loginUser.getUserName()));
			break;
			
		case 11:
			setTitle(getString(R.string.title_accept, Common.loginUser.getUserName()));
			break;
			
		case 611:
			setTitle(getString(R.string.title_instorage23, Common.loginUser.getUserName()));
			break;
			
		case 12:
			setTitle(getString(R.string.title_arrivalInstorage, Common.loginUser.getUserName()));
			break;
			
		case 13:
			setTitle(getString(R.string.title_repairInstorage, Common.loginUser.getUserName()));
			break;
			
		case 400:
			setTitle(getString(R.string.ecobagPkgQuery_autoPackage, Common.loginUser.getUserName()));
			break;
			
		case 15:
			setTitle(getString(R.string.title_chipdamage, Common.loginUser.getUserName()));
			break;
			
		case 16:
			setTitle(getString(R.string.title_kcustomers, Common.loginUser.getUserName()));
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onInitTitlesListView() {
		// Headers are built per cmtid, and their order fixes which CommonBindColumn argument shows
		// under which header. For example, cmtid 1 has six headers for its six constructor
		// arguments: user, WORKGRP, NextSiteID, WORKPOS, ScanTime, upload state.
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		switch (cmtid) {
		case 0:
			if (scanType == ScanType.EcobagPkg) {
				titles.add(new TitlesListView.Title("工号", 80, 0f));
				titles.add(new TitlesListView.Title("工种", 80, 0f));
				titles.add(new TitlesListView.Title("片区编码", 80, 0f));
				titles.add(new TitlesListView.Title("下一站", 150, 0f));
				titles.add(new TitlesListView.Title("大包号", 150, 0f));
				titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
				titles.add(new TitlesListView.Title("运单号", 150, 0f));
				titles.add(new TitlesListView.Title("货物类型", 150, 0f));
				titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
				// In every layout only the final column passes 1.0f as the third Title argument;
				// every other column passes 0f.
				titles.add(new TitlesListView.Title("是否上传", 80, 1.0f));
			} else if (scanType == ScanType.EcobagPkgAuto) {
				titles.add(new TitlesListView.Title("工号", 80, 0f));
				titles.add(new TitlesListView.Title("工种", 80, 0f));
				titles.add(new TitlesListView.Title("大包号", 150, 0f));
				titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
				titles.add(new TitlesListView.Title("运单号", 150, 0f));
				titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
				titles.add(new TitlesListView.Title("是否上传", 80, 1.0f));
			}
			break;
			
		case 4:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("片区编码", 80, 0f));
			titles.add(new TitlesListView.Title("下一站", 150, 0f));
			titles.add(new TitlesListView.Title("大包号", 150, 0f));
			titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
			titles.add(new TitlesListView.Title("运单号", 150, 0f));
			titles.add(new TitlesListView.Title("货物类型", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1.0f));
			break;
			
		case 1:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("领用站点", 80, 0f));
			titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			break;
			
		case 2:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("领用站点", 80, 0f));
			titles.add(new TitlesListView.Title("发车凭证", 150, 0f));
			titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			break;
			
		// Cases grouped here are grouped identically in generateShowData, so they share both
		// header and row layout.
		case 6:
		case 610:
		case 611:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("发车凭证", 150, 0f));
			titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			break;
			
		case 5:
		case 11:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("运单号", 150, 0f));
			titles.add(new TitlesListView.Title("破损原因", 150, 0f));
			titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			break;
			
		case 8:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("原因", 80, 0f));
			titles.add(new TitlesListView.Title("供应商编码", 80, 0f));
			titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
			titles.add(new TitlesListView.Title("运单号", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			break;
			
		case 7:
		case 9:
		case 10:
		case 12:
		case 13:
		case 15:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1.0f));
			break;
			
		case 16:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("营销公司", 80, 0f));
			titles.add(new TitlesListView.Title("大客户编码", 80, 0f));
			titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1.0f));
			break;
			
		case 20:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("归属网点", 80, 0f));
			titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1.0f));
			break;
			
		case 400:
			titles.add(new TitlesListView.Title("工号", 80, 0f));
			titles.add(new TitlesListView.Title("工种", 80, 0f));
			titles.add(new TitlesListView.Title("大包号", 150, 0f));
			titles.add(new TitlesListView.Title("环保袋编码", 150, 0f));
			titles.add(new TitlesListView.Title("运单号", 150, 0f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1.0f));
			break;
			
		// An unknown cmtid, like cmtid 0 with an unmatched scanType, sets an empty header list,
		// and generateShowData adds no rows for it either.
		default:
			break;
		}
		tlv.setTitles(titles);

		tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item is cast to TitlesListView.BindColumn and passed together with
				// the current header list, so the detail screen can pair each header with the
				// row's value at the same position.
				QueryDetailActivity.launch(context, tlv.getTitleList(),
						(TitlesListView.BindColumn) tlv.getItemAtPosition(position));
			}

		});

	}

	@Override
	protected void generateShowData(ScanDataDbModel data, String isUpload) {
		// Computed on every call, but only cmtid 4 and cmtid 0 with EcobagPkg put it in a row,
		// under 货物类型.
		String workpost = goodsName(data.getGoodsType());
		switch (cmtid) {
		case 0:
			if (scanType == ScanType.EcobagPkg) {
				// Ten values for the ten EcobagPkg headers. Udf_04 fills 片区编码, SubScanHawb fills
				// 环保袋编码, and the 运单号 column joins getProdType() and getScanHawb().
				tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", data.getUdf_04(),
						data.getNextSiteID(), data.getPackageNo(), data.getSubScanHawb(),
						data.getProdType() + data.getScanHawb(), workpost, data.getScanTime(), isUpload));
			} else if (scanType == ScanType.EcobagPkgAuto) {
				// Same pattern as the EcobagPkg row, reduced to the seven EcobagPkgAuto headers.
				tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", data.getPackageNo(),
						data.getSubScanHawb(), data.getProdType() + data.getScanHawb(), data.getScanTime(), isUpload));
			}
			break;
			
		case 4:
			tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", data.getUdf_04(),
					data.getNextSiteID(), data.getPackageNo(), data.getSubScanHawb() + "",
					data.getProdType() + data.getScanHawb(), workpost, data.getScanTime(), isUpload));
			break;
			
		case 1:
			tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", data.getNextSiteID(),
					data.getWORKPOS(), data.getScanTime(), isUpload));
			break;
			
		case 8:
			// The WORKGK code is turned into its name for the 原因 column. Cont_id then fills 供应商编码
			// and WORKPOS fills 环保袋编码.
			String problemName = getDamageReason(data.getWORKGK());
			tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", problemName,
					data.getCont_id(), data.getWORKPOS(), data.getProdType() + data.getScanHawb(), data.getScanTime(),
					isUpload));
			break;
			
		case 6:
		case 610:
		case 611:
			// Here getReasonMemo() fills 发车凭证, the third header of these cmtids, and WORKPOS fills
			// 环保袋编码.
			tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", data.getReasonMemo(),
					data.getWORKPOS(), data.getScanTime(), isUpload));
			break;
			
		case 5:
		case 11:
			// Cases 5 and 11 put the reason name fourth, after the joined waybill value, to match
			// 破损原因's position in their header list.
			String problemName2 = getDamageReason(data.getWORKGK());
			tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "",
					data.getProdType() + data.getScanHawb(), problemName2, data.getWORKPOS(), data.getScanTime(),
					isUpload));
			break;
			
		case 2:
			// getNextSiteID() goes under 领用站点 and getReasonMemo() under 发车凭证, the same memo use as
			// in cmtids 6, 610 and 611.
			tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", data.getNextSiteID(),
					data.getReasonMemo(), data.getWORKPOS(), data.getScanTime(), isUpload));
			break;
			
		case 20:
			// getDestSiteID() fills the 归属网点 header.
			tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", data.getDestSiteID(),
					data.getWORKPOS(), data.getScanTime(), isUpload));
			break;
			
		case 7:
		case 9:
		case 10:
		case 12:
		case 13:
		case 15:
			// The shortest layout: five values for the five shared headers.
			tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", data.getWORKPOS(), data.getScanTime(),
					isUpload));
			break;
			
		case 16:
			// getSignComments() fills 营销公司 and getUdf_04() fills 大客户编码.
			tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", data.getSignComments(), data.getUdf_04(),
					data.getWORKPOS(), data.getScanTime(), isUpload));
			break;
			
		case 400:
			// Same order as the EcobagPkgAuto row, except that WORKPOS rather than SubScanHawb
			// fills 环保袋编码.
			tlv.addRecord(new CommonBindColumn(data.getScanUser(), data.getWORKGRP() + "", data.getPackageNo(),
					 data.getWORKPOS(), data.getProdType() + data.getScanHawb(), data.getScanTime(), isUpload));
			break;
			
		default:
			break;
		}
	}

	/**
	 * 根据故障或者损坏原因编码 查询中文
	 */
	public String getDamageReason(String code) {
		// Each call builds a new ProblemBLL, reloads every problem of type "3" and scans the list
		// linearly. It runs once per row for cmtids 5, 8 and 11.
		ProblemBLL pb = new ProblemBLL();
		List<ProblemDbModel> list = pb.getAllByProblemType("3");
		if (list != null)
			for (ProblemDbModel m : list) {
				// code must be non-null because equals is called on it. With duplicate codes, the
				// earliest entry in the list wins.
				if (code.equals(m.getCode())) {
					return m.getName();
				}
			}
		// Reached when the list is null or nothing matches, so the column shows blank text.
		return "";
	}

	public static void launch(Context context, int scantype, int cmtid) {
		// The screen receives both ints only as Intent extras under extra_scantype and
		// extra_cmtid; no other data is passed.
		Intent intent = new Intent(context, EcobagQueryActivity.class);
		intent.putExtra("extra_scantype", scantype);
		intent.putExtra("extra_cmtid", cmtid);
		context.startActivity(intent);
	}
}
