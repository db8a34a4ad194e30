/*
 * Holds intent action names and a few mutable static values shared across the process; the final
 * constants are broadcast action strings, while isLockScreen, broadcasetStatus and
 * CLOUDCHAMBER_BASIC_ACTION are non-final and can be reassigned by any caller.
 */
package com.selderix.yundainside.util;

public class Actions {

	public static boolean isLockScreen = false;
	
	public static int broadcasetStatus = 1;
	
	public static String CLOUDCHAMBER_BASIC_ACTION = "com.selderix.yundainside.cloudchamber";
	
	public static final String SHOW_NOT_UPLOAD_DATA_COUNT =
			"com.selderix.yundainside.ShowNotUploadCountBroadCast";
	
	public static final String DATA_UPLOAD_SUCCESS =
			"com.selderix.yundainside.DataUploadSuccess";

	public static final String DATA_UPLOAD_FAILED =
			"com.selderix.yundainside.DataUploadFailed";

	public static final String DATA_UPLOAD_NODATA =
			"com.selderix.yundainside.DataUploadNoData";

	public static final String DATA_UPLOAD_BEGIN =
			"com.selderix.yundainside.service.DataUploadBegin";

	/**
	 * These two use the android.intent.action prefix, unlike the app's own actions above, and
	 * LOCK_FLAG below is a plain key string rather than an action name.
	 */
	public static final String LOCKHOME = "android.intent.action.HOME_LOCK_FLAG";

	public static final String LOCKSTATUSBAR = "android.intent.action.STATUSBAR_LOCK_FLAG";

	public static final String LOCK_FLAG = "lock_flag";
}
