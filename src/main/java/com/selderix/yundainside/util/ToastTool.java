/*
 * Shows short messages as Android toasts. showToast reuses one static Toast and only updates its
 * text and duration, so rapid calls replace the visible message instead of queuing new toasts.
 * showColorToast, by contrast, inflates R.layout.toast into a new Toast on every call.
 */
package com.selderix.yundainside.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selderix.yundainside.R;

/**
 * @file : 提示信息
 */
public class ToastTool {

    private static Toast mToast;

    public static void showToast(Context context, CharSequence message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence message,
                                 int duration) {
        if (mToast == null) {
            // The Toast is built with the application context because it is kept in a static field
            // that outlives any single activity.
            mToast = Toast.makeText(context.getApplicationContext(), message,
                    duration);
        } else {
            mToast.setText(message);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void showColorToast(Context context, CharSequence message) {
        View toast = LayoutInflater.from(context).inflate(R.layout.toast, null);
        Toast t = new Toast(context);
        t.setView(toast);
        TextView tv = (TextView) toast.findViewById(R.id.toast_notice);
        tv.setText(message);
        t.show();
    }
}
