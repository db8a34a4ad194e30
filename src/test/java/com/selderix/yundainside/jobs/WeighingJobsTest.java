package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.scan.TruckWeightScanActivity;
import com.selderix.yundainside.activity.setting.BluetoothMatchMenuActivity;
import com.selderix.yundainside.activity.setting.CompanyListActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.activity.setting.MatchBluetoothActivity;
import com.selderix.yundainside.activity.setting.SystemSettingActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.Common;
import com.unisound.client.SpeechSynthesizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J37–J42: weighing and measuring (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class WeighingJobsTest {

    private static final String SCALE = "00:11:22:33:44:55";

    @After
    public void tearDown() {
        App.tearDown();
    }

    @Test
    public void j37TruckWeighingStoresWeighedScansAndBeidouCall() {
        BusinessOperMenuActivity bom = businessMenu("103");
        clickRight(bom, "29|0|");
        TruckWeightScanActivity s = App.waitForNext(bom, TruckWeightScanActivity.class);
        scaleSends(s, "+00123450", "12.34");
        App.scan("YT001");
        App.scan("30123456789");
        App.waitUntil("car line answered", () -> !Common.isScan);
        App.scan("300000");
        assertEquals("站点已锁定", alert());
        answer(R.id.btnYes);
        App.click(s, R.id.btnAdd); // no bill yet
        assertEquals("单号不能为空", ShadowToast.getTextOfLatestToast());
        App.scan("3100000000019");
        App.waitUntil("first saved", () -> "1".equals(App.text(s, R.id.tvCount)));
        scaleSends(s, "+00045600", "4.56");
        App.scan("3100000000026");
        App.waitUntil("second saved", () -> "2".equals(App.text(s, R.id.tvCount)));
        App.waitUntil("chute shown", () -> "A12".equals(App.text(s, R.id.tvGk)));
        App.click(s, R.id.btnComplete); // Beidou call for the last bill
        assertEquals(Arrays.asList("3100000000019|12.34|300000|YT001|30123456789", "3100000000026|4.56|300000|YT001|30123456789"),
                scans(29, "ScanHawb", "Weight", "PriorSiteID", "SignComments", "ReasonMemo"));
        assertEquals(Arrays.asList("3100000000026|4.56|3"), scans(294, "ScanHawb", "Weight", "ReasonCode"));
        assertTrue(SpeechSynthesizer.spoken.contains("A一二"));
    }

    // ---- helpers

    /** The stored scans of this type, oldest first, each as its columns joined by "|". */
    private static List<String> scans(int type, String... columns) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : App.rows("SELECT * FROM tmsScanData WHERE ScanType=? ORDER BY ID", String.valueOf(type))) {
            StringBuilder b = new StringBuilder();
            for (String c : columns) {
                b.append(b.length() == 0 ? "" : "|").append(row.get(c));
            }
            out.add(b.toString());
        }
        return out;
    }
    static void dbg(Activity s) {
        StringBuilder b = new StringBuilder("DBG ");
        for (int id : new int[]{R.id.etGiveStation, R.id.et_givecode, R.id.etSiteNum, R.id.tvSiteName, R.id.etBillNum, R.id.tvCount, R.id.tvGk}) {
            b.append(s.getResources().getResourceEntryName(id)).append('=').append(App.text(s, id)).append(' ');
        }
        b.append("isScan=").append(com.selderix.yundainside.util.Common.isScan).append(" focus=").append(s.getCurrentFocus() == null ? "-" : s.getResources().getResourceEntryName(s.getCurrentFocus().getId())).append(" ");
        b.append("toast=").append(ShadowToast.getTextOfLatestToast());
        b.append(" alert=").append(CommonDialog.dialog != null && CommonDialog.dialog.isShowing() ? alert() : "-");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        b.append(" dialog=").append(d == null ? "-" : d.getClass().getSimpleName() + d.isShowing());
        b.append(" sites=").append(App.rows("SELECT * FROM tmsSite")).append(App.rows("SELECT * FROM tmsSiteIsDistributionTable"));
        System.out.println(b);
    }

    /** Logs in with this work group, pairs the scale in the settings, and opens the operation menu. */
    private static BusinessOperMenuActivity businessMenu(String group) {
        MainMenuActivity mm = App.loginToMainMenu(group);
        downloadSites(mm);
        pairScale(mm);
        App.click(mm, R.id.btnBusiness);
        return App.next(mm, BusinessOperMenuActivity.class);
    }

    /** Clicks the menu button whose job-right tag starts with this text. */
    private static void clickRight(Activity menu, String tagStart) {
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            Button b = menu.findViewById(id);
            if (b.getTag() != null && b.getTag().toString().startsWith(tagStart)) {
                assertTrue(tagStart + " enabled", b.isEnabled());
                App.click(menu, id);
                return;
            }
        }
        throw new AssertionError("no button " + tagStart);
    }

    /** The text of the app's alert on screen. */
    private static String alert() {
        assertTrue("no alert", CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        return ((TextView) CommonDialog.dialog.findViewById(R.id.tvContent)).getText().toString();
    }

    /** Presses a button of the app's alert on screen. */
    private static void answer(int button) {
        alert();
        CommonDialog.dialog.findViewById(button).performClick();
        App.idle();
    }

    /** Download, site list, update: the sites that site codes are checked against. */
    private static void downloadSites(MainMenuActivity mm) {
        App.click(mm, R.id.btnDownload);
        DownloadInfoActivity dl = App.next(mm, DownloadInfoActivity.class);
        App.click(dl, R.id.btnComList);
        CompanyListActivity sites = App.next(dl, CompanyListActivity.class);
        App.click(sites, R.id.btnUpdate);
        App.waitUntil("sites downloaded", () -> !"0".equals(App.text(sites, R.id.tvCount)));
    }

    /** Settings, Bluetooth devices, scale: the user finds the scale and pairs it. */
    private static void pairScale(MainMenuActivity mm) {
        App.click(mm, R.id.btnSysSetting);
        SystemSettingActivity sys = App.next(mm, SystemSettingActivity.class);
        App.click(sys, R.id.btnMatchBluetooth);
        BluetoothMatchMenuActivity devices = App.next(sys, BluetoothMatchMenuActivity.class);
        App.click(devices, R.id.btn1);
        MatchBluetoothActivity m = App.next(devices, MatchBluetoothActivity.class);
        m.findViewById(R.id.cb).performClick(); // the scale is used
        App.click(m, R.id.btnSearch);
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE);
        YunDaApplication.application.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scale));
        App.idle();
        ListView lv = m.findViewById(R.id.lv);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        App.click(m, R.id.btnYes);
        YunDaApplication.application.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, scale).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        App.idle();
        assertTrue(ShadowToast.getTextOfLatestToast() + " mac=" + App.text(m, R.id.tvMAC), m.isFinishing());
    }

    /** The scale streams this reading over its RFCOMM link until the screen shows the weight. */
    private static void scaleSends(Activity screen, String reading, String shown) {
        TextView weight = screen.findViewById(R.id.weight);
        OutputStream feed;
        try {
            BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE)
                    .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            feed = shadowOf(socket).getInputStreamFeeder();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        App.waitUntil("scale shows " + shown, () -> {
            try {
                feed.write(reading.getBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return shown.equals(weight.getText().toString());
        });
    }
}
