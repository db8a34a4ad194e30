/*
 * Checks the work that runs behind the screens, under Robolectric. This covers alarm-driven scan
 * upload, login heartbeat and GPS services, housekeeping after reaching the main menu, the boot
 * and install receiver, pushed configuration and the lock screen. The alarm tests take the
 * AlarmManager that a polling class keeps in its static field manager. They fire the alarm whose
 * saved intent names the service, then build and start that service by hand, as Robolectric only
 * records started services. Results are observed in the app's database, the records App.server()
 * stores, shared preferences and event-end listeners.
 */
package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.selderix.yundainside.App;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.LoginActivity;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.TransparentActivity;
import com.selderix.yundainside.broadcast.BootReceiver;
import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.service.CoreService;
import com.selderix.yundainside.service.CoreServicePolling;
import com.selderix.yundainside.service.GpsServicePolling;
import com.selderix.yundainside.service.UserLoginInServicePolling;
import com.selderix.yundainside.service.GpsService;
import com.selderix.yundainside.service.UserLoginInService;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.Tool;
import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.Event;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The services, alarms and receivers that run behind the screens. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Runs after every test so each one starts from what App.tearDown leaves, since alarms,
     * preferences and the database are shared app state.
     */
    @After
    public void tearDown() {
        App.tearDown();
    }

    /** The alarm manager that the service's polling class keeps (the one it scheduled on). */
    private static ShadowAlarmManager alarms(Class<?> polling) throws ReflectiveOperationException {
        // Reads the field by reflection with get(null), which works because it is static. If the
        // polling class has not scheduled yet, the field is still null and shadowOf fails, so
        // callers log in first.
        Field manager = polling.getDeclaredField("manager");
        manager.setAccessible(true);
        return shadowOf((AlarmManager) manager.get(null));
    }

    /** The repeating alarm of this service: fires it, and runs the service it starts as Android would. */
    private static long fireAlarmOf(Class<? extends Service> type, Class<?> polling) throws ReflectiveOperationException {
        ShadowAlarmManager alarms = alarms(polling);
        // Skips alarms whose saved intent has no component. The first alarm naming this service
        // class is used.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved.getComponent() != null && saved.getComponent().getClassName().equals(type.getName())) {
                alarms.fireAlarm(alarm);
                // Firing only records a started-service intent. The test takes that intent, checks
                // it targets the service, then drives create and onStartCommand with start id 1
                // itself.
                Intent started = shadowOf(YunDaApplication.application).getNextStartedService();
                assertEquals(type.getName(), started.getComponent().getClassName());
                Robolectric.buildService(type, started).create().startCommand(0, 1);
                App.idle();
                // The repeat interval in milliseconds, compared by the tests against one minute
                // and 55 minutes.
                return alarm.interval;
            }
        }
        throw new AssertionError("no alarm for " + type.getSimpleName());
    }

    /**
     * Collects every ended event of this code into the returned list as it happens. Registering it
     * before the action means no end is missed.
     */
    private static List<Event> ended(int code) {
        List<Event> ended = new ArrayList<>();
        AndroidEventManager.getInstance().addEventEndListener(code, ended::add);
        return ended;
    }

    /**
     * Stores a scan of type 3 for the test's site and staff, with image upload status 1. The
     * uploaded flag is 0 for a row still to send and 1 for one already sent. Every caller builds
     * scanTime with DateUtil.getDateTime.
     */
    private static void storeScan(String bill, String scanTime, int uploaded) {
        DBTool.getDatabase().execSQL("INSERT INTO tmsScanData(ScanType, ScanSite, ScanUser, ScanHawb, ScanTime, UploadStatus, ImageUploadStatus)"
                + " VALUES (3, ?, ?, ?, ?, ?, 1)", new Object[]{App.SITE, App.STAFF, bill, scanTime, uploaded});
    }

    @Test
    public void coreServiceAlarmUploadsScansEveryPeriod() throws Exception {
        App.loginToMainMenu();
        storeScan("3100000000101", DateUtil.getDateTime(new Date()), 0);
        // With Key_Period set to 1, the alarm is expected to repeat every 60 × 1000 ms, that is
        // once a minute.
        Tool.writeToSharedPreferences("Key_Period", "1");
        assertEquals(60 * 1000, fireAlarmOf(CoreService.class, CoreServicePolling.class));
        // The upload is confirmed on both sides: the server holds a scan with this bill, and the
        // local row's UploadStatus goes from 0 to 1.
        App.waitUntil("scan uploaded", () -> App.server().store().records("scan").stream()
                .anyMatch(r -> "3100000000101".equals(r.get("bill"))));
        App.waitUntil("marked uploaded", () -> "1".equals(App.rows("SELECT UploadStatus FROM tmsScanData WHERE ScanHawb=?", "3100000000101").get(0).get("UploadStatus")));
    }

    @Test
    public void loginHeartbeatEvery55Minutes() throws Exception {
        // The listener is registered before login, so before records heartbeats already answered
        // and only the alarm's new one is awaited.
        List<Event> checks = ended(YunDaEventCode.Http_UserCheckIN);
        App.loginToMainMenu();
        int before = checks.size();
        assertEquals(55 * 60 * 1000, fireAlarmOf(UserLoginInService.class, UserLoginInServicePolling.class));
        App.waitUntil("heartbeat answered", () -> checks.size() > before);
        // Only the most recent heartbeat's result is checked.
        assertTrue(checks.get(checks.size() - 1).isSuccess());
    }

    @Test
    public void mainMenuReleasesOldTeamBindings() {
        // A type-97 binding of employee 8801 with bind time DateUtil.diffDate(now, 2) is stored
        // before login. The main menu is then expected to send the server a record holding -8801.
        TeamDBModle team = new TeamDBModle();
        team.setScanType(97);
        team.setUserNumber("8801");
        team.setTeamType("G01");
        team.setBindTime(DateUtil.getDateTime(DateUtil.diffDate(new Date(), 2)));
        App.pointAtServer();
        new TmsTeamTable().insert(team);
        App.loginToMainMenu();
        App.waitUntil("unbind sent", () -> App.server().store().records("scan").stream().anyMatch(r -> r.containsValue("-8801")));
    }

    @Test
    public void fixFarFromEveryKnownPlaceIsStoredAndSent() throws Exception {
        MainMenuActivity menu = App.loginToMainMenu();
        // GPS starts only after both the known places and permission row 4057 have been
        // downloaded.
        App.waitUntil("locations downloaded", () -> !App.rows("SELECT * FROM tmsLocationTable").isEmpty()
                && !App.rows("SELECT * FROM tmsBarcodeIsUsedTable WHERE code='4057'").isEmpty());
        // The interval returned here is not checked. The service only needs to be running to
        // receive fixes.
        fireAlarmOf(GpsService.class, GpsServicePolling.class);
        // Fix at latitude 39.909, longitude 116.398. Per the assertion below it lies within 1500 m
        // of a known place, so no row is written.
        BDLocation near = new BDLocation();
        near.setLocType(BDLocation.TypeGpsLocation);
        near.setLatitude(39.909);
        near.setLongitude(116.398);
        LocationClient.setLocation(near);
        App.idle();
        assertTrue("within 1500 m of a known place: not recorded", App.rows("SELECT * FROM tmsGPSInfoTable").isEmpty());
        // Fix at latitude 31.230, longitude 121.474, far from the known places. It gives one row
        // in tmsGPSInfoTable and one gps record on the server.
        BDLocation far = new BDLocation();
        far.setLocType(BDLocation.TypeGpsLocation);
        far.setLatitude(31.230);
        far.setLongitude(121.474);
        LocationClient.setLocation(far);
        App.idle();
        assertEquals(1, App.rows("SELECT * FROM tmsGPSInfoTable").size());
        App.waitUntil("fix sent", () -> !App.server().store().records("gps").isEmpty());
        // Recording and sending the fix leaves the main menu open.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void bootAndOwnInstallStartTheLogin() {
        App.pointAtServer();
        // The boot broadcast reaches the manifest receiver through Robolectric and starts the
        // login screen.
        YunDaApplication.application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        App.idle();
        Intent started = shadowOf(YunDaApplication.application).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric keeps only the actions of a manifest filter, so a package broadcast (its data is the package)
        // reaches no receiver there: it is handed to the manifest's receiver as the system does
        new BootReceiver().onReceive(YunDaApplication.application, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        // Another package's install starts nothing. Only the app's own package name starts the
        // login below.
        assertEquals(null, shadowOf(YunDaApplication.application).getNextStartedActivity());
        new BootReceiver().onReceive(YunDaApplication.application, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.selderix.yundainside")));
        assertEquals(LoginActivity.class.getName(), shadowOf(YunDaApplication.application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configControlKeepsAddressesOnThisServer() {
        App.loginToMainMenu();
        // Polls until the pushed Key_PkgAutomatic address ends in its path. Both addresses must
        // then start with this test server's URL, and at least three configconfirm records must
        // reach it.
        App.waitUntil("config applied", () -> Tool.readFromSharedPreferences("Key_PkgAutomatic", "").endsWith("/ydadl/public/call/pda/assPackScan.do"));
        assertTrue(Tool.readFromSharedPreferences("Key_PkgAutomatic", "").startsWith(App.server().url()));
        assertTrue(Tool.readFromSharedPreferences("Key_MatrixSystem", "").startsWith(App.server().url()));
        App.waitUntil("confirmed", () -> App.server().store().records("configconfirm").size() >= 3);
    }

    @Test
    public void oldRecordsPurgedOnlyWhenAllUploaded() {
        App.pointAtServer();
        // Both rows are marked uploaded. The one dated DateUtil.diffDate(now, 5) is purged after
        // login, and the one dated now stays.
        String old = DateUtil.getDateTime(DateUtil.diffDate(new Date(), 5));
        storeScan("3100000000201", old, 1);
        storeScan("3100000000202", DateUtil.getDateTime(new Date()), 1);
        App.loginToMainMenu();
        App.waitUntil("old record purged", () -> App.rows("SELECT * FROM tmsScanData WHERE ScanHawb=?", "3100000000201").isEmpty());
        assertEquals(1, App.rows("SELECT * FROM tmsScanData WHERE ScanHawb=?", "3100000000202").size());
    }

    @Test
    public void lockScreenClosesOnlyOnKey514() {
        TransparentActivity lock = App.start(TransparentActivity.class);
        // Back leaves the lock screen open. Only key code 514 finishes it.
        lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.isFinishing());
        lock.onKeyDown(514, new KeyEvent(KeyEvent.ACTION_DOWN, 514));
        assertTrue(lock.isFinishing());
    }
}
