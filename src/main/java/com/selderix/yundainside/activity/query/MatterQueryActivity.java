/*
 * Lists stored material scan records for scan types 9991, 9992 and 9993, each with its own title
 * and columns. BaseMatterQueryActivity provides scanType, context and tlv. onInitTitle sets the
 * heading, onInitTitlesListView builds the columns and a tap-to-detail listener, and
 * generateShowData turns one MatterDbModle with its upload-status text into a row. Row values
 * follow the column order of their scan type.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.MatterDbModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.TitlesListView;

import java.util.LinkedList;
import java.util.List;

/**
 * Description:物料扫描查询
 * 
 */
public class MatterQueryActivity extends BaseMatterQueryActivity  {

	@Override
	protected void onInitTitle() {
		// Any other scanType leaves the title unset.
		switch (scanType) {
		case 9991:
			setTitle(getString(R.string.matter_scanOutstock, Common.loginUser.getUserName()));
			break;
		case 9992:
			setTitle(getString(R.string.matter_scanDispatchTitle, Common.loginUser.getUserName()));
			break;
		case 9993:
			setTitle(getString(R.string.matter_scanBoxTitle, Common.loginUser.getUserName()));
			break;
		}
	}

	@Override
	protected void onInitTitlesListView() {
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		// Unlike LoadTruckQueryActivity, 是否上传 comes before 扫描时间 here, and generateShowData passes
		// uploadStatus before the scan time to match. Cases 9992 and 9993 build identical
		// six-column lists.
		switch (scanType) {
		case 9991:
			titles.add(new TitlesListView.Title("运单号", 130, 0f));
			titles.add(new TitlesListView.Title("物料名称", 80, 0f));
			titles.add(new TitlesListView.Title("箱号", 200, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			break;
		case 9992:
			titles.add(new TitlesListView.Title("发货单号", 130, 0f));
			titles.add(new TitlesListView.Title("物料名称", 80, 0f));
			titles.add(new TitlesListView.Title("箱号", 200, 0f));
			titles.add(new TitlesListView.Title("母仓库", 80, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			break;
		case 9993:
			titles.add(new TitlesListView.Title("发货单号", 130, 0f));
			titles.add(new TitlesListView.Title("物料名称", 80, 0f));
			titles.add(new TitlesListView.Title("箱号", 200, 0f));
			titles.add(new TitlesListView.Title("母仓库", 80, 0f));
			titles.add(new TitlesListView.Title("是否上传", 80, 1f));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0f));
			break;
		}
		this.tlv.setTitles(titles);
		// Tapping a row opens QueryDetailActivity with the title list and that row, the same way
		// LoadTruckQueryActivity does.
		this.tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QueryDetailActivity.launch(context, tlv.getTitleList(),
						(TitlesListView.BindColumn) tlv.getItemAtPosition(position));
			}
		});
	}

	@Override
	protected void generateShowData(MatterDbModle mdm, String uploadStatus) {
		switch (scanType) {
		case 9991:
			// Appending "" turns each value into a String, and a null reference becomes the text
			// "null". Case 9991 reads getBill, while the other two cases read getOrder_no.
			tlv.addRecord(new CommonBindColumn(mdm.getBill() + "", mdm.getMaterial_code() + "",
					mdm.getBoxCode() + "", uploadStatus, mdm.getScanTime() + ""));
			break;
		case 9992:
			// Cases 9992 and 9993 produce identical six-value rows, with the warehouse as the
			// fourth value.
			tlv.addRecord(new CommonBindColumn(mdm.getOrder_no() + "", mdm.getMaterial_code() + "", mdm.getBoxCode()
					+ "", mdm.getWareHouse(), uploadStatus, mdm.getScanTime() + ""));
			break;
		case 9993:
			tlv.addRecord(new CommonBindColumn(mdm.getOrder_no() + "", mdm.getMaterial_code() + "", mdm.getBoxCode()
					+ "", mdm.getWareHouse(), uploadStatus, mdm.getScanTime() + ""));
			break;
		}
	}

	/**
	 * Puts the scan type and cmtId into the intent as extra_scantype and extra_cmtid for the base
	 * class to use.
	 */
	public static void launch(Context context, int scanType, int cmtId) {
		Intent intent = new Intent(context, MatterQueryActivity.class);
		intent.putExtra("extra_scantype", scanType);
		intent.putExtra("extra_cmtid", cmtId);
		context.startActivity(intent);
	}
}
