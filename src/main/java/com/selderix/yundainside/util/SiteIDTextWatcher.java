/*
 * Watches a site-ID field. Every edit clears the site-name field, and once the trimmed ID is six
 * characters long the watcher looks it up through CompListBLL. On a match it shows the site name
 * and moves focus onward; otherwise it refocuses and selects the ID.
 */
package com.selderix.yundainside.util;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.model.db.CompyDBModel;

/**
 * 网点ID的输入监控
 */
public class SiteIDTextWatcher extends SimpleTextWatcher {

	private Context context;
	/**网点Id；网点名称;下一步光标所在控件*/
	private EditText etSiteID, etSiteName, etNextEditText;

	public SiteIDTextWatcher(EditText etSiteID, EditText etSiteName,EditText etNextEditText,Context context) {

		this.etSiteID = etSiteID;
		this.etSiteName = etSiteName;
		this.etNextEditText = etNextEditText;
		this.context=context;
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clears the name on every change, so a stale name never stays beside an edited ID.
		etSiteName.setText("");
	}


	@Override
	public void afterTextChanged(Editable s) {
		String siteId = etSiteID.getText().toString().trim();

		// Any other trimmed length, such as 5 or 7 characters, skips the lookup.
		if (siteId.length() != 6) return;

		//搜索出
		CompListBLL compListBLL = new CompListBLL();
		CompyDBModel siteModel = compListBLL.findCompanyById(siteId);

		if (siteModel != null) {
			//找到匹配网点后，显示网点名称
			etSiteName.setText(siteModel.getSiteName());
			etSiteName.invalidate();
			//显示网点后让光标定位到下一步操作控件
			ListenerTool.focusVoice(context,etNextEditText,true);
		}else{
			//否则让光标定位到本控件，监控来的网点无效
			etSiteID.requestFocus();
			// Selecting all lets the next keystroke replace the rejected ID.
			etSiteID.selectAll();
			ListenerTool.focusVoice(context,etSiteID,false);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

}
