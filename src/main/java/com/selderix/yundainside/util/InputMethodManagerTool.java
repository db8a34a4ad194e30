/*
 * Wraps the system InputMethodManager to query, show, toggle and hide the soft keyboard. The
 * manager and the wrapper instance are both static, so the first Context passed in supplies the
 * service for every later caller.
 */
package com.selderix.yundainside.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘相关操作
 */
public class InputMethodManagerTool {
	/**
	 * Shared by every instance and set once; later constructors with another Context keep the
	 * first manager.
	 */
	private static InputMethodManager inputMethodManager;
	private static InputMethodManagerTool inputMethodManagerTool;

	public InputMethodManagerTool(Context context) {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
	}

	public static InputMethodManagerTool getInstance(Context context) {
		if (inputMethodManagerTool == null) {
			inputMethodManagerTool = new InputMethodManagerTool(context);
		}
		return inputMethodManagerTool;
	}

	/**
	 * 判断键盘激活状态，如果true（激活了编辑框） 如果false（未激活）
	 */
	public boolean getInputMethodState() {
		// True when the input method is active for some view.
		return inputMethodManager.isActive();
	}

	/**
	 * 当获取到焦点时，显示软键盘
	 * 
	 * @param editText
	 */
	public void showInputMethod(View editText) {
		// SHOW_FORCED asks the keyboard to stay open until it is hidden explicitly.
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 显示开关键盘，隐藏键盘更改
	 */
	public void hideOrShowInputMethod() {
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏键盘
	 */
	public void hideInputMethod(View view) {
		// 隐藏软键盘
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
