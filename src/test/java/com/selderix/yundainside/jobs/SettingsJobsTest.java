package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.device.DeviceManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.LoginActivity;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.setting.AdminActivity;
import com.selderix.yundainside.activity.setting.AdminLoginActivity;
import com.selderix.yundainside.activity.setting.AutoUploadSettingActivity;
import com.selderix.yundainside.activity.setting.MatterServiceSettingActivity;
import com.selderix.yundainside.activity.setting.ReturnPartsCheckSettingActivity;
import com.selderix.yundainside.activity.setting.SIMSettingActivity;
import com.selderix.yundainside.activity.setting.ServerSettingActivity;
import com.selderix.yundainside.activity.setting.SiteSettingActivity;
import com.selderix.yundainside.activity.setting.SyncTimeActivity;
import com.selderix.yundainside.activity.setting.SystemSettingActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.Tool;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings part 1: admin access and its settings, sync time, system shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static final String ADMIN = "123695", ADVANCED_ADMIN = "719930";

    @After
    public void tearDown() {
        App.tearDown();
    }

    /** An empty and a wrong password are refused; the normal password opens admin without site setting, the advanced one (CALL key) with it. */
    @Test
    public void adminAccess() {
        App.pointAtServer();
        LoginActivity login = App.start(LoginActivity.class, App.launcherIntent());
        App.click(login, R.id.btnSetting);
        AdminLoginActivity adminLogin = App.next(login, AdminLoginActivity.class);
        App.click(adminLogin, R.id.btnLogin);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        App.type(adminLogin, R.id.etPassword, ADVANCED_ADMIN + "1");
        App.click(adminLogin, R.id.btnLogin);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", App.text(adminLogin, R.id.etPassword));
        App.type(adminLogin, R.id.etPassword, ADMIN);
        App.click(adminLogin, R.id.btnLogin);
        assertTrue(adminLogin.isFinishing());
        AdminActivity admin = App.next(adminLogin, AdminActivity.class);
        assertFalse(admin.findViewById(R.id.btnSiteSetting).isEnabled());
        assertEquals("系统管理员", Common.loginUser.getUserName());
        // key 2 (site setting) does nothing for the normal admin
        admin.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        assertNull(shadowOf(admin).getNextStartedActivity());

        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        adminLogin = App.next(login, AdminLoginActivity.class);
        App.type(adminLogin, R.id.etPassword, ADVANCED_ADMIN);
        adminLogin.findViewById(R.id.etPassword).requestFocus();
        enter(adminLogin);
        admin = App.next(adminLogin, AdminActivity.class);
        assertTrue(admin.findViewById(R.id.btnSiteSetting).isEnabled());

        // the passwords can be changed in the settings: the built-in one is then refused
        Tool.writeToSharedPreferences("Key_AdminPassword", "864209");
        App.click(login, R.id.btnSetting);
        adminLogin = App.next(login, AdminLoginActivity.class);
        ShadowToast.reset();
        App.type(adminLogin, R.id.etPassword, ADMIN);
        App.click(adminLogin, R.id.btnLogin);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        App.type(adminLogin, R.id.etPassword, "864209");
        App.click(adminLogin, R.id.btnLogin);
        App.next(adminLogin, AdminActivity.class);
    }

    /** An empty port stops the save (nothing written); filled in, all addresses are saved and the app's requests use them. */
    @Test
    public void serverAddresses() {
        AdminActivity admin = admin(ADMIN);
        App.click(admin, R.id.btnServerSetting);
        ServerSettingActivity settings = App.next(admin, ServerSettingActivity.class);
        String host = App.server().host(), port = String.valueOf(App.server().port());
        assertEquals(host, App.text(settings, R.id.etProduceIp));
        App.type(settings, R.id.etQueryIp, "localhost");
        App.type(settings, R.id.et_matrixSystem, App.server().url() + "/matrix");
        App.type(settings, R.id.etProducePort, "");
        App.click(settings, R.id.btnSave);
        assertEquals("生产服务器端口不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        assertEquals(host, AppHelper.getQueryServerIP());

        App.type(settings, R.id.etProducePort, port);
        App.click(settings, R.id.btnSave);
        assertTrue(settings.isFinishing());
        assertEquals(port, AppHelper.getProduceServerPort());
        assertEquals("localhost", AppHelper.getQueryServerIP());
        assertEquals(App.server().url() + "/matrix", AppHelper.getMatrixSystem());
    }

    /** Site setting: advanced admin only; a wrong check code is refused; a new site number and name are saved. */
    @Test
    public void siteSetting() {
        AdminActivity admin = admin(ADVANCED_ADMIN);
        App.click(admin, R.id.btnSiteSetting);
        SiteSettingActivity site = App.next(admin, SiteSettingActivity.class);
        App.type(site, R.id.etSiteNum, "200200");
        App.type(site, R.id.etSiteName, "西城网点");
        App.type(site, R.id.etVerify, "111112");
        App.click(site, R.id.btnYes);
        assertEquals("校验码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(site.isFinishing());
        App.type(site, R.id.etVerify, "111111");
        App.click(site, R.id.btnYes);
        assertTrue(site.isFinishing());
        assertEquals("200200", Tool.readFromSharedPreferences("Key_SiteNumber", ""));
        assertEquals("西城网点", Tool.readFromSharedPreferences("Key_SiteName", ""));
    }

    /** The site setting's rule: saving the same site keeps the downloaded staff profiles; a new site number deletes them. */
    @Test
    public void siteChangeDeletesStaffProfiles() {
        App.loginToMainMenu();
        int staff = App.rows("SELECT * FROM tmsUserProfile").size();
        assertTrue(staff > 0);
        AdminActivity admin = admin(ADVANCED_ADMIN);
        for (String number : new String[]{App.SITE, "200200"}) {
            App.click(admin, R.id.btnSiteSetting);
            SiteSettingActivity site = App.next(admin, SiteSettingActivity.class);
            assertEquals(Tool.readFromSharedPreferences("Key_SiteNumber", ""), App.text(site, R.id.etSiteNum));
            App.type(site, R.id.etSiteNum, number);
            App.type(site, R.id.etSiteName, "网点");
            App.type(site, R.id.etVerify, "111111");
            App.click(site, R.id.btnYes);
            assertEquals(number.equals(App.SITE) ? staff : 0, App.rows("SELECT * FROM tmsUserProfile").size());
        }
    }

    /** An empty SIM number is refused; a number is saved. */
    @Test
    public void sim() {
        AdminActivity admin = admin(ADMIN);
        App.click(admin, R.id.btnSIM);
        SIMSettingActivity sim = App.next(admin, SIMSettingActivity.class);
        App.type(sim, R.id.etSIM, " ");
        App.click(sim, R.id.btnYes);
        assertEquals("SIM卡号不能为空", ShadowToast.getTextOfLatestToast());
        App.type(sim, R.id.etSIM, "13912345678");
        App.click(sim, R.id.btnYes);
        assertTrue(sim.isFinishing());
        assertEquals("13912345678", Tool.readFromSharedPreferences("Key_SIM", ""));
    }

    /** Auto upload: a period out of range is refused; threshold and period are saved. */
    @Test
    public void autoUpload() {
        AdminActivity admin = admin(ADMIN);
        App.click(admin, R.id.btnAutoUploadSetting);
        AutoUploadSettingActivity auto = App.next(admin, AutoUploadSettingActivity.class);
        assertEquals("30", App.text(auto, R.id.etThreshold));
        assertEquals("5", App.text(auto, R.id.etPeriod));
        App.type(auto, R.id.etThreshold, "50");
        App.type(auto, R.id.etPeriod, "60");
        App.click(auto, R.id.btnYes);
        assertEquals("上传周期超出允许范围", ShadowToast.getTextOfLatestToast());
        assertEquals("30", AppHelper.getThreshold());
        App.type(auto, R.id.etPeriod, "10");
        App.click(auto, R.id.btnYes);
        assertTrue(auto.isFinishing());
        assertEquals("50", AppHelper.getThreshold());
        assertEquals("10", AppHelper.getPeriod());
    }

    /** On a device that has worked, a scan awaiting upload stops the clearing; once it is uploaded, tables and settings are cleared. */
    @Test
    public void clearDeviceData() {
        App.loginToMainMenu();
        ScanDataDbModel scan = new ScanDataDbModel();
        scan.setScanType(2);
        scan.setScanHawb("3100000000017");
        scan.setScanSite(App.SITE);
        scan.setScanTime(DateUtil.getDateTime(new Date()));
        assertTrue(new ScanDataBLL(YunDaApplication.application).insert(scan));
        AdminActivity admin = admin(ADMIN);
        App.click(admin, R.id.btnClearGun);
        App.confirm();
        assertEquals("尚有数据未上传,请先上传后重试!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, App.rows("SELECT * FROM tmsScanData").size());
        assertFalse(App.rows("SELECT * FROM tmsUserProfile").isEmpty());

        new ScanDataBLL(YunDaApplication.application).upload();
        App.click(admin, R.id.btnClearGun);
        App.confirm();
        App.waitUntil("data cleared", () -> "数据已清空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, App.rows("SELECT * FROM tmsScanData").size());
        assertEquals(0, App.rows("SELECT * FROM tmsUserProfile").size());
        assertEquals(0, App.rows("SELECT * FROM tmsJobRightsTable").size());
        assertEquals("", Tool.readFromSharedPreferences("Key_SiteNumber", ""));
    }

    /** The app's database is copied to external storage. */
    @Test
    public void exportDb() throws Exception {
        AdminActivity admin = admin(ADMIN);
        App.click(admin, R.id.btnCopydb);
        App.waitUntil("copied", () -> "完成".equals(ShadowToast.getTextOfLatestToast()));
        byte[] db = Files.readAllBytes(admin.getDatabasePath("yundainside.db").toPath());
        assertTrue(db.length > 0);
        assertArrayEquals(db, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "yundainside.db").toPath()));
    }

    /** The return-parts check is online by default; local is chosen and saved. */
    @Test
    public void returnPartsCheckMode() {
        AdminActivity admin = admin(ADMIN);
        App.click(admin, R.id.btnInterceptModle);
        ReturnPartsCheckSettingActivity mode = App.next(admin, ReturnPartsCheckSettingActivity.class);
        assertTrue(((RadioButton) mode.findViewById(R.id.rb_online)).isChecked());
        mode.findViewById(R.id.rb_local).performClick();
        App.click(mode, R.id.btn_Ok);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppHelper.getInterceptStatus());
    }

    /** An empty address is refused; the matter server address is saved. */
    @Test
    public void matterServer() {
        AdminActivity admin = admin(ADMIN);
        App.click(admin, R.id.btnMatterServiceSetting);
        MatterServiceSettingActivity matter = App.next(admin, MatterServiceSettingActivity.class);
        App.type(matter, R.id.et_matterAddress, "");
        App.click(matter, R.id.btnSave);
        assertEquals("服务地址不能为空", ShadowToast.getTextOfLatestToast());
        App.type(matter, R.id.et_matterAddress, App.server().url() + "/matter ");
        App.click(matter, R.id.btnSave);
        assertTrue(matter.isFinishing());
        assertEquals(App.server().url() + "/matter", AppHelper.getMatterAddress());
    }

    /** SYS → sync time: the server's time is set as the device clock. */
    @Test
    public void syncTime() {
        MainMenuActivity menu = App.loginToMainMenu();
        App.click(menu, R.id.btnSysSetting);
        SystemSettingActivity sys = App.next(menu, SystemSettingActivity.class);
        App.click(sys, R.id.btnSyncTime);
        SyncTimeActivity sync = App.next(sys, SyncTimeActivity.class);
        DeviceManager.lastSetTime = 0;
        long before = System.currentTimeMillis() / 1000 * 1000;
        App.click(sync, R.id.btnSyn);
        App.waitUntil("time synced", () -> "时间同步成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DeviceManager.lastSetTime >= before);
        assertTrue(DeviceManager.lastSetTime <= System.currentTimeMillis());
    }

    /** The sync-time error path (SYS from admin): the time server unreachable, the app says so and leaves the clock alone. */
    @Test
    public void syncTimeServerUnreachable() throws Exception {
        AdminActivity admin = admin(ADMIN);
        try (ServerSocket closed = new ServerSocket(0)) {
            Tool.writeToSharedPreferences("Key_ProducePort", String.valueOf(closed.getLocalPort()));
        }
        App.click(admin, R.id.btnSysSetting);
        SystemSettingActivity sys = App.next(admin, SystemSettingActivity.class);
        App.click(sys, R.id.btnSyncTime);
        SyncTimeActivity sync = App.next(sys, SyncTimeActivity.class);
        DeviceManager.lastSetTime = 0;
        App.click(sync, R.id.btnSyn);
        App.waitUntil("failure shown", () -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DeviceManager.lastSetTime);
    }

    /** SYS opens the scanner settings, brightness and WiFi system screens. */
    @Test
    public void systemShortcuts() {
        MainMenuActivity menu = App.loginToMainMenu();
        App.click(menu, R.id.btnSysSetting);
        SystemSettingActivity sys = App.next(menu, SystemSettingActivity.class);
        App.click(sys, R.id.btnScanMode);
        assertEquals("android.intent.action.SCANNER_SETTINGS", shadowOf(sys).getNextStartedActivity().getAction());
        App.click(sys, R.id.btnBrightness);
        assertEquals("android.settings.DISPLAY_SETTINGS", shadowOf(sys).getNextStartedActivity().getAction());
        App.click(sys, R.id.btnWirelessNetwork);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(sys).getNextStartedActivity().getAction());
    }

    /** From the launcher entry: the login screen's settings button, then the admin password. */
    private static AdminActivity admin(String password) {
        App.pointAtServer();
        LoginActivity login = App.start(LoginActivity.class, App.launcherIntent());
        App.click(login, R.id.btnSetting);
        AdminLoginActivity adminLogin = App.next(login, AdminLoginActivity.class);
        App.type(adminLogin, R.id.etPassword, password);
        App.click(adminLogin, R.id.btnLogin);
        return App.next(adminLogin, AdminActivity.class);
    }

    private static void enter(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        App.idle();
    }
}
