/*
 * Holds one area-code row as five strings. Each getter turns null or empty into an empty string,
 * so callers can use the values without null checks. Setters store whatever they are given,
 * including null.
 */
package com.selderix.yundainside.model.db;

import android.text.TextUtils;

public class AreaCodeData {

	/**
	 * 二级编码
	 */
	private String area_code;
	/**
	 * 描述
	 */
	private String area_name;
	/**
	 * 扩展字段1
	 */
	private String custom_1;
	/**
	 * 扩展字段2
	 */
	private String custom_2;
	/**
	 * Uncommented extra field, handled like the others, so getUDF never returns null.
	 */
	private String UDF;

	public String getArea_code() {
		if (TextUtils.isEmpty(area_code)) {
			return "";
		}
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public String getArea_name() {
		if (TextUtils.isEmpty(area_name)) {
			return "";
		}
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getCustom_1() {
		if (TextUtils.isEmpty(custom_1)) {
			return "";
		}
		return custom_1;
	}

	public void setCustom_1(String custom_1) {
		this.custom_1 = custom_1;
	}

	public String getCustom_2() {
		if (TextUtils.isEmpty(custom_2)) {
			return "";
		}
		return custom_2;
	}

	public void setCustom_2(String custom_2) {
		this.custom_2 = custom_2;
	}

	public String getUDF() {
		if (TextUtils.isEmpty(UDF)) {
			return "";
		}
		return UDF;
	}

	public void setUDF(String uDF) {
		UDF = uDF;
	}

}
