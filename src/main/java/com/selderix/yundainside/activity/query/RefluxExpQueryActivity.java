/*
 * Fills the shared record-query screen of BaseQueryActivity for the reflux piece scan type: it
 * sets the title, defines seven columns and turns each scan model into one row of seven values.
 * Tapping a row opens QueryDetailActivity with the column titles and that row. Each hook acts only
 * when scanType is RefluxPiecesScan; any other type leaves the title unset and adds no columns or
 * rows.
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
 * 返超扫描记录Activity{@link BaseQueryActivity}
 * 
 */
public class RefluxExpQueryActivity extends BaseQueryActivity{
	//////////////////////////////////////////////const//////////////////////////////////////////////////
	private static final String EXTRA_SCANTYPE = "extra_scantype";
	/**
	 * Both keys are private, so launch is the only way this class offers to fill them.
	 */
	private static final String EXTRA_CMTID = "extra_cmtid";
	//////////////////////////////////////////////override////////////////////////////////////////////////
	@Override
	protected void onInitTitle() {
		if (scanType == ScanType.RefluxPiecesScan)
			setTitle(getString(R.string.RecordQueryTitle16, Common.loginUser.getUserName()));
	}

	@Override
	protected void onInitTitlesListView() {
		List<TitlesListView.Title> t = new LinkedList<TitlesListView.Title>();
		if (scanType == ScanType.RefluxPiecesScan) {//返超
			// Column order must match the value order in generateShowData, since the detail screen
			// pairs titles and values by index.
			t.add(new TitlesListView.Title("工号", 80, 0.0F));
			t.add(new TitlesListView.Title("工种", 80, 0.0F));
			t.add(new TitlesListView.Title("单号", 130, 0.0F));
			t.add(new TitlesListView.Title("线体号", 100, 0.0F));
			t.add(new TitlesListView.Title("工位", 100, 0.0F));
			t.add(new TitlesListView.Title("扫描时间", 150, 0.0F));
			t.add(new TitlesListView.Title("是否上传", 80, 1.0F));
		}

		tlv.setTitles(t);
		tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are CommonBindColumn objects with one value per title, which meets the
				// detail screen's type and equal-count checks.
				QueryDetailActivity.launch(context, tlv.getTitleList(), (TitlesListView.BindColumn) tlv.getItemAtPosition(position));
			}
		});
	}

	@Override
	protected void generateShowData(ScanDataDbModel m, String isUpload) {
		if (scanType == ScanType.RefluxPiecesScan) {
			// Values follow the title order: scan user, work group, product type joined to the
			// scan number, udf_05, message type, scan time, upload flag; string concatenation
			// turns a null part into "null".
			CommonBindColumn val = new CommonBindColumn(m.getScanUser(), "" + m.getWORKGRP(), m.getProdType() + m.getScanHawb(),
					m.getUdf_05(), "" + m.getMessageType(), m.getScanTime(), isUpload);
			tlv.addRecord(val);
		}
	}

	//////////////////////////////////////////////extra method///////////////////////////////////////////////
	/**
	 * 启动返超扫描记录Activity
	 * 
	 * @param context
	 *            上下文
	 * @param scanType
	 *            当前工作模式
	 * @param cmtid
	 */
	public static void launch(Context context, int scanType, int cmtid) {
		// scanType selects the title, columns and rows that the hooks above build.
		Intent intent = new Intent(context, RefluxExpQueryActivity.class);
		intent.putExtra(EXTRA_SCANTYPE, scanType);
		intent.putExtra(EXTRA_CMTID, cmtid);
		context.startActivity(intent);
	}
}
