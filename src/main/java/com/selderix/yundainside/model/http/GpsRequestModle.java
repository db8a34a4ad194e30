/*
 * Serializes stored GPS points into a protobuf Gps.Request for upload, either as a batch or as a
 * single point. The constructor captures the login identity, with an empty operation and the app
 * version. Each toAutoGPSData call then copies that identity into a Gps.Header, hashing the
 * password with Tool.get32MD5. It adds one Gps.Record per point and returns the serialized bytes.
 * The two overloads differ only in how they fill dev2.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.GpsDBModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;
import com.yd.scan.api.proto.dto.Gps;

import java.text.DecimalFormat;
import java.util.List;

/**
 * GPS请求模型
 * 
 */
public class GpsRequestModle extends BaseRequestModel {

	public GpsRequestModle() {
		super();
		setOperation("");
		setVersion(AppHelper.getVersion());
		setCompany(Common.loginUser.getSiteID());
		setUserID(Common.loginUser.getUserID());
		setPassword(Common.loginUser.getPassword());
		setDevice1(DeviceHelper.getDeviceId());
		setDevice2(Tool.readFromSharedPreferences("Key_SIM",""));
	}

	/**
	 * An empty list yields a request with a header and no records. The password is hashed here,
	 * not in the constructor, so getPassword still returns the raw value.
	 */
	public byte[] toAutoGPSData(List<GpsDBModle> data) {
        DecimalFormat df = new DecimalFormat("#####0.0000");
        Gps.Request.Builder request = Gps.Request.newBuilder();
        Gps.Header.Builder header = Gps.Header.newBuilder();
        Gps.Record.Builder type = Gps.Record.newBuilder();
        
        header.setCompany(this.getcompany());
        header.setUser(this.getUserID());
        header.setPass(Tool.get32MD5(this.getPassword()));
        header.setDev1(this.getDevice1());
        header.setDev2(this.getDevice2());
        header.setClientVer(AppHelper.getVersion());
        request.setHeader(header);
        for (GpsDBModle u : data) {
            // One builder is reused for every point. addData builds a copy of it, so clearing here
            // stops values from the previous point leaking into this one.
            type.clear();
            try{
            	// If the record time cannot be converted, the exception is swallowed and the scan
            	// time stays at its protobuf default.
            	type.setScanTime(DateUtil.getLong(u.getRecordTime()));
            }catch(Exception e){
            	
            }
            try{
            	// The pattern always gives four decimal places with half-even rounding, e.g. 116.4
            	// becomes 116.4000 and 31.123456 becomes 31.1235. If formatting throws, the value
            	// 0.00 is sent instead.
            	type.setLocLong(df.format(u.getLongitude()));
            }catch(Exception e){
            	type.setLocLong("0.00");
            }
            try{
            	type.setLocDim(df.format(u.getLatitude()));
            }catch(Exception e){
            	type.setLocDim("0.00");
            }
            // Altitude is always sent as 0, whatever the stored point contains.
            type.setLocHigh("0");

            request.addData(type);
        }
        MyLog.log("Gps上传:",request.toString());
        return request.build().toByteArray();
    }

	/**
	 * Same record building as the list overload, but for exactly one point.
	 */
	public byte[] toAutoGPSData(GpsDBModle data) {
		DecimalFormat df = new DecimalFormat("#####0.0000");
		Gps.Request.Builder request = Gps.Request.newBuilder();
		Gps.Header.Builder header = Gps.Header.newBuilder();
		Gps.Record.Builder type = Gps.Record.newBuilder();

		header.setCompany(this.getcompany());
		header.setUser(this.getUserID());
		header.setPass(Tool.get32MD5(this.getPassword()));
		header.setDev1(this.getDevice1());
		// Here dev2 is the point's own MAC address, not the Key_SIM value used by the list
		// overload. Concatenating with an empty string turns a null address into the text null.
		header.setDev2(data.getMacAddress()+"");
		header.setClientVer(AppHelper.getVersion());
		request.setHeader(header);
		GpsDBModle u = data;
		type.clear();
		try {
			type.setScanTime(DateUtil.getLong(u.getRecordTime()));
		} catch (Exception e) {

		}
		try {
			type.setLocLong(df.format(u.getLongitude()));
		} catch (Exception e) {
			type.setLocLong("0.00");
		}
		try {
			type.setLocDim(df.format(u.getLatitude()));
		} catch (Exception e) {
			type.setLocDim("0.00");
		}
		type.setLocHigh("0");

		request.addData(type);

		MyLog.log("Gps上传:", request.toString());
		return request.build().toByteArray();
	}

}
