/*
 * Parses a '|'-separated text of intercepted bills into a local table. Each record flagged "1"
 * deletes a row; the others become new entities that are collected and written in groups. No
 * transaction wraps the work, so deletes and group writes done before a failure remain.
 */
package com.selderix.yundainside.model.db;

import android.text.TextUtils;

import com.selderix.yundainside.db.TmsExpInterceptNewTable;

import java.util.ArrayList;
import java.util.List;

public class ExpInterceptNewEntity {

	private int id = 0;
	/**
	 * 单号
	 */
	private String billCode = "";
	/**
	 * 类型
	 */
	private String type = "";
	/**
	 * 自定义字段1
	 */
	private String custom_1 = "";
	/**
	 * 自定义字段2
	 */
	private String custom_2 = "";
	/**
	 * 自定义字段3
	 */
	private String custom_3 = "";
	private String UDF = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCustom_1() {
		return custom_1;
	}

	public void setCustom_1(String custom_1) {
		this.custom_1 = custom_1;
	}

	public String getCustom_2() {
		return custom_2;
	}

	public void setCustom_2(String custom_2) {
		this.custom_2 = custom_2;
	}

	public String getCustom_3() {
		return custom_3;
	}

	public void setCustom_3(String custom_3) {
		this.custom_3 = custom_3;
	}

	public String getUDF() {
		return UDF;
	}

	public void setUDF(String uDF) {
		UDF = uDF;
	}

	public ExpInterceptNewEntity() {
	}

	/**
	 * Each record is "billCode#type#custom_1#custom_2#custom_3#flag". The split limit of 6 keeps
	 * any further '#' inside the flag field, and records with fewer than six parts are skipped.
	 * udfInfo is stored on every inserted entity and also narrows each delete. Any exception,
	 * including an interrupt during the pause, returns false.
	 */
	public boolean insert(String logInfo, String udfInfo) {
		try {
			if (TextUtils.isEmpty(logInfo)) {
				return true;
			}
			String[] userInfos = logInfo.split("\\|");
			TmsExpInterceptNewTable table = new TmsExpInterceptNewTable();
			String[] info = null;
			List<ExpInterceptNewEntity> saveList = new ArrayList<ExpInterceptNewEntity>();
			int count = 0;
			for (String s : userInfos) {
				if (TextUtils.isEmpty(s)) {
					continue;
				}
				info = s.split("#", 6);
				if (info.length < 6) {
					continue;
				}
				this.billCode = info[0].trim();
				this.type = info[1].trim();
				this.custom_1 = info[2].trim();
				this.custom_2 = info[3].trim();
				this.custom_3 = info[4].trim();
				boolean result = false;
				if ("1".equals(info[5].trim())) {
					result = table.deleteByCode(billCode, udfInfo);
					if (!result) {
						return false;
					}
				} else {
					count++;
					ExpInterceptNewEntity entity = new ExpInterceptNewEntity();
					entity.setBillCode(billCode);
					entity.setType(type);
					entity.setCustom_1(custom_1);
					entity.setCustom_2(custom_2);
					entity.setCustom_3(custom_3);
					entity.setUDF(udfInfo);
					saveList.add(entity);
					// 每 2000 条批量写入一次
					if (count % 2000 == 0) {
						table.insert(saveList);
						Thread.sleep(10L);
					}
				}

			}
			// Writes the list once more when the count is not a multiple of 2000; at exactly 2000,
			// 4000 and so on, the write inside the loop already ran. Example: 2500 inserts are
			// written at 2000 and then here at the end.
			if ((count % 2000) != 0
					&& saveList.size() > 0) {
				table.insert(saveList);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
