/*
 * Edits the two auto-upload settings, a record-count threshold and a period, and stores them as
 * strings in shared preferences. Both fields start from `AppHelper`'s current values and have
 * input filters applied. When Yes is pressed, both values are checked in order, and nothing is
 * saved unless both pass. The screen closes after a save, on Back, or on the CALL key.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.InputFilterMinMax;

/**
 * 自动上传设置(包括满多少条数据自动上传，多长时间自动上传)
 */
@ContentView(R.layout.activity_autouploadsetting)
public class AutoUploadSettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.etThreshold)
    private EditText etThreshold;
    @ViewInject(R.id.etPeriod)
    private EditText etPeriod;
    @ViewInject(R.id.btnYes)
    private Button btnYes;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.AutoUpload);
        initViews();
    }

    private void initViews() {
        // The threshold field gets an `InputFilterMinMax` built with 1 and 200, and the period
        // field accepts at most two characters. That is why the period can never exceed 99 before
        // `onCheckPeriod` runs.
        etThreshold.setFilters(new InputFilter[]{new InputFilterMinMax(1.0F, 200.0F)});
        etPeriod.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});

        etThreshold.setText(AppHelper.getThreshold());
        etPeriod.setText(AppHelper.getPeriod());
    }

    @OnClick({R.id.btnBack, R.id.btnYes})
    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            this.finish();
        } else if (v == btnYes) {
            // Both values are trimmed, so a field holding only spaces counts as empty.
            String countThreashold = etThreshold.getText().toString().trim();
            String period = etPeriod.getText().toString().trim();
            if (checkAll(countThreashold, period)) {
                // Nothing is written if either check fails, so the stored pair is never half
                // updated.
                Tool.writeToSharedPreferences("Key_CountThreshold", countThreashold);
                Tool.writeToSharedPreferences("Key_Period", period);
                this.finish();
            }
        }
    }

    /**
     * `&&` stops at the first failure, so only one error toast shows per press: the threshold's if
     * it is invalid, otherwise the period's.
     */
    private boolean checkAll(String countThreshold, String period) {
        return onCheckCountThreshold(countThreshold)
                && onCheckPeriod(period);
    }

    /**
     * Returns false and shows a toast when the field is empty, non-numeric or below 1. No upper
     * bound is checked here.
     */
    private boolean onCheckCountThreshold(String countThreshold) {
        if (TextUtils.isEmpty(countThreshold)) {
            Toast.makeText(this, R.string.AutoUpload_toast_ThresholdNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Rejects values below 1, for example "0", and text that is not a number.
        try {
            if (Integer.valueOf(countThreshold) < 1) {
                Toast.makeText(this, R.string.AutoUpload_toast_ThresholdAtLest1, Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.AutoUpload_toast_ThresholdAtLest1, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Returns false and shows a toast when the field is empty, non-numeric or outside the range.
     * `Integer.valueOf` also accepts a leading sign, so "-5" reaches the range check and fails it.
     */
    private boolean onCheckPeriod(String period) {
        if (TextUtils.isEmpty(period)) {
            Toast.makeText(this, R.string.AutoUpload_toast_PeriodNotEmpty, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Inclusive range: "1" and "60" are rejected, while "2" and "59" are accepted. Text that
        // is not a number is rejected too.
        try {
            if (Integer.valueOf(period) < 2
                    || Integer.valueOf(period) > 59) {
                Toast.makeText(this, R.string.AutoUpload_toast_PeriodNotRange, Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.AutoUpload_toast_PeriodNotRange, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // CALL closes the screen without saving. Any other key, and all key-up events, go
                // to the default dispatch.
                case KeyEvent.KEYCODE_CALL:
                    finish();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AutoUploadSettingActivity.class));
    }
}
