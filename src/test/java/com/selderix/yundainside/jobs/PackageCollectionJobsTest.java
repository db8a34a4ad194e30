package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.PkgCollectDeliverMenuActivity;
import com.selderix.yundainside.activity.menu.PkgCollectScanMenuActivity;
import com.selderix.yundainside.activity.menu.PkgCollectAutoMenuActivity;
import com.selderix.yundainside.activity.menu.PkgCollectDeliverCheckMenuActivity;
import com.selderix.yundainside.activity.scan.PkgCollectCheckDlScanActivity;
import com.selderix.yundainside.activity.scan.PkgCollectCheckNewScanActivity;
import com.selderix.yundainside.activity.menu.TerminalLoadMenuActivity;
import com.selderix.yundainside.activity.menu.TerminalTransfoutMenuActivity;
import com.selderix.yundainside.activity.menu.PkgCollectArrivalMenuActivity;
import com.selderix.yundainside.activity.scan.PkgCollectArrivalAutoScanActivity;
import com.selderix.yundainside.activity.scan.PkgCollectArrivalScanActivity;
import com.selderix.yundainside.activity.scan.MdPrintScanActivity;
import com.selderix.yundainside.activity.scan.PkgCollectScan1Activity;
import com.selderix.yundainside.activity.setting.BluetoothPrintMdActivity;
import com.smart.io.PortManager;
import com.selderix.yundainside.activity.scan.TerminalTransferSendBindScanActivity;
import com.selderix.yundainside.activity.scan.TerminalTransferSendUnbindScanActivity;
import com.selderix.yundainside.activity.scan.TerminalLoadBindScanActivity;
import com.selderix.yundainside.activity.scan.TerminalLoadUnbindScanActivity;
import com.selderix.yundainside.activity.scan.PkgCollectScan3Activity;
import com.selderix.yundainside.activity.scan.PkgCollectScanAuto4Activity;
import com.selderix.yundainside.activity.team.TeamManagerPkgAutoScanActivity;
import com.selderix.yundainside.activity.setting.BluetoothMatchMenuActivity;
import com.selderix.yundainside.activity.setting.BluetoothPrintActivity;
import com.selderix.yundainside.activity.setting.SystemSettingActivity;
import com.selderix.yundainside.activity.setting.CompanyListActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.Tool;
import com.gprinter.io.BluetoothPort;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Package collection: group 106 holds scan type 3 (stubs/standin/data/jobrights.tsv). */
@RunWith(RobolectricTestRunner.class)
public class PackageCollectionJobsTest {

    private static final String PRINTER = "00:11:22:33:44:55";

    @After
    public void tearDown() {
        App.tearDown();
    }

    private MainMenuActivity mm;

    /** Logs in with the package group, downloads the sites, waits for rights and permissions, opens BOM st=3. */
    private PkgCollectScanMenuActivity collectionMenu() {
        mm = App.loginToMainMenu("106");
        App.click(mm, R.id.btnDownload);
        DownloadInfoActivity dl = App.next(mm, DownloadInfoActivity.class);
        App.click(dl, R.id.btnComList);
        CompanyListActivity sites = App.next(dl, CompanyListActivity.class);
        App.click(sites, R.id.btnUpdate);
        App.waitUntil("job rights, sites and permissions downloaded", () -> !App.rows("SELECT * FROM tmsJobRightsTable WHERE GroupID='106'").isEmpty()
                && !App.rows("SELECT * FROM tmsBarcodeIsUsedTable WHERE code='4020'").isEmpty() && !App.rows("SELECT * FROM tmsSite").isEmpty());
        App.click(mm, R.id.btnBusiness);
        BusinessOperMenuActivity bom = App.next(mm, BusinessOperMenuActivity.class);
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            if (String.valueOf(bom.findViewById(id).getTag()).startsWith("3|")) {
                App.click(bom, id);
            }
        }
        return App.next(bom, PkgCollectScanMenuActivity.class);
    }

    private PkgCollectDeliverMenuActivity deliverMenu() {
        PkgCollectScanMenuActivity menu = collectionMenu();
        App.click(menu, R.id.btnCollect01);
        return App.next(menu, PkgCollectDeliverMenuActivity.class);
    }

    /** Presses a button of the app's dialog on screen (CommonDialog). */
    private static void answer(int button) {
        assertTrue("no dialog", CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        assertTrue(CommonDialog.dialog.findViewById(button).performClick());
        App.idle();
    }

    /** Taps a check box or radio button. */
    private static void check(Activity activity, int id) {
        android.widget.CompoundButton box = activity.findViewById(id);
        assertTrue(box.isEnabled() && !box.isChecked());
        box.performClick();
        App.idle();
    }

    /** Back to the menu from a scan screen; Android then pauses and destroys the finished screen (the harness does not). */
    private static void leave(Activity screen) {
        App.click(screen, R.id.btnBack);
        answer(R.id.btnYes);
        gone(screen);
    }

    /** Android pauses and destroys a screen that finished itself (the harness does not). */
    private static void gone(Activity screen) {
        assertTrue(screen.isFinishing());
        android.app.Instrumentation android = new android.app.Instrumentation();
        android.callActivityOnPause(screen);
        android.callActivityOnStop(screen);
        android.callActivityOnDestroy(screen);
        App.idle();
    }

    /** Types into a field the user has tapped, then presses Enter. */
    private static void typeEnter(Activity activity, int id, String text) {
        activity.findViewById(id).requestFocus();
        App.type(activity, id, text);
        enter(activity);
    }

    private static void enter(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        App.idle();
    }

    /** The records of this kind the stand-in server got whose field has this value (the server lives as long as the JVM). */
    private static List<Map<String, String>> sent(String kind, String field, String value) {
        List<Map<String, String>> found = new java.util.ArrayList<>();
        for (Map<String, String> record : App.server().store().records(kind)) {
            if (value.equals(record.get(field))) {
                found.add(record);
            }
        }
        return found;
    }

    private static List<Map<String, String>> scans(int scanType) {
        return App.rows("SELECT * FROM tmsScanData WHERE ScanType=? ORDER BY ScanHawb", String.valueOf(scanType));
    }

    @Test
    public void collectionScanStoresWaybillsAgainstPackageStationAndEcobag() {
        PkgCollectDeliverMenuActivity pdm = deliverMenu();
        App.click(pdm, R.id.btnCollect01);
        PkgCollectScan1Activity scan = App.next(pdm, PkgCollectScan1Activity.class);
        check(scan, R.id.cb_checkOnline); // online check on
        App.scan("230000000001"); // ecobag, checked online (usable)
        App.waitUntil("ecobag checked", () -> scan.findViewById(R.id.etBigPckg).isFocused());
        App.scan("9000000000001"); // big package, checked online: a C-type bag (bag_types.tsv)
        App.waitUntil("package checked", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnYes);
        App.scan("200200");
        assertEquals("南区网点", App.text(scan, R.id.tvSiteName));
        App.type(scan, R.id.etBillNum, "31000"); // a mistake: too short
        enter(scan);
        assertEquals("运单号为空或格式不正确", ShadowToast.getTextOfLatestToast());
        App.scan("3100000000001");
        App.waitUntil("first waybill stored", () -> scans(3).size() == 1);
        App.scan("3100000000002");
        App.waitUntil("second waybill stored", () -> scans(3).size() == 2);
        assertEquals("2", App.text(scan, R.id.tvCount));
        for (Map<String, String> row : scans(3)) {
            assertEquals("9000000000001", row.get("PackageNo"));
            assertEquals("200200", row.get("NextSiteID"));
            assertEquals("230000000001", row.get("SubScanHawb"));
            assertEquals("1", row.get("ReasonCode")); // the online check's verdict (pkgcheck.tsv)
            assertEquals("CLB", row.get("WORK_GK"));
            assertEquals("0", row.get("UploadStatus"));
        }
        assertEquals("3100000000001", scans(3).get(0).get("ScanHawb"));
    }

    /** The user searches; a Bluetooth printer in range is reported by the system, chosen, and paired. */
    private static void pairPrinter(Activity pairing, int printerType) {
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
        App.click(pairing, R.id.btnSearch);
        pairing.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        App.idle();
        ListView devices = pairing.findViewById(R.id.lv);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        if (printerType != 0) {
            check(pairing, printerType);
        }
        App.click(pairing, R.id.btnYes);
        pairing.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        App.idle();
        assertTrue(pairing.isFinishing());
    }

    @Test
    public void threeStageCollectionPrintsTheBagCardAndStoresEachWaybill() {
        PkgCollectDeliverMenuActivity pdm = deliverMenu();
        // the label printer is paired first (settings, Bluetooth devices, label printer)
        App.click(mm, R.id.btnSysSetting);
        SystemSettingActivity settings = App.next(mm, SystemSettingActivity.class);
        App.click(settings, R.id.btnMatchBluetooth);
        BluetoothMatchMenuActivity devices = App.next(settings, BluetoothMatchMenuActivity.class);
        App.click(devices, R.id.btn6);
        pairPrinter(App.next(devices, BluetoothPrintActivity.class), R.id.rb_jiabo);
        App.click(pdm, R.id.btnCollect03);
        PkgCollectAutoMenuActivity auto = App.next(pdm, PkgCollectAutoMenuActivity.class);
        App.click(auto, R.id.btn01);
        PkgCollectScan3Activity scan3 = App.next(auto, PkgCollectScan3Activity.class);
        check(scan3, R.id.cb_print);
        App.waitUntil("printer connected", () -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        check(scan3, R.id.cb_checkLine);
        App.type(scan3, R.id.etLineNumber, "1"); // a mistake: a line has two digits
        enter(scan3);
        assertEquals(scan3.getString(R.string.linebodynumberCorrect), ShadowToast.getTextOfLatestToast());
        int printed = BluetoothPort.written.size();
        // each waybill goes into a new bag; a label names its next station (300000) and batch (0001)
        String[][] items = {{"3100000000011", "900000000000300013000002"}, {"3100000000012", "900000000000500013000004"}};
        for (String[] item : items) {
            App.scan("XT01");
            App.scan("230000000002");
            App.waitUntil("ecobag checked", () -> scan3.findViewById(R.id.etGeKou).isFocused());
            App.scan("012"); // the chute: its next station comes from the line's sorting system
            App.waitUntil("chute's next station", () -> "300000".equals(App.text(scan3, R.id.tvgkNext)));
            App.scan(item[1]);
            App.waitUntil("bag checked", () -> CommonDialog.dialog.isShowing());
            answer(R.id.btnYes); // C-type bag (bag_types.tsv)
            int before = scans(302).size();
            App.scan(item[0]);
            App.waitUntil(item[0] + " stored", () -> scans(302).size() == before + 1);
        }
        // the first waybill has a bag card (print_pkg.tsv), printed and its print count sent; the second has none
        assertEquals(printed + 1, BluetoothPort.written.size());
        String label = new String(BluetoothPort.written.get(printed), java.nio.charset.Charset.forName("GBK"));
        assertTrue(label, label.contains("BAGID$=\"900000000000300013000002\"") && label.contains("300000\"+\" 中心分拨"));
        assertEquals("获取打印信息失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent("printpkg", "elecBagFullId", "900000000000300013000002").size());
        List<Map<String, String>> rows = scans(302);
        for (int i = 0; i < 2; i++) {
            assertEquals(items[i][0], rows.get(i).get("ScanHawb"));
            assertEquals(items[i][1], rows.get(i).get("PackageNo"));
            assertEquals("300000", rows.get(i).get("NextSiteID"));
            assertEquals("012", rows.get(i).get("WORK_GK"));
            assertEquals("01", rows.get(i).get("UDF_05"));
            assertEquals("230000000002", rows.get(i).get("SubScanHawb"));
            assertEquals("|0001", rows.get(i).get("ScanBatch"));
        }
        assertEquals("2", App.text(scan3, R.id.tvCount));
    }

    /** Three-stage collection: after a bag change (yes) and a kept bag (no), the waybill keeps the bag's batch. */
    @Test
    public void waybillKeepsTheBagBatchAfterABagChangeAndAKeptBag() {
        PkgCollectDeliverMenuActivity pdm = deliverMenu();
        Tool.writeToSharedPreferences("Key_pkgRemindStatus", 0); // the bag-change reminder on, as its settings screen saves it
        App.click(pdm, R.id.btnCollect03);
        PkgCollectAutoMenuActivity auto = App.next(pdm, PkgCollectAutoMenuActivity.class);
        App.click(auto, R.id.btn01);
        PkgCollectScan3Activity scan3 = App.next(auto, PkgCollectScan3Activity.class);
        App.scan("230000000002");
        App.waitUntil("ecobag checked", () -> scan3.findViewById(R.id.etGeKou).isFocused());
        App.scan("012"); // the line check is off: on to the bag
        App.scan("900000000000300013000002");
        App.waitUntil("bag checked", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnYes); // C-type bag
        App.scan("900000000000500013000004");
        answer(R.id.btnYes); // change the bag
        App.waitUntil("bag checked", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnYes); // C-type bag
        App.scan("900000000000700013000006");
        answer(R.id.btnNo); // keep the bag
        App.waitUntil("bag checked again", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnYes); // C-type bag
        App.scan("3100000000013");
        App.waitUntil("waybill stored", () -> scans(302).size() == 1);
        assertEquals("900000000000500013000004", scans(302).get(0).get("PackageNo"));
        assertEquals("|0001", scans(302).get(0).get("ScanBatch"));
    }

    @Test
    public void autoModeCollectionStoresWaybillsAndTheReportedTeam() {
        PkgCollectDeliverMenuActivity pdm = deliverMenu();
        App.click(pdm, R.id.btnCollect03);
        PkgCollectAutoMenuActivity auto = App.next(pdm, PkgCollectAutoMenuActivity.class);
        App.click(auto, R.id.btn02);
        PkgCollectScanAuto4Activity scan = App.next(auto, PkgCollectScanAuto4Activity.class);
        check(scan, R.id.cb_checkSection);
        App.type(scan, R.id.etSectionNumber, "12");
        check(scan, R.id.cb_checkTeam);
        App.click(scan, R.id.btnTeam); // report the shift's team
        TeamManagerPkgAutoScanActivity team = App.next(scan, TeamManagerPkgAutoScanActivity.class);
        App.type(team, R.id.etUserNumber, "1001");
        enter(team);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        App.click(team, R.id.btnOk);
        answer(R.id.btnYes);
        gone(team);
        App.scan("3100000000021"); // a mistake: the waybill before its chute
        assertEquals("隔口号不能为空！", ShadowToast.getTextOfLatestToast());
        String[][] items = {{"3100000000021", "9000000000006"}, {"3100000000022", "9000000000007"}};
        for (String[] item : items) {
            App.scan("230000000003");
            App.scan("013");
            App.scan(item[1]);
            int before = scans(302).size();
            App.scan(item[0]);
            App.waitUntil(item[0] + " stored", () -> scans(302).size() == before + 1);
        }
        List<Map<String, String>> rows = scans(302);
        for (int i = 0; i < 2; i++) {
            assertEquals(items[i][0], rows.get(i).get("ScanHawb"));
            assertEquals(items[i][1], rows.get(i).get("PackageNo"));
            assertEquals("013", rows.get(i).get("WORK_GK"));
            assertEquals("230000000003", rows.get(i).get("SubScanHawb"));
        }
        // each bag is bound to the reported team member (8901 rows)
        List<Map<String, String>> team8901 = App.rows("SELECT * FROM tmsScanData WHERE ScanType=8901 ORDER BY PackageNo");
        assertEquals(2, team8901.size());
        assertEquals("1001", team8901.get(0).get("BusinessMan"));
        assertEquals("9000000000006", team8901.get(0).get("PackageNo"));
        assertEquals("12", team8901.get(0).get("UDF_04"));
        assertEquals(1, sent("pkgauto", "bill", items[0][0]).size());
        assertEquals("013", sent("pkgauto", "bill", items[1][0]).get(0).get("gk"));
    }

    @Test
    public void preDepartureChecksStoreSealSendAndNextStationScans() {
        PkgCollectDeliverMenuActivity pdm = deliverMenu();
        App.click(pdm, R.id.btnCollect09);
        PkgCollectDeliverCheckMenuActivity checks = App.next(pdm, PkgCollectDeliverCheckMenuActivity.class);
        App.click(checks, R.id.btnCollect01); // seal-send check (303), scanned
        PkgCollectCheckNewScanActivity sealSend = App.next(checks, PkgCollectCheckNewScanActivity.class);
        check(sealSend, R.id.cb_checkOnline);
        App.scan("9000000000008");
        App.scan("200200");
        App.type(sealSend, R.id.etBillNum, "310000000003"); // a mistake: 12 digits
        enter(sealSend);
        assertEquals("运单号为空或格式不正确", ShadowToast.getTextOfLatestToast());
        for (String waybill : new String[]{"3100000000031", "3100000000032"}) {
            App.scan(waybill);
            App.waitUntil("route check of " + waybill, () -> CommonDialog.dialog.isShowing());
            answer(R.id.btnYes); // the online check answers code 0 (pkgcheck_new.tsv): the user confirms the route
        }
        leave(sealSend);
        App.click(checks, R.id.btnCollect02); // next-station check (304), typed
        PkgCollectCheckDlScanActivity nextStation = App.next(checks, PkgCollectCheckDlScanActivity.class);
        check(nextStation, R.id.cb_checkOnline);
        typeEnter(nextStation, R.id.etBigPckg, "9000000000009");
        typeEnter(nextStation, R.id.etSiteNum, "300000");
        assertEquals("中心分拨", App.text(nextStation, R.id.tvSiteName));
        typeEnter(nextStation, R.id.etBillNum, "3100000000033");
        App.waitUntil("route check", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnYes);
        List<Map<String, String>> sealSendRows = scans(303), nextStationRows = scans(304);
        assertEquals(2, sealSendRows.size());
        assertEquals(1, nextStationRows.size());
        for (Map<String, String> row : sealSendRows) {
            assertEquals("9000000000008", row.get("PackageNo"));
            assertEquals("200200", row.get("NextSiteID"));
            assertEquals("2", row.get("ReasonCode"));
        }
        assertEquals("3100000000033", nextStationRows.get(0).get("ScanHawb"));
        assertEquals("9000000000009", nextStationRows.get(0).get("PackageNo"));
        assertEquals("300000", nextStationRows.get(0).get("NextSiteID"));
    }

    @Test
    public void terminalLoadBindAndUnbindAreSentAtOnceAndStored() {
        PkgCollectDeliverMenuActivity pdm = deliverMenu();
        App.click(pdm, R.id.btnCollect05);
        TerminalLoadMenuActivity menu = App.next(pdm, TerminalLoadMenuActivity.class);
        App.click(menu, R.id.btn01);
        TerminalLoadBindScanActivity bind = App.next(menu, TerminalLoadBindScanActivity.class);
        App.scan("XT01"); // a mistake: the line before the voucher
        assertEquals(bind.getString(R.string.terminalLoad_toast_depaturevochar), ShadowToast.getTextOfLatestToast());
        String[][] items = {{"30123456789", "5", "ZC001", "XT01"}, {"30123456790", "6", "ZC002", "XT02"}};
        for (String[] item : items) {
            App.scan(item[0]);
            App.scan(item[1]);
            App.scan("200200");
            if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) {
                answer(R.id.btnYes); // the first station is locked for the session
            }
            assertEquals("南区网点", App.text(bind, R.id.tvSiteName));
            App.scan(item[2]);
            int before = scans(976).size();
            App.scan(item[3]); // the line submits
            App.waitUntil(item[0] + " bound", () -> scans(976).size() == before + 1);
        }
        leave(bind);
        App.click(menu, R.id.btn02);
        TerminalLoadUnbindScanActivity unbind = App.next(menu, TerminalLoadUnbindScanActivity.class);
        typeEnter(unbind, R.id.etGeKou, "5");
        typeEnter(unbind, R.id.etLineNumber, "XT01");
        App.waitUntil("unbound", () -> scans(977).size() == 1);

        List<Map<String, String>> rows = scans(976);
        for (int i = 0; i < 2; i++) {
            Map<String, String> row = App.rows("SELECT * FROM tmsScanData WHERE ScanType=976 AND ReasonMemo=?", items[i][0]).get(0);
            assertEquals(items[i][1], row.get("WORK_GK"));
            assertEquals("200200", row.get("NextSiteID"));
            assertEquals(items[i][2], row.get("SignComments"));
            assertEquals(items[i][3], row.get("UDF_05"));
            assertEquals("1", row.get("UploadStatus")); // sent already
            Map<String, String> sent = sent("terminalbind", "departCert", items[i][0]).get(0);
            assertEquals("97", sent.get("scanType"));
            assertEquals(items[i][3].substring(2), sent.get("line"));
        }
        assertEquals(2, rows.size());
        Map<String, String> unbound = scans(977).get(0);
        assertEquals("5", unbound.get("WORK_GK"));
        assertEquals("1", unbound.get("UploadStatus"));
        assertEquals("97", sent("terminalunbind", "gekou", "5").get(0).get("scanType"));
    }

    @Test
    public void transferSendBindAndUnbindAreSentAsScanType18AndStored() {
        PkgCollectDeliverMenuActivity pdm = deliverMenu();
        App.click(pdm, R.id.btnCollect10);
        TerminalTransfoutMenuActivity menu = App.next(pdm, TerminalTransfoutMenuActivity.class);
        App.click(menu, R.id.btn01);
        TerminalTransferSendBindScanActivity bind = App.next(menu, TerminalTransferSendBindScanActivity.class);
        check(bind, R.id.cb_deperture); // with departure vouchers
        App.scan("XT03"); // a mistake: the line before the voucher
        assertEquals(bind.getString(R.string.terminalLoad_toast_depaturevochar), ShadowToast.getTextOfLatestToast());
        String[][] items = {{"68123456781", "7", "XT03"}, {"68123456782", "8", "XT04"}};
        for (String[] item : items) {
            App.scan(item[0]);
            App.scan(item[1]);
            App.scan("300000");
            if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) {
                answer(R.id.btnYes); // the first station is locked for the session
            }
            int before = scans(1830).size();
            App.scan(item[2]);
            App.waitUntil(item[0] + " bound", () -> scans(1830).size() == before + 1);
        }
        leave(bind);
        App.click(menu, R.id.btn02);
        TerminalTransferSendUnbindScanActivity unbind = App.next(menu, TerminalTransferSendUnbindScanActivity.class);
        typeEnter(unbind, R.id.etGeKou, "7");
        typeEnter(unbind, R.id.etLineNumber, "XT03");
        App.waitUntil("unbound", () -> scans(1831).size() == 1);

        assertEquals(2, scans(1830).size());
        for (int i = 0; i < 2; i++) {
            Map<String, String> row = App.rows("SELECT * FROM tmsScanData WHERE ScanType=1830 AND ReasonMemo=?", items[i][0]).get(0);
            assertEquals(items[i][1], row.get("WORK_GK"));
            assertEquals("300000", row.get("NextSiteID"));
            assertEquals(items[i][2], row.get("UDF_05"));
            assertEquals("1", row.get("UploadStatus"));
            assertEquals("18", sent("terminalbind", "departCert", items[i][0]).get(0).get("scanType"));
        }
        assertEquals("7", scans(1831).get(0).get("WORK_GK"));
        assertEquals("18", sent("terminalunbind", "gekou", "7").get(0).get("scanType"));
    }

    private PkgCollectArrivalMenuActivity arrivalMenu() {
        PkgCollectScanMenuActivity menu = collectionMenu();
        App.click(menu, R.id.btnCollect02);
        return App.next(menu, PkgCollectArrivalMenuActivity.class);
    }

    /** Package arrival: a bag, its station, then waybills; the bag check answers "C-type bag". */
    private static void arriveBag(String bag, String station) {
        App.scan(bag);
        App.waitUntil("bag checked", () -> CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        answer(R.id.btnYes);
        App.scan(station);
    }

    @Test
    public void packageArrivalStoresCheckedWaybillsAndAutoArrivals() {
        PkgCollectArrivalMenuActivity pam = arrivalMenu();
        App.click(pam, R.id.btnCollect01);
        PkgCollectArrivalScanActivity arrival = App.next(pam, PkgCollectArrivalScanActivity.class);
        App.scan("3100000000041"); // a mistake: the waybill before its bag
        assertEquals("大包号不能为空", ShadowToast.getTextOfLatestToast());
        arriveBag("9400000000001", "200200"); // a 94 bag: its next station is checked online (pkg_err.tsv)
        assertEquals("南区网点", App.text(arrival, R.id.tvSiteName));
        for (String waybill : new String[]{"3100000000041", "3100000000042"}) {
            App.scan(waybill);
            App.waitUntil(waybill + " stored", () -> App.rows("SELECT * FROM tmsScanData WHERE ScanHawb=?", waybill).size() == 1);
        }
        leave(arrival);
        App.click(pam, R.id.btnCollect02);
        PkgCollectArrivalAutoScanActivity auto = App.next(pam, PkgCollectArrivalAutoScanActivity.class);
        App.scan("014");
        App.scan("9000000000010");
        App.waitUntil("bag checked", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnYes);
        App.scan("3100000000043");
        App.waitUntil("auto arrival stored", () -> scans(701).size() == 1);

        List<Map<String, String>> rows = scans(7);
        assertEquals(2, rows.size());
        for (Map<String, String> row : rows) {
            assertEquals("9400000000001", row.get("PackageNo"));
            assertEquals("200200", row.get("NextSiteID"));
            assertEquals("1", row.get("ReasonCode")); // the wrong-bag check's code
            assertEquals("CLB", row.get("WORK_GK"));
        }
        Map<String, String> autoRow = scans(701).get(0);
        assertEquals("3100000000043", autoRow.get("ScanHawb"));
        assertEquals("9000000000010", autoRow.get("PackageNo"));
        assertEquals("014", autoRow.get("WORK_GK"));
        assertEquals("014", sent("pkgauto", "bill", "3100000000043").get(0).get("gk"));
    }

    @Test
    public void autoArrivalLineCheckFlagsABagWithoutANextSite() {
        PkgCollectArrivalMenuActivity pam = arrivalMenu();
        App.click(pam, R.id.btnCollect02);
        PkgCollectArrivalAutoScanActivity auto = App.next(pam, PkgCollectArrivalAutoScanActivity.class);
        check(auto, R.id.cb_checkLine);
        App.scan("XT01");
        App.scan("012"); // the chute's next site: 300000 (chute_next.tsv)
        App.waitUntil("next site", () -> "300000".equals(App.text(auto, R.id.tvgkNext)));
        App.scan("9000000000010"); // a 13-digit label carries no next site
        App.waitUntil("bag checked", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnYes);
        App.scan("3100000000044");
        App.waitUntil("sent", () -> !sent("pkgauto", "bill", "3100000000044").isEmpty());
        assertEquals("2", sent("pkgauto", "bill", "3100000000044").get(0).get("d6")); // the site check's code: no match
    }

    @Test
    public void waybillReprintPairsTheMdPrinterThenPrintsAndLogsEachWaybill() {
        mm = App.loginToMainMenu("106");
        // its menu button is hidden: the screen starts from its manifest entry
        MdPrintScanActivity first = App.start(MdPrintScanActivity.class, new Intent(mm, MdPrintScanActivity.class));
        answer(R.id.btnYes); // no printer yet: pair one
        BluetoothPrintMdActivity pairing = App.next(first, BluetoothPrintMdActivity.class);
        gone(first);
        check(pairing, R.id.cb); // printing on
        pairPrinter(pairing, 0);
        MdPrintScanActivity reprint = App.start(MdPrintScanActivity.class, new Intent(mm, MdPrintScanActivity.class));
        App.waitUntil("printer connected", () -> "连接打印机成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PRINTER, App.text(reprint, R.id.tvMac));
        int printed = PortManager.written.size();
        App.type(reprint, R.id.etBillNum, "3100000"); // a mistake: too short
        App.click(reprint, R.id.btnAdd);
        assertEquals(reprint.getString(R.string.bill_format_error), ShadowToast.getTextOfLatestToast());
        App.scan("3100000000052"); // no print data for it (md_print.tsv): nothing is printed or stored
        App.waitUntil("refused", () -> App.text(reprint, R.id.etBillNum).isEmpty());
        App.scan("3100000000051");
        App.waitUntil("printed", () -> PortManager.written.size() == printed + 1);
        String label = new String(PortManager.written.get(printed), java.nio.charset.Charset.forName("GBK"));
        assertTrue(label, label.contains("B 128 2 2 80 50 130 3100000000051") && label.contains("收件人乙") && label.contains("南区路2号"));
        List<Map<String, String>> rows = scans(6602);
        assertEquals(1, rows.size());
        assertEquals("3100000000051", rows.get(0).get("ScanHawb"));
        App.waitUntil("print logged", () -> sent("printlog", "mailno", "3100000000051").size() == 1);
    }

    // ---- rules and error paths the jobs rest on

    @Test
    public void arrivalRefusesADamagedEcobagAsksOnAWrongBagAndOffersToDeleteARescan() {
        PkgCollectArrivalMenuActivity pam = arrivalMenu();
        App.click(pam, R.id.btnCollect01);
        PkgCollectArrivalScanActivity arrival = App.next(pam, PkgCollectArrivalScanActivity.class);
        App.scan("229999999999"); // its chip is damaged (ecobag_status.tsv)
        App.waitUntil("ecobag refused", () -> CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        answer(R.id.btnYes);
        assertEquals("", App.text(arrival, R.id.etEcobagNumber));
        arriveBag("9400000000002", "400000"); // the bag does not go to 400000 (pkg_err.tsv: code 7)
        App.scan("3100000000061");
        App.waitUntil("wrong bag", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnNo); // declined: nothing stored
        assertTrue(scans(7).isEmpty());
        App.scan("3100000000061");
        App.waitUntil("wrong bag", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnYes); // stored with feedback code 4
        App.waitUntil("stored", () -> scans(7).size() == 1);
        assertEquals("4", scans(7).get(0).get("ReasonCode"));
        App.scan("3100000000061"); // scanned again: the app offers to delete it
        answer(R.id.btnYes);
        assertTrue(scans(7).isEmpty());
        assertEquals("0", App.text(arrival, R.id.tvCount));
    }

    @Test
    public void autoArrivalRefusesABagAlreadyUsed() {
        PkgCollectArrivalMenuActivity pam = arrivalMenu();
        App.click(pam, R.id.btnCollect02);
        PkgCollectArrivalAutoScanActivity auto = App.next(pam, PkgCollectArrivalAutoScanActivity.class);
        App.scan("015");
        App.scan("9000000000011");
        App.waitUntil("bag checked", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnYes);
        App.scan("3100000000071");
        App.waitUntil("stored", () -> scans(701).size() == 1);
        App.scan("015");
        App.scan("9000000000011"); // sent with the first waybill: used
        App.waitUntil("bag checked", () -> CommonDialog.dialog.isShowing());
        assertEquals("", App.text(auto, R.id.etBigPckg));
        answer(R.id.btnYes);
        App.scan("3100000000072");
        assertEquals("大包号不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, scans(701).size());
    }
}
