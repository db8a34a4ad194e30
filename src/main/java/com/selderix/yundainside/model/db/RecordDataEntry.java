/*
 * Holds one declared-weight string whose getter returns an empty string in place of null or empty.
 */
package com.selderix.yundainside.model.db;

import android.text.TextUtils;

public class RecordDataEntry {

	/**
	 * 申报重量
	 */
	private String filingWd;

	public String getFilingWd() {
		if (TextUtils.isEmpty(filingWd)) {
			return "";
		}
		return filingWd;
	}

	public void setFilingWd(String filingWd) {
		this.filingWd = filingWd;
	}

}
