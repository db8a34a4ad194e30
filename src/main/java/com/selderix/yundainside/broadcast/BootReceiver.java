/*
 * Starts LoginActivity as a launcher activity in a new task in two cases. The first is when the
 * device finishes booting, unless DeviceModelUtils.isI6310() is true. The second is when a package
 * named com.selderix.yundainside is added.
 */
package com.selderix.yundainside.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selderix.yundainside.activity.LoginActivity;
import com.selderix.yundainside.util.DeviceModelUtils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!DeviceModelUtils.isI6310()) {
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				
				Intent newIntent = new Intent(context, LoginActivity.class);
				newIntent.setAction(Intent.ACTION_MAIN);
				newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
				// activity.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(newIntent);
			}
		}
		
		// The package check runs independently of the boot check and its device test.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// strip the "package:" prefix from the data URI
			String packageName = intent.getDataString().substring(8);
			// The data string looks like "package:com.x", and substring(8) drops the
			// eight-character prefix to leave "com.x".
			if ("com.selderix.yundainside".equals(packageName)) {
				Intent newIntent = new Intent();
				newIntent.setClassName("com.selderix.yundainside",
						"com.selderix.yundainside.activity.LoginActivity");
				newIntent.setAction(Intent.ACTION_MAIN);
				newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(newIntent);
			}
		}
	}
}
