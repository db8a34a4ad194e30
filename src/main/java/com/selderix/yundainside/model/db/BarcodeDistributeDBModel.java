/*
 * Describes one distributed range of bill numbers: its start and end numbers, a validity window
 * and an extra string, all held as text. Besides the plain field constructors, one constructor
 * builds the range by parsing a three-part message against a fixed base date.
 */
package com.selderix.yundainside.model.db;

import com.selderix.yundainside.util.DateUtil;

public class BarcodeDistributeDBModel {
    private String id; //业务编码
    private String startNumber; //开始单号
    private String endNumber;//结束单号
    private String startTime; //开始时间
    private String endTime; //结束时间
    private String udf;

    public BarcodeDistributeDBModel() {

    }

    /**
     * msg[0] is the start number, msg[1] the count added to it and msg[2] a day offset from the
     * base date. validDay extends that offset for the end time, and udf keeps the raw offset.
     * Example: msg {"1000","50","3"} with validDay "7" gives endNumber "1050", startTime from
     * offset 3 and endTime from offset 10. Non-numeric parts throw NumberFormatException, and
     * fewer than three parts throw ArrayIndexOutOfBoundsException.
     */
    public BarcodeDistributeDBModel(String[] msg, String validDay) {
    	startNumber = msg[0].trim();
    	endNumber = String.valueOf(Long.valueOf(startNumber) + Long.valueOf(msg[1].trim()));
    	startTime = DateUtil.getDateBy("2015-06-01", Integer.valueOf(msg[2].trim()));
    	endTime = DateUtil.getDateBy("2015-06-01", Integer.valueOf(msg[2].trim()) + Integer.valueOf(validDay));
    	udf = msg[2].trim();
    }

    /**
     * Leaves id null; the next constructor sets it from orderType.
     */
    public BarcodeDistributeDBModel(String startNumber,
			String endNumber, String startTime, String endTime, String udf) {
		super();
		this.startNumber = startNumber;
		this.endNumber = endNumber;
		this.startTime = startTime;
		this.endTime = endTime;
		this.udf = udf;
	}

	public BarcodeDistributeDBModel(String orderType, String startNumber,
			String endNumber, String startTime, String endTime, String udf) {
		this.id = orderType;
		this.startNumber = startNumber;
		this.endNumber = endNumber;
		this.startTime = startTime;
		this.endTime = endTime;
		this.udf = udf;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

	public String getStartNumber() {
		return startNumber;
	}

	public void setStartNumber(String startNumber) {
		this.startNumber = startNumber;
	}

	public String getEndNumber() {
		return endNumber;
	}

	public void setEndNumber(String endNumber) {
		this.endNumber = endNumber;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getUdf() {
		return udf;
	}

	public void setUdf(String udf) {
		this.udf = udf;
	}
}
