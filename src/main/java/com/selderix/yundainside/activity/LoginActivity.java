/*
 * Login screen that takes a site number, staff number and password, remembers the last site and
 * staff number in shared preferences, and lets two check boxes show and switch the device's
 * mobile-data and Wi-Fi state. On login the credentials go into shared preferences and
 * Common.loginUser. If a network is connected, an event chain starts; if not, an offline check
 * runs against the locally stored user profile. The event chain runs through onEventRunEnd:
 * check-in leads to an upgrade check (Json or older server, chosen by upgradeState, which is
 * reread in onResume), that leads to the login request, and an "ok" login response with a
 * non-empty list opens the work type choice screen. A broadcast receiver registered in onCreate
 * and unregistered in onDestroy keeps the Wi-Fi box in step with connection changes. A Handler
 * resets the double-press back-key flag after a delay.
 */
package com.selderix.yundainside.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.setting.AdminLoginActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.LoginUserBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.LoginModle;
import com.selderix.yundainside.service.UserLoginInService;
import com.selderix.yundainside.service.UserLoginInServicePolling;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.CommonViewUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.DeviceModelUtils;
import com.selderix.yundainside.util.HiddenNavigation;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

/**
 * 登陆
 */

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, Handler.Callback {

    /**
     * Passed to DeviceHelper both to read the mobile-data state in initViews and to switch it in
     * onCheckedChanged, so it must be set before initViews runs.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Used only by onTouch to switch Wi-Fi on or off when the Wi-Fi box is released.
     */
    private WifiManager wifiManager;


    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;          //站点

    @ViewInject(R.id.etStaffNum)
    private EditText etStaffNum;         //员工号

    @ViewInject(R.id.etPassword)
    private EditText etPassword;         //密码

    @ViewInject(R.id.rbGPRS)
    private CheckBox rbGPRS;             //GPRS

    @ViewInject(R.id.rbWIFI)
    private CheckBox rbWIFI;             //WIFI

    @ViewInject(R.id.btnContacts)
    private Button btnContacts;           //通讯录

    @ViewInject(R.id.btnSetting)
    private Button btnSetting;            //设置

    @ViewInject(R.id.btnLogin)
    private Button btnLogin;              //登录

    @ViewInject(R.id.tvSite)
    private TextView tvSite;              //站点号显示

    @ViewInject(R.id.tvVersion)
    private TextView tvVersion;            //软件版本

    @ViewInject(R.id.tvSN)
    private TextView tvSN;                //SN号

    /**
     * Last accepted site number. The site text watcher compares new input against it so it does
     * not prompt again for the same site, and both site dialogs write it back into the field to
     * undo a change.
     */
    private String oldSiteNum = "";

    /**
     * Its isUpload() result decides whether a site change may go ahead or must be refused.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    /**
     * Created and registered in onInitReceiver and unregistered in onDestroy, so the two calls
     * stay paired over the activity's life.
     */
    private BroadcastReceiver receiver;  //Wifi状态改变广播接收器


    /**
     * Built with this activity as its Callback, so delayed messages come back to handleMessage;
     * message 1 resets isBack.
     */
    private Handler handler = new Handler(this);

    /**
     * True means the next back press only shows a warning. It is cleared after that first press
     * and set back to true by handleMessage after 1500 ms or by onPause.
     */
    private boolean isBack = true; //判断返回键是不是第一次点击

    /**
     * 升级状态值：0时走Json升级检查，否则走老服务器升级检查
     */
    private int upgradeState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finishIfRelaunchedFromLauncher only calls finish(), which does not end onCreate, so
        // init, the receiver and the volume setup still run on a copy that is closing.
        super.onCreate(savedInstanceState);
        finishIfRelaunchedFromLauncher();
        init();
        onInitReceiver();
        onInitSound();
    }

    /**
     * 功能：初始化音量
     * 描述：系统音量调到最大
     */
    private void onInitSound() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Raises the system stream to its maximum on every create; flag 0 changes the volume
        // without showing the volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
    }

    public void init() {
        /**初始化WiFi管理器**/
        wifiManager = (WifiManager) YunDaApplication.application.getSystemService(Context.WIFI_SERVICE);
        // Must be assigned before initViews, which reads the mobile-data state through it.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stores the current SIM information under Key_SIM each time the screen is created.
        Tool.writeToSharedPreferences("Key_SIM", DeviceHelper.getSIM(this));
        initViews();
        initEventListeners();
    }

    private void onInitReceiver() {


        // Only the Wi-Fi network-state action is handled. Only CONNECTED checks the box and
        // DISCONNECTED unchecks it; other states leave it as it is. Changing the box here does not
        // switch Wi-Fi, because onCheckedChanged acts only on the GPRS box.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context,
                                  Intent intent) {
                String action = intent.getAction();
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION
                        .equals(action)) {
                    NetworkInfo info = intent
                            .getParcelableExtra(
                                    WifiManager.EXTRA_NETWORK_INFO);
                    if (info.getState().equals(
                            NetworkInfo.State.CONNECTED)) {
                        rbWIFI.setChecked(true);
                    } else if (info.getState().equals(
                            NetworkInfo.State.DISCONNECTED)) {
                        rbWIFI.setChecked(false);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(receiver, intentFilter);


    }

    /**
     * 功能：非i6310设备启动后屏蔽一些功能
     * <p>
     * 1.屏蔽手机桌面
     * 2.屏蔽系统栏
     * 3.关闭触摸事件
     */
    public void initShield() {

        // Called from every onResume; on I6310 devices nothing is locked.
        if (DeviceModelUtils.isI6310()) {
            return;
        }

        //隐藏手机桌面
        Intent intent = new Intent();
        // Only lock_flag true is ever sent from this class; the screen never sends a matching
        // unlock.
        intent.setAction("android.intent.action.HOME_LOCK_FLAG");
        intent.putExtra("lock_flag", true);
        sendBroadcast(intent);
        //隐藏手机系统栏
        Intent dtdsIntent = new Intent();
        dtdsIntent.setAction("android.intent.action.STATUSBAR_LOCK_FLAG");
        dtdsIntent.putExtra("lock_flag", true);
        sendBroadcast(dtdsIntent);
        //关闭触摸事件
        DeviceHelper.setEnable(false);

    }

    /**
     * When this activity is not the root of its task but was started by a MAIN plus LAUNCHER
     * intent, it is a second copy placed over a running task, so it closes and leaves the existing
     * screens showing.
     */
    public void finishIfRelaunchedFromLauncher() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
    }

    private void initViews() {

        //设置SN号
        String sn = DeviceHelper.getDeviceId();
        // With no device ID the SN label is hidden rather than shown with an empty value, and
        // pre_pad_number is written only when an ID exists.
        if (TextUtils.isEmpty(sn)) {
            tvSN.setVisibility(View.INVISIBLE);
        } else {
            /**保存SN号*/
            Tool.writeToSharedPreferences("pre_pad_number", sn);
            tvSN.setText(getString(R.string.login_sn, sn));
        }

        //获取上次登陆站点员工号并设置
        oldSiteNum = Tool.readFromSharedPreferences("Key_SiteNumber", "");
        etStaffNum.setText(Tool.readFromSharedPreferences("Key_LoginStaffNum", ""));
        // The saved site is set before the watcher is added on the next line, so restoring it does
        // not trigger the change-site dialog.
        etSiteNum.setText(oldSiteNum);
        etSiteNum.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                final String text = s.toString().trim();
                // Only a trimmed length of 6 or 8 that differs from oldSiteNum goes on. For
                // example, "12345" does nothing, and "123456" with an old value of "654321"
                // prompts. The equality check also stops the dialogs' own setText(oldSiteNum) from
                // prompting again.
                if ((text.length() != 6 && text.length() != 8) || text.equals(oldSiteNum)) {
                    return;
                }
                // While scanned data is not yet uploaded, the change is refused: the one-button
                // dialog only puts the old site back.
                if (!scanDataBLL.isUpload()) {
                    CommonDialog.getDefaultOneButton(context, R.string.Tips_ScanData_IsNotUpload, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            etSiteNum.setText(oldSiteNum);
                        }
                    });
                } else {
                    CommonDialog.getDefault(context, R.string.Tips_Change_Site, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Positive accepts the site and marks Common.isChangedSite. Negative
                            // clears that flag and restores the old value. Any other button leaves
                            // both untouched.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Common.isChangedSite = true;
                                // Updated before onSiteDisplay so that later edits are compared
                                // against the newly accepted site.
                                oldSiteNum = text;
                                //更新站点
                                onSiteDisplay(text);
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                Common.isChangedSite = false;
                                etSiteNum.setText(oldSiteNum);
                            }
                        }
                    });
                }
            }
        });

        //获取软件版本号并显示
        String version = AppHelper.getVersion();
        // The version label is hidden when no version string is available.
        if (TextUtils.isEmpty(version)) {
            tvVersion.setVisibility(View.INVISIBLE);
        } else {
            tvVersion.setText(getString(R.string.login_version, version));
        }

        //点击外部隐藏键盘
        addViewForClickOutsideHideSoftInput(etSiteNum);
        addViewForClickOutsideHideSoftInput(etStaffNum);
        addViewForClickOutsideHideSoftInput(etPassword);

        //给按钮设置监听
        btnContacts.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        //查看网络状态
        if (DeviceHelper.isGPRSOpened(connectivityManager)) {
            // The initial state is set before the listeners are attached further down, so this
            // does not call setGPRSEnable.
            rbGPRS.setChecked(true);
        } else {
            rbGPRS.setChecked(false);
        }

        if (DeviceHelper.isWifiConnected()) {
            rbWIFI.setChecked(true);
        } else {
            rbWIFI.setChecked(false);
        }

        //选中改变监听
        rbGPRS.setOnCheckedChangeListener(this);
        // The Wi-Fi box also gets the checked listener, but onCheckedChanged ignores it; its state
        // comes from the receiver.
        rbWIFI.setOnCheckedChangeListener(this);

        // onTouch consumes every touch on the Wi-Fi box, so a tap switches Wi-Fi itself instead of
        // toggling the box.
        rbWIFI.setOnTouchListener(this);

        //密码处理键盘事件
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action from the password field, whatever its actionId, starts login.
                // Returning false leaves the default handling in place.
                btnLogin.performClick();
                return false;
            }
        });


    }

    /**
     * 功能：设置焦点
     * 描述：清空密码，并根据已填内容将焦点设置到第一个未填的输入框
     */
    private void adjustFocus() {

        // The password is cleared on every resume, including the return from the next screen.
        etPassword.setText("");
        String loginSite = etSiteNum.getText().toString().trim();
        String loginStaff = etStaffNum.getText().toString().trim();
        // Focus goes to the first empty field in order site, staff, password. For example, if the
        // site is filled and staff is empty, staff gets focus.
        if (!TextUtils.isEmpty(loginSite) && !TextUtils.isEmpty(loginStaff)) {
            etPassword.requestFocus();
        } else if (!TextUtils.isEmpty(loginSite)) {
            etStaffNum.requestFocus();
        } else {
            etSiteNum.requestFocus();
        }

    }

    /**
     * 功能：展示站点信息
     * 描述：展示站点信息
     */
    private void onSiteDisplay(String siteID) {
        if (TextUtils.isEmpty(siteID)) {
            // An empty site field shows the "not set" text only when no site has ever been saved;
            // otherwise the label is blanked.
            if (TextUtils.isEmpty(Tool.readFromSharedPreferences("Key_SiteNumber", null))) {
                tvSite.setText(R.string.login_site_not_setting);
            } else {
                tvSite.setText("");
            }

        } else {
            CompListBLL companyBLL = new CompListBLL();
            // The site is looked up in the local company list. An unknown ID is shown as typed,
            // and a known one is shown as "ID|name".
            CompyDBModel model = companyBLL.findCompanyById(siteID);
            if (model == null) {
                tvSite.setText(siteID);
            } else {
                tvSite.setText(model.getSiteID() + "|" + model.getSiteName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared Common timer and GPS counters each time this screen comes to the
        // front.
        Common.timerCounter = 0;
        Common.TimeGps = 0;
        onSiteDisplay(etSiteNum.getText().toString().trim());
        adjustFocus();
        initShield();
        // Reread on every resume so that a changed setting takes effect on return; the default 0
        // selects the Json upgrade path.
        upgradeState = Tool.readFromSharedPreferences("InitalSettingUpgradle", 0);
        HiddenNavigation.getInstance().hideNavigationBar(getWindow());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending reset and sets isBack back to true, so the back-press sequence starts
        // fresh after the screen returns.
        handler.removeMessages(1);
        isBack = true;
    }

    private void initEventListeners() {
        // onEventRunEnd receives the completion of each registered code and uses them to chain
        // check-in, upgrade checks and login.
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckVerison, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_LOGIN, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_NewCheckVerison, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_upgradleState, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_UserCheckIN, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_UpgradeNew, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_UpgradeStateNew, this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnContacts) {
            ContactsActivity.launch(this);
        } else if (v == btnSetting) {
            AdminLoginActivity.launch(this);
        } else if (v == btnLogin) {
            login();
        }

    }

    /**
     * 功能：点击登陆按钮
     */
    private void login() {
        ListenerTool.focusNoVoice1(tvVersion);
        String loginSite = etSiteNum.getText().toString().trim();
        String loginStaff = etStaffNum.getText().toString().trim();
        String loginPassword = etPassword.getText().toString().trim();
        // Stops at the first empty field, after a toast and moving focus there.
        if (!checkAll(loginSite, loginStaff, loginPassword)) {
            return;
        }
        // Credentials are saved to preferences and to Common.loginUser before the branch, so both
        // the online chain and the offline path see the same user.
        Tool.writeToSharedPreferences("Key_SiteNumber", loginSite);
        Tool.writeToSharedPreferences("Key_LoginStaffNum", loginStaff);
        Tool.writeToSharedPreferences("Key_LoginPassword", loginPassword);
        Common.loginUser.setSiteID(loginSite);
        Common.loginUser.setUserID(loginStaff);
        Common.loginUser.setPassword(loginPassword);
        if (DeviceHelper.isNetworkConnected()) {
            // The class name is passed as parameter 0, and onEventRunEnd ignores check-in results
            // that do not carry it.
            pushEventWithProgess(YunDaEventCode.Http_UserCheckIN, R.string.loading, getClass().getName());
        } else {
            loginOffline(loginSite, loginStaff, loginPassword);
        }
    }

    /**
     * 功能：检查数据
     */
    private boolean checkAll(String siteNumber, String staffNumber, String password) {
        // Fields are checked in screen order: site, staff, password. Only the first failure is
        // reported.
        if (!CommonViewUtil.hasText(etSiteNum)) {
            AndroidCommonUtil.showMessage(R.string.login_toast_SiteNotEmpty, context);
            etSiteNum.requestFocus();
            return false;
        }

        if (!CommonViewUtil.hasText(etStaffNum)) {
            AndroidCommonUtil.showMessage(R.string.login_toast_StaffNotEmpty, context);
            etStaffNum.requestFocus();
            return false;
        }


        if (!CommonViewUtil.hasText(etPassword)) {
            AndroidCommonUtil.showMessage(R.string.login_toast_PasswordNotEmpty, context);
            etPassword.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * 功能：离线登陆
     * 描述：GPRS开启且WIFI未连接，用户存在，密码正确，上次登陆时间距当前时间不超过24小时，
     * 则弹窗提示是否离线登陆，否则不能登陆
     */
    private void loginOffline(String loginSite, String loginStaff, final String loginPassword) {

        // Offline login is offered only when the GPRS box is checked and the Wi-Fi box is not; any
        // other combination shows the Wi-Fi toast.
        if (!rbGPRS.isChecked() || rbWIFI.isChecked()) {
            Toast.makeText(this, R.string.login_toast_WIFINotConnected, Toast.LENGTH_SHORT).show();
            return;
        }

        LoginUserBll loginUserBll = new LoginUserBll();
        // The profile is looked up by staff number alone; the site number plays no part in the
        // offline check.
        final UserProfileDbModel userProfile = loginUserBll.selectByUserId(loginStaff);
        if (userProfile != null) {
            Long lastLoginTime = userProfile.getLastLoginTime();
            // A profile without a stored last login time produces no message and no login.
            if (lastLoginTime != null) {
                // 86,400,000 ms. For example, a last login 25 hours ago gives 90,000,000 ms, which
                // is greater, so it is refused. Exactly 24 hours is still allowed, because the
                // test is strictly greater than.
                long daySecond = 3600 * 24 * 1000;
                long chaToDaySecond = System.currentTimeMillis() - lastLoginTime;
                if (chaToDaySecond > daySecond) {
                    //登陆时间大于当前时间24小时则不能离线登陆
                    Toast.makeText(this, R.string.Login_toast_OfflineTips, Toast.LENGTH_SHORT).show();
                } else {
                    //检查密码是否正确
                    if (loginPassword.equals(userProfile.getPassword())) {
                        // Only the positive button logs in. It copies the stored user name into
                        // Common.loginUser before opening the work type choice screen.
                        showCommonDialog("网络未连接，是否离线登录？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Common.loginUser.setUserName(userProfile.getUserName());
                                    WorkTypeChoiceActivity.launch(LoginActivity.this);
                                }
                            }
                        });


                    } else {
                        Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.Login_toast_PersonNotExist, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uses the "updateState" key (default 4) and "verName". When both are usable, the text of
     * verName from index 5 on is compared with the local version. Http_upgradleState is pushed
     * with 3 if they match and 2 if not. A verName shorter than 5 characters throws, and the catch
     * turns it into "". For example, "xxxxx2.0" compared with a local "2.0" sends 3. Otherwise the
     * version check is pushed directly.
     */
    private void UpgradleCheckNew() {
        int updateState = Tool.readFromSharedPreferences("updateState", 4);
        String sevVersion = "";
        String verName = Tool.readFromSharedPreferences("verName", "");
        String localVersion = AppHelper.getVersion();
        if (!TextUtils.isEmpty(verName) && updateState != 4) {
            try {
                sevVersion = verName.substring(5);
            } catch (Exception e) {
                sevVersion = "";
            }
            String str = "服务器版本：" + sevVersion + " " + "本地版本：" + localVersion
                    + " " + "升级状态：" + updateState;
            MyLog.log("版本对比：", str);
            if (localVersion.equals(sevVersion)) {
                pushEventWithProgess(YunDaEventCode.Http_upgradleState, R.string.upgradleState,
                        3);
            } else {
                pushEventWithProgess(YunDaEventCode.Http_upgradleState, R.string.upgradleState,
                        2);
            }
        } else {
            pushEventWithProgess(YunDaEventCode.Http_NewCheckVerison, R.string.update_check_message, getClass().getName());
        }
    }

    /**
     * Same steps as UpgradleCheckNew, but it reads the "updateStateNew" key and pushes the Json
     * event codes. It shares the same "verName" key.
     */
    private void UpgradleCheckJsonNew() {
        int updateState = Tool.readFromSharedPreferences("updateStateNew", 4);
        String sevVersion = "";
        String verName = Tool.readFromSharedPreferences("verName", "");
        String localVersion = AppHelper.getVersion();
        if (!TextUtils.isEmpty(verName) && updateState != 4) {
            try {
                sevVersion = verName.substring(5);
            } catch (Exception e) {
                sevVersion = "";
            }
            String str = "服务器版本：" + sevVersion + " " + "本地版本：" + localVersion
                    + " " + "升级状态：" + updateState;
            MyLog.log("Json版本对比：", str);
            if (localVersion.equals(sevVersion)) {
                pushEventWithProgess(YunDaEventCode.Http_UpgradeStateNew, R.string.upgradleState,
                        3);
            } else {
                pushEventWithProgess(YunDaEventCode.Http_UpgradeStateNew, R.string.upgradleState,
                        2);
            }
        } else {
            pushEventWithProgess(YunDaEventCode.Http_UpgradeNew, R.string.update_check_message, getClass().getName());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v == rbWIFI) {
            // On release, a checked box turns Wi-Fi off. An unchecked box turns Wi-Fi on and opens
            // the system Wi-Fi settings so a network can be picked.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (rbWIFI.isChecked()) {
                    wifiManager.setWifiEnabled(false);
                } else {
                    wifiManager.setWifiEnabled(true);
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
            // Returning true for every touch on the Wi-Fi box keeps its own click from toggling
            // it; the box changes only through the receiver.
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Taps on the GPRS box switch mobile data to match the box's new state.
        if (rbGPRS == buttonView) {
            if (isChecked) {
                DeviceHelper.setGPRSEnable(connectivityManager, true);
            } else {
                DeviceHelper.setGPRSEnable(connectivityManager, false);
            }

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The call key opens the admin login from any field, and the event is consumed.
            if (event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
                AdminLoginActivity.launch(this);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Enter on the site or staff field only plays the success sound and is consumed,
                // so focus does not move. On the password field it clicks Login. Anywhere else it
                // goes to the default dispatch.
                if (etSiteNum.isFocused()) {
                    successSound();
                    return true;
                } else if (etStaffNum.isFocused()) {
                    successSound();
                    return true;
                } else if (etPassword.isFocused()) {
                    btnLogin.performClick();
                    return true;
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back is acted on at key-up. On other devices it is consumed with no effect. On
                // I6310 the first press warns and schedules the reset after 1500 ms, and a second
                // press within that time sends the task to the background.
                if (DeviceModelUtils.isI6310()) {
                    if (isBack) {
                        AndroidCommonUtil.showMessage("再次点击,程序将退出到后台运行", this);
                        isBack = false;
                        handler.sendEmptyMessageDelayed(1, 1500);
                        return false;
                    }
                    moveTaskToBack(true);
                }
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        // Unsuccessful events are ignored by every branch below.
        if (!event.isSuccess()) {
            return;
        }
        if (event.getEventCode() == YunDaEventCode.Http_UserCheckIN) {
            dismissCommonProgressDialog();
            String resulte = (String) event.getParamAtIndex(0);
            if (resulte == null || !resulte.equals(getClass().getName())) {
                return;
            }
            // Clears the shared update model before a new upgrade check starts; the path is picked
            // by upgradeState from the last onResume.
            Common.gunupdateModel = null;
            if (upgradeState == 0) {
                /**检查Json升级*/
                UpgradleCheckJsonNew();
            } else {
                /**检查老服务器升级**/
                UpgradleCheckNew();
            }
        }
        else if (event.getEventCode() == YunDaEventCode.Http_NewCheckVerison) {
            // After the older-server version check, the login request is sent as the XML built by
            // a new LoginModle.
            String resulte = (String) event.getParamAtIndex(0);
            if (resulte == null || !resulte.equals(getClass().getName())) {
                return;
            }
            LoginModle loginModel = new LoginModle();
            pushEventWithProgess(YunDaEventCode.Http_LOGIN, R.string.login_message, loginModel
                    .toxml());
        }
        else if (event.getEventCode() == YunDaEventCode.Http_UpgradeNew) {
            String resulte = (String) event.getParamAtIndex(0);
            if (resulte == null || !resulte.equals(getClass().getName())) {
                return;
            }
            LoginModle loginModel = new LoginModle();
            pushEventWithProgess(YunDaEventCode.Http_LOGIN, R.string.login_message, loginModel
                    .toxml());
        }
        else if (event.getEventCode() == YunDaEventCode.Http_upgradleState) {
            // When the old-path state report ends, the version check follows, tagged with this
            // class name so its branch above accepts it.
            pushEventWithProgess(YunDaEventCode.Http_NewCheckVerison, R.string.update_check_message, getClass().getName());
        }
        else if (event.getEventCode() == YunDaEventCode.Http_UpgradeStateNew) {
            // Json counterpart: when the state report ends, the Json upgrade check follows and
            // then leads to login.
            pushEventWithProgess(YunDaEventCode.Http_UpgradeNew, R.string.update_check_message, getClass().getName());
        }
        else if (event.getEventCode() == YunDaEventCode.Http_LOGIN) {
            dismissCommonProgressDialog();
            BaseResponseModel responseModel = (BaseResponseModel) event
                    .getReturnParamAtIndex(0);
            // The next screen opens only for status "ok" and a non-empty vWclist; any other
            // response leaves the user on this screen.
            if (responseModel != null && "ok".equals(responseModel.getSt()) && responseModel.getvWclist().size() > 0) {
                WorkTypeChoiceActivity.launch(LoginActivity.this);
            }
        }
        else if (event.getEventCode() == YunDaEventCode.Http_UserCheckOut) {
            // Check-out is pushed from onRestart. A successful result tagged with this class name
            // exits the whole application.
            String resulte = (String) event.getParamAtIndex(0);
            if (resulte == null || !resulte.equals(getClass().getName())) {
                return;
            }
            /**返回成功，退出登陆*/
            YunDaApplication.application.exit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each time the activity comes back from stopped, the login polling service is stopped and
        // a check-out is pushed. Its result is handled in onEventRunEnd.
        UserLoginInServicePolling.stopService(this, UserLoginInService.class);
        pushEvent(YunDaEventCode.Http_UserCheckOut, getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onInitReceiver.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is the delayed reset sent on the first back press; returning false marks it as
        // not fully handled.
        if (msg.what == 1) {
            isBack = true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an options menu with no items.
        return true;
    }


}
