/*
 * Shows the transfer-out menu for the logged-in user and sends each button to its scan screen, by
 * touch or by a number key. onCreate sets the title and passes each scan button, with its own
 * numeric code, to the base class's hidenOrShowButton. onClick matches the clicked view by
 * identity against the injected fields. onKeyDown turns keys into performClick calls, so keys and
 * taps share one dispatch path.
 */
package com.selderix.yundainside.activity.menu;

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
import com.selderix.yundainside.activity.scan.TransferOutAviationReplaceScanActivity;
import com.selderix.yundainside.activity.scan.TransferOutBianfenScanActivity;
import com.selderix.yundainside.activity.scan.TransferOutScanActivity;
import com.selderix.yundainside.activity.scan.TransferOutScanValueActivity;
import com.selderix.yundainside.activity.scan.TransferOutScanWeightActivity;
import com.selderix.yundainside.activity.scan.TruckToAirScanActivity;
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_send_scan_menu)
public class CenterSendMenuActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btnLoad01)
    private Button btnLoad01;
    @ViewInject(R.id.btnLoad02)
    private Button btnLoad02;
    @ViewInject(R.id.btnLoad03)
    private Button btnLoad03;
    @ViewInject(R.id.btnLoad04)
    private Button btnLoad04;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.btnLoad06)
    private Button btnLoad06;


    @ViewInject(R.id.btnLoad07)
    private Button btnLoad07;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Common.loginUser must already be set, because its user name is formatted into the title
        // string.
        this.setTitle(getString(R.string.TransferScan, Common.loginUser.getUserName()));

        // Each scan button goes to hidenOrShowButton with its own code. btnBack is not passed, so
        // it stays as the layout defines it.
        hidenOrShowButton(4013, btnLoad01);
        hidenOrShowButton(4015, btnLoad04);

        hidenOrShowButton(4016,btnLoad02);
        hidenOrShowButton(4017,btnLoad03);

        hidenOrShowButton(4047,btnLoad06);
        hidenOrShowButton(4054,btnLoad07);

    }

    /**
     * Only the ids listed here reach this method. A button added to the layout must go in this
     * list and in the chain below, or its taps are ignored.
     */
    @OnClick({R.id.btnLoad01, R.id.btnLoad02, R.id.btnLoad03, R.id.btnLoad04, R.id.btnLoad06, R.id.btnLoad07,R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnLoad01) {
            TransferOutScanActivity.launch(this);

        } else if (v == btnLoad02) {
            TruckToAirScanActivity.launch(this);

        } else if (v == btnLoad03) {

            TransferOutScanWeightActivity.launch(this);
        } else if (v == btnLoad04) {
            TransferOutScanValueActivity.launch(this);
        } else if (v == btnBack) {
            finish();

        } else if (v == btnLoad06) {
            TransferOutAviationReplaceScanActivity.launch(this);
        } else if (v == btnLoad07) {
            TransferOutBianfenScanActivity.launch(context);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit keys follow the on-screen order, not the field numbers. There is no btnLoad05, so
        // key 5 clicks btnLoad06 (aviation replace scan) and key 6 clicks btnLoad07. Returning
        // true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_1) {
            btnLoad01.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            btnLoad02.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_3) {
            btnLoad03.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_4) {
            btnLoad04.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            btnLoad06.performClick();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_6) {
            btnLoad07.performClick();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_CALL) {
            btnBack.performClick();
            return true;
        }
        // Keys not matched above, including 7 to 9, get the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * No extras are set or read, so each launch shows the same menu.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, CenterSendMenuActivity.class));
    }
}
