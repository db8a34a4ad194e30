/*
 * Robolectric tests that drive the app from login through the settings menu to each Bluetooth
 * pairing screen, then read back the shared preferences that screen wrote. bluetoothMenu gives
 * every test the same path into the pairing menu. pair then plays out a search: it sends discovery
 * and bond broadcasts, and broadcast runs the looper after each one so the screen's receiver has
 * acted before the next step. The last test moves to the split scanning screen, where a second
 * operator must pick a business type before the login dialog opens for them.
 */
package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.MultipleBTActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.RefluxPiecesMenuActivity;
import com.selderix.yundainside.dialog.LoginDialog;
import com.selderix.yundainside.fragment.RefluxPiecesScanFragment;
import com.selderix.yundainside.fragment.TransferOutScanFragment;
import com.selderix.yundainside.activity.setting.BluetoothMatchMenuActivity;
import com.selderix.yundainside.activity.setting.BluetoothPkActivity;
import com.selderix.yundainside.activity.setting.BluetoothPrintActivity;
import com.selderix.yundainside.activity.setting.BluetoothPrintMdActivity;
import com.selderix.yundainside.activity.setting.BluetoothPrintRmActivity;
import com.selderix.yundainside.activity.setting.BluetoothRfidActivity;
import com.selderix.yundainside.activity.setting.BluetoothRingMatchActivity;
import com.selderix.yundainside.activity.setting.DynamicScalesMatchActivity;
import com.selderix.yundainside.activity.setting.MatchBluetoothActivity;
import com.selderix.yundainside.activity.setting.SystemSettingActivity;
import com.selderix.yundainside.util.Tool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pairing the Bluetooth devices from System settings → Bluetooth menu. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Runs after every test and hands the reset of screens and app state to App.tearDown.
     */
    @After
    public void tearDown() {
        App.tearDown();
    }

    /**
     * Each App.next takes the activity that the preceding click started, so the clicks must stay
     * in this order: main menu, system settings, then Bluetooth matching.
     */
    private static BluetoothMatchMenuActivity bluetoothMenu() {
        MainMenuActivity menu = App.loginToMainMenu();
        App.click(menu, R.id.btnSysSetting);
        SystemSettingActivity settings = App.next(menu, SystemSettingActivity.class);
        App.click(settings, R.id.btnMatchBluetooth);
        return App.next(settings, BluetoothMatchMenuActivity.class);
    }

    /**
     * Sending through the application context reaches any receiver a screen registered; App.idle
     * lets that receiver run before the caller looks at the list or the screen state.
     */
    private static void broadcast(Intent intent) {
        YunDaApplication.application.sendBroadcast(intent);
        App.idle();
    }

    /** Searches, finds the device, picks it in the list, presses Yes and lets the bond complete. */
    private static void pair(Activity screen, String mac) {
        // The same device object goes into both the found intent and the bond intent, so the
        // screen sees a single device throughout.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        App.click(screen, R.id.btnSearch);
        // Discovery started, device found, discovery finished is the order a real search sends,
        // and the screen fills its list from the found event.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ListView list = screen.findViewById(R.id.lv);
        // Exactly one row is expected, the one found device, so a stale entry from earlier would
        // fail here.
        assertEquals(1, list.getAdapter().getCount());
        // Clicking through the list's own item click path selects the row the same way a tap
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        App.click(screen, R.id.btnYes);
        // A screen that finishes as soon as Yes is pressed skips the bond broadcast; the other
        // screens only finish once they hear the bond state reach BOND_BONDED.
        if (!screen.isFinishing()) {
            broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        }
        // Either way the pairing screen must end up finishing.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scalePairing() {
        // Scale pairing also stores the enable flag as "1" beside the MAC.
        BluetoothMatchMenuActivity menu = bluetoothMenu();
        App.click(menu, R.id.btn1);
        MatchBluetoothActivity screen = App.next(menu, MatchBluetoothActivity.class);
        ((android.widget.CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
        // Pressing Yes with the check box ticked but no device chosen must raise the "MAC not
        // empty" toast and keep the screen open.
        App.click(screen, R.id.btnYes);
        assertEquals(screen.getString(R.string.MatchBluetooth_toast_MACNotEmpty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        pair(screen, "00:11:22:33:44:01");
        assertEquals("1", Tool.readFromSharedPreferences("Key_BluetoothIsOpen", ""));
        assertEquals("00:11:22:33:44:01", Tool.readFromSharedPreferences("Key_BluetoothMAC", ""));
    }

    @Test
    public void ringScannerPairing() {
        BluetoothMatchMenuActivity menu = bluetoothMenu();
        App.click(menu, R.id.btn2);
        // The ring screen needs cbEnableRing ticked before pairing, and it stores only the MAC.
        BluetoothRingMatchActivity screen = App.next(menu, BluetoothRingMatchActivity.class);
        ((android.widget.CheckBox) screen.findViewById(R.id.cbEnableRing)).setChecked(true);
        pair(screen, "00:11:22:33:44:02");
        assertEquals("00:11:22:33:44:02", Tool.readFromSharedPreferences("Key_BluetoothRingMac", ""));
    }

    @Test
    public void dynamicScalePairing() {
        BluetoothMatchMenuActivity menu = bluetoothMenu();
        App.click(menu, R.id.btn3);
        // The dynamic scale stores its own enable flag and MAC, under keys separate from the plain
        // scale.
        DynamicScalesMatchActivity screen = App.next(menu, DynamicScalesMatchActivity.class);
        ((android.widget.CheckBox) screen.findViewById(R.id.cbEnableScales)).setChecked(true);
        pair(screen, "00:11:22:33:44:03");
        assertEquals("1", Tool.readFromSharedPreferences("Key_DynamicScalesIsOpen", ""));
        assertEquals("00:11:22:33:44:03", Tool.readFromSharedPreferences("Key_DynamicScalesMac", ""));
    }

    @Test
    public void pk30Pairing() {
        BluetoothMatchMenuActivity menu = bluetoothMenu();
        App.click(menu, R.id.btn4);
        // The PK screen saves the address under blueToothPKAddress.
        BluetoothPkActivity screen = App.next(menu, BluetoothPkActivity.class);
        ((android.widget.CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
        pair(screen, "00:11:22:33:44:04");
        assertEquals("00:11:22:33:44:04", Tool.readFromSharedPreferences("blueToothPKAddress", ""));
    }

    @Test
    public void rfidReaderPairing() {
        BluetoothMatchMenuActivity menu = bluetoothMenu();
        App.click(menu, R.id.btn5);
        BluetoothRfidActivity screen = App.next(menu, BluetoothRfidActivity.class);
        ((android.widget.RadioButton) screen.findViewById(R.id.rbA100)).setChecked(true);
        pair(screen, "00:11:22:33:44:05");
        assertEquals(0, Tool.readFromSharedPreferences("BLUE_TOOTH_RFIDType", -1));
        assertEquals("00:11:22:33:44:05", Tool.readFromSharedPreferences("blueToothRFIDAddress", ""));
    }

    @Test
    public void printerPairing() {
        BluetoothMatchMenuActivity menu = bluetoothMenu();
        App.click(menu, R.id.btn6);
        BluetoothPrintActivity label = App.next(menu, BluetoothPrintActivity.class);
        ((android.widget.RadioButton) label.findViewById(R.id.rb_zike)).setChecked(true);
        pair(label, "00:11:22:33:44:06");
        assertEquals("00:11:22:33:44:06", Tool.readFromSharedPreferences("Key_BluetoothPrintMAC", ""));
        assertEquals(1, Tool.readFromSharedPreferences("Key_PrintType", -1));

        // The Bluetooth menu is still open after each pairing screen finishes, so the same menu
        // object is clicked again for the next printer.
        App.click(menu, R.id.btn7);
        BluetoothPrintRmActivity rm = App.next(menu, BluetoothPrintRmActivity.class);
        ((android.widget.CheckBox) rm.findViewById(R.id.cb)).setChecked(true);
        pair(rm, "00:11:22:33:44:07");
        assertEquals("00:11:22:33:44:07", Tool.readFromSharedPreferences("Key_BluetoothRmBluetooth", ""));

        App.click(menu, R.id.btn8);
        BluetoothPrintMdActivity md = App.next(menu, BluetoothPrintMdActivity.class);
        ((android.widget.CheckBox) md.findViewById(R.id.cb)).setChecked(true);
        pair(md, "00:11:22:33:44:08");
        assertEquals("1", Tool.readFromSharedPreferences("Key_BluetoothMdIsOpen", ""));
        assertEquals("00:11:22:33:44:08", Tool.readFromSharedPreferences("Key_BluetoothMdBluetooth", ""));
    }

    @Test
    public void secondOperatorLogsInOnTheSplitScreen() {
        // Logs in with work group 108, whose business menu holds the reflux button used below.
        MainMenuActivity menu = App.loginToMainMenu("108");
        App.click(menu, R.id.btnBusiness);
        BusinessOperMenuActivity business = App.next(menu, BusinessOperMenuActivity.class);
        Button reflux = business.findViewById(R.id.btnOper01);
        // The first business button's tag must start with "90|" before the test relies on it.
        assertTrue(String.valueOf(reflux.getTag()).startsWith("90|"));
        App.click(business, R.id.btnOper01);
        RefluxPiecesMenuActivity refluxMenu = App.next(business, RefluxPiecesMenuActivity.class);
        App.click(refluxMenu, R.id.btnReflux02);
        MultipleBTActivity split = App.next(refluxMenu, MultipleBTActivity.class);
        // The split screen opens with the reflux scan fragment in the first pane.
        assertTrue(split.getFragmentManager().findFragmentByTag(MultipleBTActivity.FirstFragment) instanceof RefluxPiecesScanFragment);
        // the second operator must choose a business first
        App.click(split, R.id.btn_Logout_2);
        // Logging in the second operator before any business is chosen only shows a toast.
        assertEquals(split.getString(R.string.Tips_PleasChoiceType), ShadowToast.getTextOfLatestToast());
        App.click(split, R.id.btn_SwitchType_2);
        // The type grid sits in a popup window, so it is taken from the shadow application's
        // latest popup rather than from the activity.
        GridView types = org.robolectric.Shadows.shadowOf(YunDaApplication.application).getLatestPopupWindow().getContentView().findViewById(R.id.gv_list);
        types.performItemClick(null, 2, 2);  // 发件扫描 (18)
        App.idle();
        App.click(split, R.id.btn_Logout_2);
        // LoginDialog keeps the dialog it just showed in a static field, which is how the test
        // reaches its fields.
        Dialog login = LoginDialog.dialog;
        ((EditText) login.findViewById(R.id.etStaffNum)).setText("1002");
        ((EditText) login.findViewById(R.id.etPassword)).setText("abc123");
        login.findViewById(R.id.btnYes).performClick();
        // The login answers asynchronously, so the test waits for the second user label to show
        // the staff number.
        App.waitUntil("second operator logged in", () -> "1002".equals(App.text(split, R.id.tv_User_2)));
        // The type chosen in the grid decides the fragment that now fills the second pane.
        assertTrue(split.getFragmentManager().findFragmentByTag(MultipleBTActivity.SecondFragment) instanceof TransferOutScanFragment);
    }
}
