/*
 * Lets the user choose on or off for the site-off setting and stores it in shared preferences
 * under SiteOffSetting, as 1 for on and 0 for off. init shows the stored value when the screen
 * opens. The OK button saves the choice, shows a message and closes the screen.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_site_off_setting)
public class SiteOffSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btn_Ok)
    private Button btnOk;

    @ViewInject(R.id.rg)
    private RadioGroup rgroup;

    @ViewInject(R.id.rb_on)
    private RadioButton rbOn;

    @ViewInject(R.id.rb_off)
    private RadioButton rbOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_siteOff,Common.loginUser.getUserName()));
        init();
    }

    public void init(){
        // A missing value reads as the default 0, so off is preselected until on has been saved
        // once.
        if(Tool.readFromSharedPreferences("SiteOffSetting", 0) ==0){
            rbOff.setChecked(true);
        }else{
            rbOn.setChecked(true);
        }
    }

    @Override
    @OnClick({ R.id.btn_Ok})
    public void onClick(View v) {

        if(v == btnOk){
            checkOk();
        }
    }

    public void checkOk(){
        if(rbOn.isChecked()){
            Tool.writeToSharedPreferences("SiteOffSetting",1);
        }else if(rbOff.isChecked()){
            Tool.writeToSharedPreferences("SiteOffSetting",0);
        }
        AndroidCommonUtil.showMessage("保存成功",context);
        finish();
    }

    public static void launch(Context context){
        Intent intent = new Intent(context,SiteOffSettingActivity.class);
        context.startActivity(intent);
    }

}
