/*
 * Static helpers that each build a signed key=value&key=value string for material dispatch,
 * warehouse, box and bill requests. Each method hashes the chosen values, with the secret
 * appended, through Tool.get32MD5 and lowercases the result as the sign. It then puts the
 * parameters in a HashMap and joins them with & after removing the trailing one. Because HashMap
 * iteration order is unspecified, parameter order is not fixed. Values are written as they are,
 * without encoding.
 */
package com.selderix.yundainside.model.http;

import android.text.TextUtils;

import com.selderix.yundainside.db.TmsUsersProfile;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.GsonTool;
import com.selderix.yundainside.util.Tool;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatterRequestModle{

	/**
	 * Appended after the signed values in every method below, so changing it changes every sign
	 * the server receives.
	 */
	private static String secret="YOUR_SIGN_SECRET";

	/**
	 * The sign is computed over the dispatch number followed by the secret. For example, dispatch
	 * D1 gives fhdh=D1 and sign=md5(D1 + secret), in either order.
	 */
	public static String getInByDispatch(String dispatch){
		String sign = Tool.get32MD5(dispatch + secret).toLowerCase();
		Map<String,String> map = new HashMap<>();
		map.put("fhdh", dispatch);
		map.put("sign",sign);
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String,String> entry : map.entrySet()){
			sb.append(entry.getKey() + "=")
					.append(entry.getValue() + "&");
		}
		// Removes the final & added by the loop. The map always has at least one entry here, so
		// the string is never empty at this point.
		return sb.toString().substring(0, sb.toString().length() - 1);
	}

	/**
	 * The sign covers the secret alone, so the result is the same on every call.
	 */
	public static String getWarehouse(){
		String sign = Tool.get32MD5(secret).toLowerCase();
		Map<String,String> map = new HashMap<>();
		map.put("sign",sign);
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String,String> entry : map.entrySet()){
			sb.append(entry.getKey() + "=")
					.append(entry.getValue() + "&");
		}
		return sb.toString().substring(0, sb.toString().length() - 1);
	}

	/**
	 * The sign covers warehouse, then dispatch, then the secret. The operator ID, name, time and
	 * box list are sent but are not part of the sign.
	 */
	public static String updataInstorage(String dispatch,List<String> boxs,String warehouse){
		String sign = Tool.get32MD5(warehouse + dispatch + secret).toLowerCase();
		Map<String,String> map = new HashMap<>();
		map.put("sign",sign);
		map.put("czrid", Common.loginUser.getUserID());
		// The operator name falls back in steps: the login user's name, then the name stored in
		// TmsUsersProfile for the user ID, then an empty string if no profile row is found.
		if(TextUtils.isEmpty(Common.loginUser.getUserName())) {
			UserProfileDbModel u = new TmsUsersProfile().getNameById(Common.loginUser.getUserID());
			if(u!=null){
				map.put("czrxm", u.getUserName());
			}else{
				map.put("czrxm", "");
			}
		}else{
			map.put("czrxm",Common.loginUser.getUserName());
		}
		map.put("fhdh",dispatch);
		// The creation time is taken at the moment of the call, formatted by DateUtil.getDateTime.
		map.put("cjsj", DateUtil.getDateTime(new Date()));
		// The box list is sent as one JSON string produced by GsonTool.
		map.put("xhs",GsonTool.getStringJson(boxs));
		map.put("ck",warehouse);

		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String,String> entry : map.entrySet()){
			sb.append(entry.getKey() + "=")
					.append(entry.getValue() + "&");
		}
		return sb.toString().substring(0, sb.toString().length() - 1);
	}

	/**
	 * Sends the box number under key xh, signed as box plus the secret.
	 */
	public static String getInbyBox(String box){
		String sign = Tool.get32MD5(box + secret).toLowerCase();
		Map<String,String> map = new HashMap<>();
		map.put("xh",box);
		map.put("sign",sign);
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String,String> entry : map.entrySet()){
			sb.append(entry.getKey() + "=")
					.append(entry.getValue() + "&");
		}
		return sb.toString().substring(0, sb.toString().length() - 1);
	}

	/**
	 * Builds exactly the same string as getInbyBox for the same box, since the key and the signed
	 * input match.
	 */
	public static String getOutByBox(String box){
		String sign = Tool.get32MD5(box + secret).toLowerCase();
		Map<String,String> map = new HashMap<>();
		map.put("xh",box);
		map.put("sign",sign);
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String,String> entry : map.entrySet()){
			sb.append(entry.getKey() + "=")
					.append(entry.getValue() + "&");
		}
		return sb.toString().substring(0, sb.toString().length() - 1);
	}

	/**
	 * Sends the bill number under key ydh, signed as bill plus the secret.
	 */
	public static String getOutByBill(String bill){
		String sign = Tool.get32MD5(bill + secret).toLowerCase();
		Map<String,String> map = new HashMap<>();
		map.put("ydh",bill);
		map.put("sign",sign);
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String,String> entry : map.entrySet()){
			sb.append(entry.getKey() + "=")
					.append(entry.getValue() + "&");
		}
		return sb.toString().substring(0, sb.toString().length() - 1);
	}

	public static String updataOutBind(String bill,String box){
		// Only the bill is signed. The box number under key xh is sent but left out of the hash.
		String sign = Tool.get32MD5(bill + secret).toLowerCase();
		Map<String,String> map = new HashMap<>();
		map.put("ydh", bill);
		map.put("sign", sign);
		map.put("xh", box);
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String,String> entry : map.entrySet()){
			sb.append(entry.getKey() + "=")
					.append(entry.getValue() + "&");
		}
		return sb.toString().substring(0, sb.toString().length() - 1);
	}
}
