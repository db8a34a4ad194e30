package com.selderix.yundainside.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Receives the device scanner's decode broadcast (android.device.ScanManager in intent output mode,
 * see DeviceHelper.openScan) for one activity and hands each barcode to the ScanInterface. The
 * owner registers it in onResume and unregisters it in onPause, so only the visible screen gets
 * scans. With beep set, every scan plays the scan sound (MySoundUtil.SOUND_TYPE_SCAN).
 */
public class SelderixScanTestUtil {

	/** Broadcast action of a decoded barcode. */
	public static final String ACTION = "android.intent.ACTION_DECODE_DATA";
	/** String extra holding the barcode text. */
	public static final String EXTRA = "barcode_string";

	private final Activity activity;
	private final boolean beep;
	private final ScanInterface scanInterface;
	private boolean registered;

	public interface ScanInterface {
		void onScanned(String barcode);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ACTION.equals(intent.getAction())) {
				return;
			}
			String barcode = intent.getStringExtra(EXTRA);
			if (barcode == null || barcode.length() == 0) {
				return;
			}
			if (beep) {
				MySoundUtil.getMySound(activity).playSound(MySoundUtil.SOUND_TYPE_SCAN);
			}
			if (scanInterface != null) {
				scanInterface.onScanned(barcode);
			}
		}
	};

	/**
	 * @param activity      the screen whose receiver this is (may still be under construction)
	 * @param beep          true to play the scan sound on every barcode
	 * @param scanInterface gets each barcode
	 */
	public SelderixScanTestUtil(Activity activity, boolean beep, ScanInterface scanInterface) {
		this.activity = activity;
		this.beep = beep;
		this.scanInterface = scanInterface;
	}

	public void registerReceiver() {
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter(ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			// The scanner is a separate system component, so the receiver must be exported.
			activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
		registered = true;
	}

	public void unregisterReceiver() {
		if (!registered) {
			return;
		}
		registered = false;
		activity.unregisterReceiver(receiver);
	}
}
