package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.MultipleBTActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.RefluxPiecesMenuActivity;
import com.selderix.yundainside.bll.BtMultipleRingBll;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.fragment.ArrivalInScanFragment;
import com.selderix.yundainside.fragment.LoadScanFragment;
import com.selderix.yundainside.fragment.RefluxPiecesScanFragment;
import com.selderix.yundainside.fragment.TransferOutScanFragment;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The split-screen fragments of MultipleBTActivity for types 90 and 97: reached from the reflux menu
 * (BOM st=90 → btnReflux02), fed by the first half's Bluetooth ring scanner as MultipleBTActivity routes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitScreenFragmentsTest {

    private static final String RING = "00:11:22:33:44:66";

    @After
    public void tearDown() {
        EcobagJobsTest.awaitRunningEvents();
        App.tearDown();
    }

    @Test
    public void refluxFragmentIsShownForType90AndStoresRingScans() {
        MultipleBTActivity screen = openSplitScreen(false);
        assertTrue(screen.getFragmentManager().findFragmentByTag(MultipleBTActivity.FirstFragment) instanceof RefluxPiecesScanFragment);
        OutputStream ring = connectRing(screen);
        ringScan(ring, EcobagJobsTest.BILL, stored("90", 1));
        ringScan(ring, EcobagJobsTest.BILL2, stored("90", 2));
        App.click(screen, R.id.btnAdd); // nothing typed
        assertEquals("用户" + App.STAFF + "-->" + screen.getString(R.string.bill_is_null), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> rows = App.rows("SELECT * FROM tmsScanData WHERE ScanType=90 ORDER BY ID");
        assertEquals(EcobagJobsTest.BILL2, rows.get(1).get("ScanHawb"));
        assertEquals(App.STAFF, rows.get(1).get("ScanUser"));
    }

    @Test
    public void loadFragmentIsShownForType97AndStoresRingScans() {
        MultipleBTActivity screen = openSplitScreen(true);
        App.click(screen, R.id.btn_SwitchType_1);
        AbsListView types = (AbsListView) latestPopup().getContentView().findViewById(R.id.gv_list);
        types.performItemClick(null, 5, 5); // 装车扫描
        EcobagJobsTest.yes();
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(screen.getFragmentManager().findFragmentByTag(MultipleBTActivity.FirstFragment) instanceof LoadScanFragment);
        assertEquals("装车扫描", App.text(screen, R.id.btn_SwitchType_1));
        OutputStream ring = connectRing(screen);
        String noPlace = App.STAFF + "-->请输入有效的装车位！";
        ringScan(ring, EcobagJobsTest.BILL, () -> noPlace.equals(ShadowToast.getTextOfLatestToast()));
        ringScan(ring, "ZC001", () -> "ZC001".equals(App.text(screen, R.id.etCarNum)));
        ringScan(ring, "30000000001", () -> "30000000001".equals(App.text(screen, R.id.etCarLine)));
        ringScan(ring, "200200", () -> CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        EcobagJobsTest.yes(); // site locked
        ringScan(ring, EcobagJobsTest.BILL, stored("97", 1));
        ringScan(ring, EcobagJobsTest.BILL2, stored("97", 2));
        List<Map<String, String>> rows = App.rows("SELECT * FROM tmsScanData WHERE ScanType=97 ORDER BY ID");
        for (Map<String, String> row : rows) {
            assertEquals("200200", row.get("NextSiteID"));
            assertEquals("30000000001", row.get("ReasonMemo"));
            assertEquals("ZC001", row.get("SignComments"));
            assertEquals(App.STAFF, row.get("ScanUser"));
        }
        assertEquals(1, App.rows("SELECT * FROM tmsScanData WHERE ScanType=973").size()); // the voucher's session
    }

    /** The arrival and transfer fragments' launch helpers open the split screen with the fragment first. */
    @Test
    public void arrivalAndTransferFragmentsLaunchTheSplitScreen() {
        MainMenuActivity menu = EcobagJobsTest.login();
        ArrivalInScanFragment.launch(menu);
        MultipleBTActivity screen = App.next(menu, MultipleBTActivity.class);
        assertTrue(screen.getFragmentManager().findFragmentByTag(MultipleBTActivity.FirstFragment) instanceof ArrivalInScanFragment);
        TransferOutScanFragment.launch(menu);
        screen = App.next(menu, MultipleBTActivity.class);
        assertTrue(screen.getFragmentManager().findFragmentByTag(MultipleBTActivity.FirstFragment) instanceof TransferOutScanFragment);
    }

    /** Main menu → business menu (st=90) → reflux menu → btnReflux02: the split screen for type 90. */
    private static MultipleBTActivity openSplitScreen(boolean sites) {
        MainMenuActivity menu = EcobagJobsTest.login();
        if (sites) {
            EcobagJobsTest.downloadSites(menu);
        }
        App.waitUntil("barcode rules", () -> !App.rows("SELECT * FROM tmsBarcodeRuleTable").isEmpty());
        App.click(menu, R.id.btnBusiness);
        BusinessOperMenuActivity bom = App.next(menu, BusinessOperMenuActivity.class);
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            Button b = bom.findViewById(id);
            if (b.getVisibility() == View.VISIBLE && String.valueOf(b.getTag()).startsWith("90|")) {
                App.click(bom, id);
                RefluxPiecesMenuActivity reflux = App.next(bom, RefluxPiecesMenuActivity.class);
                App.click(reflux, R.id.btnReflux02);
                return App.next(reflux, MultipleBTActivity.class);
            }
        }
        throw new AssertionError("no reflux button in the business menu");
    }

    /**
     * The first half's ring: a bonded Bluetooth scanner, chosen in the ring pop-up (btn_connect_1, search, pick);
     * returns what the ring sends over its socket.
     */
    private static OutputStream connectRing(MultipleBTActivity screen) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice ring = adapter.getRemoteDevice(RING);
        shadowOf(ring).setName("ring");
        shadowOf(ring).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ring));
        App.click(screen, R.id.btn_connect_1);
        View popup = latestPopup().getContentView();
        assertTrue(popup.findViewById(R.id.btn_search).performClick());
        AbsListView devices = (AbsListView) popup.findViewById(R.id.lvBTDevices);
        assertEquals(1, devices.getAdapter().getCount());
        devices.performItemClick(null, 0, 0);
        TextView mac = screen.findViewById(R.id.tvMAC);
        App.waitUntil("ring connected", () -> RING.equals(mac.getText().toString()));
        try {
            return shadowOf(ring.createRfcommSocketToServiceRecord(UUID.fromString(BtMultipleRingBll.SPP_UUID_1))).getInputStreamFeeder();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One code read by the ring (the reader takes each read as one code); waits until it has been handled. */
    private static void ringScan(OutputStream ring, String code, BooleanSupplier handled) {
        try {
            ring.write(code.getBytes(StandardCharsets.UTF_8));
            ring.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        App.waitUntil(code + " handled", handled);
    }

    private static BooleanSupplier stored(String scanType, int rows) {
        return () -> App.rows("SELECT * FROM tmsScanData WHERE ScanType=?", scanType).size() == rows;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(YunDaApplication.application).getLatestPopupWindow();
    }
}
