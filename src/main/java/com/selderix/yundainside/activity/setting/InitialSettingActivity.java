/*
 * Settings screen that shows five stored two-way choices and a power number from shared
 * preferences, and writes them back when OK is pressed. It also connects to an RFID reader through
 * Dt50RfidUtils: the reader reports its power as a String through the handler into etRfidPower,
 * and the save button sends a new power to it. The reader is set up in init from onCreate and
 * released in onDestroy, so those calls must pair up.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Dt50RfidUtils;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_initial_setting)
public class InitialSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btn_Ok)
    private Button btnOk;
    @ViewInject(R.id.rg)
    private RadioGroup rgroup;
    @ViewInject(R.id.rb_old)
    private RadioButton rbOld;
    @ViewInject(R.id.rb_new)
    private RadioButton rbNew;
    @ViewInject(R.id.rb_soundOffline)
    private RadioButton rbSoundOffline;
    @ViewInject(R.id.rb_soundOnline)
    private RadioButton rbSoundOnline;
    @ViewInject(R.id.rb_functioOld)
    private RadioButton rbFunctioOld;
    @ViewInject(R.id.rb_functioNew)
    private RadioButton rbFunctioNew;
    @ViewInject(R.id.rb_pkgOld)
    private RadioButton rbPkgOld;
    @ViewInject(R.id.rb_pkgNew)
    private RadioButton rbPkgNew;
    @ViewInject(R.id.rb_jzOpen)
    private RadioButton rbJzOpen;
    @ViewInject(R.id.rb_jzClose)
    private RadioButton rbJzClose;
    @ViewInject(R.id.et_xianShipower)
    EditText etXianShipower;

    @ViewInject(R.id.et_rfidpower)
    EditText etRfidPower;
    @ViewInject(R.id.btn_saverfid)
    Button btnSaverfid;

    private Dt50RfidUtils rfidUtils;

    /**
     * Receives a String in msg.obj and shows it in the RFID power field; it is bound to the main
     * thread that builds the activity, so it may touch views. A null obj shows the text null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String obj = (String) msg.obj;
            etRfidPower.setText("" + obj);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_inital, Common.loginUser.getUserName()));
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // GPIO is switched off before unregistering; rfidUtils is only assigned in init, so this
        // relies on onCreate having run.
        rfidUtils.set53CGPIOEnabled1(false);
        rfidUtils.unregister();
    }

    private void init() {
        rfidUtils = Dt50RfidUtils.getInstance(null, handler);
        rfidUtils.connectAndPower(this);

        // Defaults to 30 when nothing has been stored yet.
        int value = Tool.readFromSharedPreferences("Key_XianshiPower", 30);
        int upgradeFlag = Tool.readFromSharedPreferences("InitalSettingUpgradle", 0);
        int soundType = AppHelper.getSoundType();
        int functionType = AppHelper.getFunctionType();
        int pkgMessageCheckType = AppHelper.getPkgautoMessageType();
        int jzUploadStatusType = AppHelper.getjzUploadStatus();
        // For each choice a stored 0 checks one button and any other value the other; checkOk
        // writes the same 0 and 1 back, so the screen round-trips. For the upgrade flag 0 means
        // new and 1 old.
        if (upgradeFlag == 0) {
            rbNew.setChecked(true);
        } else {
            rbOld.setChecked(true);
        }
        if (soundType == 0) {
            rbSoundOffline.setChecked(true);
        } else {
            rbSoundOnline.setChecked(true);
        }
        if (functionType == 0) {
            rbFunctioOld.setChecked(true);
        } else {
            rbFunctioNew.setChecked(true);
        }

        if (pkgMessageCheckType == 0) {
            rbPkgOld.setChecked(true);
        } else {
            rbPkgNew.setChecked(true);
        }
        // Here 0 means uploads open and 1 closed.
        if (jzUploadStatusType == 0) {
            rbJzOpen.setChecked(true);
        } else {
            rbJzClose.setChecked(true);
        }
        etXianShipower.setText("" + value);
    }

    @Override
    @OnClick({R.id.btn_Ok, R.id.btn_saverfid})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_Ok) {
            checkOk();
        } else if (id == R.id.btn_saverfid) {

            try {
                // Byte.parseByte accepts -128 to 127: 30 sets power 30, while 200 or letters throw
                // and the reader keeps its power.
                String value = etRfidPower.getText().toString().trim();

                rfidUtils.setPower(Byte.parseByte(value));
            } catch (Exception e) {
                // invalid power value is ignored
            }
        }
    }

    /**
     * Each choice is written only if one of its two buttons is checked. These writes happen before
     * the power field is parsed, so they stay saved even when an invalid power makes the method
     * return early and the screen stays open.
     */
    public void checkOk() {

        if (rbOld.isChecked()) {
            Tool.writeToSharedPreferences("InitalSettingUpgradle", 1);
        } else if (rbNew.isChecked()) {
            Tool.writeToSharedPreferences("InitalSettingUpgradle", 0);
        }
        if (rbSoundOffline.isChecked()) {
            Tool.writeToSharedPreferences("Key_SoundType", 0);
        } else if (rbSoundOnline.isChecked()) {
            Tool.writeToSharedPreferences("Key_SoundType", 1);
        }
        if (rbFunctioOld.isChecked()) {
            Tool.writeToSharedPreferences("Key_Function", 0);
            // The function choice stores two keys, its number and an operation name, written
            // together so they stay matched.
            Tool.writeToSharedPreferences("Key_functionOp", "getzztmqy");
        } else if (rbFunctioNew.isChecked()) {
            Tool.writeToSharedPreferences("Key_Function", 1);
            Tool.writeToSharedPreferences("Key_functionOp", "getDevFunction");
        }
        if (rbPkgNew.isChecked()) {
            Tool.writeToSharedPreferences("Key_pkgAutoMessageCheck", 1);
        } else if (rbPkgOld.isChecked()) {
            Tool.writeToSharedPreferences("Key_pkgAutoMessageCheck", 0);
        }
        if (rbJzOpen.isChecked()) {
            Tool.writeToSharedPreferences("Key_JuzhengUploadStatus", 0);
        } else if (rbJzClose.isChecked()) {
            Tool.writeToSharedPreferences("Key_JuzhengUploadStatus", 1);
        }

        try {
            // Any int is stored as typed, e.g. 25 or -5; no range is applied here.
            String value = etXianShipower.getText().toString().trim();
            // A non-numeric power keeps the stored value, and the screen stays open with a message.
            Tool.writeToSharedPreferences("Key_XianshiPower", Integer.parseInt(value));
        } catch (Exception e) {
            // invalid power value is not saved
            AndroidCommonUtil.showMessage("功率值无效", context);
            return;
        }


        // Reached only after the power was saved; the screen then closes.
        AndroidCommonUtil.showMessage("保存成功", context);
        finish();

    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, InitialSettingActivity.class);
        context.startActivity(intent);
    }


}
