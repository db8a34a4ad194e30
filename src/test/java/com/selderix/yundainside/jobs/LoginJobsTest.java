/*
 * Drives the app's login flow under Robolectric, from the login screen through work-group choice
 * and the user-confirm screen to the main and business menus. It checks toasts, dialogs, shared
 * preferences and the requests recorded by the server. Most tests call App.pointAtServer and then
 * toUserConfirm, which types site, staff and password, downloads the groups and picks one. Tests
 * that reach the main menu then wait in baseDataDownloaded. Two tests copy the server data into a
 * temporary directory, append a versions.tsv row and start their own StandInServer for the update
 * check.
 */
package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.ContactsActivity;
import com.selderix.yundainside.activity.LoginActivity;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.UserConfirmActivity;
import com.selderix.yundainside.activity.WorkTypeChoiceActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.WorkGroupDBModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.Tool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Log in, app update, work group, log out, contacts. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The login activity of the current test, set by the test itself or by toUserConfirm;
     * logOutAndExit reuses it after the main menu has closed.
     */
    private LoginActivity login;
    /**
     * Set only by the two version tests and null in all others, so tearDown must check it before
     * stopping it.
     */
    private StandInServer updateServer;

    @Before
    public void newProcess() {
        // Common.downloadStatus is static and outlives a test; resetting it to NONE keeps
        // baseDataDownloaded from passing on a DOWNLOADSUCCESS left by an earlier test.
        Common.downloadStatus = DownloadStatusEnum.NONE;
    }

    @After
    public void tearDown() {
        App.tearDown();
        if (updateServer != null) {
            updateServer.stop();
        }
    }

    /** An empty password is refused on the screen, a wrong one by the server with its message; the right one logs in. */
    @Test
    public void logIn() {
        App.pointAtServer();
        login = App.start(LoginActivity.class, App.launcherIntent());
        typeSite();
        App.type(login, R.id.etStaffNum, App.STAFF);
        // Focus goes to the still-empty password field so that Enter is handled there; the refusal
        // is an immediate toast, so no wait is needed.
        login.findViewById(R.id.etPassword).requestFocus();
        enter(login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        App.type(login, R.id.etPassword, "654321");
        App.click(login, R.id.btnLogin);
        // The server's answer comes back asynchronously, so the latest toast is polled; after the
        // refusal no activity may have been started.
        App.waitUntil("wrong password refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());

        App.type(login, R.id.etPassword, App.PASSWORD);
        App.click(login, R.id.btnLogin);
        WorkTypeChoiceActivity choice = App.waitForNext(login, WorkTypeChoiceActivity.class);
        assertTrue(title(choice).contains("张明"));
    }

    /** The login rule: while a scan waits for upload, the site cannot be changed; the app says so and puts the site back. */
    @Test
    public void siteNotChangedWhileScansAwaitUpload() {
        App.pointAtServer();
        // Saving App.SITE as the device site and inserting one scan for that site gives a pending
        // upload, so typing the different site 200200 triggers the refusal dialog.
        Tool.writeToSharedPreferences("Key_SiteNumber", App.SITE);
        ScanDataDbModel scan = new ScanDataDbModel();
        scan.setScanType(2);
        scan.setScanHawb("3100000000017");
        scan.setScanSite(App.SITE);
        scan.setScanTime(DateUtil.getDateTime(new Date()));
        // insert must report success, or the test would run without the waiting scan it depends
        // on.
        assertTrue(new ScanDataBLL(YunDaApplication.application).insert(scan));
        login = App.start(LoginActivity.class, App.launcherIntent());
        App.type(login, R.id.etSiteNum, "200200");
        assertEquals("还有扫描数据未上传，不能更换站点", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
        yes();
        assertEquals(App.SITE, App.text(login, R.id.etSiteNum));
    }

    /** The server's versions.tsv offers a newer version, so the confirm screen offers the update. */
    @Test
    public void updateOfferedWhenServerHasNewerVersion() throws IOException {
        // Copies the whole shared data tree into a temporary directory, so appending to
        // versions.tsv and adding an apk leave the shared files untouched for other tests.
        Path data = Files.createTempDirectory("standin-data");
        try (Stream<Path> files = Files.walk(new File("stubs/standin/data").toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Each path is made relative to the source root and resolved under the copy;
                // Files.walk visits a directory before its entries, so folders exist before their
                // files are copied.
                Path to = data.resolve(new File("stubs/standin/data").toPath().relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        // One tab-separated row for 1.15.23.0101, newer than the installed version; its sixth
        // field is 0, while the row in olderServerVersionIsNotOffered, described there as forced,
        // has 1.
        Files.write(data.resolve("versions.tsv"), "1.15.23.0101\tT7\tyd-1.15.23.apk\tV7\tYDNB_1.15.23.0101\t0\t1.15.23#扫描更快\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        byte[] apk = "the new build".getBytes(StandardCharsets.UTF_8);
        // The apk named in the row's third field gets known bytes, so the downloaded file can
        // later be compared byte for byte.
        Files.write(data.resolve("files/yd-1.15.23.apk"), apk);
        // Port 0 lets the server pick a free port; its real host and port are then stored in the
        // upgrade preferences, so the update check goes to this server.
        updateServer = StandInServer.start(0, data.toFile());
        App.pointAtServer();
        Tool.writeToSharedPreferences("Key_UpgradeNewIP", updateServer.host());
        Tool.writeToSharedPreferences("Key_UpgradeNewPort", String.valueOf(updateServer.port()));

        UserConfirmActivity confirm = toUserConfirm(null);
        assertEquals("此版本需要更新", App.text(confirm, R.id.tvVersionMsg));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.15.23.0101"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the positive button starts the download; the test polls until an activity is
        // started and then compares the file at that intent's data path with the bytes written
        // above.
        App.waitUntil("downloaded and handed to the installer", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(new File(shadowOf(confirm).getNextStartedActivity().getData().getPath()).toPath()));
    }

    /** A server version below the installed one (1.15.3 against 1.15.22), even forced, is not offered and login goes on. */
    @Test
    public void olderServerVersionIsNotOffered() throws IOException {
        Path data = Files.createTempDirectory("standin-data");
        // Only top-level regular files are copied, because this test needs no files subdirectory:
        // nothing is downloaded.
        try (Stream<Path> tables = Files.list(new File("stubs/standin/data").toPath())) {
            for (Path p : (Iterable<Path>) tables.filter(Files::isRegularFile)::iterator) {
                Files.copy(p, data.resolve(p.getFileName().toString()));
            }
        }
        Files.write(data.resolve("versions.tsv"), "1.15.3.0101\tT8\tyd-1.15.3.apk\tV8\tYDNB_1.15.3.0101\t1\t1.15.3#旧版\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        updateServer = StandInServer.start(0, data.toFile());
        App.pointAtServer();
        Tool.writeToSharedPreferences("Key_UpgradeNewIP", updateServer.host());
        Tool.writeToSharedPreferences("Key_UpgradeNewPort", String.valueOf(updateServer.port()));

        UserConfirmActivity confirm = toUserConfirm(null);
        // The older row was read from the server, so it is the version comparison alone that keeps
        // it from being offered.
        assertEquals("YDNB_1.15.3.0101", Common.gunupdateModel.getVerName()); // the server offers it
        assertEquals("此版本是最新版本", App.text(confirm, R.id.tvVersionMsg));
        App.click(confirm, R.id.btnYes);
        App.next(confirm, MainMenuActivity.class);
        baseDataDownloaded();
    }

    /** The downloaded groups are listed, the one chosen is saved and its job rights fill the business menu. */
    @Test
    public void chooseWorkGroup() {
        App.pointAtServer();
        UserConfirmActivity confirm = toUserConfirm("109");
        // The chosen group 109 is stored under Key_GropId, and the confirm screen shows its id and
        // name.
        assertEquals("109", Tool.readFromSharedPreferences("Key_GropId", ""));
        assertEquals("109", App.text(confirm, R.id.tvWorkID));
        assertEquals("网点到站", App.text(confirm, R.id.tvWorkName));
        // the shared data offers no newer version
        assertEquals("此版本是最新版本", App.text(confirm, R.id.tvVersionMsg));
        App.click(confirm, R.id.btnYes);
        MainMenuActivity menu = App.next(confirm, MainMenuActivity.class);
        baseDataDownloaded();
        App.click(menu, R.id.btnBusiness);
        BusinessOperMenuActivity business = App.next(menu, BusinessOperMenuActivity.class);
        // The first slot of the business menu is filled from the group's job rights.
        assertEquals("网点到站[1]", App.text(business, R.id.btnOper01));
    }

    /** On the business menu, the digit key of an empty slot leaves the menu open. */
    @Test
    public void digitKeyOfAnEmptyBusinessSlotKeepsTheMenuOpen() {
        MainMenuActivity menu = App.loginToMainMenu("109");
        App.click(menu, R.id.btnBusiness);
        BusinessOperMenuActivity business = App.next(menu, BusinessOperMenuActivity.class);
        // The sixth slot is disabled because the group has only five rights; pressing its digit
        // key must neither finish the menu nor start another screen.
        assertFalse(business.findViewById(R.id.btnOper06).isEnabled()); // the group has five rights
        // Only ACTION_DOWN is sent; App.idle lets any posted work run before the checks.
        business.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
        App.idle();
        assertFalse(business.isFinishing());
        assertNull(shadowOf(business).getNextStartedActivity());
    }

    /** Back from the main menu, confirmed; the login screen, shown again, logs the user out at the server and exits. */
    @Test
    public void logOutAndExit() {
        App.pointAtServer();
        UserConfirmActivity confirm = toUserConfirm(null);
        App.click(confirm, R.id.btnYes);
        MainMenuActivity menu = App.next(confirm, MainMenuActivity.class);
        baseDataDownloaded();
        // The logout count before leaving is kept, so the wait looks only for a new record and
        // get(logouts) reads exactly that record.
        int logouts = App.server().store().records("logout").size();

        App.click(menu, R.id.btnBack);
        yes();
        assertTrue(menu.isFinishing());
        // Android brings the login screen back to the front
        new Instrumentation().callActivityOnRestart(login);
        App.waitUntil("logged out at the server", () -> App.server().store().records("logout").size() > logouts);
        assertEquals(App.STAFF, App.server().store().records("logout").get(logouts).get("user"));
        App.waitUntil("app exited", login::isFinishing);
    }

    /** The login screen's contacts button opens the contacts screen; back closes it. */
    @Test
    public void contacts() {
        App.pointAtServer();
        login = App.start(LoginActivity.class, App.launcherIntent());
        App.click(login, R.id.btnContacts);
        ContactsActivity contacts = App.next(login, ContactsActivity.class);
        assertEquals("联系方式", title(contacts));
        App.click(contacts, R.id.btnBack);
        assertTrue(contacts.isFinishing());
    }

    /** From the launcher entry to the confirm screen, answering the site dialog, choosing the group with this id (null: the first). */
    private UserConfirmActivity toUserConfirm(String groupId) {
        // Each step depends on the one before: the site dialog must be answered before login, and
        // the group list must be downloaded before a row can be chosen.
        login = App.start(LoginActivity.class, App.launcherIntent());
        typeSite();
        App.type(login, R.id.etStaffNum, App.STAFF);
        App.type(login, R.id.etPassword, App.PASSWORD);
        App.click(login, R.id.btnLogin);
        WorkTypeChoiceActivity choice = App.waitForNext(login, WorkTypeChoiceActivity.class);
        ListView groups = choice.findViewById(R.id.lv_WorkType);
        App.click(choice, R.id.btn_Update);
        // Waits both for rows and for the latest dialog to close; checking only the count could
        // click a row while the download is still running.
        App.waitUntil("groups and job rights downloaded", () -> groups.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // Row 0 is the default; the loop keeps the last matching index, so a null or absent
        // groupId picks the first row, and "109" found at index 2 of 3 rows gives row 2.
        int row = 0;
        for (int i = 0; groupId != null && i < groups.getAdapter().getCount(); i++) {
            if (groupId.equals(((WorkGroupDBModel) groups.getAdapter().getItem(i)).getGroupID())) {
                row = i;
            }
        }
        // The row's view is built from the adapter and clicked directly; App.idle lets the started
        // screen be recorded before App.next reads it.
        groups.getAdapter().getView(row, null, groups).performClick();
        App.idle();
        return App.next(choice, UserConfirmActivity.class);
    }

    /** Waits for the base-data download that the confirm screen starts, so that it ends before the database is closed. */
    private static void baseDataDownloaded() {
        // Polls the static status; the reset in newProcess ensures that the success it sees comes
        // from this test's download.
        App.waitUntil("base data downloaded", () -> Common.downloadStatus == DownloadStatusEnum.DOWNLOADSUCCESS);
    }

    /** Types the site; a new device asks whether to change its site: yes. */
    private void typeSite() {
        App.type(login, R.id.etSiteNum, App.SITE);
        // Typing the site on a new device opens a dialog at once, and yes() asserts that it is
        // showing before pressing Yes.
        yes();
    }

    /** Presses Yes on the app's dialog on screen. */
    private static void yes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // performClick returns true only when a click listener ran, so this also proves the Yes
        // button had a handler.
        assertTrue(dialog.findViewById(R.id.btnYes).performClick());
        App.idle();
    }

    private static void enter(Activity activity) {
        // Sends both the down and the up event of Enter, so a handler on either edge sees a
        // complete key press; App.idle then runs the resulting work.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        App.idle();
    }

    private static String title(Activity activity) {
        // Reads the title from the action bar's custom view; it throws a NullPointerException if
        // the activity has no action bar or no custom view.
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString();
    }
}
