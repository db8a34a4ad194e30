/*
 * Checks whether an input box holds text other than surrounding whitespace.
 */
package com.selderix.yundainside.util;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * 控件相关的检查
 */
public class CommonViewUtil {

    /**
     * 输入框是否有内容(去掉首尾空格后)。有内容返回 true，为空返回 false。
     */
    public static boolean hasText(EditText editText) {
        // A null box counts as empty; trim also strips tabs and line breaks.
        return editText != null && !TextUtils.isEmpty(editText.getText().toString().trim());
    }
}
