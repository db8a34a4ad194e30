/*
 * Gives an input field focus, optionally with scan-success or failure feedback, or with all of its
 * text selected.
 */
package com.selderix.yundainside.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 获取焦点操作
 */
public class ListenerTool {
	/**
	 * 获取编辑框焦点且无声音
	 * 
	 * @param context
	 * @param editText
	 */
	public static void focusNoVoice(Context context, EditText editText) {
		// Touch-mode focusability must be enabled first, otherwise requestFocus can be refused
		// while the device is in touch mode.
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}
	public static void focusNoVoice1(TextView editText) {
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	/**
	 * 获取焦点且有声音
	 * 
	 * @param context
	 *            获取上下文信息
	 * @param editText
	 *            编辑框
	 * @param edittextState
	 *            true 成功，false失败
	 */
	public static void focusVoice(Context context, EditText editText,
			boolean edittextState) {
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// True plays the scan sound; false plays the fault sound and vibrates.
		if (edittextState) {
			// success
			MySoundUtil.getMySound(context).playScan();
		} else {
			// fault
			MySoundUtil.getMySound(context).playfault();
			Tool.setVibrate(context);
		}
	}

	/**
	 * 运单号光标全部选择
	 * 
	 * @param editText
	 */
	public static void billNumberFocusSelectAll(EditText editText) {
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// Selects the current text from start to end; setSelectAllOnFocus makes later focus gains
		// select it again.
		editText.setSelection(0, editText.getText().toString().length());
		editText.setSelectAllOnFocus(true);
	}

}
