/*
 * Shows the stored scan records of one scan type as a table and opens a detail screen for a tapped
 * row. Three overridden hooks each switch on scanType: onInitTitle picks the window title,
 * onInitTitlesListView builds the column set, and generateShowData turns one ScanDataDbModel into
 * a row. For each scanType, the row's values must follow the same order as that type's columns. A
 * scanType with no case changes no title, adds no columns and adds no rows.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.bll.ProblemBLL;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.TitlesListView;

import java.util.LinkedList;
import java.util.List;

/**
 * 货物信息-特殊货物查询
 * 
 *
 */
public class SpecialExpQueryActivity extends BaseQueryActivity {
	
	/**
	 * Each case formats a title string with the logged-in user's name; any other scanType leaves
	 * the title unchanged.
	 */
	@Override
	protected void onInitTitle() {
		// 根据scanType设置title
		switch (scanType) {
		case 31:
			setTitle(getString(R.string.title_presale, Common.loginUser.getUserName()));
			break;
		case 10:
			setTitle(getString(R.string.RecordQueryTitle20, Common.loginUser.getUserName()));
			break;
		case 1101:
			setTitle(getString(R.string.title_problemInstorage, Common.loginUser.getUserName()));
			break;
		case 19:
			setTitle(getString(R.string.ctjInterceptQuery, Common.loginUser.getUserName()));
			break;
		case 1900:
			setTitle(getString(R.string.ctjStartInterceptQuery,Common.loginUser.getUserName()));
			break;
		case 95:
			setTitle(getString(R.string.RecordQueryTitle19, Common.loginUser.getUserName()));
			break;
		case 1:
			setTitle(getString(R.string.RecordQueryTitle4, Common.loginUser.getUserName()));
			break;
		case 2://问题件建议返回原因
			setTitle(getString(R.string.RecordQueryTitle5, Common.loginUser.getUserName()));
			break;
		}
	}

	@Override
	protected void onInitTitlesListView() {
		// The column order for each scanType must match the argument order of the CommonBindColumn
		// built for the same case in generateShowData, or values land under the wrong heading.
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		// 根据scanType设置字段
		switch (scanType) {
		case 31:
			titles.add(new TitlesListView.Title("工号", 80, 0));
			titles.add(new TitlesListView.Title("工种", 80, 0));
			titles.add(new TitlesListView.Title("单号", 130, 0));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0));
			titles.add(new TitlesListView.Title("是否上传", 80, 1));
			break;
		case 10:
			titles.add(new TitlesListView.Title("工号", 80, 0));
			titles.add(new TitlesListView.Title("工种", 80, 0));
			titles.add(new TitlesListView.Title("单号", 130, 0));
			titles.add(new TitlesListView.Title("签收人", 100, 0));
			titles.add(new TitlesListView.Title("签收类型", 100, 0));
			titles.add(new TitlesListView.Title("异常原因", 100, 0));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0));
			titles.add(new TitlesListView.Title("是否上传", 80, 1));
			break;
		case 1101:
			titles.add(new TitlesListView.Title("工号", 80, 0));
			titles.add(new TitlesListView.Title("工种", 80, 0));
			titles.add(new TitlesListView.Title("单号/无头件", 130, 0));
			titles.add(new TitlesListView.Title("货架编码", 130, 0));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0));
			titles.add(new TitlesListView.Title("是否上传", 80, 1));
			break;
		case 19:
			titles.add(new TitlesListView.Title("工号", 80, 0));
			titles.add(new TitlesListView.Title("工种", 80, 0));
			titles.add(new TitlesListView.Title("单号", 130, 0));
			titles.add(new TitlesListView.Title("片区编号", 80, 0));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0));
			titles.add(new TitlesListView.Title("是否上传", 80, 1));
			break;
		case 1900:
			// Same columns as the case above.
			titles.add(new TitlesListView.Title("工号", 80, 0));
			titles.add(new TitlesListView.Title("工种", 80, 0));
			titles.add(new TitlesListView.Title("单号", 130, 0));
			titles.add(new TitlesListView.Title("片区编号", 80, 0));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0));
			titles.add(new TitlesListView.Title("是否上传", 80, 1));
			break;
		case 95:
			titles.add(new TitlesListView.Title("工号", 80, 0));
			titles.add(new TitlesListView.Title("工种", 80, 0));
			titles.add(new TitlesListView.Title("单号", 130, 0));
			titles.add(new TitlesListView.Title("月台号", 80, 0));
			titles.add(new TitlesListView.Title("长×宽×高=体积", 130, 0));
			titles.add(new TitlesListView.Title("重量", 80, 0));
			titles.add(new TitlesListView.Title("货物大小", 80, 0));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0));
			titles.add(new TitlesListView.Title("是否拍照", 80, 0));
			titles.add(new TitlesListView.Title("照片路径", 150, 0));
			titles.add(new TitlesListView.Title("是否上传", 80, 1));
			break;
		case 1:
			titles.add(new TitlesListView.Title("工号", 80, 0));
			titles.add(new TitlesListView.Title("工种", 80, 0));
			titles.add(new TitlesListView.Title("单号/无头件", 130, 0));
			titles.add(new TitlesListView.Title("片区", 100, 0));
			titles.add(new TitlesListView.Title("原因", 100, 0));
			titles.add(new TitlesListView.Title("发车凭证", 100, 0));
			titles.add(new TitlesListView.Title("照片", 100, 0));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0));
			titles.add(new TitlesListView.Title("是否上传", 80, 1));
			break;
		case 2://问题件建议返回原因
			titles.add(new TitlesListView.Title("工号", 80, 0));
			titles.add(new TitlesListView.Title("工种", 80, 0));
			titles.add(new TitlesListView.Title("单号", 130, 0));
			titles.add(new TitlesListView.Title("原因", 100, 0));
			titles.add(new TitlesListView.Title("扫描时间", 150, 0));
			titles.add(new TitlesListView.Title("是否上传", 80, 1));
			break;
		}

		tlv.setTitles(titles);
		// Tapping a row passes the full column list and that row to QueryDetailActivity.
		tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QueryDetailActivity.launch(context, tlv.getTitleList(),
						(TitlesListView.BindColumn) tlv.getItemAtPosition(position));
			}
		});
	}

	/**
	 * Every case fills the work-group column with the logged-in user's group rather than a value
	 * from the record, and puts the product type in front of the waybill number.
	 */
	@Override
	protected void generateShowData(ScanDataDbModel model, String uploadState) {

		// 根据scanType设置字段
		switch (scanType) {
		case 31:
			tlv.addRecord(new CommonBindColumn(model.getScanUser(), String.valueOf(Common.loginUser.getGroupID()), model.getProdType() + model.getScanHawb(), model.getScanTime(), uploadState));
			break;
		case 10:
			// A reason code of "1" shows "正常签收" with an empty reason column; any other code shows
			// "异常签收" and the code itself as the reason.
			tlv.addRecord(new CommonBindColumn(model.getScanUser(), String.valueOf(Common.loginUser.getGroupID()), model.getProdType() + model.getScanHawb(),model.getSignCustomer(), "1".equals(model.getReasonCode()) ? "正常签收":"异常签收", !"1".equals(model.getReasonCode()) ? model.getReasonCode():"", model.getScanTime(), uploadState));
			break;
		case 1101:
			// The shelf column joins udf_05 with the sign comments.
			tlv.addRecord(new CommonBindColumn(model.getScanUser(), String.valueOf(Common.loginUser.getGroupID()), model.getProdType() + model.getScanHawb(), model.getUdf_05() + model.getSignComments(), model.getScanTime(), uploadState));
			break;
		case 19:
			// Appending an empty string turns udf_04 into text for the area column.
			tlv.addRecord(new CommonBindColumn(model.getScanUser(), String.valueOf(Common.loginUser.getGroupID()), model.getProdType() + model.getScanHawb(), model.getUdf_04() + "", model.getScanTime(), uploadState));
			break;
		case 1900:
			// Same row layout as the case above.
			tlv.addRecord(new CommonBindColumn(model.getScanUser(), String.valueOf(Common.loginUser.getGroupID()), model.getProdType() + model.getScanHawb(), model.getUdf_04() + "", model.getScanTime(), uploadState));
			break;
		case 95:
			// The volume cell joins the dimensions, so length 10, width 20, height 30 and volume
			// 6000 give "10×20×30=6000". A weight of exactly 0 shows blank. An empty photo path
			// shows "未拍照", and the path itself fills the second-to-last column.
			tlv.addRecord(new CommonBindColumn(model.getScanUser(), String.valueOf(Common.loginUser.getGroupID()), model.getProdType() + model.getScanHawb(), model.getSignComments(), model.getLength() + "×" + model.getWidth() + "×" + model.getHeight() + "=" + model.getVolume(), model.getWeight().doubleValue() == 0 ? "" : model.getWeight() + "", model.getVolumeType() + "", model.getScanTime(), model.getPhotoFullPath().equals("") ? "未拍照" : "已拍照", model.getPhotoFullPath(), uploadState));
			break;
		case 1:
			// The reason name comes from ProblemBLL by reason code. The photo cell counts the
			// ";"-separated entries of the path, so "a.jpg;b.jpg" gives "2张", and an empty or null
			// path gives "0张".
			tlv.addRecord(new CommonBindColumn(model.getScanUser(), String.valueOf(Common.loginUser.getGroupID()), model.getProdType() + model.getScanHawb(), model.getUdf_04(), new ProblemBLL().getModelByCode(model.getReasonCode()).getName()+"", model.getReasonMemo(), TextUtils.isEmpty(model.getPhotoFullPath()) ? "0张" : model.getPhotoFullPath().split(";").length + "张", model.getScanTime(), uploadState));
			break;
		case 2://问题件建议返回原因
			// Same reason-name lookup as the case above.
			tlv.addRecord(new CommonBindColumn(model.getScanUser(), String.valueOf(Common.loginUser.getGroupID()), model.getProdType() + model.getScanHawb(), new ProblemBLL().getModelByCode(model.getReasonCode()).getName()+"", model.getScanTime(), uploadState));
			break;
		}
	}

	/**
	 * 启动SpecialExpQueryActivity界面
	 * 
	 * @param context 上下文
	 * @param scanType 扫描类型
	 */
	public static void launch(Context context, int scanType,int CMTId) {
		// scanType and CMTId are sent as the "extra_scantype" and "extra_cmtid" extras of the
		// intent.
		Intent intent = new Intent(context, SpecialExpQueryActivity.class);
		intent.putExtra("extra_scantype", scanType);
		intent.putExtra("extra_cmtid", CMTId);
		context.startActivity(intent);
	}
}
