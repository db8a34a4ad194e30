/*
 * Shows a lock-screen layout with a toast and swallows Home and Back in onKeyDown; key code 514
 * shows an unlock toast and finishes the activity.
 */
package com.selderix.yundainside.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selderix.yundainside.R;
import com.wp.tool.AndroidCommonUtil;

public class TransparentActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        AndroidCommonUtil.showMessage("屏幕已锁定", TransparentActivity.this);

    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                return true;
            // After finishing, the key still falls through to super.onKeyDown.
            case 514:
                AndroidCommonUtil.showMessage("屏幕已解锁", TransparentActivity.this);
                finish();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


}
