/*
 * Static helpers for this handheld: they read device, SIM, network and screen facts, set the
 * clock, lock the home key and status bar, open the scanner, toggle mobile data by reflection and
 * convert dp to px. The device and scan managers are created on first use in static fields and
 * then shared by every call. Methods without a Context parameter read
 * YunDaApplication.application, so it must be set before they run.
 */
package com.selderix.yundainside.util;

import android.content.Context;
import android.device.DeviceManager;
import android.device.ScanManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selderix.yundainside.YunDaApplication;

import java.lang.reflect.Method;

public class DeviceHelper {

	/**
	 * Created by the first method that needs it and reused afterwards; creation is not
	 * synchronized.
	 */
	private static DeviceManager deviceManager;
	/**
	 * Created only by openScan and kept for later calls.
	 */
	private static ScanManager scanManager;

	public static String getDeviceId() {
		if (deviceManager == null) {
			deviceManager = new DeviceManager();
		}
		return deviceManager.getDeviceId();
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static void setCurrentTime(long milli) {
		if (deviceManager == null) {
			deviceManager = new DeviceManager();
		}
		// Zero or negative times are ignored, but the manager is still created.
		if (milli > 0) {
			deviceManager.setCurrentTime(milli);
		}
	}

	public static void setEnable(boolean enable) {
		if (deviceManager == null) {
			deviceManager = new DeviceManager();
		}
		// One flag drives both the home key and the status bar, so they are always enabled or
		// disabled together.
		deviceManager.enableHomeKey(enable);
		deviceManager.enableStatusBar(enable);
	}

	public static void openScan() {
		if (scanManager == null) {
			scanManager = new ScanManager();
		}
		// The scanner is opened only when it reports itself closed.
		if (!scanManager.getScannerState()) {
			scanManager.openScanner();
		}
		// The output mode is set to 0 on every call, even when the scanner was already open.
		scanManager.switchOutputMode(0);
	}

	public static String getSIM(Context contxt) {
		String iccid = "";
		TelephonyManager telephonyManager = (TelephonyManager) contxt.getSystemService(Context.TELEPHONY_SERVICE);
		iccid = telephonyManager.getSimSerialNumber();
		// Null or empty serials become "", so callers never get null.
		if (TextUtils.isEmpty(iccid)) {
			iccid = "";
		}
		return iccid;
	}

	public static boolean getSIMState(Context contxt) {
		boolean isCanUse = false;
		TelephonyManager telephonyManager = (TelephonyManager) contxt.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		// Only absent and unknown count as unusable; any other state, such as PIN_REQUIRED or
		// NOT_READY, returns true.
		if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
			//不能用
			isCanUse = false;
		} else{
			//可以用
			isCanUse = true;
		}
		return isCanUse;
	}

	/**
	 * 判断网络连接有效
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) YunDaApplication.application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectivity.getActiveNetworkInfo();
		// A null result means there is no active network and counts as not connected.
		return net != null && net.isConnected();
	}

	/**
	 * Wifi网络连接
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) YunDaApplication.application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks the Wi-Fi network on its own, whether or not it is the active one.
		NetworkInfo net = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return net != null && net.isConnected();
	}

	/**
	 * 设置手机移动网络开关(2G/3G网络)
	 */
	public static void setGPRSEnable(ConnectivityManager connectivityManager, boolean mobileFlag) {
		Class<?> conMgrClass = connectivityManager.getClass();
		Class<?>[] aClass = { boolean.class };
		try {
			// The method is looked up on the runtime class; any failure to find or invoke it is
			// swallowed, so the call then has no effect.
			Method iConMgrSetMobileDataEnabledMethod = conMgrClass.getMethod("setMobileDataEnabled", aClass);
			iConMgrSetMobileDataEnabledMethod.invoke(connectivityManager, mobileFlag);
		} catch (Exception e) {
		}
	}

	/**
	 * 是否打开移动网络(2G/3G网络)
	 */
	public static boolean isGPRSOpened(ConnectivityManager connectivityManager) {
		Class<?> conMgrClass = connectivityManager.getClass();
		// Starts as false, so any reflection failure reports mobile data as off.
		Boolean mobileFlag = false;
		try {

			Method iConMgrGetMobileDataEnabledMethod = conMgrClass.getMethod("getMobileDataEnabled");
			mobileFlag = (Boolean) iConMgrGetMobileDataEnabledMethod.invoke(connectivityManager);
		} catch (Exception e) {
		}
		return mobileFlag;
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth() {
		// Stays 0 if any step throws.
		int SCREEN_WIDTH = 0;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) YunDaApplication.application.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			SCREEN_WIDTH = dm.widthPixels;
		} catch (Exception e) {
		}
		return SCREEN_WIDTH;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight() {
		int SCREEN_HEIGHT = 0;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) YunDaApplication.application.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			SCREEN_HEIGHT = dm.heightPixels;
		} catch (Exception e) {
		}
		return SCREEN_HEIGHT;
	}

	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dip2px(float dpValue) {
		final float scale = YunDaApplication.application.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(float pxValue) {
		final float scale = YunDaApplication.application.getResources().getDisplayMetrics().density;
		// The same rounding: 10 px at density 3 gives 3.33 + 0.5 = 3.83, so 3.
		return (int) (pxValue / scale + 0.5f);
	}
}
