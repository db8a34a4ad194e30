/*
 * Maps a numeric error code string returned by the login and other data interfaces to a Chinese
 * prompt message; codes that are not listed or cannot be parsed produce "未知错误:" followed by the
 * raw code.
 */
package com.selderix.yundainside.util;

import com.selderix.yundainside.log.MyLog;

/**
 * 错误码信息提示（登录数据接口、其他数据接口等出错时需要统一对错误码进行解读）
 */
public class ErrMessageTool {
	/**
	 * 反馈错误码解析文档中的信息
	 * 
	 * @param errCode 错误码
	 * @return 错误码对应的提示信息
	 */
	public static String getErrMessage(String errCode) {
		String str;
		try {
			// Integer.parseInt throws for null, empty or non-numeric text, for example "abc",
			// which the catch below turns into the unknown-error message; unlisted numbers such as
			// 7, 8 or 14 reach the default branch instead.
			switch (Integer.parseInt(errCode)) {
			case 0:
				str = "数据格式错误";
				break;
			case 1:
				str = "用户名或密码错误";
				break;
			case 2:
				str = "缺少请求指令";
				break;
			case 3:
				str = "请求指令错误";
				break;
			case 4:
				str = "系统错误（如oralce-rac未启动、通讯编码错误、通讯协议错误）";
				break;
			case 5:
				str = "完整校验失败（文件不全或字段缺失）";
				break;
			case 6:
				str = "接口内部异常!";
				break;
			case 9:
				str = "该设备不能在当前公司使用！";
				break;
			case 10:
				str = "该设备已经禁止使用，请联系上级公司！";
				break;
			case 11:
				str = "该设备已经永久禁用！";
				break;
			case 12:
				str = "该设备非星辰发放，请联系总部！";
				break;
			case 13:
				str = "协议过期，请联系总部升级！";
				break;
			case 18:
				str = "接口无参数！";
				break;
			default: // 其他系统之外的未知错误
				str = "未知错误:" + errCode;
				break;
			}
		} catch (Exception e) {
			str = "未知错误:" + errCode;
			// Only the parse exception's message is logged; the caller still gets a usable string.
			MyLog.log("ErrMessageTool", e.getMessage());
		}
		return str;
	}
}
