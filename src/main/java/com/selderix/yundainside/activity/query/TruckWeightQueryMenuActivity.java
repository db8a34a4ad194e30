/*
 * Menu with two truck weight record queries and a back button. btnLoad01 opens
 * ArriveExpQueryActivity with 29 and 0, btnUserbind opens UserbindQueryActivity with 889 and 29,
 * and the back button closes the screen.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_truck_weight_menu)
public class TruckWeightQueryMenuActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.btnLoad01)
    private Button btnLoad01;

    @ViewInject(R.id.btnUserbind)
    private Button btnUserbind;

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is formatted with the logged-in user's name.
        setTitle(getString(R.string.RecordQueryTitle801, Common.loginUser.getUserName()));
    }


    @Override
    @OnClick({R.id.btnLoad01, R.id.btnUserbind,
            R.id.btnBack})
    public void onClick(View v) {
        if (v == btnLoad01) {
            ArriveExpQueryActivity.launch(this, 29, 0);
        } else if (v == btnUserbind) {
            UserbindQueryActivity.launch(this, 889, 29);
        } else if (v == btnBack) {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key 1 clicks btnLoad01 only when that button is enabled and visible; otherwise it falls
        // through to the default handling, like any key not handled here. btnUserbind has no
        // shortcut key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                if (btnLoad01.isEnabled()
                        && btnLoad01.getVisibility() == View.VISIBLE) {
                    btnLoad01.performClick();
                    return true;
                }
                break;
            // The call key always triggers the back button and is consumed.
            case KeyEvent.KEYCODE_CALL:
                btnBack.performClick();
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the menu with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, TruckWeightQueryMenuActivity.class);
        context.startActivity(intent);
    }

}
