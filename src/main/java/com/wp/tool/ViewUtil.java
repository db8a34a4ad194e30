/*
 * Keeps one shared, non-cancelable progress dialog in a static field. Each show call dismisses any
 * existing dialog and replaces it, changeMessage edits the current one, and dismissProgress closes
 * it.
 */
package com.wp.tool;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * @描述 进度条工具类
 */
public class ViewUtil {
    /**
     * The only dialog reference, shared by all methods; it is null until the first show call.
     */
    static ProgressDialog progressDialog;

    // 展示进度条 -- 默认的进度条
    public static void showProgress(Context mcontext, String mess_title, String mess_content) {

        // Creating a dialog when the field is null lets the following dismiss run without a null
        // check, so any earlier dialog is closed before the new one replaces it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mcontext);
        }
        progressDialog.dismiss();
        progressDialog = null;

        progressDialog = new ProgressDialog(mcontext);
        progressDialog.setTitle(mess_title);
        progressDialog.setMessage(mess_content);
        // Back and outside touches can't close the dialog, so it stays up until dismissProgress is
        // called.
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    // 展示进度条 -- 默认的进度条
    public static void showProgress(Context mcontext, String mess_content) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mcontext);
        }
        progressDialog.dismiss();
        progressDialog = null;

        progressDialog = new ProgressDialog(mcontext);
        // Same as the titled overload, but with a fixed title.
        progressDialog.setTitle("提示");
        progressDialog.setMessage(mess_content);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * @描述 判断当前是否显示
     */
    public static boolean isShowing() {
        // Null means no dialog has been shown yet, so this reports false instead of failing.
        if (progressDialog == null) {
            return false;
        }
        return progressDialog.isShowing();
    }

    /**
     * 改变文本内容
     */
    public static void changeMessage(String mess_content) {
        // Requires an earlier showProgress call; otherwise the field is still null.
        progressDialog.setMessage(mess_content);
    }

    // 隐藏进度条
    public static void dismissProgress() {
        // The reference is kept after dismissing, so isShowing then returns false from the dialog
        // itself.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
