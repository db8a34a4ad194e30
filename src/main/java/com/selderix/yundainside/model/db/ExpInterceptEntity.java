package com.selderix.yundainside.model.db;

import android.text.TextUtils;

import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.db.TmsExpInterceptFourPoneTable;
import com.selderix.yundainside.db.TmsExpInterceptTable;

public class ExpInterceptEntity {

	private int id = 0;
	/**
	 * 单号
	 */
	private String billCode = "";

	/**
	 * 类型
	 */
	private String type = "";
	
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

	public String getUDF() {
		return UDF;
	}

	public void setUDF(String UDF) {
		this.UDF = UDF;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ExpInterceptEntity() {
	}

	/**
	 * Applies '|'-separated records, each split on '#'. Field 0 is the bill code. If field 1 is
	 * exactly "1" (not trimmed), the code is deleted; any other value inserts it with type "1".
	 * Empty records and records with fewer than two fields are skipped. One failed row or an
	 * exception returns false and leaves the transaction unmarked, so the batch rolls back.
	 */
	public boolean insert(String logInfo) {
		if (TextUtils.isEmpty(logInfo)) {
			return true;
		}
		try {
			DBTool.getDatabase().beginTransaction();
			String[] userInfos = logInfo.split("\\|");
			TmsExpInterceptTable table = new TmsExpInterceptTable();
			String[] info = null;
			for (String s : userInfos) {
				if (TextUtils.isEmpty(s)) {
					continue;
				}
				info = s.split("#");
				if (info.length < 2) {
					continue;
				}
				// This instance is reused as the inserted row, so its fields are overwritten for
				// each record.
				this.billCode = info[0].trim();
				this.type = "1";
				boolean result = false;
				if ("1".equals(info[1])) {
					result = table.deleteByCode(billCode);
				} else {
					result = table.insert(this);
				}
				if (!result) {
					return false;
				}
			}
			DBTool.getDatabase().setTransactionSuccessful();
			return true;
		} catch (Exception e) {
		} finally {
			DBTool.getDatabase().endTransaction();
		}
		return false;
	}
	
	
	
	/**
	 * Same as insert, but for the four-field table. Field 1 is the type, field 2 set to "1"
	 * deletes, and the optional field 3 is UDF. UDF is cleared when field 3 is absent, so the
	 * previous record's value is not carried over.
	 */
	public boolean insertFourPone(String logInfo) {
		if (TextUtils.isEmpty(logInfo)) {
			return true;
		}
		try {
			DBTool.getDatabase().beginTransaction();
			String[] userInfos = logInfo.split("\\|");
			TmsExpInterceptFourPoneTable table = new TmsExpInterceptFourPoneTable();
			String[] info = null;
			for (String s : userInfos) {
				if (TextUtils.isEmpty(s)) {
					continue;
				}
				info = s.split("#");
				if (info.length < 3) {
					continue;
				}
				this.billCode = info[0].trim();
				
				this.type = info[1].trim();
				if((info.length>3)){
					this.UDF=info[3].trim();
				}else{
					this.UDF="";
				}
				
				boolean result = false;
				if ("1".equals(info[2])) {
					result = table.deleteByCode(billCode);
				} else {
					result = table.insert(this);
				}
				if (!result) {
					return false;
				}
			}
			DBTool.getDatabase().setTransactionSuccessful();
			return true;
		} catch (Exception e) {
		} finally {
			DBTool.getDatabase().endTransaction();
		}
		return false;
	}
}
