package com.selderix.yundainside.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wraps the one Baidu LocationClient of the process (YunDaApplication.locationService). Fixes are
 * delivered in GCJ02 coordinates to the registered listeners.
 */
public class LocationService {

	private static LocationClient client;
	private static final Object lock = new Object();

	public LocationService(Context context) {
		synchronized (lock) {
			client = new LocationClient(context);
			client.setLocOption(getDefaultLocationClientOption());
		}
	}

	/**
	 * A fresh option: GCJ02 ("gcj02") coordinates, GPS on, repeating every Common.gpsRepeatTime
	 * milliseconds (0 = a single fix).
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("gcj02");
		option.setOpenGps(true);
		option.setScanSpan(Common.gpsRepeatTime);
		return option;
	}

	/** Applies the option to the shared client (static: callers use it without an instance). */
	public static boolean setLocationOption(LocationClientOption option) {
		synchronized (lock) {
			if (client == null || option == null) {
				return false;
			}
			client.setLocOption(option);
			return true;
		}
	}

	public boolean registerListener(BDAbstractLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDAbstractLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	public void start() {
		synchronized (lock) {
			if (client != null) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (lock) {
			if (client != null) {
				client.stop();
			}
		}
	}
}
