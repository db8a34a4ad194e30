/*
 * Edits the site number and site name kept in shared preferences under Key_SiteNumber and
 * Key_SiteName, guarded by a fixed verification code. initViews fills the fields from the stored
 * values. The confirm button trims all three inputs and checks them in order. Only when all checks
 * pass does it delete all stored user profiles if the site number changed, then save both values
 * and close. The call key also closes the screen without saving.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.selderix.yundainside.bll.UsersProfileBLL;
import com.selderix.yundainside.util.Tool;

@ContentView(R.layout.activity_sitesetting)
public class SiteSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnYes)
    private Button btnYes;
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.etSiteName)
    private EditText etSiteName;
    @ViewInject(R.id.etVerify)
    private EditText etVerify;

    private final String VerifyCode = "111111"; //验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.siteSetting);
        initViews();
    }

    private void initViews(){
        // The default is null when nothing has been stored yet, which leaves the field empty.
        etSiteNum.setText(Tool.readFromSharedPreferences("Key_SiteNumber",null));
        etSiteName.setText(Tool.readFromSharedPreferences("Key_SiteName",null));
    }

    @Override
    @OnClick({R.id.btnBack,R.id.btnYes})
    public void onClick(View v) {
        if(v == btnBack){
            finish();
        }else if(v == btnYes){
            String siteNumber = etSiteNum.getText().toString().trim();
            String siteName = etSiteName.getText().toString().trim();
            String verfy = etVerify.getText().toString().trim();
            if(checkAll(siteNumber,siteName,verfy)){
                //如果设置网点编号和原来的编号对不上,删除所有员工id数据
                if(!siteNumber.equals(Tool.readFromSharedPreferences("Key_SiteNumber",null))){
                    UsersProfileBLL userProfileBLL = new UsersProfileBLL();
                    userProfileBLL.deleteAll();
                }
                Tool.writeToSharedPreferences("Key_SiteNumber",siteNumber);
                Tool.writeToSharedPreferences("Key_SiteName",siteName);
                finish();
            }
        }
    }


    private boolean checkAll(String siteNumber,String siteName,String verfyCode){

        // The && chain stops at the first failing check, so the user sees only one toast at a
        // time, in the order number, name, code.
        return onCheckSiteNumber(siteNumber)
                && onCheckSiteName(siteName)
                && onCheckVerify(verfyCode);
    }

    /**
     * 检测网点编号
     */
    private boolean onCheckSiteNumber(String siteNumber){
        if(TextUtils.isEmpty(siteNumber)){
            Toast.makeText(this, R.string.siteSetting_toast_SiteNumNotEmpty , Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private boolean onCheckSiteName(String siteName){
        if(TextUtils.isEmpty(siteName)){
            Toast.makeText(this, R.string.siteSetting_toast_SiteNameNotEmpty , Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    /**
     * 检测验证码
     */
    private boolean onCheckVerify(String verfyCode){
        // An empty code and a wrong code give different toasts; the code must equal VerifyCode
        // exactly after trimming, including case.
        if(TextUtils.isEmpty(verfyCode)){
            Toast.makeText(this, R.string.siteSetting_toast_VerifyNotEmpty , Toast.LENGTH_SHORT).show();
            return false;
        } else{
            if(!verfyCode.equals(VerifyCode)){
                Toast.makeText(this, R.string.siteSetting_toast_VerifyError , Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            // Only the key-down of the call key is consumed; its key-up and all other keys go to
            // the default handling.
            if(event.getKeyCode() == KeyEvent.KEYCODE_CALL){ //拨号键
                finish();

                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    public static void launch(Context context){
        Intent intent = new Intent(context,SiteSettingActivity.class);
        context.startActivity(intent);
    }
}
