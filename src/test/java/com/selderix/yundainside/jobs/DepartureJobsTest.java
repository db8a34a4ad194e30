/*
 * Runs departure and transfer jobs for work group 104 end to end under Robolectric. login waits
 * for base data and downloads the site list, and openBusinessButton presses the business-menu
 * button whose tag starts with a scan type. Each test then drives its screen with scans, typed
 * codes, ticked boxes, scale weights, a camera result and dialog answers. Results are read from
 * tmsScanData through scans, from counters and toasts, from the static CommonDialog.dialog through
 * alertText, and from recorded speech. scan waits until Common.isScan is false before every
 * barcode, so barcodes are not sent while the screen still shows progress.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.CenterSendMenuActivity;
import com.selderix.yundainside.activity.query.SendGKQueryActivity;
import com.selderix.yundainside.activity.scan.TransferOutAviationReplaceScanActivity;
import com.selderix.yundainside.activity.scan.TransferOutBianfenScanActivity;
import com.selderix.yundainside.activity.scan.TransferOutScanActivity;
import com.selderix.yundainside.activity.scan.TransferOutScanValueActivity;
import com.selderix.yundainside.activity.scan.TransferOutScanWeightActivity;
import com.selderix.yundainside.activity.scan.TruckToAirScanActivity;
import com.selderix.yundainside.activity.setting.CompanyListActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.activity.team.TeamManagerScanActivity;
import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.unisound.client.SpeechSynthesizer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Departure and transfer jobs, run from the app's start through the business menu of work group 104. */
@RunWith(RobolectricTestRunner.class)
public class DepartureJobsTest {

    /**
     * Runs after every test, because Common's static flags, the dialog field and recorded speech
     * would otherwise carry over into the next test.
     */
    @After
    public void tearDown() {
        App.tearDown();
    }

    // ---- the jobs

    @Test
    public void sendChuteLookupSpeaksAndStoresTheChute() {
        // Button 15 opens the chute lookup. A five-digit number is refused with the number-error
        // toast.
        SendGKQueryActivity screen = App.next(openBusinessButton(15), SendGKQueryActivity.class);
        enter(screen, R.id.etNum, "12345");
        assertEquals(screen.getString(R.string.DBGK_Toast_NumError), ShadowToast.getTextOfLatestToast());
        for (String bill : new String[]{"3100000000021", "3100000000022"}) {
            enter(screen, R.id.etNum, bill);
            // Each lookup is awaited through its own stored row of type 15.
            App.waitUntil("chute of " + bill, () -> !scans(15, bill).isEmpty());
        }
        // The screen, the last spoken text and the second bill's ReasonCode all show chute A12,
        // and the counter reads 2.
        assertEquals("A12", App.text(screen, R.id.tvResult));
        assertEquals("A一二", SpeechSynthesizer.spoken.get(SpeechSynthesizer.spoken.size() - 1));
        assertEquals("A12", scans(15, "3100000000022").get(0).get("ReasonCode"));
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    @Test
    public void transferOutStoresScansWithVoucherPlateAndPhoto() throws Exception {
        CenterSendMenuActivity menu = App.next(openBusinessButton(18), CenterSendMenuActivity.class);
        App.click(menu, R.id.btnLoad01);
        TransferOutScanActivity screen = App.next(menu, TransferOutScanActivity.class);
        // The site scan asks to lock 300000, and answer(true) accepts it.
        scan("300000");
        answer(true);
        assertEquals("中心分拨", App.text(screen, R.id.tvSiteName));
        // With the voucher box ticked, the voucher scan fills the plate field from a lookup, which
        // is awaited by polling.
        tick(screen, R.id.cb_carVoucher);
        scan("30123456789");
        App.waitUntil("plate of the voucher", () -> "浙A12345".equals(App.text(screen, R.id.et_carNum)));
        // The load-weight button fetches 1250.50 asynchronously, so the label is polled rather
        // than read once.
        App.click(screen, R.id.btnloadWeight);
        App.waitUntil("loaded weight", () -> "1250.50".equals(App.text(screen, R.id.tv_Loadweight)));
        tick(screen, R.id.cb_misclassCheck);
        tick(screen, R.id.cb_photo);
        // takePhoto writes a real JPEG to the path the camera intent named, so PhotoFullPath later
        // points to an existing file.
        takePhoto(screen, R.id.btnTakePhoto);
        scan("3100000000011");
        App.waitUntil("first scan stored", () -> !scans(18, "3100000000011").isEmpty());
        // each scan needs its own photo
        scan("3100000000012");
        assertEquals("请拍照", ShadowToast.getTextOfLatestToast());
        assertTrue(scans(18, "3100000000012").isEmpty());
        takePhoto(screen, R.id.btnTakePhoto);
        scan("3100000000012");
        App.waitUntil("second scan stored", () -> !scans(18, "3100000000012").isEmpty());

        // Both scans carry the locked site, the voucher, its plate, ReasonCode 1 and SealsNo CDH.
        // Each bill also has exactly one row of type 9709.
        for (String bill : new String[]{"3100000000011", "3100000000012"}) {
            Map<String, String> row = scans(18, bill).get(0);
            assertEquals("300000", row.get("NextSiteID"));
            assertEquals("30123456789", row.get("ReasonMemo"));
            assertEquals("浙A12345", row.get("TruckNo"));
            assertEquals("1", row.get("ReasonCode"));
            assertEquals("CDH", row.get("SealsNo"));
            assertTrue(new File(row.get("PhotoFullPath")).isFile());
            assertEquals(1, scans(9709, bill).size());
        }
        // Only one type-186 row exists for the site and voucher pair, not one per waybill.
        assertEquals(1, App.rows("SELECT * FROM tmsScanData WHERE ScanType=186 AND NextSiteID=? AND ReasonMemo=?",
                "300000", "30123456789").size());
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    @Test
    public void truckToAirStoresScansBetweenTheSiteAndItsAirport() {
        CenterSendMenuActivity menu = App.next(openBusinessButton(18), CenterSendMenuActivity.class);
        App.click(menu, R.id.btnLoad02);
        TruckToAirScanActivity screen = App.next(menu, TruckToAirScanActivity.class);
        // The screen opens with the prior site and its airport next site, 400000, already filled
        // in.
        assertEquals("东城网点", App.text(screen, R.id.tvPreSiteName));
        assertEquals("400000", App.text(screen, R.id.tvNextSiteNum));
        assertEquals("北区分拨", App.text(screen, R.id.tvNextSiteName));
        // the section, then the employee bound to it
        tick(screen, R.id.cb_checkSection);
        enter(screen, R.id.etSectionNumber, "12");
        tick(screen, R.id.cb_isBind);
        enter(screen, R.id.etUserbind, "1002");
        // The bind is awaited through the type-889 row. It carries the job's CMT_ID 83 and section
        // 12 in UDF_04.
        App.waitUntil("employee bound", () -> !App.rows("SELECT * FROM tmsScanData WHERE ScanType=889 AND BusinessMan='1002'").isEmpty());
        Map<String, String> bind = App.rows("SELECT * FROM tmsScanData WHERE ScanType=889").get(0);
        assertEquals("83", bind.get("CMT_ID"));
        assertEquals("12", bind.get("UDF_04"));
        assertEquals("1", bind.get("UploadStatus")); // the stand-in took it
        // A five-digit code fails the waybill format and is refused with the bill-format toast.
        scan("12345");
        assertEquals(screen.getString(R.string.bill_format_error), ShadowToast.getTextOfLatestToast());
        scan("3100000000031");
        scan("3100000000032");
        // Each waybill stores 100100 as PriorSiteID, the airport 400000 as NextSiteID and section
        // 12.
        for (String bill : new String[]{"3100000000031", "3100000000032"}) {
            Map<String, String> row = scans(83, bill).get(0);
            assertEquals("100100", row.get("PriorSiteID"));
            assertEquals("400000", row.get("NextSiteID"));
            assertEquals("12", row.get("UDF_04"));
        }
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    @Test
    public void transferOutWithWeighingStoresTheScaleWeight() throws Exception {
        // The scale is paired before the screen opens. Common.isScan turning false is the sign the
        // connection attempt has finished.
        pairScale();
        CenterSendMenuActivity menu = App.next(openBusinessButton(18), CenterSendMenuActivity.class);
        App.click(menu, R.id.btnLoad03);
        TransferOutScanWeightActivity screen = App.next(menu, TransferOutScanWeightActivity.class);
        App.waitUntil("scale connected", () -> !Common.isScan);
        scan("300000");
        // The code after the site is offered as chute GK012. Once accepted, it shows in the chute
        // field and is stored as WORK_GK.
        scan("GK012");
        answer(true);
        assertEquals("GK012", App.text(screen, R.id.etGKNum));
        // nothing on the scale yet
        scan("3100000000041");
        assertEquals(screen.getString(R.string.Tips_Weight_Is_Null), ShadowToast.getTextOfLatestToast());
        assertTrue(scans(181, "3100000000041").isEmpty());
        // The scale string +00012500 ends up as Weight 1.25, that is 12500 / 10000. The threshold
        // test's +04000000 gives 400.0 the same way.
        weigh(screen, R.id.weight, "+00012500");
        scan("3100000000041");
        scan("3100000000042");
        for (String bill : new String[]{"3100000000041", "3100000000042"}) {
            Map<String, String> row = scans(181, bill).get(0);
            assertEquals("300000", row.get("NextSiteID"));
            assertEquals("GK012", row.get("WORK_GK"));
            assertEquals(1.25, Double.parseDouble(row.get("Weight")), 0.001);
        }
    }

    @Test
    public void insuredTransferOutStoresMisclassCodeAndIntercepts() {
        CenterSendMenuActivity menu = App.next(openBusinessButton(18), CenterSendMenuActivity.class);
        App.click(menu, R.id.btnLoad04);
        TransferOutScanValueActivity screen = App.next(menu, TransferOutScanValueActivity.class);
        // A waybill before any next site is refused with a toast.
        scan("3100000000051");
        assertEquals("请输入有效的下一站！", ShadowToast.getTextOfLatestToast());
        scan("300000");
        answer(true);
        // With the misclass check on, this waybill is stored with ReasonCode 1 and an empty
        // MessageType.
        tick(screen, R.id.cb_misclassCheck);
        scan("3100000000051");
        App.waitUntil("checked scan stored", () -> !scans(182, "3100000000051").isEmpty());
        // an intercepted waybill: the reason is shown, then it is stored marked as intercepted
        scan("3100000000888");
        App.waitUntil("intercept shown", () -> alertText() != null);
        assertEquals("保障国家会议", alertText());
        answer(true);
        // The intercepted waybill is stored with MessageType L7 after its reason is accepted. Both
        // rows carry the site and WORK_GK BJ.
        Map<String, String> checked = scans(182, "3100000000051").get(0), intercepted = scans(182, "3100000000888").get(0);
        assertEquals("1", checked.get("ReasonCode"));
        assertEquals("", checked.get("MessageType"));
        assertEquals("L7", intercepted.get("MessageType"));
        for (Map<String, String> row : Arrays.asList(checked, intercepted)) {
            assertEquals("300000", row.get("NextSiteID"));
            assertEquals("BJ", row.get("WORK_GK"));
        }
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    @Test
    public void airAgentReplacementStoresTheAirBillOfEachWaybill() {
        CenterSendMenuActivity menu = App.next(openBusinessButton(18), CenterSendMenuActivity.class);
        App.click(menu, R.id.btnLoad06);
        TransferOutAviationReplaceScanActivity screen = App.next(menu, TransferOutAviationReplaceScanActivity.class);
        // The station box is ticked before the site scan. A waybill before any air bill is then
        // refused with the prompt for one.
        tick(screen, R.id.cb_station);
        scan("300000");
        answer(true);
        scan("3100000000071");
        assertEquals(screen.getString(R.string.tips_activeAvaitionBill), ShadowToast.getTextOfLatestToast());
        // Every later waybill stores this air bill in ReasonMemo and hkhd in WORK_POS.
        scan("781-12345678");
        scan("3100000000071");
        scan("3100000000072");
        for (String bill : new String[]{"3100000000071", "3100000000072"}) {
            Map<String, String> row = scans(184, bill).get(0);
            assertEquals("781-12345678", row.get("ReasonMemo"));
            assertEquals("hkhd", row.get("WORK_POS"));
            assertEquals("300000", row.get("NextSiteID"));
        }
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    @Test
    public void sortWhileScanAsksTheNextSiteAndNeedsABoundTeam() {
        CenterSendMenuActivity menu = App.next(openBusinessButton(18), CenterSendMenuActivity.class);
        App.click(menu, R.id.btnLoad07);
        TransferOutBianfenScanActivity screen = App.next(menu, TransferOutBianfenScanActivity.class);
        // The section is 3, with misclass and team checks both on.
        tick(screen, R.id.cb_checkSection);
        enter(screen, R.id.etSectionNumber, "3");
        tick(screen, R.id.cb_misclassCheck);
        tick(screen, R.id.cb_checkTeam);
        // no team bound yet: the scan gets its next site but is not stored
        scan("3100000000061");
        App.waitUntil("team asked for", () -> screen.getString(R.string.team_messageNull).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(scans(185, "3100000000061").isEmpty());
        // the team screen: an employee bound to the next site
        App.click(screen, R.id.btnTeam);
        TeamManagerScanActivity team = App.next(screen, TeamManagerScanActivity.class);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        scan("1002");
        scan("300000");
        // The binding is awaited through the team-member row of scan type 185 for section 3.
        App.waitUntil("team bound", () -> !App.rows("SELECT * FROM tmsTeamMembersTable WHERE scanType=185 AND selectionNum='3'").isEmpty());
        App.click(team, R.id.btnOk);
        answer(true);
        assertTrue(team.isFinishing());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        App.idle();
        // With a team bound, both waybills are stored with the team's site 300000, section 3 in
        // UDF_04 and ReasonCode 1.
        for (String bill : new String[]{"3100000000061", "3100000000062"}) {
            scan(bill);
            App.waitUntil("scan stored " + bill, () -> !scans(185, bill).isEmpty());
            Map<String, String> row = scans(185, bill).get(0);
            assertEquals("300000", row.get("NextSiteID"));
            assertEquals("3", row.get("UDF_04"));
            assertEquals("1", row.get("ReasonCode"));
        }
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    // ---- rules and error paths

    @Test
    public void buttonsWithoutTheirPermissionAreDisabled() {
        MainMenuActivity main = login();
        // the downloaded permission states: 4018 (chute lookup) and 4016 (truck-to-air) not granted
        DBTool.getDatabase().execSQL("UPDATE tmsBarcodeIsUsedTable SET state=0 WHERE code IN (?,?)", new Object[]{"4018", "4016"});
        // The menu is built after the update, so it sees 4018 and 4016 as not granted.
        BusinessOperMenuActivity menu = businessMenu(main);
        assertFalse(button(menu, 15).isEnabled());
        assertTrue(button(menu, 18).isEnabled());
        App.click(menu, button(menu, 18).getId());
        CenterSendMenuActivity center = App.next(menu, CenterSendMenuActivity.class);
        // Only btnLoad02 is disabled inside the transfer menu. The other five load buttons stay
        // enabled.
        assertFalse(center.findViewById(R.id.btnLoad02).isEnabled());
        for (int id : new int[]{R.id.btnLoad01, R.id.btnLoad03, R.id.btnLoad04, R.id.btnLoad06, R.id.btnLoad07}) {
            assertTrue(center.findViewById(id).isEnabled());
        }
    }

    @Test
    public void transferOutRefusesTheOwnSiteAndKeepsTheLockedSiteUnlessConfirmed() {
        CenterSendMenuActivity menu = App.next(openBusinessButton(18), CenterSendMenuActivity.class);
        App.click(menu, R.id.btnLoad01);
        TransferOutScanActivity screen = App.next(menu, TransferOutScanActivity.class);
        // The app's own site is refused with a toast, and the site field stays empty.
        scan(App.SITE);
        assertEquals("不允许输入当前分拨中心", ShadowToast.getTextOfLatestToast());
        assertEquals("", App.text(screen, R.id.etSiteNum));
        scan("300000");
        answer(true);
        // another next site needs a yes; no keeps the locked one
        scan("400000");
        assertEquals(screen.getString(R.string.scan_message_changed), alertText());
        answer(false);
        assertEquals("300000", App.text(screen, R.id.etSiteNum));
        // The waybill is stored with the locked 300000, not the refused 400000.
        scan("3100000000081");
        App.waitUntil("scan stored", () -> !scans(18, "3100000000081").isEmpty());
        assertEquals("300000", scans(18, "3100000000081").get(0).get("NextSiteID"));
        // the same waybill again offers to delete the stored scan
        scan("3100000000081");
        // Deleting the repeated waybill's row brings the counter back to 0.
        assertEquals(screen.getString(R.string.Tips_Barcode_Is_Scanned), alertText());
        answer(true);
        assertTrue(scans(18, "3100000000081").isEmpty());
        assertEquals("0", App.text(screen, R.id.tvCount));
    }

    @Test
    public void suspectedMisclassIsStoredOnlyWhenTheUserSendsItOn() {
        CenterSendMenuActivity menu = App.next(openBusinessButton(18), CenterSendMenuActivity.class);
        App.click(menu, R.id.btnLoad04);
        TransferOutScanValueActivity screen = App.next(menu, TransferOutScanValueActivity.class);
        scan("300000");
        answer(true);
        tick(screen, R.id.cb_misclassCheck);
        scan("3100000000092");
        // No at the misclass question stores nothing. The same waybill scanned again and accepted
        // is stored with ReasonCode 2, against 1 for an unsuspected checked scan.
        App.waitUntil("misclass asked", () -> screen.getString(R.string.Dialog_misclassCheck).equals(alertText()));
        answer(false);
        assertTrue(scans(182, "3100000000092").isEmpty());
        scan("3100000000092");
        App.waitUntil("misclass asked", () -> screen.getString(R.string.Dialog_misclassCheck).equals(alertText()));
        answer(true);
        assertEquals("2", scans(182, "3100000000092").get(0).get("ReasonCode"));
    }

    @Test
    public void unreachableCheckServersStillStoreTheScans() throws Exception {
        BusinessOperMenuActivity menu = openBusinessButton(15);
        // Uses a port that closedPort has already closed, so connections to it are refused at
        // once.
        String dead = "127.0.0.1:" + closedPort();
        // Key_QueryPort takes only the digits after the colon, while cjtCheckAddress takes the
        // full URL.
        Tool.writeToSharedPreferences("Key_QueryPort", dead.substring(dead.indexOf(':') + 1));
        Tool.writeToSharedPreferences("cjtCheckAddress", "http://" + dead + "/check");
        // the chute lookup answers "X", stored as such, and speaks nothing
        SendGKQueryActivity chute = App.next(menu, SendGKQueryActivity.class);
        // The speech count before the lookup. An unchanged count afterwards shows the X result was
        // not spoken.
        int spoken = SpeechSynthesizer.spoken.size();
        enter(chute, R.id.etNum, "3100000000093");
        App.waitUntil("lookup stored", () -> !scans(15, "3100000000093").isEmpty());
        assertEquals("X", App.text(chute, R.id.tvResult));
        assertEquals("X", scans(15, "3100000000093").get(0).get("ReasonCode"));
        assertEquals(spoken, SpeechSynthesizer.spoken.size());
        // Back and then a manual pause, so the business menu is in front again for the next
        // button.
        App.click(chute, R.id.btnBack);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(chute);
        // the intercept check times out: said so, and the transfer-out scan is stored
        App.click(menu, button(menu, 18).getId());
        CenterSendMenuActivity center = App.next(menu, CenterSendMenuActivity.class);
        App.click(center, R.id.btnLoad04);
        TransferOutScanValueActivity value = App.next(center, TransferOutScanValueActivity.class);
        scan("300000");
        answer(true);
        scan("3100000000094");
        App.waitUntil("scan stored", () -> !scans(182, "3100000000094").isEmpty());
        // The latest toast reports the intercept check timing out, even though the scan itself was
        // stored.
        assertEquals(value.getString(R.string.checkCJTOuttime), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weighingAboveTheThresholdIsStoredOnlyWhenConfirmed() throws Exception {
        pairScale();
        CenterSendMenuActivity menu = App.next(openBusinessButton(18), CenterSendMenuActivity.class);
        App.click(menu, R.id.btnLoad03);
        TransferOutScanWeightActivity screen = App.next(menu, TransferOutScanWeightActivity.class);
        App.waitUntil("scale connected", () -> !Common.isScan);
        scan("300000");
        scan("GK012");
        answer(true);
        // +04000000 reads as 400, above Common.WeightThresholdValue, so the alert text includes
        // that threshold.
        weigh(screen, R.id.weight, "+04000000");
        scan("3100000000095");
        assertEquals(screen.getString(R.string.Tips_Weight_Out, Common.WeightThresholdValue), alertText());
        // No drops the scan. Scanning the same waybill again and answering yes stores 400.0.
        answer(false);
        assertTrue(scans(181, "3100000000095").isEmpty());
        scan("3100000000095");
        answer(true);
        assertEquals(400.0, Double.parseDouble(scans(181, "3100000000095").get(0).get("Weight")), 0.001);
    }

    @Test
    public void truckToAirClosesWithoutAnAirportRuleForTheSite() {
        MainMenuActivity main = login();
        // Emptying tmsTruckToAirTable between login and the menu leaves the site with no airport
        // rule. The screen then shows TruckToAir_Tips1 and finishes after yes.
        DBTool.getDatabase().execSQL("DELETE FROM tmsTruckToAirTable");
        BusinessOperMenuActivity menu = businessMenu(main);
        App.click(menu, button(menu, 18).getId());
        CenterSendMenuActivity center = App.next(menu, CenterSendMenuActivity.class);
        App.click(center, R.id.btnLoad02);
        TruckToAirScanActivity screen = App.next(center, TruckToAirScanActivity.class);
        assertEquals(screen.getString(R.string.TruckToAir_Tips1), alertText());
        answer(true);
        assertTrue(screen.isFinishing());
    }

    // ---- helpers

    private static String alertText() {
        // Gives null when no dialog has been created or the last one is not showing, so tests can
        // poll it until a question appears.
        CommonDialog dialog = CommonDialog.dialog;
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString();
    }

    private static int closedPort() throws Exception {
        // Binding port 0 lets the system pick a free port. The socket closes on leaving the try,
        // so the port is returned with nothing listening on it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }


    /**
     * As a new user: logs in choosing work group 104, waits for the base data and downloads the site list (Download →
     * site list → update).
     */
    private static MainMenuActivity login() {
        // The static flag is reset first. A DOWNLOADSUCCESS left over from before would otherwise
        // end the wait below at once.
        Common.downloadStatus = DownloadStatusEnum.NONE;
        MainMenuActivity main = App.loginToMainMenu("104");
        App.waitUntil("base data downloaded", () -> Common.downloadStatus == DownloadStatusEnum.DOWNLOADSUCCESS);
        App.click(main, R.id.btnDownload);
        DownloadInfoActivity download = App.next(main, DownloadInfoActivity.class);
        App.click(download, R.id.btnComList);
        CompanyListActivity sites = App.next(download, CompanyListActivity.class);
        App.click(sites, R.id.btnUpdate);
        // The site list counts as downloaded once site 300000, the site these jobs scan, is in
        // tmsSite.
        App.waitUntil("site list downloaded", () -> !App.rows("SELECT * FROM tmsSite WHERE SiteID='300000'").isEmpty());
        return main;
    }

    private static BusinessOperMenuActivity businessMenu(MainMenuActivity main) {
        App.click(main, R.id.btnBusiness);
        return App.next(main, BusinessOperMenuActivity.class);
    }

    /** The business menu's button of this scan type. */
    private static Button button(BusinessOperMenuActivity menu, int scanType) {
        // Matches the scan type followed by a pipe, so 15 finds a tag "15|…" but not "155|…". If
        // no button matches, an AssertionError names the type.
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            Button button = menu.findViewById(id);
            if (button.getTag() != null && button.getTag().toString().startsWith(scanType + "|")) {
                return button;
            }
        }
        throw new AssertionError("no business button for scan type " + scanType);
    }

    /** Logs in, opens the business menu and presses the button of this scan type. */
    private static BusinessOperMenuActivity openBusinessButton(int scanType) {
        BusinessOperMenuActivity menu = businessMenu(login());
        assertTrue(button(menu, scanType).isEnabled());
        // Returns the business menu, not the screen the button opens. Callers take that screen
        // with App.next.
        App.click(menu, button(menu, scanType).getId());
        return menu;
    }

    /** Ticks the check box (a check box's click reports no click listener). */
    private static void tick(Activity screen, int id) {
        CheckBox box = screen.findViewById(id);
        box.performClick();
        App.idle();
        // Fails when the click did not leave the box checked, for example when it was already
        // ticked before.
        assertTrue(box.isChecked());
    }

    /** A barcode from the device scanner, once the screen shows no progress (as the user waits for it). */
    private static void scan(String barcode) {
        // Common.isScan true means a previous barcode or lookup is still in progress on screen.
        App.waitUntil("no progress on screen", () -> !Common.isScan);
        App.scan(barcode);
    }

    /** Presses the photo button; the camera writes a picture to the file asked for and hands back OK. */
    private static void takePhoto(Activity screen, int button) throws Exception {
        App.click(screen, button);
        // The photo button must start the image-capture intent for a result, carrying
        // EXTRA_OUTPUT.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // A 64 × 48 bitmap is written as a JPEG at quality 90 to that path. RESULT_OK is then
            // delivered with no data, as a camera writing to the given URI does.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        App.idle();
    }

    /**
     * Finds the bill in either ScanHawb or SubScanHawb, so a row stored under either field counts.
     * The query has no ORDER BY.
     */
    private static List<Map<String, String>> scans(int scanType, String bill) {
        return App.rows("SELECT * FROM tmsScanData WHERE ScanType=? AND (ScanHawb=? OR SubScanHawb=?)",
                String.valueOf(scanType), bill, bill);
    }
}
