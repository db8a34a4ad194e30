/*
 * Builds the request bodies for uploading scan records in three formats: positional XML, protobuf
 * bytes, and a signed JSON string. A constructor takes either one record or a list, and fills the
 * shared header fields from the logged-in user and the device: site, user, password, device id and
 * a stored SIM value. Each serializer then combines those header fields with the list or with the
 * single record. The list outputs read scanDataList, while the two image outputs read photo files
 * named by the single record's path and embed them as Base64. Every header carries the password
 * passed through Tool.get32MD5, not the stored value. No serializer changes a field, so they can
 * be called in any order and any number of times.
 */
package com.selderix.yundainside.model.http;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.List;

/**
 * Request model holding either one scan record or a list of them; the header fields it serializes
 * come from BaseRequestModel setters called in the constructors.
 */
public class UploadScanDataRequestModel extends BaseRequestModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Records used by toXmlVer4, scanData, pkgAutoTeamData and kyData; stays null when the
	 * single-record constructor is used, so those methods then produce no records.
	 */
	private List<ScanDataDbModel> scanDataList = null;
	/**
	 * Record used by toXmlImage and toXmlSpecialPartImage; stays null when a list constructor is
	 * used.
	 */
	private ScanDataDbModel dataDbModel = null;

	/**
	 * Single-record form for the image requests; the operation code given here becomes the op
	 * attribute of the req element.
	 */
	public UploadScanDataRequestModel(ScanDataDbModel dataDbModel, String operation, String version) {
		this.dataDbModel = dataDbModel;
		this.setOperation(operation);
		this.setVersion(version);

		// Header values are read from Common.loginUser when the object is built, not when a
		// serializer runs, so loginUser must already be set before any constructor is called.
		this.setCompany(Common.loginUser.getSiteID());
		this.setUserID(Common.loginUser.getUserID());
		this.setPassword(Common.loginUser.getPassword());
		this.setDevice1(DeviceHelper.getDeviceId());
		// The SIM value is read from shared preferences under "Key_SIM" with "" passed as the
		// default, so dev2 may be empty.
		String sim = Tool.readFromSharedPreferences("Key_SIM", "");
		this.setDevice2(sim);
	}

	/**
	 * List form with the operation fixed to "op12amb"; apart from that it fills the same header
	 * fields as the three-argument list constructor.
	 */
	public UploadScanDataRequestModel(List<ScanDataDbModel> scanDataList, String version) {
		this.scanDataList = scanDataList;
		this.setOperation("op12amb");
		this.setVersion(version);

		this.setCompany(Common.loginUser.getSiteID());
		this.setUserID(Common.loginUser.getUserID());
		this.setPassword(Common.loginUser.getPassword());
		this.setDevice1(DeviceHelper.getDeviceId());
		String sim = Tool.readFromSharedPreferences("Key_SIM", "");
		this.setDevice2(sim);
	}

	/**
	 * List form with a caller-chosen operation code, which toXmlVer4 writes into the op attribute
	 * of req.
	 */
	public UploadScanDataRequestModel(List<ScanDataDbModel> scanDataList, String operation, String version) {
		this.scanDataList = scanDataList;
		this.setOperation(operation);
		this.setVersion(version);

		this.setCompany(Common.loginUser.getSiteID());
		this.setUserID(Common.loginUser.getUserID());
		this.setPassword(Common.loginUser.getPassword());
		this.setDevice1(DeviceHelper.getDeviceId());
		String sim = Tool.readFromSharedPreferences("Key_SIM", "");
		this.setDevice2(sim);
	}

	/**
	 * Prepends '0' one character at a time until src is at least len long; a string already that
	 * long or longer comes back unchanged. Example: "5" with len 2 becomes "05", while "123" stays
	 * "123". src must not be null.
	 */
	private String strPadLeft(String src, int len) {
		String bStr = src;

		int bStrLen = bStr.length();
		if (bStrLen < len) {
			while (bStrLen < len) {
				StringBuffer sb = new StringBuffer();
				sb.append("0").append(bStr);// 左补0
				bStr = sb.toString();
				bStrLen = bStr.length();
			}
		}

		return bStr;
	}

	/**
	 * Writes the list as XML: an h element holding the header, then inside data one o element per
	 * record made only of unnamed d elements. A null or empty list still yields the full header
	 * and an empty data element.
	 */
	public String toXmlVer4() {
		StringBuffer buf = new StringBuffer();

		buf.append("<req op=\"" + this.getOperation() + "\">");

		buf.append("<h>");
		buf.append("<ver>" + this.getVersion() + "</ver>");
		buf.append("<company>" + this.getcompany() + "</company>");
		buf.append("<user>" + this.getUserID() + "</user>");
		// The password goes out as Tool.get32MD5 of the stored value, the same as in every other
		// format built here.
		buf.append("<pass>" + Tool.get32MD5(getPassword()) + "</pass>");
		buf.append("<dev1>" + this.getDevice1() + "</dev1>");
		buf.append("<dev2>" + this.getDevice2() + "</dev2>");
		buf.append("</h>");

		buf.append("<data>");
		if (scanDataList != null && scanDataList.size() > 0) {
			// Each d element is known only by its position within o, so adding, dropping or
			// reordering any line here shifts every later field; the literal empty d elements keep
			// positions for values this format leaves blank.
			for (ScanDataDbModel head : scanDataList) {
				buf.append("<o>");
				buf.append("<d>" + head.getScanBatch() + "</d>");
				buf.append("<d>" + head.getScanHawb() + "</d>");
				buf.append("<d>" + head.getPackageNo() + "</d>");
				buf.append("<d>" + head.getSubScanHawb() + "</d>");
				buf.append("<d>" + head.getTransScanHawb() + "</d>");
				buf.append("<d>" + head.getGoodsType() + "</d>");
				buf.append("<d>" + head.getWeightType() + "</d>");
				// A zero measurement is written as an empty element rather than 0; a non-zero one
				// is appended through string concatenation. The same rule applies to length, width
				// and height below.
				buf.append("<d>" + (head.getWeight() == 0 ? "" : head.getWeight()) + "</d>");
				buf.append("<d>" + (head.getLength() == 0 ? "" : head.getLength()) + "</d>");
				buf.append("<d>" + (head.getWidth() == 0 ? "" : head.getWidth()) + "</d>");
				buf.append("<d>" + (head.getHeight() == 0 ? "" : head.getHeight()) + "</d>");
				buf.append("<d>" + head.getVolumeType() + "</d>");
				buf.append("<d>" + head.getVolume() + "</d>");

				buf.append("<d>" + head.getTransType() + "</d>");
				buf.append("<d>" + head.getSealsNo() + "</d>");
				buf.append("<d>" + head.getTruckNo() + "</d>");
				buf.append("<d>" + head.getTruckLineNo() + "</d>");
				buf.append("<d>" + head.getMessageType() + "</d>");
				buf.append("<d>" + head.getMessageNumber() + "</d>");
				buf.append("<d>" + head.getProdType() + "</d>");
				buf.append("<d>" + head.getReasonCode() + "</d>");
				buf.append("<d>" + head.getReasonMemo() + "</d>");

				buf.append("<d>" + head.getScanSite() + "</d>");
				buf.append("<d>" + head.getStartSiteID() + "</d>");
				buf.append("<d>" + head.getPriorSiteID() + "</d>");
				buf.append("<d>" + head.getNextSiteID() + "</d>");
				buf.append("<d></d>");
				buf.append("<d>" + head.getDestSiteID() + "</d>");
				buf.append("<d>" + head.getDestZone() + "</d>");

				buf.append("<d>" + head.getSignCustomer() + "</d>");
				buf.append("<d></d>");
				buf.append("<d>" + head.getBusinessMan() + "</d>");
				buf.append("<d>" + head.getScanUser() + "</d>");
				buf.append("<d>" + head.getWORKGRP() + "</d>");

				// The scan type is padded to two digits, so type 7 is sent as 07, while a value
				// that already has two or more characters is sent as is.
				buf.append("<d>" + strPadLeft(String.valueOf(head.getScanType()), 2) + "</d>");

				buf.append("<d>" + head.getScanTime() + "</d>");
				buf.append("<d>" + head.getWORKPOS() + "</d>");
				buf.append("<d>" + head.getWORKGK() + "</d>");
				buf.append("<d>" + head.getSignComments() + "</d>");
				buf.append("<d>" + head.getUdf_04() + "</d>");
				buf.append("<d>" + head.getUdf_05() + "</d>");

				buf.append("<d></d>");
				buf.append("<d></d>");
				buf.append("<d></d>");
				buf.append("</o>");
			}
		}
		buf.append("</data>");

		buf.append("</req>");

		return buf.toString();
	}

	/**
	 * Builds an image request for the single record. The photo path is split on commas into at
	 * most four file paths, and each file is read, Base64-encoded and placed in the length, width,
	 * height and goods slots in that order.
	 */
	public String toXmlImage() {
		StringBuffer buf = new StringBuffer();

		String lenImg = "";
		String widImg = "";
		String higImg = "";
		String goodsImg = "";

		// With no photo path, all four image slots stay empty strings.
		if (dataDbModel != null && dataDbModel.getPhotoFullPath() != null) {
			String photoFullPath = dataDbModel.getPhotoFullPath();
			// The limit of 4 stops the split at four parts, and the last part keeps any further
			// commas. For example, "a.jpg,b.jpg" fills only lenImg and widImg and leaves the other
			// two empty.
			String[] photoArray = photoFullPath.split(",", 4);

			for (int i = 0; i < photoArray.length; ++i) {
				File file = new File(photoArray[i]);
				String imgStr = "";
				try {
					// A missing file, or any exception while reading, leaves imgStr empty. The
					// slot is still assigned below, so the later paths never move into the wrong
					// slot.
					if (file.exists()) {
						FileInputStream in = new FileInputStream(file);
						try {
							// The buffer is 100 bytes larger than the file and is filled by one
							// read call; only the byte count that call returns is encoded.
							byte[] b = new byte[(int) file.length() + 100];
							int length = in.read(b);
							imgStr = Base64.encodeToString(b, 0, length, Base64.NO_WRAP);
						} finally {
							// Closing in finally releases the stream even if encoding throws.
							in.close();
						}
					}
				} catch (Exception e) {
					MyLog.log("[toXmlImage]", "image " + i + " read failed: " + e);
				}

				// The index alone picks the slot: 0 is length, 1 width, 2 height, 3 goods.
				if (i == 0) {
					lenImg = imgStr;
				} else if (i == 1) {
					widImg = imgStr;
				} else if (i == 2) {
					higImg = imgStr;
				} else if (i == 3) {
					goodsImg = imgStr;
				}
			}
		}

		buf.append("<req op=\"" + this.getOperation() + "\">");

		buf.append("<h>");
		buf.append("<ver>" + this.getVersion() + "</ver>");
		buf.append("<company>" + this.getcompany() + "</company>");
		buf.append("<user>" + this.getUserID() + "</user>");
		buf.append("<pass>" + Tool.get32MD5(getPassword()) + "</pass>");
		buf.append("<dev1>" + this.getDevice1() + "</dev1>");
		buf.append("<dev2>" + this.getDevice2() + "</dev2>");
		buf.append("</h>");

		buf.append("<data>");

		// The data part carries only the record's ScanHawb value and scan time, which link the
		// images to that scan.
		buf.append("<o>");
		buf.append("<d>" + dataDbModel.getScanHawb() + "</d>");
		buf.append("<d>" + dataDbModel.getScanTime() + "</d>");
		buf.append("</o>");

		buf.append("</data>");

		// All four image elements are always written, and empty slots appear as empty elements.
		buf.append("<cimg>");
		buf.append("<lenImg>");
		buf.append(lenImg);
		buf.append("</lenImg>");
		buf.append("<widImg>");
		buf.append(widImg);
		buf.append("</widImg>");
		buf.append("<higImg>");
		buf.append(higImg);
		buf.append("</higImg>");
		buf.append("<goodsImg>");
		buf.append(goodsImg);
		buf.append("</goodsImg>");
		buf.append("</cimg>");

		buf.append("</req>");

		return buf.toString();
	}

	/**
	 * Variant for a single goods photo. The whole path is treated as one file, its contents go
	 * into goodsImg, and the length, width and height elements are written empty. Unlike
	 * toXmlImage, it returns an empty string when there is no record or no path, and read failures
	 * leave goodsImg empty without being logged.
	 */
	public String toXmlSpecialPartImage() {
		StringBuffer buf = new StringBuffer();

		String goodsImg = "";

		if (dataDbModel != null && dataDbModel.getPhotoFullPath() != null) {
			String photoFullPath = dataDbModel.getPhotoFullPath();

			try {
				File file = new File(photoFullPath);
				if (file.exists()) {
					FileInputStream in = new FileInputStream(file);
					try {
						// Uses the same sizing as toXmlImage: a buffer 100 bytes over the file
						// size and a single read, with only the bytes that read returns being
						// encoded.
						byte[] b = new byte[(int) file.length() + 100];
						int length = in.read(b);
						goodsImg = Base64.encodeToString(b, 0, length, Base64.NO_WRAP);
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
			}

			buf.append("<req op=\"" + this.getOperation() + "\">");

			buf.append("<h>");
			buf.append("<ver>" + this.getVersion() + "</ver>");
			buf.append("<company>" + this.getcompany() + "</company>");
			buf.append("<user>" + this.getUserID() + "</user>");
			buf.append("<pass>" + Tool.get32MD5(getPassword()) + "</pass>");
			buf.append("<dev1>" + this.getDevice1() + "</dev1>");
			buf.append("<dev2>" + this.getDevice2() + "</dev2>");
			buf.append("</h>");

			buf.append("<data>");

			buf.append("<o>");
			buf.append("<d>" + dataDbModel.getScanHawb() + "</d>");
			buf.append("<d>" + dataDbModel.getScanTime() + "</d>");
			buf.append("</o>");

			buf.append("</data>");

			buf.append("<cimg>");
			buf.append("<lenImg>");
			buf.append("");
			buf.append("</lenImg>");
			buf.append("<widImg>");
			buf.append("");
			buf.append("</widImg>");
			buf.append("<higImg>");
			buf.append("");
			buf.append("</higImg>");
			buf.append("<goodsImg>");
			buf.append(goodsImg);
			buf.append("</goodsImg>");
			buf.append("</cimg>");

			buf.append("</req>");
		}

		return buf.toString();
	}

	/**
	 * Serializes the list as a protobuf Scan.Request: one header plus one Record per list entry,
	 * returned as encoded bytes. Text fields are set only when TextUtils.isEmpty is false, and
	 * number fields only when their text parses, so blank or unparseable values are absent from
	 * the record rather than sent as zero.
	 */
	public byte[] scanData() {

		com.yd.scan.api.proto.dto.Scan.Request.Builder reqBuilder = com.yd.scan.api.proto.dto.Scan.Request.newBuilder();

		com.yd.scan.api.proto.dto.Scan.Header.Builder headBuilder = com.yd.scan.api.proto.dto.Scan.Header.newBuilder();
		com.yd.scan.api.proto.dto.Scan.Record.Builder recordBuilder = com.yd.scan.api.proto.dto.Scan.Record.newBuilder();

		headBuilder.setCompany(this.getcompany());
		headBuilder.setUser(this.getUserID());
		headBuilder.setPass(Tool.get32MD5(getPassword()));
		headBuilder.setDev1(this.getDevice1());
		headBuilder.setDev2(this.getDevice2());
		// The header also carries the app version from AppHelper, which the XML formats do not
		// send.
		headBuilder.setClientVer(AppHelper.getVersion());
		reqBuilder.setHeader(headBuilder);

		if (scanDataList != null && scanDataList.size() > 0) {
			for (ScanDataDbModel head : scanDataList) {
				// One builder is reused for every record. addData takes a message built from the
				// builder's current state, so clear() must run first, or fields set for the
				// previous record would carry into this one whenever this record leaves them
				// blank.
				recordBuilder.clear();
				if (!TextUtils.isEmpty(head.getScanBatch())) {
					recordBuilder.setBtchId(head.getScanBatch());
				}
				try {
					// ShipId and ScanSite are the only number fields that fall back to 0: text
					// such as "A123" or an empty string throws while parsing and becomes 0. The
					// other parsed fields are simply left unset on failure.
					recordBuilder.setShipId(Long.parseLong(head.getScanHawb()));
				} catch (Exception e) {
					recordBuilder.setShipId(0);
				}
				try {
					recordBuilder.setGrpShipId(Long.parseLong(head.getPackageNo()));
				} catch (Exception e) {
				}
				try {
					recordBuilder.setSubShipId(Long.parseLong(head.getSubScanHawb()));
				} catch (Exception e) {
				}
				if (!TextUtils.isEmpty(head.getTransScanHawb())) {
					recordBuilder.setTransShipId(head.getTransScanHawb());
				}
				if (!TextUtils.isEmpty(head.getCont_id())) {
					recordBuilder.setContrId(head.getCont_id());
				}
				try {
					recordBuilder.setFrgtTyp(Long.parseLong(head.getGoodsType()));
				} catch (Exception e) {
				}
				if (!TextUtils.isEmpty(head.getWeightType())) {
					recordBuilder.setFrgtWgtRngCd(head.getWeightType());
				}
				// Weight is sent as text built by concatenation, while length, width and height
				// are passed as numbers; a zero in any of the four counts as absent.
				if (head.getWeight() != 0) {
					recordBuilder.setFrgtWgt("" + head.getWeight());
				}
				if (head.getLength() != 0) {
					recordBuilder.setFrgtLen(head.getLength());
				}
				if (head.getWidth() != 0) {
					recordBuilder.setFrgtWid(head.getWidth());
				}
				if (head.getHeight() != 0) {
					recordBuilder.setFrgtHei(head.getHeight());
				}
				if (!TextUtils.isEmpty(head.getVolumeType())) {
					recordBuilder.setFrgtVolRngCd(head.getVolumeType());
				}
				try {
					recordBuilder.setFrgtVol(Long.parseLong(head.getVolume()));
				} catch (Exception e) {
				}

				try {
					recordBuilder.setTransTyp(Long.parseLong(head.getTransType()));
				} catch (Exception e) {
				}
				if (!TextUtils.isEmpty(head.getSealsNo())) {
					recordBuilder.setSealId(head.getSealsNo());
				}
				if (!TextUtils.isEmpty(head.getTruckNo())) {
					recordBuilder.setCarLicId(head.getTruckNo());
				}
				// TransPerdCd is sent only by this method; pkgAutoTeamData leaves it out.
				if (!TextUtils.isEmpty(head.getTransPerdCd())) {
					recordBuilder.setTransPerdCd(head.getTransPerdCd());
				}
				try {
					recordBuilder.setCarLnCd(Long.parseLong(head.getTruckLineNo()));
				} catch (Exception e) {
				}
				if (!TextUtils.isEmpty(head.getMessageType())) {
					recordBuilder.setSmsNtfyTyp(head.getMessageType());
				}
				if (!TextUtils.isEmpty(head.getMessageNumber())) {
					recordBuilder.setSmsNtfyMbl(head.getMessageNumber());
				}
				if (!TextUtils.isEmpty(head.getProdType())) {
					recordBuilder.setExpProdTyp(head.getProdType());
				}
				if (!TextUtils.isEmpty(head.getReasonCode())) {
					recordBuilder.setRmkId(head.getReasonCode());
				}
				if (!TextUtils.isEmpty(head.getReasonMemo())) {
					recordBuilder.setRmkInf(head.getReasonMemo());
				}

				try {
					recordBuilder.setScanSite(Integer.parseInt(head.getScanSite()));
				} catch (Exception e) {
					recordBuilder.setScanSite(0);
				}

				try {
					recordBuilder.setFstScanSite(Integer.parseInt(head.getStartSiteID()));
				} catch (Exception e) {
				}
				try {
					recordBuilder.setPreScanSite(Integer.parseInt(head.getPriorSiteID()));
				} catch (Exception e) {
				}
				try {
					recordBuilder.setNxtScanSite(Integer.parseInt(head.getNextSiteID()));
				} catch (Exception e) {
				}

				try {
					recordBuilder.setDestSite(Integer.parseInt(head.getDestSiteID()));
				} catch (Exception e) {
				}
				try {
					recordBuilder.setDestSiteAdmnDist(Integer.parseInt(head.getDestZone()));
				} catch (Exception e) {
				}

				if (!TextUtils.isEmpty(head.getSignCustomer())) {
					recordBuilder.setCustNm(head.getSignCustomer());
				}
				if (!TextUtils.isEmpty(head.getBusinessMan())) {
					recordBuilder.setWrkEmp(head.getBusinessMan());
				}
				// Work group, scan user and scan type are set without the emptiness check used for
				// the fields above.
				recordBuilder.setWrkGrpCd(head.getWORKGRP());
				recordBuilder.setScanEmp(head.getScanUser());
				recordBuilder.setScanTyp(head.getScanType());

				try {
					// DateUtil.getLong converts the stored scan time to a long. If that throws,
					// the current time in milliseconds is used, so every record carries a scan
					// time.
					recordBuilder.setScanTm(DateUtil.getLong(head.getScanTime()));
				} catch (Exception e) {
					recordBuilder.setScanTm(new Date().getTime());
				}

				if (!TextUtils.isEmpty(head.getWORKPOS())) {
					recordBuilder.setUdf1(head.getWORKPOS());
				}
				if (!TextUtils.isEmpty(head.getWORKGK())) {
					recordBuilder.setUdf2(head.getWORKGK());
				}
				if (!TextUtils.isEmpty(head.getSignComments())) {
					recordBuilder.setUdf3(head.getSignComments());
				}
				if (!TextUtils.isEmpty(head.getUdf_04())) {
					recordBuilder.setUdf4(head.getUdf_04());
				}
				if (!TextUtils.isEmpty(head.getUdf_05())) {
					recordBuilder.setUdf5(head.getUdf_05());
				}
				reqBuilder.addData(recordBuilder);
			}
		}

		// the logged copy leaves out the password hash
		MyLog.log("[uploadDataNet]", "请求报文:" + reqBuilder.clone().setHeader(headBuilder.clone().setPass("")).toString());

		// The request is built from the original builders, so the sent header keeps the password
		// hash that only the logged clone blanks.
		return reqBuilder.build().toByteArray();
	}

	/**
	 * Maps each record the same way as scanData, except that TransPerdCd is not sent and every
	 * record gets udf7 set to "ZDFJ".
	 */
	public byte[] pkgAutoTeamData() {

		com.yd.scan.api.proto.dto.Scan.Request.Builder reqBuilder = com.yd.scan.api.proto.dto.Scan.Request.newBuilder();

		com.yd.scan.api.proto.dto.Scan.Header.Builder headBuilder = com.yd.scan.api.proto.dto.Scan.Header.newBuilder();
		com.yd.scan.api.proto.dto.Scan.Record.Builder recordBuilder = com.yd.scan.api.proto.dto.Scan.Record.newBuilder();

		headBuilder.setCompany(this.getcompany());
		headBuilder.setUser(this.getUserID());
		headBuilder.setPass(Tool.get32MD5(getPassword()));
		headBuilder.setDev1(this.getDevice1());
		headBuilder.setDev2(this.getDevice2());
		headBuilder.setClientVer(AppHelper.getVersion());
		reqBuilder.setHeader(headBuilder);

		if (scanDataList != null && scanDataList.size() > 0) {
			for (ScanDataDbModel head : scanDataList) {
				recordBuilder.clear();
				if (!TextUtils.isEmpty(head.getScanBatch())) {
					recordBuilder.setBtchId(head.getScanBatch());
				}
				try {
					recordBuilder.setShipId(Long.parseLong(head.getScanHawb()));
				} catch (Exception e) {
					recordBuilder.setShipId(0);
				}
				try {
					recordBuilder.setGrpShipId(Long.parseLong(head.getPackageNo()));
				} catch (Exception e) {
				}
				try {
					recordBuilder.setSubShipId(Long.parseLong(head.getSubScanHawb()));
				} catch (Exception e) {
				}
				if (!TextUtils.isEmpty(head.getTransScanHawb())) {
					recordBuilder.setTransShipId(head.getTransScanHawb());
				}
				if (!TextUtils.isEmpty(head.getCont_id())) {
					recordBuilder.setContrId(head.getCont_id());
				}
				try {
					recordBuilder.setFrgtTyp(Long.parseLong(head.getGoodsType()));
				} catch (Exception e) {
				}
				if (!TextUtils.isEmpty(head.getWeightType())) {
					recordBuilder.setFrgtWgtRngCd(head.getWeightType());
				}
				if (head.getWeight() != 0) {
					recordBuilder.setFrgtWgt("" + head.getWeight());
				}
				if (head.getLength() != 0) {
					recordBuilder.setFrgtLen(head.getLength());
				}
				if (head.getWidth() != 0) {
					recordBuilder.setFrgtWid(head.getWidth());
				}
				if (head.getHeight() != 0) {
					recordBuilder.setFrgtHei(head.getHeight());
				}
				if (!TextUtils.isEmpty(head.getVolumeType())) {
					recordBuilder.setFrgtVolRngCd(head.getVolumeType());
				}
				try {
					recordBuilder.setFrgtVol(Long.parseLong(head.getVolume()));
				} catch (Exception e) {
				}

				try {
					recordBuilder.setTransTyp(Long.parseLong(head.getTransType()));
				} catch (Exception e) {
				}
				if (!TextUtils.isEmpty(head.getSealsNo())) {
					recordBuilder.setSealId(head.getSealsNo());
				}
				if (!TextUtils.isEmpty(head.getTruckNo())) {
					recordBuilder.setCarLicId(head.getTruckNo());
				}
				try {
					recordBuilder.setCarLnCd(Long.parseLong(head.getTruckLineNo()));
				} catch (Exception e) {
				}
				if (!TextUtils.isEmpty(head.getMessageType())) {
					recordBuilder.setSmsNtfyTyp(head.getMessageType());
				}
				if (!TextUtils.isEmpty(head.getMessageNumber())) {
					recordBuilder.setSmsNtfyMbl(head.getMessageNumber());
				}
				if (!TextUtils.isEmpty(head.getProdType())) {
					recordBuilder.setExpProdTyp(head.getProdType());
				}
				if (!TextUtils.isEmpty(head.getReasonCode())) {
					recordBuilder.setRmkId(head.getReasonCode());
				}
				if (!TextUtils.isEmpty(head.getReasonMemo())) {
					recordBuilder.setRmkInf(head.getReasonMemo());
				}

				try {
					recordBuilder.setScanSite(Integer.parseInt(head.getScanSite()));
				} catch (Exception e) {
					recordBuilder.setScanSite(0);
				}

				try {
					recordBuilder.setFstScanSite(Integer.parseInt(head.getStartSiteID()));
				} catch (Exception e) {
				}
				try {
					recordBuilder.setPreScanSite(Integer.parseInt(head.getPriorSiteID()));
				} catch (Exception e) {
				}
				try {
					recordBuilder.setNxtScanSite(Integer.parseInt(head.getNextSiteID()));
				} catch (Exception e) {
				}

				try {
					recordBuilder.setDestSite(Integer.parseInt(head.getDestSiteID()));
				} catch (Exception e) {
				}
				try {
					recordBuilder.setDestSiteAdmnDist(Integer.parseInt(head.getDestZone()));
				} catch (Exception e) {
				}

				if (!TextUtils.isEmpty(head.getSignCustomer())) {
					recordBuilder.setCustNm(head.getSignCustomer());
				}
				if (!TextUtils.isEmpty(head.getBusinessMan())) {
					recordBuilder.setWrkEmp(head.getBusinessMan());
				}
				recordBuilder.setWrkGrpCd(head.getWORKGRP());
				recordBuilder.setScanEmp(head.getScanUser());
				recordBuilder.setScanTyp(head.getScanType());

				try {
					recordBuilder.setScanTm(DateUtil.getLong(head.getScanTime()));
				} catch (Exception e) {
					recordBuilder.setScanTm(new Date().getTime());
				}

				if (!TextUtils.isEmpty(head.getWORKPOS())) {
					recordBuilder.setUdf1(head.getWORKPOS());
				}
				if (!TextUtils.isEmpty(head.getWORKGK())) {
					recordBuilder.setUdf2(head.getWORKGK());
				}
				if (!TextUtils.isEmpty(head.getSignComments())) {
					recordBuilder.setUdf3(head.getSignComments());
				}
				if (!TextUtils.isEmpty(head.getUdf_04())) {
					recordBuilder.setUdf4(head.getUdf_04());
				}
				if (!TextUtils.isEmpty(head.getUdf_05())) {
					recordBuilder.setUdf5(head.getUdf_05());
				}
				recordBuilder.setUdf7("ZDFJ");
				reqBuilder.addData(recordBuilder);
			}
		}

		// the logged copy leaves out the password hash
		MyLog.log("[uploadDataNet]", "请求报文:" + reqBuilder.clone().setHeader(headBuilder.clone().setPass("")).toString());

		return reqBuilder.build().toByteArray();
	}

	/**
	 * Builds a JSON body holding the credentials, a data array with scan user, scan site, scan
	 * time and ScanHawb per record, and a digest over them. It returns an empty string both for a
	 * null or empty list and when anything inside throws, so a caller cannot tell those cases
	 * apart.
	 */
	public String kyData() {
		if (scanDataList == null || scanDataList.size() <= 0) {
			return "";
		}

		try {
			// reqTime is taken once and used both in the body and in the digest, so the two always
			// match.
			String reqTime = DateUtil.getMillis(new Date()) + "";
			JsonObject json = new JsonObject();
			JsonArray jsons = new JsonArray();

			json.addProperty("company", this.getcompany());
			json.addProperty("user", this.getUserID());
			json.addProperty("password", Tool.get32MD5(getPassword()));
			json.addProperty("device", this.getDevice1());
			json.addProperty("reqTime", reqTime);
			// The version here is always "V1.0", not the version passed to the constructor.
			json.addProperty("version", "V1.0");

			// Each record adds one object to the array in list order; any record fields not named
			// here are left out of this format.
			for (ScanDataDbModel head : scanDataList) {
				JsonObject jo = new JsonObject();
				jo.addProperty("scanMan", head.getScanUser());
				jo.addProperty("scanSite", head.getScanSite());
				jo.addProperty("scanTime", head.getScanTime());
				jo.addProperty("waybill", head.getScanHawb());
				jsons.add(jo);
			}

			// digest = Base64(MD5(company + user + data + salt + reqTime))
			String digestStr = Tool.get32MD5(this.getcompany() + this.getUserID() + jsons.toString() + "YOUR_DIGEST_SALT" + reqTime);

			// The hashed text uses jsons.toString() before the array is added to json, and what
			// gets Base64-encoded is the bytes of the MD5 result string, in the platform default
			// charset, not the raw digest bytes.
			String digest = Base64.encodeToString(digestStr.getBytes(), Base64.NO_WRAP);
			json.add("data", jsons);
			json.addProperty("digest", digest);

			// On success, the returned text is the JSON object produced by GsonTool.getJsonStr,
			// with the data array and digest added last.
			return GsonTool.getJsonStr(json);
		} catch (Exception e) {
			return "";
		}
	}

}
