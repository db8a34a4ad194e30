/*
 * Carries one statistics row: a scan type, its total count and uploaded count as longs, and an
 * optional reason code.
 */
package com.selderix.yundainside.model.db;

public class PerformanceStatisDBModel {
	
	private int scanType;
	private long count;
	private long upload;
	private String reasonCode;
	/**
	 * Every field stays zero or null until set.
	 */
	public PerformanceStatisDBModel() {
		super();
	}

	/**
	 * Leaves reasonCode null; use the four-argument constructor when a reason applies.
	 */
	public PerformanceStatisDBModel(int scanType, long count, long upload) {
		super();
		this.scanType = scanType;
		this.count = count;
		this.upload = upload;
	}
	
	public PerformanceStatisDBModel(int scanType, long count, long upload, String reasonCode) {
		super();
		this.scanType = scanType;
		this.count = count;
		this.upload = upload;
		this.reasonCode = reasonCode;
	}

	public int getScanType() {
		return scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getUpload() {
		return upload;
	}

	public void setUpload(long upload) {
		this.upload = upload;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

}
