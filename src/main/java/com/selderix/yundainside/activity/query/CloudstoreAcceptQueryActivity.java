/*
 * Cloud-store acceptance query screen built on BaseQueryActivity hooks: it sets the title, defines
 * five list columns and turns each CloudchamberdbModle record into a row, but only when scanType
 * equals ScanType.CloudStoreAccept. For any other scan type the title hook does nothing, no
 * columns are defined and no rows are added.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.CloudchamberdbModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.view.TitlesListView;

import java.util.LinkedList;
import java.util.List;

/**
 * 云仓库验收
 */
public class CloudstoreAcceptQueryActivity extends BaseQueryActivity {

	@Override
	protected void onInitTitle() {
		if (scanType == ScanType.CloudStoreAccept) {
			setTitle(getString(R.string.cloudstore_acceptCheck, Common.loginUser.getUserName()));
		}
	}

	@Override
	protected void onInitTitlesListView() {
		List<TitlesListView.Title> listTitle = new LinkedList<TitlesListView.Title>();
		if (scanType == ScanType.CloudStoreAccept) {
			// Column order must match the argument order of the CommonBindColumn built in
			// generateShowCloudstoreData: bill code, box code, count, upload state, scan time.
			listTitle.add(new TitlesListView.Title("需求单号", 130, 0.0F));
			listTitle.add(new TitlesListView.Title("箱号", 180, 0.0F));
			listTitle.add(new TitlesListView.Title("数量", 150, 0.0F));
			listTitle.add(new TitlesListView.Title("是否上传", 80, 1.0F));
			listTitle.add(new TitlesListView.Title("扫描时间", 150, 0.0F));
		}

		tlv.setTitles(listTitle);
		tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail screen with the current titles and the tapped row.
				QueryDetailActivity.launch(context, tlv.getTitleList(), (TitlesListView.BindColumn) tlv.getItemAtPosition(position));
			}
		});

	}

	@Override
	protected void generateShowCloudstoreData(CloudchamberdbModle c, String uploadState) {
		if (scanType == ScanType.CloudStoreAccept) {
			// Concatenating with "" turns each field into text, so a null field shows as the
			// string "null".
			tlv.addRecord(new CommonBindColumn("" + c.getBillCode(), "" + c.getBoxCode(), "" + c.getScanNumber(), uploadState, "" + c.getScanTime()));
		}

	}

	/**
	 * Passes both values as the extras "extra_scantype" and "extra_cmtid";
	 * BusinessQueryMenuActivity calls this with scan type 1998 and CMT id 0.
	 */
	public static void launch(Context context, int scanType, int cmtId) {
		Intent intent = new Intent(context, CloudstoreAcceptQueryActivity.class);
		intent.putExtra("extra_scantype", scanType);
		intent.putExtra("extra_cmtid", cmtId);
		context.startActivity(intent);
	}

}
