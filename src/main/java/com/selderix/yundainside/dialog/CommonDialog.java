/*
 * Shows a modal alert built from the dialog_common layout, with views bound by xUtils annotation
 * injection. Its two buttons report to a DialogInterface.OnClickListener as positive or negative,
 * and the dialog then closes itself. The static factories share one static instance: they build
 * and show a new dialog only when none exists or the previous one is no longer showing, and
 * otherwise return the showing one unchanged. The variants differ in whether they hide V0 and V1
 * or the negative button, whether they supply a listener that cancels, and whether they first play
 * a fault sound. show adds navigation-bar handling around the platform show, and key codes 145 and
 * 146 press the two buttons.
 */
package com.selderix.yundainside.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.util.HiddenNavigation;
import com.selderix.yundainside.util.MySoundUtil;

public class CommonDialog extends Dialog implements View.OnClickListener {
    /**
     * Every constructor runs init before anything touches the view fields. Each also makes the
     * dialog non-cancelable, so neither the back key nor a touch outside closes it, only a button
     * press or code.
     */
    public CommonDialog(Context context, int title, int content, DialogInterface.OnClickListener listener) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        init(title, content);
        this.listener = listener;
        setCancelable(false);
    }

    public CommonDialog(Context context, int title,
                        String content, DialogInterface.OnClickListener listener) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        init(title, content);
        this.listener = listener;
        setCancelable(false);
    }

    /**
     * strLeft and strRight replace the texts of btnYes and btnNo. This must come after init,
     * because the button fields are only set by the injection there.
     */
    public CommonDialog(Context context, String strLeft, String strRight,
                        int title, String content, DialogInterface.OnClickListener listener) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        init(title, content);
        this.listener = listener;
        setCancelable(false);
        btnYes.setText(strLeft);
        btnNo.setText(strRight);
    }

    public CommonDialog(Context context, String title, String content,
                        DialogInterface.OnClickListener listener) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        init(title, content);
        this.listener = listener;
        setCancelable(false);
    }

    /**
     * These fields are filled by ViewUtils.inject from the ids in dialog_common and stay null
     * until init has run.
     */
    @ViewInject(R.id.btnYes)
    private Button btnYes;
    @ViewInject(R.id.btnNo)
    private Button btnNo;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.tvContent)
    private TextView tvContent;
    @ViewInject(R.id.V0)
    private View v0;
    @ViewInject(R.id.V1)
    private View v1;

    private void init(int title, int content) {
        // The layout must be set before injection, because inject looks up these ids under the
        // window's decor view. Without the layout it would find nothing, and the setText calls
        // would then fail.
        this.setContentView(R.layout.dialog_common);

        //初始化注解框架
        ViewUtils.inject(this, this.getWindow().getDecorView());

        tvTitle.setText(title);
        tvContent.setText(content);
    }

    /**
     * The three init overloads differ only in whether the title and content arrive as string
     * resource ids or as text.
     */
    private void init(int title,
                      String content) {
        this.setContentView(R.layout.dialog_common);

        //初始化注解框架
        ViewUtils.inject(this, this.getWindow().getDecorView());

        tvTitle.setText(title);
        tvContent.setText(content);
    }

    private void init(String title,
                      String content) {
        this.setContentView(R.layout.dialog_common);

        //初始化注解框架
        ViewUtils.inject(this, this.getWindow().getDecorView());

        tvTitle.setText(title);
        tvContent.setText(content);
    }

    private DialogInterface.OnClickListener listener;

    /**
     * Writes into the layout's tvTitle rather than the platform dialog title.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setContent(CharSequence content) {
        tvContent.setText(content);
    }

    /**
     * Replaces the listener given to the constructor. With null, both buttons only dismiss the
     * dialog.
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    @OnClick({R.id.btnYes, R.id.btnNo})
    public void onClick(View v) {
        if (listener != null) {
            if (v == btnYes) {
                listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            } else if (v == btnNo) {
                listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
        dismiss();
    }

    /**
     * Shared by all static factories and holds the most recently built dialog. While that dialog
     * is showing, each factory returns it as is and ignores the new text, title and listener.
     */
    public static CommonDialog dialog;

    public static CommonDialog getDefault(Context context, int content,
                                          DialogInterface.OnClickListener listener) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonDialog(context, R.string.alert_message,
                    content, listener);
            // The two-button variants hide V0 and V1. The one-button variants leave these visible
            // and hide btnNo instead.
            dialog.findViewById(R.id.V0).setVisibility(View.GONE);
            dialog.findViewById(R.id.V1).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    public static CommonDialog getDefault(Context context, String content,
                                          DialogInterface.OnClickListener listener) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonDialog(context, R.string.alert_message,
                    content, listener);
            dialog.findViewById(R.id.V0).setVisibility(View.GONE);
            dialog.findViewById(R.id.V1).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    public static CommonDialog getDefault(Context context, String strLeft, String strRight, String content,
                                          DialogInterface.OnClickListener listener) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonDialog(context, strLeft, strRight, R.string.alert_message,
                    content, listener);
            dialog.findViewById(R.id.V0).setVisibility(View.GONE);
            dialog.findViewById(R.id.V1).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    /**
     * Unlike the other factories, the focus step below also runs when an already showing dialog is
     * returned, so it can move focus on that dialog.
     */
    public static CommonDialog getDefaultFocus(Context context, boolean bLeft, String content,
                                               DialogInterface.OnClickListener listener) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonDialog(context, R.string.alert_message,
                    content, listener);
            dialog.findViewById(R.id.V0).setVisibility(View.GONE);
            dialog.findViewById(R.id.V1).setVisibility(View.GONE);
            dialog.show();
        }
        if (bLeft) {
            // Making the button focusable in touch mode lets requestFocus succeed even while the
            // device is in touch mode. So bLeft=true focuses btnYes and false focuses btnNo.
            dialog.findViewById(R.id.btnYes).setFocusableInTouchMode(true);
            dialog.findViewById(R.id.btnYes).requestFocus();
        } else {
            dialog.findViewById(R.id.btnNo).setFocusableInTouchMode(true);
            dialog.findViewById(R.id.btnNo).requestFocus();
        }
        return dialog;
    }

    public static CommonDialog getDefault(Context context, String title, String content,
                                          DialogInterface.OnClickListener listener) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonDialog(context, title, content, listener);
            dialog.findViewById(R.id.V0).setVisibility(View.GONE);
            dialog.findViewById(R.id.V1).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    public static CommonDialog getDefaultOneButton(Context context,
                                                   int message, DialogInterface.OnClickListener listener) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonDialog(context, R.string.alert_message,
                    message, listener);
            // With btnNo hidden, a click can only deliver BUTTON_POSITIVE to the listener.
            dialog.findViewById(R.id.btnNo).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    public static CommonDialog getDefaultOneButton(Context context,
                                                   String title, String message,
                                                   DialogInterface.OnClickListener listener) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonDialog(context, title, message,
                    listener);
            dialog.findViewById(R.id.btnNo).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    public static CommonDialog getDefaultOneButtonDismiss(Context context,
                                                          int message) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonDialog(context, R.string.alert_message,
                    message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.findViewById(R.id.btnNo).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    public static CommonDialog getDefaultOneButtonDismiss(Context context,
                                                          String message) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonDialog(context, R.string.alert_message,
                    message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.findViewById(R.id.btnNo).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    public static CommonDialog getDefaultOneButtonDismiss(Context context,
                                                          String title, String message) {

        if (dialog == null || !dialog.isShowing()) {
            dialog = new CommonDialog(context, title, message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            dialog.findViewById(R.id.btnNo).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    public static CommonDialog getDefaultOneButtonDismissAndErrorVoice(Context context,
                                                                       int message) {

        if (dialog == null || !dialog.isShowing()) {
            // The fault sound plays only when a new dialog is built. If one is already showing,
            // the call returns it without sound.
            MySoundUtil.getMySound(context).playfault();
            dialog = new CommonDialog(context, R.string.alert_message,
                    message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.findViewById(R.id.btnNo).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    public static CommonDialog getDefaultOneButtonDismissAndErrorVoice(Context context,
                                                                       String title, String message) {

        if (dialog == null || !dialog.isShowing()) {
            MySoundUtil.getMySound(context).playfault();
            dialog = new CommonDialog(context, title, message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            dialog.findViewById(R.id.btnNo).setVisibility(View.GONE);
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void show() {
        // All three HiddenNavigation calls act on this dialog's own window. hideNavigationBar
        // comes after super.show so it applies to the window once it is displayed, and
        // clearFocusNotAle then reverses the call made before showing.
        HiddenNavigation.getInstance().focusNotAle(getWindow());
        super.show();
        HiddenNavigation.getInstance().hideNavigationBar(getWindow());
        HiddenNavigation.getInstance().clearFocusNotAle(getWindow());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Codes 145 and 146 press btnYes and btnNo through performClick, which runs onClick and so
        // reaches the listener and dismiss. A hidden button ignores its key, so 146 does nothing
        // in the one-button variants. The event is passed on to Dialog in every case.
        switch (keyCode) {
            case 145:
                if (btnYes.getVisibility() == View.VISIBLE)
                    btnYes.performClick();
                break;
            case 146:
                if (btnNo.getVisibility() == View.VISIBLE)
                    btnNo.performClick();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
