package com.selderix.yundainside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selderix.yundainside.activity.LoginActivity;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Files;
import com.selderix.yundainside.util.SelderixScanTestUtil;
import com.selderix.yundainside.util.Tool;
import com.zendalin.core.eventmanager.AndroidEventManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Test harness: the back-end stand-in (one per test JVM), the app's server settings pointed at it, activities started
 * and followed as Android starts them, scans sent as the device scanner sends them, and the app's tables read back.
 * Call {@link #tearDown()} after each test (closes the screens and the database).
 */
public final class App {

    /** A user in the stand-in's data (stubs/standin/data/users.tsv). */
    public static final String SITE = "100100", STAFF = "1001", PASSWORD = "123456";

    private static StandInServer server;
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    private App() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0, new File("stubs/standin/data"));
                // The two test JVMs run at once, and an intercept download empties these device
                // folders first, so each JVM gets its own.
                File own = java.nio.file.Files.createTempDirectory("device").toFile();
                Files.ExpInterpt = own + "/interpt/";
                Files.ExpInterptFourPone = own + "/interptFourPone/";
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The app's server settings (the keys ServerSettingActivity saves) pointed at the stand-in. */
    public static void pointAtServer() {
        String host = server().host(), port = String.valueOf(server().port()), url = server().url();
        for (String key : new String[]{"Key_ProduceIP", "Key_QueryIP", "Key_UpgradeNewIP", "Key_UpdateIP", "Key_WSKIP"}) {
            Tool.writeToSharedPreferences(key, host);
        }
        for (String key : new String[]{"Key_ProducePort", "Key_QueryPort", "Key_UpgradeNewPort", "Key_UpdatePort", "Key_WSKPort"}) {
            Tool.writeToSharedPreferences(key, port);
        }
        for (String key : new String[]{"Key_UploadAddress1", "Key_NewProductAddress", "Key_problemImgAddress2", "Key_PrintPkgAddress",
                "Key_DdPkgErrCheckAddress", "Key_configControl1", "Key_cloudstoreAddress", "matteraddress"}) {
            Tool.writeToSharedPreferences(key, url);
        }
        for (String key : new String[]{"lanjiejianCheckAddress", "Key_PkgCheck", "Key_PkgAutomatic", "Key_pkgnextCheckAdddress",
                "Key_PkgCheckNewAddress", "Key_misclassCheckAddress", "loadCheckAddress", "cjtCheckAddress", "Key_LoadRoute",
                "Key_EcobagRepair", "Key_rockvirAddress", "Key_gekoubindUploadAddress", "Key_MatrixSystem"}) {
            Tool.writeToSharedPreferences(key, url + "/check");
        }
        Tool.writeToSharedPreferences("Key_TransBianfenAddress", url + "/ydadl/public/common/getNextSite");
        // nothing may reach an address from the code's defaults
        assertEquals(host, AppHelper.getProduceServerIP());
        assertTrue(AppHelper.getPkgAutomaticAddress().startsWith(url));
        assertTrue(AppHelper.getMisclassCheckAddress().startsWith(url));
    }

    /** Creates, starts and resumes an activity as Android does for this intent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(YunDaApplication.application, type));
    }

    /** Starts the activity that {@code from} asked Android to start last, and checks its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            intent = i;
        }
        if (intent == null) {
            intent = shadowOf(YunDaApplication.application).getNextStartedActivity();
        }
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Clicks the view with this id on the screen, then lets the app run. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        assertTrue(view.performClick());
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A barcode from the device scanner, as its broadcast reaches the screens. */
    public static void scan(String barcode) {
        YunDaApplication.application.sendBroadcast(new Intent(SelderixScanTestUtil.ACTION).putExtra(SelderixScanTestUtil.EXTRA, barcode));
        idle();
    }

    /** Presses the positive button of the dialog on screen (the app's CommonDialog, or an AlertDialog). */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            dialog.findViewById(R.id.btnYes).performClick();
        }
        idle();
    }

    /** The classic Bluetooth scale the scale tests pair. */
    public static final String SCALE = "00:11:22:33:44:55";

    /** Pairs the BT scale as its pairing screen saves it, with the phone's Bluetooth on. */
    public static void pairScale() {
        Tool.writeToSharedPreferences("Key_BluetoothIsOpen", "1");
        Tool.writeToSharedPreferences("Key_BluetoothMAC", SCALE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The paired scale sends its reading (frames of 30 bytes) until the screen shows it in this view. */
    public static void weigh(Activity screen, int view, String reading) throws Exception {
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE);
        BluetoothSocket socket = scale.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        byte[] frame = String.format("%-30s", reading + reading + reading).getBytes("US-ASCII");
        TextView shown = screen.findViewById(view);
        waitUntil("weight shown", () -> {
            try {
                shadowOf(socket).getInputStreamFeeder().write(frame);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return shown.getText().length() > 0 && Double.parseDouble(shown.getText().toString()) > 0;
        });
    }

    /** Presses yes (or no) on the app's own alert on screen. */
    public static void answer(boolean yes) {
        CommonDialog dialog = CommonDialog.dialog;
        assertTrue("no alert on screen", dialog != null && dialog.isShowing());
        assertTrue(dialog.findViewById(yes ? R.id.btnYes : R.id.btnNo).performClick());
        idle();
    }

    /** Types the text into the field, then presses Enter there. */
    public static void enter(Activity screen, int id, String text) {
        type(screen, id, text);
        screen.findViewById(id).requestFocus();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the event runners (pool threads, real HTTP to the stand-in) and the main looper run until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until {@code from} starts an activity, then starts it. */
    public static <T extends Activity> T waitForNext(Activity from, Class<T> expected) {
        final Intent[] found = new Intent[1];
        waitUntil(expected.getSimpleName() + " started", () -> (found[0] = shadowOf(from).peekNextStartedActivity()) != null
                && expected.getName().equals(found[0].getComponent().getClassName()));
        return next(from, expected);
    }

    /** From the launcher entry to the main menu, as a new user: log in, choose the work group, confirm. */
    public static MainMenuActivity loginToMainMenu() {
        return loginToMainMenu(null);
    }

    /** As {@link #loginToMainMenu()}, choosing the work group with this id (null: the first one listed). */
    public static MainMenuActivity loginToMainMenu(String groupId) {
        pointAtServer();
        LoginActivity login = start(LoginActivity.class, launcherIntent());
        type(login, R.id.etSiteNum, SITE);
        Dialog siteDialog = ShadowDialog.getLatestDialog();
        if (siteDialog != null && siteDialog.isShowing()) { // a new device asks whether to change its site: yes
            siteDialog.findViewById(R.id.btnYes).performClick();
            idle();
        }
        type(login, R.id.etStaffNum, STAFF);
        type(login, R.id.etPassword, PASSWORD);
        click(login, R.id.btnLogin);
        com.selderix.yundainside.activity.WorkTypeChoiceActivity choice =
                waitForNext(login, com.selderix.yundainside.activity.WorkTypeChoiceActivity.class);
        android.widget.ListView groups = choice.findViewById(R.id.lv_WorkType);
        // a new device has no work groups yet: download them (and the job rights)
        click(choice, R.id.btn_Update);
        waitUntil("work groups listed", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        int row = 0;
        for (int i = 0; groupId != null && i < groups.getAdapter().getCount(); i++) {
            if (groupId.equals(((com.selderix.yundainside.model.db.WorkGroupDBModel) groups.getAdapter().getItem(i)).getGroupID())) {
                row = i;
            }
        }
        groups.getAdapter().getView(row, null, groups).performClick();
        idle();
        com.selderix.yundainside.activity.UserConfirmActivity confirm =
                next(choice, com.selderix.yundainside.activity.UserConfirmActivity.class);
        final boolean[] baseData = new boolean[1];
        AndroidEventManager.getInstance().addEventEndListener(YunDaEventCode.Http_Basedata_Upgrade, event -> baseData[0] = true);
        click(confirm, R.id.btnYes);
        MainMenuActivity menu = next(confirm, MainMenuActivity.class);
        // the base data (job rights, permissions, tables) that the confirmation downloads
        waitUntil("base data downloaded", () -> baseData[0]);
        return menu;
    }

    /** The launcher intent of the manifest, as the home screen sends it. */
    public static Intent launcherIntent() {
        Intent intent = YunDaApplication.application.getPackageManager().getLaunchIntentForPackage(YunDaApplication.application.getPackageName());
        assertNotNull("no launcher entry", intent);
        return intent;
    }

    /** Rows of a query on the app's database, each a column → text map. */
    public static List<Map<String, String>> rows(String sql, String... args) {
        List<Map<String, String>> rows = new ArrayList<>();
        try (Cursor c = DBTool.getDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.put(c.getColumnName(i), c.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** Closes the screens a test opened and the database, so the next test starts as a new process would. */
    public static void tearDown() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
        controllers.clear();
        // work a test started (event runners on pool threads) ends before the next test's app starts; what is still
        // marked running then is dropped, as a new process starts with none
        try {
            java.lang.reflect.Field running = AndroidEventManager.class.getDeclaredField("mapRunningEvents");
            running.setAccessible(true);
            Map<?, ?> events = (Map<?, ?>) running.get(AndroidEventManager.getInstance());
            long end = System.currentTimeMillis() + 10000;
            while (!events.isEmpty() && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            events.clear();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        DBTool.closeDatabase();
        if (server != null) {
            server.store().clear();
        }
        // the app's dialogs kept in static fields: a new process starts without them
        com.selderix.yundainside.dialog.CommonDialog.dialog = null;
        com.selderix.yundainside.dialog.LoginDialog.dialog = null;
        // and the app's run state in Common starts as a new process has it
        com.selderix.yundainside.util.Common.downloadStatus = com.selderix.yundainside.model.DownloadStatusEnum.NONE;
        com.selderix.yundainside.util.Common.uploadStatus = com.selderix.yundainside.model.UploadStatusEnum.NONE;
        com.selderix.yundainside.util.Common.isScan = false;
        com.selderix.yundainside.util.Common.isManualUpload = false;
        com.selderix.yundainside.util.Common.gunupdateModel = null;
        com.selderix.yundainside.util.Common.timerCounter = 0;
        com.selderix.yundainside.util.Common.TimeGps = 0;
    }
}
