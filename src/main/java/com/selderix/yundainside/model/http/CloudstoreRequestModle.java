/*
 * Builds signed form-encoded query strings for four box-related calls. Each method puts its fields
 * in a HashMap and concatenates key and value pairs in sorted key order between two copies of the
 * secret. It hashes that text with get32MD5, uppercases the hash, adds it as "sign" and joins all
 * entries as key=value pairs separated by &. Each method returns "" if anything throws.
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CloudstoreRequestModle {

	/**
	 * The same secret wraps both ends of the text that is signed; it is never placed in the
	 * returned query string.
	 */
	private static String secret = "YOUR_CLOUDSTORE_SECRET";
	/**
	 * Computed once when the class loads; each method declares its own local timestamp, so this
	 * field is not read by any method shown.
	 */
	private static String timestamp = DateUtil.getDateTime(new Date());

	public static String getBoxTotalNum(String billCode, String scanType) {
		String timestamp = DateUtil.getDateTime(new Date());
		try {
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("bill_code", billCode);
			postData.put("scan_type", scanType);
			postData.put("scan_time", timestamp);
			postData.put("timestamp", timestamp);

			// Sorting fixes the signing order regardless of HashMap order. For example,
			// box_number=B1 and timestamp=T sign secret+"box_number"+"B1"+"timestamp"+T+secret.
			String[] keys = postData.keySet().toArray(new String[0]);
			Arrays.sort(keys);
			StringBuilder s = new StringBuilder();
			s.append(secret);
			for (String key : keys) {
				String value = postData.get(key);
				// A null value is appended as the text "null", so it still takes part in the
				// signature.
				s.append(key).append(value);
			}
			s.append(secret);
			// The sign is added after the signed text is built, so "sign" never signs itself.
			String sign = Tool.get32MD5(s.toString()).toUpperCase();
			postData.put("sign", sign);
			// log the signed parameters without the surrounding secret
			MyLog.log("sign", s.substring(secret.length(), s.length() - secret.length()));

			StringBuffer sb = new StringBuffer();
			// The output follows HashMap iteration order, not the sorted order; the server sees
			// the same pairs either way.
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				sb.append(entry.getKey() + "=").append(entry.getValue() + "&");
			}

			// Drops the trailing "&"; the map always has entries, so the buffer is never empty
			// here.
			return sb.toString().substring(0, sb.toString().length() - 1);

		} catch (Exception e) {
			MyLog.log("CloudstoreRequestModle:", e.getMessage());
		}
		return "";
	}

	public static String getMappingBox(String billCode,String boxCode,String scanType) {
		// scan_time and timestamp share one value, taken once at the start of the call.
		String timestamp = DateUtil.getDateTime(new Date());
		try {
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("bill_code", billCode);
			postData.put("scan_type", scanType);
			postData.put("scan_time", timestamp);
			postData.put("box_number", boxCode);
			postData.put("timestamp", timestamp);
			
			String[] keys = postData.keySet().toArray(new String[0]);
			Arrays.sort(keys);
			StringBuilder s = new StringBuilder();
			s.append(secret);
			for (String key : keys) {
				String value = postData.get(key);
				s.append(key).append(value);
			}
			s.append(secret);
			String sign = Tool.get32MD5(s.toString()).toUpperCase();
			postData.put("sign", sign);
			
			
			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				sb.append(entry.getKey() + "=").append(entry.getValue() + "&");
			}
			return sb.toString().substring(0, sb.toString().length() - 1);
		} catch (Exception e) {
		}
		return "";

	}

	/**
	 * Signs only box_number and timestamp, then logs the signed text without the secret.
	 */
	public static String getDistribution(String boxCode) {
		String timestamp = DateUtil.getDateTime(new Date());

		try {
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("box_number", boxCode);
			postData.put("timestamp", timestamp);

			String[] keys = postData.keySet().toArray(new String[0]);
			Arrays.sort(keys);
			StringBuilder s = new StringBuilder();
			s.append(secret);
			for (String key : keys) {
				String value = postData.get(key);
				s.append(key).append(value);
			}
			s.append(secret);
			String sign = Tool.get32MD5(s.toString()).toUpperCase();
			postData.put("sign", sign);

			MyLog.log("sign: ", s.substring(secret.length(), s.length() - secret.length()));

			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				sb.append(entry.getKey() + "=").append(entry.getValue() + "&");
			}
			return sb.toString().substring(0, sb.toString().length() - 1);
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * scan_time comes from the caller while timestamp is the current time, so the two can differ.
	 */
	public static String getDataSubmit(String billCode,String boxNumber,String scanType,String hasBox,String scanTime) {
		String timestamp = DateUtil.getDateTime(new Date());
		try {
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("bill_code", billCode);
			postData.put("scan_type", scanType);
			postData.put("has_box", hasBox);
			postData.put("scan_time", scanTime);
			postData.put("box_number", boxNumber);
			postData.put("timestamp", timestamp);
			// Adds the logged-in user, company and device id; if Common.loginUser is null, the
			// exception is caught and "" is returned.
			postData.put("ywy_code", Common.loginUser.getUserID());
			postData.put("company_code", Common.loginUser.getSiteID());
			postData.put("bq_code", DeviceHelper.getDeviceId());
			
			String[] keys = postData.keySet().toArray(new String[0]);
			Arrays.sort(keys);
			StringBuilder s = new StringBuilder();
			s.append(secret);
			for (String key : keys) {
				String value = postData.get(key);
				s.append(key).append(value);
			}
			s.append(secret);
			
			// Logging happens here before hashing, unlike in the other methods, but it reads the
			// same finished text.
			MyLog.log("sign ", s.substring(secret.length(), s.length() - secret.length()));
			String sign = Tool.get32MD5(s.toString()).toUpperCase();
			postData.put("sign", sign);
			
			
			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				sb.append(entry.getKey() + "=").append(entry.getValue() + "&");
			}
			return sb.toString().substring(0, sb.toString().length() - 1);
		} catch (Exception e) {
		}
		return "";

	}

}
