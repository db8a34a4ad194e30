/*
 * Robolectric tests that drive the app the way a user would. Each test logs in, goes through the
 * main or business menu, and opens a scan screen. It then feeds barcodes, typed text, spinner
 * choices, dialog answers, camera results and scale readings. The checks read rows from
 * tmsScanData and tmsTeamMembersTable, along with toasts, the shared CommonDialog text, speech in
 * SpeechSynthesizer.spoken and printer bytes in PortManager.written. The scan helper waits until
 * Common.isScan is false before each barcode, and asynchronous work is awaited with App.waitUntil.
 * Helpers at the end find menu buttons by tag, fake the camera and hand results back in the
 * platform's pause, result, resume order.
 */
package com.selderix.yundainside.jobs;

import static com.selderix.yundainside.App.answer;
import static com.selderix.yundainside.App.enter;
import static com.selderix.yundainside.App.pairScale;
import static com.selderix.yundainside.App.weigh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.RefluxPiecesMenuActivity;
import com.selderix.yundainside.activity.scan.CjtInterceptScanActivity;
import com.selderix.yundainside.activity.scan.CjtStartInterceptScanActivity;
import com.selderix.yundainside.activity.scan.DetainScanActivity;
import com.selderix.yundainside.activity.scan.InterceptCheckScanActivity;
import com.selderix.yundainside.activity.scan.IsolationScanActivity;
import com.selderix.yundainside.activity.scan.PhotoCameraActivity;
import com.selderix.yundainside.activity.scan.PresaleTemporaryScanActivity;
import com.selderix.yundainside.activity.scan.ProblemInstorageScanActivity;
import com.selderix.yundainside.activity.scan.ProblemScanActivity;
import com.selderix.yundainside.activity.scan.RefluxPiecesScanActivity;
import com.selderix.yundainside.activity.scan.RmPrintScanActivity;
import com.selderix.yundainside.activity.scan.SignScanActivity;
import com.selderix.yundainside.activity.scan.UnpackScanActivity;
import com.selderix.yundainside.activity.setting.BluetoothPrintRmActivity;
import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.smart.io.PortManager;
import com.unisound.client.SpeechSynthesizer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Intercept, problem, signing and print jobs, run from the app's start through its menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a screen tall enough that the fields at the bottom of the layouts can take focus
public class InterceptSignPrintJobsTest {

    /**
     * Runs App.tearDown after every test. The tests compare speech and printer lists against sizes
     * taken mid-test rather than assuming the lists start empty.
     */
    @After
    public void tearDown() {
        App.tearDown();
    }

    // ---- the jobs

    @Test
    public void refluxPiecesStoresTheLineWithEachWaybillAndCountsTheTeam() {
        // Work group "108" and scan type 90 pick the business button whose tag starts with "90|".
        // The menu is returned so the next screen can be fetched from it.
        BusinessOperMenuActivity business = openBusinessButton("108", 90);
        // the marked-waybill check, granted to the site
        grant(4064);
        RefluxPiecesMenuActivity menu = App.next(business, RefluxPiecesMenuActivity.class);
        // The reflux screen is reached through the reflux menu's first button, not straight from
        // the business menu.
        App.click(menu, R.id.btnReflux01);
        RefluxPiecesScanActivity screen = App.next(menu, RefluxPiecesScanActivity.class);
        // With cb_check ticked, the next barcode "XT07" is taken as the line number, as the
        // following assert shows.
        tick(screen, R.id.cb_check);
        scan("XT07");
        assertEquals("XT07", App.text(screen, R.id.etLineNumber));
        ((Spinner) screen.findViewById(R.id.sp_wortype)).setSelection(1);
        // Lets the spinner's selection callbacks run before the next scan depends on the work
        // type.
        App.idle();
        // no team member bound yet
        scan("3100000000901");
        // This waybill is refused because no team member is bound yet. The loop below scans it
        // again and expects it stored then.
        assertEquals("请绑定排班人员", ShadowToast.getTextOfLatestToast());
        scan("1002");
        // Binding "1002" writes the team row asynchronously, so the test polls for the row keyed
        // by scan type 90 and line XT07.
        App.waitUntil("team member bound", () -> !App.rows("SELECT * FROM tmsTeamMembersTable WHERE scanType=90 AND UDF_05='XT07'").isEmpty());
        for (String bill : new String[]{"3100000000901", "3100000000902"}) {
            scan(bill);
            // Storing is asynchronous, so each bill is awaited before its UDF_05 line field is
            // read.
            App.waitUntil("stored " + bill, () -> !scans(90, bill).isEmpty());
            assertEquals("XT07", scans(90, bill).get(0).get("UDF_05"));
        }
        // Only the second bill's MessageType is checked, against the value Z3.
        assertEquals("Z3", scans(90, "3100000000902").get(0).get("MessageType"));
        // Two bills are counted. The refused first attempt adds nothing, and the team row's
        // scanNum reads back as the text "2.0".
        assertEquals("2", App.text(screen, R.id.tvCount));
        assertEquals("2.0", App.rows("SELECT scanNum FROM tmsTeamMembersTable WHERE scanType=90 AND UDF_05='XT07'").get(0).get("scanNum"));
    }

    @Test
    public void interceptCheckShowsAndSpeaksAnInterceptedWaybill() {
        // Uses the double login, so the intercept-check button is enabled when it is clicked.
        MainMenuActivity main = menuWithPermissions();
        App.click(main, R.id.btnCheckIntercept);
        InterceptCheckScanActivity screen = App.next(main, InterceptCheckScanActivity.class);
        // The short number "12345" fails the number check and only produces the toast.
        enter(screen, R.id.etNum, "12345");
        assertEquals(screen.getString(R.string.DBGK_Toast_NumError), ShadowToast.getTextOfLatestToast());
        // The speech count is taken before scanning, so the later assert counts only what this
        // test adds.
        int spoken = SpeechSynthesizer.spoken.size();
        scan("3100000000888");
        App.waitUntil("intercept shown", () -> "拦截件".equals(App.text(screen, R.id.tvResult)));
        assertEquals("拦截件", SpeechSynthesizer.spoken.get(SpeechSynthesizer.spoken.size() - 1));
        scan("3100000000903");
        // Waiting for Common.isScan to be false and the result to be empty shows that the check
        // for 903 has finished. The next assert then proves that 903 added no speech beyond the
        // one intercept announcement.
        App.waitUntil("check answered", () -> !Common.isScan && "".equals(App.text(screen, R.id.tvResult)));
        assertEquals(spoken + 1, SpeechSynthesizer.spoken.size());
    }

    @Test
    public void ctjInterceptAtDestinationStoresOnlyWaybillsTheCheckPasses() {
        // Group "105", scan type 19 and CMT id "0" select the destination intercept button, whose
        // tag starts with "19|0|".
        CjtInterceptScanActivity screen = App.next(openBusinessButton("105", 19, "0"), CjtInterceptScanActivity.class);
        // With the section check ticked, a waybill scanned before any section number gets
        // toast_areaNum. "5" then becomes the section stored in UDF_04.
        tick(screen, R.id.cb_checkSection);
        scan("3100000000911");
        assertEquals(screen.getString(R.string.toast_areaNum), ShadowToast.getTextOfLatestToast());
        scan("5");
        for (String bill : new String[]{"3100000000911", "3100000000912"}) {
            scan(bill);
            App.waitUntil("stored " + bill, () -> !scans(19, bill).isEmpty());
            assertEquals("5", scans(19, bill).get(0).get("UDF_04"));
        }
        // the check says intercepted: shown, not stored
        scan("3100000000777");
        // alertText stays null until the shared dialog is showing, so this waits for the intercept
        // answer to arrive.
        App.waitUntil("intercept shown", () -> alertText() != null);
        assertEquals(screen.getString(R.string.NoCJT_intercept), alertText());
        // The intercepted waybill is shown but not stored, and the count stays at the two stored
        // bills.
        assertTrue(scans(19, "3100000000777").isEmpty());
        assertEquals("2", App.text(screen, R.id.scan_number));
    }

    @Test
    public void ctjInterceptAtOriginStoresEachWaybillWithItsInterceptType() {
        // CMT id "1" selects the origin intercept button. Its rows are queried under scan type
        // 1900, not 19.
        CjtStartInterceptScanActivity screen = App.next(openBusinessButton("105", 19, "1"), CjtStartInterceptScanActivity.class);
        scan("3110000000931");
        // This barcode opens the speciallljParts dialog straight away. After it is confirmed, the
        // barcode is never stored, as checked near the end.
        assertEquals(screen.getString(R.string.speciallljParts), alertText());
        answer(true);
        scan("3100000000921");
        App.waitUntil("stored", () -> !scans(1900, "3100000000921").isEmpty());
        scan("3100000000888");
        App.waitUntil("intercept shown", () -> alertText() != null);
        // The dialog text for 888 is the intercept reason. After it is confirmed, the waybill is
        // stored with MessageType L7 and ReasonCode "1".
        assertEquals("保障国家会议", alertText());
        answer(true);
        Map<String, String> passed = scans(1900, "3100000000921").get(0), intercepted = scans(1900, "3100000000888").get(0);
        // A waybill that passes the check is stored with an empty MessageType.
        assertEquals("", passed.get("MessageType"));
        assertEquals("L7", intercepted.get("MessageType"));
        assertEquals("1", intercepted.get("ReasonCode"));
        assertTrue(scans(1900, "3110000000931").isEmpty());
        assertEquals("2", App.text(screen, R.id.scan_number));
    }

    @Test
    public void problemParcelStoresReasonCarLineWeightAndPhotos() throws Exception {
        // The scale is paired before the screen opens. The screen keeps Common.isScan true until
        // the scale connects, which the next wait checks.
        pairScale();
        ProblemScanActivity screen = App.next(openBusinessButton("101", 1), ProblemScanActivity.class);
        App.waitUntil("scale connected", () -> !Common.isScan);
        // The reason is picked by its visible text. It is stored as ReasonCode "1" on both
        // parcels.
        choose(screen, R.id.spinner, "外包装破损");
        scan("12345");
        assertEquals(screen.getString(R.string.bill_format_error), ShadowToast.getTextOfLatestToast());
        // the first parcel: weighed, two photos, a car voucher
        scan("3100000000941");
        // The scale reading "+00012500" is checked at the end as Weight 1.25, within 0.001.
        weigh(screen, R.id.tvWeight, "+00012500");
        App.click(screen, R.id.btnPhoto);
        PhotoCameraActivity photos = App.next(screen, PhotoCameraActivity.class);
        for (int i = 0; i < 2; i++) {
            // Clicking the last tile starts the camera. getCount() is read again on each pass
            // because the list grows with each photo.
            ListView tiles = photos.findViewById(R.id.list);
            takePhoto(photos, () -> tiles.performItemClick(null, tiles.getCount() - 1, 0));
        }
        App.click(photos, R.id.btnConfirm);
        // Hands the photo screen's result back to the problem screen, with the photo screen's own
        // intent as the started intent.
        returnTo(screen, photos.getIntent(), shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertEquals("已拍2张", App.text(screen, R.id.tvphotoNumber));
        // The car voucher typed here is stored as the first parcel's ReasonMemo.
        enter(screen, R.id.etCarLine, "30123456789");
        // the second: no photo, no voucher
        scan("3100000000942");
        // An empty car-line entry goes with the second parcel, which is stored with no photos.
        enter(screen, R.id.etCarLine, "");
        Map<String, String> first = scans(1, "3100000000941").get(0), second = scans(1, "3100000000942").get(0);
        assertEquals("1", first.get("ReasonCode"));
        assertEquals("30123456789", first.get("ReasonMemo"));
        assertEquals(1.25, Double.parseDouble(first.get("Weight")), 0.001);
        // PhotoFullPath joins the photo paths with ";". Each path must name a real file, which
        // takePhoto wrote.
        String[] paths = first.get("PhotoFullPath").split(";");
        assertEquals(2, paths.length);
        for (String path : paths) {
            assertTrue(new File(path).isFile());
        }
        // No area was chosen, so UDF_04 holds the first entry of the areaName_code array.
        assertEquals(screen.getResources().getStringArray(R.array.areaName_code)[0], first.get("UDF_04"));
        assertEquals("", second.get("PhotoFullPath"));
        assertEquals("2", App.text(screen, R.id.scan_number));
    }

    @Test
    public void problemInStorageStoresEachParcelWithItsShelf() {
        // Scan type 0 selects this button, but its rows are stored under scan type 1101.
        ProblemInstorageScanActivity screen = App.next(openBusinessButton("101", 0), ProblemInstorageScanActivity.class);
        scan("3100000000951");
        // A parcel scanned before any shelf code is refused with a toast and not stored.
        assertEquals("货架编码不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(scans(1101, "3100000000951").isEmpty());
        scan("1A-01-002-03");
        // After the shelf scan, both a waybill and a 14-digit headless number are stored with the
        // shelf in SignComments.
        for (String parcel : new String[]{"3100000000951", "20240101000001"}) { // a waybill and a headless parcel
            scan(parcel);
            assertEquals("1A-01-002-03", scans(1101, parcel).get(0).get("SignComments"));
        }
        assertEquals("2", App.text(screen, R.id.scan_number));
    }

    @Test
    public void detainedParcelStoresTheChosenReason() {
        DetainScanActivity screen = App.next(openBusinessButton("101", 2), DetainScanActivity.class);
        // The chosen detain reason is stored as ReasonCode B02 on both bills. One is fed by the
        // scanner, the other typed into etNum.
        choose(screen, R.id.spnReason, "客户要求暂存");
        enter(screen, R.id.etNum, "12345");
        assertEquals(screen.getString(R.string.bill_format_error), ShadowToast.getTextOfLatestToast());
        scan("3100000000961");
        enter(screen, R.id.etNum, "3100000000962");
        for (String bill : new String[]{"3100000000961", "3100000000962"}) {
            assertEquals("B02", scans(2, bill).get(0).get("ReasonCode"));
        }
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    @Test
    public void selfPickupSignStoresTheReceiverUnlessTheWaybillIsCod() {
        // Scan type 10 opens the self-pickup signing screen.
        SignScanActivity screen = App.next(openBusinessButton("101", 10), SignScanActivity.class);
        scan("3100000000961");
        App.click(screen, R.id.save);
        // Saving with an empty receiver is refused with a toast. Entering the receiver afterwards
        // signs the waybill already scanned.
        assertEquals("签收人不能为空!", ShadowToast.getTextOfLatestToast());
        enter(screen, R.id.etReceiver, "张三");
        App.waitUntil("first signed", () -> !scans(10, "3100000000961").isEmpty());
        // the receiver stays for the next waybill
        scan("3100000000962");
        App.waitUntil("second signed", () -> !scans(10, "3100000000962").isEmpty());
        // cash on delivery: not signed here
        scan("3100000000963");
        // The cash-on-delivery waybill raises tips_codBill and is never stored.
        App.waitUntil("COD shown", () -> alertText() != null);
        assertEquals(screen.getString(R.string.tips_codBill), alertText());
        for (String bill : new String[]{"3100000000961", "3100000000962"}) {
            assertEquals("张三", scans(10, bill).get(0).get("SignCustomer"));
        }
        assertTrue(scans(10, "3100000000963").isEmpty());
        assertEquals("2", App.text(screen, R.id.scan_number));
    }

    @Test
    public void presaleStorageStoresEachWaybillAndMarksThePresaleIntercept() {
        // Scan type 31 opens the presale storage screen.
        PresaleTemporaryScanActivity screen = App.next(openBusinessButton("101", 31), PresaleTemporaryScanActivity.class);
        enter(screen, R.id.bill_number, "12345");
        assertEquals(screen.getString(R.string.bill_format_error), ShadowToast.getTextOfLatestToast());
        scan("3100000000971");
        App.waitUntil("stored", () -> !scans(31, "3100000000971").isEmpty());
        scan("3100000000972");
        App.waitUntil("stored", () -> !scans(31, "3100000000972").isEmpty());
        // The dialog is still showing after the second bill is stored. That bill carries
        // MessageType L42, and the first has an empty MessageType.
        assertEquals(screen.getString(R.string.intercept_contentNew), alertText());
        assertEquals("", scans(31, "3100000000971").get(0).get("MessageType"));
        assertEquals("L42", scans(31, "3100000000972").get(0).get("MessageType"));
        assertEquals("2", App.text(screen, R.id.scan_number));
    }

    @Test
    public void unpackStoresEachWaybillWithItsBigPackAndEcobag() {
        // Scan type 4 opens the unpack screen, in group "105".
        UnpackScanActivity screen = App.next(openBusinessButton("105", 4), UnpackScanActivity.class);
        // the team of section 6
        tick(screen, R.id.cb_checkSection);
        // With the section check ticked, "6" becomes the section. It is stored in UDF_04 and in
        // the team row's selectionNum.
        scan("6");
        ((Spinner) screen.findViewById(R.id.sp_wortype)).setSelection(1);
        App.idle();
        // Here the team member is typed into etUser rather than scanned.
        enter(screen, R.id.etUser, "1002");
        App.waitUntil("team member bound", () -> !App.rows("SELECT * FROM tmsTeamMembersTable WHERE scanType=4 AND selectionNum='6'").isEmpty());
        enter(screen, R.id.etEcobagNumber, "2312345");
        // A 7-digit ecobag number is refused with toast_ecobagTrue. The 12-digit one that follows
        // is kept and stored in SubScanHawb.
        assertEquals(screen.getString(R.string.toast_ecobagTrue), ShadowToast.getTextOfLatestToast());
        enter(screen, R.id.etEcobagNumber, "231234567890");
        // a waybill: its big pack comes from the server; a big pack on its own
        for (String bill : new String[]{"3100000000981", "3100000000982"}) {
            scan(bill);
            App.waitUntil("stored " + bill, () -> !scans(4, bill).isEmpty());
            Map<String, String> row = scans(4, bill).get(0);
            // The expected big pack is "900000000" plus the bill's last four digits. For example,
            // 3100000000981 gives substring(9) "0981" and PackageNo 9000000000981.
            assertEquals("900000000" + bill.substring(9), row.get("PackageNo"));
            assertEquals("231234567890", row.get("SubScanHawb"));
            assertEquals("6", row.get("UDF_04"));
        }
        scan("9000000000983");
        // A big pack scanned on its own is stored with PackageNo set and an empty ScanHawb.
        assertEquals(1, App.rows("SELECT * FROM tmsScanData WHERE ScanType=4 AND PackageNo='9000000000983' AND ScanHawb=''").size());
        assertEquals("3", App.text(screen, R.id.tvCount));
        // Three rows counted: two waybills and one lone big pack. The team row's scanNum matches
        // at "3.0".
        assertEquals("3.0", App.rows("SELECT scanNum FROM tmsTeamMembersTable WHERE scanType=4 AND selectionNum='6'").get(0).get("scanNum"));
    }

    @Test
    public void isolationNetPhotoStoresBothVouchersWithAPhotoEach() throws Exception {
        // Logs in with no group, so the main menu's isolation button is used directly.
        MainMenuActivity main = App.loginToMainMenu();
        App.click(main, R.id.btnIsolation);
        IsolationScanActivity screen = App.next(main, IsolationScanActivity.class);
        scan("30123456789");
        // A car voucher scanned first is refused with tips_isolatVoucher. The "56…" voucher is
        // then accepted and later stored as ReasonCode.
        assertEquals(screen.getString(R.string.tips_isolatVoucher), ShadowToast.getTextOfLatestToast());
        scan("56123456789");
        // each car voucher asks for its photo, then is stored
        for (String voucher : new String[]{"30123456789", "30123456790"}) {
            // Here the scan itself is the press that starts the camera. takePhoto answers it with
            // a written picture.
            takePhoto(screen, () -> scan(voucher));
        }
        for (String voucher : new String[]{"30123456789", "30123456790"}) {
            // Looks up the rows by ReasonMemo, with the voucher bound as a parameter.
            List<Map<String, String>> rows = App.rows("SELECT * FROM tmsScanData WHERE ScanType=10001 AND ReasonMemo=?", voucher);
            assertEquals("56123456789", rows.get(0).get("ReasonCode"));
            assertTrue(new File(rows.get(0).get("PhotoFullPath")).isFile());
        }
        assertEquals("2", App.text(screen, R.id.scan_number));
    }

    @Test
    public void returnWaybillPrintPrintsTheLabelOfEachWaybill() throws Exception {
        // the return-label printer was paired before (Bluetooth settings)
        Tool.writeToSharedPreferences("Key_BluetoothRmIsOpen", "1");
        // The printer address and the enabled adapter are set before login, so the screen finds a
        // paired printer when it opens.
        Tool.writeToSharedPreferences("Key_BluetoothRmBluetooth", "00:11:22:33:44:07");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainMenuActivity main = App.loginToMainMenu();
        App.click(main, R.id.btnRMPrint);
        RmPrintScanActivity screen = App.next(main, RmPrintScanActivity.class);
        App.waitUntil("printer connected", () -> "连接打印机成功".equals(ShadowToast.getTextOfLatestToast()));
        // Baseline size of the written list. Labels from this test are indexed from here.
        int printed = PortManager.written.size();
        enter(screen, R.id.etBillNum, "12345");
        assertEquals(screen.getString(R.string.bill_format_error), ShadowToast.getTextOfLatestToast());
        for (String bill : new String[]{"3100000000991", "3100000000992"}) {
            scan(bill);
            // Waits until something new has been written and the latest entry names this bill.
            // Only then is the stored 6601 row counted.
            App.waitUntil("label printed " + bill, () -> PortManager.written.size() > printed && label(PortManager.written.size() - 1).contains(bill));
            assertEquals(1, scans(6601, bill).size());
        }
        // Each bill adds one entry, so the two labels sit at printed and printed+1. The first
        // carries a print-time line and the second a reprint-time line.
        String first = label(printed), second = label(printed + 1);
        assertTrue(first.contains("B 128 2 2 80 50 130 3100000000991\n"));
        assertTrue(first.contains("打印时间: 2024-01-01 09:00:00"));
        assertTrue(second.contains("补打时间: 2024-01-02 10:00:00"));
        assertTrue(second.contains("TEXT 24 25 5 515 北京市朝阳区二号\n"));
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    /**
     * The main menu checks the intercept-check permission (4055) when it opens, before the first login's download of the
     * permissions ends: the user logs in again on a device that has them.
     */
    private static MainMenuActivity menuWithPermissions() {
        App.loginToMainMenu("101");
        // Only the second login's main menu is returned, per the comment above.
        return App.loginToMainMenu("101");
    }

    // ---- rules and error paths

    @Test
    public void offlineInterceptCheckUsesTheListsDownloadedAtLogin() {
        Tool.writeToSharedPreferences("Key_ReturnpartsStatus", 1); // the admin set intercepts to be checked on the device
        MainMenuActivity main = menuWithPermissions();
        App.click(main, R.id.btnCheckIntercept);
        InterceptCheckScanActivity screen = App.next(main, InterceptCheckScanActivity.class);
        // With device-side checking, 777 is found in the local list at once, so the asserts need
        // no wait.
        scan("3100000000777");
        assertEquals("拦截件", App.text(screen, R.id.tvResult));
        assertEquals("拦截件", SpeechSynthesizer.spoken.get(SpeechSynthesizer.spoken.size() - 1));
        scan("3100000000888"); // intercepted only on the server
        // 888 is intercepted only on the server, so the offline check leaves the result empty.
        assertEquals("", App.text(screen, R.id.tvResult));
    }

    @Test
    public void unreachableInterceptServerStopsOnlyTheDestinationIntercept() throws Exception {
        // Logs in and opens the business menu first. The check address is then overwritten before
        // either intercept screen opens.
        BusinessOperMenuActivity menu = businessMenu(App.loginToMainMenu("105"));
        // closedPort returns a port whose socket has already been closed, so nothing listens
        // there.
        Tool.writeToSharedPreferences("cjtCheckAddress", "http://127.0.0.1:" + closedPort() + "/check");
        // at the destination nothing is stored without the check
        App.click(menu, button(menu, 19, "0").getId());
        CjtInterceptScanActivity destination = App.next(menu, CjtInterceptScanActivity.class);
        scan("3100000000925");
        App.waitUntil("timeout shown", () -> alertText() != null);
        // The destination screen reports checkCJTOuttime in a dialog, and the waybill is not
        // stored.
        assertEquals(destination.getString(R.string.checkCJTOuttime), alertText());
        assertTrue(scans(19, "3100000000925").isEmpty());
        answer(true);
        // The destination screen is paused before the menu's next button is clicked, as when the
        // user leaves it.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(destination);
        // at the origin the scan is stored, the timeout said
        App.click(menu, button(menu, 19, "1").getId());
        CjtStartInterceptScanActivity origin = App.next(menu, CjtStartInterceptScanActivity.class);
        scan("3100000000925");
        App.waitUntil("stored", () -> !scans(1900, "3100000000925").isEmpty());
        // The origin screen stores the waybill and reports the same timeout only as a toast.
        assertEquals(origin.getString(R.string.checkCJTOuttime), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headlessProblemParcelIsStoredWithTheAreaLookedUpForIt() {
        Tool.writeToSharedPreferences("Key_BluetoothIsOpen", "1"); // the scale is switched on but not paired
        ProblemScanActivity screen = App.next(openBusinessButton("101", 1), ProblemScanActivity.class);
        // Chooses the headless-parcel reason. It is stored as ReasonCode "35".
        choose(screen, R.id.spinner, "无头件");
        enter(screen, R.id.et_nohead, "2024010100000");
        enter(screen, R.id.etCarLine, "");
        // The 13-digit number followed by an empty car line yields the noheadPiece_success toast.
        // Its row is not checked.
        assertEquals(screen.getString(R.string.noheadPiece_success), ShadowToast.getTextOfLatestToast());
        enter(screen, R.id.et_nohead, "20240101000009");
        // The 14-digit number triggers an area lookup, shown in tv_areaNum. That area is stored in
        // UDF_04.
        App.waitUntil("area looked up", () -> "A区".equals(App.text(screen, R.id.tv_areaNum)));
        enter(screen, R.id.etCarLine, "");
        Map<String, String> row = scans(1, "20240101000009").get(0);
        assertEquals("35", row.get("ReasonCode"));
        assertEquals("A区", row.get("UDF_04"));
    }

    @Test
    public void returnPrintNeedsAPairedPrinterAndPrintDataAndStoresWhatItCouldNotPrint() {
        MainMenuActivity main = App.loginToMainMenu();
        // no printer switched on: offered the pairing screen
        App.click(main, R.id.btnRMPrint);
        RmPrintScanActivity unpaired = App.next(main, RmPrintScanActivity.class);
        // With no printer preference set, the screen offers pairing. Confirming starts
        // BluetoothPrintRmActivity and finishes this screen.
        assertEquals(unpaired.getString(R.string.Tips_BlueToothPrint_Is_Close), alertText());
        answer(true);
        App.next(unpaired, BluetoothPrintRmActivity.class);
        assertTrue(unpaired.isFinishing());
        // a printer that does not connect
        Tool.writeToSharedPreferences("Key_BluetoothRmIsOpen", "1");
        // The address "not-a-printer" makes the connection fail, which the toast below shows.
        Tool.writeToSharedPreferences("Key_BluetoothRmBluetooth", "not-a-printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        App.click(main, R.id.btnRMPrint);
        RmPrintScanActivity screen = App.next(main, RmPrintScanActivity.class);
        App.waitUntil("connection failed", () -> "连接打印机失败".equals(ShadowToast.getTextOfLatestToast()));
        int printed = PortManager.written.size();
        scan("3100000000993"); // no print data for it
        // 993 has no print data. The wait ends when scanning is idle and the field is cleared, and
        // no row is stored.
        App.waitUntil("refused", () -> !Common.isScan && "".equals(App.text(screen, R.id.etBillNum)));
        assertTrue(scans(6601, "3100000000993").isEmpty());
        scan("3100000000991");
        App.waitUntil("stored", () -> !scans(6601, "3100000000991").isEmpty());
        assertEquals("打印机连接失败", ShadowToast.getTextOfLatestToast());
        // 991 is still stored even though printing failed, and nothing new reaches the printer.
        assertEquals(printed, PortManager.written.size());
    }

    @Test
    public void interceptCheckAndProblemButtonsNeedTheirPermissions() {
        MainMenuActivity main = menuWithPermissions();
        assertTrue(main.findViewById(R.id.btnCheckIntercept).isEnabled());
        // Sets state 0 for codes 4055 and 4048 directly in the database.
        DBTool.getDatabase().execSQL("UPDATE tmsBarcodeIsUsedTable SET state=0 WHERE code IN (?,?)", new Object[]{"4055", "4048"});
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        // Pausing and resuming the main menu makes it check its permissions again, so the
        // intercept-check button becomes disabled.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        assertFalse(main.findViewById(R.id.btnCheckIntercept).isEnabled());
        BusinessOperMenuActivity menu = businessMenu(main);
        // After the update, the scan type 0 button is disabled. The buttons for scan types 1, 2,
        // 10 and 31 stay enabled.
        assertFalse(button(menu, 0, null).isEnabled());
        for (int scanType : new int[]{1, 2, 10, 31}) {
            assertTrue(button(menu, scanType, null).isEnabled());
        }
    }

    @Test
    public void changingTheRefluxLineUnbindsItsTeamOnlyWhenConfirmed() {
        RefluxPiecesMenuActivity menu = App.next(openBusinessButton("108", 90), RefluxPiecesMenuActivity.class);
        App.click(menu, R.id.btnReflux01);
        RefluxPiecesScanActivity screen = App.next(menu, RefluxPiecesScanActivity.class);
        tick(screen, R.id.cb_check);
        scan("XT07");
        ((Spinner) screen.findViewById(R.id.sp_wortype)).setSelection(1);
        App.idle();
        scan("1002");
        // The bound team row is found by status 0.
        App.waitUntil("team member bound", () -> !App.rows("SELECT * FROM tmsTeamMembersTable WHERE scanType=90 AND status=0").isEmpty());
        scan("XT08");
        // Scanning a different line while a team is bound asks with linebodynumber_modify.
        // Answering no keeps XT07.
        assertEquals(screen.getString(R.string.linebodynumber_modify), alertText());
        answer(false);
        assertEquals("XT07", App.text(screen, R.id.etLineNumber));
        scan("XT08");
        answer(true);
        // Answering yes unbinds the team, so its status 0 row disappears. The next waybill is then
        // refused for lack of a team.
        App.waitUntil("team unbound", () -> App.rows("SELECT * FROM tmsTeamMembersTable WHERE scanType=90 AND status=0").isEmpty());
        scan("3100000000904");
        assertEquals("请绑定排班人员", ShadowToast.getTextOfLatestToast());
        assertTrue(scans(90, "3100000000904").isEmpty());
    }

    @Test
    public void aSignedWaybillScannedAgainIsDeletedAndKeptForSigningAgain() {
        SignScanActivity screen = App.next(openBusinessButton("101", 10), SignScanActivity.class);
        // The receiver is filled before any scan, so the first scan signs at once.
        App.type(screen, R.id.etReceiver, "张三");
        scan("3100000000965");
        App.waitUntil("signed", () -> !scans(10, "3100000000965").isEmpty());
        scan("3100000000965");
        // Scanning a signed waybill again raises Tips_Barcode_Is_Scanned. Confirming deletes its
        // row and the count drops to 0.
        assertEquals(screen.getString(R.string.Tips_Barcode_Is_Scanned), alertText());
        answer(true);
        assertTrue(scans(10, "3100000000965").isEmpty());
        assertEquals("0", App.text(screen, R.id.scan_number));
        App.type(screen, R.id.etReceiver, "李四");
        // The deleted waybill stays on the screen. Save signs it again with the new receiver.
        App.click(screen, R.id.save);
        App.waitUntil("signed again", () -> !scans(10, "3100000000965").isEmpty());
        assertEquals("李四", scans(10, "3100000000965").get(0).get("SignCustomer"));
    }

    @Test
    public void anIsolationVoucherIsStoredOnlyWithItsPhotoAndOnce() throws Exception {
        MainMenuActivity main = App.loginToMainMenu();
        App.click(main, R.id.btnIsolation);
        IsolationScanActivity screen = App.next(main, IsolationScanActivity.class);
        scan("56123456789");
        // the camera given up: nothing stored
        scan("30123456789");
        // The voucher scan starts the camera, and the test checks the intent's action.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera result stores nothing for scan type 10001.
        returnTo(screen, camera, Activity.RESULT_CANCELED, null);
        assertTrue(App.rows("SELECT * FROM tmsScanData WHERE ScanType=10001").isEmpty());
        takePhoto(screen, () -> scan("30123456789"));
        assertEquals(1, App.rows("SELECT * FROM tmsScanData WHERE ScanType=10001").size());
        // the same car voucher again (with its photo) offers to delete the stored one
        takePhoto(screen, () -> scan("30123456789"));
        // The repeated voucher, with its photo, raises Tips_deptCert_Is_Scanned. Confirming
        // deletes the stored row and the count goes to 0.
        assertEquals(screen.getString(R.string.Tips_deptCert_Is_Scanned), alertText());
        answer(true);
        assertTrue(App.rows("SELECT * FROM tmsScanData WHERE ScanType=10001").isEmpty());
        assertEquals("0", App.text(screen, R.id.scan_number));
    }

    @Test
    public void problemPhotosAreAtMostFiveAndCanBeDeleted() throws Exception {
        ProblemScanActivity screen = App.next(openBusinessButton("101", 1), ProblemScanActivity.class);
        // Dismisses the screen's first dialog with "no", leaving the scale unconnected.
        answer(false); // no scale
        App.click(screen, R.id.btnPhoto);
        PhotoCameraActivity photos = App.next(screen, PhotoCameraActivity.class);
        ListView tiles = photos.findViewById(R.id.list);
        for (int i = 0; i < 5; i++) {
            takePhoto(photos, () -> tiles.performItemClick(null, tiles.getCount() - 1, 0));
        }
        // A sixth click on the last tile is refused with the toast instead of starting the camera.
        tiles.performItemClick(null, tiles.getCount() - 1, 0);
        assertEquals("最多5张图片", ShadowToast.getTextOfLatestToast());
        // the first photo deleted
        tiles.performItemClick(null, 0, 0);
        App.idle();
        answer(true);
        App.click(photos, R.id.btnConfirm);
        List<String> kept = shadowOf(photos).getResultIntent().getStringArrayListExtra("list");
        assertEquals(4, kept.size());
        returnTo(screen, photos.getIntent(), shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertEquals("已拍4张", App.text(screen, R.id.tvphotoNumber));
    }

    @Test
    public void unpackNeedsTheBoundTeamAndOffersToDeleteARepeatedBigPack() {
        UnpackScanActivity screen = App.next(openBusinessButton("105", 4), UnpackScanActivity.class);
        tick(screen, R.id.cb_checkSection);
        scan("6");
        ((Spinner) screen.findViewById(R.id.sp_wortype)).setSelection(1);
        App.idle();
        // With work type 1 selected and no team bound, the big pack is refused and nothing is
        // stored.
        scan("9000000000984");
        assertEquals("请绑定排班人员！", ShadowToast.getTextOfLatestToast());
        assertTrue(App.rows("SELECT * FROM tmsScanData WHERE ScanType=4").isEmpty());
        ((Spinner) screen.findViewById(R.id.sp_wortype)).setSelection(0);
        App.idle();
        scan("9000000000984");
        scan("9000000000984");
        assertEquals(screen.getString(R.string.Tips_Barcode_Is_Scanned), alertText());
        answer(true);
        // Confirming the repeat deletes the row and resets the count.
        assertTrue(App.rows("SELECT * FROM tmsScanData WHERE ScanType=4").isEmpty());
        assertEquals("0", App.text(screen, R.id.tvCount));
    }

    // ---- helpers

    /** The site's permission (a downloaded barcode-usage state) granted. */
    private static void grant(int code) {
        // Binds the code as text and inserts state 1 with an empty udf.
        DBTool.getDatabase().execSQL("INSERT INTO tmsBarcodeIsUsedTable (code,state,udf) VALUES (?,1,'')", new Object[]{String.valueOf(code)});
    }

    private static BusinessOperMenuActivity businessMenu(MainMenuActivity main) {
        App.click(main, R.id.btnBusiness);
        return App.next(main, BusinessOperMenuActivity.class);
    }

    /** The business menu's button of this scan type (and CMT id, when given). */
    private static Button button(BusinessOperMenuActivity menu, int scanType, String cmtId) {
        // Collects each button's tag so the failure message can show what the menu offered.
        String tags = "";
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            Button button = menu.findViewById(id);
            // Matches a tag prefix. For scanType 19 and cmtId "0" the prefix is "19|0|". With a
            // null cmtId, "19|" matches any CMT id and the first button in order wins. "1|" never
            // matches "19|…", because the bar follows the number.
            if (button.getTag() != null && button.getTag().toString().startsWith(scanType + "|" + (cmtId == null ? "" : cmtId + "|"))) {
                return button;
            }
            tags += " " + button.getTag();
        }
        // The error names the login group and every tag seen. A missing button points to the
        // group's menu layout.
        throw new AssertionError("no business button for scan type " + scanType + " in group " + Common.loginUser.getGroupID() + ":" + tags);
    }

    /** Logs in with this work group, opens the business menu and presses the button of this scan type. */
    private static BusinessOperMenuActivity openBusinessButton(String group, int scanType) {
        return openBusinessButton(group, scanType, null);
    }

    private static BusinessOperMenuActivity openBusinessButton(String group, int scanType, String cmtId) {
        // Logs in with the group, then finds the button and asserts it is enabled before clicking
        // it. The caller fetches the opened screen from the returned menu.
        BusinessOperMenuActivity menu = businessMenu(App.loginToMainMenu(group));
        Button button = button(menu, scanType, cmtId);
        assertTrue(button.isEnabled());
        App.click(menu, button.getId());
        return menu;
    }

    /** Ticks the check box. */
    private static void tick(Activity screen, int id) {
        CheckBox box = screen.findViewById(id);
        // Clicks rather than calling setChecked, so the box's click handling runs. The idle lets
        // it finish before the checked state is asserted.
        box.performClick();
        App.idle();
        assertTrue(box.isChecked());
    }

    private static String alertText() {
        CommonDialog dialog = CommonDialog.dialog;
        // Returns null unless the static CommonDialog.dialog exists and is showing. Otherwise it
        // reads the dialog's tvContent text.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString();
    }

    /** A barcode from the device scanner, once the screen shows no progress (as the user waits for it). */
    private static void scan(String barcode) {
        // Waiting for Common.isScan to be false keeps barcodes from overlapping a previous scan
        // that is still in progress.
        App.waitUntil("no progress on screen", () -> !Common.isScan);
        App.scan(barcode);
    }

    /** Chooses the spinner row showing this text. */
    private static void choose(Activity screen, int id, String text) {
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Builds each row with a null convertView to read its text. The first row whose text
            // matches is selected, and idle lets the selection listener run.
            View row = spinner.getAdapter().getView(i, null, spinner);
            if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
                spinner.setSelection(i);
                App.idle();
                return;
            }
        }
        throw new AssertionError("no spinner row " + text);
    }

    /** Presses the photo button; the camera writes a picture to the file asked for and hands back OK. */
    private static void takePhoto(Activity screen, int button) throws Exception {
        takePhoto(screen, () -> App.click(screen, button));
    }

    private static void takePhoto(Activity screen, Runnable press) throws Exception {
        press.run();
        App.idle();
        // getNextStartedActivityForResult removes the entry it returns.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent; // the latest one
        // Empties the remaining entries, so the next call starts from an empty list.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the screens started before it stay listed
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 64×48 JPEG at quality 90 to the path the screen requested, so the later checks
        // find a real file.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns OK with no data intent. The picture exists only as the written file.
        returnTo(screen, camera, Activity.RESULT_OK, null);
    }

    /** The screen, paused while the one it started for a result ran, gets the result and resumes. */
    private static void returnTo(Activity screen, Intent started, int resultCode, Intent result) {
        // Pauses first, so the result arrives before onResume, as it does on a device. The idle
        // runs any work the resume posts.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        shadowOf(screen).receiveResult(started, resultCode, result);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        App.idle();
    }

    /** A label the printer got, as text. */
    private static String label(int index) {
        // Decodes the printer bytes as GBK, so the Chinese label text compares equal in the
        // asserts.
        return new String(PortManager.written.get(index), Charset.forName("GBK"));
    }

    private static int closedPort() throws Exception {
        // Port 0 asks for any free port. try-with-resources closes the socket before the port
        // number is used.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static List<Map<String, String>> scans(int scanType, String bill) {
        // Matches ScanHawb or SubScanHawb, so a bill stored in either column is found. All three
        // values are bound as strings.
        return App.rows("SELECT * FROM tmsScanData WHERE ScanType=? AND (ScanHawb=? OR SubScanHawb=?)",
                String.valueOf(scanType), bill, bill);
    }
}
