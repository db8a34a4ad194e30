/*
 * Supplies configuration values through Tool.readFromSharedPreferences, each getter pairing one
 * preference key with a compiled-in default: hosts, ports and URLs as strings, timeouts and status
 * switches as ints. No method here writes a preference. Only getThreshold and getPeriod also
 * replace an empty stored string with their default. Three helpers outside preferences report the
 * app's version name, the device model and the external storage path.
 */
package com.selderix.yundainside.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;

import java.io.File;
import java.util.Date;

public class AppHelper {
	
	/**
	 * DefaultIP and DefaultPort are the fallback for the produce, update, query and WSK server
	 * getters alike, so changing them changes all four pairs.
	 */
	private static final String DefaultIP = "qz.server.example";
	private static final String DefaultPort = "9900";
	/**
	 * Used only by the new upgrade server getters; getUpdateServerIP still falls back to
	 * DefaultIP.
	 */
	private static final String upgragdeIP = "kdtmpapi.server.example";
	private static final String upgradePort = "15330";
	/**
	 * The URL defaults below are returned verbatim when no preference overrides them; some stop at
	 * scheme, host and port while others include a full path.
	 */
	private static final String cloudstoreAddress = "http://cstore.server.example:17028";// 云储柜
	private static final String uploadAddress = "http://scan.server.example:9900/rock";
	private static final String pkgcheckAddress = "http://fbsbs.server.example:15074/wsdc/wsdc.jsp";
	private static final String gekouBindUploadAddress = "http://localhost:8080/adlm/public/call/pda/rs.do";//格口绑定上传的地址
	private static final String pkgAutomaticAddress = "http://10.19.156.213:7001/ydadl/public/call/pda/assPackScan.do";
	private static final String pkgnextCheckAddress = "http://10.19.156.213:7001/ydadl/public/call/pda/checkJbd.do";
	private static final String misClassCheckAddress = "http://10.19.160.252:7001/cfckc/cfckc.jsp";//误分扫描接口地址
	private static final String pkgCheckNewAddress = "http://10.19.160.250:8035/bgck/yd/check";
	private static final String lanjiejianAddress = "http://tmmpda.server.example:9900/tmm/ljjxx";
	private static final String loadCheckAddress = "http://127.0.0.1:8080/zcckc/zcckc.jsp";
	private static final String cjtcheckaddress = "http://10.19.106.89:8081/tmm/ssjy";
	private static final String matterAddress = "http://wshop.server.example:7777/wlgm/interface/";
	private static final String rockvirAddress = "http://ws-virtual.server.example:11210/ws/v1/virtualScan";
	private static final String problemImgAddress = "http://image.server.example:9901";
	private static final String printPkgAddress = "http://ws-interface.server.example:9900/ws/v1";
	private static final String transBianfenAddress = "http://127.0.0.1:7002/ydadl/public/common/getNextSite";
	private static final String matrixSystemAddress = "http://10.172.17.34:17001/adlm/login.html";
	private static final String productNewAddress = "http://ws-interface.server.example:9900";
	private static final String ddPkgErrCheckAddress = "http://uatddjb.server.example:30088";
	private static final String loadRouteAddress = "http://zcroute.server.example:38038/route/route.jsp";
	private static final String configControlAddress = "http://zks-mcbasicdata-api.server.example:42098";
	private static final String ecobagRepairAddress = "http://10.53.100.139:8080/nrfidCfckc/cfckc.jsp";

	/**
	 * The stored value comes back as a string; an empty or null result is replaced by "30", so the
	 * result is never empty, though it is not checked to be numeric.
	 */
	public static String getThreshold() {
		String value = Tool.readFromSharedPreferences("Key_CountThreshold",
				"30");
		if (TextUtils.isEmpty(value)) {
			value = "30";
		}
		return value;
	}

	/**
	 * Same pattern as getThreshold with "5" as the default, so a stored "" becomes "5".
	 */
	public static String getPeriod() {
		String value = Tool.readFromSharedPreferences("Key_Period", "5");
		if (TextUtils.isEmpty(value)) {
			value = "5";
		}
		return value;
	}

	/**
	 * Unlike the two methods above, the server getters return whatever is stored, including an
	 * empty string, without substituting the default.
	 */
	public static String getProduceServerIP() {
		return Tool.readFromSharedPreferences("Key_ProduceIP", DefaultIP);
	}

	public static String getProduceServerPort() {
		return Tool.readFromSharedPreferences("Key_ProducePort", DefaultPort);
	}

	/**
	 * Falls back to the same host and port as the produce server, not to upgragdeIP.
	 */
	public static String getUpdateServerIP() {
		return Tool.readFromSharedPreferences("Key_UpdateIP", DefaultIP);
	}

	public static String getUpdateServerPort() {
		return Tool.readFromSharedPreferences("Key_UpdatePort", DefaultPort);
	}

	public static String getQueryServerIP() {
		return Tool.readFromSharedPreferences("Key_QueryIP", DefaultIP);
	}

	public static String getQueryServerPort() {
		return Tool.readFromSharedPreferences("Key_QueryPort", DefaultPort);
	}

	public static String getWSKServerIP() {
		return Tool.readFromSharedPreferences("Key_WSKIP", DefaultIP);
	}

	public static String getWSKServerPort() {
		return Tool.readFromSharedPreferences("Key_WSKPort", DefaultPort);
	}

	public static String getPkgcheckAddress(){
		return Tool.readFromSharedPreferences("Key_PkgCheck", pkgcheckAddress);
	}
	public static String getPkgAutomaticAddress(){
		return Tool.readFromSharedPreferences("Key_PkgAutomatic", pkgAutomaticAddress);
	}

	public static String getCloudstoreAddress(){
		return Tool.readFromSharedPreferences("Key_cloudstoreAddress", cloudstoreAddress);
	}

	public static String getGekoubindUploadAddress(){
		return Tool.readFromSharedPreferences("Key_gekoubindUploadAddress", gekouBindUploadAddress);
	}

	/**
	 * Int settings pass an int default and so use the int overload of readFromSharedPreferences;
	 * this timeout defaults to 6 while the other check timeouts default to 1 or 2.
	 */
	public static int getpkgcheckOvertime() {
		return Tool.readFromSharedPreferences("pkgcheckOvertimeSetting", 6);
	}

	public static String getMisclassCheckAddress(){
		return Tool.readFromSharedPreferences("Key_misclassCheckAddress", misClassCheckAddress);
	}

	public static int getMisclassCheckOverTime() {
		return Tool.readFromSharedPreferences("misclassCheckTime", 1);
	}

	public static int getMarkCheckOverTime() {
		return Tool.readFromSharedPreferences("markCheckTime", 2);
	}

	/**
	 * The new upgrade host and port default to upgragdeIP and upgradePort rather than DefaultIP
	 * and DefaultPort.
	 */
	public static String getUpgradeNewServerIP() {
		return Tool.readFromSharedPreferences("Key_UpgradeNewIP", upgragdeIP);
	}

	public static String getUpgradeNewServerPort() {
		return Tool.readFromSharedPreferences("Key_UpgradeNewPort", upgradePort);
	}
	public static String getLoadCheckAddress() {
		return Tool.readFromSharedPreferences("loadCheckAddress", loadCheckAddress);
	}
	public static int getLoadCheckOverTime() {
		return Tool.readFromSharedPreferences("loadcheckOvertime", 1);
	}
	public static int getCjtCheckOvertime() {
		return Tool.readFromSharedPreferences("cjtCheckOvertime", 1);
	}
	public static int getMatrixOvertime() {
		return Tool.readFromSharedPreferences("Key_matrixOverTime", 1);
	}
	public static String getCjtCheckAddress() {
		return Tool.readFromSharedPreferences("cjtCheckAddress", cjtcheckaddress);
	}
	public static String getlanjiejianAddress() {
		return Tool.readFromSharedPreferences("lanjiejianCheckAddress", lanjiejianAddress);
	}
	/**
	 * The default is the current time formatted by DateUtil.getDateTime and is computed on every
	 * call, so an unset key yields a different value each time rather than a fixed marker.
	 */
	public static String getInterceptTime() {
		return Tool.readFromSharedPreferences("ExpInterceptUpdateTime", DateUtil.getDateTime(new Date()));
	}
	public static String getIntercept9Time() {
		return Tool.readFromSharedPreferences("ExpIntercept9UpdateTime", DateUtil.getDateTime(new Date()));
	}
	public static String getInterceptFourPoneTime() {
		return Tool.readFromSharedPreferences("ExpInterceptFourPoneUpdateTime", DateUtil.getDateTime(new Date()));
	}
	
	public static String getMatterAddress() {
		return Tool.readFromSharedPreferences("matteraddress", matterAddress);
	}

	/**
	 * Counts are stored and returned as strings with "0" as the default; parsing them is left to
	 * the caller.
	 */
	public static String getInterceptCount() {
		return Tool.readFromSharedPreferences("Key_InterceptCount", "0");
	}
	public static String getInterceptWrongCount() {
		return Tool.readFromSharedPreferences("Key_InterceptWrongCount", "0");
	}

	/**
	 * Status and type switches default to 0, except getPkgremindStatus and getProfiledStatus,
	 * which default to 1.
	 */
	public static int getCjtStatus(){
		return Tool.readFromSharedPreferences("Key_CjtStatus", 0);
	}

	/**
	 * Reads Key_ReturnpartsStatus, a key named differently from this getter.
	 */
	public static int getInterceptStatus(){
		return Tool.readFromSharedPreferences("Key_ReturnpartsStatus", 0);
	}
	public static String getExpYD(){
		return Tool.readFromSharedPreferences("Key_ExpYD", "");
	}

	public static int getSoundType(){
		return Tool.readFromSharedPreferences("Key_SoundType", 0);
	}

	public static int getFunctionType() {
		return Tool.readFromSharedPreferences("Key_Function", 0);
	}

	public static int getPkgautoMessageType() {
		return Tool.readFromSharedPreferences("Key_pkgAutoMessageCheck", 0);
	}
	public static String getFunctionOp() {
		return Tool.readFromSharedPreferences("Key_functionOp", "getzztmqy");
	}
	public static String getrockvirAddress() {
		return Tool.readFromSharedPreferences("Key_rockvirAddress", rockvirAddress);
	}

	public static int getPkgremindStatus() {
		return Tool.readFromSharedPreferences("Key_pkgRemindStatus", 1);
	}

	public static int getRepeatStatus() {
		return Tool.readFromSharedPreferences("Key_RepeatCheck", 0);
	}

	public static int getProfiledStatus() {
		return Tool.readFromSharedPreferences("Key_Profiled", 1);
	}

	/**
	 * Keys with a trailing digit, such as Key_problemImgAddress2, Key_UploadAddress1 and
	 * Key_configControl1, are distinct from any unsuffixed name, so a value saved under another
	 * spelling is not read.
	 */
	public static String getProblemImgAddress() {
		return Tool.readFromSharedPreferences("Key_problemImgAddress2", problemImgAddress);
	}

	public static String getpkgNextCheckAddress(){
		return Tool.readFromSharedPreferences("Key_pkgnextCheckAdddress", pkgnextCheckAddress);
	}

	public static String getPrintPkgAddress() {
		return Tool.readFromSharedPreferences("Key_PrintPkgAddress", printPkgAddress);
	}
	
	public static String getPkgChecNewAddress() {
		return Tool.readFromSharedPreferences("Key_PkgCheckNewAddress", pkgCheckNewAddress);
	}

	public static String getTransBianfenAddress() {
		return Tool.readFromSharedPreferences("Key_TransBianfenAddress", transBianfenAddress);
	}
	
	public static String getUploadAddress() {
		return Tool.readFromSharedPreferences("Key_UploadAddress1", uploadAddress);
	}
	
	public static String getMatrixSystem() {
		return Tool.readFromSharedPreferences("Key_MatrixSystem", matrixSystemAddress);
	}
	
	public static String getnewProduceAddress() {
		return Tool.readFromSharedPreferences("Key_NewProductAddress", productNewAddress);
	}

	public static String getddPkgErrCheckAddress() {
		return Tool.readFromSharedPreferences("Key_DdPkgErrCheckAddress", ddPkgErrCheckAddress);
	}

	public static String getloadRouteAddress() {
		return Tool.readFromSharedPreferences("Key_LoadRoute", loadRouteAddress);
	} 

	public static String getconfigControlAddress() {
		return Tool.readFromSharedPreferences("Key_configControl1", configControlAddress);
	} 

	public static int getjzUploadStatus() {
		return Tool.readFromSharedPreferences("Key_JuzhengUploadStatus", 0);
	} 

	public static String getEcobagRepairAddress() {
		return Tool.readFromSharedPreferences("Key_EcobagRepair",ecobagRepairAddress);
	}
	
	/**
	 * Looks up this package's PackageInfo through the application's PackageManager with flags 0
	 * and returns versionName; a NameNotFoundException is swallowed and null is returned.
	 */
	public static String getVersion() {
		String result = null;
		try {
			PackageInfo pi = YunDaApplication.application.getPackageManager()
					.getPackageInfo(YunDaApplication.application.getPackageName(),
							0);
			result = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	/**
	 * Reports the hardware model from Build.MODEL, not a stored setting.
	 */
	public static String getDeviceType() {
		return Build.MODEL;
	}

	/**
	 * Returns the external storage directory as a string only when the storage state equals
	 * MEDIA_MOUNTED; in any other state it logs through MyLog and returns "", so callers get an
	 * empty string rather than null.
	 */
	public static String getSDPath(){
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		if (sdDir != null) {
			return sdDir.toString();
		} else {
			MyLog.log("SD卡路径：", "为空");
			return "";
		}
	}
}
