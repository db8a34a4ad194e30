/*
 * Marks one row of an AdapterView as selected by writing "绿色" to the chosen row's "color" entry
 * and "白色" to every other row.
 */
package com.selderix.yundainside.util;

import android.widget.AdapterView;

import java.util.HashMap;

/**
 * ListView中使用到的逻辑
 */
public class MyListView {
	/**
	 * 改变listview对指定item颜色的变化
	 * 
	 * @param view
	 * @param currentItem
	 */
	public static void changeColor(AdapterView<?> view, int currentItem) {
		// Every item must be a HashMap; with currentItem 0 and three rows, row 0 turns green and
		// rows 1 and 2 white, while a negative index leaves all of them white.
		for (int j = 0; j < view.getCount(); j++) {
			// listview循环和当前选择的item进行比较
			if (j == currentItem) {
				// 如果相同点击的item背景（绿色）
				((HashMap<String, Object>) view.getAdapter().getItem(j)).put(
						"color", "绿色");
			} else {
				// 如果不相同其他的item背景（白色）
				((HashMap<String, Object>) view.getAdapter().getItem(j)).put(
						"color", "白色");
			}
		}
	}
}
