/*
 * Turns raw text read from Bluetooth scales into a weight string with two decimals, and calls
 * hidden BluetoothDevice pairing methods through reflection. processScalesData first checks the
 * text against the chosen device type's format with validate, then hands it to one parser per
 * protocol; processScalesDataNew skips that check and numbers the devices differently. Each parser
 * pulls readings out of the text, averages or picks one, stores the result in the shared static
 * sun2 and formats it with the shared static df, so concurrent calls overwrite each other's
 * values. Parse errors end in "0.00".
 */
package com.selderix.yundainside.util;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluetoothDeviceTool {

	/**
	 * Rebuilt inside each parser before use; always prints exactly two decimals, e.g. 12.3 as
	 * "12.30" and 0 as "0.00".
	 */
	static DecimalFormat df;

	static double weight;

	/** 处理重量 */
	private static double sun2;

	/**
	 * 处理秤数据，返回重量
	 *
	 * @param deviceNum
	 *            设备类型
	 * @param str
	 *            数据
	 **/
	public static String processScalesData(int deviceNum, String str) {
		// 数据校验
		if (!validate(str, deviceNum)) {
			// Unknown device numbers also land here, since validate returns false for them.
			return "不匹配";
		}
		String weight = "0";
		// Numbers 3 and 4 share the TIANHE parser, and 5 and 6 share the A7 parser; only the
		// validate step tells 5 and 6 apart (5 needs "=", 6 needs "AD").
		switch (deviceNum) {
			// 大华蓝牙
			case 1:
				weight = ProcessDAHUAScalesData(str);
				break;
			// 耀华蓝牙
			case 2:
				weight = processYAOHUAScalesData(str);
				break;
			// 天和(双屏)
			case 3:
				weight = ProcessTIANHEScalesDataNew(str);
				break;
			// 天和(单屏手持)
			case 4:
				weight = ProcessTIANHEScalesDataNew(str);
				break;
			case 5:
				weight =  processYAOHUAA7ScalesData(str);
				break;
			case 6:
				weight =  processYAOHUAA7ScalesData(str);
				break;

		}
		return weight;
	}

	public static String processScalesDataNew(int deviceNum, String str) {

		// With no validate step any text reaches a parser, and a device number outside 1 to 4
		// returns this "0" unchanged; here 4 means the A7 format, not the handheld TIANHE scale as
		// in processScalesData.
		String weight = "0";

		switch (deviceNum) {
			// 大华蓝牙
			case 1:
				weight = ProcessDAHUAScalesData(str);
				break;
			// 耀华蓝牙
			case 2:
				weight = processYAOHUAScalesData(str);
				break;
			// 天和(双屏)
			case 3:
				weight = ProcessTIANHEScalesDataNew(str);
				break;
			case 4:
				weight = processYAOHUAA7ScalesData(str);
				break;

		}
		return weight;
	}

	/**
	 * 数据匹配验证
	 *
	 * @param str
	 *            数据
	 * @return 耀华 2，天和 3，含 "=" 时 4，否则 0
	 */
	public static int validate(String str) {
		// 耀华正则
		String reg1 = "[+-]" + "\\d{8}";
		// 天和正则
		String reg2 = "AD";
		// The order of checks sets priority: text holding both a signed eight-digit number and
		// "AD" is reported as 2.
		Pattern pat1 = Pattern.compile(reg1);
		if (pat1.matcher(str).find()) {
			return 2;
		}
		if (str.contains(reg2)) {
			return 3;
		}
		if (str.contains("=")) {
			return 4;
		}
		return 0;

	}

	/**
	 * 按switch匹配标准规则
	 *
	 * @param str
	 *            数据
	 * @param deviceNum
	 *            设备类型
	 * @return 数据是否符合该设备的格式
	 */
	public static boolean validate(String str, int deviceNum) {

		switch (deviceNum) {
			// 大华蓝牙
			case 1: {
				// Any run of two characters other than line breaks matches, so nearly every text
				// of length two or more passes.
				String reg = ".{2,6}";
				Pattern pat = Pattern.compile(reg);
				Matcher mat = pat.matcher(str);
				List<String> list = new ArrayList<String>();
				while (mat.find()) {
					String s = mat.group();
					list.add(s);
				}
				if (list.size() > 0) {
					return true;
				}
				return false;
			}
			// 耀华蓝牙
			case 2: {
				String reg = "[+-]" + "\\d{8}";
				Pattern pat = Pattern.compile(reg);
				Matcher mat = pat.matcher(str);
				List<String> list = new ArrayList<String>();
				while (mat.find()) {
					String s = mat.group();
					list.add(s);
				}
				if (list.size() > 0) {
					return true;
				}
				return false;
			}
			// 天和(双屏)
			case 3:
				if (str.contains("AD")) {
					return true;
				} else {
					return false;
				}
			// 天和(单屏手持)
			case 4:
				if (str.contains("AD")) {
					return true;
				} else {
					return false;
				}
			case 5:
				if (str.contains("=")) {
					return true;
				} else {
					return false;
				}
			case 6:
				if (str.contains("AD")) {
					return true;
				} else {
					return false;
				}
		}
		return false;
	}

	/**
	 * 在文件中写入数据
	 *
	 * @param file
	 *            源文件
	 * @param newLine
	 *            数据
	 * @param isAppend
	 *            是否追加
	 */
	public static void writeByBufferedWriter(File file, String newLine, boolean isAppend) {
		BufferedWriter bufferedWriter = null;
		try {
			// isAppend false truncates the file first; write errors are swallowed and the caller
			// is not told.
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, isAppend), "UTF-8"));
			bufferedWriter.write(newLine);
			bufferedWriter.close();
		} catch (IOException ex) {
		} finally {
			if (bufferedWriter != null) {
				try {
					// After a successful write the writer is already closed here, and a second
					// close on a BufferedWriter has no effect.
					bufferedWriter.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 处理耀华蓝牙数据
	 *
	 * @param str
	 *            数据
	 */
	public static String processYAOHUAScalesData(String str) {
		try {
			String reg = "[+-]" + "\\d{8}";
			Pattern pat = Pattern.compile(reg);
			Matcher mat = pat.matcher(str);
			List<String> list = new ArrayList<String>();
			while (mat.find()) {
				String s = mat.group();
				list.add(s);
			}
			String[] str1 = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				str1[i] = list.get(i);
			}
			df = new DecimalFormat("#########0.00");
			// Keeps only the first three readings and drops any later ones.
			if (str1.length >= 3) {
				String[] str2 = new String[3];
				for (int i = 0; i < 3; i++) {
					str2[i] = str1[i];
				}
				str1 = str2;
			}
			double sun = 0d;
			for (String aStr1 : str1) {
				// Takes the sign and the first six digits; e.g. "+00123456" gives "+001234", that
				// is 1234.
				sun += Double.parseDouble(aStr1.substring(0, 7).trim());
			}
			if (str1.length > 0) {
				// Dividing by 100 applies two implied decimals, so three readings of 1234 give
				// 12.34.
				sun2 = (sun / str1.length) / 100;
			} else {
				sun2 = 0.000;
			}
		} catch (Exception e) {
			sun2 = 0.000;
		}
		return (df.format(sun2));
	}

	/**
	 * Same steps as processYAOHUAScalesData: signed eight-digit readings, first three only, first
	 * seven characters of each, average divided by 100.
	 */
	public static String processFEIRUIScalesData(String str) {
		try {
			String reg = "[+-]" + "\\d{8}";
			Pattern pat = Pattern.compile(reg);
			Matcher mat = pat.matcher(str);
			List<String> list = new ArrayList<String>();
			while (mat.find()) {
				String s = mat.group();
				list.add(s);
			}
			String[] str1 = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				str1[i] = list.get(i);
			}
			df = new DecimalFormat("#########0.00");
			if (str1.length >= 3) {
				String[] str2 = new String[3];
				for (int i = 0; i < 3; i++) {
					str2[i] = str1[i];
				}
				str1 = str2;
			}
			double sun = 0d;
			for (String aStr1 : str1) {
				sun += Double.parseDouble(aStr1.substring(0, 7).trim());
			}
			if (str1.length > 0) {
				sun2 = (sun / str1.length) / 100;
			} else {
				sun2 = 0.00;
			}
		} catch (Exception e) {
			sun2 = 0.00;
		}
		return (df.format(sun2));
	}

	/**
	 * 处理耀华A7蓝牙数据
	 *
	 * @param str
	 *            数据
	 */
	public static String processYAOHUAA7ScalesData(String str) {
		try {
			// STX (char 2) and ETX (char 3) frame bytes become spaces so trim strips them, and
			// "AD" markers become "=" so one split separates the readings.
			str = str.replace((char) 2, ' ');
			str = str.replace((char) 3, ' ');
			str = str.replace("AD", "=");
			String[] strarr = str.trim().split("=");
			df = new DecimalFormat("#########0.00");
			// With four or more fields, field 0 is dropped and fields 1 to 3 each have their
			// characters reversed, e.g. "21.0" becomes "0.12".
			if (strarr.length > 3) {
				String[] re = new String[3];
				for (int i = 1; i < 4; i++) {
					StringBuffer sb = new StringBuffer(strarr[i]);
					sb.reverse();
					re[i - 1] = sb.toString();
				}
				strarr = re;
			}
			// 取数组中倒数第二个元素作为重量
			if (strarr.length > 0) {
				// E.g. "=1.0=2.0" splits into "", "1.0", "2.0", which is not reversed, and gives
				// "1.00"; with a single field the index is -1, the exception is caught and the
				// result is 0.00.
				sun2 = Double.parseDouble(strarr[strarr.length - 2]);
			} else {
				sun2 = 0d;
			}
		} catch (Exception e) {
			sun2 = 0d;
		}
		return (df.format(sun2));
	}

	/**
	 * 天和便携式秤数据
	 *
	 * @param str
	 *            数据
	 */
	public static String ProcessTianhePortableScalesData(String str) {
		// Built before the try so the catch path can still format zero.
		df = new DecimalFormat("#########0.00");
		try {
			str = str.replace((char) 2, ' ');
			str = str.replace((char) 3, ' ');
			str = str.replace("AD", "=");
			String str3 = str;
			str3 = str3.trim();
			String[] str1 = str3.trim().split("=");
			// Unlike ProcessTIANHEScalesDataNew, fields 0 to 2 are kept as they are, so an empty
			// leading field left by a starting "AD" makes substring throw and yields 0.00.
			if (str1.length >= 3) {
				String[] str2 = new String[3];
				for (int i = 0; i < 3; i++) {
					str2[i] = str1[i];
				}
				str1 = str2;
			}
			double sun = 0;
			for (String aStr1 : str1) {
				sun += Double.parseDouble(aStr1.substring(0, 7).trim());
			}
			if (str1.length > 0) {
				sun2 = (sun / str1.length) / 100;
			} else {
				sun2 = 0.000d;
			}
		} catch (Exception e) {
			sun2 = 0.000;
		}
		return df.format(sun2);
	}

	/**
	 * 处理天和蓝牙数据
	 *
	 * @param str
	 *            数据
	 */
	public static String ProcessTIANHEScalesDataNew(String str) {
		try {
			str = str.replace((char) 2, ' ');
			str = str.replace((char) 3, ' ');
			str = str.replace("AD", "=");
			String str3 = str;
			str3 = str3.trim();
			// split removes trailing empty fields but keeps leading ones; e.g.
			// "AD0012345AD0012345" gives "", "0012345", "0012345".
			String[] str1 = str3.trim().split("=");
			df = new DecimalFormat("#########0.00");
			// Only with more than three fields is field 0 skipped. With three or fewer, all of
			// them are averaged, field 0 included unless it is empty.
			if (str1.length > 3) {
				String[] str2 = new String[3];
				for (int i = 1; i < 4; i++) {
					str2[i - 1] = str1[i];
				}
				str1 = str2;
			} else if (str1.length > 1 && str1[0].isEmpty()) {
				// In that example the empty field is dropped, each field parses to 12345, and the
				// average divided by 100 is 123.45.
				str1 = Arrays.copyOfRange(str1, 1, str1.length);
			}
			double sun = 0;
			for (String aStr1 : str1) {
				// Each field needs at least seven characters, otherwise substring throws and the
				// result is 0.00.
				sun += Double.parseDouble(aStr1.substring(0, 7).trim());
			}
			if (str1.length > 0) {
				sun2 = (sun / str1.length) / 100;
			} else {
				sun2 = 0.000;
			}
		} catch (Exception e) {
			sun2 = 0.000;
		}
		return (df.format(sun2));
	}

	/**
	 * 处理大华蓝牙数据
	 *
	 * @param str
	 *            数据
	 */
	private static String ProcessDAHUAScalesData(String str) {
		try {
			// The greedy pattern cuts the text into consecutive chunks of up to six characters;
			// e.g. "001234001234" gives "001234" twice, average 1234, divided by 100 is 12.34.
			String reg = ".{2,6}";
			Pattern pat = Pattern.compile(reg);
			Matcher mat = pat.matcher(str);
			List<String> list = new ArrayList<>();
			while (mat.find()) {
				String s = mat.group();
				list.add(s);
			}
			String[] str1 = new String[list.size()];
			df = new DecimalFormat("#########0.00");
			for (int i = 0; i < list.size(); i++) {
				str1[i] = list.get(i);
			}
			if (str1.length >= 3) {
				String[] str2 = new String[3];
				for (int i = 0; i < 3; i++) {
					str2[i] = str1[i];
				}
				str1 = str2;
			}
			double sun = 0d;
			for (String aStr1 : str1) {
				// The whole chunk is parsed, so any non-numeric chunk sends the result to 0.00.
				sun += Double.parseDouble(aStr1.trim());
			}
			if (str1.length > 0) {
				sun2 = (sun / str1.length) / 100;
			} else {
				sun2 = 0.000;
			}
		} catch (Exception e) {
			sun2 = 0.000;
		}
		return df.format(sun2);

	}



	/**
	 * Looks up the public no-argument createBond on btClass and invokes it on btDevice; lookup,
	 * invocation and unboxing failures reach the caller.
	 */
	public static boolean createBond(Class btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	public static boolean removeBond(Class btClass, BluetoothDevice btDevice) throws Exception {
		Method removeBondMethod = btClass.getMethod("removeBond");
		return (Boolean) removeBondMethod.invoke(btDevice);
	}

	public static boolean setPin(Class btClass, BluetoothDevice btDevice, String str) throws Exception {
		try {
			// getDeclaredMethod finds only a method declared on btClass itself that takes a byte
			// array; the PIN bytes use the platform default charset.
			Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
			Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, new Object[]{str.getBytes()});
			Log.e("returnValue", "" + returnValue);
		} catch (Exception e) {
			// Rethrown unchanged, so callers see the same failures as without the try.
			throw e;
		}
		// Returns true once the lookup and the call have succeeded.
		return true;
	}

	// cancel user input
	public static boolean cancelPairingUserInput(Class btClass, BluetoothDevice device) throws Exception {
		// Same reflection pattern as createBond, applied to cancelPairingUserInput.
		Method cancelPairingMethod = btClass.getMethod("cancelPairingUserInput");
		return (Boolean) cancelPairingMethod.invoke(device);
	}

	// cancel bond process
	public static boolean cancelBondProcess(Class btClass, BluetoothDevice device) throws Exception {
		// Same reflection pattern as createBond, applied to cancelBondProcess.
		Method cancelBondMethod = btClass.getMethod("cancelBondProcess");
		return (Boolean) cancelBondMethod.invoke(device);
	}

	/**
	 * Logs the name of each public method of cla, with its index, then each public field name;
	 * exceptions are dropped.
	 */
	public static void printAllInform(Class cla) {
		try {
			// 取得所有方法
			Method[] methods = cla.getMethods();
			for (int i = 0; i < methods.length; i++) {
				// 取得方法名称
				Log.e("method name", methods[i].getName() + ";and the i is:" + i);

			}
			// 取得所有常数
			Field[] fields = cla.getFields();
			for (int j = 0; j < fields.length; j++) {
				// 取得常数名称
				Log.e("Field name", fields[j].getName());

			}
		} catch (Exception e) {
		}
	}
}
