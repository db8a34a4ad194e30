package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rfid.rxobserver.ReaderSetting;
import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.InterceptMenuActivity;
import com.selderix.yundainside.activity.scan.ArrivalInScanActivity;
import com.selderix.yundainside.activity.setting.BarcodeCheckListActivity;
import com.selderix.yundainside.activity.setting.BarcodeDisableActivity;
import com.selderix.yundainside.activity.setting.BarcodeDistributeActivity;
import com.selderix.yundainside.activity.setting.BarcodeInterceptListActivity;
import com.selderix.yundainside.activity.setting.BarcodeIsUsedActivity;
import com.selderix.yundainside.activity.setting.CjtSettingActivity;
import com.selderix.yundainside.activity.setting.CompanyListActivity;
import com.selderix.yundainside.activity.setting.DownloadAreacodeActivity;
import com.selderix.yundainside.activity.setting.DownloadBarcodeRuleActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.activity.setting.DownloadLoactionActivity;
import com.selderix.yundainside.activity.setting.DownloadMarkTipsActivity;
import com.selderix.yundainside.activity.setting.DownloadMarketCompanyActivity;
import com.selderix.yundainside.activity.setting.DownloadPkgRouteActivity;
import com.selderix.yundainside.activity.setting.DownloadRecordSiteActivity;
import com.selderix.yundainside.activity.setting.ErCompListActivity;
import com.selderix.yundainside.activity.setting.ExceptionListActivity;
import com.selderix.yundainside.activity.setting.InitialSettingActivity;
import com.selderix.yundainside.activity.setting.InterceptFourPoneActivity;
import com.selderix.yundainside.activity.setting.InterceptNewActivity;
import com.selderix.yundainside.activity.setting.PkgcheckTimesettingActivity;
import com.selderix.yundainside.activity.setting.ProblemReasonActivity;
import com.selderix.yundainside.activity.setting.RemindswitchSettingActivity;
import com.selderix.yundainside.activity.setting.SiteIsDistributionActivity;
import com.selderix.yundainside.activity.setting.SiteOffSettingActivity;
import com.selderix.yundainside.activity.setting.StaffListActivity;
import com.selderix.yundainside.activity.setting.SystemSettingActivity;
import com.selderix.yundainside.activity.setting.TipsListActivity;
import com.selderix.yundainside.activity.setting.TruckToAirActivity;
import com.selderix.yundainside.activity.setting.VibratetimeSettingActivity;
import com.selderix.yundainside.activity.setting.WeightValueSettingActivity;
import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.dialog.EnterPasswordDialog;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.service.CoreService;
import com.selderix.yundainside.service.CoreServicePolling;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Settings and data, each from the main menu (the CJT switch by intent), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDataJobsTest {

    private MainMenuActivity menu;

    @Before
    public void newProcess() {
        Common.downloadStatus = DownloadStatusEnum.NONE;
    }

    @After
    public void tearDown() {
        App.tearDown();
    }

    /** An empty or too small threshold is refused; a leading zero is dropped as typed; the saved one is used at once. */
    @Test
    public void weightThreshold() {
        SystemSettingActivity sys = settings(null);
        App.click(sys, R.id.btnWeightValue);
        WeightValueSettingActivity screen = App.next(sys, WeightValueSettingActivity.class);
        assertEquals("300", App.text(screen, R.id.etWeightValue));
        App.type(screen, R.id.etWeightValue, "");
        App.click(screen, R.id.btnYes);
        assertEquals(string(R.string.WeightValueSetting_ValueNotEmpty), ShadowToast.getTextOfLatestToast());
        App.type(screen, R.id.etWeightValue, "0");
        App.click(screen, R.id.btnYes);
        assertEquals(string(R.string.WeightValueSetting_ValueTooSmall), ShadowToast.getTextOfLatestToast());
        App.type(screen, R.id.etWeightValue, "08");
        assertEquals("8", App.text(screen, R.id.etWeightValue));
        App.type(screen, R.id.etWeightValue, "450");
        App.click(screen, R.id.btnYes);
        assertEquals(string(R.string.WeightValueSetting_Succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(450, Common.WeightThresholdValue);
        assertEquals(450, Tool.readFromSharedPreferences("weightThresholdValueKey", 0));
    }

    /** An empty time is refused; the saved one is how long the device vibrates on a scan. */
    @Test
    public void vibrateTime() {
        SystemSettingActivity sys = settings(null);
        App.click(sys, R.id.btn_vibrateTime);
        VibratetimeSettingActivity screen = App.next(sys, VibratetimeSettingActivity.class);
        assertEquals("1000", App.text(screen, R.id.et_time));
        App.type(screen, R.id.et_time, " ");
        App.click(screen, R.id.btn_sure);
        assertEquals("震动时间不能为空", ShadowToast.getTextOfLatestToast());
        App.type(screen, R.id.et_time, "300");
        App.click(screen, R.id.btn_sure);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Tool.setVibrate(sys);
        assertEquals(300, shadowOf((Vibrator) sys.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /** The six check timeouts are saved together (Enter confirms), or none while one is empty. */
    @Test
    public void checkTimeouts() {
        SystemSettingActivity sys = settings(null);
        App.click(sys, R.id.btnPkcheckTime);
        PkgcheckTimesettingActivity screen = App.next(sys, PkgcheckTimesettingActivity.class);
        assertEquals("6", App.text(screen, R.id.et_pkgOvertime));
        int[] fields = {R.id.et_pkgOvertime, R.id.et_misclassOuttime, R.id.et_loadCheckOvertime, R.id.et_cjtCheckOvertime,
                R.id.et_matrixOvertime, R.id.et_markOvertime};
        for (int i = 0; i < fields.length; i++) {
            App.type(screen, fields[i], String.valueOf(i + 3));
        }
        App.type(screen, R.id.et_cjtCheckOvertime, "");
        App.click(screen, R.id.btnConfirm);
        assertEquals("超时时间不能为空或者为0", ShadowToast.getTextOfLatestToast());
        assertEquals(6, AppHelper.getpkgcheckOvertime());
        App.type(screen, R.id.et_cjtCheckOvertime, "6");
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        App.idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(3, AppHelper.getpkgcheckOvertime());
        assertEquals(4, AppHelper.getMisclassCheckOverTime());
        assertEquals(5, AppHelper.getLoadCheckOverTime());
        assertEquals(6, AppHelper.getCjtCheckOvertime());
        assertEquals(7, AppHelper.getMatrixOvertime());
        assertEquals(8, AppHelper.getMarkCheckOverTime());
    }

    /** A wrong password keeps the site-off switch closed; switched on, arrival takes "0" as the previous site. */
    @Test
    public void siteOffSwitchLetsArrivalTakeSiteZero() {
        SystemSettingActivity sys = settings("103");
        App.click(sys, R.id.btnSiteOff);
        password("123456");
        assertEquals(string(R.string.adminlogin_toast_passwordError), ShadowToast.getTextOfLatestToast());
        App.click(sys, R.id.btnSiteOff);
        password("<SITE_OFF_PASSWORD>");
        SiteOffSettingActivity screen = App.next(sys, SiteOffSettingActivity.class);
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_off)).isChecked());
        check(screen, R.id.rb_on);
        App.click(screen, R.id.btn_Ok);
        assertEquals(1, Tool.readFromSharedPreferences("SiteOffSetting", 0));
        App.click(sys, R.id.btnBack);

        App.click(menu, R.id.btnBusiness);
        BusinessOperMenuActivity bom = App.next(menu, BusinessOperMenuActivity.class);
        App.click(bom, R.id.btnOper01);
        ArrivalInScanActivity arrival = App.next(bom, ArrivalInScanActivity.class);
        App.scan("YT001");
        App.scan("30123456789");
        App.scan("0");
        yes(string(R.string.scan_message_locked));
        App.scan("3100000000012");
        App.waitUntil("waybill saved", () -> !scans("3100000000012").isEmpty());
        assertEquals("0", scans("3100000000012").get(0).get("PriorSiteID"));
        assertEquals("1", App.text(arrival, R.id.tvCount));
    }

    /** The device settings are saved on OK; the RFID power goes to the reader (one out of byte range is not sent). */
    @Test
    public void initialSettings() {
        SystemSettingActivity sys = settings(null);
        ShadowBuild.setModel("DT50");
        App.click(sys, R.id.btnStartSetting);
        InitialSettingActivity screen = App.next(sys, InitialSettingActivity.class);
        App.waitUntil("reader's power shown", () -> "30".equals(App.text(screen, R.id.et_rfidpower)));
        App.type(screen, R.id.et_rfidpower, "300");
        App.click(screen, R.id.btn_saverfid);
        assertEquals(30, ReaderSetting.newInstance().btAryOutputPower[0]);
        App.type(screen, R.id.et_rfidpower, "22");
        App.click(screen, R.id.btn_saverfid);
        assertEquals(22, ReaderSetting.newInstance().btAryOutputPower[0]);

        for (int id : new int[]{R.id.rb_old, R.id.rb_soundOnline, R.id.rb_functioNew, R.id.rb_pkgNew, R.id.rb_jzClose}) {
            check(screen, id);
        }
        App.type(screen, R.id.et_xianShipower, "25");
        App.click(screen, R.id.btn_Ok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Tool.readFromSharedPreferences("InitalSettingUpgradle", 0));
        assertEquals(1, AppHelper.getSoundType());
        assertEquals(1, AppHelper.getFunctionType());
        assertEquals("getDevFunction", AppHelper.getFunctionOp());
        assertEquals(1, AppHelper.getPkgautoMessageType());
        assertEquals(1, AppHelper.getjzUploadStatus());
        assertEquals(25, Tool.readFromSharedPreferences("Key_XianshiPower", 0));
    }

    /** Turning a reminder off asks first (No turns it back on); the saved switches are what the checks read. */
    @Test
    public void reminderSwitches() {
        SystemSettingActivity sys = settings(null);
        App.click(sys, R.id.btnRemind);
        RemindswitchSettingActivity screen = App.next(sys, RemindswitchSettingActivity.class);
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_pkgclose)).isChecked());
        check(screen, R.id.rb_pkgopen);
        check(screen, R.id.rb_repeatClose);
        no(string(R.string.setting_repeatcloserRemind));
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_repeatOpen)).isChecked());
        check(screen, R.id.rb_repeatClose);
        yes(string(R.string.setting_repeatcloserRemind));
        check(screen, R.id.rb_profiledOpen);
        App.click(screen, R.id.btn_Ok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHelper.getPkgremindStatus());
        assertEquals(1, AppHelper.getRepeatStatus());
        assertEquals(0, AppHelper.getProfiledStatus());
    }

    /** The CJT switch (an orphan screen, opened by intent): closing the CJT check warns first; OK saves it, and the screen shows it closed again. */
    @Test
    public void cjtSwitch() {
        menu = App.loginToMainMenu();
        CjtSettingActivity screen = App.start(CjtSettingActivity.class);
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_open)).isChecked());
        check(screen, R.id.rb_close);
        yes(string(R.string.CJT_closeCheck));
        App.click(screen, R.id.btn_Ok);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppHelper.getCjtStatus());
        CjtSettingActivity again = App.start(CjtSettingActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_close)).isChecked());
    }

    /** Each per-table screen of the download menu, on an emptied table, refills it with its own update and lists it. */
    @Test
    public void perTableScreensRefillTheirTables() {
        DownloadInfoActivity download = downloadMenu();
        Object[][] screens = {
                {R.id.btnComList, CompanyListActivity.class, "tmsSite"},
                {R.id.btnStaff, StaffListActivity.class, "tmsUserProfile"},
                {R.id.btnProblemReason, ProblemReasonActivity.class, "tmsProblemType"},
                {R.id.btnOweList, ErCompListActivity.class, "tmsOweCompanyList"},
                {R.id.btnException, ExceptionListActivity.class, "tmsAbsignInfo"},
                {R.id.btnBarcodeDistribute, BarcodeDistributeActivity.class, "tmsBarcodeDistributeTable"},
                {R.id.btnTruckToAir, TruckToAirActivity.class, "tmsTruckToAirTable"},
                {R.id.btnBarcodeIsUsed, BarcodeIsUsedActivity.class, "tmsBarcodeIsUsedTable"},
                {R.id.btnSiteIsDistribution, SiteIsDistributionActivity.class, "tmsSiteIsDistributionTable"},
                {R.id.btnBarcodeMaintenance, BarcodeCheckListActivity.class, "tmsBarcodeCheckTable"},
                {R.id.btnbarcodeDisable, BarcodeDisableActivity.class, "tmsBarcodeDisableTable"},
                {R.id.btnTips, TipsListActivity.class, "tmsTipsTable"},
                {R.id.btnLocation, DownloadLoactionActivity.class, "tmsLocationTable"},
                {R.id.btnRecord, DownloadRecordSiteActivity.class, "tmsRecordSiteTable"},
                {R.id.btnAreacode, DownloadAreacodeActivity.class, "tmsAreaCodeTable"},
                {R.id.btnMarktips, DownloadMarkTipsActivity.class, "tmsBillMarkTipsTable"},
                {R.id.btnPkgRoute, DownloadPkgRouteActivity.class, "tmsPkgRouteTable"},
                {R.id.btnmarketCompany, DownloadMarketCompanyActivity.class, "tmsMarketCompanyTable"},
                {R.id.btnBarcoeRule, DownloadBarcodeRuleActivity.class, "tmsBarcodeRuleTable"},
        };
        for (Object[] s : screens) {
            String table = (String) s[2];
            DBTool.getDatabase().execSQL("DELETE FROM " + table);
            App.click(download, (Integer) s[0]);
            @SuppressWarnings("unchecked")
            Activity screen = App.next(download, (Class<? extends Activity>) s[1]);
            App.waitUntil(table + " listed empty", () -> "0".equals(count(screen)));
            update(screen, null);
            int rows = App.rows("SELECT * FROM " + table).size();
            assertTrue(table, rows > 0);
            App.waitUntil(table + " listed", () -> String.valueOf(rows).equals(count(screen)));
            assertEquals(table, rows, listed(screen));
            App.click(screen, R.id.btnBack);
        }
    }

    /** The intercept menu's lists, fully downloaded (the 8.0 and 9.0 lists apart), or incrementally with nothing new. */
    @Test
    public void interceptListsDownloadFromTheInterceptMenu() throws Exception {
        DownloadInfoActivity download = downloadMenu();
        App.click(download, R.id.btnIntercept);
        InterceptMenuActivity intercepts = App.next(download, InterceptMenuActivity.class);
        App.click(intercepts, R.id.btnIntercept1);
        Activity list = App.next(intercepts, BarcodeInterceptListActivity.class);
        update(list, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", count(list));
        assertEquals("3100000000777", App.rows("SELECT billCode FROM tmsExpInterceptTable").get(0).get("billCode"));

        App.click(intercepts, R.id.btnIntercept2);
        list = App.next(intercepts, InterceptNewActivity.class);
        update(list, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", count(list));
        assertEquals("退回", App.rows("SELECT custom_1 FROM tmsExpInterceptNewTable WHERE UDF='0'").get(0).get("custom_1"));

        App.click(intercepts, R.id.btnIntercept3);
        list = App.next(intercepts, InterceptFourPoneActivity.class);
        update(list, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", count(list));
        assertEquals("3100000000779", App.rows("SELECT billCode FROM tmsExpInterceptFourPOneTable").get(0).get("billCode"));

        // the 9.0 list came with the login's download; asked again from its time, nothing is new
        App.click(intercepts, R.id.btnIntercept4);
        list = App.next(intercepts, InterceptNewActivity.class);
        assertEquals("1", count(list));
        update(list, AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", count(list));
        assertEquals("更址", App.rows("SELECT custom_1 FROM tmsExpInterceptNewTable WHERE UDF='1'").get(0).get("custom_1"));
        // fully again (a zip, one line of it malformed): its record replaces the login's, the counts are shown
        update(list, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", count(list));
        assertEquals("下载拦截件数量:1\n过滤错误数据:1", ShadowToast.getTextOfLatestToast());

        // a zip cut short inside its entry can't be unpacked: the download fails, the stored list stays
        Path data = Files.createTempDirectory("data");
        for (File table : new File("stubs/standin/data").listFiles(File::isFile)) {
            Files.copy(table.toPath(), data.resolve(table.getName()));
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("intercepts-9.0.csv"));
            zip.write(Files.readAllBytes(Paths.get("stubs/standin/data/files/intercepts-9.0.csv")));
        }
        Files.createDirectory(data.resolve("files"));
        Files.write(data.resolve("files/intercepts-9.0.csv.zip"), Arrays.copyOf(zipped.toByteArray(), 60));
        StandInServer broken = StandInServer.start(0, data.toFile());
        try {
            Tool.writeToSharedPreferences("lanjiejianCheckAddress", broken.url() + "/check");
            ShadowToast.reset();
            App.click(list, R.id.btnUpdate);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            App.waitUntil("download failed", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("zip下载出错", ShadowToast.getTextOfLatestToast());
        } finally {
            broken.stop();
        }
        assertEquals("更址", App.rows("SELECT custom_1 FROM tmsExpInterceptNewTable WHERE UDF='1'").get(0).get("custom_1"));
    }

    /**
     * The list screens' rules: 150 rows a page (a tap on the footer loads the next, the count is the table's), an update
     * lists its rows from the first page again, and no second download starts while one runs.
     */
    @Test
    public void listScreensPageAndWaitForARunningDownload() {
        DownloadInfoActivity download = downloadMenu();
        for (int i = 0; i < 160; i++) {
            DBTool.getDatabase().execSQL("INSERT INTO tmsSite(SiteID, SiteName) VALUES(?, ?)", new Object[]{String.valueOf(900000 + i), "旧网点" + i});
        }
        App.click(download, R.id.btnComList);
        CompanyListActivity companies = App.next(download, CompanyListActivity.class);
        assertEquals("160", count(companies));
        assertEquals(150, listed(companies));
        ListView lv = companies.findViewById(R.id.lv);
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        App.idle();
        assertEquals(160, listed(companies));
        update(companies, null);
        assertEquals("165", count(companies));
        assertEquals(150, listed(companies));

        Common.downloadStatus = DownloadStatusEnum.DOWNLOADING; // e.g. the timed download
        App.click(download, R.id.btnDownloadAll);
        assertEquals(string(R.string.DownloadInfo_isDownload), ShadowToast.getTextOfLatestToast());
        App.click(download, R.id.btnStaff);
        StaffListActivity staff = App.next(download, StaffListActivity.class);
        ShadowToast.reset();
        App.click(staff, R.id.btnUpdate);
        assertEquals("数据正在下载中,请稍后再试", ShadowToast.getTextOfLatestToast());
        Common.downloadStatus = DownloadStatusEnum.NONE;
    }

    /**
     * Manual upload by key 136 and the options menu (BaseActivity, on any screen): with nothing waiting it says so; after two
     * arrivals, confirmed, the core service uploads them.
     */
    @Test
    public void manualUploadByKeyFromAScanScreen() {
        menu = App.loginToMainMenu("103");
        shadowOf(menu).clickMenuItem(R.id.menuManualUpload);
        assertEquals("无数据需要上传！", ShadowToast.getTextOfLatestToast());
        Tool.writeToSharedPreferences("SiteOffSetting", 1); // site-off switch: "0" is taken as a site, no site list needed
        App.click(menu, R.id.btnBusiness);
        BusinessOperMenuActivity bom = App.next(menu, BusinessOperMenuActivity.class);
        App.click(bom, R.id.btnOper01);
        ArrivalInScanActivity arrival = App.next(bom, ArrivalInScanActivity.class);
        App.scan("YT001");
        App.scan("30123456789");
        App.scan("0");
        yes(string(R.string.scan_message_locked));
        for (String bill : new String[]{"3100000000012", "3100000000023"}) {
            App.scan(bill);
            App.waitUntil(bill + " saved", () -> !scans(bill).isEmpty());
        }

        arrival.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 136));
        App.idle();
        yes("是否确认上传数据？");
        assertTrue(Common.isManualUpload);
        // the alarm set by CoreServicePolling starts the core service
        ServiceController<CoreService> core = Robolectric.buildService(CoreService.class,
                new Intent(arrival, CoreService.class).setAction(CoreServicePolling.CORE_SERVICE_ACTION)).create().startCommand(0, 1);
        App.waitUntil("arrivals uploaded", () -> App.rows("SELECT * FROM tmsScanData WHERE uploadStatus!=1").isEmpty());
        core.destroy();
        assertFalse(Common.isManualUpload);
        for (String bill : new String[]{"3100000000012", "3100000000023"}) {
            assertTrue(bill, App.server().store().records("scan").stream().anyMatch(r -> bill.equals(r.get("bill"))));
        }
    }

    /** Logged in (with this work group, null: the first), the system settings opened from the main menu. */
    private SystemSettingActivity settings(String group) {
        menu = App.loginToMainMenu(group);
        App.click(menu, R.id.btnSysSetting);
        return App.next(menu, SystemSettingActivity.class);
    }

    private DownloadInfoActivity downloadMenu() {
        menu = App.loginToMainMenu();
        App.waitUntil("login's base-data download done", () -> Common.downloadStatus == DownloadStatusEnum.DOWNLOADSUCCESS);
        App.click(menu, R.id.btnDownload);
        return App.next(menu, DownloadInfoActivity.class);
    }

    /** The screen's update: answers its choice of download (when it asks) with this button, waits for "更新完成！". */
    private static void update(Activity screen, Integer button) {
        ShadowToast.reset();
        App.click(screen, R.id.btnUpdate);
        if (button != null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            App.idle();
        }
        App.waitUntil(screen.getClass().getSimpleName() + " updated", () -> ShadowToast.showedToast("更新完成！"));
    }

    private static String count(Activity screen) {
        TextView count = screen.findViewById(R.id.tvNum);
        return (count != null ? count : (TextView) screen.findViewById(R.id.tvCount)).getText().toString();
    }

    /** Rows the screen's list holds (its footer not counted). */
    private static int listed(Activity screen) {
        ListAdapter adapter = list(screen.getWindow().getDecorView()).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a radio button (App.click wants a click listener, which a radio button has not). */
    private static void check(Activity screen, int id) {
        screen.findViewById(id).performClick();
        App.idle();
    }

    private static void password(String text) {
        EnterPasswordDialog dialog = EnterPasswordDialog.dialog;
        assertTrue("no password dialog", dialog != null && dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.etPassword)).setText(text);
        dialog.findViewById(R.id.btnYes).performClick();
        App.idle();
    }

    /** Answers the app's own dialog (CommonDialog) with its first button, checking its text. */
    private static void yes(String text) {
        answer(text, R.id.btnYes);
    }

    private static void no(String text) {
        answer(text, R.id.btnNo);
    }

    private static void answer(String text, int button) {
        CommonDialog dialog = CommonDialog.dialog;
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        assertTrue(dialog.findViewById(button).performClick());
        App.idle();
    }

    private static String string(int id) {
        return YunDaApplication.application.getString(id);
    }

    private static List<Map<String, String>> scans(String bill) {
        return App.rows("SELECT * FROM tmsScanData WHERE ScanHawb=? ORDER BY ID", bill);
    }
}
